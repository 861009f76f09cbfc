/*
 * Carries one approval record's string identifiers (instance index, instance path, instance
 * detail, path detail) and a department id, with getters and setters and no logic. It is
 * Serializable so the record can be passed as a whole.
 */
package com.oa8000.android.model;

import java.io.Serializable;

/**
 * 交签审批
 */
public class TraceJQ implements Serializable {
    
	/**
	 * Kept at 1 so serialized forms stay compatible for as long as it is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	private String mId;
	
	private String mEoTraceInstanceIndex;
	
	private String mEoTraceInstancePath;
	
	private String mEoTraceInstanceDetail;
	
	private String mEoTracePathDetail;
	
	private String mDeptId;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getEoTraceInstanceIndex() {
		return mEoTraceInstanceIndex;
	}

	public void setEoTraceInstanceIndex(String eoTraceInstanceIndex) {
		mEoTraceInstanceIndex = eoTraceInstanceIndex;
	}

	public String getEoTraceInstancePath() {
		return mEoTraceInstancePath;
	}

	public void setEoTraceInstancePath(String eoTraceInstancePath) {
		mEoTraceInstancePath = eoTraceInstancePath;
	}

	public String getEoTraceInstanceDetail() {
		return mEoTraceInstanceDetail;
	}

	public void setEoTraceInstanceDetail(String eoTraceInstanceDetail) {
		mEoTraceInstanceDetail = eoTraceInstanceDetail;
	}

	public String getEoTracePathDetail() {
		return mEoTracePathDetail;
	}

	public void setEoTracePathDetail(String eoTracePathDetail) {
		mEoTracePathDetail = eoTracePathDetail;
	}

	public String getDeptId() {
		return mDeptId;
	}

	/**
	 * The parameter is named stepId, but it is stored as the department id that getDeptId returns.
	 */
	public void setDeptId(String stepId) {
		mDeptId = stepId;
	}
}
