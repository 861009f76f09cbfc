/*
 * Checked exception carrying a status code, one of the four constants below, that tells which
 * network failure occurred; status defaults to the time-out value.
 */
package com.oa8000.android.exception;

/**
 * 网络访问连接异常
 */
public class OaSocketTimeoutException extends Exception {
	public static final int STATUS_REQUEST_TIME_OUT = 0;
	public static final int STATUS_SERVER_ERROR = 1;
	public static final int STATUS_CONNECTION_FAIL = 2;
	public static final int STATUS_SERVER_FAULT = 3;
	public int status = 0;

	public OaSocketTimeoutException(int status) {
		this.status = status;
	}
}
