/*
 * Serializable holder of two id/name pairs. Every field defaults to an empty string, but the
 * four-argument constructor copies its arguments unchanged, nulls included. Which pair is
 * meaningful depends on how the caller uses the object; this class never checks that.
 */
package com.oa8000.android.model;

import java.io.Serializable;

/**
 * 任务分类或父任务：选择分类时用classId/className，选择父任务时用parentId/parentName
 */
public class TaskClassOrParentModuleVO implements Serializable {
    /**
     * A fixed stream version keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String classId = "";
    private String className = "";
    private String parentId = "";
    private String parentName = "";

    public TaskClassOrParentModuleVO() {
    }

    /**
     * The order is class id, class name, parent id, parent name. All four are Strings, so a
     * swapped argument is not caught at compile time.
     */
    public TaskClassOrParentModuleVO(String classId, String className, String parentId, String parentName) {
        this.classId = classId;
        this.className = className;
        this.parentId = parentId;
        this.parentName = parentName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
