/*
 * Mutable holder with four text fields that are filled through setters after no-argument
 * construction. Nothing is validated or defaulted, so any field that was never set reads as null.
 * The time and operation are kept exactly as the text they were given, and no parsing happens
 * here.
 */
package com.oa8000.android.model;

/**
 * 一条考勤记录：时间、操作、地点和人员
 */
public class HrWorkPerson {

    private String locationTime;
    private String locationOperation;
    private String locationAddress;
    private String userName;

    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public String getLocationOperation() {
        return locationOperation;
    }

    public void setLocationOperation(String locationOperation) {
        this.locationOperation = locationOperation;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
