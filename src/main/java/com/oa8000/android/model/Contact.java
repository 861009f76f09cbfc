/*
 * Holds one contact as text fields plus an int selection flag; every string field starts as an
 * empty string, so getters return null only if a setter stored null. Parcelable support pairs
 * writeToParcel, which writes eight strings and then the int in a fixed order, with the private
 * Parcel constructor, which reads them back in that same order. CREATOR connects the two.
 */
package com.oa8000.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人/用户：通讯录条目，也是选人页面之间传递的选中人员
 */
public class Contact implements Parcelable {

    private String id = "";
    private String name = "";
    /** 部门名称 */
    private String dep = "";
    private String deptId = "";
    /** 手机 */
    private String phone = "";
    /** 办公电话 */
    private String bizPhone = "";
    /** 拼音首字母 */
    private String py = "";
    /** 个人电话 */
    private String mTel = "";
    /** 1:选中 0:未选中 */
    private int isSelected;

    public Contact() {
    }

    /**
     * Reads must mirror writeToParcel exactly. A new field has to be inserted at the same position
     * in both methods, or every later value lands in the wrong field.
     */
    private Contact(Parcel in) {
        id = in.readString();
        name = in.readString();
        dep = in.readString();
        deptId = in.readString();
        phone = in.readString();
        bizPhone = in.readString();
        py = in.readString();
        mTel = in.readString();
        isSelected = in.readInt();
    }

    /**
     * Android looks up a static field with this exact name to rebuild Contact objects from a
     * Parcel.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the flattened data carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(dep);
        dest.writeString(deptId);
        dest.writeString(phone);
        dest.writeString(bizPhone);
        dest.writeString(py);
        dest.writeString(mTel);
        dest.writeInt(isSelected);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDep() {
        return dep;
    }

    public void setDep(String dep) {
        this.dep = dep;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBizPhone() {
        return bizPhone;
    }

    public void setBizPhone(String bizPhone) {
        this.bizPhone = bizPhone;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getmTel() {
        return mTel;
    }

    public void setmTel(String mTel) {
        this.mTel = mTel;
    }

    /**
     * There is no getter for the flag, but it still travels through writeToParcel and the Parcel
     * constructor.
     */
    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
