/*
 * Groups a trace's title, tracer name, start time, its TraceStep list and its AttachFile list into
 * one Serializable object. The start time is kept as a String, so nothing here parses or orders
 * it.
 */
package com.oa8000.android.model;

import java.io.Serializable;
import java.util.List;

public class TraceHistory implements Serializable {
    
    private String mTitle;
    
    private String mTracerName;
    
    private String mTraceStartTime;
    
    private List<TraceStep> mTraceSteps;
    
    private List<AttachFile> mAttachments;

	public String getTracerName() {
		return mTracerName;
	}

	public void setTracerName(String tracerName) {
		mTracerName = tracerName;
	}

	public String getTraceStartTime() {
		return mTraceStartTime;
	}

	public void setTraceStartTime(String traceStartTime) {
		mTraceStartTime = traceStartTime;
	}

	public List<TraceStep> getTraceSteps() {
		return mTraceSteps;
	}

	/**
	 * The parameter is named approvalSteps, but it is stored as the trace step list that
	 * getTraceSteps returns unchanged.
	 */
	public void setTraceSteps(List<TraceStep> approvalSteps) {
		mTraceSteps = approvalSteps;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public List<AttachFile> getAttachments() {
		return mAttachments;
	}

	public void setAttachments(List<AttachFile> attachments) {
		mAttachments = attachments;
	}
}
