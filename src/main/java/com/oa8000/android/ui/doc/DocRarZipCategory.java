/*
 * Lists the entries of a rar or zip archive held by the file service, fetched either by document
 * id or by archive path plus a relative path inside it. Each listing goes through retrieveDocs and
 * a background task into mDocs, the list behind the adapter. Path listings get a leading "..." row
 * that walks back through the mPrevDirIds stack, which clickItem grows as directories are opened,
 * with lastDoc marking the directory being shown. In normal mode a file opens its download menu
 * and a nested archive opens a new instance of this screen; attach mode toggles and uploads a
 * selection, and dump mode saves the incoming file into the directory last opened, prompting
 * before an overwrite. The public static fromWhere and mDirectBackHome can be set from outside an
 * instance.
 */
package com.oa8000.android.ui.doc;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.Main;
import com.oa8000.android.ui.OaApplication;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.DocRarZipCategoryAdapter;
import com.oa8000.android.util.PromptOkCancel;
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
 * 文档压缩包内容显示界面
 */
public class DocRarZipCategory extends BaseAct implements View.OnClickListener {
    public int mCategory = 0;
    private String docId;
    private Doc parentDoc;
    /**
     * The directory most recently opened from a row, or reached through "..." when that entry has
     * no id. clickItem pushes it onto mPrevDirIds when the next directory is entered, so "..."
     * leads back to it.
     */
    private Doc lastDoc ;
    /**
     * The adapter's backing list, cleared and refilled in place, so list and context-menu
     * positions index it directly, including the "..." row at position 0.
     */
    private List<Doc> mDocs = new ArrayList<Doc>();
    private ListView mLvDocCategory;
    // 模式标识
    public enum OpMode{
        /**
         * Only MODE_ATTACH is chosen from the intent, by a "MODE" extra of "3"; value holds each
         * mode's number.
         */
        MODE_NORMAL(1), MODE_DUMP(2), MODE_ATTACH(3);
        public int value;
        OpMode(int value){
            this.value = value;
        }
    }

    private DocRarZipCategoryAdapter mDocAdapter;
    /**
     * Directories to return to through "...". Its bottom is the starting Doc pushed in
     * initContent; the "..." handler pops only while more than one entry remains and otherwise
     * peeks, so that entry stays.
     */
    private Stack<Doc> mPrevDirIds = new Stack<Doc>();
    /**
     * mJSONStrForFile is the dump file from KEY_FILE_FOR_DUMP, and mJSONStrForDir is the JSON of
     * the directory last opened; dump() and dumpExistFile() send both.
     */
    private String mJSONStrForFile, mJSONStrForDir, filePath,downloadPath;
    /**
     * True when the opener built filePath from a current path and a name; it suppresses the "..."
     * row.
     */
    private boolean isRarOrZip;

    public OpMode MODE = OpMode.MODE_NORMAL; // 当前模式

    public static final int
        FROM_INFO_MSG_CREATE = 0,
        FROM_TASK_CREATE = 1,
        FROM_PROCESS_READ_DETAIL = 2,
        FROM_PROCESS_APPROVE_DETAIL = 3,
        FROM_INFO_DETAIL = 4,
        FROM_PROCESS_TASK_DETIAL = 5,
        FROM_PROCESS_APPROVE_RECORD = 6,
        FROM_TRACE_CREATE = 7;
    /**
     * Holds one of the FROM_ constants above, or -1 when unset; read by backHome().
     */
    public static int fromWhere = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null
                || savedInstanceState.getString("quit") == null) {
            setContentView(R.layout.doc_rar_zip_category);

            mJSONStrForFile = getIntent().getStringExtra(DocCenter.KEY_FILE_FOR_DUMP);
            docId = getIntent().getStringExtra("docId");

            filePath = getIntent().getStringExtra("filePath");
            downloadPath = getIntent().getStringExtra("downloadPath");
            isRarOrZip = getIntent().getBooleanExtra("isRarOrZip", false);
            mCategory = getIntent().getIntExtra("mCategory", 0);
            // 模式
            if(getIntent().getStringExtra("MODE")!= null && getIntent().getStringExtra("MODE").equals("3")){
                MODE = OpMode.MODE_ATTACH;
            }

            init();
        }
    }

    public static boolean mDirectBackHome = false;
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before navigating, so one setting sends only the first resumed
        // instance to Main.
        if(mDirectBackHome) {
            mDirectBackHome = false;
            startActivity(new Intent(this, Main.class));
            finish();
        }
    }

    private void init() {
        // 标题
        initFooterView();
        initHeader();
        // 内容
        initContent();
    }

    /**
     * 标题
     */
    private void initHeader() {
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);

        ImageView desk = (ImageView) findViewById(R.id.desktop);
        desk.setVisibility(View.VISIBLE);
        desk.setOnClickListener(this);
        TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
        btnHome.setOnClickListener(this);
        TextView tv_navigation_second = (TextView) findViewById(R.id.tv_navigation_second);
        tv_navigation_second.setText(R.string.check_rar_zip);

    }

    private LinearLayout mPrevLayout;
    private EditText mEdtFileName;

    /**
     * 内容
     */
    private void initContent() {
        // Runs before retrieveDocs below, which shows and hides mRlLoading.
        initLoadingView();// 初始化加载提示
        mLvDocCategory = (ListView) findViewById(R.id.lv_dcc);
        mDocAdapter = new DocRarZipCategoryAdapter(this, mDocs);
        mLvDocCategory.setAdapter(mDocAdapter);
        // A docId with no paths lists the archive by id; every other combination, including all
        // three extras missing, lists by path. Either way the starting Doc becomes parentDoc and
        // the bottom of mPrevDirIds.
        if(docId != null && filePath == null && downloadPath == null) {
        	Doc doc = new Doc();
        	doc.setId(docId);
        	mPrevDirIds.push(doc);
        	parentDoc = doc;
        	retrieveDocs(docId, null, null);
        } else {
        	Doc doc = new Doc();
        	doc.setUrl(filePath);
        	doc.setDirPath(downloadPath);
        	mPrevDirIds.push(doc);
        	parentDoc = doc;
        	retrieveDocs(null, filePath, downloadPath);
        }

        // 右击菜单
        mLvDocCategory.setOnCreateContextMenuListener(
                new View.OnCreateContextMenuListener(){
                    public void onCreateContextMenu(ContextMenu menu,
                            View v, ContextMenu.ContextMenuInfo menuInfo) {
                        AdapterView.AdapterContextMenuInfo info
                            = (AdapterView.AdapterContextMenuInfo) menuInfo;
                        // A menu is built only for non-directory rows in normal mode; item ids are
                        // the indexes into operations_a, and onContextItemSelected handles id 0.
                        if(mDocs.get(info.position).getType() != Doc.FileType.TYPE_DIR
                        		&& MODE == OpMode.MODE_NORMAL) {
                            menu.setHeaderTitle(R.string.operation);
                            String[] items = getResources()
                                .getStringArray(R.array.operations_a);
                            for(int i = 0; i < items.length; i ++) {
                                menu.add(Menu.NONE, i, Menu.NONE, items[i]);
                            }
                        }
                    }
                });

        // 点击事件
        mLvDocCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if(!mPrevDirIds.isEmpty()) {
	            	Doc doc = mDocs.get(position);
	                // Row 0 with id "root" is the "..." row added by RetrieveDocsTask. Example:
	                // from start S, opening A pushes nothing because lastDoc is null, and opening
	                // B inside A pushes A; "..." then pops A and lists it, and a further "..."
	                // peeks S. An entry with no id is listed by path and becomes lastDoc; an entry
	                // with an id is listed by id.
	                if(position == 0 && doc.getId()!=null && doc.getId().equals("root")) {
	                	doc = mPrevDirIds.size() > 1 ? mPrevDirIds.pop() : mPrevDirIds.peek();
	                	String fileId = doc.getId();
	                	if(fileId == null) {
	                		lastDoc = doc;
	                		retrieveDocs(null, doc.getUrl(), doc.getDirPath());
	                	} else {
	                		retrieveDocs(doc.getId(), null,null);	
	                	}
	                } else {
	                   clickItem(doc, view);
	                }
	            } else {
	            	Doc doc = mDocs.get(position);   
	            	clickItem(doc, view);
	            }
            }
        });

        LinearLayout content = (LinearLayout) findViewById(R.id.layout_doc_personal_share);
        Button btn = (Button) findViewById(R.id.btn_doc_share);

        // The shared action button appears only in dump and attach modes. It is labelled save or
        // confirm and runs dump() or uploadFromDocCenter() according to the current MODE.
        if (MODE == OpMode.MODE_DUMP
                || MODE == OpMode.MODE_ATTACH) {
            // 转储或上载按钮
            oaLayout.setVisibility(View.VISIBLE);
            oaBtn.setVisibility(View.VISIBLE);
            oaBtn.setBackgroundDrawable(null);
            if (MODE == OpMode.MODE_DUMP) {
                oaBtn.setText(R.string.save);
            } else if (MODE == OpMode.MODE_ATTACH) {
                oaBtn.setText(R.string.confirm_select);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MODE == OpMode.MODE_DUMP) {
                        dump();
                    } else if(MODE == OpMode.MODE_ATTACH) {
                        uploadFromDocCenter();
                    }
                }
            };
            oaLayout.setOnClickListener(listener);
            oaBtn.setOnClickListener(listener);
        }
    }

    /**
     * 点击事件处理
     */
    private void clickItem(Doc doc, View view) {
        if(doc.getType() == Doc.FileType.TYPE_DIR) {
            // Before entering a directory, the one being shown (lastDoc) is pushed so "..." can
            // return to it; with an empty stack, parentDoc is pushed instead.
            if(!mPrevDirIds.isEmpty() && lastDoc != null) {
            	mPrevDirIds.push(lastDoc);
            }
            if(mPrevDirIds.isEmpty()) {
            	mPrevDirIds.push(parentDoc);
            }
            // Entering a directory also makes it the dump target.
            mJSONStrForDir = doc.getJSONStrForDir();
            retrieveDocs(null, doc.getUrl(), doc.getDirPath());
            lastDoc = doc;
        } else {
            // 普通模式、普通点击
            if(MODE == OpMode.MODE_NORMAL) {
            	// Names ending in .rar or .zip open a new instance on the nested archive; without
            	// a URL, the path is built from the current path. Example: "/a" and "x.zip" give
            	// "/a/x.zip", while "/" gives "/x.zip". With no URL and no current path, no
            	// filePath is passed. No MODE is passed, so the new instance runs in normal mode.
            	if(doc.getName().endsWith(".rar") || doc.getName().endsWith(".zip")) {
            		Intent intent = new Intent();
                	intent.setClass(this, DocRarZipCategory.class);
                	if(doc.getUrl() == null) {
                		if(doc.getCurrentPath()!=null)
                		if(doc.getCurrentPath().equals("/")||doc.getCurrentPath().equals("\\")) {
                			intent.putExtra("filePath", doc.getCurrentPath() + doc.getName());
                			intent.putExtra("isRarOrZip", true);
                		} else {
                			intent.putExtra("filePath", doc.getCurrentPath() + "/" + doc.getName());
                			intent.putExtra("isRarOrZip", true);
                		}
                	}
                	else
                		intent.putExtra("filePath", doc.getUrl());
                	intent.putExtra("downloadPath", doc.getDirPath());
                	startActivity(intent);
            	} else {
            		//右击菜单
            		view.showContextMenu();
            	}
            // 附件选择模式
            } else if(MODE == OpMode.MODE_ATTACH) {
                // Attach mode toggles selection: any selected row is cleared, but only TYPE_FILE
                // rows can be selected, and the row background shows the state.
                if(doc.isIsSelected()){
                    doc.setIsSelected(false);
                    view.setBackgroundColor(Color.TRANSPARENT);
                } else if(doc.getType() == Doc.FileType.TYPE_FILE){
                    doc.setIsSelected(true);
                    view.setBackgroundColor(Color.YELLOW);
                }
            }
        }
    }

    // 上载附件
    private void uploadFromDocCenter(){
        // 遍历已选择的文档
        JSONArray ja = new JSONArray();
        try {
            // Each selected doc's file JSON is parsed into the array; a parse failure ends the
            // loop but keeps the entries already added.
            for(Doc doc : mDocs) {  if(doc.isIsSelected()) {
                    ja.put(new JSONObject( doc.getJSONStrForFile()));
                }
            }
        } catch (JSONException e) {
        }

        // With nothing selected, only a toast is shown and no request is sent.
        if(ja.length() == 0) CommToast.show(this, R.string.to_choose);
        else {
            // The caller's "currentFiles" extra is sent along with the selection.
            final String currentFilesJSONStr = getIntent().getStringExtra("currentFiles");
            final String fileArray = ja.toString();
            new SpinnerProgressTask<Void, String>(this,
                    R.string.data_load_message, R.string.wait){
                @Override
                protected String doInBackground(Void... params) {
                    String data = null;
                    try {
                        data = HiFileManagerWs.uploadFileFromFileCenter("dat", currentFilesJSONStr, fileArray);
                    } catch (OaSocketTimeoutException e) {
                        alertTimeout(e);
                    }
                    return data;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // A null reply, as after a timeout, only shows a failure toast and keeps this
                    // screen open.
                    if(result == null) {
                        CommToast.show(DocRarZipCategory.this, R.string.attach_upload_failure);
                    } else {
                        returnAttachs(result);
                    }
                }

            }.execute();
        }
    }

    private void returnAttachs(String uploadFileNameAryJArrayString) {
        // The reply is read as a JSON array of uploaded files and returned to the caller as the
        // "attachments" list with RESULT_OK; the cast needs Util to return an ArrayList.
        List<AttachFile> files = Util.getFileListByJSONStr(uploadFileNameAryJArrayString);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) files);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 检索文档
     * @param commonDirId 文档ID
     * @param filePath 压缩包路径
     * @param relativePath 压缩包内的相对路径
     */
    private void retrieveDocs(String commonDirId, String filePath, String relativePath) {
        // The old entries are cleared and the adapter is told at once, so they cannot be tapped
        // while the new listing loads.
        mRlLoading.setVisibility(View.VISIBLE);
        mDocs.clear();
        mDocAdapter.notifyDataSetChanged();

        new RetrieveDocsTask().execute(commonDirId,filePath,relativePath);
    }

    private class RetrieveDocsTask extends
            AsyncTask<String, Void, List<Doc>> {
    	/**
    	 * Kept from the parameters so onPostExecute knows the listing was by path.
    	 */
    	String filePath, relativePath;
        @Override
        protected List<Doc> doInBackground(String... params) {
            List<Doc> data = null;
            String commonDirId = params[0];
            filePath = params[1];
            relativePath = params[2];
            // Lists by id only when an id is given and both paths are null; otherwise it lists by
            // archive path and relative path.
            if(commonDirId!= null && relativePath == null && filePath == null) {
            	try {
            		data = HiFileManagerWs.getZipRarContent(commonDirId);
            	} catch (OaSocketTimeoutException e) {
            		alertTimeout(e);
            	}
            } else {
            	 try {
            		data = HiFileManagerWs.getRarZipContentByPath(filePath, relativePath);
            	} catch (OaSocketTimeoutException e) {
            		alertTimeout(e);
            	}
            }
            return data;
        }

        protected void onPostExecute(List<Doc> result) {
            super.onPostExecute(result);
            mRlLoading.setVisibility(View.GONE);
            // A null result, for example after a timeout, leaves the list empty.
            if(result != null) {
            	if(filePath!= null && !"".equals(filePath)) {
            		// Path listings start with the "..." row, which has id "root" and is typed as
            		// a directory, except in an instance opened for a nested archive.
            		if(!isRarOrZip) {
            			Doc doc = new Doc();
            			doc.setId("root");
            			doc.setName("...");
            			doc.setType(Doc.FileType.TYPE_DIR);
            			mDocs.add(doc);
            		}
            	}
                mDocs.addAll(result);
                mDocAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu position indexes mDocs directly; the "..." row never gets a menu because it is
        // a directory.
        Doc doc = mDocs.get(info.position);
        switch (item.getItemId()) {
            // Id 0, the first operations_a entry, downloads the doc; other ids do nothing here.
            case 0:
                prepareDownloadAttach(doc);
                break;
        }

        return super.onContextItemSelected(item);
    }

    private void prepareDownloadAttach(Doc doc) {
        // The save path comes from "Documents" and the doc id.
        String downLoadSavePath = Util.getDownLoadSavePath("Documents", doc.getId());
        FileOperation.download(this, doc, downLoadSavePath);
    }

    private void dump() {
        new SpinnerProgressTask<Void, String>(this, R.string.data_load_message,
                R.string.wait) {
            protected String doInBackground(Void... params) {
                String data = null;
                try {
                    data = HiFileManagerWs.dump(mJSONStrForFile,mJSONStrForDir);
                } catch (OaSocketTimeoutException e) {
                    alertTimeout(e);
                }
                return data;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null reply shows a failure toast. A reply containing the first marker text is
                // shown as the toast itself, and one containing the file-exists text asks whether
                // to replace; replacing calls dumpExistFile(). Any other reply counts as success
                // and closes the screen.
                if(result == null)
                    CommToast.show(DocRarZipCategory.this, R.string.dump_failure);
                else if(result.contains("您没有该文件夹的修改权限")){
                    CommToast.show(DocRarZipCategory.this, result);
                } else if(result.contains("该文件已存在")){
                    // 判断当前文件在目录下是否存在, 如果有"该文件已存在", 确定覆盖,否则取消
                    PromptOkCancel prompt = new PromptOkCancel(DocRarZipCategory.this){
                        @Override
                        protected void onOk() {
                            dumpExistFile();
                        }
                        @Override
                        protected void onCancel() {
                            super.onCancel();
                        }
                    };
                    prompt.show(R.string.prompt, R.string.dump_file_exists, R.string.replace, R.string.unreplace);

                } else {
                    CommToast.show(DocRarZipCategory.this, R.string.dump_success);
                    finish();
                }
            }

        }.execute();
    }

    /**
     * 如果文件存在, 提醒确定不确定, 如果确定, 向服务器发送覆盖请求
     */
    private void dumpExistFile() {
        new SpinnerProgressTask<Void, String>(this, R.string.data_load_message,
                R.string.wait) {
            @Override
            protected String doInBackground(Void... params) {
                String data = null;
                try {
                    // Sends the same file and directory JSON to the replace call; any non-null
                    // reply counts as success.
                    data = HiFileManagerWs.dumpReplaceExistFile(mJSONStrForFile,mJSONStrForDir);
                } catch (OaSocketTimeoutException e) {
                    alertTimeout(e);
                }
                return data;
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(result == null)
                    CommToast.show(DocRarZipCategory.this, R.string.dump_failure);
                else {
                    CommToast.show(DocRarZipCategory.this, R.string.dump_success);
                    finish();
                }
            }

        }.execute();
    }

    @Override
    protected void doBack() {
    	// Back just closes this instance and returns to whatever opened it, such as the outer
    	// archive's instance.
    	finish();
    }

    @Override
    public void onClick(View v) {
        if(!SingleClickSync.isFastDoubleClick())
           switch(v.getId()) {
           case R.id.footer_left_layout:
           case R.id.footer_left:
               doBack();
               break;
           case R.id.btn_nv_home:
               // Home and desktop call exit(false) on the application before starting Main and
               // closing this screen.
               OaApplication.getInstance().exit(false);
               startActivity(new Intent(this, Main.class));
               finish();
               break;
           case R.id.desktop:
               OaApplication.getInstance().exit(false);
               startActivity(new Intent(this, Main.class));
               finish();
               break;
            }
    }

    @Override
    public void onBackPressed() {
        // The system back key uses back() from BaseAct, not doBack().
        back();
    }

    @Override
    protected void backHome() {
        // Only normal mode starts Main; every mode then closes this screen.
        if (MODE == OpMode.MODE_ATTACH) {
            if (fromWhere == FROM_INFO_MSG_CREATE) {
            }
        } else if (MODE == OpMode.MODE_DUMP) {
            switch(fromWhere) {
            }
        } else if (MODE == OpMode.MODE_NORMAL) {
            startActivity(new Intent(this, Main.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && resultCode == 1){
            onStart();
        }
    }
}
