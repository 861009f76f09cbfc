/*
 * Plain holder for one task history entry, made of a title and a responsible person. Both are free
 * strings with no checks. The no-argument constructor leaves both null.
 */
package com.oa8000.android.model;

/**
 * 任务模块历史记录实体类, 日期下面的任务
 * 
 */
public class TaskHistoryItemVO {

    /** 任务标题 */
    private String taskTitle;

    /** 责任人 */
    private String responsiblePerson;

    public TaskHistoryItemVO() {
        super();
    }

    public TaskHistoryItemVO(String taskTitle, String responsiblePerson) {
        super();
        this.taskTitle = taskTitle;
        this.responsiblePerson = responsiblePerson;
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

}
