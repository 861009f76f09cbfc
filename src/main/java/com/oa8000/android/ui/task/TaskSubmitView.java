/*
 * Builds the screen for submitting either feedback or a progress update on one task, with optional
 * attachments, and for confirming the task finished when that is allowed. The two-argument
 * constructor first finds and wires views in the host activity through init, then reads the intent
 * extras and builds the commit menu in initData; initData relies on views that init has already
 * looked up. An attachment is chosen from a context menu and picked in another activity. The
 * result comes back through onActivityResult and is either added directly or uploaded first by
 * SpinnearProTask, then shown by attachListView from mFiles. Committing turns mFiles into
 * attchmentAry, runs SaveTaskFeedBack or FinishTaskFeedBack, shows a toast, and always returns to
 * the task view via doBack.
 */
package com.oa8000.android.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.MsgManagerWs;
import com.oa8000.android.dao.TaskManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.ui.common.FileListAct;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.ui.common.RecordActivity;
import com.oa8000.android.ui.common.SelectPicPopupWindow;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TaskSubmitView extends View implements View.OnClickListener, TaskSubmitActivity.TaskSubmitInterface,
		AttachListView.AttachInterface {
	private ScrollView scrollView; //滚动视图
	private TextView taskProgress; // 显示进度值编辑框后面的%号
	private EditText taskProgressEdit; // 任务进度框
	private EditText taskFeedbackContent; // 反馈内容输入框
	private TextView title; // 标题
	private RelativeLayout taskProgressLayout; // 进度layout
	private RelativeLayout taskFeedbackContentLayout; 
	/**
	 * True when submitting feedback, false when submitting progress; read from the intent extra
	 * "isFeedBack" and defaulting to progress.
	 */
	private boolean isFeedBack; // 反馈还是进度
	private Context mContext;
	private TaskSubmitActivity taskSubmitActivity;
	private String taskId; // 当前任务id
	/**
	 * When true and in progress mode, createMenu adds a finish item next to commit.
	 */
	private boolean confirmFeedBackFinishRank; // 进度和反馈之后是否允许完成确认
	private RelativeLayout taskFeedbackContentLine; // 内容后面的虚线
	private RelativeLayout taskFeedbackAttachmentLabel; // 附件的标题
	/**
	 * Height of one content line in pixels (40dp converted), used to scroll back by one line when
	 * the feedback text shrinks.
	 */
	private int contentHeight; // 行高
	/**
	 * Keyed by the content line count at which each dashed line image was added, so the same line
	 * count never gets a second image.
	 */
	private HashMap<Integer, ImageView> lineMap = new HashMap<Integer, ImageView>(); // 默认高度的中的虚线图片的集合
	public static final int REQUEST_CODE_ATTACH_LOCAL_FILE = 2;// 上传附件
	public static final int REQUEST_CODE_IMG = 5;
	private List<AttachFile> mFiles; //上传的附件
	private AttachListView attachListView;
	private String attchmentAry = ""; //附件字符串
	private MenuListView menu;
	private RelativeLayout taskAttachId; 
	/**
	 * The image and voice counters are appended to the default file names passed to the picker and
	 * recorder, and go up only after a successful upload.
	 */
	private int attachNumImag = 1;// 上传拍照或者选择照片的默认起始文件名
	private int attachNumVoice = 1;// 上传语音的默认起始文件名
	private int attachNumAudio = 1;
	private boolean isTakePhoto; // 判断是拍照添加附件还是选择本地图片添加附件
	/**
	 * Sent to the server as "0" for feedback and "1" for progress.
	 */
	private int processFlg; // 处理属性标识

	public TaskSubmitView(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * 任务编辑的构造方法
	 * 
	 * @param context
	 */
	public TaskSubmitView(Context context, TaskSubmitActivity taskSubmitActivity) {
		// init must run before initData, because initData sets text and visibility on views that
		// init looks up.
		super(context);
		mContext = context;
		this.taskSubmitActivity = taskSubmitActivity;
		init();
		initData();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// All views are looked up on the activity, so its content layout must already be set
		// before this view is built.
		title = (TextView) taskSubmitActivity.findViewById(R.id.tv_navigation_second);
		ImageView desktop = (ImageView) taskSubmitActivity.findViewById(R.id.desktop);
		desktop.setVisibility(View.VISIBLE);
		desktop.setOnClickListener(this);
		taskSubmitActivity.initLoadingView(); // loading进度条初始化
		taskSubmitActivity.initFooterView();
		taskSubmitActivity.oaBtn.setVisibility(View.VISIBLE);
		taskSubmitActivity.oaBtn.setOnClickListener(this);
		taskSubmitActivity.oaLayout.setVisibility(View.VISIBLE);
		taskSubmitActivity.oaLayout.setOnClickListener(this);
		taskSubmitActivity.backBtn.setOnClickListener(this);
		taskSubmitActivity.backLayout.setOnClickListener(this);
		taskSubmitActivity.footerRightImge.setVisibility(View.VISIBLE);
		taskSubmitActivity.agreeBtn.setVisibility(View.VISIBLE);
		taskSubmitActivity.agreeBtn.setBackgroundResource(R.drawable.message_attach);
		taskSubmitActivity.agreeBtn.setOnClickListener(this);
		taskSubmitActivity.agreeBtn.setOnCreateContextMenuListener(new CreateContextMenu());
		scrollView = (ScrollView) taskSubmitActivity.findViewById(R.id.task_submit_scroll_view);
		taskProgressLayout = (RelativeLayout) taskSubmitActivity.findViewById(R.id.task_progress_layout);
		taskProgressEdit = (EditText) taskSubmitActivity.findViewById(R.id.task_feedback_progress);
		taskProgressEdit.addTextChangedListener(new ProgressEditTextWatch());
		taskFeedbackContentLayout = (RelativeLayout) taskSubmitActivity.findViewById(R.id.task_feedback_content_layout2);
		taskFeedbackContent = (EditText) taskSubmitActivity.findViewById(R.id.task_feedback_content);
		taskFeedbackContent.addTextChangedListener(new ContentEditTextWatch());
		taskFeedbackContentLine = (RelativeLayout) taskSubmitActivity.findViewById(R.id.task_feedback_content_line);
		taskFeedbackAttachmentLabel = (RelativeLayout) taskSubmitActivity.findViewById(R.id.task_feedback_attachment_layout);
		// The attachment label stays hidden until at least one file is in mFiles.
		taskFeedbackAttachmentLabel.setVisibility(View.GONE);
		taskAttachId = (RelativeLayout) taskSubmitActivity.findViewById(R.id.task_attach_id);
		taskProgress = (TextView) taskSubmitActivity.findViewById(R.id.task_progress_2);
	}

	private void initData() {
		taskId = taskSubmitActivity.getIntent().getStringExtra("taskId");
		isFeedBack = taskSubmitActivity.getIntent().getBooleanExtra("isFeedBack", false);
		confirmFeedBackFinishRank = taskSubmitActivity.getIntent().getBooleanExtra("confirmFeedBackFinishRank", false);
		createMenu();
		if (isFeedBack) {
			title.setText(R.string.commit_feedback);
			taskProgressLayout.setVisibility(View.GONE);
			processFlg = 0;
		} else {
			title.setText(R.string.commit_progress);
			processFlg=1;
		}
		// Registers this view so the activity can pass it results such as onActivityResult.
		taskSubmitActivity.setTaskSubmitInterface(this);
		contentHeight = Util.dip2px(mContext, 40);
		mFiles = new ArrayList<AttachFile>();
		// mFiles is handed to the list view, and later code checks mFiles after addFiles to decide
		// whether to show the attachment label.
		attachListView = new AttachListView(taskSubmitActivity, mFiles, true, false, taskAttachId, true);
		attachListView.setAttachInterface(this);
		taskSubmitActivity.mRlLoading.setVisibility(View.GONE);
	}

	/**
	 * Starts a new TaskViewActivity for the same taskId and finishes this one, so input that was
	 * not submitted is discarded.
	 */
	public void doBack() {
		Intent intent = new Intent();
		intent.setClass(mContext, TaskViewActivity.class);
		intent.putExtra("taskId", taskId);
		taskSubmitActivity.startActivity(intent);
		taskSubmitActivity.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_left_layout:// 底部后退按钮的背景
		case R.id.footer_left:// 后退按钮
			doBack();
			break;
		case R.id.desktop:// 桌面按钮
			taskSubmitActivity.executePublicBackHome();
			break;
		case R.id.footer_right1:// 附件按钮
			// The context menu shown here is filled by CreateContextMenu, which init registered on
			// the attach button.
			v.showContextMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Menu item ids are string resource ids, so the click handler switches on R.string values. For
	 * example, progress mode with confirmFeedBackFinishRank set gives [commit, finish], while
	 * feedback mode always gives only [commit].
	 */
	private void createMenu() {
		List<CustomMenuItem> menuItemList = new ArrayList<CustomMenuItem>();
		CustomMenuItem item = new CustomMenuItem(R.string.commit, mContext.getString(R.string.commit));
		menuItemList.add(item);
		if (confirmFeedBackFinishRank) {
			if (!isFeedBack) {
				CustomMenuItem item1 = new CustomMenuItem(R.string.finish, mContext.getString(R.string.finish));
				menuItemList.add(item1);
			}
		}
		menu = new MenuListView(menuItemList, taskSubmitActivity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The attachment string is built from mFiles on every menu click, so files added
				// after a refused commit go too.
				attchmentAry = Util.getFileJSONArrayString(mFiles);
				// The loading view is shown before any check, so the empty-progress branch below
				// must hide it again before returning.
				taskSubmitActivity.mRlLoading.setVisibility(View.VISIBLE);
				hideMenu();
				switch (v.getId()) {
				case R.string.finish:// 完成确认
					new FinishTaskFeedBack().execute();// 任务完成确认
					break;
				case R.string.commit:// 提交
					// Progress is required only in progress mode; in feedback mode the progress
					// layout is hidden and its empty text is sent as is.
					if (!isFeedBack) {
						String progress = taskProgressEdit.getText().toString();
						if (progress == null || progress.equals("")) {
							CommToast.show(mContext, mContext.getResources().getString(R.string.progress_is_not_empty));
							taskSubmitActivity.mRlLoading.setVisibility(View.GONE);
							return;
						}
					}
					new SaveTaskFeedBack().execute();// 任务提交
					break;
				}
			}
		}, R.id.footer, R.id.footer_right2, false);
	}

	private void hideMenu() {
		if (menu != null && menu.isShowing()) {
			menu.dismiss();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = new Intent();
		// Item ids 0 to 2 match those added in CreateContextMenu, and each request code must match
		// a branch in onActivityResult.
		switch (item.getItemId()) {
		case 0:// 上传附件
			FileListAct.MODE = FileListAct.Mode.MD_SINGLE_SELECT;
			intent.setClass(taskSubmitActivity, FileListAct.class);
			taskSubmitActivity.startActivityForResult(intent, REQUEST_CODE_ATTACH_LOCAL_FILE);
			break;
		case 1:// 上传语音
			Intent i = new Intent();
			i.setClass(taskSubmitActivity, RecordActivity.class);
			i.putExtra("fileName","音频文件" + attachNumVoice);
			taskSubmitActivity.startActivityForResult(i, 500);
			break;
		case 2:// 上传图片
			Intent intent2 = new Intent(taskSubmitActivity, SelectPicPopupWindow.class);
			intent2.putExtra("fileName", "图片文件" + attachNumImag);
			taskSubmitActivity.startActivityForResult(intent2, 100000);
			break;
		case 3:// 直接拍摄视频
			Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
			mIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 70 * 1000);
			taskSubmitActivity.startActivityForResult(mIntent, 66);
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent is ignored for every request code, so a cancelled pick that returns
		// no data adds nothing.
		if(data != null ){
			Bundle bundle = data.getExtras();
			if (requestCode == REQUEST_CODE_ATTACH_LOCAL_FILE) {// 本地文件
				if (resultCode == Activity.RESULT_OK) {
					// Picked local files are already usable attachments and go straight to the
					// list; photos and recordings are uploaded first.
					List<AttachFile> files = bundle.getParcelableArrayList("attachments");
					addLlFilesView(files);
				}
			} else if(requestCode == 100000){
				if (resultCode == Activity.RESULT_OK) {
					isTakePhoto = data.getBooleanExtra("isTakePhoto", false);
					uploadImg(data.getStringExtra("picPath"), true);
				}
			} else if (requestCode == 500) {
				if (resultCode == Activity.RESULT_OK) {
					uploadImg(RecordActivity.getAmrPath(), false);
				}
			}
		}
	}
	
	//显示本地上传的附件列表并隐藏
	private void addLlFilesView(List<AttachFile> files) {
		// An empty selection changes nothing; otherwise the label is shown and the scroll view
		// moves to the bottom so the new rows are visible.
		if (files.size() != 0) {
			attachListView.addFiles(files);
			if (mFiles.size() > 0) {
				taskFeedbackAttachmentLabel.setVisibility(View.VISIBLE);
				executeScrollDown();
			}
		}
	}
	
	private void executeScrollDown() {
		 // Posted instead of scrolling directly, so the scroll runs after the current message,
		 // once the newly added attachment views have had a chance to lay out.
		 new Handler().post(new Runnable(){
			  @Override
			  public void run() {
			    scrollView.fullScroll(View.FOCUS_DOWN);
			  }
		 });
	}
	
	private void uploadImg(String url, boolean imgOrAudio){
		// imgOrAudio true means an image upload and false means a voice recording; it selects both
		// the progress text and the upload path in doSingleUpload.
		int messageId = imgOrAudio ? R.string.img_uploading: R.string.audio_uploading;
		SpinnearProTask spinTask = new SpinnearProTask(mContext, messageId, R.string.wait);
		spinTask.url = url;
		spinTask.imgOrAudio = imgOrAudio;
		spinTask.execute();
	}
	
	//选择图片或语音并执行的异步操作
	class SpinnearProTask extends SpinnerProgressTask<Void, String> {
		String url;
		boolean imgOrAudio;
		
		public SpinnearProTask(Context context, int message, int title) {
			super(context, message, title);
		}
		/**
		 * Images are sent in chunks the size of the buffer, and each call passes the writeToPath
		 * from the previous response so the server can keep writing to the same target. For
		 * example, a 1,200,000-byte file needs three calls with 524288, 524288 and 151424 bytes.
		 * Audio is read whole and sent in one call. If no chunk was uploaded, returnValue is still
		 * null, parsing it fails and the catch returns null.
		 */
		private String doSingleUpload() throws IOException {
			App.Logger.e("HTOA DEBUG TAG:upload", "default segment size:524288");
			String returnValue = null;
			byte[] buffer = new byte[524288];

			String path = url;
			System.out.println(path);
			FileInputStream fis = new FileInputStream(path);
			FileInputStream fisAudio = null;

			int readLength = 0; // 每次读取的byte数
			Intent intent = taskSubmitActivity.getIntent();
	    	String currentFileJSONStr = intent.getStringExtra("currentFiles");
	    	   
	    	String writeToPath = "";
	    	try {
				// Cancelling the task stops the loop before the next read.
				while (!isCancelled() && (readLength = fis.read(buffer)) != -1) {
					if (imgOrAudio) {
						returnValue = MsgManagerWs.uploadFile(buffer,"dat",currentFileJSONStr,path,writeToPath,readLength);
					} else {
						// The audio buffer is sized from the recorder's reported file size rather
						// than the chunk buffer.
						byte[] bufferAudio = new byte[(int) RecordActivity.getAmrSize()];
						fisAudio = new FileInputStream(path);
						int k = fisAudio.read(bufferAudio); // 读取的byte数
						if (k == -1) {
							break;
						}
						// For a path such as /a/b/x.amr this gives the type "amr" and the name
						// "x".
						String fileType = path.substring(path.lastIndexOf(".") + 1);
						String fileName = path.substring(path.lastIndexOf("/")+1,path.lastIndexOf("."));
						returnValue = MsgManagerWs.uploadFileForAudio(bufferAudio, fileType, fileName, "");
					}
					// A missing response or the literal text "null" aborts the upload and makes
					// onPostExecute show the failure toast.
					if (returnValue == null || returnValue.equals("null")) {
						return null;
					}
					JSONObject jo = new JSONObject(returnValue);
					writeToPath = Util.getJasonValue(jo, "writeToPath", "");
					if (!imgOrAudio) {
						// The audio branch has already sent the whole file, so the loop ends after
						// one call.
						break;
					}
				}
				JSONObject jo = new JSONObject(returnValue);
				// When the final response has a non-empty uploadFileNameAry, that value replaces
				// the whole response; otherwise the full JSON text is passed on.
				if (!"".equals(Util.getJasonValue(jo, "uploadFileNameAry", ""))) {
					returnValue = Util.getJasonValue(jo, "uploadFileNameAry", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnValue = null;
			} finally {
				fis.close();
				if (fisAudio != null)
					fisAudio.close();
			}
			return returnValue;
		}

		@Override
		protected String doInBackground(Void... params) {
			String returnVal = null;
			try {
				returnVal = doSingleUpload();
			} catch (Exception e) {
			}
			return returnVal;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (result == null) {
				CommToast.show(taskSubmitActivity, R.string.attach_upload_failure, 3000);
				return;
			}
			List<AttachFile> files = null;
			if (imgOrAudio) {
				files = Util.getFileListByJSONStr(result);
				// The photo counter only advances for a photo taken with the camera, not for a
				// picture chosen from storage, while the voice counter advances after every
				// successful recording upload.
				if (isTakePhoto) {
					attachNumImag++;
				}
			} else {
				files = Util.getFileListByJSONObjectForDecodeBase64String(result);
				attachNumVoice++;
			}
			
			if (files != null && !files.isEmpty()) {
				attachListView.addFiles(files);
			}
			if (mFiles.size() > 0) {
				System.out.println("附件个数。。。" + mFiles.size());
				taskFeedbackAttachmentLabel.setVisibility(View.VISIBLE);
				executeScrollDown();
			}			
		}
	}
	
	//附件item的删除动作
	@Override
	public void afterRemove() {
		// Hides the attachment label once the last file has been removed.
		if (mFiles == null || mFiles.size() == 0) {
			taskFeedbackAttachmentLabel.setVisibility(View.GONE);
		}
	}
	
	// 进度输入监听，超过100时重置为100
	class ProgressEditTextWatch implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A non-empty value shows the % sign. A value above 100, such as typing 150, is
			// replaced by "100", which fires this watcher again and then passes the check.
			String str = taskProgressEdit.getText().toString().trim();
			if (str != null && !str.equals("")) {
				taskProgress.setVisibility(View.VISIBLE);
				if (Integer.parseInt(str) > 100) {
					taskProgressEdit.setText("100");
				}
			} else {
				taskProgress.setVisibility(View.GONE);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	// 反馈内容的表格行添加
	class ContentEditTextWatch implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Adds one dashed line image for each new text line beyond the first, and removes them
			// when the line count drops.
			int line = taskFeedbackContent.getLineCount();
			System.out.println("字号大小。。。" + taskFeedbackContent.getTextSize());
			if (line > 1) {
				if (lineMap.get(line) == null) {
					ImageView imageView = new ImageView(mContext);
					imageView.setBackgroundResource(R.drawable.repeat_task_bg);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Each line is placed 40dp times the line count from the top; for example, the
					// third line sits at 120dp.
					params.topMargin = Util.dip2px(mContext, 40*line);
					imageView.setLayoutParams(params);
					taskFeedbackContentLine.addView(imageView);
					lineMap.put(line, imageView);
				} else if (lineMap.size() != (line - 1)) {
					// More images than lines minus one means text was deleted, so one image and
					// its map entry are removed.
					if (lineMap.size() > (line - 1)) {
						taskFeedbackContentLine.removeViewAt(line);
						lineMap.remove((line + 1));
						// With attachments shown below the content, the view is scrolled up by one
						// line height, or to the top when it is within one line of the top.
						if (mFiles.size() > 0) {
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(100);
										System.out.println("执行回滚。。。");
										int currentY = scrollView.getScrollY();
										if (currentY > contentHeight) {
											scrollView.scrollTo(0, currentY - contentHeight);
										} else {
											scrollView.scrollTo(0, 0);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}
			} else if (line == 1 && lineMap.size() == line) {
				taskFeedbackContentLine.removeViewAt(line);
				lineMap.clear();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	//保存任务反馈和进度
	class SaveTaskFeedBack extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// The content, progress text, attachment JSON and processFlg are sent together; in
				// feedback mode the progress text is whatever the hidden field holds.
				result = TaskManagerWs.saveTaskFeedBack(taskId, taskFeedbackContent.getText().toString(), taskProgressEdit.getText().toString(), attchmentAry, processFlg + "", "");
			} catch (OaSocketTimeoutException e) {
				taskSubmitActivity.alertTimeout(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the exact text "success" counts as success; a null result after a timeout shows
			// the failure toast.
			if ("success".equals(result)) {
				CommToast.show(mContext, mContext.getResources().getString(R.string.commit_success));
			} else {
				CommToast.show(mContext, mContext.getResources().getString(R.string.commit_failure));
			}
			// Returns to the task view after either outcome, so a failed submit also closes this
			// screen.
			doBack();
		}
	}

	//任务确认完成
	class FinishTaskFeedBack extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Unlike SaveTaskFeedBack, no progress value or processFlg is sent when confirming
				// the task finished.
				result = TaskManagerWs.finishTaskWithFeedback(taskId, taskFeedbackContent.getText().toString(), attchmentAry, "");
			} catch (OaSocketTimeoutException e) {
				taskSubmitActivity.alertTimeout(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				CommToast.show(mContext, mContext.getResources().getString(R.string.finish_task_feedback));
			} else {
				CommToast.show(mContext, mContext.getResources().getString(R.string.commit_failure));
			}
			doBack();
		}
	}
	
	// 上下文菜单
	class CreateContextMenu implements View.OnCreateContextMenuListener {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// Item ids 0, 1 and 2 are the cases handled by onContextItemSelected: local file,
			// voice and image.
			menu.setHeaderTitle(R.string.file_upload);
			menu.add(0, 0, 0, mContext.getString(R.string.trace_upload));
			menu.add(0, 1, 0, mContext.getString(R.string.upload_voice));
			menu.add(0, 2, 0, mContext.getString(R.string.upload_image));
		}
	}
}
