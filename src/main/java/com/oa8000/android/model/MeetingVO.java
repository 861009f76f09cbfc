/*
 * Serializable value object for one meeting record, pairing an error flag and message with the
 * meeting's data. It has no logic: each field is read and written through its own getter and
 * setter, and the attachment list is exposed under the name attachments. Serializing an instance
 * with a non-empty attachment list also serializes each AttachFile element, so those elements must
 * be serializable or writing the object fails.
 */
package com.oa8000.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 纪要摘要 实体类
 * 
 *
 */
public class MeetingVO implements Serializable {
	
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -3917378197421074672L;
	
    /**
     * 错误标志
     */
    private boolean errorFlag;
    
    /**
     * 错误消息
     */
    private String errorMsg;
    
//    ==================下面为正常的属性==================
    private String meetingId;
    /**
     * Topic, remark, room id, address and compere are free text; nothing here checks them for null
     * or empty values.
     */
    private String meetingTopic;
    private String meetingRemark;
    private String meetingRoomId;
    private String meetingAddress;
    private String compere;
    /**
     * 人员表字符串以;分隔
     */
    private String userList;
    /**
     * userIdList is stored separately from userList, and nothing here keeps the two lists in step.
     */
    private String userIdList;
    private String summaryUserList;
    //部门表字符换以；分隔
    private String deptList;
    /**
     * Start and end times are kept as strings. No format is parsed here, and nothing checks that
     * the end comes after the start.
     */
    private String startTime;
    private String endTime;
    /**
     * orderFlag and reserveFlag are boxed Integers, so they can be null. Unboxing an unset value
     * into an int throws a NullPointerException.
     */
    private Integer orderFlag;
    private String deptId;
    private Integer reserveFlag;
    private String createTime;
    private String createUser;
    /**
     * The list reference is stored and returned as is, so any change a caller makes to it is seen
     * through this object.
     */
    private List<AttachFile> listAttachFile;
    
    public boolean isErrorFlag() {
        return errorFlag;
    }
    
    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }
    
    public String getErrorMsg() {
        return errorMsg;
    }
    
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
    /**
     * All fields start at their defaults: errorFlag is false and every other field is null.
     */
    public MeetingVO(){}
    
    /**
     * Sets every meeting field but leaves errorFlag false, errorMsg null and the attachment list
     * null. Attachments must be supplied afterwards through setAttachments.
     */
    public MeetingVO(String meetingId, String meetingTopic, String meetingRemark, 
            String meetingRoomId, String meetingAddress, String compere, String userList,
            String userIdList, String summaryUserList, String deptList, String startTime, String endTime,
            Integer orderFlag, String deptId, Integer reserveFlag, String createTime, String createUser){
        this.meetingId = meetingId;
        this.meetingTopic = meetingTopic;
        this.meetingRemark = meetingRemark;
        this.meetingRoomId = meetingRoomId;
        this.meetingAddress = meetingAddress;
        this.compere = compere;
        this.userList = userList;
        this.userIdList = userIdList;
        this.summaryUserList = summaryUserList;
        this.deptList = deptList;
        this.startTime = startTime;
        this.endTime = endTime;
        this.orderFlag = orderFlag;
        this.deptId = deptId;
        this.reserveFlag = reserveFlag;
        this.createTime = createTime;
        this.createUser = createUser;
    }
    
    public String getMeetingId() {
        return meetingId;
    }
    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
    public String getMeetingTopic() {
        return meetingTopic;
    }
    public void setMeetingTopic(String meetingTopic) {
        this.meetingTopic = meetingTopic;
    }
    public String getMeetingRemark() {
        return meetingRemark;
    }
    public void setMeetingRemark(String meetingRemark) {
        this.meetingRemark = meetingRemark;
    }
    public String getMeetingRoomId() {
        return meetingRoomId;
    }
    
    public String getUserIdList()
    {
        return userIdList;
    }
    
    public void setUserIdList(String userIdList)
    {
        this.userIdList = userIdList;
    }
    
    public void setMeetingRoomId(String meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }
    public String getMeetingAddress() {
        return meetingAddress;
    }
    public void setMeetingAddress(String meetingAddress) {
        this.meetingAddress = meetingAddress;
    }
    public String getCompere() {
        return compere;
    }
    public void setCompere(String compere) {
        this.compere = compere;
    }
    public String getUserList() {
        return userList;
    }
    public void setUserList(String userList) {
        this.userList = userList;
    }
    public String getSummaryUserList() {
        return summaryUserList;
    }
    public void setSummaryUserList(String summaryUserList) {
        this.summaryUserList = summaryUserList;
    }
    public String getDeptList() {
        return deptList;
    }
    public void setDeptList(String deptList) {
        this.deptList = deptList;
    }
    public String getStartTime() {
        return startTime;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getEndTime() {
        return endTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public Integer getOrderFlag() {
        return orderFlag;
    }
    public void setOrderFlag(Integer orderFlag) {
        this.orderFlag = orderFlag;
    }
    public String getDeptId() {
        return deptId;
    }
    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }
    public Integer getReserveFlag() {
        return reserveFlag;
    }
    public void setReserveFlag(Integer reserveFlag) {
        this.reserveFlag = reserveFlag;
    }
    public String getCreateTime() {
        return createTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public String getCreateUser() {
        return createUser;
    }
    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    /**
     * @return the attachments
     */
    public List<AttachFile> getAttachments() {
        return listAttachFile;
    }

    /**
     * @param attachments the attachments to set
     */
    public void setAttachments(List<AttachFile> attachments) {
        // Accepts null and keeps the caller's list itself rather than a copy.
        this.listAttachFile = attachments;
    }
}
