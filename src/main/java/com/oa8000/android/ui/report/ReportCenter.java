/*
 * Browses the report folder tree and either opens a report or, in attach mode, uploads the chosen
 * reports as attachments. retrieveDocs() records the folder id, clears list and starts
 * RetrieveDocsTask, which fills list with that folder's subfolders and then its reports, and
 * notifies the adapter. Folder navigation keeps parent ids on mPrevDirIds: entering a folder
 * pushes the current id, the "..." header row pops it, and a null id means the top level. The
 * search box filters list by name into a separate adapter. In attach mode the confirm button sends
 * the selected reports to HiFileManagerWs and returns the resulting attachments to the caller.
 */
package com.oa8000.android.ui.report;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.dao.HiReportManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.Main;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.ui.doc.Doc;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.ReportCenterAdapter;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class ReportCenter
 */
public class ReportCenter extends BaseAct implements View.OnClickListener {

    private LinearLayout mPrevLayout;


    /**
     * Public static flag checked in onResume; when it is true, the next resume clears it, opens
     * Main and finishes this screen.
     */
    public static boolean mDirectBackHome = false;
    private ListView listView;
    /**
     * Id of the folder being shown; null means the top level, which the header row and doBack use
     * to decide where to go.
     */
    private String mDirId;
    /**
     * Parent folder ids, pushed on entering a folder and popped by the header row; entering from
     * the top pushes null, so popping back there reloads the top level.
     */
    private Stack<String> mPrevDirIds = new Stack<String>();
    private String mJSONStrForFile;
    private String mJSONStrForDir;
    private ReportCenterAdapter listAdapter;
    /**
     * Shared with the adapter built in initContent, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<Doc> list = new ArrayList<Doc>(); // 查询返回的List
    public static int fromWhere = -1;
    /**
     * Decides what a click on a report does: in normal mode it opens the report, and in attach
     * mode it toggles the report's selection.
     */
    public OpMode MODE = OpMode.MODE_NORMAL; // 操作模式，默认为普通模式
    private EditText mEdtFileName;
    public static final int FROM_INFO_MSG_CREATE = 0;
    public static final int FROM_TASK_CREATE = 1;
    public static final int FROM_TRACE_CREATE = 7;

    /**
     * 操作模式
     */
    public enum OpMode {
        MODE_NORMAL(1),
        MODE_ATTACH(3);

        public int value;

        OpMode(int aValue) {
            this.value = aValue;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null || (savedInstanceState.getString("quit") == null)) {
            setContentView(R.layout.report_center);
            init();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mDirectBackHome) {
            mDirectBackHome = false;
            startActivity(new Intent(ReportCenter.this, Main.class));
            ReportCenter.this.finish();
        }
    }

    /**
     * @Title: init
     */
    private void init() {
        initFooterView();
        initHeader();
        initContent();
    }

    /**
     * @Title: initHeader
     */
    private void initHeader() {
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        // 左侧 图标
        ImageView desk = (ImageView) findViewById(R.id.desktop);
        desk.setVisibility(View.VISIBLE);
        desk.setOnClickListener(this);
        TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
        btnHome.setOnClickListener(this);
        TextView TitleLabel = (TextView) findViewById(R.id.tv_navigation_second);
        TitleLabel.setText(R.string.main_report);
    }


    /**
     * @Title: initContent
     */
    private void initContent() {
        initLoadingView();
        // The "..." row is added as a list header, so it is always position 0 and each document
        // sits one position after its index in the adapter's list.
        mPrevLayout =
                (LinearLayout) View.inflate(this, R.layout.doc_category_view, null);
        ((ImageView) mPrevLayout.findViewById(R.id.img_dcca_icon)).setImageResource(R.drawable.folder_s);
        ((TextView) mPrevLayout.findViewById(R.id.tv_dcca_title)).setText("...");
        mEdtFileName = (EditText) findViewById(R.id.searchInput);
        listView = (ListView) findViewById(R.id.lv_dcc);
        listView.addHeaderView(mPrevLayout);
        listAdapter = new ReportCenterAdapter(this, list);
        listView.setAdapter(listAdapter);
        // Every change to the box re-runs search(), so filtering follows each keystroke.
        mEdtFileName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //加载数据
        retrieveDocs(null);
        // The first load, just above, asks for the top level with a null id; clicks work on
        // whatever that load and any filter have put in the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header row: go up by popping the parent id; at the top level (mDirId null) there
                // is nothing above, so only a toast is shown.
                if (position == 0) {//返回上一级目录
                    if (mDirId != null) {
                        retrieveDocs(mPrevDirIds.pop());
                    } else {
                        CommToast.show(ReportCenter.this, R.string.beyond_date);
                    }
                } else {
                    // The row shown, from the filtered list while searching.
                    Doc doc = (Doc) parent.getItemAtPosition(position);
                    // Folder: push the current id before loading the new one so the header can
                    // return here, then clear the search box so the new folder is listed
                    // unfiltered.
                    if (doc.getType() == Doc.FileType.TYPE_DIR) {//打开文件夹
                        //保存即将进入的文件id
                        mPrevDirIds.push(mDirId);
                        mJSONStrForDir = doc.getJSONStrForDir();
                        //检索该文件信息
                        retrieveDocs(doc.getId());
                        mEdtFileName.setText("");
                    } else if (MODE == OpMode.MODE_NORMAL) {
                        // 压缩文件不打开
                        if (!doc.getName().endsWith(".rar") && !doc.getName().endsWith(".zip")) {
                            // Names ending in .rar or .zip are not opened; any other report starts
                            // ReportContent with its id under "reportId".
                            Intent intent = new Intent();
                            intent.setClass(ReportCenter.this, ReportContent.class);
                            intent.putExtra("reportId", doc.getId());
                            startActivity(intent);
                        }
                    } else if (MODE == OpMode.MODE_ATTACH) {
                        // Attach mode: a selected row is deselected and its background made fully
                        // transparent; an unselected row is selected and highlighted only if it is
                        // a report, so this click never selects a folder.
                        if (doc.isIsSelected()) {
                            doc.setIsSelected(false);
                            view.setBackgroundColor(0x00000000);
                        } else {
                            if (doc.getType() == Doc.FileType.TYPE_FILE) {//文件，并非文件夹
                                doc.setIsSelected(true);
                                view.setBackgroundColor(0xFFFFFF00);
                            }
                        }
                    }
                }
            }
        });

        // Checked once while the screen is built, so the confirm button is shown and wired only if
        // MODE is already attach mode at this point.
        if (MODE == OpMode.MODE_ATTACH) {
            oaLayout.setVisibility(View.VISIBLE);
            oaBtn.setVisibility(View.VISIBLE);
            oaBtn.setBackgroundDrawable(null);
            if (MODE == OpMode.MODE_ATTACH) {
                oaBtn.setText(R.string.confirm_select);
            }
            // Both the layout and the button start the upload, so a tap on either area works.
            oaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MODE == OpMode.MODE_ATTACH) {//模式为上传附件
                        uploadFromDocCenter();
                    }
                }
            });
            oaBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MODE == OpMode.MODE_ATTACH) {//模式为上传附件
                        uploadFromDocCenter();
                    }
                }
            });
        }
    }

    private void search() {
        // A non-blank trimmed query builds a new list of the docs whose names contain it as a
        // case-sensitive substring, and binds a new adapter to that list while list itself is left
        // untouched. For example, "ab " is trimmed to "ab" and matches "lab report" but not "AB".
        // A blank query rebinds list, restoring the full folder.
        if (mEdtFileName.getText().toString().trim().length() != 0) {
            mRlLoading.setVisibility(View.VISIBLE);
            List<Doc> searchList = new ArrayList<Doc>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().contains(mEdtFileName.getText().toString().trim() + "")) {
                    searchList.add(list.get(i));
                }
            }
            listAdapter = new ReportCenterAdapter(this, searchList);
            listView.setAdapter(listAdapter);
            mRlLoading.setVisibility(View.GONE);
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter = new ReportCenterAdapter(this, list);
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 从企业文档中心上传附件
     */
    private void uploadFromDocCenter() {
        // Only docs in list are scanned, in list order, and each selected doc's stored file JSON
        // is parsed back into an object for the array; a JSONException ends the scan and keeps the
        // objects gathered before it.
        JSONArray ja = new JSONArray(); // 上传所需文件
        // 确定要上传的文件
        try {
            for (Doc doc : list) {
                if (doc.isIsSelected()) {
                    ja.put(new JSONObject(doc.getJSONStrForFile()));
                }
            }
        } catch (JSONException e) {
        }
        if (ja.length() == 0) {//没有选择要上传的文件
            CommToast.show(this, R.string.to_choose);
        } else {
            final String fileArray = ja.toString();
            // The caller's current attachments come from the "currentFiles" extra and are sent
            // along with the new file array.
            final String currentFilesJSONStr = getIntent().getStringExtra("currentFiles");
            new SpinnerProgressTask<Void, String>(this, R.string.data_load_message, R.string.wait) {
                @Override
                protected String doInBackground(Void... params) {
                    String result = null;
                    try {
                        // A timeout calls alertTimeout and yields null, which onPostExecute
                        // reports as an upload failure.
                        result = HiFileManagerWs.uploadFileFromFileCenter("dat", currentFilesJSONStr, fileArray);
                    } catch (OaSocketTimeoutException e) {
                        alertTimeout(e);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (result == null) {//上传失败
                        CommToast.show(ReportCenter.this, R.string.attach_upload_failure);
                    } else {//上传成功，返回信息
                        returnAttachs(result);
                    }
                }
            }.execute();
        }
    }


    /**
     * 返回选中项
     *
     * @param uploadFileNameAryJArrayString 上传返回的文件对应list的jsonString
     */
    private void returnAttachs(String uploadFileNameAryJArrayString) {
        // The upload reply is turned into AttachFile objects and returned under "attachments" with
        // RESULT_OK, after which this screen finishes.
        List<AttachFile> files = Util.getFileListByJSONStr(uploadFileNameAryJArrayString);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("attachments", (ArrayList) files);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        ReportCenter.this.finish();
    }

    /**
     * 指定并检索目录信息
     *
     * @param docId 目录ID
     */
    private void retrieveDocs(String docId) {
        //显示加载进度
        mRlLoading.setVisibility(View.VISIBLE);
        // mDirId is set before the load finishes, so the header row and doBack already treat the
        // requested folder as current.
        mDirId = docId;
        // The list is emptied at once, and the adapter is notified once the load finishes.
        list.clear();
        new RetrieveDocsTask().execute(docId);
    }


    /**
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Menu positions include the header row, so one is subtracted to reach the doc in list;
        // item id 0 is the download entry.
        Doc doc = list.get(menuInfo.position - 1);
        switch (item.getItemId()) {
            case 0:
                prepareDownloadAttach(doc);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 准备下载附件
     */
    private void prepareDownloadAttach(Doc doc) {
        // The save path is built from "Report" and the doc id before the doc is handed to
        // FileOperation.
        String downLoadSavePath = Util.getDownLoadSavePath("Report", doc.getId());
        FileOperation.download(this, doc, downLoadSavePath);
    }

    /**
     * 返回按钮操作
     */
    @Override
    protected void doBack() {
        // In normal mode at the top level, back goes to Main; anywhere else a new ReportCenter is
        // started, which loads the top level again, and this instance finishes.
        if (MODE == OpMode.MODE_NORMAL && mDirId == null) {
            startActivity(new Intent(ReportCenter.this, Main.class));
        } else {
            startActivity(new Intent(ReportCenter.this, ReportCenter.class));
        }
        ReportCenter.this.finish();
        super.doBack();
    }

    /**
     * 监听点击事件
     *
     * @param v 当前点击视图实例
     */
    @Override
    public void onClick(View v) {
        // Clicks inside the fast-double-click window are dropped; both footer ids go back, and the
        // home button and the desktop icon both go home.
        if (!SingleClickSync.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.footer_left_layout:
                case R.id.footer_left:
                    doBack();
                    break;
                case R.id.btn_nv_home:
                    backHome();
                    break;
                case R.id.desktop:
                    backHome();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 监听返回按钮
     */
    @Override
    public void onBackPressed() {
        // System back goes through back() rather than calling doBack() directly.
        back();
    }

    /**
     * 跳转到首页
     */
    @Override
    protected void backHome() {
        super.backHome();
    }

    /**
     * 刷新页面
     */
    @Override
    protected void refresh() {
        super.refresh();
        // Reloads the folder currently shown, passing null at the top level.
        retrieveDocs(mDirId);

    }

    /**
     * Loads one folder's contents by id into list; the id is null for the top level.
     */
    private class RetrieveDocsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = HiReportManagerWs.getFileReportContent(params[0]);
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mRlLoading.setVisibility(View.GONE);
            if (result != null) {//绑定列表
                try {
                    // Only a reply whose type is "1" is read. Its "info" object holds a "DIR"
                    // array, added first as folders, and a "FILE" array, added after them as
                    // reports, each doc keeping its raw JSON. Any exception while parsing ends the
                    // fill and leaves the docs already added.
                    JSONObject jo = new JSONObject(result);
                    String type = Util.getJasonValue(jo, "type", "");
                    JSONObject fileObject = (JSONObject) jo.get("info");
                    if (!"".equals(type) && "1".equals(type)) {
                        JSONArray jaDir = new JSONArray(Util.getJasonValue(fileObject, "DIR", ""));
                        for (int i = 0; i < jaDir.length(); i++) {
                            JSONObject joTemp = jaDir.getJSONObject(i);
                            Doc doc = new Doc();
                            // Folders take their id from commonDirId and their name from dispName;
                            // reports below use fileReportId and topic.
                            doc.setId(joTemp.getString("commonDirId"));
                            doc.setName(joTemp.getString("dispName"));
                            doc.setIsShareDir(Util.getJasonValue(joTemp, "dirQuota", ""));
                            doc.setType(Doc.FileType.TYPE_DIR);
                            doc.setJSONStrForDir(joTemp.toString());
                            list.add(doc);
                        }
                        JSONArray jaFiles = new JSONArray(fileObject.getString("FILE"));
                        for (int i = 0; i < jaFiles.length(); i++) {
                            JSONObject joTemp = jaFiles.getJSONObject(i);
                            Doc doc = new Doc();
                            doc.setId(joTemp.getString("fileReportId"));
                            doc.setName(joTemp.getString("topic"));
                            doc.setType(Doc.FileType.TYPE_FILE);
                            doc.setJSONStrForFile(joTemp.toString());
                            list.add(doc);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // On a null result the list stays cleared and the adapter shows it empty.
            listAdapter.notifyDataSetChanged();
        }
    }
}
