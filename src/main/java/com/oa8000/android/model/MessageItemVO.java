/*
 * Holds one chat message as text fields plus a download-finished flag, and is serializable so it
 * can be passed whole. The long constructor takes a leading int it does not store, copies the
 * other eighteen values in order, and leaves finishDownLoad false. compareTo sorts ascending by
 * the createTime string, so a sorted list puts the earliest message first. htmlMessage has only a
 * getter, so only the long constructor can fill it; finishDownLoad has only a setter.
 */
package com.oa8000.android.model;

import java.io.Serializable;

/**
 * 一条聊天信息（chat_表的一行）
 */
public class MessageItemVO implements Serializable, Comparable<MessageItemVO> {

    /**
     * A fixed stream version keeps serialized messages compatible while the field layout is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String messageId;
    private String sender;
    private String receiver;
    private String senderName;
    private String receiverName;
    private String chatTime;
    private String createTime;
    private String message;
    private String groupId;
    private String imgPath;
    private String voicePath;
    /**
     * The voice length is text; callers must parse it before treating it as a number.
     */
    private String voiceLength;
    private String clientId;
    private String receiverState;
    private String readState;
    private String downLoadPath;
    private String htmlMessage;
    private String type;
    /**
     * A primitive flag, so it is false until setFinishDownLoad(true) is called; the constructors
     * never touch it.
     */
    private boolean finishDownLoad;

    public MessageItemVO() {
    }

    /**
     * The body never reads the first parameter. The remaining eighteen Strings map in order to the
     * fields, so swapping two still compiles and misplaces data silently.
     */
    public MessageItemVO(int flag, String messageId, String sender, String receiver, String senderName, String receiverName, String chatTime, String createTime, String message, String groupId, String imgPath, String voicePath, String voiceLength, String clientId, String receiverState, String readState, String downLoadPath, String htmlMessage, String type) {
        this.messageId = messageId;
        this.sender = sender;
        this.receiver = receiver;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.chatTime = chatTime;
        this.createTime = createTime;
        this.message = message;
        this.groupId = groupId;
        this.imgPath = imgPath;
        this.voicePath = voicePath;
        this.voiceLength = voiceLength;
        this.clientId = clientId;
        this.receiverState = receiverState;
        this.readState = readState;
        this.downLoadPath = downLoadPath;
        this.htmlMessage = htmlMessage;
        this.type = type;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(String voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getReceiverState() {
        return receiverState;
    }

    public void setReceiverState(String receiverState) {
        this.receiverState = receiverState;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }

    /**
     * There is no setter. A message built with the no-argument constructor always returns null
     * here.
     */
    public String getHtmlMessage() {
        return htmlMessage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFinishDownLoad(boolean finishDownLoad) {
        this.finishDownLoad = finishDownLoad;
    }

    /** 按创建时间先后 */
    @Override
    public int compareTo(MessageItemVO other) {
        // Ascending order, the opposite of ChatNewItemVO. String.valueOf turns a null createTime
        // into "null" instead of throwing. Example: this is "10:00" and other is "10:05"; the
        // result is negative, so this sorts first. The order is chronological only when every
        // value uses the same fixed-width format.
        return String.valueOf(createTime).compareTo(String.valueOf(other.createTime));
    }
}
