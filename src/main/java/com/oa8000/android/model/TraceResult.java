package com.oa8000.android.model;

/**
 * Carries a result as a key string, an info string and an error flag, with no logic; mErrorFlag
 * stays false until setErrorFlag is called.
 */
public class TraceResult {
    
    private String mResultKey;
    
    private String mResultInfo;
    
    private boolean mErrorFlag;

	public String getResultKey() {
		return mResultKey;
	}

	public void setResultKey(String resultKey) {
		mResultKey = resultKey;
	}

	public String getResultInfo() {
		return mResultInfo;
	}

	public void setResultInfo(String resultInfo) {
		mResultInfo = resultInfo;
	}

	public boolean isErrorFlag() {
		return mErrorFlag;
	}

	public void setErrorFlag(boolean errorFlag) {
		this.mErrorFlag = errorFlag;
	}
}
