/*
 * Mutable record for one message, built with no arguments and filled field by field through
 * setters. The attachment list starts as an empty ArrayList, so getAttachments returns a list
 * until setAttachments replaces it; picImageList starts as null and must be null-checked.
 * Recipients, cc and bcc each keep a display string beside a matching id string, and callers must
 * keep each pair in step. Most flags are booleans, but needReply and important are strings.
 */
package com.oa8000.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条短信邮件：列表行、详情、回复表单与审批内容共用
 */
public class Info {

    private String id;
    private String title;
    private String status;
    private String date;
    private String time;
    /**
     * linkId and linkType travel together and are only meaningful as a pair.
     */
    private String linkId;
    private String linkType;
    private String sender;
    private String receiver;
    /**
     * receiverId, ccId and bccId are the id counterparts of receiver, cc and bcc. Nothing here
     * checks that the counts or order of each pair match.
     */
    private String receiverId;
    private String cc;
    private String ccId;
    private String bcc;
    private String bccId;
    private String content;
    private String errorMsg;
    private String moduleName;
    private String imgUrl;
    private String important;
    /**
     * An int type that is never set stays 0.
     */
    private int type;
    private boolean systemSend;
    private boolean readFlag;
    private boolean errorFlag;
    private boolean htmlFlag;
    private String needReply;
    private boolean hasAttach;
    /**
     * Starts non-null, but setAttachments can store null in its place.
     */
    private List<AttachFile> attachments = new ArrayList<AttachFile>();
    /**
     * Null until setPicImageList is called; it is separate from attachments.
     */
    private List<AttachFile> picImageList;

    /**
     * Returns the stored flag. It is not derived from the attachments list, so the two can
     * disagree if only one is updated.
     */
    public boolean hasAttach() {
        return hasAttach;
    }

    public void setHasAttach(boolean hasAttach) {
        this.hasAttach = hasAttach;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getCcId() {
        return ccId;
    }

    public void setCcId(String ccId) {
        this.ccId = ccId;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getBccId() {
        return bccId;
    }

    public void setBccId(String bccId) {
        this.bccId = bccId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImportant() {
        return important;
    }

    public void setImportant(String important) {
        this.important = important;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSystemSend() {
        return systemSend;
    }

    public void setSystemSend(boolean systemSend) {
        this.systemSend = systemSend;
    }

    public boolean isReadFlag() {
        return readFlag;
    }

    public void setReadFlag(boolean readFlag) {
        this.readFlag = readFlag;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    public boolean isHtmlFlag() {
        return htmlFlag;
    }

    public void setHtmlFlag(boolean htmlFlag) {
        this.htmlFlag = htmlFlag;
    }

    public String getNeedReply() {
        return needReply;
    }

    public void setNeedReply(String needReply) {
        this.needReply = needReply;
    }

    public List<AttachFile> getAttachments() {
        return attachments;
    }

    /**
     * Stores the given reference without copying it, so later changes to the caller's list show up
     * here too.
     */
    public void setAttachments(List<AttachFile> attachments) {
        this.attachments = attachments;
    }

    public List<AttachFile> getPicImageList() {
        return picImageList;
    }

    public void setPicImageList(List<AttachFile> picImageList) {
        // Same as attachments: the reference is kept as passed, including null.
        this.picImageList = picImageList;
    }
}
