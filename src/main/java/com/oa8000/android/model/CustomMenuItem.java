/*
 * Pairs an int id with a display name and cannot be changed after construction. No constructor or
 * setter assigns menuImg, so it keeps 0, the no-icon value.
 */
package com.oa8000.android.model;

/**
 * 底部弹出菜单的一项：菜单id（同时作为菜单项视图的id）和名称
 */
public class CustomMenuItem {

    private int menuId;
    private String menuName;
    /** 图标，0为无 */
    private int menuImg;

    public CustomMenuItem(int menuId, String menuName) {
        this.menuId = menuId;
        this.menuName = menuName;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getMenuImg() {
        return menuImg;
    }
}
