/*
 * Shows one custom HTML module in a WebView. The "count" intent extra picks an entry from
 * App.htmlModule, and that entry is split on "_" into a title and a path loaded under
 * App.BASE_DOMAIN. The loading text shows the percentage until it reaches 100, and the footer and
 * desktop buttons return home through executePublicBackHome.
 */
package com.oa8000.android.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;

public class TestActivity extends BaseAct implements View.OnClickListener {

	private int modelCount;
	private int width;
	private WebView mWebView;
	private TextView tv; // 加载状态显示
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is built only when there is no saved state or that state has no "quit" entry.
		if (savedInstanceState == null
				|| savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.test_layout);
			initLoadingView();
			initData();
		}
	}

	private void initData() {
	
		// Without the extra, index 0 is used, which is the first module.
		modelCount = getIntent().getIntExtra("count", 0);
		title = ((TextView) findViewById(R.id.tv_navigation_second));
		// initFooterView runs before the inherited backLayout and backBtn get their listeners
		// below.
		initFooterView();
		ImageView desktop = (ImageView) findViewById(R.id.desktop);
		desktop.setVisibility(View.VISIBLE);
		desktop.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.txt_web_view_loading);

		mWebView = (WebView) findViewById(R.id.web_view);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		WebSettings.ZoomDensity zoomDensity;
		int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
		// DENSITY_LOW is 120 dpi and DENSITY_HIGH is 240 dpi, so 120 dpi or less gives CLOSE, 121
		// to 239 gives MEDIUM, and 240 or more gives FAR.
		if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
		} else if (densityDpi > DisplayMetrics.DENSITY_LOW
				&& densityDpi < DisplayMetrics.DENSITY_HIGH) {
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		} else {
			zoomDensity = WebSettings.ZoomDensity.FAR;
		}
		// The result is the width scaled against a 720-pixel reference at 80 percent: 1080 * 100 *
		// 80 / 720 / 100 = 120, and a width of 720 gives 80.
		int changeScale = width * 100 * 80 / 720 / 100;
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultZoom(zoomDensity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setInitialScale(changeScale);
		// 使用软件渲染
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		mWebView.setWebChromeClient(new TestWebChromeClient());
		init();
		
	}

	public void init() {
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		initLoadingHide();

		String url;
		// An entry "Name_page.html" sets the title to "Name" and loads BASE_DOMAIN + "/page.html".
		// An entry with no "_" only sets the title, and any part after a second "_" is ignored.
		String parms[] = App.htmlModule.get(modelCount).split("_");
		title.setText(parms[0]);
		if (parms.length > 1) {
			url = parms[1];
			
			if (url != null) {
				mWebView.loadUrl(App.BASE_DOMAIN + "/" + url);
			}
		}

	}
	
	class TestWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			tv.setText(getString(R.string.trace_view_loading) + newProgress
					+ "%");
			if (newProgress == 100) {
				tv.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The footer-left layout, the footer-left button and the desktop icon all return home; any
		// other view does nothing.
		switch (v.getId()) {
		case R.id.footer_left_layout:
		case R.id.footer_left:
		case R.id.desktop:
			executePublicBackHome();
			break;
		default:
			break;
		}
	}
}
