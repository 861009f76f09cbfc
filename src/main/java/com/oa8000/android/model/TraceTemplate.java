/*
 * Three text fields for one template, each null until its setter is called.
 */
package com.oa8000.android.model;

/**
 * 申请中心的一个流程模板
 */
public class TraceTemplate {

    private String templateId;
    private String templateName;
    private String categoryName;


    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
