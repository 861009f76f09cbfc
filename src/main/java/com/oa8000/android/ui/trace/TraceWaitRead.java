/*
 * Displays a trace form for reading, with its attachments, and lets the user save a reading
 * remark. onCreate builds the navigation, configures two WebViews (an inline one and a hidden
 * full-screen one) and then starts GetTraceDetailTask with ids taken from the launching intent.
 * That task makes three web-service calls in order; on success it loads the form into both
 * WebViews, fills the title, buttons and attachment list, and sizes the inline view. Saving the
 * remark runs a second background call and leaves the screen when the server answers with an empty
 * string. fullScreenFlag records which of the two WebViews is showing.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.HiTraceManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.Trace;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.ui.message.MessageShowList;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives its own footer and navigation clicks through onClick, dispatching on the view id.
 */
public class TraceWaitRead extends BaseAct implements View.OnClickListener  {
	private TextView tv;
	private String formUrl;
	private WebView mWebView;
	private LinearLayout loadTipLayout;
	private LinearLayout traceViewLayout;
	private LinearLayout traceMindLayout;
	private String traceInstanceIndexId;
	private Trace trace;
	private TextView tvNavigationSecond;
	private AttachListView attachListView;
	private ArrayList<AttachFile> mFiles = new ArrayList<AttachFile>();
	/**
	 * Starts as the value from the intent bundle; GetTraceDetailTask replaces it with the server's
	 * handout id when that call returns non-null, and saveHandoutMind sends it.
	 */
	private String traceHandoutId;
	private EditText traceMind;
	private ScrollView scrollView;
	private int height;
	private GetTraceDetailTask getTraceDetailTask;
	/**
	 * True while mWebView1 is shown in place of traceWebViewLayout; the btn_nv_home case in
	 * onClick flips between the two modes.
	 */
	private boolean fullScreenFlag;
	private WebView mWebView1;
	private int width;
	private TextView btnHome;
	private Button viewContenBtn;
	/**
	 * Selects which list doBack returns to; false when the intent has no "fromMessage" extra.
	 */
	private Boolean fromMessage;
	private LinearLayout traceWebViewLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The UI is built only when there is no saved state or the saved state has no "quit"
		// string; otherwise the activity shows no content of its own.
		if (null == savedInstanceState || null == savedInstanceState.getString("quit")) {
			setContentView(R.layout.trace_wait);
			traceWebViewLayout=(LinearLayout)findViewById(R.id.trace_main_layout);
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
	
	private void initNavigation(){		
		//左侧按钮事件
		initFooterView();
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		//二级导航文本
		tvNavigationSecond = (TextView)findViewById(R.id.tv_navigation_second);
		//全屏按钮
		btnHome = (TextView)findViewById(R.id.btn_nv_home);
		//查看内容按钮
		viewContenBtn = (Button)findViewById(R.id.footer_right1);
		viewContenBtn.setOnClickListener(this);
		viewContenBtn.setText(R.string.check_doc_content);
		//右侧按钮事件
		oaBtn.setBackgroundDrawable(null);
		oaBtn.setOnClickListener(this);
		oaBtn.setText(R.string.save);
		footerRightImge.setVisibility(View.VISIBLE);
	}
	
	private void init() {
		traceMind = (EditText)findViewById(R.id.trace_wait_trace_mind);
		scrollView = (ScrollView)findViewById(R.id.trace_wait_scroll_view);
		DisplayMetrics  dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
	}
	
	private void initWebView() {
		//加载body
		mWebView = (WebView)findViewById(R.id.trace_webview);		
		//支持javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// 支持缩放
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		// 按屏幕密度设置默认缩放方式
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		// MEDIUM stays in place for densities other than the three listed, such as xhdpi, because
		// the default branch changes nothing.
		WebSettings.ZoomDensity dens = WebSettings.ZoomDensity.MEDIUM;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			dens = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			dens = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			dens = WebSettings.ZoomDensity.FAR;
			break;
		default:
			break;
		}
		mWebView.getSettings().setDefaultZoom(dens);
		// Both WebViews start at 80 percent scale, and both use the same zoom density.
		mWebView.setInitialScale(80);
		// 将图片调整到适合webView的大小
        mWebView.getSettings().setUseWideViewPort(true);
        
        //加载页面loading
		loadTipLayout = (LinearLayout)findViewById(R.id.layout_load_tip);
		
		traceViewLayout = (LinearLayout)findViewById(R.id.trace_webview_layout);
		loadTipLayout = (LinearLayout)findViewById(R.id.layout_load_tip);
		tv = (TextView) findViewById(R.id.txt_web_view_loading);
		// Both WebViews report progress into the same tv and loadTipLayout, so whichever one
		// reaches 100 hides the loading tip, even while the other is still loading.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				App.Logger.e("HTOA DEBUG TAG:", "progress:" + progress);
				tv.setText(getString(R.string.trace_view_loading) + progress + "%");
				if (progress == 100) {
					loadTipLayout.setVisibility(View.GONE);
				}
			}
		});
		
		//全屏webView
		mWebView1 = (WebView)findViewById(R.id.trace_webview1);
		// The full-screen view starts hidden and is shown only by fullScreen.
		mWebView1.setVisibility(View.GONE);
		//支持javascript
		mWebView1.getSettings().setJavaScriptEnabled(true);
		
		// 支持缩放
		mWebView1.getSettings().setBuiltInZoomControls(true);
		mWebView1.getSettings().setSupportZoom(true);
		
		mWebView1.getSettings().setDefaultZoom(dens);
		mWebView1.setInitialScale(80);
		// 将图片调整到适合webView的大小
		mWebView1.getSettings().setUseWideViewPort(true);
		// Unlike the inline view, this one also uses overview mode, so a wide page is first shown
		// zoomed out to the view's width.
		mWebView1.getSettings().setLoadWithOverviewMode(true);
		mWebView1.setWebChromeClient(new WebChromeClient() {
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
	
	private void initData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		fromMessage = intent.getBooleanExtra("fromMessage", false);
		// The launching intent must carry a "bundle" extra, because it is read here without a null
		// check.
		traceInstanceIndexId = bundle.getString("traceInstanceIndexId");
		traceHandoutId = bundle.getString("traceHandoutId");
		getTraceDetailTask = new GetTraceDetailTask();
		getTraceDetailTask.execute();
		
	}


	/**
	 * Makes three calls in order: the template URL, the button and trace map, and the handout id.
	 * A timeout in any of them goes to alertTimeout and returns null, so onPostExecute leaves the
	 * screen through doBack.
	 */
	private class GetTraceDetailTask extends AsyncTask<Void, Void, HashMap<String, Object>>{


		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			HashMap<String, Object> returnMap = null;
			String url = null;
			try {
				url = HiTraceManagerWs.openTraceTemplate(traceInstanceIndexId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
				return null;
			}	
			try {
				returnMap = HiTraceManagerWs.getTraceButtonShow(traceInstanceIndexId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
				return null;
			}	
			
			try {
				// This runs on the background thread and overwrites the id from the intent only
				// when a result comes back.
				TraceResult resultHandout = HiTraceManagerWs.getTraceHandoutId(traceInstanceIndexId);
				if(resultHandout != null){
					traceHandoutId = resultHandout.getResultInfo();
				}
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
				return null;
			}
			// A null map from getTraceButtonShow is passed on as null and leads to doBack, just
			// like a timeout. Otherwise the URL is stored under "url", next to the map's own
			// "trace" entry.
			if(null == returnMap){
				return returnMap;
			}else{
				returnMap.put("url", url);
			}
			return returnMap;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result){
			
			if(null == result){
				doBack();
			}else{
				// The header button is hidden and given the full-screen icon, matching
				// fullScreenFlag being false.
				btnHome.setVisibility(View.GONE);
				btnHome.setText("");
				btnHome.setBackgroundResource(R.drawable.full_screen);
				formUrl = (String)result.get("url");
				// formUrl is relative: with formUrl "a/b" both views load BASE_DOMAIN + "/a/b", so
				// the full-screen view already holds the page when it is first shown.
				mWebView.loadUrl(App.BASE_DOMAIN + "/" + formUrl);
				mWebView1.loadUrl(App.BASE_DOMAIN + "/" + formUrl);
				trace = (Trace)result.get("trace");
				// A map with no "trace" entry shows the load-failure view, although both pages are
				// still loading.
				if(null == trace){
					setLoadFailView();
				} else {			
					tvNavigationSecond.setText(trace.getTitle());
					
					//显示查看内容
					if(trace.getDocFlag()){
						// The view-content button appears only when the trace's doc flag is true.
						viewContenBtn.setVisibility(View.VISIBLE);
						agreeLayout.setOnClickListener(TraceWaitRead.this);
					}
					//底部按钮显示
					oaBtn.setVisibility(View.VISIBLE);
					oaLayout.setOnClickListener(TraceWaitRead.this);
					
					mRlLoading.setVisibility(View.GONE);
					
					// The list is cleared first, so running this again does not add the same
					// attachments twice.
					mFiles.clear();
					if(trace.getAttachments() != null) {
						mFiles.addAll(trace.getAttachments());
					}
					
					attachListView = new AttachListView(TraceWaitRead.this, mFiles, false, true);
					attachListView.setDownloadPathData("Trace", traceInstanceIndexId);
					scrollView.scrollTo(0, 0);
					// This must come after attachListView is created, because setWebViewHeight
					// asks it for the row heights.
					setWebViewHeight();
				}
				
			}
		}
		
	}
	
	
	@Override
	protected void doBack() {
		// Opens the list matching where the screen was entered from and finishes this activity,
		// then lets the base class run its own back handling.
		if(fromMessage){
			Intent intent = new Intent(this, MessageShowList.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(this, TraceShowList.class);
			startActivity(intent);
			finish();
		}
		super.doBack();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Regaining focus releases the single-click lock, so buttons respond again after a
			// dialog or another activity closes.
			SingleClickSync.clickUnlock(this);
		}
	}
	
	@Override
	protected void refresh() {
		super.refresh();
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	@Override
	public void onClick(View v) { 
		// Taps that come too fast after the previous one are ignored, so one touch cannot trigger
		// a save or a download twice.
		if (SingleClickSync.isFastDoubleClick()) return;
		switch (v.getId()) {
		case R.id.footer_left:
		case R.id.footer_left_layout:{
			doBack();
		}
			break;
		case R.id.footer_right2:
		case R.id.footer_right2_layout:{
			//意见保存
			saveHandoutMind();
		}
			break;
		case R.id.btn_nv_home:{
			//全屏
			if(fullScreenFlag){
				exitFullScreen();
			} else {
				fullScreen();
			}
		}
			break;
		case R.id.footer_right1_layout:
		case R.id.footer_right1:{
			//查看内容
			if(trace == null || trace.getDocFile() == null) {
				CommToast.show(this, R.string.no_trace_content);
			} else {
				String path = Util.getDownLoadSavePath("Trace", traceInstanceIndexId, "traceContent");
				FileOperation.downloadTraceContent(this, trace.getDocFile(), traceInstanceIndexId, path);
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 意见保存
	 */
	private void saveHandoutMind(){
		if (SingleClickSync.isFastDoubleClick()) return;
		new SpinnerProgressTask<Void, String>(this, R.string.wait, R.string.wait) {
			@Override
			protected String doInBackground(Void... p) {
				//批註内容 
				String tracemind = traceMind.getText().toString();

				String result = null;
				try {
					result = HiTraceManagerWs.saveHandoutMind(traceHandoutId, tracemind);
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result){
				super.onPostExecute(result);
				// Null means a timeout or no answer and shows a failure toast. Any other non-empty
				// string is shown to the user as the server's message. Only an empty string counts
				// as success and returns to the list.
				if(null == result){
					CommToast.show(TraceWaitRead.this, R.string.operation_failure);
				} else if(!"".equals(result)){
					CommToast.show(TraceWaitRead.this, result);
				} else {
					doBack();
				}
			}

		}.execute();
	}
	
	/**
	 * Gives the inline view whatever height is left after 130dp, the first two attachment rows and
	 * the remark box. Example: 1920px screen, 130dp = 390px at density 3, two rows of 150px, box
	 * 200px gives 1920-390-300-200 = 1030px.
	 */
	private void setWebViewHeight(){
		int webViewHeight;
		DisplayMetrics  dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		//附件listView计算
		int firstAttachItemHeight = 0;
		int secondAttachItemHeight = 0;
		if(mFiles.size() > 0) {
			firstAttachItemHeight = attachListView.getItemHeight(0);
		}
		if(mFiles.size() > 1) {
			secondAttachItemHeight = attachListView.getItemHeight(1);
		}
		//阅读批注框
		traceMindLayout = (LinearLayout)findViewById(R.id.trace_wait_trace_mind_layout);
		// measure(0, 0) passes UNSPECIFIED specs, so the box reports its natural content height
		// before any layout pass has run.
		traceMindLayout.measure(0, 0);
		int mindHeight = traceMindLayout.getMeasuredHeight();
		webViewHeight = screenHeight - Util.dip2px(
				this, 130) - firstAttachItemHeight - secondAttachItemHeight - mindHeight;
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) traceViewLayout.getLayoutParams(); //取控件当前的布局参数
		linearParams.height = webViewHeight;// 控件的高强制设成计算值
		traceViewLayout.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

		
		int scrollViewHeight = 0;
		// The attachment area is sized to show at most two rows; further attachments must be
		// scrolled to.
		if(mFiles.size() >= 2){
			scrollViewHeight = firstAttachItemHeight + secondAttachItemHeight;
		}else if(mFiles.size() > 0){
			scrollViewHeight = firstAttachItemHeight;
		}
		LinearLayout.LayoutParams scrollViewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				scrollViewHeight);
		scrollView.setLayoutParams(scrollViewLayout);
		
		// With no attachments the height is 0, and the empty scroll view is removed from the
		// layout.
		if(scrollViewHeight == 0) {
			scrollView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Sizes the full-screen view to the screen height minus 130dp, hides the inline layout, sets
	 * the flag and switches the button icon to exit full screen.
	 */
	private void fullScreen() {
		DisplayMetrics  dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int lf_view_height=dm.heightPixels;
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mWebView1.getLayoutParams(); //取控件当前的布局参数
		linearParams.height = lf_view_height - Util.dip2px(
				this, 130);// 控件的高强制设成计算值
		mWebView1.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
		traceWebViewLayout.setVisibility(View.GONE);
		fullScreenFlag = true;
		btnHome.setBackgroundResource(R.drawable.exit_full_screen);
		mWebView1.setVisibility(View.VISIBLE);
	}
	
	private void exitFullScreen(){
		// Shows the footer again, restores the inline layout and hides the full-screen view,
		// reversing fullScreen.
		RelativeLayout footer = (RelativeLayout)findViewById(R.id.footer);
		footer.setVisibility(View.VISIBLE);
		fullScreenFlag = false;
		traceWebViewLayout.setVisibility(View.VISIBLE);
		btnHome.setBackgroundResource(R.drawable.full_screen);
		mWebView1.setVisibility(View.GONE);
	}
	
	/**
	 * On ACTION_DOWN, if isFastDoubleClickForTrace reports a quick repeat, it enters full screen.
	 * It returns false, so the touch is still passed on to the view.
	 */
	private class MyTouchListener implements View.OnTouchListener{
		public boolean onTouch(View view, MotionEvent event){
			switch (event.getAction()) {  
			case MotionEvent.ACTION_DOWN:  
			    if (SingleClickSync.isFastDoubleClickForTrace()) {
			    	fullScreen();
			    }  
			    break;  
			}  
			return false;
		}
	}
}
