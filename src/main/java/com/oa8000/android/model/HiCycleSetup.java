/*
 * Plain holder for recurrence settings: a cycle on/off code, start and end strings, spacing limits
 * in minutes, and a cycle type with its weekday, month-day and day-list values. Unlike Approval,
 * CalendarVO and HiAwokeSetup, it does not implement Serializable, and it has no logic beyond
 * field access.
 */
package com.oa8000.android.model;

public class HiCycleSetup {
	
	/**
	 * Held as an int and 0 on a fresh object; like every int here, an unset value reads as 0, not
	 * as absent.
	 */
	private int isCycleFlg;
	private String cycleStart;
	private String cycleEnd;
	private int lonelyCalendarMinutes;// 独立日历最短时间间隔
	private int cycleDistanceMinutes;// 同一个类别日历 前一日历提醒与后一日历提醒的时间间隔
	private String cycleTimes;// 1=2,2=3
	private int cycleType; // 1=每日，2=每周，3=每月
	private int weekDay;
	private String monthDay;
	private String cycleDays;
	
	public int getIsCycleFlg() {
		return isCycleFlg;
	}

	public void setIsCycleFlg(int isCycleFlg) {
		this.isCycleFlg = isCycleFlg;
	}

	public String getCycleStart() {
		return cycleStart;
	}

	public void setCycleStart(String cycleStart) {
		this.cycleStart = cycleStart;
	}

	public String getCycleEnd() {
		return cycleEnd;
	}

	public void setCycleEnd(String cycleEnd) {
		this.cycleEnd = cycleEnd;
	}

	public int getLonelyCalendarMinutes() {
		return lonelyCalendarMinutes;
	}

	public void setLonelyCalendarMinutes(int lonelyCalendarMinutes) {
		this.lonelyCalendarMinutes = lonelyCalendarMinutes;
	}

	public int getCycleDistanceMinutes() {
		return cycleDistanceMinutes;
	}

	public void setCycleDistanceMinutes(int cycleDistanceMinutes) {
		this.cycleDistanceMinutes = cycleDistanceMinutes;
	}

	public String getCycleTimes() {
		return cycleTimes;
	}

	public void setCycleTimes(String cycleTimes) {
		this.cycleTimes = cycleTimes;
	}

	public int getCycleType() {
		return cycleType;
	}

	public void setCycleType(int cycleType) {
		this.cycleType = cycleType;
	}

	public int getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	public String getMonthDay() {
		return monthDay;
	}

	public void setMonthDay(String monthDay) {
		this.monthDay = monthDay;
	}

	/**
	 * The accessors are named getCycleDay and setCycleDay while the field is cycleDays, so
	 * bean-style access sees a property called cycleDay.
	 */
	public String getCycleDay() {
		return cycleDays;
	}

	public void setCycleDay(String cycleDays) {
		this.cycleDays = cycleDays;
	}

}
