/*
 * Row data for the task list, with id, title, responsible person, start time, state, importance
 * and a sub-task flag. It has no logic. The five-argument constructor leaves taskState and
 * taskImportant null.
 */
package com.oa8000.android.model;

/**
 * 任务模块，主页列表实体类
 * 
 */
public class TaskListModuleVO {

    /** 任务id */
    private String taskId;
    /** 任务标题 */
    private String taskTitle;
    /** 责任人 */
    private String responsiblePerson;
    /** 开始时间 */
    private String startTime;
    /** 是否有子任务 */
    private boolean subTaskFlg;
    /** 任务状态 */
    private String taskState;
    /** 是否重要 */
    private String taskImportant;
    /**
     * Public field with no accessor, kept apart from subTaskFlg. No constructor or setter here
     * writes it, so it stays false unless a caller assigns it directly.
     */
    public boolean isSubTask;

    public TaskListModuleVO() {
        super();
    }

    /**
     * The boolean argument goes to subTaskFlg only, not to isSubTask.
     */
    public TaskListModuleVO(String taskId, String taskTitle,
            String responsiblePerson, String startTime, boolean subTaskFlg) {
        super();
        this.taskId = taskId;
        this.taskTitle = taskTitle;
        this.responsiblePerson = responsiblePerson;
        this.startTime = startTime;
        this.subTaskFlg = subTaskFlg;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getResponsiblePerson() {
        return responsiblePerson;
    }

    public void setResponsiblePerson(String responsiblePerson) {
        this.responsiblePerson = responsiblePerson;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public boolean isSubTaskFlg() {
        return subTaskFlg;
    }

    public void setSubTaskFlg(boolean subTaskFlg) {
        this.subTaskFlg = subTaskFlg;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getTaskImportant() {
        return taskImportant;
    }

    public void setTaskImportant(String taskImportant) {
        this.taskImportant = taskImportant;
    }
}
