/*
 * Groups task history entries under one date string. The list given to the constructor or to
 * setList is stored by reference and may be null.
 */
package com.oa8000.android.model;

import java.util.List;

/**
 * 任务模块 历史记录 实体类 , 日期
 * 
 */
public class TaskHistoryModuleVO {

    /** 日期 */
    private String dateTime;

    private List<TaskHistoryItemVO> list;

    public TaskHistoryModuleVO() {
        super();
    }

    public TaskHistoryModuleVO(String dateTime, List<TaskHistoryItemVO> list) {
        super();
        this.dateTime = dateTime;
        this.list = list;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public List<TaskHistoryItemVO> getList() {
        return list;
    }

    public void setList(List<TaskHistoryItemVO> list) {
        this.list = list;
    }

}
