/*
 * Runs the screen for composing a message and, in approval mode, for acting on a message's
 * approval flow. Recipients, copies and blind copies come back from UserSelect; local files,
 * photos and recordings come back from picker screens, and photos and recordings are uploaded
 * first. A plain send tries SendMsgForPhoneTask. If the server answers "no such operation" it
 * falls back to SendMsgTask; if the answer asks for a path, it does so after a path is picked in
 * TraceStepForMessage. In approval mode GetCreateMessageTrace loads info, trace and dataMap, and
 * createMenu builds the action menu. Actions go through saveTraceMind or open trace screens, which
 * call the execute* methods back through the static interfaces that registInterface sets. Those
 * methods read info, mFiles, picAttachment and picAttchmentAry, so info must be loaded before any
 * of them runs.
 */
package com.oa8000.android.ui.message;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.MsgManagerWs;
import com.oa8000.android.dao.UserManagerWs;
import com.oa8000.android.exception.OaSocketTimeoutException;
import com.oa8000.android.model.AttachFile;
import com.oa8000.android.model.Contact;
import com.oa8000.android.model.CustomMenuItem;
import com.oa8000.android.model.Info;
import com.oa8000.android.model.Trace;
import com.oa8000.android.model.TraceFreeStep;
import com.oa8000.android.model.TraceResult;
import com.oa8000.android.model.TraceStep;
import com.oa8000.android.model.TraceUserRole;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.Main;
import com.oa8000.android.ui.common.AttachListView;
import com.oa8000.android.ui.common.FileListAct;
import com.oa8000.android.ui.common.MenuListView;
import com.oa8000.android.ui.common.RecordActivity;
import com.oa8000.android.ui.common.SelectPicPopupWindow;
import com.oa8000.android.ui.common.UserSelect;
import com.oa8000.android.ui.trace.TraceAddTag;
import com.oa8000.android.ui.trace.TraceAppointed;
import com.oa8000.android.ui.trace.TraceBackStep;
import com.oa8000.android.ui.trace.TraceBranch;
import com.oa8000.android.ui.trace.TraceComplicating;
import com.oa8000.android.ui.trace.TraceFreeStepSetting;
import com.oa8000.android.ui.trace.TraceFromAll;
import com.oa8000.android.ui.trace.TraceRoleSelect;
import com.oa8000.android.ui.trace.TraceStepForMessage;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.MsgModuleItemAdapter;
import com.oa8000.android.util.OaBaseTools;
import com.oa8000.android.util.PromptOkCancel;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建Message页面
 */
public class MessageCreateAct extends BaseAct implements View.OnClickListener,
		TraceBackStep.TraceBackStepInterface,
		TraceFreeStepSetting.TraceFreeStepSettingInterface,
		TraceAddTag.TraceAddTagInterface,
		TraceRoleSelect.TraceRoleSelectInterface,
		TraceAppointed.TraceAppointInterface,
		TraceFromAll.TraceFromAllInterface,
		TraceComplicating.TraceComplicatingInterface,
		TraceBranch.TraceBranchInterface {

	/**
	 * Values for the static fromWhere, which doBack reads to pick the screen to return to. Other
	 * screens set it before opening this one; FROM_MAIN and any value not listed lead back to
	 * Main.
	 */
	public static final int FROM_INFO_CENTER = 0;
	public static final int FROM_INFO_CATEGORY = 1;
	public static final int FROM_INFO_DETAIL = 2;
	public static final int FROM_CONTACT_DETAIL = 3;
	public static final int FROM_MAIN = 4;

	/** 返回界面类别：0：消息中心主界面，1：消息明细列表，2：消息正文，3：联系人详情 */
	public static int fromWhere = FROM_INFO_CENTER;

	/**
	 * Static flag checked in onResume: when set, the screen clears it, opens Main and closes
	 * itself.
	 */
	public static boolean mDirectBackHome = false;

	/**
	 * Operation codes read from the bundle key "operation". OPERATION_CREATE (outside approval
	 * mode) and OPERATION_SEND_TO_CONTACT build the form locally. Any other value is sent to
	 * MsgManagerWs.replyMsg as text; OPERATION_FW, for example, goes as "2".
	 */
	public static final int OPERATION_REPLY = 0;

	public static final int OPERATION_REPLY_ALL = 1;

	public static final int OPERATION_FW = 2;

	public static final int OPERATION_SEND_TO_CONTACT = 3;

	public static final int OPERATION_CREATE = -1;
	
	public static final int REQUEST_CODE_IMG = 5;

	/**
	 * 跟谁要，跟哪个Activity启动startActivityResult，就看requestCode到底是哪个requestCode
	 */
	public static final int REQUEST_CODE_PICK_RECEIVER = 1;

	public static final int RESULT_CODE_PICK_ALL_RECEIVER = 1;

	public static final int RESULT_CODE_PICK_SOME_RECEIVER = 2;

	public static final int REQUEST_CODE_PICK_CC = 3;
	public static final int REQUEST_CODE_PICK_BCC = 4;

	/**
	 * Request codes handled in onActivityResult, next to the literals 100000 (photo), 500
	 * (recording), 66 (video) and REQIEST_FOR_MESSAGE (9). Each must stay distinct or results
	 * reach the wrong branch.
	 */
	public static final int REQUEST_CODE_ATTACH_LOCAL_FILE = 2;

	/**
	 * 节点名：填写
	 */
	public static final String TARGET_FREE = "FREE";
	/**
	 * 节点名：选择下一节点
	 */
	public static final String TARGET_STEP = "STEP";
	/**
	 * 节点名：从联系人中选择，用于[先后选择]
	 */
	public static final String TARGET_USER = "USER";
	/**
	 * 节点名：复合多个用户（角色）
	 */
	public static final String TARGET_CON = "CON";
	/**
	 * 节点名：先从角色中选择，然后再从联系人中选择
	 */
	public static final String TARGET_ROLE = "SELECTROLE";
	/**
	 * 节点名：选择起草人角色
	 */
	public static final String TARGET_CREATER_ROLE = "SELECTROLEFORCREATER";

	/**
	 * 审批方式：同意
	 */
	public static final int STATE_AGREE = 0;
	/**
	 * 审批方式：不同意
	 */
	public static final int STATE_DISAGREE = 1;
	/**
	 * 审批方式：阅
	 */
	public static final int STATE_READ = 2;
	/**
	 * 审批方式：校对
	 */
	public static final int STATE_PROOF = 3;
	/**
	 * 审批方式：办结
	 */
	public static final int STATE_FINISH = 7;
	/**
	 * 审批方式：分发部门
	 */
	public static final int STATE_DISTRIBUTE = 6;

	/**
	 * Set from the photo picker's "isTakePhoto" extra; after a successful image upload
	 * attachNumImag grows only when it is true.
	 */
	private boolean isTakePhoto;

	/** 选择收件人发起操作的标志：-1，新建消息  OPERATION_REPLY 回复消息。。。。*/
	private int mOperation = OPERATION_CREATE;
	/** 收件人列表 */
	private List<Contact> mReceivers;
	/**
	 * Attachments that will be sent. refreshData hands it to a new AttachListView, and the send
	 * tasks and trace calls turn it into a JSON string with Util.getFileJSONArrayString.
	 */
	private ArrayList<AttachFile> mFiles = new ArrayList<AttachFile> ();
	/**
	 * Id of the message being replied to, forwarded or approved. It is used to load that message
	 * and is handed back to MessageView by doBack.
	 */
	private String mMsgId;
	private CreateMsgTask createTask = null;
	private SendMsgForPhoneTask sendMsgPhoneTask = null;

	/**
	 * Null for a new message; filled by CreateMsgTask, by GetCreateMessageTrace, or rebuilt from
	 * the reply in SendMsgTask. otherData and every approval call dereference it.
	 */
	private Info info;

	private EditText msgTitle;

	private TextView receiver;
	private TextView cc;
	private TextView bcc;
	private EditText content;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	private CheckBox importantCheckBox;
	private CheckBox needReplyCheckBox;

	private AttachListView attachListView;

	private List<Contact> ccs;
	private List<Contact> bccs;

	/**
	 * Module item and receive flag taken from the starting bundle; doBack passes them back so the
	 * list or detail screen can reopen with the same context.
	 */
	private MsgModuleItemAdapter.MsgModuleItem item;
	private int receiveFlg;
	/**
	 * Both flags toggle between 0 and 1 in clickImportantBtn and clickNeedReplyBtn and go with the
	 * plain send calls; the approval calls read importance and reply flags from info instead.
	 */
	private int important = 0;
	private int needReply = 0;
	private AttachFile picAttachment;//选择照片成功后的图片加附件列表显示(第一张图片)
	/**
	 * Set to the JSON of the files returned by each image upload. When it is still null or empty,
	 * the send tasks and getUpFileJSON replace it with the JSON produced for a null list.
	 */
	private String picAttchmentAry;//选择照片成功后的图片加附件列表值(第一张图片)
	/**
	 * Filled together by GetCreateMessageTrace: createMenu reads permission flags from trace, and
	 * from dataMap the "yesButtonShow" and "noButtonShow" labels.
	 */
	private Trace trace;
	private HashMap<String, Object> dataMap;
	
	/**
	 * Approval action menu built by createMenu; onClick dismisses it before handling any click.
	 */
	private MenuListView menu ;
	private TraceBackStep traceBackStep;
	
	/**
	 * Request code for TraceStepForMessage; its result carries the chosen TraceStep.
	 */
	private int REQIEST_FOR_MESSAGE = 0x09;
	/**
	 * Path id chosen in TraceStepForMessage, passed as the last argument to MsgManagerWs.sendMsg.
	 * It stays null when SendMsgTask starts from the "no such operation" fallback.
	 */
	private String tracePathIndexId;
	
	/**
	 * Counters appended to default attachment names: with attachNumVoice at 1 the recorder gets
	 * the recording prefix followed by 1, and each successful recording upload raises it.
	 */
	private int attachNumImag = 1;	//添加附件时 对应的 附件名称  图片1  2  3  4  5......
	private int attachNumVoice = 1;
	private int attachNumAudio = 1;
	
	/**
	 * From the bundle key "isMessageTrace" (default false). When true, the screen loads approval
	 * data instead of a draft, the send button opens a menu instead of sending, and doBack only
	 * closes the screen.
	 */
	private boolean isMessageTrace;
	
	/**
	 * Builds the screen only when there is no saved state or the saved state has no "quit" string;
	 * otherwise no layout is set here. The item and receive flag are read before init so doBack
	 * has them later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState==null||savedInstanceState.getString("quit")==null) {
			setContentView(R.layout.message_create);
			Intent intent = getIntent();
			Bundle b = intent.getBundleExtra("bundle");
			if (b!=null) {
				item = (MsgModuleItemAdapter.MsgModuleItem) b.getSerializable("MsgModuleItem");
				receiveFlg = b.getInt("receiveFlg");
			}
			initNavigation();
			init();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is static, so it is cleared before redirecting; without that every later resume
		// of this screen would jump to Main again.
		if (mDirectBackHome) {
			mDirectBackHome = false;
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 导航初始化
	 */
	private void initNavigation() {
		
		// 显示底部菜单栏
		initFooterView();

		// These header and footer views come from BaseAct; routing their clicks to onClick is how
		// the back, send and home buttons reach the switch there.
		backLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		oaBtn.setOnClickListener(this);
		oaBtn.setVisibility(View.VISIBLE);
		oaLayout.setOnClickListener(this);
		oaLayout.setVisibility(View.VISIBLE);
		footerRightImge.setVisibility(View.VISIBLE);

		ImageView desk = (ImageView) this.findViewById(R.id.desktop);
		desk.setVisibility(View.VISIBLE);
		desk.setOnClickListener(this);

		TextView btnHome = (TextView) this.findViewById(R.id.btn_nv_home);
		btnHome.setOnClickListener(this);
		
		TextView tvSecondNavi = (TextView) findViewById(R.id.tv_navigation_second);
		// The second-level title joins the create label with MessageShowList.MSG_MODULE_NAME, a
		// static set by the list screen; initData replaces it in approval mode.
		tvSecondNavi.setText(getString(R.string.create) + MessageShowList.MSG_MODULE_NAME);
	}
	
	/**
	 * 初始化页面，get 数据，赋值
	 */
	private void init() {
		// 显示刷新等待状态
		initLoadingView();
		// 绑定事件
		TextView btnReceiver = (TextView) this
				.findViewById(R.id.message_create_receiver_btn);
		TextView btnCc = (TextView) this.findViewById(R.id.message_create_cc_btn);
		TextView btnBcc = (TextView) this.findViewById(R.id.message_create_bcc_btn);
		// agreeBtn from BaseAct serves here as the attachment button: it gets the attach icon, and
		// a click opens the upload context menu built below.
		agreeBtn.setVisibility(View.VISIBLE);
		agreeBtn.setBackgroundResource(R.drawable.message_attach);


		relativeLayout1 = (RelativeLayout) this.findViewById(R.id.lativeLayout1);
		relativeLayout2 = (RelativeLayout) this.findViewById(R.id.lativeLayout2);
		relativeLayout3 = (RelativeLayout) this.findViewById(R.id.lativeLayout3);
		msgTitle = (EditText) this.findViewById(R.id.message_create_title);
		receiver = (TextView) this.findViewById(R.id.message_create_receiver);
		cc = (TextView) this.findViewById(R.id.message_create_cc);
		bcc = (TextView) this.findViewById(R.id.message_create_bcc);
		content = (EditText) this.findViewById(R.id.message_create_content);
		
		// Only the collapsed row shows at first; tapping it (the lativeLayout1 case in onClick) or
		// loading a message that has a copy or blind-copy list reveals the other two rows.
		relativeLayout1.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.GONE);    
		relativeLayout3.setVisibility(View.GONE);
		
		relativeLayout1.setOnClickListener(this);
		
		importantCheckBox = (CheckBox) this.findViewById(R.id.message_create_important_btn);
		needReplyCheckBox = (CheckBox) this.findViewById(R.id.message_create_needreply_btn);
		
		// The lists are recreated before initData, because initData may put the chosen contact
		// into mReceivers and refreshData adds loaded attachments to mFiles.
		mFiles = new ArrayList<AttachFile>();
		
		mReceivers = new ArrayList<Contact>();
		ccs = new ArrayList<Contact>();
		bccs = new ArrayList<Contact>();

		initData();
		
		btnReceiver.setOnClickListener(this);
		btnCc.setOnClickListener(this);
		btnBcc.setOnClickListener(this);
		importantCheckBox.setOnClickListener(this);
		needReplyCheckBox.setOnClickListener(this);

		// Item ids 0, 1 and 2 map to local file, recording and image in onContextItemSelected; the
		// image entry appears only when MessageShowList.MSG_MODULE_TYPE is 5, between the other
		// two.
		agreeBtn.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle(R.string.file_upload);
						menu.add(0, 0, 0,getString(R.string.local_upload));
						if (MessageShowList.MSG_MODULE_TYPE == 5) {
							menu.add(0, 2, 0,getString(R.string.img_upload));
						}
						menu.add(0, 1, 0,getString(R.string.autio_upload));
					}
				});

		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu opens only when SingleClickSync.clickLock returns false;
				// onContextMenuClosed and onWindowFocusChanged release that lock again.
				if (!SingleClickSync.clickLock(MessageCreateAct.this)) {
					v.showContextMenu();
				}
			}
		});
	}
	
	/**
	 * Must run before any trace screen opens so that screen reports back to this instance.
	 * initData calls it in approval mode, and SendMsgTask calls it before each screen it opens.
	 */
	private void registInterface(){
		registInterface(this);
	}

	/**
	 * Points the static callback of each of the eight trace screens at the given activity;
	 * onDestroy passes null to detach them all.
	 */
	private static void registInterface(MessageCreateAct listener){
		TraceBackStep.setTraceBackStepInterface(listener);
		TraceFreeStepSetting.setTraceFreeStepSetting(listener);
		TraceAddTag.setTraceAddTagInterface(listener);
		TraceRoleSelect.setTraceRoleSelectInterface(listener);
		TraceAppointed.setTraceAppointInterface(listener);
		TraceFromAll.setTraceFromAll(listener);
		TraceComplicating.setTraceComplicatingInterface(listener);
		TraceBranch.setTraceBranchInterface(listener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 回调只服务于注册它们的本页面；此后从审批打开的页面走审批自己的接口
		registInterface(null);
	}

	/**
	 * 初始化本页面数据
	 */
	private void initData(){
		// Picks the startup path from the bundle. Send-to-contact and new message build the form
		// locally through refreshData. Approval mode fetches approval data. Any other operation
		// fetches the original message with CreateMsgTask, which calls refreshData when done.
		mRlLoading.setVisibility(View.GONE);
		myHandler = new MyHandler();
		Intent intent = this.getIntent();
		Bundle b = intent.getBundleExtra("bundle");

		if (b!=null) {
			mMsgId = b.getString("msgId");
			mOperation = b.getInt("operation");
			isMessageTrace = b.getBoolean("isMessageTrace", false);
		}
		// For send-to-contact the single contact from the "receiver" extra becomes the only
		// receiver before refreshData, which keeps the lists because info is still null.
		Contact receiverCon = (Contact) intent.getParcelableExtra("receiver");
		if (MessageCreateAct.this.mOperation == OPERATION_SEND_TO_CONTACT) {
			oaBtn.setText(R.string.msg_main_send);
			oaBtn.setBackgroundDrawable(null);
			
			if (receiverCon != null) {
				List<Contact> receivers = new ArrayList<Contact>();
				receivers.add(receiverCon);
				addLlReceiversView(receivers);
				mRlLoading.setVisibility(View.GONE);
			}
			
			refreshData();
		} else if (mOperation == OPERATION_CREATE && !isMessageTrace) {
			oaBtn.setText(R.string.msg_main_send);
			oaBtn.setBackgroundDrawable(null);
			refreshData();
		} else {
			// In approval mode oaBtn keeps its original look, since createMenu decides its
			// visibility after the data arrives.
			if (isMessageTrace){
				TextView tvSecondNavi = (TextView) findViewById(R.id.tv_navigation_second);
				tvSecondNavi.setText(R.string.check_approve);
				registInterface();
				GetCreateMessageTrace getCreateMessageTrace = new GetCreateMessageTrace();
				getCreateMessageTrace.execute();
			} else {
				oaBtn.setText(R.string.msg_main_send);
				oaBtn.setBackgroundDrawable(null);
				createTask = new CreateMsgTask();
				createTask.execute();
			}
		}
	}
	
	
	/**
	 * Each case opens a picker whose result comes back to onActivityResult under its own request
	 * code. The recorder and the image picker get a default file name built from a prefix and the
	 * matching counter.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0:
		{
			FileListAct.MODE =  FileListAct.Mode.MD_SINGLE_SELECT;
			intent.setClass(this, FileListAct.class);
			startActivityForResult(intent, REQUEST_CODE_ATTACH_LOCAL_FILE);
			break;
		}
		case 1:
			Intent intent1 = new Intent();
			intent1.putExtra("fileName", "音频文件" + attachNumVoice);
			intent1.setClass(MessageCreateAct.this, RecordActivity.class);
			startActivityForResult(intent1, 500);
			break;
		case 2:
				Intent i = new Intent(MessageCreateAct.this,SelectPicPopupWindow.class);
				i.putExtra("fileName", "图片文件" + attachNumImag);
				startActivityForResult(i, 100000);
			break;
		// Video capture asks for quality 0.5 and a limit of 70000 and returns under request 66.
		case 3:
			Intent mIntent =new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
			mIntent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
			mIntent.putExtra(android.provider.MediaStore.EXTRA_DURATION_LIMIT,70000);
			startActivityForResult(mIntent, 66);
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		App.Logger.e("HTOA DEBUG TAG:","context menu closed");
		// Releases the click lock taken when the attachment button opened this menu, so the next
		// click can open it again.
		SingleClickSync.clickUnlock(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs a result intent; a picker that returns no data changes nothing here.
		if (data != null) {
			
			
			Bundle bundle = data.getExtras();
			//新建消息选择收件人返回
			if (requestCode == REQUEST_CODE_PICK_RECEIVER) {	
				if (resultCode ==  RESULT_OK) {
					List<Contact> receivers = bundle
					.getParcelableArrayList("msg_receivers");

					System.out.println("aaaaaa receivers....."+ receivers);
					// filterReceivers returns the new picks unchanged, and addLlReceiversView then
					// replaces mReceivers with them, so the last selection always wins.
					addLlReceiversView(filterReceivers(mReceivers, receivers));
				}
			}else if (requestCode == REQUEST_CODE_PICK_CC) { //抄送				
				if (resultCode == RESULT_OK) {
					List<Contact> receivers = bundle
					.getParcelableArrayList("msg_receivers");
					addLlCcsView(filterReceivers(ccs, receivers));
				}
			}else if (requestCode == REQUEST_CODE_PICK_BCC) { //密送				
				if (resultCode == RESULT_OK) {
					List<Contact> receivers = bundle
					.getParcelableArrayList("msg_receivers");
					addLlBccsView(filterReceivers(bccs, receivers));
				}
			}else if (requestCode == REQUEST_CODE_ATTACH_LOCAL_FILE) { //添加附件 文件返回			
				if (resultCode == RESULT_OK) {
					List<AttachFile> files = bundle
					.getParcelableArrayList("attachments");
					addLlFilesView(files);
				}
			}else if (requestCode == 100000) { //添加附件 照片返回			
				if (resultCode == RESULT_OK) {
					// The photo picker reports whether the camera was used; only that case
					// advances the image counter after upload.
					isTakePhoto = data.getBooleanExtra("isTakePhoto", false);
					uploadImg(data.getStringExtra("picPath"), true);
				}
			}else if (requestCode == 500) { //录音返回	
				if (resultCode == RESULT_OK) {
					// The recording path comes from RecordActivity's static getAmrPath, not from
					// the result intent.
					uploadImg(RecordActivity.getAmrPath(), false);
                }
			}else if(requestCode == 66){
				try {
					// The captured video is copied in 1024-byte blocks, until read returns 0 or
					// less, into a file at the root of external storage; an IOException stops the
					// copy silently and nothing is added to the attachments.
					AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
					FileInputStream fis = videoAsset.createInputStream();
					File tmpFile = new File(Environment.getExternalStorageDirectory(),"test.mp4");
					FileOutputStream fos = new FileOutputStream(tmpFile);
					 
					byte[] buf = new byte[1024];
					int len;
					while ((len = fis.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
					fis.close();
					fos.close();
				} catch (IOException e) {
				}
			}else if(requestCode == REQIEST_FOR_MESSAGE){

				if(resultCode == RESULT_OK){
					// A chosen step stores its path id and starts SendMsgTask with it; without a
					// step the loading view is just hidden.
					TraceStep traceStep = (TraceStep)data.getSerializableExtra("traceStep");
					if(traceStep != null){
						tracePathIndexId = traceStep.getPathId();
						SendMsgTask sendMsg = new SendMsgTask();
						sendMsg.execute();
					}else{
						mRlLoading.setVisibility(View.GONE);
					}
				}
			}
			
		}
	}
	
	/**
	 * 将原有的附件对象之列，并把已生成的附件过滤掉(防止重复添加)
	 * 
	 * @param files
	 *            挂接的附件列表
	 * @return
	 */
	private List<AttachFile> filterFiles(List<AttachFile> files) {
		// Logs each URL, then removes from the given list every entry equal to one already in
		// mFiles; it changes and returns the same list object.
		for (AttachFile attachFile : files) {
			App.Logger.e("HTOA DEBUG TAG:attachFile", "url:"+attachFile.getUrl());
		}
		for (AttachFile attachFile : mFiles) {
			files.remove(attachFile);
		}
		return files;
	}

	/**
	 * 过滤联系人：任一列表首项id为空时，清空已选联系人
	 * @param mReceivers
	 * @param receivers
	 * @return
	 */
	private List<Contact> filterReceivers(List<Contact> mReceivers,
			List<Contact> receivers) {
		// Returns the new picks unchanged; its only effect is to empty the existing list when both
		// lists are non-empty and either one's first id is "". With existing [A] and new [B],
		// nothing is cleared and [B] comes back.
		if (mReceivers.size() != 0 && receivers.size() != 0) {
			if (mReceivers.get(0).getId().equals("") || receivers.get(0).getId().equals("")) {
				mReceivers.clear();
			}
		}
		return receivers;
	}

	/**
	 * 向附件列表视图中添加视图
	 * 
	 * @param files
	 */
	private void addLlFilesView(final List<AttachFile> files) {
		// An empty selection leaves the attachment view untouched; attachListView must already
		// exist, which refreshData ensures.
		if (files.size() != 0) {
			attachListView.addFiles(files);
		}
	}

	/**
	 * 添加已选联系人视图
	 * 
	 * @param receivers
	 *            已选联系人
	 */
	private void addLlReceiversView(List<Contact> receivers) {

		// Replaces the receivers with the given list and shows the names between semicolons: names
		// Li and Wang give ";Li;Wang;", and an empty list shows ";".
		mReceivers.clear();
		mReceivers.addAll(receivers);
		String showReceiver =";";
		for (int i = 0; i < mReceivers.size(); i++) {
			Contact contact = mReceivers.get(i);
			showReceiver = showReceiver + contact.getName()+";";
		}
		receiver.setText(showReceiver);
	}

	/**
	 * 添加已选联系人视图
	 * 
	 * @param receivers
	 *            已选联系人
	 */
	private void addLlCcsView(List<Contact> receivers) {

		// Same replace-and-display rule as addLlReceiversView, applied to the copy list and its
		// text view.
		ccs.clear();
		ccs.addAll(receivers);
		String showReceiver =";";
		for (int i = 0; i < ccs.size(); i++) {
			Contact contact = ccs.get(i);
			showReceiver = showReceiver + contact.getName()+";";
		}
		cc.setText(showReceiver);
	}
	/**
	 * 添加已选联系人视图
	 * 
	 * @param receivers
	 *            已选联系人
	 */
	private void addLlBccsView(List<Contact> receivers) {

		// Same replace-and-display rule, applied to the blind-copy list and its text view.
		bccs.clear();
		bccs.addAll(receivers);
		String showReceiver = ";";
		for (int i = 0; i < bccs.size(); i++) {
			Contact contact = bccs.get(i);
			showReceiver = showReceiver + contact.getName()+";";
		}
		bcc.setText(showReceiver);
	}

	@Override
	public void doBack() {
		// Outside approval mode the target depends on fromWhere; the list and detail screens get
		// back the bundle values they need to reopen.
		if (!isMessageTrace){
			Intent intent = new Intent();
			if (fromWhere == FROM_INFO_CENTER) {
				intent.setClass(this, MessageMain.class);
			} else if (fromWhere == FROM_INFO_CATEGORY) {
				Bundle b = new Bundle();
				b.putSerializable("MsgModuleItem", item);
				intent.putExtra("bundle", b);
				intent.setClass(this, MessageShowList.class);
			} else if (fromWhere == FROM_INFO_DETAIL) {
				Bundle b = new Bundle();
				b.putString("msgId", mMsgId);
				b.putInt("receiveFlg", receiveFlg);
				b.putSerializable("MsgModuleItem", item);
				intent.putExtra("bundle", b);
				intent.setClass(this, MessageView.class);
			} else if (fromWhere == FROM_CONTACT_DETAIL) {
			} else {
				intent.setClass(this, Main.class);
			}
			// 从联系人详情进入时没有目标界面，直接关闭本页
			if (intent.getComponent() != null) {
				startActivity(intent);
			}
		}
		// The screen closes in every mode, approval mode included, before BaseAct's own back
		// handling runs.
		finish();
		super.doBack();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Regaining focus, for example after a started screen or a dialog closes, releases the
			// click lock so buttons answer again.
			SingleClickSync.clickUnlock(this);
		}
	}

	@Override
	protected void refresh() {
		super.refresh();
		// BaseAct's refresh also redraws the form from the current info through refreshData.
		refreshData();
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * 点击事件处理
	 */
	public void onClick(View v) {
		// Clicks that come too fast after the previous one are dropped.
		if(!SingleClickSync.isFastDoubleClick()){
			//点击首先判断  菜单是否显示，显示则隐藏
			if (menu!=null) {
				menu.dismiss();
			}
			// The R.string cases are the ids createMenu gives its CustomMenuItem entries, so menu
			// taps arrive here by string resource id.
			switch (v.getId()) {
				/*
				 * 同意
				 * */
			case R.string.agree:
				clickBtn(STATE_AGREE, R.string.agree);
				break;
				/*
				 * 不同意
				 * */
			case R.string.disagree:
				clickBtn(STATE_DISAGREE, R.string.disagree);
				break;

				/*
				 * 返回
				 * */
			case R.string.back_to_last:
				enterTraceBack();
				break;

				/*
				 * 办结
				 * */
			case R.string.complete:
				// Completing uses STATE_FINISH but asks for confirmation with the agree text.
				clickBtn(STATE_FINISH, R.string.agree);
				break;

				/*
				 * 审核人做：前加
				 * */
			case R.string.add_before:
				actAddPathBtn("before");
				break;


				/*
				 * 审核人做：后加
				 * */
			case R.string.add_after:
				actAddPathBtn("after");
				break;

				/**
				 * 取消创建
				 */
			case R.id.footer_left_layout:
			case R.id.footer_left:

				doBack();
				break;
				/**
				 * 发送消息
				 */
			case R.id.footer_right2_layout:
			case R.id.footer_right2:

				// Outside approval mode sending needs at least one receiver; copies and blind
				// copies may stay empty. In approval mode the button only opens the view's context
				// menu.
				if (!isMessageTrace){
					if (mReceivers == null || mReceivers.isEmpty()) {

						CommToast.show(this,
								R.string.msg_receiver_error);
						return;
					}
					mRlLoading.setVisibility(View.VISIBLE);

					 sendMsgPhoneTask = new SendMsgForPhoneTask();
					 sendMsgPhoneTask.execute();
				} else {
					v.showContextMenu();
				}

				break;
			case R.id.btn_nv_home:
				backHome();
				break;
			case R.id.desktop:
				backHome();
				break;
				/**
				 * 选择收件人 requestCode:1
				 */
			case R.id.message_create_receiver_btn:
				// The selector reads its title from the static App.PERSON_SELECT_TITLE, so it is
				// set before each start.
				App.PERSON_SELECT_TITLE = getString(R.string.msg_sel_receiver);
				selectReceiver(mReceivers, REQUEST_CODE_PICK_RECEIVER);
				break;
			case R.id.lativeLayout1:
				relativeLayout1.setVisibility(View.GONE);
				relativeLayout2.setVisibility(View.VISIBLE);    
				relativeLayout3.setVisibility(View.VISIBLE);
				break;
				/**
				 * 选择抄送人 requestCode:3
				 */
			case R.id.message_create_cc_btn:
				App.PERSON_SELECT_TITLE = getString(R.string.msg_sel_cc);
				selectReceiver(ccs, REQUEST_CODE_PICK_CC);
				break;
			case R.id.message_create_bcc_btn:
				App.PERSON_SELECT_TITLE = getString(R.string.msg_sel_bcc);
				selectReceiver(bccs, REQUEST_CODE_PICK_BCC);
				break;
			case R.id.message_create_important_btn:
				clickImportantBtn();
				break;
			case R.id.message_create_needreply_btn:
				clickNeedReplyBtn();
				break;
			}
		}
	}

	/**
	 * 选择收件人
	 * 
	 * @param requestCode
	 *            请求码
	 */
	private void selectReceiver(List<Contact> contacts, int requestCode) {
		// With no current contacts the selector opens plain. Otherwise it also gets the request
		// code, start page 4 and the current ids as "selectedIdList"; the result returns under
		// requestCode either way.
		Intent intent = new Intent();
		if (contacts.isEmpty()) {
			intent.setClass(this, UserSelect.class);
			startActivityForResult(intent, requestCode);
		} else {
			intent.setClass(this, UserSelect.class);
			intent.putExtra("requestCode", requestCode);
			intent.putExtra("startPage", 4);
			
			intent.putExtra("selectedIdList",
					UserManagerWs.getContactsIdList(contacts));
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 点击重要按钮，改变背景图片
	 */
	private void clickImportantBtn() {
		// The 0/1 field, not the CheckBox state, is what gets sent; each click flips it and swaps
		// the background to match.
		if (important == 0) {
			important = 1;
			Drawable background = MessageCreateAct.this.getResources()
					.getDrawable(R.drawable.message_import_selected);
			importantCheckBox.setBackgroundDrawable(background);
		} else {
			important = 0;
			Drawable background = MessageCreateAct.this.getResources()
					.getDrawable(R.drawable.message_import);
			importantCheckBox.setBackgroundDrawable(background);
		}
	}

	/**
	 * 点击需回复按钮，改变背景图片
	 */
	private void clickNeedReplyBtn() {
		// Same toggle as clickImportantBtn, with the same two drawables.
		if (needReply == 0) {
			needReply = 1;
			Drawable background = MessageCreateAct.this.getResources()
					.getDrawable(R.drawable.message_import_selected);
			needReplyCheckBox.setBackgroundDrawable(background);
		} else {
			needReply = 0;
			Drawable background = MessageCreateAct.this.getResources()
					.getDrawable(R.drawable.message_import);
			needReplyCheckBox.setBackgroundDrawable(background);
		}
	}

	/**
	 * 显示原消息的数据在视图上
	 */
	private void refreshData() {

		// The loaded attachments and the three recipient lists replace what an earlier call added.
		// attachListView is recreated on every call from the current mFiles.
		if (info != null) {
			// Views are looked up again because this method can run before or after init's
			// lookups, for example from CreateMsgTask.
			msgTitle = (EditText) this.findViewById(R.id.message_create_title);
			msgTitle.setText(info.getTitle());

			receiver = (TextView) this.findViewById(R.id.message_create_receiver);
			receiver.setText(info.getReceiver());

			cc = (TextView) this.findViewById(R.id.message_create_cc);
			// A copy or blind-copy list on the loaded message opens the hidden rows so it is
			// visible.
			if(info.getCc()!=null){
				cc.setText(info.getCc());
				relativeLayout1.setVisibility(View.GONE);
				relativeLayout2.setVisibility(View.VISIBLE);    
				relativeLayout3.setVisibility(View.VISIBLE);
			}
			
			
			if(info.getBcc()!=null){
				bcc.setText(info.getBcc());
				relativeLayout1.setVisibility(View.GONE);
				relativeLayout2.setVisibility(View.VISIBLE);    
				relativeLayout3.setVisibility(View.VISIBLE);
			}
			

			content = (EditText) this.findViewById(R.id.message_create_content);
			content.setText(info.getContent());

			//取出已经生成的图片附件放入附件列表
			List<AttachFile> piclist = info.getPicImageList();
			// picAttachment is set to the first loaded image, so a later image upload removes it
			// from the list view and the send tasks drop it from mFiles.
			if (piclist!=null&&piclist.size()>0) {
				mFiles.removeAll(piclist);
				mFiles.addAll(piclist);
				picAttachment = piclist.get(0);
			}

			List<AttachFile> list = info.getAttachments();
			if (list != null) {
				mFiles.removeAll(list);
				mFiles.addAll(list);
			}
			
			mReceivers.clear();
			ccs.clear();
			bccs.clear();
			// Loaded id and name strings are split back into contacts, so a reply's receivers
			// become real selections that the send tasks turn back into id strings.
			mReceivers.addAll(convertToUserArray(info.getReceiverId(), info.getReceiver()));
			ccs.addAll(convertToUserArray(info.getCcId(), info.getCc()));
			bccs.addAll(convertToUserArray(info.getBccId(), info.getBcc()));

		} else {
			// With no loaded message only the default title is set; the lists are left as they
			// are, so a contact chosen in initData stays.
			msgTitle = (EditText) this.findViewById(R.id.message_create_title);
			msgTitle.setText(R.string.msg_default_title);
		}
		attachListView = new AttachListView(this, mFiles, true, true);
		attachListView.setUnclickAttachment(true);
		mRlLoading.setVisibility(View.GONE);
	}

	/**
	 * 根据用户IdList和nameList拼接字符串转换为Contact列表
	 * 
	 * @param userIdList
	 * @param userNameList
	 * @return Contact列表
	 */
	private Collection<? extends Contact> convertToUserArray(String userIdList,
			String userNameList) {
		// Null or empty ids give an empty list. An id string that is exactly ";;" or ends with "*"
		// becomes one contact holding the whole id and name strings. Other strings are split on
		// ";" and paired by position.
		List<Contact> userAry;
		if (userIdList != null && !"".equals(userIdList)) {
			userAry = new ArrayList<Contact>();
			if (";;".equals(userIdList) || userIdList.endsWith("*")) {
				Contact c = new Contact();
				c.setId(userIdList);
				c.setName(userNameList);
				c.setIsSelected(1);
				userAry.add(c);
			} else {
				// Both strings are wrapped in ";" so both split arrays start with an empty item,
				// which is skipped: ids "u1;u2" with names "A;B" give ["","u1","u2"] and
				// ["","A","B"], hence (u1,A) and (u2,B). Fewer names than ids throws an index
				// error.
				if (!userNameList.startsWith(";")) {
					userNameList = ";" + userNameList;
				}
				if (!userNameList.endsWith(";")) {
					userNameList = userNameList + ";";
				}

				if (!userIdList.startsWith(";")) {

					userIdList = ";" + userIdList;
				}
				if (!userIdList.endsWith(";")) {

					userIdList = userIdList + ";";
				}

				String[] idAry = userIdList.split(";");
				String[] nameAry = userNameList.split(";");
				int count = idAry.length;
				for (int i = 0; i < count; i++) {
					Contact c = new Contact();
					if (idAry[i] == null || "".equals(idAry[i].trim())) {
						continue;
					}
					c.setId(idAry[i]);
					c.setName(nameAry[i]);
					c.setIsSelected(1);
					userAry.add(c);
				}
			}
		} else {
			userAry = new ArrayList<Contact>();
		}
		return userAry;
	}
	
	
	/**
	 * 上传图片或录音
	 * @param url 文件路径
	 * @param imgOrAudio true：图片，false：录音
	 */
	private void uploadImg(final String url ,final boolean imgOrAudio){  	
		// Uploads the file at url on a background thread with a progress dialog, then adds what
		// the server returns to the attachment list. true means image, false means recording.
		int imageOrAudio=R.string.img_uploading;
		if (imgOrAudio) {
			imageOrAudio = R.string.img_uploading;
		}else{
			imageOrAudio = R.string.audio_uploading;
		}
		
		new SpinnerProgressTask<Void, String>(MessageCreateAct.this,imageOrAudio, R.string.wait){

			@Override
			protected String doInBackground(Void... params) {
				// Any exception in the upload becomes a null result, which onPostExecute shows as
				// an upload failure.
				String result = null;
				try {
					result = doSingleUpload();
				} catch (Exception e) {
				}
				return result;
			}
			
			private String doSingleUpload() throws IOException{
			
				App.Logger.e("HTOA DEBUG TAG:upload", "default segment size:524288");
				String result = null;
				// Images go up in 512 KB pieces (524288 bytes). A 1258291-byte file is sent as
				// 524288, 524288 and 209715 bytes, and the fourth read returns -1 and ends the
				// loop. Each piece after the first passes the writeToPath the previous reply
				// returned; the first passes "".
				byte[] buffer= new byte[524288];//缓冲区设置为512k
				String path = url;
				System.out.println("path----》"+path);
				FileInputStream fis = new FileInputStream(path);
				FileInputStream fisAudio = null;
				Intent intent = MessageCreateAct.this.getIntent();
				// The starting intent's "currentFiles" extra goes with every image piece.
				String currentFileJSONStr = intent.getStringExtra("currentFiles");
				System.out.println("currentFileJSONStr----》"+currentFileJSONStr);
				String writeToPath = "";
				try {
					while (!isCancelled()) {
						
						int readLength = fis.read(buffer);
						if (readLength==-1) {
							break;
						}
						if (imgOrAudio) {
							result = MsgManagerWs.uploadFile(buffer,"dat",currentFileJSONStr,path, writeToPath,readLength);
						}else{
							// A recording is read whole into a buffer sized by
							// RecordActivity.getAmrSize and sent in one call, and the loop then
							// stops; the first 512 KB read only checks that the file is not empty.
							byte[] bufferAudio= new byte[(int) RecordActivity.getAmrSize()];
							fisAudio = new FileInputStream(path);
							int k = fisAudio.read(bufferAudio);
							if (k==-1) {
								break;
							}
							String fileType="";
							String fileName="amr";
							// With App.chatFlg the type and name come from the path: "/x/rec3.amr"
							// gives type "amr" and name "rec3". Otherwise the type is "" and the
							// name is "amr".
							if (App.chatFlg) {
								fileType = 
									path.substring( path.lastIndexOf(".")+1 );
								
								fileName = 
									path.substring( path.lastIndexOf("/")+1 , path.lastIndexOf(".") );
							}
							
							result = MsgManagerWs.uploadFileForAudio(bufferAudio,fileType,fileName,"");
						}
						// A null reply or the text "null" stops the upload and reports failure.
						if (result!=null&&!result.equals("null")) {
							//增加json解析，writeToPath值
							JSONObject jo = new JSONObject(result);
							writeToPath = Util.getJasonValue(jo,"writeToPath","");
						}else{
							return null;
						}
						if (!imgOrAudio) {
							break;
						}
					}
					// 上传结束后取出上传文件名列表
					JSONObject jo = new JSONObject(result);
					if (!"".equals(Util.getJasonValue(jo,"uploadFileNameAry",""))) {
						result = Util.getJasonValue(jo,"uploadFileNameAry","");
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					fis.close();
					if (fisAudio!=null) {
						fisAudio.close();
					}
				}
				return result;
			}
			
			/**
			 * 上传完成后更新附件列表
			 */
			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.attach_upload_failure,3000);
				} else {
					List<AttachFile> files = null;
					if (imgOrAudio) {
						//替换掉上一张图片附件
						if (picAttachment != null) {
							attachListView.remove(picAttachment);
						}
						//listview更新
						files = Util
						.getFileListByJSONStr(result);
						
						if(isTakePhoto){
							attachNumImag++;
						}
						
					}else{
						// With App.chatFlg, recording replies are parsed with the Base64-decoding
						// variant.
						if (App.chatFlg) {
							files = Util.getFileListByJSONObjectForDecodeBase64String(result);
						}else{
							files = Util.getFileListByJSONObject(result);
						}
						
						attachNumVoice++;
					}
					
					if (files != null && !files.isEmpty()) {
						if (imgOrAudio) {
							picAttachment = files.get(0);
						}
						
						attachListView.addFiles(files);
					}
					
					// Even when parsing gave no files, the image JSON is set from that result.
					if (imgOrAudio) {
						picAttchmentAry = Util.getFileJSONArrayString(files);
					}
				}
			}
			
		}.execute();
	}
	
	/**
	 * 根据审批权限生成操作菜单
	 */
	private void createMenu() {
		// Button labels come from dataMap, falling back to the agree and disagree strings. Each
		// other item is added only when its trace flag is set. The agree item is always added,
		// even when isAgreeFlg hides the attachment button.
		String agreeStr = (String) dataMap.get("yesButtonShow");
		if (!trace.isAgreeFlg()) {
			agreeBtn.setVisibility(View.GONE);
		}
		List<CustomMenuItem> menuAry = new ArrayList<CustomMenuItem>();
		if (agreeStr == null || "".equals(agreeStr)) {
			agreeStr = getString(R.string.agree);
		}
		menuAry.add(new CustomMenuItem(R.string.agree, agreeStr));
		String disagreeText = (String) dataMap.get("noButtonShow");
		if (trace.isSecretFlg()) {
			menuAry.add(new CustomMenuItem(R.string.trace_secret, getString(R.string.trace_secret)));
		}
		if (trace.isDisagreeFlg()) {
			if (disagreeText == null || "".equals(disagreeText.trim())) {
				disagreeText = getString(R.string.disagree);
			}
			menuAry.add(new CustomMenuItem(R.string.disagree, disagreeText));
		}
		if (trace.isAddTagFlg()) {
			menuAry.add(new CustomMenuItem(R.string.add_before, getString(R.string.add_before)));
			menuAry.add(new CustomMenuItem(R.string.add_after, getString(R.string.add_after)));
		}
		if (trace.isLastStepFlg()) {
			menuAry.add(new CustomMenuItem(R.string.back_to_last, getString(R.string.back_to_last)));
		}
		if (trace.isOverFlg()) {
			menuAry.add(new CustomMenuItem(R.string.complete, getString(R.string.complete)));
		}
		if (menuAry.size() > 0) {
			oaLayout.setVisibility(View.VISIBLE);
			oaBtn.setVisibility(View.VISIBLE);
			// Passing this as the listener routes menu taps to onClick by the item ids set above.
			menu = new MenuListView(menuAry, this, this);
		} else {
			oaLayout.setVisibility(View.GONE);
			oaBtn.setVisibility(View.GONE);
		}
		mRlLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the original message through replyMsg with the id and the operation code as text.
	 * Both outcomes redraw the form, so a failed load leaves a new-message form with the default
	 * title.
	 */
	private class CreateMsgTask extends AsyncTask<String, String, Info> {
		@Override
		protected Info doInBackground(String... params) {
			Info info = null;
			try {
				info =
					MsgManagerWs.replyMsg(mMsgId, String.valueOf(mOperation));
			} catch (OaSocketTimeoutException e) {
				// A timeout is reported by alertTimeout, and null reaches onPostExecute.
				alertTimeout(e);
			}
			return info;
		}

		@Override
		protected void onPostExecute(Info result) {
			super.onPostExecute(result);
			if (result == null) {
				refreshData();
				SingleClickSync.clickUnlock(MessageCreateAct.this);
			} else {
				info = result;
				refreshData();
				SingleClickSync.clickUnlock(MessageCreateAct.this);

			}
		}

	}
	
	
	/**
	 * Sends through MsgManagerWs.sendMsg with the chosen path id. For each list, ids a and b give
	 * ";a;b;" and an empty list gives ";"; a contact whose id is ";;" makes the whole string ";;"
	 * and drops the ids before it.
	 */
	private class SendMsgTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			
			String title = msgTitle.getText().toString() ;
			String contentStr = content.getText().toString() ;
			String receiverStr = ";";
			for (Contact contact : mReceivers) {
				if(";;".equals(contact.getId())){
					receiverStr = ";;";
					break;
				}
				receiverStr = receiverStr + contact.getId()+";";

			}
			String ccStr =";";
			for (Contact contact : ccs) {
				if(";;".equals(contact.getId())){
					ccStr = ";;";
					break;
				}
				ccStr = ccStr + contact.getId()+";";

			}
			String bccStr =";";
			for (Contact contact : bccs) {
				if(";;".equals(contact.getId())){
					bccStr = ";;";
					break;
				}
				bccStr = bccStr + contact.getId()+";";

			}

			//删除附件中为空值的数据（也就是没选择照片删除的那个默认id=""的对象）
			if (picAttachment!=null&&mFiles.contains(picAttachment)) {
				mFiles.remove(picAttachment);
			} else if (picAttchmentAry == null ||"".equals(picAttchmentAry)) {
			picAttchmentAry = Util.getFileJSONArrayString(null);
		}
			
			String upFile = Util.getFileJSONArrayString(mFiles);
			String s = null;
			try {
				s =
					MsgManagerWs.sendMsg(MessageShowList.MSG_MODULE_TYPE,upFile, title, contentStr, receiverStr, ccStr, bccStr, picAttchmentAry,important,needReply,tracePathIndexId);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				CommToast.show(MessageCreateAct.this, R.string.msg_send_error,3000);
				SingleClickSync.clickUnlock(MessageCreateAct.this);
			} else {
				// Without App.chatFlg any non-null reply counts as success. With it the reply is
				// parsed into a TraceFreeStep that decides which trace screen opens next.
				if(App.chatFlg){
					try {
						JSONObject jo = new JSONObject(result);
						String jsonType = Util.getJasonValue(jo,"type","");
						TraceFreeStep freeStepSetting = new TraceFreeStep();
						// Type "0" marks an error and keeps the reply's "info" text as the
						// message.
						if("0".equals(jsonType)){
							freeStepSetting.setErrorFlg(true);
							freeStepSetting.setMessage(Util.getJasonValue(jo,"info",""));
						}else{
							jo = jo.getJSONObject("info");
							
							freeStepSetting.setErrorFlg(false);
							if(!freeStepSetting.isErrorFlg()){
								String key = Util.getJasonValue(jo,"KEY","");
								
								freeStepSetting.setTarget(key);
								// info is rebuilt from the new message id and module type, because
								// the trace screens opened below call back into methods that read
								// info.
								info = new  Info();
								info.setId(Util.getJasonValue(jo,"msgId",""));
								info.setType(MessageShowList.MSG_MODULE_TYPE);
								String nextStepList = Util.getJasonValue(jo,"nextStepList","");
								if(!"".equals(nextStepList)){
									
									JSONArray ja = new JSONArray(nextStepList);
									List<TraceStep> branchSteps = new ArrayList<TraceStep>();
									for (int i = 0; i < ja.length(); i++) {
										JSONObject joTemp = ja.getJSONObject(i);
										TraceStep branchStep = new TraceStep();
										branchStep.setPathTitle(Util.getJasonValue(joTemp,
												"pathTitle", ""));
										branchStep.setPathId(Util.getJasonValue(joTemp,
												"tracePathDetailId", ""));
										// Each next step gets its title, path id, whether a user
										// must be picked, and its user list, with the text "null"
										// turned into null; its step id is its position in the
										// array.
										branchStep.setNeedSelUserFlag("YES"
												.equals(Util.getJasonValue(joTemp, "SELECTUSER", "")));
										String userIdList = Util.getJasonValue(joTemp,
												"USERLIST", "");
										if ("null".equals(userIdList.toLowerCase().trim())) {
											userIdList = null;
										}
										branchStep.setUserIdList(userIdList);
										branchStep.setStepId(i);
										branchSteps.add(branchStep);
									}
									freeStepSetting.setTracePathDetailArray(branchSteps);
								}
								// STEP needs nothing more, because its branches came from
								// nextStepList above.
								if("STEP".equals(key)){
									
								}else if("OK".equals(key)){
									freeStepSetting
									.setMessage(Util.getJasonValue(jo,"alertMsg", ""));
								}else if ("alertMsg".equals(key)) {
									freeStepSetting
											.setMessage(Util.getJasonValue(jo, "alertMsg", ""));
								}else if (TARGET_USER.equals(key)) {
									freeStepSetting.setMode(jo.getInt("MODE"));
									freeStepSetting
											.setNextTraceUserList(Util.getJasonValue(jo, "USERS", ""));
								}else if (TARGET_CREATER_ROLE.equals(key) || TARGET_ROLE.equals(key)) {
									JSONArray roleAry = jo.getJSONArray("roleList");
									List<TraceUserRole> roleList = new ArrayList<TraceUserRole>();
									if (roleAry != null) {
										int size = roleAry.length();
										for (int i = 0; i < size; i++) {
											JSONObject roleObj = roleAry.getJSONObject(i);
											TraceUserRole role = new TraceUserRole();
											role.setRoleId(Util.getJasonValue(roleObj,
													"traceUserRoleId", ""));
											role.setRoleName(Util.getJasonValue(roleObj,
													"roleName", ""));
											roleList.add(role);
										}
									}
									freeStepSetting.setRoleList(roleList);

								}
							}
							
						}
						
						
						// Each trace target registers the callbacks and opens its screen. USER
						// opens TraceFromAll when MODE is above 1 and TraceAppointed otherwise.
						// Any other target, such as "OK", shows the message and goes back.
						String target = freeStepSetting.getTarget();
						if (target.equals(TARGET_FREE)) {
							registInterface();
							
							enterFreeStepSettingAct(freeStepSetting);
						}else if (target.equals(TARGET_STEP)) {
							registInterface();
							
							enterBranchAct(freeStepSetting);
						} else if (target.equals(TARGET_USER)) {
							registInterface();
							if (freeStepSetting.getMode() > 1) {
								enterFromAllAct(freeStepSetting);
							} else {
								enterSpecifiedApproversAct(freeStepSetting);
							}
						} else if (target.equals(TARGET_CON)) {
							registInterface();
							enterComplicatingAct(freeStepSetting);
						} else if (target.equals(TARGET_CREATER_ROLE) || target.equals(TARGET_ROLE)) {
							registInterface();
							enterSelectRoleAct(freeStepSetting);
						} else {
							CommToast.show(MessageCreateAct.this, freeStepSetting.getMessage());
							doBack();
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
						
						CommToast.show(MessageCreateAct.this, R.string.msg_send_error,3000);
						SingleClickSync.clickUnlock(MessageCreateAct.this);
					}
				}else{
					CommToast.show(MessageCreateAct.this, R.string.msg_send_success,3000);
					doBack();
				}
				
			}
		}
	}
		
	/**
	 * First send attempt, through MsgManagerWs.sendMsgForPhone with the same id strings as
	 * SendMsgTask but no path id. Its reply decides whether to fall back, ask for a path, or
	 * finish.
	 */
	private class SendMsgForPhoneTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String title = msgTitle.getText().toString() ;
			String contentStr = content.getText().toString() ;
			String receiverStr = ";";
			for (Contact contact : mReceivers) {
				if(";;".equals(contact.getId())){
					receiverStr = ";;";
					break;
				}
				receiverStr = receiverStr + contact.getId()+";";

			}
			String ccStr =";";
			for (Contact contact : ccs) {
				if(";;".equals(contact.getId())){
					ccStr = ";;";
					break;
				}
				ccStr = ccStr + contact.getId()+";";

			}
			String bccStr =";";
			for (Contact contact : bccs) {
				if(";;".equals(contact.getId())){
					bccStr = ";;";
					break;
				}
				bccStr = bccStr + contact.getId()+";";

			}

			//删除附件中为空值的数据（也就是没选择照片删除的那个默认id=""的对象）
			if (picAttachment!=null&&mFiles.contains(picAttachment)) {
				mFiles.remove(picAttachment);
			} else if (picAttchmentAry == null ||"".equals(picAttchmentAry)) {
			picAttchmentAry = Util.getFileJSONArrayString(null);
		}
			String upFile = Util.getFileJSONArrayString(mFiles);
			System.out.println("附件值。。。"+upFile);
			System.out.println("receiverStr。。。"+receiverStr);
			String s = null;
			try {
				s =
					MsgManagerWs.sendMsgForPhone(MessageShowList.MSG_MODULE_TYPE,upFile, title, contentStr, receiverStr, ccStr, bccStr, picAttchmentAry,important,needReply);
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mRlLoading.setVisibility(View.GONE);
			if (result == null) {
				CommToast.show(MessageCreateAct.this, R.string.msg_send_error,3000);
				SingleClickSync.clickUnlock(MessageCreateAct.this);
			} else {
				System.out.println("result。。。。。。。。。。'"+result);
				// The literal reply "no such operation" switches to SendMsgTask with the current
				// form.
				if("no such operation".equals(result)){
					SendMsgTask sendMsg = new SendMsgTask();
					sendMsg.execute();
				}else{
					try {
						JSONObject job = new JSONObject(result);
						// A reply of type "1" with a non-empty "info" opens TraceStepForMessage.
						// Paths are listed only when traceMark is "true"; otherwise the list sent
						// is empty. The screen stays open and the pick returns under
						// REQIEST_FOR_MESSAGE.
						if(Util.getJasonValue(job, "type", "").equals("1")){
							String info = Util.getJasonValue(job, "info", "");
							if(!"".equals(info)){
								JSONObject jobTempt = new JSONObject(info);
								String traceMark = Util.getJasonValue(jobTempt, "traceMark", "false");
								List<TraceStep> listData = new ArrayList<TraceStep>();
								if(traceMark.equals("true")){
									//有流程走流程
									String tracePathList = Util.getJasonValue(jobTempt, "tracePathList", "");
									JSONArray jar = new JSONArray(tracePathList);
									
										for(int i=0;i<jar.length();i++){
											JSONObject jsonObject = jar.getJSONObject(i);
											TraceStep traceStep = new TraceStep();
											String pathTitle = Util.getJasonValue(jsonObject, "pathTitle", "");
											String tracePathIndexId = Util.getJasonValue(jsonObject, "tracePathIndexId", "");
											traceStep.setPathId(tracePathIndexId);
											traceStep.setPathTitle(pathTitle);
											listData.add(traceStep);
										}
								}
								Intent intent = new Intent();
								intent.setClass(MessageCreateAct.this, TraceStepForMessage.class);
								intent.putExtra("listData", (Serializable)listData);
								startActivityForResult(intent,REQIEST_FOR_MESSAGE);
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CommToast.show(MessageCreateAct.this, R.string.msg_send_success,3000);
					mRlLoading.setVisibility(View.GONE);
					doBack();
				}
				
			}
		}
	}
	
	
	/**
	 * 获取界面上的数据
	 */
	private String otherData(){
		
		// Collects the form for the approval calls as a JSON string. Receivers use the same
		// id-string rules as the send tasks, the content is Base64-encoded with OaBaseTools,
		// importance and reply flags come from info, and commentary is 0.
		JSONObject otherdata = new JSONObject();
		
		String title = msgTitle.getText().toString() ;
		String contentStr = content.getText().toString() ;
		String receiverStr = ";";
		for (Contact contact : mReceivers) {
			if(";;".equals(contact.getId())){
				receiverStr = ";;";
				break;
			}
			receiverStr = receiverStr + contact.getId()+";";

		}
		String ccStr =";";
		for (Contact contact : ccs) {
			if(";;".equals(contact.getId())){
				ccStr = ";;";
				break;
			}
			ccStr = ccStr + contact.getId()+";";

		}
		String bccStr =";";
		for (Contact contact : bccs) {
			if(";;".equals(contact.getId())){
				bccStr = ";;";
				break;
			}
			bccStr = bccStr + contact.getId()+";";

		}
		
		try {
			otherdata.put("receiver", receiverStr);
			otherdata.put("cc", ccStr);
			otherdata.put("bcc", bccStr);
			otherdata.put("msgTitle", title);
			otherdata.put("msgContent", OaBaseTools.encodeBase64StringForCS(contentStr));
			otherdata.put("importance", info.getImportant());
			otherdata.put("needReply", info.getNeedReply());
			otherdata.put("commentary", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return otherdata.toString();
	}
	
	/**
	 * Serialises mFiles before dropping picAttachment, so the first call still lists it and later
	 * calls do not. Each approval call evaluates this before its picAttchmentAry argument, so the
	 * null-list fallback is already in place when that argument is read.
	 */
	private String getUpFileJSON(){
		String upFile = Util.getFileJSONArrayString(mFiles);
		if(picAttachment!=null&&mFiles.contains(picAttachment)){
			mFiles.remove(picAttachment);
		}else if (picAttchmentAry == null ||"".equals(picAttchmentAry)) {
			picAttchmentAry = Util.getFileJSONArrayString(null);
		}
		return upFile;
	}
	
	/**
	 * 获取消息审批内容
	 */
	private class GetCreateMessageTrace extends AsyncTask<String, String, HashMap<String, Object>> {

		/**
		 * Loads the approval data for mMsgId through getTraceMsgTypeContent with an empty second
		 * argument; a timeout gives null.
		 */
		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			HashMap<String, Object> traceMsgTypeContent = null;
			try {
				traceMsgTypeContent = MsgManagerWs.getTraceMsgTypeContent(mMsgId, "");
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return traceMsgTypeContent;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			// The map must hold "message" and "trace". refreshData runs before createMenu so the
			// form is filled first; on null only refreshData runs, info stays null and no menu is
			// built.
			if (result != null) {
				dataMap = result;
				info = (Info) result.get("message");
				trace = (Trace) result.get("trace");
				refreshData();
				createMenu();
			} else {
				refreshData();
			}
		}

	}
	
	/**
	 * Called by TraceBackStep through its registered interface. The task keeps that screen so it
	 * can hide its loading view and close it afterwards.
	 */
	@Override
	public void executeTraceBackStep(String id,TraceBackStep traceBackStep) {
		BackStepTask backStepTask = new BackStepTask();
		backStepTask.traceBackStep = traceBackStep;
		backStepTask.execute(id);
	}

	/**
	 * Sends the chosen back step with the form data. A reply starting with "success" shows the
	 * text after "success;" ("success;done" shows "done") and closes both screens. Another reply
	 * is shown in full and only the back-step screen closes; null only hides its loading view.
	 */
	private class BackStepTask extends AsyncTask<String, Void, String> {
		TraceBackStep traceBackStep;
		@Override
		protected String doInBackground(String... params) {
			String selStepId = params[0];
			String s = null;
			try {
				s = MsgManagerWs.sendMsgForTraceByBackStep(getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),info.getId(),selStepId,"");
			} catch (OaSocketTimeoutException e) {
				alertTimeout(e);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			traceBackStep.mRlLoading.setVisibility(View.GONE);
			if (result != null) {
				if (result.startsWith("success")) {
					CommToast.show(MessageCreateAct.this, result.substring("success;".length()));
					traceBackStep.finish();
					finish();
				} else {
					CommToast.show(MessageCreateAct.this, result);
					traceBackStep.finish();
				}
			}
		}
	}
	
	private MyHandler myHandler;

	/**
	 * Created in initData; it passes messages to Handler's default handling.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	/**
	 * 进入退回界面
	 */
	private void enterTraceBack() {
		// Needs info loaded, since its id becomes the "traceInstanceIndexId" the back-step screen
		// works on.
		Bundle b = new Bundle();
		b.putString("traceInstanceIndexId", info.getId());
		Intent intent = new Intent(this, TraceBackStep.class);
		intent.putExtra("bundle", b);
		startActivity(intent);
	}
	
	/**
	 * 进入选择角色界面
	 * 
	 * @param setting
	 */
	private void enterSelectRoleAct(TraceFreeStep setting) {
		// Like the other enter* methods, this stores the current attachments as JSON in the
		// setting and passes it as "param".
		Intent intent = new Intent(this, TraceRoleSelect.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		intent.putExtra("param", setting);
		startActivity(intent);
	}

	/**
	 * 进入前后加人
	 * 
	 * @param addType
	 */
	private void actAddPathBtn(String addType) {
		// addType is "before" or "after", from the two add menu items; the instance id and
		// attachment JSON go along in the bundle.
		Bundle b = new Bundle();
		b.putString("traceInstanceIndexId", info.getId());
		b.putString("addType", addType);
		b.putString("attachFile", Util.getFileJSONArrayString(mFiles));
		Intent intent = new Intent(this, TraceAddTag.class);
		intent.putExtra("bundle", b);
		startActivity(intent);

	}

	/**
	 * 进入自由填写加人界面
	 * 
	 * @param setting
	 */
	private void enterFreeStepSettingAct(TraceFreeStep setting) {
		Intent intent = new Intent(this, TraceFreeStepSetting.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		intent.putExtra("param", setting);
		startActivity(intent);
	}

	/**
	 * 进入前后选任务界面
	 * 
	 * @param setting
	 */
	private void enterBranchAct(TraceFreeStep setting) {
		Intent intent = new Intent(this, TraceBranch.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		intent.putExtra("param", setting);
		startActivity(intent);
	}

	/**
	 * 办结
	 * 同意
	 * */
	private void clickBtn(final int state, int showMsgId) {
		// Asks for confirmation with the given text; confirming runs saveTraceMind with the state,
		// and closing the dialog in any way releases the click lock.
		PromptOkCancel dialog = new PromptOkCancel(this) {
			protected void onOk() {
				saveTraceMind(state);
			}

			protected void onDismiss() {
				SingleClickSync.clickUnlock(MessageCreateAct.this);
			}
		};
		dialog.show(showMsgId, R.string.decide_do_something);
	}

	/**
	 * 保存审批意见（同意、不同意、阅、校对、办结）
	 * */
	private void saveTraceMind(final int state) {
		// STATE_FINISH goes through sendMsgForTraceByActFinish; other states go through
		// sendMsgForTraceBySaveTrace with the state as text, so disagree is sent as "1".
		new SpinnerProgressTask<Void, TraceFreeStep>(this, R.string.wait, R.string.wait) {
			@Override
			protected TraceFreeStep doInBackground(Void... params) {
				TraceFreeStep step = null;
				if (state == STATE_FINISH) {
					try {
						step = MsgManagerWs.sendMsgForTraceByActFinish(getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),info.getId(),"");
					} catch (OaSocketTimeoutException e) {
						alertTimeout(e);
					}
				} else {
					try {
						step = MsgManagerWs.sendMsgForTraceBySaveTrace(getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),info.getId(),state+"","");
					} catch (OaSocketTimeoutException e) {
						alertTimeout(e);
					}
				}
				return step;
			}

			@Override
			protected void onPostExecute(TraceFreeStep result) {
				super.onPostExecute(result);
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.operation_failure);
				} else if (result.isErrorFlg()) {
					CommToast.show(MessageCreateAct.this, result.getMessage());
				} else {
					String target = result.getTarget();
					// Agree, read and proof choose the next screen from the target as SendMsgTask
					// does, but without calling registInterface again, since approval mode
					// registered it in initData.
					if (state == STATE_AGREE
							|| state == STATE_READ
							|| state == STATE_PROOF) {

						if (target.equals(TARGET_FREE)) {
							enterFreeStepSettingAct(result);
						} else if (target.equals(TARGET_STEP)) {
							enterBranchAct(result);
						} else if (target.equals(TARGET_USER)) {
							if (result.getMode() > 1) {
								System.out.println("result.getMode()====》" + result.getMode());
								enterFromAllAct(result);
							} else {
								enterSpecifiedApproversAct(result);
							}
						} else if (target.equals(TARGET_CON)) {
							enterComplicatingAct(result);
						} else if (target.equals(TARGET_CREATER_ROLE) || target.equals(TARGET_ROLE)) {
							enterSelectRoleAct(result);
						} else {
							CommToast.show(MessageCreateAct.this, result.getMessage());
							doBack (); 
						}

					} else if (state == STATE_DISAGREE) {
						//不同意直接提示成功，流程终止
						CommToast.show(MessageCreateAct.this, result.getMessage());
						finish();
					} else if (state == STATE_FINISH) {
						//办结直接提示成功，流程终止
						CommToast.show(MessageCreateAct.this, result.getMessage());
						finish();
					}
				}
			}
		}.execute();
	}

	/**
	 * 填写任务
	 * */
	@Override
	public void executeTraceFreeStep(final String title, final String traceActionDictId, final String traceUserId, final TraceFreeStepSetting traceFreeStepSetting) {
		// Each execute* callback sends the attachment JSON, image JSON, module type, form data and
		// instance id, then its own choices and a trailing "". On success it closes the calling
		// screen and this one; on an error flag it only shows the message.
		new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
			@Override
			protected TraceResult doInBackground(Void... params) {
				TraceResult result = null;
				try {
					result = MsgManagerWs.sendMsgForTraceBySelectFree(
						getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),
						info.getId(),
						title,
						traceUserId,
						traceActionDictId,
						"");
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(TraceResult result) {
				super.onPostExecute(result);
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.operation_failure);
				} else {
					CommToast.show(MessageCreateAct.this, result.getResultInfo());
					if (!result.isErrorFlag()) {
						traceFreeStepSetting.finish();
						finish();
					}
				}
			}

			// Releases the click lock when the progress dialog closes, whatever the outcome.
			@Override
			protected void onDismiss() {
				SingleClickSync.clickUnlock(MessageCreateAct.this);
			}
		}.execute();
	}
	
	/**
	 * 前后加减人
	 * */
	@Override
	public void executeAddTag(final String addUserIdList, final String jqCategory, final String addTraceMethod, final TraceAddTag traceAddTag) {
		// Adds people before or after, as chosen in TraceAddTag; an error keeps both screens open
		// and shows the reply text.
		new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
			@Override
			protected TraceResult doInBackground(Void... params) {
				TraceResult result = null;
				try {
					result = MsgManagerWs.sendMsgForTraceByAddPerson(
							getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),
						info.getId(),
						addUserIdList,
						jqCategory,
						addTraceMethod,
						"");
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(TraceResult result) {
				super.onPostExecute(result);
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.operation_failure);
				} else if (result.isErrorFlag()) {
					CommToast.show(MessageCreateAct.this, result.getResultInfo());
				} else {
					CommToast.show(MessageCreateAct.this, result.getResultInfo());
					traceAddTag.finish();
					finish();
				}
			}
		}.execute();
	}
	
	/**
	 * 角色-选人
	 * */
	public void executeTraceRoleSelect(final String roleId, final TraceRoleSelect traceRoleSelect) {
		// Sends the role picked in TraceRoleSelect.
		new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
			@Override
			protected TraceResult doInBackground(Void... params) {
				TraceResult result = null;
				try {
					result = MsgManagerWs.sendMsgForTraceBySelectRole(
						getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),
						info.getId(),
						roleId,
						"");
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(TraceResult result) {
				super.onPostExecute(result);
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.operation_failure);
				} else {
					CommToast.show(MessageCreateAct.this, result.getResultInfo());
					if (!result.isErrorFlag()) {
						traceRoleSelect.finish();
						finish();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 先后-选人
	 * */
	@Override
	public void executeTraceAppointed(final String selectedUserList,final TraceAppointed traceAppointed) {
		// Sends the users picked in TraceAppointed, as the same kind of user-selection call as
		// executeTraceFromAll.
		new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
			@Override
			protected TraceResult doInBackground(Void... params) {
				TraceResult result = null;
				try {
					result = MsgManagerWs.sendMsgForTraceBySelectUser(
						getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),
						info.getId(),
						selectedUserList,
						"");
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(TraceResult result) {
				super.onPostExecute(result);
				System.out.println("进入了选人。。。");
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.operation_failure);
				} else {
					CommToast.show(MessageCreateAct.this, result.getResultInfo());
					if (!result.isErrorFlag()) {
						traceAppointed.finish();
						finish();
					}
				}
			}

			@Override
			protected void onDismiss() {
				SingleClickSync.clickUnlock(MessageCreateAct.this);
			}
		}.execute();
	}
	
	/**
	 * 进入指定审批人界面
	 * 
	 * @param setting
	 */
	private void enterSpecifiedApproversAct(TraceFreeStep setting) {
		// TraceAppointed.fromWhere is static and set to -1 before each start.
		Intent intent = new Intent(this, TraceAppointed.class);
		TraceAppointed.fromWhere = -1;
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		intent.putExtra("param", setting);
		startActivity(intent);
	}
	
	/**
	 * 指定审批-选人
	 * */
	@Override
	public void executeTraceFromAll(final String userIdList,TraceFromAll traceFromAll) {
		// Same service call as executeTraceAppointed, for the users picked in TraceFromAll.
		new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
			@Override
			protected TraceResult doInBackground(Void... params) {
				TraceResult result = null;
				try {
					result = MsgManagerWs.sendMsgForTraceBySelectUser(
						getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),
						info.getId(),
						userIdList,
						"");
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(TraceResult result) {
				super.onPostExecute(result);
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.operation_failure);
				} else {
					CommToast.show(MessageCreateAct.this, result.getResultInfo());
					if (!result.isErrorFlag()) {
						traceFromAll.finish();
						finish();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 进入指定审批选人
	 * 
	 * @param setting
	 */
	private void enterFromAllAct(TraceFreeStep setting) {
		Intent intent = new Intent(this, TraceFromAll.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		intent.putExtra("param", setting);
		startActivity(intent);
	}
	
	/**
	 * 多路
	 * */
	@Override
	public void executeTraceComplicating(final String selectedSteps,TraceComplicating traceComplicating) {
		// The steps chosen in TraceComplicating are passed on as they arrive.
		new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
			@Override
			protected TraceResult doInBackground(Void... params) {
				TraceResult result = null;
				try {
					result = MsgManagerWs.sendMsgForTraceBySelectStep(
						getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),
						info.getId(),
						selectedSteps,
						"");
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(TraceResult result) {
				super.onPostExecute(result);
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.operation_failure);
				} else {
					CommToast.show(MessageCreateAct.this, result.getResultInfo());
					if (!result.isErrorFlag()) {
						traceComplicating.finish();
						finish();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 进入复合多个用户（角色）界面
	 * 
	 * @param setting
	 */
	private void enterComplicatingAct(TraceFreeStep setting) {
		Intent intent = new Intent(this, TraceComplicating.class);
		setting.setAttachFiles(Util.getFileJSONArrayString(mFiles));
		intent.putExtra("param", setting);
		startActivity(intent);
	}
	
	/**
	 * 多路选任务
	 * */
	@Override
	public void executeTraceBranch(String selectTraceStep, TraceBranch traceBranch) {
		// Wraps the single chosen path into the array shape the step call expects: id "p7" becomes
		// [{"tracePathDetailId":"p7","userIdList":""}].
		String selectTraceSteps = "";
		JSONArray jsonAry = new JSONArray();
		JSONObject jo1 = new JSONObject();
		try {
			jo1.put("tracePathDetailId", selectTraceStep);
			jo1.put("userIdList", "");
			jsonAry.put(jo1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		selectTraceSteps = jsonAry.toString();
		
		final String selectTraceStepsFinal = selectTraceSteps;
		
		new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
			@Override
			protected TraceResult doInBackground(Void... params) {
				TraceResult result = null;
				try {
					result = MsgManagerWs.sendMsgForTraceBySelectStep(
						getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),
						info.getId(),
						selectTraceStepsFinal,
						"");
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(TraceResult result) {
				super.onPostExecute(result);
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.operation_failure);
				} else {
					CommToast.show(MessageCreateAct.this, result.getResultInfo());
					if (!result.isErrorFlag()) {
						traceBranch.finish();
						finish();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * 选人-先后,多路
	 * */
	@Override
	public void executeTraceAppointedByTraceBrance(final String selectTraceSteps,TraceAppointed traceAppointed) {
		// Here the step string from TraceAppointed is sent as it is, through the same step call as
		// the branch and complicating callbacks.
		new SpinnerProgressTask<Void, TraceResult>(this, R.string.wait, R.string.wait) {
			@Override
			protected TraceResult doInBackground(Void... params) {
				TraceResult result = null;
				try {
					result = MsgManagerWs.sendMsgForTraceBySelectStep(
						getUpFileJSON(),picAttchmentAry,info.getType()+"",otherData(),
						info.getId(),
						selectTraceSteps,
						"");
				} catch (OaSocketTimeoutException e) {
					alertTimeout(e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(TraceResult result) {
				super.onPostExecute(result);
				if (result == null) {
					CommToast.show(MessageCreateAct.this, R.string.operation_failure);
				} else {
					CommToast.show(MessageCreateAct.this, result.getResultInfo());
					if (!result.isErrorFlag()) {
						traceAppointed.finish();
						finish();
					}
				}
			}
		}.execute();
	}
}
