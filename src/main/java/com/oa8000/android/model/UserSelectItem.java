/*
 * Represents one row in a user-selection list: an id, left and right display names, a pinyin
 * string, a selected flag and a flag for whether its checkbox can be used. The fields are public
 * and also have getters and setters, so callers can change state either way. It is Serializable,
 * so selections can be passed as a whole.
 */
package com.oa8000.android.model;

import java.io.Serializable;

public class UserSelectItem implements Serializable {
	private static final long serialVersionUID = 6239122915624872015L;

	public String mLeftname;
	public boolean mSelect;
	public String mId;
	public String mPinyin;
	public String mRightname;
	
	/** checkbox是否可用 */
	public boolean mSelectable;

	public UserSelectItem() {
		super();
	}
	
	/**
	 * Leaves mPinyin and mRightname null; use the six-argument constructor when those are needed.
	 */
	public UserSelectItem(String mId, String mLeftname, boolean mSelect, boolean mSelectable) {
		super();
		this.mLeftname = mLeftname;
		this.mSelect = mSelect;
		this.mId = mId;
		this.mSelectable = mSelectable;
	}

	/**
	 * Parameter order is id, left name, pinyin, right name, then the selected and selectable
	 * flags.
	 */
	public UserSelectItem(String mId, String mLeftname, String mPinyin, String mRightname, boolean mSelect, boolean mSelectable) {
		super();
		this.mLeftname = mLeftname;
		this.mSelect = mSelect;
		this.mId = mId;
		this.mPinyin = mPinyin;
		this.mRightname = mRightname;
		this.mSelectable = mSelectable;
	}
	
	public boolean ismSelectable() {
		return mSelectable;
	}

	public void setmSelectable(boolean mSelectable) {
		this.mSelectable = mSelectable;
	}

	public boolean ismSelect() {
		return mSelect;
	}

	public void setmSelect(boolean mSelect) {
		this.mSelect = mSelect;
	}

	public String getmLeftname() {
		return mLeftname;
	}

	public void setmLeftname(String mLeftname) {
		this.mLeftname = mLeftname;
	}

	public String getmRightname() {
		return mRightname;
	}

	public void setmRightname(String mRightname) {
		this.mRightname = mRightname;
	}

	public String getmPinyin() {
		return mPinyin;
	}

	public void setmPinyin(String mPinyin) {
		this.mPinyin = mPinyin;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}
}
