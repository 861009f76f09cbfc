/*
 * Loads the document center's category list from the file service on a background task and shows
 * each module's name in a list. Tapping a row opens DocCategory with that module's name and type,
 * forwards the dump-file JSON when the incoming "MODE" extra is the dump mode, and then closes
 * this screen. The loaded modules live in the static mDocCenterModules, which the click handler
 * indexes by row position. Back, home and desktop lead home, while the footer calls back().
 */
package com.oa8000.android.ui.doc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.dao.HiFileManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.DocCenterModule;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.DocCenterCategoryItemAdapter;
import com.oa8000.android.util.SingleClickSync;

import java.util.ArrayList;
import java.util.List;

/**
 * 资料中心分类列表
 */
public class DocCenter extends BaseAct implements View.OnClickListener {

    private ListView mLvCategory;
    /**
     * Replaced by each successful load. The adapter rows are built from this list in the same
     * order, so a row position is also an index into it. Being static, it outlives this activity
     * and is shared by every instance.
     */
    public static List<DocCenterModule> mDocCenterModules;
    public static String KEY_FILE_FOR_DUMP = "FILE_FOR_DUMP"; // 转储文件时使用的键

    private DocCenterCategoryItemAdapter adapter;
    private String Mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up only on a fresh start or when the saved state has no "quit" entry; otherwise no
        // layout is set and init() does not run.
        if (savedInstanceState == null
                || savedInstanceState.getString("quit") == null) {
            setContentView(R.layout.doc_center);
            // 转储时由调用方传入模式, 其他情况为空
            Mode = getIntent().getStringExtra("MODE");
            init();
        }
    }

    private void init() {
        initFooterView();
        initLoadingView();// 初始化加载提示
        backBtn.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_navigation_second)).setText(R.string.doc_main);

        ImageView desktop = (ImageView) findViewById(R.id.desktop);
        desktop.setVisibility(View.VISIBLE);
        desktop.setOnClickListener(this);
        TextView btnHome = (TextView) findViewById(R.id.btn_nv_home);
        btnHome.setOnClickListener(this);

        mLvCategory = (ListView) findViewById(R.id.list_info_category);
        // Starts the asynchronous load; the listener set below can only fire once the task has
        // filled the adapter.
        refreshData();

        // 文档分类列表界面点击事件
        mLvCategory
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(DocCenter.this,
                                DocCategory.class);
                        // 查看。转储
                        if (Mode != null && !"".equals(Mode)) {
                            if (Mode.equals(DocCategory.OpMode.MODE_DUMP)) {
                                String jsonStr = getIntent().getStringExtra(
                                        KEY_FILE_FOR_DUMP);
                                intent.putExtra(KEY_FILE_FOR_DUMP,
                                        jsonStr);
                            }
                        }
                        intent.putExtra("module_name", mDocCenterModules.get(
                                position).getName()); // 标题名称
                        intent.putExtra("mCategory", mDocCenterModules.get(
                                position).getType()); // 文档分类
                        startActivity(intent);
                        // This screen is closed once the category screen has been started.
                        finish();
                    }
                });
    }

    /**
     * 刷新界面数据
     */
    private void refreshData() {
        // Each call starts a new task; if loads overlap, whichever finishes last decides the list.
        new RefreshDataTask().execute();
    }

    // 　刷新处理
    @Override
    protected void refresh() {
        super.refresh();
        refreshData();
    }

    private class RefreshDataTask extends AsyncTask<Void, Void, List<DocCenterModule>> {
        @Override
        protected List<DocCenterModule> doInBackground(Void... params) {
            // Stays null when the request times out, and onPostExecute treats that as nothing to
            // show.
            List<DocCenterModule> data = null;
            try {
                data = HiFileManagerWs.getDocumentCenterList();
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<DocCenterModule> result) {
            super.onPostExecute(result);
            // The loading view is hidden whether or not data arrived; a null result keeps whatever
            // list was shown before.
            mRlLoading.setVisibility(View.GONE);
            if (result != null) {
                mDocCenterModules = result;
                List<DocCenterCategoryItemAdapter.CategoryItem> items = new ArrayList<DocCenterCategoryItemAdapter.CategoryItem>();
                for (DocCenterModule module : result) {
                    // Each row gets the module name and an empty second text.
                    items.add(new DocCenterCategoryItemAdapter.CategoryItem(DocCenter.this, module.getName(),
                            ""));
                }
                adapter = new DocCenterCategoryItemAdapter(DocCenter.this,
                        items);
                mLvCategory.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void doBack() {
        // Back leads home rather than to the previous screen.
        backHome();
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    @Override
    public void onClick(View v) {
        // Taps that SingleClickSync reports as a fast double click are ignored; footer ids call
        // back(), and home and desktop call backHome().
        if (!SingleClickSync.isFastDoubleClick())
            switch (v.getId()) {
                case R.id.footer_left_layout:
                case R.id.footer_left:
                    back();
                    break;
                case R.id.btn_nv_home:
                    backHome();
                    break;
                case R.id.desktop:
                    backHome();
                    break;
            }
    }

}
