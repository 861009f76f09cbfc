/*
 * Shows web content in a WebView with a progress line and the shared footer, on top of BaseAct's
 * session checks. onCreate builds the view only when BaseAct did not mark the bundle with "quit".
 * Progress updates come through a WebChromeClient and hide the loading tip at 100%. The footer
 * back button, the hardware back key and the home button all end in finish, because this class
 * overrides doBack and backHome to only close the screen.
 */
package com.oa8000.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlBrowseAct extends BaseAct {

    /**
     * Intent extra key for a content address.
     */
    public final static String KEY_HTML_CONTENT_URL = "html_content_url";
    /**
     * Static, so one value is shared by every instance and keeps whatever was last assigned until
     * the process ends.
     */
    public static int fromWhere = -1;

    /**
     * 默认
     */
    public final static int FROM_DOC_CATEGORY = 0;
    /**
     * 分享文档、红头文件、公文登记详细
     */
    public final static int FROM_DOC_SHARE_DOC = 1;
    /**
     * 流程阅读详细列表
     */
    public final static int FROM_PROCESS_READ_DETAIL = 2;
    /**
     * 流程审批详细
     */
    public final static int FROM_PROCESS_APPROVE_DETAIL = 3;
    /**
     * 本地信息中心的详细
     */
    public final static int FROM_INFO_DETAIL = 4;
    /**
     * 流程处理详细
     */
    public final static int FROM_PROCESS_TASK_DETIAL = 5;
    /**
     * 表单列表
     */
    public final static int FROM_PROCESS_APPROVE_RECORD = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same guard as BaseAct.onCreate; with a bundle marked "quit" no layout is set and no
        // views are wired.
        if (savedInstanceState == null
                || savedInstanceState.getString("quit") == null) {
            setContentView(R.layout.html_browse);
            // Must follow setContentView, since the footer views it looks up come from
            // html_browse.
            initFooterView();
            TextView tvTitle = (TextView) this
                    .findViewById(R.id.tv_navigation_second);
            tvTitle.setText(R.string.check_file_content);
            final LinearLayout loadTipLayout = (LinearLayout) this
                    .findViewById(R.id.layout_load_tip);
            final TextView tv = (TextView) this
                    .findViewById(R.id.txt_web_view_loading);
            tv.setText("页面加载中...  0%");
            WebView webview = (WebView) findViewById(R.id.wv_html_content);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl("http://www.baidu.com");
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setSupportZoom(true);//支持缩放
            webview.getSettings().setDefaultZoom(
                    WebSettings.ZoomDensity.CLOSE);// 设置初始化缩放级别为小
            // An initial scale of 100 shows the page at 100%.
            webview.setInitialScale(100);
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    App.Logger.e("HTOA DEBUG TAG:", "progress:" + progress);
                    tv.setText("页面加载中...  " + progress + "%");
                    // The percentage text keeps updating, and the whole tip layout is hidden only
                    // once progress reaches exactly 100.
                    if (progress == 100) {
                        loadTipLayout.setVisibility(View.GONE);
                    }
                }
            });
            // The footer layout and its back button share one handler, so a tap anywhere on the
            // left area goes through back().
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
            // Calls backHome, which this class overrides to finish instead of opening Main.
            TextView btnHome = (TextView) this.findViewById(R.id.btn_nv_home);
            btnHome.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    backHome();
                }
            });
        }
    }

    /**
     * Closing here gives back() its effect; BaseAct's doBack only sets an animation.
     */
    @Override
    protected void doBack() {
        finish();
    }

    /**
     * Replaces BaseAct's restart of Main and the app exit with a plain finish.
     */
    @Override
    protected void backHome() {
        finish();
    }

    /**
     * Routes the hardware key through back(); with mBackNoPrompt left true the screen closes
     * without a prompt.
     */
    @Override
    public void onBackPressed() {
        back();
    }
}
