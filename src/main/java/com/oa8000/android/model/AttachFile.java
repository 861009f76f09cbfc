/*
 * Attachment descriptor that can travel both through Android Parcels and through Java
 * serialization. setSize turns a raw byte count into a display label and also records the exact
 * count through a private setter, so callers cannot set the two apart. The Parcel write side and
 * read side must list the same eight fields in the same order. Equality depends on the URL alone.
 */
package com.oa8000.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 附件对象
 */
public class AttachFile implements Parcelable, Serializable {

	private static final long serialVersionUID = -2752756786138962363L;

	private String mUrl;
	private String mFileName;
	private String mSize;
	private String mFileTypeDictId;
	private String mFileStorageId;
	// 用于发送的类型说明
	private String mJStrForSend;
	private String mJStr;
	// 精确大小
	private long mExactSize;

	public AttachFile() {
		super();
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public String getSize() {
		return mSize;
	}

	/**
	 * Picks the largest unit the value reaches, dividing by 1024 per step, and keeps one decimal:
	 * 500 gives "(500.0B)", 1536 gives "(1.5KB)", 3145728 gives "(3.0MB)". There is no GB step, so
	 * 5 GiB shows as "(5120.0MB)". String.format uses the default locale, so the decimal mark may
	 * be a comma.
	 */
	public void setSize(long lSize) {
		/**
		 * 格式化文件大小
		 */
		double dSize = lSize;
		if (dSize >= 1024 * 1024) {
			dSize /= (1024 * 1024);
			this.mSize = "(" + String.format("%.1f", dSize) + "MB)";
		} else if (dSize >= 1024) {
			dSize /= (1024);
			this.mSize = "(" + String.format("%.1f", dSize) + "KB)";
		} else {
			this.mSize = "(" + String.format("%.1f", dSize) + "B)";
		}

		setExactSize(lSize);
	}

	public String getFileTypeDictId() {
		return mFileTypeDictId;
	}

	public void setFileTypeDictId(String mFileTypeDictId) {
		this.mFileTypeDictId = mFileTypeDictId;
	}

	public String getFileStorageId() {
		return mFileStorageId;
	}

	public void setFileStorageId(String mFileStorageId) {
		this.mFileStorageId = mFileStorageId;
	}

	public String getJStrForSend() {
		return mJStrForSend;
	}

	public void setJStrForSend(String mJSONString) {
		this.mJStrForSend = mJSONString;
	}

	public String getJStr() {
		return mJStr;
	}

	public void setJStr(String mJStr) {
		this.mJStr = mJStr;
	}

	/**
	 * 获取精确大小
	 * 
	 * @return long
	 */
	public long getExactSize() {
		return mExactSize;
	}

	/**
	 * 设置精确大小
	 * 
	 * @param exactSize
	 */
	private void setExactSize(long exactSize) {
		mExactSize = exactSize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match createFromParcel exactly, because Parcel values are read back by
	 * position, not by name.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeString(mFileName);
		dest.writeString(mSize);
		dest.writeString(mFileTypeDictId);
		dest.writeString(mFileStorageId);
		dest.writeString(mJStrForSend);
		dest.writeString(mJStr);
		dest.writeLong(mExactSize);
	}

	public static final Parcelable.Creator<AttachFile> CREATOR = new Parcelable.Creator<AttachFile>() {

		/**
		 * 从产生的数据中提取数据，重建Parcelable对象
		 */
		@Override
		public AttachFile createFromParcel(Parcel source) {
			// Assigns the private fields directly, bypassing setSize, so the stored label is
			// restored as written rather than recomputed.
			AttachFile attachFile = new AttachFile();
			attachFile.mUrl = source.readString();
			attachFile.mFileName = source.readString();
			attachFile.mSize = source.readString();
			attachFile.mFileTypeDictId = source.readString();
			attachFile.mFileStorageId = source.readString();
			attachFile.mJStrForSend = source.readString();
			attachFile.mJStr = source.readString();
			attachFile.mExactSize = source.readLong();
			return attachFile;
		}

		@Override
		public AttachFile[] newArray(int size) {
			return new AttachFile[size];
		}
	};

	/**
	 * Two attachments are equal when this one has a non-null URL equal to the other's; when this
	 * URL is null, the result is false for every argument, including this object itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof AttachFile) {
			AttachFile other = (AttachFile) o;
			if((this.getUrl() != null && this.getUrl().equals(other.getUrl()))){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
}
