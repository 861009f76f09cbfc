/*
 * Models one step of a trace path. It combines a TraceStepHeader, a list of TraceStepDetail
 * entries, the path title and ids and an integer over-point flag. It also keeps the state used
 * when a user picks the next node and that node's users. Getters and setters store and return
 * values unchanged, with no checks.
 */
package com.oa8000.android.model;

import java.io.Serializable;
import java.util.List;

public class TraceStep implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private TraceStepHeader mHeader;

	private List<TraceStepDetail> mDetails;
	
	private int overPointFlag;

	private String pathTitle;

	private int stepId;

	private String pathId;

	private boolean needSelUserFlag;//是否需要选择下一节点用户

	/**
	 * Kept as one string, not a list; whoever fills it decides how several user ids are joined.
	 */
	private String userIdList;//多用户时，可以选择的用户列表

	/**
	 * Read by isSelected() and written by setSelected(); stays false until set.
	 */
	private boolean isSelected;//是否选择该节点

	public TraceStepHeader getHeader() {
		return mHeader;
	}

	public void setHeader(TraceStepHeader header) {
		mHeader = header;
	}

	public List<TraceStepDetail> getDetails() {
		return mDetails;
	}

	public void setDetails(List<TraceStepDetail> details) {
		mDetails = details;
	}

	public int getOverPointFlag() {
		return overPointFlag;
	}

	public void setOverPointFlag(int overPointFlag) {
		this.overPointFlag = overPointFlag;
	}

	public String getPathTitle() {
		return pathTitle;
	}

	public void setPathTitle(String pathTitle) {
		this.pathTitle = pathTitle;
	}

	public int getStepId() {
		return stepId;
	}

	public void setStepId(int stepId) {
		this.stepId = stepId;
	}

	public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	public boolean isNeedSelUserFlag() {
		return needSelUserFlag;
	}

	public void setNeedSelUserFlag(boolean needSelUserFlag) {
		this.needSelUserFlag = needSelUserFlag;
	}

	public String getUserIdList() {
		return userIdList;
	}

	public void setUserIdList(String userIdList) {
		this.userIdList = userIdList;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
