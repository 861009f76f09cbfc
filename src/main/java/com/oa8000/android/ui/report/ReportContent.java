/*
 * Shows one report in a WebView. onCreate builds the navigation and loading views, sets the
 * WebView's zoom and scaling from the screen metrics, then starts GetReportUrl with the "reportId"
 * extra. That task asks HiReportManagerWs for the report's address. If the reply has type "1" and
 * an "info" value, it loads App.BASE_DOMAIN followed by "/" and that value. Back, from the footer
 * or the system key, only finishes, while the desktop icon calls backHome.
 */
package com.oa8000.android.ui.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiReportManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportContent extends BaseAct implements View.OnClickListener {

    private WebView mWebView;
    private int height; //高度
    private int width; //宽度
    private String reportId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps must run in this order: initNavigation finds the WebView, initWebView then
        // configures it, and initData starts the load into it.
        if (savedInstanceState == null || (savedInstanceState.getString("quit") == null)) {
            setContentView(R.layout.report_content);
            initNavigation();
            initLoadingView();
            initWebView();
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initNavigation() {
        initFooterView();
        backLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        TextView messageDetail = (TextView) findViewById(R.id.tv_navigation_second);
        messageDetail.setText(R.string.check_report);
        //左侧 图标
        ImageView desktop = (ImageView) findViewById(R.id.desktop);
        desktop.setVisibility(View.VISIBLE);
        desktop.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.web_view);
    }

    public void initWebView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // The default zoom follows screen density: up to DENSITY_LOW (120 dpi) gives CLOSE, above
        // that and below DENSITY_HIGH (240 dpi) gives MEDIUM, and the rest get FAR; for example
        // 160 dpi gives MEDIUM and 320 dpi gives FAR.
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
        } else if (densityDpi >
                DisplayMetrics.DENSITY_LOW && densityDpi < DisplayMetrics.DENSITY_HIGH) {
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        } else {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }

        // The initial scale grows with screen width, 80 percent at 720 pixels; integer arithmetic
        // truncates, so 1080 pixels gives 120 and 480 pixels gives 53 (38400 / 720).
        int changeScale = width * 80 / 720;
        mWebView.getSettings().setBuiltInZoomControls(true); /*support zoom*/
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDefaultZoom(zoomDensity); //设置默认的缩放等级
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setInitialScale(changeScale); // 初始的缩放，参数为百分比
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
    }

    private void initData() {
        // A missing extra leaves reportId null, which is still passed to the task.
        reportId = getIntent().getStringExtra("reportId");
        new GetReportUrl().execute(reportId);
    }

    private class GetReportUrl extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // A timeout calls alertTimeout and returns null, so onPostExecute only hides the
                // loading view.
                result = HiReportManagerWs.getFileReportUrl(params[0]);
            } catch (OaSocketTimeoutException e) {
                alertTimeout(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mRlLoading.setVisibility(View.GONE);
            if (result != null) {
                try {
                    JSONObject job = new JSONObject(result);
                    String type = Util.getJasonValue(job, "type", "");
                    // Only a type "1" reply with a non-null "info" loads a page; otherwise, or on
                    // a JSON error, the WebView is left as it was and only the loading view is
                    // hidden.
                    if (!"".equals(type) && "1".equals(type)) {
                        String url = Util.getJasonValue(job, "info", null);
                        if (url != null) {
                            System.out.println("url---->" + App.BASE_DOMAIN + "/" + url);
                            mWebView.loadUrl(App.BASE_DOMAIN + "/" + url);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 返回按钮操作
     */
    @Override
    protected void doBack() {
        // Back from the footer only closes this screen and returns to whatever started it.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks inside the fast-double-click window are dropped; the footer ids finish the
        // screen, and the home and desktop ids call backHome.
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

}
