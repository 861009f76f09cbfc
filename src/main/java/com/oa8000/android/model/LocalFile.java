/*
 * Holds a local file, a size label fixed when the file is set, and a selection flag.
 */
package com.oa8000.android.model;

import java.io.File;

/**
 * 本地文件类
 */
public class LocalFile {
	private File mFile;
	private String mSize;
	private boolean mIsSelected;
	
	/**
	 * 获取文件大小
	 */
	public String getSize() {
		return mSize;
	}

	public File getFile() {
		return mFile;
	}

	/**
	 * file must be non-null. Its length is read only once, here, so later changes to the file are
	 * not reflected, and a missing file yields "(0.0B)".
	 */
	public void setFile(File file) {
		this.mFile = file;
		
		double dSize = file.length();
		if (dSize >= 1024 * 1024) {
			dSize /= (1024 * 1024);
			mSize = "(" + String.format("%.1f", dSize) + "MB)";
		} else if (dSize >= 1024) {
			dSize /= (1024);
			mSize = "(" + String.format("%.1f",dSize) + "KB)";
		} else {
			mSize = "(" + String.format("%.1f",dSize) + "B)";
		}
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}
	
	
}
