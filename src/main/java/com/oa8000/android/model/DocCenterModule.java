/*
 * Value object whose equals and hashCode both use type and name, so equal modules collapse into
 * one entry in hash sets and maps.
 */
package com.oa8000.android.model;

/**
 * 文档中心的一个模块：类型（根目录种类，6 为个人文档）与名称
 */
public class DocCenterModule {

    private int type;
    private String name;

    public DocCenterModule(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf maps a null name to "null", so two null names compare equal and no
        // exception is thrown.
        return o instanceof DocCenterModule && ((DocCenterModule) o).type == type
                && String.valueOf(name).equals(String.valueOf(((DocCenterModule) o).name));
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal instances always produce the same
        // hash.
        return type * 31 + String.valueOf(name).hashCode();
    }
}
