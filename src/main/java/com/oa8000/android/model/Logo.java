/*
 * Holds the server URLs of a large and a small logo and derives, from each URL, a file name and a
 * path inside the app's files directory. Calling setSmallUrl or setBigUrl fills the URL, file name
 * and local path together, which is why the three derived setters are private. Both URL setters
 * read the context, so it must be supplied through the constructor or setContext first. The
 * context is transient and comes back null after deserialization, so it has to be set again before
 * either URL setter is used.
 */
package com.oa8000.android.model;

import android.content.Context;

import com.oa8000.android.App;

import java.io.Serializable;

/**
 * Logo实体类
 * 
 */
public class Logo implements Serializable {
	
	/**
	 * 序列化接口需要
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 大logo在本地地址
	 */
	private String mBigLocalPath;
	
	/**
	 * 小logo在本地地址
	 */
	private String mSmallLocalPath;
	
	/**
	 * 小logo在服务器的地址
	 */
	private String mSmallUrl;
	
	/**
	 * 大logo在服务器的地址
	 */
	private String mBigUrl;
	
	/**
     * 小logo名称
     */
	private String mSmallFileName;
    
    /**
     * 大logo名称
     */
    private String mBigFileName;
	
	/**
	 * 上下文 环境,里面含有logo存储的路径
	 */
	private transient Context mContext;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public Logo() {
	}

	public Logo(Context context) {
		mContext = context;
	}

	public String getSmallLocalPath() {
		return mSmallLocalPath;
	}

	private void setSmallLocalPath(String smallLocalPath) {
		this.mSmallLocalPath = smallLocalPath;
	}

	public String getBigLocalPath() {
		return mBigLocalPath;
	}

	private void setBigLocalPath(String bigLocalPath) {
		this.mBigLocalPath = bigLocalPath;
	}

	public String getSmallFileName() {
		return mSmallFileName;
	}

	private void setSmallFileName(String smallFileName) {
		this.mSmallFileName = smallFileName;
	}

	public String getBigFileName() {
		return mBigFileName;
	}

	private void setBigFileName(String bigFileName) {
		this.mBigFileName = bigFileName;
	}

	public String getSmallUrl() {
		return mSmallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.mSmallUrl = App.BASE_DOMAIN + smallUrl;
		// The file name is the text after the last slash, or the whole string when there is no
		// slash, since lastIndexOf returns -1 and +1 gives 0: "img/s.png" yields "s.png" and a
		// local path of the files directory plus "/s.png". A null argument throws here, after
		// mSmallUrl has already been assigned.
		setSmallFileName(smallUrl.substring(
				smallUrl.lastIndexOf("/") + 1, smallUrl.length()));
		setSmallLocalPath(mContext.getFilesDir() + "/"
				+ getSmallFileName());
	}

	public String getBigUrl() {
		return mBigUrl;
	}

	public void setBigUrl(String bigUrl) {
		this.mBigUrl = App.BASE_DOMAIN + bigUrl;
		// Same derivation as in setSmallUrl: "a/b/big.png" gives "big.png". A null argument throws
		// here with mBigUrl already set.
		setBigFileName(bigUrl.substring(
				bigUrl.lastIndexOf("/") + 1, bigUrl.length()));
		setBigLocalPath(mContext.getFilesDir() + "/"
				+ getBigFileName());
	}
}
