/*
 * Holds one approver's entry within a TraceStep: approver, result, opinion and approval time as
 * strings, plus an attachment path string and a list of AttachFile objects. The path string and
 * the list are separate fields, and setting one does not fill the other.
 */
package com.oa8000.android.model;

import java.util.List;

public class TraceStepDetail {
    
    private String mApprover;
    
    private String mResult;
    
    private String mOpinion;
    
    /**
     * Stored as a raw String, so nothing here parses it or handles time zones.
     */
    private String mApproveTime;
    
    private String mFileArrayPath;
    
    private List<AttachFile> mAttachFiles;

	public String getResult() {
		return mResult;
	}

	public void setResult(String result) {
		mResult = result;
	}

	public String getFileArrayPath() {
		return mFileArrayPath;
	}

	public void setFileArrayPath(String fileArrayPath) {
		mFileArrayPath = fileArrayPath;
	}

	public String getApprover() {
		return mApprover;
	}

	public void setApprover(String approver) {
		this.mApprover = approver;
	}

	public String getOpinion() {
		return mOpinion;
	}

	public void setOpinion(String opinion) {
		mOpinion = opinion;
	}

	public String getApproveTime() {
		return mApproveTime;
	}

	public void setApproveTime(String approveTime) {
		mApproveTime = approveTime;
	}

	public List<AttachFile> getAttachFiles() {
		return mAttachFiles;
	}

	public void setAttachFiles(List<AttachFile> mAttachFiles) {
		this.mAttachFiles = mAttachFiles;
	}
}
