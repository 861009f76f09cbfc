/*
 * Describes one reader in a circulation reading list: name, user id, department, read time, photo
 * URL and an original content string. All of these are kept as raw strings with no parsing or
 * validation. Instances serve as the elements of TraceReadRecordModel's record list and are
 * Serializable along with it.
 */
package com.oa8000.android.model;

import java.io.Serializable;

/**
 * 传阅阅读列表model
 */
public class TraceRecordListModel implements Serializable {

    /**
     * Fixed value; changing it breaks deserialization of instances serialized with the current
     * one.
     */
    private static final long serialVersionUID = -9149910401008256825L;


    private String readName;
    private String readUserID;
    private String readDept;
    /**
     * Kept as a plain String, so whoever fills it decides the format.
     */
    private String readTime;
    private String readPhotoUrl;
    private String originalContent;

    public String getReadName() {
        return readName;
    }

    public void setReadName(String readName) {
        this.readName = readName;
    }

    public String getReadUserID() {
        return readUserID;
    }

    public void setReadUserID(String readUserID) {
        this.readUserID = readUserID;
    }

    public String getReadDept() {
        return readDept;
    }

    public void setReadDept(String readDept) {
        this.readDept = readDept;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public String getReadPhotoUrl() {
        return readPhotoUrl;
    }

    public void setReadPhotoUrl(String readPhotoUrl) {
        this.readPhotoUrl = readPhotoUrl;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }
}
