/*
 * Serializable value object for one approval item to submit: its id, title, opinion text, content,
 * attachment list, and flags that decide which actions apply, such as hand out, add tag, save,
 * agree, read state and last step. It is filled all at once by the long constructor or field by
 * field through the setters, and nothing is validated or derived. Because it is Serializable, the
 * attachment list it holds must also be a serializable List for the whole object to serialize.
 */
package com.oa8000.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 审批提交对象
 */
public class Approval implements Serializable {
    /**
     * Fixed version id, so serialized copies stay readable by this class only while the field
     * layout stays compatible; renaming or retyping fields needs care.
     */
    private static final long serialVersionUID = 1L;
    private String mId;
    private String mTitle;
    private String mOpinion;
    private String mContent;
    /**
     * Kept by reference: the constructor and setAttachFiles store the caller's list itself, so
     * later edits to that list show up here.
     */
    private List<AttachFile> mAttachFiles;
    // 是否是html类型连接
    private boolean mHtmlFlag;
    // 是否是doc类型连接
    private boolean mDocFlag;
    // 是否已经审批过
    private boolean mHasApproved;
    // 不能审批 true：报错， false:正常逻辑
    protected boolean mCanNotApprove;

    // 下接按钮的标记
    // 是否启用下接按钮
    private boolean mHandOutFlg;
    // 是否启用加签按钮
    private boolean mAddTagFlg;
    // 是否启用保存按钮
    private boolean mSaveFlg;
    // 是否启用同意按钮
    private boolean mAgreeFlg;
    // 是否会签流程
    private boolean mProofFlg;
    // true:已阅，false：未阅
    private boolean mReadFlg;
    //是否最后一步
    private boolean mIsLastStepFlg;

    public Approval() {
        super();
    }

    /**
     * Sixteen arguments are assigned by position in field order, and eleven of them are adjacent
     * booleans, so swapping two flags still compiles and silently sets the wrong flag; the last
     * argument fills mIsLastStepFlg.
     */
    public Approval(String id, String title, String opinion, String content, List<AttachFile> attachFiles,
            boolean htmlFlag, boolean docFlag, boolean hasApproved, boolean canNotApprove, boolean handOutFlg,
            boolean addTagFlg, boolean saveFlg, boolean agreeFlg, boolean proofFlg, boolean readFlg, boolean isLastStep) {
        super();
        mId = id;
        mTitle = title;
        mOpinion = opinion;
        mContent = content;
        mAttachFiles = attachFiles;
        mHtmlFlag = htmlFlag;
        mDocFlag = docFlag;
        mHasApproved = hasApproved;
        mCanNotApprove = canNotApprove;
        mHandOutFlg = handOutFlg;
        mAddTagFlg = addTagFlg;
        mSaveFlg = saveFlg;
        mAgreeFlg = agreeFlg;
        mProofFlg = proofFlg;
        mReadFlg = readFlg;
        mIsLastStepFlg = isLastStep;
    }

    public boolean isReadFlg() {
        return mReadFlg;
    }

    public void setReadFlg(boolean readFlg) {
        mReadFlg = readFlg;
    }

    public boolean isAgreeFlg() {
        return mAgreeFlg;
    }

    public void setAgreeFlg(boolean agreeFlg) {
        mAgreeFlg = agreeFlg;
    }

    public boolean isHandOutFlg() {
        return mHandOutFlg;
    }

    public void setHandOutFlg(boolean handOutFlg) {
        mHandOutFlg = handOutFlg;
    }

    public boolean isAddTagFlg() {
        return mAddTagFlg;
    }

    public void setAddTagFlg(boolean addTagFlg) {
        mAddTagFlg = addTagFlg;
    }

    public boolean isSaveFlg() {
        return mSaveFlg;
    }

    public void setSaveFlg(boolean saveFlg) {
        mSaveFlg = saveFlg;
    }

    public boolean isHasApproved() {
        return mHasApproved;
    }

    public void setHasApproved(boolean hasApproved) {
        mHasApproved = hasApproved;
    }

    public boolean isCanNotApprove() {
        return false;
    }

    public void setCanNotApprove(boolean canNotApprove) {
        mCanNotApprove = canNotApprove;
    }

    /**
     * Returns the primitive flag auto-boxed, so the result is never null.
     */
    public Boolean getHtmlFlag() {
        return mHtmlFlag;
    }

    /**
     * Takes a Boolean but stores a primitive, so passing null throws NullPointerException on
     * unboxing.
     */
    public void setHtmlFlag(Boolean htmlFlag) {
        mHtmlFlag = htmlFlag;
    }

    /**
     * Same boxing rules as the html flag: the result is never null, and passing null to the setter
     * throws NullPointerException.
     */
    public Boolean getDocFlag() {
        return mDocFlag;
    }

    public void setDocFlag(Boolean docFlag) {
        mDocFlag = docFlag;
    }

    public List<AttachFile> getAttachFiles() {
        return mAttachFiles;
    }

    public void setAttachFiles(List<AttachFile> attachFiles) {
        mAttachFiles = attachFiles;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getOpinion() {
        return mOpinion;
    }

    public void setOpinion(String opinion) {
        mOpinion = opinion;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public boolean isProofFlg() {
        return mProofFlg;
    }

    public void setProofFlg(boolean proofFlg) {
        mProofFlg = proofFlg;
    }

	/**
	 * 获取是否是最后一步
	 */
	public boolean isLastStepFlg() {
		return mIsLastStepFlg;
	}

	/**
	 * 设置是否是最后一步
	 */
	public void setLastStepFlg(boolean isLastStepFlg) {
		mIsLastStepFlg = isLastStepFlg;
	}
}
