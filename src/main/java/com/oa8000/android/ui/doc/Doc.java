/*
 * Holds one entry of a document folder listing, either a folder or a file. It carries a display
 * size and an exact size, an id, a download URL and the raw JSON strings the file service expects
 * for file and folder operations. The selection flag records which files the user has picked in
 * attach mode.
 */
package com.oa8000.android.ui.doc;

/**
 * 文档
 * */
public class Doc
{
	public enum FileType
	{
		/**
		 * The int value matches the constant's position: 0 for folders, 1 for files.
		 */
		TYPE_DIR(0), TYPE_FILE(1);

		public int value;

		FileType(int v)
		{
			value = v;
		}
	}

	/**
	 * 文件大小 带单位
	 */
	private String mSize;
	/**
	 * 文件大小
	 */
	private long mExactSize;
	/**
	 * 文件名
	 */
	private String mName;
	/**
	 * 文件唯一标识
	 */
	private String mId;
	/**
	 * 文件类型
	 */
	private FileType mType;
	/**
	 * 是否共享文件
	 */
	private String isShareDir;
	/**
	 * 下载地址
	 */
	private String mUrl;
	
	private String currentPath;
	
	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	/**
	 * 添加到指定路径文件夹
	 */
	private String mDirPath;

	/**
	 * Raw JSON descriptors passed back to the file service. The file one is sent for attach
	 * uploads, and the folder one becomes the current folder on navigation and the dump target.
	 */
	private String mJSONStrForFile, mJSONStrForDir;

	private boolean mIsSelected;

	public String getSize()
	{
		return mSize;
	}

	/**
	 * Formats the size with one decimal in the default locale, picking the unit by thresholds of
	 * 1024 and 1048576 bytes, then stores the raw count. For example, 1536 gives "(1.5KB)",
	 * 3145728 gives "(3.0MB)" and 500 gives "(500.0B)".
	 */
	public void setSize(long size)
	{
		double sizeTemp = size;
		if (size >= 1024 * 1024)
		{
			sizeTemp /= (1024 * 1024);
			mSize = "(" + String.format("%.1f", sizeTemp) + "MB)";
		}
		else if (size >= 1024)
		{
			sizeTemp /= 1024;
			mSize = "(" + String.format("%.1f", sizeTemp) + "KB)";
		}
		else
			mSize = "(" + String.format("%.1f", sizeTemp) + "B)";

		setExactSize(size);
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public FileType getType()
	{
		return mType;
	}

	public void setType(FileType type)
	{
		mType = type;
	}

	public String getId()
	{
		return mId;
	}

	public void setId(String id)
	{
		mId = id;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}

	public String getDirPath()
	{
		return mDirPath;
	}

	public void setDirPath(String documentPath)
	{
		mDirPath = documentPath;
	}

	public String getJSONStrForFile()
	{
		return mJSONStrForFile;
	}

	public void setJSONStrForFile(String jSONString)
	{
		mJSONStrForFile = jSONString;
	}

	public String getJSONStrForDir()
	{
		return mJSONStrForDir;
	}

	public void setJSONStrForDir(String jSONStrForDir)
	{
		mJSONStrForDir = jSONStrForDir;
	}

	public boolean isIsSelected()
	{
		return mIsSelected;
	}

	public void setIsSelected(boolean isSelected)
	{
		mIsSelected = isSelected;
	}

	public long getExactSize()
	{
		return mExactSize;
	}

	/**
	 * Private, so the exact size can only change together with the formatted text through setSize.
	 */
	private void setExactSize(long mExactSize)
	{
		this.mExactSize = mExactSize;
	}

	public String getIsShareDir()
	{
		return isShareDir;
	}

	public void setIsShareDir(String isShareDir)
	{
		this.isShareDir = isShareDir;
	}
}
