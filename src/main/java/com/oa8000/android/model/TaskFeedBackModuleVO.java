/*
 * Mutable holder for one feedback entry. content starts as an empty string, while the id, user,
 * time and attachment list start null until their setters run.
 */
package com.oa8000.android.model;

import java.util.List;

/**
 * 任务的一条反馈：反馈人、时间、内容和附件
 */
public class TaskFeedBackModuleVO {
    private String feedbackId;
    private String feedbackUser;
    private String feedbackTime;
    /**
     * The empty default lets content be shown without a null check, unless setContent(null) is
     * called.
     */
    private String content = "";
    private List<AttachFile> listAttach;

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getFeedbackUser() {
        return feedbackUser;
    }

    public void setFeedbackUser(String feedbackUser) {
        this.feedbackUser = feedbackUser;
    }

    public String getFeedbackTime() {
        return feedbackTime;
    }

    public void setFeedbackTime(String feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<AttachFile> getListAttach() {
        return listAttach;
    }

    /**
     * Keeps the caller's list reference as given, so later edits to that list show up here, and
     * null is accepted.
     */
    public void setListAttach(List<AttachFile> listAttach) {
        this.listAttach = listAttach;
    }
}
