/*
 * Shows one circulated item's form. onCreate reads the instance id from the launching intent, then
 * a background task fetches the form URL and a detail map. The same URL is loaded into two
 * WebViews: one embedded above an attachment list, and one kept hidden for full-screen mode. After
 * the fetch, the function menu is built from the trace's flags, the attachment list is filled, and
 * the form area is sized from the screen height. The fullScreenFlag field ties the header button,
 * the back key and the layout toggling together. Menu clicks arrive in onClick keyed by string
 * resource ids and open history, reader or undertaker screens with the same instance id.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.model.Trace;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：传阅等待查看(显示表单)
 */
public class TraceViewTemplate extends BaseAct implements View.OnClickListener {
    /**
     * OA右侧按钮
     */
    private TextView btnHome;
    /**
     * 传阅正文是否采用全屏显示
     */
    private boolean fullScreenFlag;

    /**
     * 传阅标题
     */
    private TextView traceTitle;

    /**
     * Embedded form view shown in the normal layout; its progress callback updates and hides the
     * shared loading tip.
     */
    private WebView mWebView;

    /**
     * Loaded with the same URL as mWebView but kept GONE until fullScreen, so switching modes
     * needs no reload.
     */
    private WebView mWebView1;

    /**
     * 附件列表容器
     */
    private AttachListView attachListView;

    /**
     * 传阅
     */
    private Trace trace;

    /**
     * 传阅实例ID
     */
    private String traceInstanceIndexId;

    /**
     * 传阅表单url
     */
    private String formUrl;

    /**
     * 附件列表
     */
    private ArrayList<AttachFile> mFiles = new ArrayList<AttachFile>();

    /**
     * Attachment area; setWebViewHeight gives it the height of at most two attachment rows, or
     * hides it when that height is zero.
     */
    private ScrollView scrollView;

    private LinearLayout loadTipLayout;

    private LinearLayout traceViewLayout;

    private LinearLayout traceMainLayout;

    private LinearLayout traceMindLayout;

    private TextView tv;

    private MenuListView menu;

    private GetTraceDetailTask getTraceDetailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored state carries a "quit" string, onCreate returns right after
        // super.onCreate. No content is set and no fetch starts in that case.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("quit") != null) {
                return;
            }
        }
        // The layout must be inflated before any findViewById below, since every init step looks
        // up views from it.
        setContentView(R.layout.trace_wait);

        // 表单内容布局，在获取数据之后显示
        traceMainLayout = (LinearLayout) findViewById(R.id.trace_main_layout);
        initNavigation();
        initLoadingView();
        init();
        initWebView();
        // Runs last because the task's onPostExecute uses traceTitle, btnHome, tv, loadTipLayout
        // and scrollView, which the earlier steps assign.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initNavigation() {
        initFooterView();
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        traceTitle = (TextView) findViewById(R.id.tv_navigation_second);
        // Full-screen toggle; onPostExecute hides it, clears its text and gives it the full-screen
        // icon, and fullScreen and exitFullScreen swap that icon.
        btnHome = (TextView) findViewById(R.id.btn_nv_home);
        oaBtn.setOnClickListener(this);
        oaBtn.setVisibility(View.VISIBLE);
        footerRightImge.setVisibility(View.VISIBLE);
    }

    /**
     * 功能：附件区域定义
     **/
    private void init() {

        scrollView = (ScrollView) findViewById(R.id.trace_wait_scroll_view);
    }

    /**
     * 功能：初始化WebView
     **/
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.trace_webview);
        // 设置WebView属性，能够执行Javascript脚本
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 显示缩放控制图标
        mWebView.getSettings().setBuiltInZoomControls(true);
        // 设置是否支持对Webview进行缩放
        mWebView.getSettings().setSupportZoom(true);
        //webview允许双击放大缩小
        mWebView.getSettings().setUseWideViewPort(true);
        //设置默认密度
        int mDensity = getResources().getDisplayMetrics().densityDpi;
        // MEDIUM is kept for any density other than the three listed; for example, a 320 dpi
        // screen falls to default and stays MEDIUM. HIGH maps to FAR and LOW to CLOSE.
        WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
        switch (mDensity) {
            case DisplayMetrics.DENSITY_HIGH:
                density = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                density = WebSettings.ZoomDensity.CLOSE;
                break;
            default:
                break;
        }
        // The same density value is applied again to mWebView1 further down, so both views zoom
        // alike.
        mWebView.getSettings().setDefaultZoom(density);
        // 设置初始缩放比例
        mWebView.setInitialScale(80);
        // 加载窗口
        loadTipLayout = (LinearLayout) findViewById(R.id.layout_load_tip);
        // 加载窗口上级布局
        traceViewLayout = (LinearLayout) findViewById(R.id.trace_webview_layout);
        loadTipLayout = (LinearLayout) findViewById(R.id.layout_load_tip);
        // 加载窗口提示信息
        tv = (TextView) findViewById(R.id.txt_web_view_loading);
        // Shows the loading text followed by the percentage, e.g. progress 45 gives the text plus
        // "45%", and hides the tip at 100. Both WebViews share tv and loadTipLayout, so whichever
        // view reaches 100 first hides the tip.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                App.Logger.e("HTOA DEBUG TAG:", "progress:" + progress);

                tv.setText(getString(R.string.trace_view_loading) + progress + "%");
                if (progress == 100) {
                    loadTipLayout.setVisibility(View.GONE);
                }
            }
        });

        // Hidden at start; only fullScreen makes it visible.
        mWebView1 = (WebView) findViewById(R.id.trace_webview1);
        mWebView1.setVisibility(View.GONE);
        // 设置WebView属性，能够执行Javascript脚本
        mWebView1.getSettings().setJavaScriptEnabled(true);
        // 显示缩放控制图标
        mWebView1.getSettings().setBuiltInZoomControls(true);
        // 设置是否支持对Webview进行缩放
        mWebView1.getSettings().setSupportZoom(true);
        // 设置默认密度
        mWebView1.getSettings().setDefaultZoom(density);
        // 设置初始缩放比例
        mWebView1.setInitialScale(80);
        //webview允许双击放大缩小
        mWebView1.getSettings().setUseWideViewPort(true);
        // 以概览模式加载页面
        mWebView1.getSettings().setLoadWithOverviewMode(true);

        // Same progress handling as mWebView's, writing to the same shared tip.
        mWebView1.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                App.Logger.e("HTOA DEBUG TAG:", "progress:" + progress);

                tv.setText(getString(R.string.trace_view_loading) + progress + "%");
                if (progress == 100) {
                    loadTipLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initData() {
        // 获取Intent对象中存储的Bundle对象
        traceInstanceIndexId = getIntent().getBundleExtra("bundle").getString("traceInstanceIndexId");
        getTraceDetailTask = new GetTraceDetailTask();
        getTraceDetailTask.execute();
    }

    @Override
    protected void doBack() {
        // Opens the list screen explicitly and finishes this one before the base back handling
        // runs.
        Intent intent = new Intent(TraceViewTemplate.this, TraceShowList.class);
        startActivity(intent);
        // 关闭窗口
        finish();
        super.doBack();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Releases the click guard whenever the window regains focus, e.g. on returning from a
            // screen started by a menu item, so buttons respond again.
            SingleClickSync.clickUnlock(this);
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    public void onBackPressed() {
        // In full-screen mode the back key only restores the normal layout; a second press then
        // leaves the screen.
        if (fullScreenFlag) {
            exitFullScreen();
        } else {
            doBack();
        }
    }


    /**
     * 线程，读取表单内容
     */
    private class GetTraceDetailTask extends AsyncTask<Void, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(Void... voids) {
            // Stays null on either timeout or when the button map is null; onPostExecute treats
            // null as a load failure.
            HashMap<String, Object> returnMap = null;
            String url;
            try {
                // Returns the form path that onPostExecute appends to App.BASE_DOMAIN after a
                // slash.
                url = HiTraceManagerWs.openTraceTemplate(traceInstanceIndexId);
            } catch (OaSocketTimeoutException exception) {
                alertTimeout(exception);
                return returnMap;
            }
            try {
                returnMap = HiTraceManagerWs.getTraceButtonShow(traceInstanceIndexId);
                if (returnMap == null) {
                    return returnMap;
                }
            } catch (OaSocketTimeoutException exception) {
                alertTimeout(exception);
                return returnMap;
            }
            // The URL is stored into the map from the second call, so the result carries both
            // "url" and "trace" keys.
            returnMap.put("url", url);
            return returnMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            if (result == null) {
                // 异常，加载失败
                setLoadFailView();
            } else {
                // The toggle is hidden here even though its icon and text are prepared.
                btnHome.setVisibility(View.GONE);
                btnHome.setText("");
                btnHome.setBackgroundResource(R.drawable.full_screen);
                formUrl = (String) result.get("url");
                // 加载正常页面wb正文
                mWebView.loadUrl(App.BASE_DOMAIN + "/" + formUrl);
                // Both views load BASE_DOMAIN + "/" + formUrl, so the full-screen copy is ready
                // before the user switches.
                mWebView1.loadUrl(App.BASE_DOMAIN + "/" + formUrl);
                // 获取传阅
                trace = (Trace) result.get("trace");
                // 异常，加载失败
                if (trace == null) {
                    // The pages have already started loading at this point, yet the fail view is
                    // still shown when the map has no trace.
                    setLoadFailView();
                } else {
                    traceTitle.setText(trace.getTitle());
                    List<CustomMenuItem> menuAry = new ArrayList<CustomMenuItem>();
                    // 文档内容
                    if (trace.getDocFlag()) {
                        CustomMenuItem item = new CustomMenuItem(R.string.check_doc_content,
                                getString(R.string.check_doc_content));
                        menuAry.add(item);
                    }
                    // 处理记录
                    CustomMenuItem item = new CustomMenuItem(R.string.approve_record,
                            getString(R.string.approve_record));
                    menuAry.add(item);
                    // 阅读记录
                    if (trace.isShowReadViewFlg()) {
                        CustomMenuItem item1 = new CustomMenuItem(R.string.read_record,
                                getString(R.string.read_record));
                        menuAry.add(item1);
                    }
                    // 办理人信息
                    CustomMenuItem item1 = new CustomMenuItem(R.string.undertake_info,
                            getString(R.string.undertake_info));
                    menuAry.add(item1);
                    if (menuAry.size() > 0) {
                        oaLayout.setVisibility(View.VISIBLE);
                        oaBtn.setVisibility(View.VISIBLE);
                        // 功能菜单
                        menu = new MenuListView(menuAry, TraceViewTemplate.this, TraceViewTemplate.this);
                    } else {
                        oaLayout.setVisibility(View.GONE);
                        oaBtn.setVisibility(View.GONE);
                    }
                    // Hides the inherited loading indicator only on the success path.
                    mRlLoading.setVisibility(View.GONE);

                    // 获取附件列表
                    mFiles.clear();
                    if (trace.getAttachments() != null) {
                        mFiles.addAll(trace.getAttachments());
                    }
                    // 附件列表容器
                    attachListView = new AttachListView(TraceViewTemplate.this, mFiles, false, true);
                    // The download path is keyed by the type "Trace" and this instance id, the
                    // same pair used for the document download in onClick.
                    attachListView.setDownloadPathData("Trace", traceInstanceIndexId);
                    // 将scrollView滚动条置顶
                    scrollView.scrollTo(0, 0);
                    // 设置正文高度
                    setWebViewHeight();
                }
            }
        }
    }

    /**
     * 功能：onClick
     **/
    public void onClick(View v) {
        // 按键防重复点击
        if (!SingleClickSync.isFastDoubleClick()) {
            // View ids and menu item string ids share one switch; nothing runs when the
            // fast-double-click check returns true.
            switch (v.getId()) {
                case R.id.footer_left_layout:
                case R.id.footer_left:
                    doBack();
                    break;
                case R.id.btn_nv_home: {// 全屏
                    //全屏显示
                    if (fullScreenFlag) {
                        exitFullScreen();
                    }else{
                        fullScreen();
                    }
                }
                break;
                case R.string.check_doc_content:// 正文文档
                {
                    // With no document file, a toast is shown and the case exits early.
                    if (trace.getDocFile() == null) {
                        CommToast.show(TraceViewTemplate.this, R.string.no_trace_content);
                        break;
                    }
                    // The saved file goes under the "Trace" type, the instance id and the
                    // "traceContent" name.
                    String path = Util.getDownLoadSavePath("Trace", traceInstanceIndexId, "traceContent");
                    FileOperation.downloadTraceContent(TraceViewTemplate.this, trace.getDocFile(), traceInstanceIndexId, path);
                }
                break;
                case R.string.approve_record: // 处理记录
                {
                    Intent intent = new Intent(TraceViewTemplate.this, TraceHistoryRecord.class);
                    intent.putExtra("traceInstanceIndexId", traceInstanceIndexId);
                    startActivity(intent);
                }
                break;
                case R.string.undertake_info:// 办理人信息
                    undertakeInfo();
                    break;
                case R.string.read_record: // 阅读记录
                    readRecord();
                    break;
                default:
                    break;
            }
        }
    }


    private void undertakeInfo() {
        Intent intent = new Intent(TraceViewTemplate.this, TraceUndertakeInfo.class);
        Bundle bundle = new Bundle();
        bundle.putString("traceInstanceIndexId", traceInstanceIndexId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void readRecord() {
        Intent intent = new Intent(TraceViewTemplate.this, TraceReadRecord.class);
        Bundle bundle = new Bundle();
        bundle.putString("traceInstanceIndexId", traceInstanceIndexId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 功能：根据屏幕高度和附件数量设定正文与附件区域的高度
     **/
    private void setWebViewHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕分辨率
        int heightScreen = dm.heightPixels;

        int heightAtt = 0;
        int heightAtt2 = 0;
        // Only the first two rows are measured; a third or later attachment does not change the
        // layout height.
        if (mFiles.size() > 0) {
            heightAtt = attachListView.getItemHeight(0);
        }
        if (mFiles.size() > 1) {
            heightAtt2 = attachListView.getItemHeight(1);
        }
        // 隐藏原文显示控制
        traceMindLayout = (LinearLayout) findViewById(R.id.trace_wait_trace_mind_layout);
        traceMindLayout.setVisibility(View.GONE);
        // Example: a 1920 px screen, 130 dp converting to 390 px, and rows of 150 and 150 give
        // 1920 - 390 - 150 - 150 = 1230 px for the form.
        int newLayoutHeight = heightScreen - Util.dip2px(this, 130.0F) - heightAtt - heightAtt2;
        // 设定正文显示窗口高度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) traceViewLayout.getLayoutParams();
        lp.height = newLayoutHeight;
        traceViewLayout.setLayoutParams(lp);

        // 容器高度，根据附件多少，高度为0，隐藏区域
        int AttHeight = 0;
        // Two or more files give the height of the first two rows, one file gives one row, and
        // none gives 0.
        if (mFiles.size() >= 2) {
            AttHeight = heightAtt + heightAtt2;
        } else if (mFiles.size() > 0) {
            AttHeight = heightAtt;
        }
        // 容器高度，根据附件多少，高度为0，隐藏区域
        LinearLayout.LayoutParams lParamsContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AttHeight);
        scrollView.setLayoutParams(lParamsContainer);
        if (0 == AttHeight) {
            // Nothing in this class makes the scroll view visible again once it is hidden.
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 功能：全屏
     */
    private void fullScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕分辨率
        int heightScreen = dm.heightPixels;
        // 设定正文显示窗口高度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mWebView1.getLayoutParams();
        // The full-screen view gets the screen height minus the same 130 dp; attachment heights
        // are not subtracted because the normal layout is hidden.
        lp.height = heightScreen - Util.dip2px(this, 130.0F);
        mWebView1.setLayoutParams(lp);
        // Hides the normal-mode layout so only the full-screen copy shows.
        traceMainLayout.setVisibility(View.GONE);
        // 设置全屏显示的标记
        fullScreenFlag = true;
        btnHome.setBackgroundResource(R.drawable.exit_full_screen);
        mWebView1.setVisibility(View.VISIBLE);


    }

    /**
     * 退出全屏
     */
    private void exitFullScreen(){
        // The footer is made visible on exit, along with the normal layout and the full-screen
        // icon.
        RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
        footer.setVisibility(View.VISIBLE);
        // 设置全屏显示的标记
        fullScreenFlag = false;
        traceMainLayout.setVisibility(View.VISIBLE);
        btnHome.setBackgroundResource(R.drawable.full_screen);
        mWebView1.setVisibility(View.GONE);

    }

    /**
     * On a press that isFastDoubleClickForTrace reports as a quick repeat, this listener switches
     * to full screen. It returns false so the event is not consumed and the view still handles the
     * touch.
     */
    private class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // 按下
                case MotionEvent.ACTION_DOWN:

                    if (SingleClickSync.isFastDoubleClickForTrace()) {

                        fullScreen();
                    }

                    break;

                default:
                    break;
            }

            return false;
        }

    }




}
