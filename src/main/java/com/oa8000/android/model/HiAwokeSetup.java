/*
 * Serializable bundle of reminder settings. Eleven public boolean switches are read and written
 * directly, without accessors, and default to false. The private ints form three parallel groups
 * for the start, end and past-end reminders; each group has a minute offset, an alert type, a
 * repeat interval and a repeat count, and these are reachable only through getters and setters.
 */
package com.oa8000.android.model;

import java.io.Serializable;

public class HiAwokeSetup implements Serializable{
	
	/**
	 * Fixed version id: adding fields keeps old serialized settings readable, but retyping them
	 * does not.
	 */
	private static final long serialVersionUID = 3238603756104884396L;
	/**
	 * These flags are public and mutable, so any holder can flip them; a newly built object has
	 * all of them false.
	 */
	public boolean createrFlg;
	public boolean assPerformersetFlg;
	public boolean performersetFlg;
	public boolean managerFlg;
	public boolean viewsetFlg;
	public boolean beforeFlg;
	public boolean beyondFlg;
	public boolean endFlg;
	/**
	 * The three sendBy flags are independent, so any combination of message, mail and SMS may be
	 * on at once, including none.
	 */
	public boolean sendByMsg;
	public boolean sendByMail;
	public boolean sendBySms;
	// 默认开始时间
	private int startBeforeMins;
    // 提醒类型：0 声音， 1震动, 2 声音+震动
	private int awokeTypeStart;
	// 重复间隔 (0 不重复 15分钟，30分钟 ，60分钟)
	private int repeatIntervalStart;
	// 重复次数
	private int repeatCountStart;
	// 默认结束时间
	private int endBeforeMins;
    // 提醒类型：0 声音， 1震动, 2 声音+震动
	private int awokeTypeEnd;
	// 重复间隔 (0 不重复 15分钟，30分钟 ，60分钟)
	private int repeatIntervalEnd;
	// 重复次数
	private int repeatCountEnd;
	// 超过结束时间
	private int beyondMins;
    // 提醒类型：0 声音， 1震动, 2 声音+震动
	private int awokeTypeBeyond;
	// 重复间隔 (0 不重复 15分钟，30分钟 ，60分钟)
	private int repeatIntervalBeyond;
	// 重复次数
	private int repeatCountBeyond;
	/**
	 * A fresh object holds 0 in every int, which by the field comments means a sound alert and no
	 * repeat for all three groups.
	 */
	public int getStartBeforeMins() {
		return startBeforeMins;
	}
	public void setStartBeforeMins(int startBeforeMins) {
		this.startBeforeMins = startBeforeMins;
	}
	public int getAwokeTypeStart() {
		return awokeTypeStart;
	}
	public void setAwokeTypeStart(int awokeTypeStart) {
		this.awokeTypeStart = awokeTypeStart;
	}
	public int getRepeatIntervalStart() {
		return repeatIntervalStart;
	}
	public void setRepeatIntervalStart(int repeatIntervalStart) {
		this.repeatIntervalStart = repeatIntervalStart;
	}
	public int getRepeatCountStart() {
		return repeatCountStart;
	}
	public void setRepeatCountStart(int repeatCountStart) {
		this.repeatCountStart = repeatCountStart;
	}
	/**
	 * The end-reminder group mirrors the start group field for field.
	 */
	public int getEndBeforeMins() {
		return endBeforeMins;
	}
	public void setEndBeforeMins(int endBeforeMins) {
		this.endBeforeMins = endBeforeMins;
	}
	public int getAwokeTypeEnd() {
		return awokeTypeEnd;
	}
	public void setAwokeTypeEnd(int awokeTypeEnd) {
		this.awokeTypeEnd = awokeTypeEnd;
	}
	public int getRepeatIntervalEnd() {
		return repeatIntervalEnd;
	}
	public void setRepeatIntervalEnd(int repeatIntervalEnd) {
		this.repeatIntervalEnd = repeatIntervalEnd;
	}
	public int getRepeatCountEnd() {
		return repeatCountEnd;
	}
	public void setRepeatCountEnd(int repeatCountEnd) {
		this.repeatCountEnd = repeatCountEnd;
	}
	/**
	 * The past-end group differs only in its first field, beyondMins, which by its comment counts
	 * time past the end rather than before it.
	 */
	public int getBeyondMins() {
		return beyondMins;
	}
	public void setBeyondMins(int beyondMins) {
		this.beyondMins = beyondMins;
	}
	public int getAwokeTypeBeyond() {
		return awokeTypeBeyond;
	}
	public void setAwokeTypeBeyond(int awokeTypeBeyond) {
		this.awokeTypeBeyond = awokeTypeBeyond;
	}
	public int getRepeatIntervalBeyond() {
		return repeatIntervalBeyond;
	}
	public void setRepeatIntervalBeyond(int repeatIntervalBeyond) {
		this.repeatIntervalBeyond = repeatIntervalBeyond;
	}
	public int getRepeatCountBeyond() {
		return repeatCountBeyond;
	}
	public void setRepeatCountBeyond(int repeatCountBeyond) {
		this.repeatCountBeyond = repeatCountBeyond;
	}
	

}
