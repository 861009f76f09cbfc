/*
 * Holds one chat conversation entry as plain string fields, filled either through the
 * twelve-argument constructor or through the setters, and serializable so it can be passed whole.
 * compareTo puts entries with the greater updateTime string first, so sorting a list brings the
 * most recently updated conversation to the top.
 */
package com.oa8000.android.model;

import java.io.Serializable;

/**
 * 一个聊天会话（chat_new_表的一行）
 */
public class ChatNewItemVO implements Serializable, Comparable<ChatNewItemVO> {

    /**
     * A fixed stream version keeps serialized instances compatible as long as the field layout
     * stays unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String senderId;
    private String senderName;
    private String typeFlg;
    private String groupId;
    private String groupName;
    private String content;
    private String sendTime;
    private String createTime;
    private String updateTime;
    /**
     * The unread count is kept as text, so callers must parse it before doing arithmetic on it.
     */
    private String uncheckNum;
    private String userId;

    public ChatNewItemVO() {
    }

    /**
     * Arguments map to fields in declaration order. All twelve are Strings, so swapping two of
     * them still compiles and silently stores values in the wrong fields.
     */
    public ChatNewItemVO(String id, String senderId, String senderName, String typeFlg, String groupId, String groupName, String content, String sendTime, String createTime, String updateTime, String uncheckNum, String userId) {
        this.id = id;
        this.senderId = senderId;
        this.senderName = senderName;
        this.typeFlg = typeFlg;
        this.groupId = groupId;
        this.groupName = groupName;
        this.content = content;
        this.sendTime = sendTime;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.uncheckNum = uncheckNum;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTypeFlg() {
        return typeFlg;
    }

    public void setTypeFlg(String typeFlg) {
        this.typeFlg = typeFlg;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUncheckNum() {
        return uncheckNum;
    }

    public void setUncheckNum(String uncheckNum) {
        this.uncheckNum = uncheckNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 最近更新的会话在前 */
    @Override
    public int compareTo(ChatNewItemVO other) {
        // The operands are reversed (other before this) to give descending order. String.valueOf
        // turns a null updateTime into "null", so there is no exception. The order is
        // chronological only if all values share one fixed-width format. Example: this is "10:00"
        // and other is "10:05"; "10:05".compareTo("10:00") is positive, so this sorts after other.
        return String.valueOf(other.updateTime).compareTo(String.valueOf(updateTime));
    }
}
