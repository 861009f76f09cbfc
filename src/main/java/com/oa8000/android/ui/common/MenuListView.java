/*
 * Builds a popup menu from a list of CustomMenuItem and toggles it from a footer button of the
 * host activity. The constructors choose the anchor: caller-supplied footer and button ids, or the
 * fixed footer_right2 views. initMenu wires the toggle listeners and inflates one row per item,
 * tagging each row with the item's id and the shared click listener. It sizes the popup to half
 * the screen width and adds a hidden full-screen transparent layer to the activity. show displays
 * the popup and reveals that layer, and a tap on the layer or a second tap on the button calls
 * dismiss. showFlag records whether the menu is open.
 */
package com.oa8000.android.ui.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.util.Util;

import java.util.List;

/**
 * 系统菜单布局类
 */
public class MenuListView {

    private int screenWidth;

    private int screenHeight;

    private List<CustomMenuItem> menuList;

    private Activity activity;

    private View.OnClickListener listener;

    private PopupWindow menu;

    /**
     * When true, the footer and button ids passed to the constructor are used instead of the fixed
     * footer_right2 views.
     */
    private boolean customFlag = false;

    /**
     * Set to true just before show in the toggle listeners and cleared only by dismiss; it drives
     * the open/close toggle.
     */
    private boolean showFlag = false;

    private View footerRightBtn;

    /**
     * Set only in the non-custom path; it stays null when custom ids are used, so its listener is
     * skipped.
     */
    private View footerRightBtnLayout;

    private int oaBtnId;

    private int footerId;

    /**
     * Popup width in pixels, also used to centre the popup horizontally in show.
     */
    private int dialgoWidth;

    private int dialgoheight;

    /**
     * Container inflated from sys_menu that holds one row per menu item and becomes the popup
     * content.
     */
    private LinearLayout layout;

    /**
     * Transparent full-screen layer shown behind the open popup so that a tap outside it closes
     * the menu.
     */
    private LinearLayout parentLayout;

    public MenuListView(List<CustomMenuItem> menuList, Activity activity, View.OnClickListener listener){
        this.menuList = menuList;
        this.activity = activity;
        this.listener = listener;
        initMenu();
    }

    /**
     * Passing ids through this constructor always turns on custom mode.
     */
    public MenuListView(List<CustomMenuItem> menuList, Activity activity, View.OnClickListener listener, int footer, int oabtn){
        this.menuList = menuList;
        this.activity = activity;
        this.listener = listener;
        customFlag = true;
        this.footerId = footer;
        this.oaBtnId = oabtn;
        initMenu();
    }

    /**
     * 添加parentLayout控制点击弹出框外系统背景变清晰
     * @param menuList
     * @param activity
     * @param listener
     * @param footer
     * @param oabtn
     * @param isCustomButtonType 是否使用自定义按钮
     */
    public MenuListView(List<CustomMenuItem> menuList, Activity activity, View.OnClickListener listener, int footer, int oabtn, boolean isCustomButtonType){
        // With isCustomButtonType false, the footer and oabtn ids are stored but initMenu and show
        // use the fixed footer_right2 views.
        this.menuList = menuList;
        this.activity = activity;
        this.listener = listener;
        this.customFlag = isCustomButtonType;//使用自定义按钮类型
        this.footerId = footer;
        this.oaBtnId = oabtn;
        initMenu();
    }

    private void initMenu() {
        if (customFlag) {
            // In custom mode only the button gets a toggle listener, since no separate layout view
            // is looked up.
            footerRightBtn = activity.findViewById(oaBtnId);
        } else {
            footerRightBtn = activity.findViewById(R.id.footer_right2);
            footerRightBtnLayout = activity.findViewById(R.id.footer_right2_layout);
        }
        // 有菜单项显示按钮，没有则隐藏按钮
        if (menuList == null || menuList.isEmpty()) {
            // With no items the button is hidden and no popup is built, so menu stays null and
            // dismiss does nothing.
            footerRightBtn.setVisibility(View.GONE);
        } else {
            footerRightBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (showFlag) {
                        dismiss();
                    } else {
                        showFlag = true;
                        show();
                    }
                }
            });
            if (footerRightBtnLayout != null) {
                footerRightBtnLayout.setOnClickListener(new View.OnClickListener() {
                    // Same toggle as the button, so tapping anywhere in the button's layout opens
                    // or closes the menu.
                    public void onClick(View v) {
                        if (showFlag) {
                            dismiss();
                        } else {
                            showFlag = true;
                            show();
                        }
                    }
                });
            }
            LayoutInflater flater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) flater.inflate(R.layout.sys_menu, null);
            int count = menuList.size();
            for (int i = 0; i < count; i++) {
                CustomMenuItem item = menuList.get(i);
                LinearLayout convertView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.sys_menu_item, null);
                // Each row carries its item's menu id, so the shared listener can tell the items
                // apart through v.getId().
                convertView.setId(item.getMenuId());
                TextView tv = (TextView) convertView.findViewById(R.id.menu_image);
                tv.setBackgroundResource(item.getMenuImg());
                TextView tv1 = (TextView) convertView.findViewById(R.id.menu_name);
                tv1.setText(item.getMenuName());
                convertView.setOnClickListener(listener);
                layout.addView(convertView);
            }
            // The popup is given WRAP_CONTENT sizes, so getWidth and getHeight below return that
            // constant, not measured pixels.
            menu = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 通过获取当前手机分辨率调整菜单显示效果
            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            // 调整菜单框宽度，最小为屏幕宽度的一半
            dialgoWidth = menu.getWidth();
            // getWidth returns WRAP_CONTENT (-2), which is below any positive half width. On a
            // 1080-pixel screen the width therefore becomes 540.
            if (dialgoWidth < screenWidth / 2) {
                dialgoWidth = screenWidth / 2;
                menu.setWidth(dialgoWidth);
            }
            dialgoheight = menu.getHeight();
        }
        //添加parentLayout控制点击弹出框外系统背景变清晰
        parentLayout = new LinearLayout(activity);;
        LinearLayout.LayoutParams lyparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        parentLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        parentLayout.setVisibility(View.GONE);
        // addContentView places the layer over the existing content at full size, so while visible
        // it receives taps outside the popup.
        activity.addContentView(parentLayout, lyparam);
    }

    public void dismiss() {
        if (menu != null) {
            menu.dismiss();
            showFlag = false;
            // Hiding the layer restores normal touches on the activity content underneath.
            parentLayout.setVisibility(View.GONE);
        }
    }

    private void show() {
        if (customFlag) {
            RelativeLayout footer = (RelativeLayout) activity.findViewById(footerId);
            // The x offset centres the popup: (1080 - 540) / 2 = 270 pixels. The y offset,
            // measured from the bottom, is the footer height minus 6dp converted by Util.dip2px,
            // so the popup sits just above the footer.
            menu.showAtLocation((View) footer.findViewById(oaBtnId), Gravity.BOTTOM, (screenWidth - dialgoWidth) / 2, footer.getHeight() - Util.dip2px(activity, 6.0F));
        } else {
            RelativeLayout footer = (RelativeLayout) activity.findViewById(R.id.footer);
            menu.showAtLocation((View) footer.findViewById(R.id.footer_right2), Gravity.BOTTOM, (screenWidth - dialgoWidth) / 2, footer.getHeight() - Util.dip2px(activity, 6.0F));
            menu.showAtLocation((View) footer.findViewById(R.id.footer_right2_layout), Gravity.BOTTOM, (screenWidth - dialgoWidth) / 2, footer.getHeight() - Util.dip2px(activity, 6.0F));
        }
        
        //添加parentLayout控制点击弹出框外系统背景变清晰
        parentLayout.setVisibility(View.VISIBLE);
        parentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (showFlag) {
                    dismiss();
                }
            }
        });
    }

    public boolean isShowing() {
        // Reports the popup's own state rather than showFlag.
        return menu.isShowing();
    }
}
