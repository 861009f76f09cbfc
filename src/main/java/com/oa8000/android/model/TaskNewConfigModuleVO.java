package com.oa8000.android.model;

/**
 * 新增任务 配置实体类
 * 
 */
public class TaskNewConfigModuleVO {

}
