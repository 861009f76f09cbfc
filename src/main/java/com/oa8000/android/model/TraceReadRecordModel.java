/*
 * Holds the reading record of a circulated item: a title, several people fields each kept as one
 * string, a list of per-reader TraceRecordListModel entries and a flag that controls whether the
 * unread part is shown. It is Serializable, with a fixed serialVersionUID so stored or passed
 * forms stay compatible.
 */
package com.oa8000.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 传阅流程阅读记录model
 */
public class TraceReadRecordModel implements Serializable {

    private static final long serialVersionUID = 9016788211761288329L;

    private String allUnderTakePerson;
    private String title;
    private String handOutToPerson;
    private String unReadPerson;
    /**
     * Starts as an empty ArrayList, so getRecordList returns a list before any setter call.
     * setRecordList replaces it, and after a null is passed the getter returns null.
     */
    private List<TraceRecordListModel> recordList = new ArrayList<TraceRecordListModel>();
    /**
     * Stays false until setShowNoReadFlg is called.
     */
    private boolean showNoReadFlg;

    public String getAllUnderTakePerson() {
        return allUnderTakePerson;
    }

    public void setAllUnderTakePerson(String allUnderTakePerson) {
        this.allUnderTakePerson = allUnderTakePerson;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHandOutToPerson() {
        return handOutToPerson;
    }

    public void setHandOutToPerson(String handOutToPerson) {
        this.handOutToPerson = handOutToPerson;
    }

    public String getUnReadPerson() {
        return unReadPerson;
    }

    public void setUnReadPerson(String unReadPerson) {
        this.unReadPerson = unReadPerson;
    }

    public List<TraceRecordListModel> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<TraceRecordListModel> recordList) {
        this.recordList = recordList;
    }

    public boolean isShowNoReadFlg() {
        return showNoReadFlg;
    }

    public void setShowNoReadFlg(boolean showNoReadFlg) {
        this.showNoReadFlg = showNoReadFlg;
    }
}
