/*
 * Holds only the display name of a trace step, reached through TraceStep's header.
 */
package com.oa8000.android.model;

public class TraceStepHeader {
    
    private String mStepName;

	public String getStepName() {
		return mStepName;
	}

	public void setStepName(String stepName) {
		mStepName = stepName;
	}
}
