package com.oa8000.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 流转单实体类
 * 
 */
public class Trace implements Serializable {

    /**
     * 序列化接口需要
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息ID
     */
    private String mId;

    /**
     * 标题
     */
    private String mTitle;
    /**
     * 分类
     */
    private String mCategory;

    /**
     * 流转意见
     */
    private String mOpinion;

    /**
     * 流转单内容
     */
    private String mContent;

    /**
     * 流转单附件
     */
    private List<AttachFile> attachments;

    /**
     * 流转路径ID
     */
    private String[] mTracePathId;

    /**
     * 流转路径name
     */
    private String[] mTracePathName;

    /**
     * 是否选中
     */
    private boolean mCheckFlg;

    /**
     * 同意签阅 是否显示
     */
    private boolean mAgreeFlg;

    /**
     * 作废 是否显示
     */
    private boolean mDisagreeFlg;

    /**
     * 是否显示传阅
     */
    private boolean mHandOutFlg;

    /**
     * 是否显示加签
     */
    private boolean mAddTagFlg;

    /**
     * 是否可以保存
     */
    private boolean mSaveFlg;

    /**
     * 是否为HTML
     */
    private boolean mHtmlFlag;

    /**
     * 是否为公文
     */
    private boolean mDocFlag;

    /**
     * 是否已阅读
     */
    private boolean mReadFlg;

    /**
     * 判断选中的节点是否为结束节点
     */
    private boolean mIsLastStepFlg;

    /**
     * 是否审核过
     */
    private boolean mOverFlg;

    /**
     * 审批人
     */
    private String mAppUser;

    /**
     * 审批日期
     */
    private String mAppDate;

    /**
     * 节点URL
     */
    private String mUrl;

    /**
     * 校对按钮的显示和隐藏
     */
    private boolean mProofFlg;

    /**
     * 是否能上传附件
     */
    private boolean mUploadFlg;

    /**
     * 是否密件
     */
    private boolean mSecretFlg;

    private boolean showBackToOfficerFlg;

    private boolean isSignFlg;

    private String linkId;

    private String linkType;

    /**
     * 流转单HandoutID
     */
    private String mTraceHandoutId;

    private AttachFile mDocFile;

    /** 是否是 选择经办人 */
    private boolean handerSelectFlg;

    /** 是否显示经办人,已阅 */
    private boolean showReadViewFlg;

    /** 是否显示经办人 , 已阅 */
    private boolean showHandleViewFlg;

    /**
     * Leaves every string, array and list null and every flag false.
     */
    public Trace() {
    }

    /**
     * Arguments are positional, with many Strings and thirteen booleans in a row, so a swapped
     * pair still compiles and fills the wrong field. Fields outside this list keep false or null
     * until their setters run. These include the check, upload, secret, sign, link, handout, doc
     * file and view flags.
     */
    public Trace(String id, String title, String category, String opinion, String content,
            String appUser, String appDate, String Url, List<AttachFile> attachments,
            String[] tracePathId, String[] tracePathName, boolean HtmlFlag, boolean DocFlag,
            boolean HasApproved, boolean canNotApprove, boolean mHandOutFlg,
            boolean mAddTagFlg, boolean SaveFlg, boolean mAgreeFlg, boolean mProofFlg, boolean ReadFlg,
            boolean IsLastStepFlg, boolean OverFlg, boolean DisagreeFlg) {
        mId = id;
        mTitle = title;
        mCategory = category;
        mOpinion = opinion;
        mContent = content;
        mAppUser = appUser;
        mAppDate = appDate;
        mUrl = Url;
        // The list and both path arrays are stored by reference, not copied, so later changes by
        // the caller show in this object.
        this.attachments = attachments;
        // Ids and names are held in two separate arrays. Nothing here keeps their lengths equal,
        // so check both before indexing one by the other's position.
        mTracePathId = tracePathId;
        mTracePathName = tracePathName;
        mHtmlFlag = HtmlFlag;
        mDocFlag = DocFlag;
        this.mHandOutFlg = mHandOutFlg;
        this.mAddTagFlg = mAddTagFlg;
        mSaveFlg = SaveFlg;
        this.mAgreeFlg = mAgreeFlg;
        this.mProofFlg = mProofFlg;
        mReadFlg = ReadFlg;
        mIsLastStepFlg = IsLastStepFlg;
        mOverFlg = OverFlg;
        mDisagreeFlg = DisagreeFlg;
    }

    public boolean isSignFlg() {
        return isSignFlg;
    }

    /**
     * By getter and setter convention the property is signFlg, even though the field is named
     * isSignFlg.
     */
    public void setSignFlg(boolean isSignFlg) {
        this.isSignFlg = isSignFlg;
    }

    /**
     * @return the mUrl
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @param url the mUrl to set
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * @return the mAppUser
     */
    public String getAppUser() {
        return mAppUser;
    }

    /**
     * @param appUser the mAppUser to set
     */
    public void setAppUser(String appUser) {
        mAppUser = appUser;
    }

    /**
     * @return the mAppDate
     */
    public String getAppDate() {
        return mAppDate;
    }

    /**
     * @param appDate the mAppDate to set
     */
    public void setAppDate(String appDate) {
        mAppDate = appDate;
    }

    /**
     * @return the attachments
     */
    public List<AttachFile> getAttachments() {
        return attachments;
    }

    /**
     * @param attachments the attachments to set
     */
    public void setAttachments(List<AttachFile> attachments) {
        // Serializing a Trace also serializes this list, its AttachFile items and mDocFile, so
        // their classes must be serializable or writeObject throws NotSerializableException.
        this.attachments = attachments;
    }

    /**
     * @return the tracePathId
     */
    public String[] getTracePathId() {
        // Returns the stored array itself; writing into it changes this object.
        return mTracePathId;
    }

    /**
     * @param tracePathId the tracePathId to set
     */
    public void setTracePathId(String[] tracePathId) {
        mTracePathId = tracePathId;
    }

    /**
     * @return the tracePathName
     */
    public String[] getTracePathName() {
        return mTracePathName;
    }

    public boolean isCheckFlg() {
        return mCheckFlg;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        // linkId and linkType are plain strings and are set only through these setters.
        this.linkId = linkId;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     * @param checkFlg the mCheckFlg to set
     */
    public void setCheckFlg(boolean checkFlg) {
        // Selection state. It is false after construction, since neither constructor sets it.
        mCheckFlg = checkFlg;
    }

    /**
     * @param tracePathName the tracePathName to set
     */
    public void setTracePathName(String[] tracePathName) {
        mTracePathName = tracePathName;
    }

    /**
     * @return the mReadFlg
     */
    public boolean isReadFlg() {
        return mReadFlg;
    }

    /**
     * @param readFlg the mReadFlg to set
     */
    public void setReadFlg(boolean readFlg) {
        mReadFlg = readFlg;
    }

    /**
     * @return the mCategory
     */
    public String getCategory() {
        return mCategory;
    }

    /**
     * @param category the mCategory to set
     */
    public void setCategory(String category) {
        mCategory = category;
    }

    /**
     * @return the mAgreeFlg
     */
    public boolean isAgreeFlg() {
        return mAgreeFlg;
    }

    /**
     * @param agreeFlg the mAgreeFlg to set
     */
    public void setAgreeFlg(boolean agreeFlg) {
        mAgreeFlg = agreeFlg;
    }

    /**
     * @return the mDisagreeFlg
     */
    public boolean isDisagreeFlg() {
        return mDisagreeFlg;
    }

    /**
     * @param disagreeFlg the mDisagreeFlg to set
     */
    public void setDisagreeFlg(boolean disagreeFlg) {
        mDisagreeFlg = disagreeFlg;
    }

    /**
     * @return the mHandOutFlg
     */
    public boolean isHandOutFlg() {
        return mHandOutFlg;
    }

    /**
     * @param handOutFlg the mHandOutFlg to set
     */
    public void setHandOutFlg(boolean handOutFlg) {
        mHandOutFlg = handOutFlg;
    }

    /**
     * @return the mAddTagFlg
     */
    public boolean isAddTagFlg() {
        return mAddTagFlg;
    }

    /**
     * @param addTagFlg the mAddTagFlg to set
     */
    public void setAddTagFlg(boolean addTagFlg) {
        this.mAddTagFlg = addTagFlg;
    }

    /**
     * @return the mSaveFlg
     */
    public boolean isSaveFlg() {
        return mSaveFlg;
    }

    /**
     * @param saveFlg the mSaveFlg to set
     */
    public void setSaveFlg(boolean saveFlg) {
        mSaveFlg = saveFlg;
    }

    public boolean isCanNotApprove() {
        return false;
    }

    /**
     * @return the mHtmlFlag
     */
    public Boolean getHtmlFlag() {
        // Returns the primitive field boxed as a Boolean, so the result is never null.
        return mHtmlFlag;
    }

    /**
     * @param htmlFlag the htmlFlag to set
     */
    public void setHtmlFlag(Boolean htmlFlag) {
        // The argument is unboxed into a primitive; passing null throws NullPointerException.
        mHtmlFlag = htmlFlag;
    }

    /**
     * @return the mDocFlag
     */
    public Boolean getDocFlag() {
        return mDocFlag;
    }

    /**
     * @param docFlag the docFlag to set
     */
    public void setDocFlag(Boolean docFlag) {
        // As with setHtmlFlag, a null argument throws NullPointerException on unboxing.
        mDocFlag = docFlag;
    }

    /**
     * @return the mId
     */
    public String getId() {
        return mId;
    }

    /**
     * @param id the mId to set
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title the mTitle to set
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @return the mOpinion
     */
    public String getOpinion() {
        return mOpinion;
    }

    /**
     * @param opinion the mOpinion to set
     */
    public void setOpinion(String opinion) {
        mOpinion = opinion;
    }

    /**
     * @return the mContent
     */
    public String getContent() {
        return mContent;
    }

    /**
     * @param content the mContent to set
     */
    public void setContent(String content) {
        mContent = content;
    }

    /**
     * @return the mProofFlg
     */
    public boolean isProofFlg() {
        return mProofFlg;
    }

    /**
     * @param proofFlg the mProofFlg to set
     */
    public void setProofFlg(boolean proofFlg) {
        mProofFlg = proofFlg;
    }

    public boolean isLastStepFlg() {
        return mIsLastStepFlg;
    }

    /**
     * Whether the selected node is the end node. The full constructor sets it from IsLastStepFlg.
     */
    public void setLastStepFlg(boolean isLastStepFlg) {
        this.mIsLastStepFlg = isLastStepFlg;
    }

    public boolean isShowBackToOfficerFlg() {
        return showBackToOfficerFlg;
    }

    public void setShowBackToOfficerFlg(boolean showBackToOfficerFlg) {
        // Set only through this setter; both constructors leave it false.
        this.showBackToOfficerFlg = showBackToOfficerFlg;
    }

    public boolean isOverFlg() {
        return mOverFlg;
    }

    public void setOverFlg(boolean overFlg) {
        this.mOverFlg = overFlg;
    }

    public boolean isUploadFlg() {
        return mUploadFlg;
    }

    public void setUploadFlg(boolean overFlg) {
        // Not a constructor parameter; stays false until set here.
        this.mUploadFlg = overFlg;
    }

    /**
     * @return the mSecretFlg
     */
    public boolean isSecretFlg() {
        return mSecretFlg;
    }

    /**
     * @param secretFlg the mSecretFlg to set
     */
    public void setSecretFlg(boolean secretFlg) {
        // Not a constructor parameter either; stays false until set here.
        this.mSecretFlg = secretFlg;
    }

    /**
     * @return the mTraceHandoutId
     */
    public String getTraceHandoutId() {
        return mTraceHandoutId;
    }

    /**
     * @param traceHandoutId the mTraceHandoutId to set
     */
    public void setTraceHandoutId(String traceHandoutId) {
        this.mTraceHandoutId = traceHandoutId;
    }

    public AttachFile getDocFile() {
        return mDocFile;
    }

    public void setDocFile(AttachFile docFile) {
        // Held apart from the attachments list; setting one does not change the other.
        this.mDocFile = docFile;
    }

    public boolean isHanderSelectFlg() {
        return handerSelectFlg;
    }

    public void setHanderSelectFlg(boolean handerSelectFlg) {
        // handerSelectFlg and the two view flags below are not constructor parameters and default
        // to false.
        this.handerSelectFlg = handerSelectFlg;
    }

    public boolean isShowReadViewFlg() {
        return showReadViewFlg;
    }

    public void setShowReadViewFlg(boolean showReadViewFlg) {
        this.showReadViewFlg = showReadViewFlg;
    }

    public boolean isShowHandleViewFlg() {
        return showHandleViewFlg;
    }

    public void setShowHandleViewFlg(boolean showHandleViewFlg) {
        this.showHandleViewFlg = showHandleViewFlg;
    }

}
