/*
 * Holds the state of one free-flow approval step as plain fields with getters and setters, and is
 * Serializable so the whole step can be stored or passed at once. It nests TraceStep entries and
 * TraceUserRole entries as lists. Next-step data, the next users, attachments and the opinion are
 * kept as raw strings, and nothing here parses them. No method checks or derives a value, so
 * callers must fill every field they later read.
 */
package com.oa8000.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 自由流审批步骤
 */
public class TraceFreeStep implements Serializable {
	/**
	 * Fixed serialVersionUID of 1; changing it makes instances serialized with the current value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String mId;
    
    private String mNextStepMap;
    
    /**
     * Like mStep and mState, this int defaults to 0 until its setter is called.
     */
    private int mMode;

	private int mStep;
    
    private int mState;
    
    /**
     * The getter returns this same list object, so changes made through it also change this step.
     */
    private List<TraceStep> mTracePathDetailArray;
    
    private String mTarget;
    
    private String mMessage;

    /**
     * Stays false until setErrorFlg is called.
     */
    private boolean mErrorFlg;
    
    private String mNextTraceUserList;

    private String attachFiles;
    private String traceMind;

    private String tracePathDetailId;//自由流当前详情id
    private List<TraceUserRole> roleList;//自由流用户角色列表
    
	public String getId() {
		return mId;
	}
	public void setId(String id) {
		mId = id;
	}
	public String getNextStepMap() {
		return mNextStepMap;
	}
	public void setNextStepMap(String nextStepMap) {
		mNextStepMap = nextStepMap;
	}
	public int getStep() {
		return mStep;
	}
	public void setStep(int step) {
		mStep = step;
	}
	public int getState() {
		return mState;
	}
	public void setState(int state) {
		mState = state;
	}
	public List<TraceStep> getTracePathDetailArray() {
		return mTracePathDetailArray;
	}
	public void setTracePathDetailArray(List<TraceStep> tracePathDetailArray) {
		mTracePathDetailArray = tracePathDetailArray;
	}
	public String getTarget() {
		return mTarget;
	}
	public void setTarget(String target) {
		this.mTarget = target;
	}
	public String getMessage() {
		return mMessage;
	}
	public void setMessage(String message) {
		this.mMessage = message;
	}
	public String getNextTraceUserList() {
		return mNextTraceUserList;
	}
	public void setNextTraceUserList(String nextTraceUserList) {
		mNextTraceUserList = nextTraceUserList;
	}
	public String getAttachFiles() {
		return attachFiles;
	}
	public void setAttachFiles(String attachFiles) {
		this.attachFiles = attachFiles;
	}

	public String getTraceMind() {
		return traceMind;
	}

	public void setTraceMind(String traceMind) {
		this.traceMind = traceMind;
	}

	public String getTracePathDetailId() {
		return tracePathDetailId;
	}

	public void setTracePathDetailId(String tracePathDetailId) {
		this.tracePathDetailId = tracePathDetailId;
	}

	public List<TraceUserRole> getRoleList() {
		return roleList;
	}

	public void setRoleList(List<TraceUserRole> roleList) {
		this.roleList = roleList;
	}

	public boolean isErrorFlg() {
		return mErrorFlg;
	}

	public void setErrorFlg(boolean errorFlg) {
		this.mErrorFlg = errorFlg;
	}

	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
		this.mMode = mode;
	}
}
