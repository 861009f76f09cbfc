/*
 * Serializable calendar entry holding timing, reminder, recurrence, contact and audit data for one
 * calendar item. It does no computation: every value comes in through the 32-argument constructor
 * or a setter, and its getter returns it unchanged. Numeric settings use Integer rather than int,
 * so a field that was never set reads back as null. Date fields hold the caller's object rather
 * than a copy.
 */
package com.oa8000.android.model;

import java.io.Serializable;
import java.util.Date;

public class CalendarVO implements Serializable{
	
	/**
	 * Fixed version id keeps earlier serialized entries readable as long as the fields stay
	 * compatible; adding or retyping fields should be done with that in mind.
	 */
	private static final long serialVersionUID = -4297123979317627934L;
	private String calendarDetailId;
	/**
	 * The role codes in the comment are held as strings, so compare with "0", "1" or "2" using
	 * equals, not with ints.
	 */
	private String author; // 0:公共 1:主管 2：助理
	private String authorName;
	private String parentId; // 父日历ID
	private Date startTime; // 开始时间
	private Date overTime; // 结束时间
	private Date actualEndTime; // 日历的实际结束时间
	private Date awokeTime; // 提醒时间
	private String memo; // 备注
	/**
	 * Both this field and linkMode pack several values into one string separated by ***;
	 * String.split treats * as a regex metacharacter, so the separator must be quoted when
	 * splitting.
	 */
	private String linkman; // 联系人(id***name***phone)
	private String linkMode; // 通讯方式(工作电话***手机***家庭电话***EMAIL***工作传真***家庭传真)
	private String gotoAddress; // 前往地点
	/**
	 * state, important and the other Integer codes default to null, and unboxing one into an int
	 * before it is set throws NullPointerException.
	 */
	private Integer state; // 状态 0:日历提醒 1：间隔提醒 2：自用闹钟
	private Integer important; // 等级 1：普通 2：紧急 3：非常紧急
	private Integer isFullDayCalendar; // full_day_calendar 全天日历
	private Integer awokeTimeslice; // awoke_timeslice 提前X分钟提醒
	private String userId; // 移动端用户id
	private String userName; // 移动端用户名称
	private Integer calendarCircleType;//calendarCircleType 循环日历
	private Integer calendarCircleDetail;//calendarCircleDetail
	private String  calendarTypeId;
	private Integer calendarTypeFlg;
	private String calendarIndexId;//calendarIndexId 就是建日历时自动生成 calendarDetailId
	private String awokeConfig;//awokeConfig 日历的提醒时间(awoke_time)，计算而来的结果
	private Integer isAuthorRecieveAwoke;
	private Integer isOwnerRecieveAwoke;
	private String companyId;
	private String createUserId;
	private Date createTime;
	private String updateUserId;
	private Date updateTime;
	private Integer flag;
	
	
	/**
	 * Leaves every field null; callers fill in what they need through the setters.
	 */
	public CalendarVO() {
		super();
	}

	/**
	 * Arguments are assigned by position in field order. The four Dates and many neighbouring
	 * String and Integer arguments share a type, so a swapped pair still compiles and stores
	 * values in the wrong fields.
	 */
	public CalendarVO(String calendarDetailId, String author, String authorName, String parentId, Date startTime,
			Date overTime, Date actualEndTime, Date awokeTime, String memo, String linkman, String linkMode,
			String gotoAddress, Integer state, Integer important, Integer isFullDayCalendar, Integer awokeTimeslice,
			String userId, String userName, Integer calendarCircleType, Integer calendarCircleDetail,
			String calendarTypeId, Integer calendarTypeFlg, String calendarIndexId, String awokeConfig,
			Integer isAuthorRecieveAwoke, Integer isOwnerRecieveAwoke, String companyId, String createUserId,
			Date createTime, String updateUserId, Date updateTime, Integer flag) {
		super();
		this.calendarDetailId = calendarDetailId;
		this.author = author;
		this.authorName = authorName;
		this.parentId = parentId;
		this.startTime = startTime;
		this.overTime = overTime;
		this.actualEndTime = actualEndTime;
		this.awokeTime = awokeTime;
		this.memo = memo;
		this.linkman = linkman;
		this.linkMode = linkMode;
		this.gotoAddress = gotoAddress;
		this.state = state;
		this.important = important;
		this.isFullDayCalendar = isFullDayCalendar;
		this.awokeTimeslice = awokeTimeslice;
		this.userId = userId;
		this.userName = userName;
		this.calendarCircleType = calendarCircleType;
		this.calendarCircleDetail = calendarCircleDetail;
		this.calendarTypeId = calendarTypeId;
		this.calendarTypeFlg = calendarTypeFlg;
		this.calendarIndexId = calendarIndexId;
		this.awokeConfig = awokeConfig;
		this.isAuthorRecieveAwoke = isAuthorRecieveAwoke;
		this.isOwnerRecieveAwoke = isOwnerRecieveAwoke;
		this.companyId = companyId;
		this.createUserId = createUserId;
		this.createTime = createTime;
		this.updateUserId = updateUserId;
		this.updateTime = updateTime;
		this.flag = flag;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCalendarDetailId() {
		return calendarDetailId;
	}
	public void setCalendarDetailId(String calendarDetailId) {
		this.calendarDetailId = calendarDetailId;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	/**
	 * Returns and stores the Date object itself, so mutating it afterwards, for example with
	 * setTime, changes this entry's start time too; the same holds for every Date field.
	 */
	public Date getStartTime() {
		return startTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public Date getOverTime() {
		return overTime;
	}
	public void setOverTime(Date overTime) {
		this.overTime = overTime;
	}
	public Date getActualEndTime() {
		return actualEndTime;
	}
	public void setActualEndTime(Date actualEndTime) {
		this.actualEndTime = actualEndTime;
	}
	public Date getAwokeTime() {
		return awokeTime;
	}
	public void setAwokeTime(Date awokeTime) {
		this.awokeTime = awokeTime;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public String getLinkMode() {
		return linkMode;
	}
	public void setLinkMode(String linkMode) {
		this.linkMode = linkMode;
	}
	public String getGotoAddress() {
		return gotoAddress;
	}
	public void setGotoAddress(String gotoAddress) {
		this.gotoAddress = gotoAddress;
	}
	/**
	 * Returns null when unset, so check for null before comparing or switching on it, since
	 * switching on a null Integer throws NullPointerException.
	 */
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Integer getImportant() {
		return important;
	}
	public void setImportant(Integer important) {
		this.important = important;
	}
	/**
	 * Under JavaBean naming this getter exposes a property called isFullDayCalendar, with the "is"
	 * kept, because the prefix is "get"; the same holds for isAuthorRecieveAwoke and
	 * isOwnerRecieveAwoke.
	 */
	public Integer getIsFullDayCalendar() {
		return isFullDayCalendar;
	}
	public void setIsFullDayCalendar(Integer isFullDayCalendar) {
		this.isFullDayCalendar = isFullDayCalendar;
	}
	public Integer getAwokeTimeslice() {
		return awokeTimeslice;
	}
	public void setAwokeTimeslice(Integer awokeTimeslice) {
		this.awokeTimeslice = awokeTimeslice;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Integer getCalendarCircleType() {
		return calendarCircleType;
	}
	public void setCalendarCircleType(Integer calendarCircleType) {
		this.calendarCircleType = calendarCircleType;
	}
	
	public Integer getCalendarCircleDetail() {
		return calendarCircleDetail;
	}


	public void setCalendarCircleDetail(Integer calendarCircleDetail) {
		this.calendarCircleDetail = calendarCircleDetail;
	}


	public String getCalendarTypeId() {
		return calendarTypeId;
	}


	public void setCalendarTypeId(String calendarTypeId) {
		this.calendarTypeId = calendarTypeId;
	}


	public Integer getCalendarTypeFlg() {
		return calendarTypeFlg;
	}


	public void setCalendarTypeFlg(Integer calendarTypeFlg) {
		this.calendarTypeFlg = calendarTypeFlg;
	}


	/**
	 * The index id and the detail id are separate fields here, and nothing in this class keeps
	 * them equal after creation.
	 */
	public String getCalendarIndexId() {
		return calendarIndexId;
	}


	public void setCalendarIndexId(String calendarIndexId) {
		this.calendarIndexId = calendarIndexId;
	}


	/**
	 * Stored as given: this class never derives it from awokeTime or awokeTimeslice, so updating
	 * those does not refresh it.
	 */
	public String getAwokeConfig() {
		return awokeConfig;
	}


	public void setAwokeConfig(String awokeConfig) {
		this.awokeConfig = awokeConfig;
	}


	public Integer getIsAuthorRecieveAwoke() {
		return isAuthorRecieveAwoke;
	}


	public void setIsAuthorRecieveAwoke(Integer isAuthorRecieveAwoke) {
		this.isAuthorRecieveAwoke = isAuthorRecieveAwoke;
	}


	public Integer getIsOwnerRecieveAwoke() {
		return isOwnerRecieveAwoke;
	}


	public void setIsOwnerRecieveAwoke(Integer isOwnerRecieveAwoke) {
		this.isOwnerRecieveAwoke = isOwnerRecieveAwoke;
	}


	public String getCompanyId() {
		return companyId;
	}


	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}


	public String getCreateUserId() {
		return createUserId;
	}


	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}


	/**
	 * createTime and updateTime are not filled in automatically; nothing here stamps them on
	 * construction or on any setter call.
	 */
	public Date getCreateTime() {
		return createTime;
	}


	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}


	public String getUpdateUserId() {
		return updateUserId;
	}


	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}


	public Date getUpdateTime() {
		return updateTime;
	}


	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}


	/**
	 * Returned as stored, and null until it is set by the constructor or setFlag.
	 */
	public Integer getFlag() {
		return flag;
	}


	public void setFlag(Integer flag) {
		this.flag = flag;
	}
	
	
}
