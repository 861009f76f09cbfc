/*
 * Shows one workflow item waiting for the user's decision and submits that decision with an
 * opinion, attachments and an optional handwritten signature. onCreate builds the views and reads
 * the intent, then GetTraceDetailTask fetches the form URL and the button settings. Its
 * onPostExecute loads the form into two WebViews, labels the agree button and builds the action
 * menu from the Trace flags. onClick dispatches both footer buttons and menu picks. A confirmed
 * decision goes through saveTraceMind, and the server's target in the reply picks the next
 * activity. That activity receives the current opinion text and mFiles, and this one finishes.
 */
package com.oa8000.android.ui.trace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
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
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.model.Trace;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.signature.activity.SignatureCommonActivity;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.ui.common.AttachSelectorDialog;
import com.oa8000.android.ui.common.FileListAct;
import com.oa8000.android.ui.common.FileOperation;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.ui.doc.DocCategory;
import com.oa8000.android.ui.message.MessageShowList;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公共的流程状态(即待审状态)
 */
public class TraceWait extends BaseAct implements View.OnClickListener {
	/** 选择本地文件返回码 */
	private static final int REQUEST_CODE_ATTACH_LOCAL_FILE = 100;
	/** 流程返回的结果为自由节点设置跳转 */
	public final static String TARGET_FREE = "FREE";
	/** 流程返回的结果为分支流转 */
	public final static String TARGET_STEP = "STEP";
	/** 流程返回的结果为多人审批 */
	public final static String TARGET_USER = "USER";
	/** 流程返回的结果为角色审批 */
	public final static String TARGET_ROLE = "SELECTROLE";
	/** 流程返回的结果为角色审批 */
	public final static String TARGET_CREATER_ROLE = "SELECTROLEFORCREATER";
	/** 流程返回的结果为复杂流程分发流转 */
	public final static String TARGET_CON = "CON";
	/** 同意或废弃 */
	public final static int STATE_AGREE = 0;
	/** 不同意或驳回 */
	public final static int STATE_DISAGREE = 1;
	/** 已阅 */
	public final static int STATE_READ = 2;
	/** 批示或核稿 */
	public final static int STATE_PROOF = 3;
	/** 分发或确认完成 */
	public final static int STATE_DISTRIBUTE = 6;
	/** 完结 */
	public final static int STATE_FINISH = 7;
	/** 追加 */
	public final static int STATE_ADD = 8;
	/** 文件上传 */
	public final static int STATE_UPLOAD = 9;
	/** 背景 */
	private LinearLayout traceMainLayout;
	/** 标题 */
	private TextView traceTitle;
	/** 同意或阅读按钮 */
	private Button agreeBtn;
	/** 全屏按钮 */
	private TextView btnHome;
	/** 流程操作按钮 */
	private MenuListView menu;
	/** 表单文件地址 */
	private String formUrl;
	/** 流程链接Id */
	private String traceInstanceIndexId;
	/** 意见输入 */
	private EditText traceMind;
	/** 附件列表 */
	private AttachListView attachListView;

	/** 请求流程详情的任务 */
	private GetTraceDetailTask getTraceDetailTask;
	/** 获取链接任务 */
	private TraceEditUrlTask traceEditUrlTask;
	/** 流程对象 */
	private Trace trace;
	/** 流程返回的对象 */
	private TraceFreeStep mFreeStepSetting;
	/**
	 * True once a signature has come back from the signature screen. Clicks on sign_logo open the
	 * cancel dialog only while this is set, and CancelSignOkOnClickListener clears it.
	 */
	private boolean isShowSign;

	/** 标识用 当flag为true时代表当前是全屏状态 为false时代表非全屏显示 */
	private boolean fullScreenFlag;

	/** 屏幕高度宽度 */
	private int height, width;
	/** 签名标识控件 */
	private TextView signTextView;
	/** 行文内容 */
	private WebView mWebView;
	/**
	 * Second WebView that loads the same form URL. It stays hidden until fullScreen shows it,
	 * sized to almost the full screen height.
	 */
	private WebView mWebView1;
	/**
	 * Holds the main form view. setWebViewHeight gives it whatever height is left after the
	 * attachments and the opinion area.
	 */
	private LinearLayout traceViewLayout;
	/**
	 * Looked up and measured in setWebViewHeight only, to take the opinion area's height out of
	 * the form height.
	 */
	private LinearLayout traceMindLayout;
	/**附件**/
	private ArrayList<AttachFile> mFiles = new ArrayList<AttachFile>();
	/**
	 * An empty string means no signature. Set from the signature screen's result, sent with every
	 * non-finish submission and reset to empty when the signature is cancelled.
	 */
	private String signImagePath = "";
	/**
	 * Request code for SignatureCommonActivity, matched in onActivityResult.
	 */
	private final int SIGNATURE_REQUEST_CODE = 20;
	/**
	 * Progress overlay for mWebView. Its chrome client hides it at 100 percent.
	 */
	private LinearLayout loadTipLayout;
	private TextView tv;
	private ScrollView scrollView;
	/** 第二个webView模拟进度 */
	private LinearLayout loadTipLayout1;
	/**
	 * Progress text for mWebView1.
	 */
	private TextView tv1;
	/**
	 * Set once mWebView1 reports 100 percent, so fullScreen does not show that view's progress tip
	 * again after loading ends.
	 */
	private boolean loadOverFlag = false;
	/**是否来自消息中**/
	private boolean fromMessage;
	
	/**
	 * Order matters: init fills width and height before initWebView computes the initial scale
	 * from width. initData starts the detail task last, because its onPostExecute uses the views
	 * created above.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup runs only on a fresh start or when the saved state has no "quit" string. Otherwise
		// the content view is never set.
		if (savedInstanceState == null || savedInstanceState.getString("quit") == null) {
			setContentView(R.layout.trace_wait);
			traceMainLayout = (LinearLayout) findViewById(R.id.trace_main_layout);
			initNavigation();
			// 初始化定义Loading Layout对象
			initLoadingView();
			init();
			initWebView();
			initData();
		}
	}

	/**
	 * Only delegates. Nothing is reloaded when the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化导航条/页头
	 */
	private void initNavigation() {
		// The footer views (backLayout, agreeLayout, oaLayout, footerRightImge) are inherited
		// fields. This activity is set as their click listener so that onClick can dispatch them
		// by view id.
		initFooterView();
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		traceTitle = (TextView) findViewById(R.id.tv_navigation_second);
		btnHome = (TextView) findViewById(R.id.btn_nv_home);
		// Hidden here and again after the detail loads. The full-screen toggle in onClick still
		// handles its id.
		btnHome.setVisibility(View.GONE);
		agreeBtn = (Button) findViewById(R.id.footer_right1);
		agreeBtn.setVisibility(View.VISIBLE);
		agreeBtn.setOnClickListener(this);
		agreeLayout.setOnClickListener(this);
		oaLayout.setOnClickListener(this);
		footerRightImge.setVisibility(View.VISIBLE);
	}

	private void init() {
		traceMind = (EditText) findViewById(R.id.trace_wait_trace_mind);
		scrollView = (ScrollView) findViewById(R.id.trace_wait_scroll_view);
		// 获取屏幕宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		// Screen pixels kept for later: width sets the WebView initial scale, and height sets the
		// form and full-screen heights.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.trace_webview);
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Density buckets: 120 dpi or lower gives CLOSE, 121 to 239 gives MEDIUM, 240 or higher
		// gives FAR. For example, 160 dpi gives MEDIUM and 480 dpi gives FAR.
		if (screenDensity <= 120) {
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
		} else if (screenDensity > 120 && screenDensity < 240) {
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		} else {
			zoomDensity = WebSettings.ZoomDensity.FAR;
		}

		// 设置显示比例 重点
		int changeScale = (width * 80) / 720;
		mWebView.getSettings().setDefaultZoom(zoomDensity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// changeScale is (width * 80) / 720 in integer math, so 720 px gives 80 percent, 1080 px
		// gives 120, and 480 px gives 53 after truncation.
		mWebView.setInitialScale(changeScale);

		loadTipLayout = (LinearLayout) findViewById(R.id.layout_load_tip);
		traceViewLayout = (LinearLayout) findViewById(R.id.trace_webview_layout);

		tv = (TextView) findViewById(R.id.txt_web_view_loading);
		signTextView = (TextView) findViewById(R.id.sign_logo);
		signTextView.setOnClickListener(this);
		// Shows the load percentage in tv and hides the overlay when progress reaches 100.
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				App.Logger.e("HTOA DEBUG TAG:", "progress:" + newProgress);
				tv.setText(getString(R.string.trace_view_loading) + newProgress + "%");
				if (newProgress == 100) {
					loadTipLayout.setVisibility(View.GONE);
				}
			}
		});

		// Repeats the zoom and scale settings and also turns on the built-in zoom controls.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultZoom(zoomDensity);
		mWebView.setInitialScale(changeScale);

		// Set up like the main view but with overview mode on. It starts hidden together with its
		// own loading tip.
		mWebView1 = (WebView) findViewById(R.id.trace_webview1);
		mWebView1.setVisibility(View.GONE);
		mWebView1.getSettings().setJavaScriptEnabled(true);
		mWebView1.getSettings().setBuiltInZoomControls(true);
		mWebView1.getSettings().setSupportZoom(true);
		mWebView1.getSettings().setDefaultZoom(zoomDensity);
		mWebView1.setInitialScale(changeScale);
		mWebView1.getSettings().setUseWideViewPort(true);
		mWebView1.getSettings().setLoadWithOverviewMode(true);
		loadTipLayout1 = (LinearLayout) findViewById(R.id.layout_load_tip1);
		loadTipLayout1.setVisibility(View.GONE);
		tv1 = (TextView) findViewById(R.id.txt_web_view_loading1);
		
		// Same progress display as the main view. Reaching 100 also sets loadOverFlag, which
		// fullScreen reads.
		mWebView1.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				App.Logger.e("HTOA DEBUG TAG:", "progress:" + newProgress);
				tv1.setText(getString(R.string.trace_view_loading) + newProgress + "%");
				if (newProgress == 100) {
					loadTipLayout1.setVisibility(View.GONE);
					loadOverFlag = true;
				}
			}
		});
		
		
	}

	/**
	 * 获取流程实例Id
	 */
	private void initData() {
		Intent intent = getIntent();
		// The "bundle" extra must be present: getString is called on it without a null check.
		Bundle b = intent.getBundleExtra("bundle");
		fromMessage = intent.getBooleanExtra("fromMessage", false);//判断来自消息中心
		traceInstanceIndexId = b.getString("traceInstanceIndexId");
		// When this extra is present, its attachment JSON replaces the trace's own attachments in
		// GetTraceDetailTask.
		mFreeStepSetting = (TraceFreeStep) getIntent().getSerializableExtra("param");
		getTraceDetail();
	}

	/**
	 * 按下返回键的回调方法
	 */
	@Override
	protected void doBack() {
		// Returns to the list this item was opened from: the message list when fromMessage is set,
		// otherwise the trace list. In both cases this activity then finishes.
		if (fromMessage) {
			Intent intent = new Intent(this, MessageShowList.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, TraceShowList.class);
			startActivity(intent);
			finish();
		}
		super.doBack();
	}

	@Override
	protected void refresh() {
		super.refresh();
		
	}

	/**
	 * 添加keyDown事件
	 */
	@Override
	public void onBackPressed() {
		// While full screen is on, back only leaves full screen and does not leave the screen.
		if (fullScreenFlag) {
			this.exitFullScreen();
		} else {
			this.doBack();
		}
	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		// Fast repeated clicks are ignored. The popup menu is closed first, so picking any entry
		// also dismisses it.
		if (!SingleClickSync.isFastDoubleClick()) {
			if (menu != null) {
				menu.dismiss();
			}

			// Cases keyed by R.string ids match the CustomMenuItem ids built in
			// GetTraceDetailTask, where this activity is passed as the menu's listener. Cases
			// keyed by R.id are the footer and header views.
			int item = v.getId();
			switch (item) {
			case R.string.local_upload:// 本地上传
				// The static selection mode is set before FileListAct starts. The chosen file
				// comes back under REQUEST_CODE_ATTACH_LOCAL_FILE.
				FileListAct.MODE = FileListAct.Mode.MD_SINGLE_SELECT;
				Intent intent = new Intent(this, FileListAct.class);
				startActivityForResult(intent, REQUEST_CODE_ATTACH_LOCAL_FILE);
				break;
			case R.string.file_center_upload:// 文件中心上传
				DocCategory.fromWhere = 7;
				// The dialog receives the files already attached, as a JSON string.
				new AttachSelectorDialog(TraceWait.this, Util.getFileJSONArrayString(mFiles)).select();
				break;
			case R.string.signature:// 签名
				// Without a signature the signature screen opens straight away. Otherwise
				// showAlertDialog asks whether to replace the existing one.
				if (signImagePath == null || "".equals(signImagePath)) {
					getSignaturePath();
				} else {
					showAlertDialog();
				}
				break;
			case R.string.check_form_content:// 表单内容
				// A new task is created on each click because an AsyncTask instance can only be
				// executed once.
				traceEditUrlTask = new TraceEditUrlTask();
				traceEditUrlTask.execute();
				break;
			case R.string.check_doc_content:// 文档内容
				// This entry exists only after the detail has loaded, so trace is set here. A
				// missing document file shows a toast instead of a download.
				if (trace.getDocFile() == null) {
					CommToast.show(TraceWait.this, R.string.no_trace_content);
				} else {
					String downLoadSavePath = Util.getDownLoadSavePath("Trace", traceInstanceIndexId, "traceContent");
					FileOperation.downloadTraceContent(TraceWait.this, trace.getDocFile(), traceInstanceIndexId, downLoadSavePath);
				}
				break;
			case R.string.approve_record:// 审批记录
				intent = new Intent(this, TraceHistoryRecord.class);
				intent.putExtra("traceInstanceIndexId", traceInstanceIndexId);
				startActivity(intent);

				break;
			case R.string.disagree:// 不同意
				// State codes passed to saveTraceMind: 1 is disagree, 7 finishes the trace
				// (confirmed under the agree label), 2 is read, 3 is check and 0 is agree.
				clickBtn(1, R.string.disagree);
				break;
			case R.string.back_to_last:// 退回上一步
				backStep();
				break;
			case R.string.complete:// 完结
				clickBtn(7, R.string.agree);
				break;
			case R.string.undertake_info:// 办理人信息
				undertakeInfo();
				break;
			case R.string.add_before:// 前加签
				actAddPathBtn("before");
				break;
			case R.string.add_after:// 后加签
				actAddPathBtn("after");
				break;
			case R.string.trace_secret:// 设置秘密级别
				secret();
				break;
			case R.id.footer_left_layout:
			case R.id.footer_left: // 返回
				doBack();
				break;
			case R.id.btn_nv_home: // 全屏
				if (fullScreenFlag) {
					exitFullScreen();// 退出全屏切换到非全屏模式
				} else {
					fullScreen();// 全屏显示表单内容
				}
				break;
			case R.id.footer_right1_layout:
			case R.id.footer_right1:
				// 同意
				if (trace == null) {
					break;
				}
				// Distribution wins over everything else. Otherwise the state is chosen by
				// comparing the button label set in GetTraceDetailTask. For example, when
				// isReadFlg is set the label becomes the read text, so state 2 is sent.
				if (trace.isHandOutFlg()) {
					traceHandout();
				} else if (agreeBtn.getText().equals(getResources().getString(R.string.read))) {
					clickBtn(2, R.string.read);
				} else if (agreeBtn.getText().equals(getResources().getString(R.string.check_trace))) {
					clickBtn(3, R.string.check_trace);
				} else {
					clickBtn(0, R.string.agree);
				}
				break;
			case R.id.sign_logo:// 取消签名
				// The dialog appears only while a signature is shown.
				if (isShowSign) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("确认取消签名？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new CancelSignOkOnClickListener());
					builder.setNegativeButton("取消", new CancelSignCancelOnClickListener());
					builder.show();
				}

				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * 取消签名确认按钮
	 */
	class CancelSignOkOnClickListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			/*
			 * 设置取消签名的JS方法
			 */
			if (signImagePath != null && !"".equals(signImagePath)) {
				// The form's deleteSignForTrace script runs only when a signature path exists. The
				// icon, flag and path are reset in either case.
				mWebView.loadUrl(String.format("javascript:deleteSignForTrace()"));
			}
			signTextView.setBackgroundResource(R.drawable.no_signed);
			isShowSign = false;
			signImagePath = "";
			dialog.dismiss();
		}

	}

	/**
	 * 取消签名取消按钮
	 */
	class CancelSignCancelOnClickListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

		}

	}

	/**
	 * 办理人信息
	 */
	private void undertakeInfo() {
		Intent intent = new Intent(this, TraceUndertakeInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("traceInstanceIndexId", traceInstanceIndexId);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * The drawn signature returns through onActivityResult with SIGNATURE_REQUEST_CODE.
	 */
	private void getSignaturePath() {
		Intent inten = new Intent(this, SignatureCommonActivity.class);
		startActivityForResult(inten, SIGNATURE_REQUEST_CODE);
	}

	/**
	 * Shown only when a signature already exists. Choosing replace opens the signature screen
	 * again; the other button just closes the dialog.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.prompt));
		alert.setMessage(getResources().getString(R.string.sign_notice));
		alert.setPositiveButton(getResources().getString(R.string.replace), new DialogListener(true));
		alert.setNegativeButton(getResources().getString(R.string.unreplace), new DialogListener(false));
		alert.create();
		alert.show();
	}

	/**
	 * One class serves both buttons: isYes decides whether the signature screen opens before the
	 * dialog closes.
	 */
	class DialogListener implements android.content.DialogInterface.OnClickListener {

		boolean isYes;

		public DialogListener(boolean isYes) {
			this.isYes = isYes;
		}

		public void onClick(DialogInterface dialog, int which) {
			if (isYes) {
				getSignaturePath();
			}
			dialog.dismiss();
		}
	}

	/**
	 * 同意/不同意/已阅
	 */
	private void clickBtn(final int state, final int showMsgId) {
		// Asks for confirmation, then submits. onDismiss releases the SingleClickSync lock for
		// this activity, and onOk passes the chosen state to saveTraceMind.
		new PromptOkCancel(this) {
			protected void onDismiss(){
				SingleClickSync.clickUnlock(TraceWait.this);
			}
			@Override
			protected void onOk() {
				saveTraceMind(state);// 保存意见
			}

		}.show(showMsgId, R.string.decide_do_something);
	}

	/**
	 * 分发
	 */
	private void traceHandout() {
		// Hands distribution to TraceHandout together with the typed opinion and the attachments
		// as JSON, then finishes.
		Intent intent = new Intent(this, TraceHandout.class);
		intent.putExtra("traceInstanceIndexId", traceInstanceIndexId);
		intent.putExtra("traceMind", traceMind.getText().toString());
		intent.putExtra("attachFile", Util.getFileJSONArrayString(mFiles));
		startActivity(intent);
		finish();
	}

	/**
	 * 退回上一步
	 */
	private void backStep() {
		Bundle b = new Bundle();
		b.putString("traceInstanceIndexId", traceInstanceIndexId);
		// The opinion is added only when it is non-empty. Unlike the other hand-offs, attachments
		// are not put in this bundle.
		if (traceMind.getText().toString() != null && traceMind.getText().toString().length() > 0) {
			b.putString("traceMind", traceMind.getText().toString());
		}
		Intent intent = new Intent(this, TraceBackStep.class);
		intent.putExtra("bundle", b);
		startActivity(intent);
		finish();
	}

	/**
	 * 前后加签/追加处理
	 */
	private void actAddPathBtn(String addType) {
		Bundle b = new Bundle();
		b.putString("traceInstanceIndexId", traceInstanceIndexId);
		// addType is "before" or "after", matching the two add-tag menu entries.
		b.putString("addType", addType);
		b.putString("attachFile", Util.getFileJSONArrayString(mFiles));
		b.putString("traceMind", traceMind.getText().toString());
		Intent intent = new Intent(this, TraceAddTag.class);
		intent.putExtra("bundle", b);
		startActivity(intent);
		finish();
	}

	/**
	 * 获取流程详情
	 */
	private void getTraceDetail() {
		// Reads the same bundle id as initData, so the task always uses the id from the intent.
		traceInstanceIndexId = getIntent().getBundleExtra("bundle").getString("traceInstanceIndexId");
		getTraceDetailTask = new GetTraceDetailTask();
		getTraceDetailTask.execute();
	}

	/**
	 * 保存意见
	 */
	private void saveTraceMind(final int state) {
		// Runs the submission in the background behind a spinner and picks the next screen from
		// the server's reply.
		new SpinnerProgressTask<Void, TraceFreeStep>(this, R.string.wait, R.string.wait) {

			@Override
			protected TraceFreeStep doInBackground(Void... params) {
				// 下一步调用新的流程
				TraceFreeStep step = null;
				String mind = traceMind.getText().toString();
				// State 7 calls actFinishForPhone without the signature. All other states call
				// saveTraceMind with the state code and signImagePath.
				if (state == 7) {
					try {
						step = HiTraceManagerWs.actFinishForPhone(traceInstanceIndexId, mind, mFiles);
					} catch (OaSocketTimeoutException e) {
						// After a timeout, alertTimeout is called and step stays null, which
						// onPostExecute reports as an operation failure.
						alertTimeout(e);
					}
				} else {
				
					try {
						step = HiTraceManagerWs.saveTraceMind(state, traceInstanceIndexId, mind, mFiles, signImagePath);
					} catch (OaSocketTimeoutException e) {
						alertTimeout(e);
					}
				}
				return step;
			};

			@Override
			protected void onPostExecute(TraceFreeStep result) {
				 super.onPostExecute(result);
				if (result == null) {
					CommToast.show(TraceWait.this, R.string.operation_failure);
				} else {
					// An error flag shows the server's message and keeps the user on this screen.
					if (result.isErrorFlg()) {
						CommToast.show(TraceWait.this, result.getMessage());
					} else {
						String target = result.getTarget();
						// For agree, read and check, the target picks the next screen. For
						// example, "USER" with mode 2 opens TraceFromAll, while mode 1 opens
						// TraceAppointed. Any unmatched target shows the message and goes back to
						// the list.
						if (state == STATE_AGREE || state == STATE_READ || state == STATE_PROOF) {
							// 如果为同意的情况
							if (target.equals(TARGET_FREE)) {
								enterFreeStepSettingAct(result);
							} else if (target.equals(TARGET_STEP)) {
								// 进入分支流转
								enterBranchAct(result);
							} else if (target.equals(TARGET_USER)) {
								// 指定审批人流转
								if(result.getMode()>1){
									// 进入多人审批
									System.out.println("result.getMode()===="+"》"+result.getMode());
									// A mode above 1 leads to the multi-approver screen.
									enterFromAllAct(result);
								}else{
									// 进入指定审批人
									enterSpecifiedApproversAct(result);
								}
							} else if (target.equals(TARGET_CON)) {
								// 进入复杂流转
								enterComplicatingAct(result);
							} else if (target.equals(TARGET_CREATER_ROLE) || target.equals(TARGET_ROLE)) {
								// 角色审批流程
								enterSelectRoleAct(result);
							} else {
								CommToast.show(TraceWait.this, result.getMessage());
								doBack();
							}
						} else if (state == STATE_DISAGREE) {
							CommToast.show(TraceWait.this, result.getMessage());
							doBack();
						} else if (state == 7) {
							CommToast.show(TraceWait.this, result.getMessage());
							doBack();
						}
					}
				}
			};

		}.execute();
	}

	/** 进入指定角色审批 */
	private void enterSelectRoleAct(TraceFreeStep setting) {
		 // Each enter method copies the current attachments (as JSON) and the opinion into the
		 // server reply, passes it as "param" and then finishes, so the next screen can continue
		 // the submission.
		 Intent intent = new Intent(this, TraceRoleSelect.class);
		 setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		 setting.setTraceMind(traceMind.getText().toString());
		 intent.putExtra("param", setting);
		 this.startActivity(intent);
		 this.finish();
	}

	/** 进入指定审批人 */
	private void enterSpecifiedApproversAct(TraceFreeStep setting) {
		Intent intent = new Intent(this, TraceAppointed.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		setting.setTraceMind(traceMind.getText().toString());
		intent.putExtra("param", setting);
		// The static fromWhere is set before TraceAppointed starts.
		TraceAppointed.fromWhere = 1;
		startActivity(intent);
		finish();
	}
	
	/**进入多人审批**/
	private void enterFromAllAct(TraceFreeStep setting){
		Intent intent = new Intent(this, TraceFromAll.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		setting.setTraceMind(traceMind.getText().toString());
		intent.putExtra("param", setting);
		startActivity(intent);
		this.finish();
		
	}

	/** 进入自由节点设置 */
	private void enterFreeStepSettingAct(TraceFreeStep setting) {
		Intent intent = new Intent(this, TraceFreeStepSetting.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		setting.setTraceMind(traceMind.getText().toString());
		intent.putExtra("param", setting);
		startActivity(intent);
		this.finish();
	}

	/** 进入分支流转 */
	private void enterBranchAct(TraceFreeStep setting) {
		Intent intent = new Intent(this, TraceBranch.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		setting.setTraceMind(traceMind.getText().toString());
		intent.putExtra("param", setting);
		startActivity(intent);
		this.finish();
	}

	/** 进入复杂流转 */
	private void enterComplicatingAct(TraceFreeStep setting) {
		Intent intent = new Intent(this, TraceComplicating.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		setting.setTraceMind(traceMind.getText().toString());
		intent.putExtra("param", setting);
		startActivity(intent);
		this.finish();
	}

	/** 设置秘密级别 */
	private void secret() {
		Intent intent = new Intent(this, TraceSecret.class);
		// No server reply exists here, so a new TraceFreeStep is built and carries the trace id
		// along with the opinion and attachments.
		TraceFreeStep setting = new TraceFreeStep();
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		setting.setTraceMind(traceMind.getText().toString());
		setting.setId(traceInstanceIndexId);
		intent.putExtra("param", setting);
		startActivity(intent);
		this.finish();
	}

	/**
	 * 上下文菜单选择
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handles the same upload entries as onClick, but this file-center dialog is not given the
		// current file list.
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.string.local_upload:// 本地上传
			FileListAct.MODE = FileListAct.Mode.MD_SINGLE_SELECT;
			intent.setClass(this, FileListAct.class);
			startActivityForResult(intent, REQUEST_CODE_ATTACH_LOCAL_FILE);
			break;
		case R.string.file_center_upload:// 文件中心上传
			DocCategory.fromWhere = 7;
			new AttachSelectorDialog(TraceWait.this).select();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * onAction返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored, including canceled pickers that return nothing.
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (requestCode == REQUEST_CODE_ATTACH_LOCAL_FILE) {
				if (resultCode == RESULT_OK) {
					List<AttachFile> files = bundle.getParcelableArrayList("attachments");
					addLlFilesView(files);
				}
			} else if (requestCode == 101) {
				if (resultCode == RESULT_OK) {
					List<AttachFile> files = bundle.getParcelableArrayList("attachments");
					addLlFilesView(files);
					App.Logger.e("HTOA DEBUG TAG:end", "attaches from doc center returned");
				}
			} else if (requestCode == SIGNATURE_REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					// Stores the path, marks the icon as signed and passes the path into the
					// form's writeTraceForPhone script, with the path inserted between single
					// quotes.
					signImagePath = data.getStringExtra("signImagePath");
					signTextView.setBackgroundResource(R.drawable.signed);
					isShowSign = true;
					if (signImagePath != null && !"".equals(signImagePath)) {
						mWebView.loadUrl(String.format("javascript:writeTraceForPhone('" + signImagePath + "')"));
					}
				}
			}
		}
	}

	/**
	 * 过滤文件
	 * 
	 * @param files
	 * @return
	 */
	private List<AttachFile> filterFiles(List<AttachFile> files) {
		// Logs each incoming URL, then removes from the given list every file already in mFiles
		// and returns that same list. remove relies on AttachFile equality.
		for (AttachFile attachFile : files) {
			App.Logger.e("HTOA DEBUG TAG:attachFile", "url:" + attachFile.getUrl());
		}
		for (AttachFile attachFile : mFiles) {
			files.remove(attachFile);
		}
		return files;
	}

	/**
	 * 向附件中加入文件
	 */
	private void addLlFilesView(List<AttachFile> files) {
		// An empty list changes nothing. After files are added, the form and attachment heights
		// are recalculated.
		if (files.size() != 0) {
			attachListView.addFiles(files);
			setWebViewHeight();
		}
	}

	/**
	 * Gives the attachment scroll area the height of up to the first two items and the form
	 * whatever is left. For example, height 1920, 130dp as 390 px, two items of 150 and an opinion
	 * area of 300 give a form height of 930 and a scroll height of 300.
	 */
	private void setWebViewHeight() {
		int itemHeight1 = 0;
		int itemHeight2 = 0;
		// 减去意见高度
		if (mFiles.size() > 0) {
			itemHeight1 = attachListView.getItemHeight(0);
		}
		if (mFiles.size() > 1) {
			itemHeight2 = attachListView.getItemHeight(1);
		}
		traceMindLayout = (LinearLayout) findViewById(R.id.trace_wait_trace_mind_layout);
		// measure(0, 0) asks for the unconstrained size, so the opinion area's height is known
		// before layout.
		traceMindLayout.measure(0, 0);
		int traceMindHeight = traceMindLayout.getMeasuredHeight();

		int oldHeight = height - Util.dip2px(this, 130) - itemHeight1 - itemHeight2 - traceMindHeight;
		int scrollHeight= 0;
		if (mFiles.size() >= 2) {
			scrollHeight=itemHeight1 +itemHeight2;
		}else if(mFiles.size() >0){
			scrollHeight=itemHeight1 ;
		}
		LinearLayout.LayoutParams scrollViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, scrollHeight);
		scrollView.setLayoutParams(scrollViewLayout);
		// The scroll area is removed from layout when there are no attachments, which gives the
		// form that space.
		if (scrollHeight == 0) {
			scrollView.setVisibility(View.GONE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
		}
		
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) traceViewLayout.getLayoutParams(); //取表单布局当前的布局参数
		linearParams.height = oldHeight;// 表单布局高度设为剩余高度
		traceViewLayout.setLayoutParams(linearParams);

	}

	/**
	 * Loads the form URL and the button map one after the other. A timeout in either call, or a
	 * null map, returns null, and onPostExecute then leaves through doBack.
	 */
	private class GetTraceDetailTask extends AsyncTask<Void, Void, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(Void... param) {
			String url = "";
			HashMap<String, Object> returnMap = null;
			try {
				url = HiTraceManagerWs.openTraceTemplate(traceInstanceIndexId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
				return returnMap;
			}
			try {
				returnMap = HiTraceManagerWs.getTraceButtonShow(traceInstanceIndexId);
				if (returnMap == null) {
					return returnMap;
				}
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
				return returnMap;
			}
			// Besides "url", onPostExecute reads "trace", "yesButtonShow" and "noButtonShow" from
			// this map.
			returnMap.put("url", url);
			return returnMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			if (result == null) {
				doBack();
			} else {
				btnHome.setVisibility(View.GONE);
				btnHome.setText("");
				btnHome.setBackgroundResource(R.drawable.full_screen);
				formUrl = (String) result.get("url");
				mWebView.loadUrl((App.BASE_DOMAIN + "/" + formUrl));
				// Both views load the same form, so full screen shows the same content without
				// fetching anything new.
				mWebView1.loadUrl((App.BASE_DOMAIN + "/" + formUrl));
				trace = (Trace) result.get("trace");
				String agreeStr = (String) result.get("yesButtonShow");
				// An empty or missing server label falls back to the agree text.
				if (agreeStr == null || "".equals(agreeStr)) {
					agreeStr = getString(R.string.agree);
				}
				agreeBtn.setText(agreeStr);

				traceTitle.setText(trace.getTitle());
				// Later checks override earlier ones. A missing agree flag hides the button, read,
				// check and handout each show it again, and handout's distribute label is applied
				// last.
				if (!trace.isAgreeFlg()) {
					agreeBtn.setVisibility(View.GONE);
				}
				if (trace.isReadFlg()) {
					agreeBtn.setVisibility(View.VISIBLE);
					agreeBtn.setText(R.string.read);
				}
				if (trace.isCheckFlg()) {
					agreeBtn.setVisibility(View.VISIBLE);
				}
				if (trace.isHandOutFlg()) {
					agreeBtn.setVisibility(View.VISIBLE);
					agreeBtn.setText(R.string.distribute);
				}

				// Entries are added in display order, each according to a Trace flag. The
				// form-content entry is left out during distribution, and approve record is always
				// added.
				List<CustomMenuItem> menuAry = new ArrayList<CustomMenuItem>();
				if (!trace.isHandOutFlg()) {
					CustomMenuItem item = new CustomMenuItem(R.string.check_form_content, getString(R.string.check_form_content));
					menuAry.add(item);
				}
				if (trace.getDocFlag()) {
					CustomMenuItem item = new CustomMenuItem(R.string.check_doc_content, getString(R.string.check_doc_content));
					menuAry.add(item);
				}
				if (trace.isSignFlg()) {
					CustomMenuItem item = new CustomMenuItem(R.string.signature, getString(R.string.signature));
					menuAry.add(item);
					signTextView.setVisibility(View.VISIBLE);
				}
				CustomMenuItem item = new CustomMenuItem(R.string.approve_record, getString(R.string.approve_record));
				menuAry.add(item);
				String disagreeText = (String) result.get("noButtonShow");
				if (trace.isSecretFlg()) {
					CustomMenuItem item1 = new CustomMenuItem(R.string.trace_secret, getString(R.string.trace_secret));
					menuAry.add(item1);
				}
				if (trace.isDisagreeFlg()) {
					// A blank server label, after trimming, falls back to the disagree text.
					if (disagreeText == null || "".equals(disagreeText.trim())) {
						disagreeText = getString(R.string.disagree);
					}
					CustomMenuItem item1 = new CustomMenuItem(R.string.disagree, disagreeText);
					menuAry.add(item1);
				}
				if (trace.isUploadFlg()) {
					CustomMenuItem item1 = new CustomMenuItem(R.string.local_upload, getString(R.string.local_upload));
					menuAry.add(item1);
					CustomMenuItem item2 = new CustomMenuItem(R.string.file_center_upload, getString(R.string.file_center_upload));
					menuAry.add(item2);
				}
				if (trace.isAddTagFlg()) {
					CustomMenuItem item1 = new CustomMenuItem(R.string.add_before, getString(R.string.add_before));
					menuAry.add(item1);
					CustomMenuItem item2 = new CustomMenuItem(R.string.add_after, getString(R.string.add_after));
					menuAry.add(item2);
				}
				if (trace.isLastStepFlg()) {
					CustomMenuItem item1 = new CustomMenuItem(R.string.back_to_last, getString(R.string.back_to_last));
					menuAry.add(item1);
				}
				if (trace.isOverFlg()) {
					CustomMenuItem item1 = new CustomMenuItem(R.string.complete, getString(R.string.complete));
					menuAry.add(item1);
				}
				if (trace.isShowHandleViewFlg()) {
					CustomMenuItem item1 = new CustomMenuItem(R.string.undertake_info, getString(R.string.undertake_info));
					menuAry.add(item1);
				}
				if (menuAry.size() > 0) {
					oaLayout.setVisibility(View.VISIBLE);
					oaBtn.setVisibility(View.VISIBLE);
					menu = new MenuListView(menuAry, TraceWait.this, TraceWait.this);
				} else {
					oaLayout.setVisibility(View.GONE);
					oaBtn.setVisibility(View.GONE);
				}
				mRlLoading.setVisibility(View.GONE);

				// When a follow-on screen passed mFreeStepSetting, its attachment JSON is used.
				// Otherwise the trace's own attachments are used.
				mFiles.clear();
				if (mFreeStepSetting != null) {
					if (mFreeStepSetting.getAttachFiles() != null) {
						mFiles.addAll(Util.getFileListByJSONStr(mFreeStepSetting.getAttachFiles()));
					}
				} else {
					if (trace.getAttachments() != null) {
						mFiles.addAll(trace.getAttachments());
					}
				}
				// attachListView exists only from here on. The upload menu entries that lead to
				// addLlFilesView are built earlier in this same method.
				attachListView = new AttachListView(TraceWait.this, mFiles, trace.isUploadFlg(), true);
				attachListView.setDownloadPathData("Trace", traceInstanceIndexId);
				// 回到页面的最上边
				scrollView.scrollTo(0, 0);
				setWebViewHeight();
			}
		}

	}

	/**
	 * 流程连接实例任务
	 */
	private class TraceEditUrlTask extends AsyncTask<Void, Void, TraceResult> {

		/**
		 * Fetches the form's view address. On success the address is prefixed with BASE_DOMAIN and
		 * opened with ACTION_VIEW. An error flag shows the server text, and a null result calls
		 * setLoadFailView.
		 */
		@Override
		protected TraceResult doInBackground(Void... params) {
			TraceResult result = null;
			try {
				result = HiTraceManagerWs.showTraceView(traceInstanceIndexId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(TraceResult result) {
			if (result == null) {
				setLoadFailView();
			} else {
				if (result.isErrorFlag()) {
					CommToast.show(TraceWait.this, result.getResultInfo());
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(App.BASE_DOMAIN + "/" + result.getResultInfo());
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Dismisses the menu on every touch and enters full screen when a press counts as a fast
	 * double tap. It returns false so the touched view still handles the event.
	 */
	private class MyTouchListener implements android.view.View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			menu.dismiss();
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

	/**
	 * 全屏显示
	 */
	private void fullScreen() {
		// The second view gets the screen height minus 130dp, and the main layout is hidden.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mWebView1.getLayoutParams(); // 取全屏表单当前的布局参数

		linearParams.height = height - Util.dip2px(this, 130);
		mWebView1.setLayoutParams(linearParams);
		traceMainLayout.setVisibility(View.GONE);
		fullScreenFlag = true;
		// The progress tip appears only if mWebView1 has not yet reached 100 percent.
		if (!loadOverFlag) {
			loadTipLayout1.setVisibility(View.VISIBLE);
		}
		btnHome.setBackgroundResource(R.drawable.exit_full_screen);
		mWebView1.setVisibility(View.VISIBLE);

	}

	/**
	 * 退出全屏 显示非全屏状态
	 */
	private void exitFullScreen() {
		// Undoes fullScreen. It also makes the footer visible and hides the second view's progress
		// tip and text.
		RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
		footer.setVisibility(View.VISIBLE);
		fullScreenFlag = false;
		traceMainLayout.setVisibility(View.VISIBLE);
		btnHome.setBackgroundResource(R.drawable.full_screen);
		mWebView1.setVisibility(View.GONE);
		loadTipLayout1.setVisibility(View.GONE);
		tv1.setVisibility(View.GONE);
	}

}
