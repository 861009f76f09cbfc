/*
 * Holds three text values for one read record; each is null until set, and readTime is kept as the
 * string supplied, without parsing.
 */
package com.oa8000.android.model;

/**
 * 短信邮件的一条阅读记录
 */
public class MessageHistory {

    private String reader;
    private String deptName;
    private String readTime;


    public String getReader() {
        return reader;
    }

    public void setReader(String reader) {
        this.reader = reader;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }
}
