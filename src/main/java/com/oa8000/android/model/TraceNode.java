/*
 * Describes one selectable trace action by title, type and dictionary id, and implements
 * Parcelable so it can travel in Android Intents or Bundles. writeToParcel and CREATOR must stay
 * in step: both handle the title first, then the dictionary id, then the type.
 */
package com.oa8000.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TraceNode implements Parcelable {
	private String actionTitle;
	private int actionType;
	private String traceActionDictId;

	public String getActionTitle() {
		return actionTitle;
	}

	public void setActionTitle(String actionTitle) {
		this.actionTitle = actionTitle;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getTraceActionDictId() {
		return traceActionDictId;
	}

	public void setTraceActionDictId(String traceActionDictId) {
		this.traceActionDictId = traceActionDictId;
	}


	/**
	 * Returns only the title, so a list that shows items through toString shows the action title;
	 * the result is null if no title was set.
	 */
	@Override
	public String toString() {
		return this.actionTitle;
	}

	public static final Creator<TraceNode> CREATOR = new Creator<TraceNode>() {

		@Override
		public TraceNode createFromParcel(Parcel source) {
			// Fields are read in exactly the order writeToParcel wrote them; reordering either
			// side would swap the two strings and misread the int.
			TraceNode cold = new TraceNode();
			cold.actionTitle = source.readString();
			cold.traceActionDictId = source.readString();
			cold.actionType=source.readInt();
			return cold;
		}

		@Override
		public TraceNode[] newArray(int size) {
			return new TraceNode[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(actionTitle);
		dest.writeString(traceActionDictId);
		dest.writeInt(actionType);

	}

}
