/*
 * Shows one trace form and its attachments, and offers its related actions. onCreate builds the
 * views, reads traceInstanceIndexId from the launching intent and starts GetTraceDetailTask. That
 * task fetches the form path and the Trace from HiTraceManagerWs off the UI thread, then loads the
 * same URL into both WebViews, builds the action menu from the trace flags and sizes the layout.
 * mWebView sits inline; mWebView1 is the full-screen copy, and fullScreenFlag records which one is
 * showing for the back key. Clicks from the menu and the footer all pass through onClick.
 */
package com.oa8000.android.ui.trace;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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
import com.oa8000.android.model.TraceResult;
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
 * 查看、编辑签办单
 */
public class TraceView extends BaseAct implements View.OnClickListener {

	/**
	 * Inline form view, sized by setWebViewHeight to share the screen with the attachment list.
	 */
	private WebView mWebView;
	/**
	 * Second view of the same form URL, hidden until fullScreen shows it over the hidden main
	 * layout.
	 */
	private WebView mWebView1;
	private TextView traceTitle;
	private LinearLayout loadTipLayout;
	private LinearLayout traceViewLayout;
	private LinearLayout traceMainLayout;
	private LinearLayout traceMindLayout;

	/**
	 * Null until GetTraceDetailTask succeeds; the menu and footer handlers read its flags and doc
	 * file.
	 */
	private Trace trace;
	private String formUrl;
	private String traceInstanceIndexId;

	private ScrollView scrollView;
	private AttachListView attachListView;
	/**
	 * Backs the attachment list; it is cleared and refilled on each successful load, and its size
	 * drives the height arithmetic in setWebViewHeight.
	 */
	private ArrayList<AttachFile> mFiles = new ArrayList<AttachFile>();
	private GetTraceDetailTask getTraceDetailTask;

	private TextView tv;
	/**
	 * True only between fullScreen and exitFullScreen; onBackPressed uses it to leave full screen
	 * instead of leaving the screen.
	 */
	private boolean fullScreenFlag;
	private TextView btnHome;

	private ApplyTraceTask applyTraceTask;

	/**
	 * Stays null until the trace loads with a menu, so the touch and click handlers check it
	 * before dismissing.
	 */
	private MenuListView menu;
	
	private Button viewContenBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored state carries a "quit" string, no layout is set and nothing is loaded.
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.trace_wait);
			traceMainLayout = (LinearLayout) this.findViewById(R.id.trace_main_layout);
			initNavigation();
			initLoadingView();
			init();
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
		traceTitle = (TextView)this.findViewById(R.id.tv_navigation_second);
		btnHome = (TextView) findViewById(R.id.btn_nv_home);
		viewContenBtn = (Button) this.findViewById(R.id.footer_right1);
		viewContenBtn.setOnClickListener(this);
		agreeLayout.setOnClickListener(this);
		
		footerRightImge.setVisibility(View.VISIBLE);
	}

	private void init() {
		scrollView = (ScrollView) findViewById(R.id.trace_wait_scroll_view);
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.trace_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setUseWideViewPort(true);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenDensity = metrics.densityDpi;
		// 根据屏幕密度选择默认缩放
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Maps only the low, medium and high buckets; any other density, such as 320 dpi, keeps
		// MEDIUM.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		default:
			break;
		}

		mWebView.getSettings().setDefaultZoom(zoomDensity);

		// Both views start at 80 percent scale.
		mWebView.setInitialScale(80);

		mWebView.setOnTouchListener(new MyTouchListener());

		loadTipLayout = (LinearLayout) findViewById(R.id.layout_load_tip);
		traceViewLayout = (LinearLayout) findViewById(R.id.trace_webview_layout);
		loadTipLayout = (LinearLayout) findViewById(R.id.layout_load_tip);
		tv = (TextView) findViewById(R.id.txt_web_view_loading);
		// Both WebViews write into the same progress text, for example the loading string followed
		// by "45%". The tip is hidden as soon as either view reports 100.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				App.Logger.e("HTOA DEBUG TAG:", "progress:" + newProgress);
				tv.setText(getString(R.string.trace_view_loading) + newProgress
						+ "%");
				if (newProgress == 100) {
					loadTipLayout.setVisibility(View.GONE);
				}
			}
		});

		mWebView1 = (WebView) findViewById(R.id.trace_webview1);
		mWebView1.setVisibility(View.GONE);
		mWebView1.getSettings().setJavaScriptEnabled(true);
		mWebView1.getSettings().setBuiltInZoomControls(true);
		mWebView1.getSettings().setSupportZoom(true);
		mWebView1.getSettings().setDefaultZoom(zoomDensity);

		mWebView1.setInitialScale(80);

		mWebView1.getSettings().setUseWideViewPort(true);
		// Only the full-screen view loads in overview mode, so the page first fits its width.
		mWebView1.getSettings().setLoadWithOverviewMode(true);

		mWebView1.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				App.Logger.e("HTOA DEBUG TAG:", "progress:" + newProgress);
				tv.setText(getString(R.string.trace_view_loading) + newProgress
						+ "%");
				if (newProgress == 100) {
					loadTipLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The caller must put a Bundle under "bundle" holding traceInstanceIndexId; every request and
	 * every screen launched from here reuses this id.
	 */
	private void initData() {
		traceInstanceIndexId = this.getIntent().getBundleExtra("bundle")
				.getString("traceInstanceIndexId");

		getTraceDetailTask = new GetTraceDetailTask();
		getTraceDetailTask.execute();
	}

	
	@Override
	protected void doBack() {
		// Back always reopens TraceMyApplyList and finishes this screen, whatever screen opened
		// it. onBackPressed routes here too outside full screen.
		Intent intent = new Intent(this,TraceMyApplyList.class);
		this.startActivity(intent);
		this.finish();
		super.doBack();
	}


	private class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(menu!=null){
				menu.dismiss();
			}
			
			// 快速双击进入全屏
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only ACTION_DOWN is checked, so a quick second tap on the form switches to full
				// screen. Since btnHome is hidden after loading, this is the way into full screen.
				if (SingleClickSync.isFastDoubleClickForTrace()) {
					fullScreen();
				}
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			default:
				break;
			}

			// Returning false leaves the event to the WebView, so scrolling and zoom still work.
			return false;
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// SingleClickSync.clickUnlock runs whenever the window regains focus, for example after
		// returning from a screen that onClick started.
		if(hasFocus){
			SingleClickSync.clickUnlock(this);
		}
	}

	@Override
	protected void refresh() {
		super.refresh();
	}

	@Override
	public void onBackPressed() {
		if (fullScreenFlag) {
			exitFullScreen();
		} else {
			doBack();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks that SingleClickSync reports as a fast double click are dropped entirely.
		if (!SingleClickSync.isFastDoubleClick()) {
			
			if(menu!=null){
				menu.dismiss();
			}
			
			// The R.string cases match the ids given to each CustomMenuItem in GetTraceDetailTask,
			// so menu ids and these cases must change together.
			switch (v.getId()) {
			case R.string.undertake_info:
				undertakeInfo();
				break;
			case R.string.approve_record:
				Intent i = new Intent(TraceView.this,
						TraceHistoryRecord.class);
				i.putExtra("traceInstanceIndexId", traceInstanceIndexId);
				this.startActivity(i);
				break;
			case R.string.check_doc_content:
				// This item is only added once a Trace has loaded, so trace is non-null here; only
				// its doc file is checked.
				if (trace.getDocFile() == null) {
					CommToast.show(TraceView.this,
							R.string.no_trace_content);
				} else {
					String saveFilePath = Util.getDownLoadSavePath(
							"Trace", traceInstanceIndexId,
							"traceContent");
					FileOperation.downloadTraceContent(
							TraceView.this, trace.getDocFile(),
							traceInstanceIndexId, saveFilePath);
				}
				break;
			case R.string.check_form_content:
				applyTraceTask = new ApplyTraceTask();
				applyTraceTask.execute();
				break;
			case R.id.btn_nv_home:
				if (fullScreenFlag) {
					exitFullScreen();
				} else {
					fullScreen();
				}
				break;
			
			case R.id.footer_left_layout:
			case R.id.footer_left:
				doBack();
				break;
			case R.id.footer_right2_layout:
			case R.id.footer_right2:
				// With HTML content the button opens a context menu; otherwise it goes straight to
				// the approval record.
				if(trace.getHtmlFlag()){
						v.showContextMenu();
				}else{
					Intent i1 = new Intent(TraceView.this,TraceHistoryRecord.class);
					i1.putExtra("traceInstanceIndexId", traceInstanceIndexId);
					this.startActivity(i1);
				}
				break;
			case R.id.footer_right1_layout:
			case R.id.footer_right1:
				// The footer button can be pressed before loading finishes, so trace itself is
				// null-checked here.
				if (trace == null || trace.getDocFile() == null) {
					CommToast.show(TraceView.this,
							R.string.no_trace_content);
				} else {
					String saveFilePath = Util.getDownLoadSavePath(
							"Trace", traceInstanceIndexId,
							"traceContent");
					FileOperation.downloadTraceContent(
							TraceView.this, trace.getDocFile(),
							traceInstanceIndexId, saveFilePath);
				}
				break;
			}
		}
	}

	/**
	 * 承办信息
	 */
	private void undertakeInfo() {
		
		// TraceUndertakeInfo gets the id inside an extras Bundle, while TraceHistoryRecord gets it
		// as a plain string extra.
		Intent intent = new Intent(TraceView.this,
				TraceUndertakeInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("traceInstanceIndexId", traceInstanceIndexId);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	/**
	 * 设置WebView 高度 以及 附件列表 高度
	 */
	private void setWebViewHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);// 得到高度
		int height = metric.heightPixels; // 屏幕高度（像素）
		int itemHeight1 = 0;
		int itemHeight2 = 0;
		// Only the first two attachment rows are measured; the list area shows at most two rows
		// and scrolls for the rest.
		if (mFiles.size() > 0) {
			itemHeight1 = attachListView.getItemHeight(0);
		}
		if (mFiles.size() > 1) {
			itemHeight2 = attachListView.getItemHeight(1);
		}
		traceMindLayout = (LinearLayout) this
				.findViewById(R.id.trace_wait_trace_mind_layout);

		traceMindLayout.setVisibility(View.GONE);

		// Example: on a 1920 px screen, if Util.dip2px returns 390 and the two row heights are 100
		// and 120, the form layout gets 1920 - 390 - 100 - 120 = 1410 px.
		int oldHeight = height - Util.dip2px(this, 130) - itemHeight1
				- itemHeight2;
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) traceViewLayout
				.getLayoutParams();
		linearParams.height = oldHeight;

		traceViewLayout.setLayoutParams(linearParams);

		// Continuing the example, two or more files give a 220 px scroll view, one file gives 100
		// px, and none gives 0.
		int scrollHeight = 0;
		if (mFiles.size() >= 2) {
			scrollHeight = itemHeight1 + itemHeight2;
		} else if (mFiles.size() > 0) {
			scrollHeight = itemHeight1;
		}
		LinearLayout.LayoutParams scrollViewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, scrollHeight);

		scrollView.setLayoutParams(scrollViewLayout);

		// With no attachments the zero-height list is also hidden, leaving the space to the form.
		if (scrollHeight == 0) {
			scrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * 全屏显示
	 */
	private void fullScreen() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);// 得到高度
		int height = metric.heightPixels; // 屏幕高度（像素）

		// The full-screen view gets the screen height less the same 130 reserve, with no
		// attachment rows taken away.
		int oldHeight = height - Util.dip2px(this, 130);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mWebView1
				.getLayoutParams();
		linearParams.height = oldHeight;

		mWebView1.setLayoutParams(linearParams);

		// Hides the inline form and attachments so only mWebView1 shows; exitFullScreen reverses
		// each of these steps.
		traceMainLayout.setVisibility(View.GONE);
		fullScreenFlag = true;
		btnHome.setBackgroundResource(R.drawable.exit_full_screen);
		mWebView1.setVisibility(View.VISIBLE);
	}

	/**
	 * 退出全屏显示
	 */
	private void exitFullScreen() {
		RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
		footer.setVisibility(View.VISIBLE);
		fullScreenFlag = false;
		traceMainLayout.setVisibility(View.VISIBLE);
		btnHome.setBackgroundResource(R.drawable.full_screen);
		mWebView1.setVisibility(View.GONE);
	}

	/**
	 * 获取签办单信息
	 */
	private class GetTraceDetailTask extends
			AsyncTask<Void, Void, HashMap<String, Object>> {
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			String url = null;
			HashMap<String, Object> returnMap = null;
			// The two service calls run in order. A timeout in either, or a null map from the
			// second call, ends the task with null, and onPostExecute then shows the failure view.
			try {
				//获取查看表单路径
				url = HiTraceManagerWs.openTraceTemplate(traceInstanceIndexId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
				return returnMap;
			}
			try {
				//获取签办单信息及按钮
				returnMap = HiTraceManagerWs.getTraceButtonShow(traceInstanceIndexId);
				if (returnMap == null) {
					return returnMap;
				}
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
				return returnMap;
			}
			// The form path is stored in the result map under "url" so that onPostExecute can read
			// it beside "trace".
			returnMap.put("url", url);
			return returnMap;
		}

		protected void onPostExecute(HashMap<String, Object> result) {
			if (result == null) {
				// 判断是否超时或服务器错误
				setLoadFailView();
			} else {
				btnHome.setVisibility(View.GONE);
				btnHome.setText("");
				btnHome.setBackgroundResource(R.drawable.full_screen);
				formUrl = (String) result.get("url");
				// Both views load BASE_DOMAIN, a slash and the returned path, so switching to full
				// screen needs no further request.
				mWebView.loadUrl(App.BASE_DOMAIN + "/" + formUrl);

				mWebView1.loadUrl(App.BASE_DOMAIN + "/" + formUrl);
				trace = (Trace) result.get("trace");
				// A map without a Trace is treated as a failed load, even though the URL has
				// already been loaded.
				if (trace == null) {
					setLoadFailView();
				} else {
					// 显示标题
					traceTitle.setText(trace.getTitle());
					
					
					// The undertake item is always first. The doc item is added only when
					// getDocFlag is true.
					List<CustomMenuItem> menuAry = new ArrayList<CustomMenuItem>();
					
					oaBtn.setVisibility(View.VISIBLE);
					
					CustomMenuItem menuItem1 = new CustomMenuItem(R.string.undertake_info,getString(R.string.undertake_info));
					menuAry.add(menuItem1);
					
					if (trace.getDocFlag()) {
						CustomMenuItem menuItemDoc = new CustomMenuItem(R.string.check_doc_content,getString(R.string.check_doc_content));
						menuAry.add(menuItemDoc);
					} 
					
					// With HTML content the menu also gets the form-content item, which runs
					// ApplyTraceTask. Without it, the approval record is added and oaLayout is
					// made visible.
					if(trace.getHtmlFlag()){
						CustomMenuItem menuItem2 = new CustomMenuItem(R.string.approve_record, getString(R.string.approve_record));
						menuAry.add(menuItem2);
						CustomMenuItem menuItemForm = new CustomMenuItem(R.string.check_form_content,getString(R.string.check_form_content));
						menuAry.add(menuItemForm);
						menu = new MenuListView(menuAry, TraceView.this,TraceView.this);
					}else if(menuAry.size() > 0){
						CustomMenuItem menuItem2 = new CustomMenuItem(R.string.approve_record, getString(R.string.approve_record));
						menuAry.add(menuItem2);
						oaLayout.setVisibility(View.VISIBLE);
						oaBtn.setVisibility(View.VISIBLE);
						menu = new MenuListView(menuAry, TraceView.this,TraceView.this);
					}else{
						oaBtn.setText(R.string.approve_record);
						oaBtn.setBackgroundDrawable(null);
						oaLayout.setOnClickListener(TraceView.this);
						oaBtn.setOnClickListener(TraceView.this);
					}
					
					mRlLoading.setVisibility(View.GONE);

					// Clearing first keeps a repeated load from duplicating rows; a null
					// attachment list leaves mFiles empty.
					mFiles.clear();
					
					 if (trace.getAttachments() != null) {
						 mFiles.addAll(trace.getAttachments());
					 }
					 
					attachListView = new AttachListView(TraceView.this,	mFiles, false,true);
					attachListView.setDownloadPathData("Trace",traceInstanceIndexId);

					scrollView.scrollTo(0, 0);
					// Must come after attachListView is built, because the height arithmetic reads
					// its item heights.
					setWebViewHeight();
				}
			}
		}
	}



	/**
	 * 获取表单地址并在浏览器中打开
	 */
	private class ApplyTraceTask extends AsyncTask<String, Void, TraceResult> {
		
		@Override
		protected TraceResult doInBackground(String... params) {
			TraceResult traceResult = null;		
			try {
				// A timeout leaves the result null, and onPostExecute then shows the failure view.
				traceResult = HiTraceManagerWs.showTraceView(traceInstanceIndexId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return traceResult;
			
		}

		protected void onPostExecute(TraceResult result) {
			super.onPostExecute(result);
			if(result == null){
				setLoadFailView();
			}else{
				mRlLoading.setVisibility(View.GONE);
				// If the server sets the error flag, resultInfo is shown as a toast. Otherwise
				// resultInfo is a path that is appended to BASE_DOMAIN and opened with
				// ACTION_VIEW.
				if(result.isErrorFlag()){
					CommToast.show(TraceView.this, result.getResultInfo());
				}else{
					Intent intent = new Intent();  
		            intent.setAction("android.intent.action.VIEW");    
		            Uri content_url = Uri.parse(App.BASE_DOMAIN+"/"+result.getResultInfo());   
		            intent.setData(content_url);  
		            startActivity(intent);  
				}
			}
		}
			
	}


	
}
