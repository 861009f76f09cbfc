/*
 * Value object for a task, used both when a task is added and when its details are shown. It
 * carries text fields for the title, progress, time, category, keyword, content and the users
 * involved, an attachment list, and four boolean rank flags. It has no logic: each field has its
 * own getter and setter. Because the rank flags are primitives, they are never null and default to
 * false.
 */
package com.oa8000.android.model;

import java.util.List;

/**
 * 任务模块实体类,用于添加任务及任务详细
 */
public class TaskModuleVO {

    /** 标题 */
    private String title;

    /** 状态 */
    private String taskProgress;

    /** 时间 */
    private String taskTime;

    /** 下达人 */
    private String assignUser;

    /** 执行人 */
    private String performUser;

    /** 关键字 */
    private String keyword;

    /** 任务内容 */
    private String taskContent;

    /** 分类 */
    private String category;
    
    /**反馈结束评分*/
    private boolean feedbackConfirmFinishRank;
    
    /**验证结束评分*/
    private boolean confirmFinishRank;

    /** 监督人 */
    private String monitorUser;

    /** 参考人 */
    private String referenceUser;

    /** 附件 */
    private List<AttachFile> listAttach;

    /** 进度评分 */
    private boolean progressRank;

    /** 意见反馈评分 */
    private boolean feedBackRank;

    /**
     * Every string field and listAttach start null, and all four rank flags start false.
     */
    public TaskModuleVO() {
        super();
    }

    /**
     * Sets thirteen of the fifteen fields. feedbackConfirmFinishRank and confirmFinishRank stay
     * false unless their setters are called afterwards.
     */
    public TaskModuleVO(String title, String taskProgress, String taskTime,
            String assignUser, String performUser, String keyword,
            String taskContent, String category, String monitorUser,
            String referenceUser, List<AttachFile> listAttach,
            boolean progressRank, boolean feedBackRank) {
        super();
        this.title = title;
        this.taskProgress = taskProgress;
        this.taskTime = taskTime;
        this.assignUser = assignUser;
        this.performUser = performUser;
        this.keyword = keyword;
        this.taskContent = taskContent;
        this.category = category;
        this.monitorUser = monitorUser;
        this.referenceUser = referenceUser;
        // The attachment list is kept by reference, so a caller's later changes to it appear in
        // this object, and null is accepted.
        this.listAttach = listAttach;
        this.progressRank = progressRank;
        this.feedBackRank = feedBackRank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaskProgress() {
        return taskProgress;
    }

    public void setTaskProgress(String taskProgress) {
        this.taskProgress = taskProgress;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(String taskTime) {
        this.taskTime = taskTime;
    }

    public String getAssignUser() {
        return assignUser;
    }

    public void setAssignUser(String assignUser) {
        this.assignUser = assignUser;
    }

    public String getPerformUser() {
        return performUser;
    }

    public void setPerformUser(String performUser) {
        this.performUser = performUser;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMonitorUser() {
        return monitorUser;
    }

    public void setMonitorUser(String monitorUser) {
        this.monitorUser = monitorUser;
    }

    public String getReferenceUser() {
        return referenceUser;
    }

    public void setReferenceUser(String referenceUser) {
        this.referenceUser = referenceUser;
    }

    public List<AttachFile> getListAttach() {
        return listAttach;
    }

    public void setListAttach(List<AttachFile> listAttach) {
        this.listAttach = listAttach;
    }

    public boolean isProgressRank() {
        return progressRank;
    }

    public void setProgressRank(boolean progressRank) {
        this.progressRank = progressRank;
    }

    public boolean isFeedBackRank() {
        return feedBackRank;
    }

    public void setFeedBackRank(boolean feedBackRank) {
        this.feedBackRank = feedBackRank;
    }

    /**
     * Like the other rank flags, this one is read as a plain boolean, and an unset value reads as
     * false.
     */
    public boolean isFeedbackConfirmFinishRank() {
        return feedbackConfirmFinishRank;
    }

    public void setFeedbackConfirmFinishRank(boolean feedbackConfirmFinishRank) {
        this.feedbackConfirmFinishRank = feedbackConfirmFinishRank;
    }

    public boolean isConfirmFinishRank() {
        return confirmFinishRank;
    }

    public void setConfirmFinishRank(boolean confirmFinishRank) {
        this.confirmFinishRank = confirmFinishRank;
    }
}
