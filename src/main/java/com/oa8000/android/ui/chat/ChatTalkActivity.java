/*
 * Runs the chat screen for one person or one group. It pages stored history out of MessageDB into
 * a pull-to-refresh list. It sends text, images and recorded voice to HTTP servlets under
 * App.BASE_DOMAIN, saving each outgoing message locally first and then updating its client id and
 * receiver state from the reply. Worker threads and AsyncTasks change listDate and post what-codes
 * to HHandler, which refreshes the adapter on the UI thread. Incoming messages arrive through
 * handlerRecieveMsg once initData registers the screen with ChatGetMessageThread, and onDestroy
 * removes that registration. Receiver state "5" marks a failed send: such messages are re-checked
 * when a page loads and can be resent through SEND_AGAIN.
 */
package com.oa8000.android.ui.chat;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.dao.ChatManagerWs;
import com.oa8000.android.model.ChatNewItemVO;
import com.oa8000.android.model.MessageItemVO;
import com.oa8000.android.ui.BaseAct;
import com.oa8000.android.ui.chat.HomeWatcher.OnHomePressedListener;
import com.oa8000.android.ui.common.AudioRecorder;
import com.oa8000.android.util.Base64;
import com.oa8000.android.util.BitmapUtil;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.PullToRefreshListViewForChat;
import com.oa8000.android.util.SingleClickSync;
import com.oa8000.android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own title-bar clicks and message-list touches, receives pushed messages as a
 * ChatRecieveMsgInterface, and calls stop() when the home or lock key is reported.
 */
public class ChatTalkActivity extends BaseAct implements OnClickListener,
		OnTouchListener, ChatRecieveMsgInterface, OnHomePressedListener {
	//标识
	public static int SEND_MESSAGE = 0;
	/**
	 * What-codes read by HHandler.handleMessage. SEND_MESSAGE (0) refreshes the list, scrolls to
	 * the end and clears the input box. The others switch the recording dialog, update a row's
	 * read or heard state, show a loaded image, resend, dispatch a dialog choice, or show the
	 * missing-SD-card toast.
	 */
	public static int CHANGE_DIALOG_IMAGE = 1;
	public static int FINISH_AUDIO = 2;
	public static int READED = 3;
	public static int HEAR = 4;
	public static int UPDATE_IMAGE = 5;
	public static int SEND_AGAIN = 6;
	public static int SELECT_NUMBER_ITEM = 9;
	public static int SELECT_CONTENT_MENU = 10;
	public static int HIDE_VOICE_UNCLICK = 11;
	public static int MESSAGE_RECEIVER_IS_IMAGE = 19;
	public static int ALERT_NOTICE = 99;
	private static final List urlProducerReadState = new ArrayList();
	private static final List urlCustomerReadState = new ArrayList();
	// 录音对象
	public AudioRecorder audioRecorder;
	// 表情图
	public Html.ImageGetter imageGetter;
	// 录音类
	public ChatForAudioVoice chatForAudioVoice;
	/**
	 * Feeds the emoji list. initData builds it, and the face1 and face2 buttons rebuild it with
	 * the same faceItemWidth.
	 */
	private FaceAdapter adapter;
	// 首次录音。
	private boolean firstRecorde;
	// 输入法类
	private InputMethodManager imm;

	// 是否显示表情
	private boolean isFaceShow = false;
	// 是否显示加号面板
	private boolean isAddFunctionShow = false;
	// 判断是否 是最后一行
	private boolean isLastItem = false;
	/**
	 * Vertical finger travel that turns a voice recording into a cancel. initData sets it to one
	 * sixth of the active screen height, so 213 px on a 1280 px screen.
	 */
	private int changeHeight;
	// 是否隐藏发送按钮
	private boolean isHideSend = true;
	// 对话集合
	public List<MessageItemVO> listDate = new ArrayList<MessageItemVO>();
	// 聊天人Id
	private String chatPersonID = null;
	// 聊天人员姓名
	private String chatPersonName = null;
	// 群组Id
	private String groupId = "";
	// 群组名称
	private String groupName = "";
	// 对方ID
	private String otherId = "";
	// 数据库
	private MessageDB mDB;
	/**
	 * Passed to Util.call and Util.addContact when a phone number in a message is tapped.
	 */
	private TelephonyManager mTelephonyManager;
	// View
	private PullToRefreshListViewForChat myListView;
	/**
	 * Emoji picker list, sitting inside faceLinearLayout.
	 */
	private ListView faceListView;
	/**
	 * Emoji panel. Its visibility is mirrored in isFaceShow, and it is never open together with
	 * the "+" panel.
	 */
	private LinearLayout faceLinearLayout;
	/**
	 * "+" panel holding the camera and album buttons. Its visibility is mirrored in
	 * isAddFunctionShow.
	 */
	private LinearLayout addFuctionLinearLayout;
	private ListView.OnScrollListener unusedScrollListener = null;
	/**
	 * Built over the same listDate object, so any list change shows up after notifyDataSetChanged.
	 */
	private ChatListAdapter listAdapter;
	/**
	 * Owns the input box, the voice button and the footer buttons. Their clicks come back through
	 * the ChatTalkFooterListener set up in initConfig.
	 */
	private ChatTalkFooter chatTalkFooter;
	// 当前页号
	private int currentPage;
	/**
	 * Number of 10-message pages for this conversation, rounded up from amount in initData.
	 */
	private int pageCount;
	/**
	 * Total stored messages for this conversation, as counted by MessageDB.
	 */
	private int amount;
	// 进度条
	private LinearLayout mLoadingLayout;
	/**
	 * Loading spinner that goes with mLoadingLayout.
	 */
	private ProgressBar mLoadingPrg;
	// insert：添加，update：更新
	private String type;
	// 结束
	private boolean finish = false;
	// 结束
	private boolean stop = false;
	/**
	 * Public so list adapters and worker threads can post what-codes to the UI thread.
	 */
	public HHandler handler;

	/**
	 * Width of one emoji cell: one sixth of the active screen width, so 180 px on a 1080 px
	 * screen.
	 */
	private int faceItemWidth;

	/**
	 * Reference screen width. Sizes are scaled as size * currentWidth / normWidth, so a 40 px
	 * emoji becomes 60 px on a 1080 px screen.
	 */
	public int normWidth = 720;
	/**
	 * Emoji edge length at the reference width, scaled the same way in imageGetter and
	 * addFaceForEditText.
	 */
	private int normFaceWidth = 40;
	/**
	 * Active screen width, read once in onCreate and used to size the group icon.
	 */
	private int currentWidth;
	/**
	 * True while the message list is not being dragged or flung. onScroll jumps to the last row
	 * only while this is true.
	 */
	private boolean isIdle=true;

	/**
	 * Holds the most recently started UploadTask; every upload creates a new one.
	 */
	private UploadTask upload;
	//其它界面跳转过来设置的类型显示
	private int showLayoutIndex=0;
	// 排序约定类型
	private String isArrayFlag;
	
	// 点击表情或加号后，停止滚动时滚动到最后一条
	private boolean onClickFaceOrAdd = false;
	/**
	 * Reads launch extras, then calls getChatPerson, initConfig and initData in that order. The
	 * last two both rely on otherId, groupId and mDB, which getChatPerson sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView and any findViewById call.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_talk);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


		// Measured once here; initConfig uses it to size the group icon.
		currentWidth = Util.getActiveWidth(this, true);

		Intent resultIntent = getIntent();
		// showLayoutIndex and isArrayFlag are not used on this screen. onBackPressed hands them
		// back to ChatMain so the list screen comes back as it was.
		showLayoutIndex = resultIntent.getIntExtra("showLayoutIndex", 0);
		isArrayFlag=resultIntent.getStringExtra("isArrayFlag");
		// Falls back to "pinyin" when the caller sent no ordering flag.
		if(isArrayFlag==null){
			isArrayFlag="pinyin";
		}
		System.out.println("ChatTalkActivity isArrayFlag : "+isArrayFlag);
		// 获取传来的相关信息
		getChatPerson();
		// 初始化配置
		initConfig();
		// 初始化数据
		initData();
	}

	// 获取传来的相关信息
	private void getChatPerson() {
		// Requires the serializable extra "chatNewItem". Without it, chatNewItemVO is null and the
		// next line throws.
		Intent intent = getIntent();
		ChatNewItemVO chatNewItemVO = (ChatNewItemVO) intent
				.getSerializableExtra("chatNewItem");
		// chatPersonID and groupId are kept separately because send requests carry both the
		// receiver id and the group id.
		chatPersonID = chatNewItemVO.getSenderId();
		chatPersonName = chatNewItemVO.getSenderName();
		if (chatNewItemVO.getGroupId() != null) {
			groupId = chatNewItemVO.getGroupId();
			groupName = chatNewItemVO.getGroupName();
		}

		// otherId picks the conversation: the person id when there is no group, otherwise the
		// group id. It is joined to App.USER_ID to form the ChatNew row id; for example user "7"
		// with group "g3" gives "7g3". It also names the folder for this chat's media.
		if (chatPersonID != null && !"".equals(chatPersonID)
				&& "".equals(groupId)) {
			otherId = chatPersonID;
		} else if (groupId != null && !"".equals(groupId)) {
			otherId = groupId;
		}

		// 判断添加还是更新
		type = intent.getStringExtra("type");
		// Must be set before the existence check below and before initData uses the database.
		mDB = MessageDB.getMessageDB(this);

		// When the caller gave no type, it is decided by whether a ChatNew row already exists.
		// Sends then update that row or insert it, and the first insert switches type to "update".
		if (type == null || "".equals(type)) {
			// 查询数据库中是否已有此对象
			boolean exist = mDB.hasChatNew(String.valueOf(App.USER_ID) + otherId);
			if (exist) {
				type = "update";
			} else {
				type = "insert";
			}
		}
	}

	// 初始化配置
	private void initConfig() {
		// Sets the title and top-right icon. In a group chat the icon opens the member list; in a
		// direct chat it goes to onClick, which calls backHome.
		ImageView deskTop = (ImageView) findViewById(R.id.desktop);
		TextView v = (TextView) findViewById(R.id.tv_navigation_second);
		// groupName is non-empty only when the launch item carried a group id, so this branch
		// means a group chat.
		if (!"".equals(groupName)) {
			// 获取intent数据
			final ChatNewItemVO chatNewItemVO = (ChatNewItemVO) this.getIntent().getSerializableExtra("chatNewItem");
			v.setText(groupName);
			deskTop.setVisibility(View.VISIBLE);
			deskTop.setImageResource(R.drawable.groupshow);
			ViewGroup.LayoutParams params = deskTop.getLayoutParams();
			// The icon is 60 px at the 720 px reference width, scaled to the device: 90 px on a
			// 1080 px screen.
			params.height = 60 * currentWidth / normWidth;
			params.width = 60 * currentWidth / normWidth;
			deskTop.setLayoutParams(params);
			deskTop.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatTalkActivity.this,
							ChatGroupUsersActivity.class);
					intent.putExtra("chatNewItem", chatNewItemVO);
					startActivity(intent);
					// Closes this chat screen after opening the member list, so going back does
					// not return here.
					finish();
				}
			});
		} else {
			v.setText(chatPersonName);
			deskTop.setVisibility(View.VISIBLE);
			// Routed to onClick, whose R.id.desktop case calls backHome.
			deskTop.setOnClickListener(this);
		}
		TextView btnReturn = (TextView) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this);
		ImageView imgReturn = (ImageView) findViewById(R.id.img_return);
		imgReturn.setOnClickListener(this);
		TextView txtReturn = (TextView) findViewById(R.id.btn_nv_left);
		txtReturn.setOnClickListener(this);

		// The footer needs the activity both as context and as the owner of the face and send
		// callbacks.
		chatTalkFooter = new ChatTalkFooter(this, this);
		// 实例化录音对象
		chatForAudioVoice = new ChatForAudioVoice(this);

		// Touching the input box goes to onTouch, which closes the emoji and "+" panels and
		// records that the keyboard is in use.
		chatTalkFooter.edityMessage.setOnTouchListener(this);

		
		setHideSoftAuto(false);
		
		// Asks for the keyboard on the input box as soon as the screen opens.
		imm.showSoftInput(chatTalkFooter.edityMessage, 0);

		// Press-and-hold recording is handled by btnTouchListener, not by a click.
		chatTalkFooter.audioBtn.setOnTouchListener(btnTouchListener);

		chatTalkFooter
				.setOnClickListener(new ChatTalkFooter.ChatTalkFooterListener() {

					@Override
					public void afterOnclick(View v) {
						// Dispatches footer clicks. The emoji and "+" panels exclude each other,
						// and both are closed whenever the keyboard, camera or album is used.
						switch (v.getId()) {
						case R.id.change_audio_btn:
							hideFooterView();
							break;
						case R.id.face_btn:
							// Forces the list to stay at the bottom, and arms onClickFaceOrAdd so
							// the next idle onScroll jumps to the last message once the panel has
							// opened.
							myListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							onClickFaceOrAdd = true;
							imm.hideSoftInputFromWindow(chatTalkFooter.edityMessage.getWindowToken(), 0);
							if (!isFaceShow) {
								faceLinearLayout.setVisibility(View.VISIBLE);
								isFaceShow = true;
								addFuctionLinearLayout.setVisibility(View.GONE);
								isAddFunctionShow = false;
							} else {
								faceLinearLayout.setVisibility(View.GONE);
								isFaceShow = false;
							}
							break;
						// Opening the "+" panel always closes the emoji panel first; a second
						// press closes the "+" panel.
						case R.id.bottom_add:
							myListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							onClickFaceOrAdd = true;
							imm.hideSoftInputFromWindow(chatTalkFooter.edityMessage.getWindowToken(), 0);
							if (isFaceShow) {
								faceLinearLayout.setVisibility(View.GONE);
								isFaceShow = false;
							}
							if (isAddFunctionShow) {
								addFuctionLinearLayout.setVisibility(View.GONE);
								isAddFunctionShow = false;
							} else {
								addFuctionLinearLayout
										.setVisibility(View.VISIBLE);
								isAddFunctionShow = true;
							}
							break;
						// Send button. If the keyboard was in use (isHideSend false), focus stays
						// in the input box so the user can keep typing. The send runs on a new
						// thread because SendMessageForService does network I/O.
						case R.id.player:
							// 键盘未隐藏时保持输入框的焦点
							System.out.println("isHideSend。。。"+isHideSend);
							if (!isHideSend) {
								// 输入法
								if (!isFaceShow) {
									// 打开
									imm.showSoftInput(chatTalkFooter.edityMessage, 0);
								}
								chatTalkFooter.edityMessage
										.setFocusable(true);
								chatTalkFooter.edityMessage
										.requestFocus();
							}
							// The worker reads the input text itself; HHandler clears the box when
							// the first SEND_MESSAGE arrives.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									SendMessageForService(null);
								}
							});
							thread.start();
							break;
						// Removes one emoji code or one character before the cursor.
						case R.id.face_back: // 删除按钮
							imm.hideSoftInputFromWindow(
									chatTalkFooter.edityMessage
											.getWindowToken(), 0);
							// 删除光标前得一个表情或文字
							delFaceForEditText();
							break;
						// Both the camera and album results come back through onActivityResult,
						// which starts the upload.
						case R.id.select_from_camera:
							ChatUtil.takePhoto(ChatTalkActivity.this, otherId);
							hideFooterView();
							break;
						case R.id.select_photo:
							ChatUtil.pickPhoto(ChatTalkActivity.this);
							hideFooterView();
							break;
						// face1 and face2 do the same thing: rebuild the emoji adapter.
						case R.id.face1:
							adapter = new FaceAdapter(ChatTalkActivity.this, ChatTalkActivity.this, faceItemWidth);
							faceListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							break;
						case R.id.face2:
							adapter = new FaceAdapter(ChatTalkActivity.this, ChatTalkActivity.this, faceItemWidth);
							faceListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					}
				});// 加入监听

		// Looked up after the footer listener is set, but before any click can reach it.
		faceListView = (ListView) findViewById(R.id.chat_face_listview);
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
		addFuctionLinearLayout = (LinearLayout) findViewById(R.id.chat_bottom_add_layout);

		// 显示信息集合
		myListView = (PullToRefreshListViewForChat) findViewById(R.id.msg_listView);
		// Touching the list calls onTouch, which closes the panels and the keyboard.
		myListView.setOnTouchListener(this);
		// 手动下拉分页数据
		myListView.setOnRefreshListener(new PullToRefreshListViewForChat.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Incremented before the range check, so it can end above pageCount after pulls
				// that load nothing.
				currentPage++;
				if (currentPage <= pageCount) {
					List<MessageItemVO> list = mDB.getMsg(App.USER_ID,
							otherId, currentPage, groupId);
					// Failed sends on the loaded page are re-checked against the server in the
					// background.
					List sendFailList = getSendFailList(list);
					if (sendFailList.size() > 0) {
						SendFailThread sendFail = new SendFailThread(sendFailList);
						sendFail.start();
					}
					// Locked because worker threads append to listDate at the same time.
					synchronized (listDate) {
						// Older messages go in at index 0, ahead of everything already loaded.
						listDate.addAll(0, list);
					}
					listAdapter.notifyDataSetChanged();
					// Moves the view down by the number of rows inserted, so the message the user
					// was looking at stays in place instead of jumping to the top.
					myListView.setSelection(list.size());
					if (currentPage == pageCount) {
						myListView.setStopPull(true);
					}
					myListView.onRefreshComplete(currentPage);
				} else {
					myListView.onRefreshComplete(currentPage);
				}
			}
		});

		// 判断当前位置
		myListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops on the last row, the list follows new messages again
				// (always-scroll mode). Stopping anywhere else switches to normal mode, so
				// incoming messages do not pull the user away from older history.
				switch (scrollState) {

				// / 当屏幕停止滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (myListView.getLastVisiblePosition() == (myListView
							.getCount() - 1)) {
						isLastItem = true;
						myListView
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					} else {
						isLastItem = false;
						myListView
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}

					// 判断 当前listView的位置
					int position = myListView.getFirstVisiblePosition();

					isIdle = true;
					break;

				// / 当用户开始滚动的时
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case OnScrollListener.SCROLL_STATE_FLING:
					// Drag and fling both count as busy, which stops onScroll from jumping to the
					// end.
					isIdle = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs once after an emoji or "+" press: only when the rows overflow the screen
				// and the list is idle. It then jumps to the last item and clears the flag.
				if (totalItemCount>visibleItemCount&&isIdle&&onClickFaceOrAdd) {
					myListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					myListView.setSelection(listDate.size()-1);
					onClickFaceOrAdd = false;
				}
			}
		});

		// Resolves emoji images inside Html-formatted text. The source must be the decimal
		// resource id of a drawable, since Integer.parseInt throws on anything else. The result is
		// sized to the scaled emoji edge.
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable d = getResources().getDrawable(id);
				int currentWith = Util.getActiveWidth(ChatTalkActivity.this,
						true);
				int faceWith = normFaceWidth * currentWith / normWidth;
				d.setBounds(0, 0, faceWith, faceWith);
				return d;
			}
		};
	}

	// 初始化数据
	private void initData() {
		// Loads the first page and prepares the recorder, the emoji list and the push
		// registration. It relies on faceListView and myListView, which initConfig finds.
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 取消录音的滑动距离：屏幕高度的六分之一
		changeHeight = Util.getActiveHeight(this, true) / 6;
		// 表明一开始是 最后一行，调用关键方法时，便不会去修改值。
		isLastItem = true;
		// Created on the UI thread, so posted messages are handled there.
		handler = new HHandler();
		handler.chatTalkActivity = this;

		// 在线程中初始化录音对象。
		new AudioTask().execute();
		
		toastAlert();
		
		// 表情
		faceItemWidth = Util.getActiveWidth(this, true) / 6;
		adapter = new FaceAdapter(this, this, faceItemWidth);
		faceListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// 获取总的条数
		amount = mDB.getMessageCount(App.USER_ID, chatPersonID, groupId);
		mDB.getMessageImageList(App.USER_ID, chatPersonID, groupId);
		// 计算总页数
		if (amount % 10 != 0) {
			pageCount = (amount / 10) + 1;
		} else {
			pageCount = amount / 10;
		}
		currentPage = 1;
		// Replaces the list object from the field initializer. The adapter created below wraps
		// this new list.
		listDate = mDB.getMsg(App.USER_ID, chatPersonID, currentPage, groupId);
		// Failed sends on the first page are re-checked on a SendFailThread.
		List list = getSendFailList(listDate);
		if (list.size() > 0) {
			SendFailThread sendFail = new SendFailThread(list);
			sendFail.start();
		}
		// 实例化自己的adapter
		listAdapter = new ChatListAdapter(listDate, this, this);
		myListView.setAdapter(listAdapter);

		// Opens the screen on the newest message.
		myListView.setSelection(listAdapter.getCount() - 1);// 显示最后一行
		listAdapter.notifyDataSetChanged();
		// Registers under "chatTalk" so the poller delivers matching messages to
		// handlerRecieveMsg. The person and group ids tell it which conversation is open;
		// onBackPressed clears them.
		ChatGetMessageThread.setMessageDb(mDB);
		ChatGetMessageThread.registerObj("chatTalk", this);
		ChatGetMessageThread.setChatGroupId(groupId);
		ChatGetMessageThread.setChatPersonId(chatPersonID);
	}
	
	/**
	 * Warns once with a dialog the user must dismiss when ChatUtil reports no SD card. Media files
	 * for this chat live there.
	 */
	private void toastAlert() {
		boolean sdCardExist = ChatUtil.checkSDCard(this);
		if(!sdCardExist){
			new AlertDialog.Builder(this).setTitle("提示")
			.setMessage(R.string.chat_no_sd_card).setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	/**
	 * Read by HHandler's image click to tell ChatImageView which conversation the image belongs
	 * to.
	 */
	public String getChatPersonId() {
		return chatPersonID;
	}

	public String getGroupId() {
		return groupId;
	}

	// 隐藏底部View
	private void hideFooterView() {
		imm.hideSoftInputFromWindow(chatTalkFooter.edityMessage.getWindowToken(),
				0);
		// 表情，图片隐藏
		if (isFaceShow) {
			faceLinearLayout.setVisibility(View.GONE);
			isFaceShow = false;
		}
		if (isAddFunctionShow) {
			addFuctionLinearLayout.setVisibility(View.GONE);
			isAddFunctionShow = false;
		}
	}

	// 删除光标前的表情
	private void delFaceForEditText() {
		int selction = chatTalkFooter.edityMessage.getSelectionStart();
		String text = chatTalkFooter.edityMessage.getText().toString();
		if (selction > 0) {
			String text2 = text.substring(selction - 1, selction);
			if ("]".equals(text2)) {
				int start = text.lastIndexOf("[", selction - 1);
				int end = selction;
				if (start >= 0) {
					chatTalkFooter.edityMessage.getText().delete(start, end);
					return;
				}
			}
			chatTalkFooter.edityMessage.getText().delete(selction - 1, selction);
		}
	}

	// 添加一个表情
	public void addFaceForEditText(int position, String key) {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				(Integer) ChatUtil.mapFace.values().toArray()[position]);
		if (bitmap != null) {
			int rawHeigh = bitmap.getHeight();
			int rawWidth = bitmap.getWidth();
			// 获取到现在的屏幕宽度
			int currentWith = Util.getActiveWidth(this, true);
			// 获取实际转化后的宽度
			int faceWith = normFaceWidth * currentWith / normWidth;
			int newHeight = faceWith;
			int newWidth = faceWith;
			// 计算缩放比例
			float heightScale = (float) newHeight / rawHeigh;
			float widthScale = (float) newWidth / rawWidth;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(widthScale, heightScale);
			// 得到新的图片
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
					rawHeigh, matrix, true);
			ImageSpan imageSpan = new ImageSpan(this, newBitmap);

			// 聊天文本
			String emojiStr = key;
			System.out.println("。。"+key);
			SpannableString spannableString = new SpannableString(emojiStr);
			// The span end is exclusive, hence indexOf(']') + 1 to include the bracket itself.
			spannableString.setSpan(imageSpan, emojiStr.indexOf('['),
					emojiStr.indexOf(']') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			chatTalkFooter.edityMessage.append(spannableString);
		} else {
			String ori = chatTalkFooter.edityMessage.getText().toString();
			int index = chatTalkFooter.edityMessage.getSelectionStart();
			StringBuilder stringBuilder = new StringBuilder(ori);
			stringBuilder.insert(index, key);
			chatTalkFooter.edityMessage.setText(stringBuilder.toString());
			// Puts the cursor just after the inserted code.
			chatTalkFooter.edityMessage.setSelection(index + key.length());
		}
	}

	// 点击listView的特定item弹出的对话框里的项目被选中了
	private String telNumber;
	/**
	 * Request code for the contact picker started by item 3 of dialogItemSelected.
	 */
	private static int PICK_PERSON = 50;

	// 点击了listView的一项Item的电话号码后弹出的对话框中的项目
	public void dialogItemSelected(String telNumber, int item) {
		switch (item) {
		case 0:
			Util.call(telNumber, mTelephonyManager, this);
			break;
		case 1:
			Util.addContact(telNumber, null, mTelephonyManager, this);
			break;
		case 2:
			ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText(telNumber);
			break;
		case 3:
			Intent intent = new Intent();
			this.telNumber = telNumber;
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			this.startActivityForResult(intent, PICK_PERSON);
			break;
		default:
			break;
		}
	}

	// 点击消息体弹出来的对话框选项
	public void contentItemSelected(MessageItemVO message, int item,
			int position) {
		String id = message.getMessageId();
		switch (item) {
		case 0:
			ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText(message.getMessage());
			break;

		case 1: // 通知刷新数据库
			mDB.deleteMsg(id);
			boolean update = false;
			// Checked before removal, because after the remove the size has changed. Only deleting
			// the newest message changes the summary shown in the conversation list.
			if (position == listDate.size() - 1) {
				update = true;
			}
			listDate.remove(position);
			listAdapter.notifyDataSetChanged();
			// 更新ChatNew最新对象
			if (update) {
				updateChatNew();
			}

			if (message.getImgPath() != null
					&& !"".equals(message.getImgPath())) {
				String filePath1 = ChatUtil.getImageOrVoicPath(otherId);
				// Keeps only the file name, including its leading '/'. For example "/x/y/a.jpg"
				// becomes "/a.jpg", which is looked up in this chat's media folder.
				String filePath2 = message.getImgPath().substring(
						message.getImgPath().lastIndexOf("/"));
				File file = new File(filePath1 + filePath2);
				if (file.exists()) {
					file.delete();
				}
			}
			if (message.getVoicePath() != null
					&& !"".equals(message.getVoicePath())) {
				String filePath1 = ChatUtil.getImageOrVoicPath(otherId);
				String filePath2 = message.getVoicePath().substring(
						message.getVoicePath().lastIndexOf("/"));
				File file = new File(filePath1 + filePath2);
				if (file.exists()) {
					file.delete();
				}
			}
			break;
		default:
			break;
		}
	}

	// 更新最新的ChatNew实体 描述：删除item或删除所有item时更新，
	private void updateChatNew() {
		if (listDate.size() > 0) {
			MessageItemVO message = listDate.get(listDate.size() - 1);
			ChatNewItemVO chatNewItemVO = new ChatNewItemVO();
			chatNewItemVO.setId(String.valueOf(App.USER_ID) + otherId);
			chatNewItemVO.setSenderId(chatPersonID);
			chatNewItemVO.setSenderName(chatPersonName);

			if (message.getImgPath() != null
					&& !"".equals(message.getImgPath())) {
				chatNewItemVO.setContent("[图片]");
			} else if (message.getVoicePath() != null
					&& !"".equals(message.getVoicePath())) {
				chatNewItemVO.setContent("[语音]");
			} else {
				chatNewItemVO.setContent(message.getMessage());
			}

			chatNewItemVO.setSendTime(message.getChatTime());
			chatNewItemVO.setUpdateTime(message.getCreateTime());
			chatNewItemVO.setUncheckNum("0");
			chatNewItemVO.setGroupId(groupId);
			chatNewItemVO.setGroupName(groupName);
			chatNewItemVO.setUserId(App.USER_ID);
			// typeFlg "1" marks a group conversation and "0" a person, matching
			// handlerRecieveMsg's key.
			if (groupId != null && !"".equals(groupId)) {
				chatNewItemVO.setTypeFlg("1");
			} else {
				chatNewItemVO.setTypeFlg("0");
			}
			mDB.updateChatNew(chatNewItemVO);
		} else if (listDate.size() == 0) {
			mDB.deleteChatNew(String.valueOf(App.USER_ID) + otherId);
		}
	}

	/**
	 * Returns the messages whose receiver state is "5", the value this class writes when a send
	 * fails. It returns the same objects, not copies, so later state changes show up in listDate.
	 */
	private List getSendFailList(List<MessageItemVO> listDate) {
		List sendFailList = new ArrayList();
		if (listDate.size() > 0) {
			for (int i = 0; i < listDate.size(); i++) {
				MessageItemVO message = listDate.get(i);
				if (message != null && message.getReceiverState() != null
						&& message.getReceiverState().equals("5")) {
					sendFailList.add(message);
				}
			}
			return sendFailList;
		}
		return sendFailList;
	}

	/**
	 * Runs sendFailForServiceAndGetReadMessage off the UI thread for one batch of failed messages.
	 */
	private class SendFailThread extends Thread {
		List list;

		public SendFailThread(List list) {
			this.list = list;
		}

		@Override
		public void run() {
			sendFailForServiceAndGetReadMessage(list);
		}
	}

	// 发送一条messgae
	private String SendMessageForService(MessageItemVO message) {
		HttpConnect httpConnect = null;
		try {
			URL url = new URL(App.BASE_DOMAIN+"/OAapp/HtClientServlet1");
			httpConnect = new HttpConnect(url, "POST", "UTF-8");
			Map<String, java.lang.Object> params = new HashMap<String, java.lang.Object>();
			byte[] bte;
			String sEncode;
			if (message == null) {
				// The text is Base64-encoded from the platform default charset.
				bte = chatTalkFooter.edityMessage.getText().toString().getBytes();
				sEncode = new String(Base64.encodeBytes(bte));
			} else {
				bte = message.getMessage().getBytes();
				sEncode = new String(Base64.encodeBytes(bte));
			}
			// '+' and '=' are replaced with the tokens "#6x;" and "#7x;" before the content is
			// posted.
			if (sEncode.contains("+")) {
				sEncode = sEncode.replace("+", "#6x;");
			}

			if (sEncode.contains("=")) {
				sEncode = sEncode.replace("=", "#7x;");
			}

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			MessageItemVO sendMsg;
			if (message == null) {
				sendMsg = new MessageItemVO();
				// The local id doubles as chatId on the server, which is how replies are matched
				// back to this row.
				sendMsg.setMessageId(MessageDB.gainedNo());
				sendMsg.setSender(App.USER_ID);
				sendMsg.setReceiver(chatPersonID);
				sendMsg.setGroupId(groupId);
				sendMsg.setClientId("");
				sendMsg.setReceiverState("0");
				sendMsg.setReadState("0");
				sendMsg.setSenderName(App.USER_NAME);
				sendMsg.setType("0");
				sendMsg.setReceiverName(chatPersonName);
				sendMsg.setChatTime(df.format(new Date()));
				sendMsg.setCreateTime(df.format(new Date()));
				sendMsg.setMessage(chatTalkFooter.edityMessage.getText().toString());
				mDB.saveMsg(sendMsg);
			} else {
				sendMsg = message;
			}


			params.put("command", "sendAndroid");
			params.put("sender", App.USER_ID);
			params.put("receiver", chatPersonID);
			params.put("content", sEncode);
			params.put("groupId", groupId);
			params.put("chatId", sendMsg.getMessageId());

			ChatNewItemVO chatNewItemVO = new ChatNewItemVO();
			chatNewItemVO.setId(String.valueOf(App.USER_ID) + otherId);
			chatNewItemVO.setSenderId(chatPersonID);
			chatNewItemVO.setSenderName(chatPersonName);
			chatNewItemVO.setContent(sendMsg.getMessage());
			chatNewItemVO.setSendTime(df.format(new Date()));
			chatNewItemVO.setCreateTime(df.format(new Date()));
			chatNewItemVO.setUpdateTime(df.format(new Date()));
			chatNewItemVO.setUncheckNum("0");
			chatNewItemVO.setGroupId(groupId);
			chatNewItemVO.setGroupName(groupName);
			chatNewItemVO.setUserId(App.USER_ID);

			if (groupId != null && !"".equals(groupId)) {
				chatNewItemVO.setTypeFlg("1");
			} else {
				chatNewItemVO.setTypeFlg("0");
			}

			// Keeps a single ChatNew row per conversation: the first send in a new conversation
			// inserts it and flips type to "update", so later sends update it.
			if (type != null && "update".equals(type)) {
				mDB.updateChatNew(chatNewItemVO);
			} else {
				mDB.saveChatNew(chatNewItemVO);
				if ("insert".equals(type)) {
					type = "update";
				}
			}

			// Resent messages are already in the list, so only new ones are appended.
			if (message == null) {
				synchronized (listDate) {
					listDate.add(sendMsg);
				}
			}
			// Shows the message before the network call returns; a second SEND_MESSAGE below
			// redraws its final state.
			Message msg = handler.obtainMessage();
			msg.what = SEND_MESSAGE;
			handler.sendMessage(msg);
			httpConnect.request(params);
			System.out.println("进入发送1.。。。");
			if (!httpConnect.checkServiceReturnSuccess()) {
				sendMsg.setClientId("");
				sendMsg.setReceiverState("5");
				mDB.updateMsg(" client_id='',receiver_state=5",sendMsg.getMessageId());
			} else {
				JSONObject jsonObject = null;
				try {
					jsonObject = httpConnect.responseByObjectForState();
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("发送消息回传至。。。"+jsonObject);
				// Reply type "1" means accepted. The info "already exist" means the server already
				// had this chatId, so the local id becomes the client id with state "1". Otherwise
				// info is a JSON object holding clientId and receiveState.
				if (jsonObject != null && !"".equals(jsonObject)) {
					// Local type, shadowing the insert/update field.
					String type = Util.getJasonValue(jsonObject, "type", "");
					if ("1".equals(type)) {
						String clientId= "";
						String receiveState="";

						if ("already exist".equals(Util.getJasonValue(
								jsonObject, "info", ""))) {
							clientId = sendMsg.getMessageId();
							receiveState = "1";
						} else {
							JSONObject jo1 = new JSONObject(Util.getJasonValue(
									jsonObject, "info", ""));
							clientId = Util.getJasonValue(jo1, "clientId", "");
							receiveState = Util.getJasonValue(jo1,
									"receiveState", "");
							// A returned state of "0" is stored as "5", so the message shows as
							// failed and is eligible for retry.
							if(receiveState.equals("0")){
								receiveState="5";
							}
							System.out.println("获得服务器返回状态。。。"+receiveState);
						}
						// 修改数据库
						sendMsg.setClientId(clientId);
						sendMsg.setReceiverState(receiveState);
						mDB.updateMsg(" client_id=" + toSqlText(clientId) + ","
								+ "receiver_state=" + toSqlText(receiveState),sendMsg.getMessageId());
					}
				}
			}
			msg = handler.obtainMessage();
			msg.what = SEND_MESSAGE;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpConnect.closeConnection();
		}

		return "success";
	}

	// 消息确认
	private boolean sendStateForService(MessageItemVO m, boolean isVoice) {
		Map<String, java.lang.Object> params = null;
		HttpConnect httpConnect = null;
		try {
			URL url = new URL(App.BASE_DOMAIN+"/OAapp/HtClientServlet4");
			httpConnect = new HttpConnect(url, "POST", "UTF-8");

			params = new HashMap<String, java.lang.Object>();
			params.put("sender", chatPersonID);
			params.put("receiver", App.USER_ID);
			params.put("clientId", m.getClientId());
			// 3已读,4语音已读.
			if (isVoice) {
				params.put("state", 4);
			} else {
				params.put("state", 3);
			}

			for (int i = 0; i < 10; i++) {
				httpConnect.request(params);
				if(httpConnect.checkServiceNotFoundError()){
					stop();
					return false;
				}
				// On success the message is marked read locally so it is not reported again.
				if (httpConnect.checkServiceReturnSuccess()) {
					m.setReadState("1");
					mDB.updateMsg("read_state=" + m.getReadState(),
							m.getMessageId());
					break;
				}
				Thread.sleep(5000);
			}
		} catch (Exception e) {
			e.printStackTrace(); // 显示错误信息 。
			return true;
		} finally {
			httpConnect.closeConnection();
		}
		return true;
	}

	/**
	 * Builds the first AudioRecorder for this chat folder and starts it off the UI thread. On
	 * success firstRecorde is set, and the first press of the voice button only calls doStart.
	 */
	class AudioTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			audioRecorder = new AudioRecorder("voice",otherId);
			try {
				audioRecorder.start();
				firstRecorde = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	// 发送已读状态
	public void addReadState(final MessageItemVO m) {
		// 开启单独的线程去发送
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (m.getVoicePath() != null && !"".equals(m.getVoicePath())) {
					sendStateForService(m, true);
				} else {
					System.out.println("m。。。"+m.getMessage());
					sendStateForService(m, false);
				}
			}
		});
		thread.start();
	}

	/**
	 * Posts the receiver state of each given message under its message id, skipping entries with
	 * an empty state. It returns clientId-to-state pairs from the server and writes each into the
	 * database. It returns null when ChatListAdapter.stop is set, the service is not found, the
	 * reply type is not "1", or an exception occurs.
	 */
	public HashMap sendReceiverStateForServiceAndGetReadMessageMap(
			HashMap<String, MessageItemVO> stateMap) {
		HttpConnect httpConnect = null;
		Map<String, java.lang.Object> params = null;
		HashMap map = null;
		try {
			URL url = new URL(App.BASE_DOMAIN+"/OAapp/HtClientServlet3");
			httpConnect = new HttpConnect(url, "POST", "UTF-8");
			// 消息内容
			JSONArray ja = new JSONArray();
			Iterator<String> it = stateMap.keySet().iterator();
			while (it.hasNext()) {
				JSONObject _jso = new JSONObject();
				MessageItemVO mi = (MessageItemVO) stateMap.get(it.next());
				_jso.put("clientId", mi.getMessageId());
				if(mi.getReceiverState()!=null&&!"".equals(mi.getReceiverState())){
					_jso.put("state", mi.getReceiverState());
					ja.put(_jso);
				}else{
					System.out.println("状态。。"+mi.getReceiverState()+"。。ID。。。"+mi.getMessageId());
				}
			}
			// ChatListAdapter.stop is set by stop(), so nothing is posted once the screen is
			// shutting down.
			if (!ChatListAdapter.stop) {
				params = new HashMap<String, java.lang.Object>();
				params.put("senderId", App.USER_ID);
				params.put("receiverId", chatPersonID);
				params.put("array", ja);

				httpConnect.request(params);
				if(httpConnect.checkServiceNotFoundError()){
					stop();
					return null;
				}
				JSONObject jsonObject = httpConnect
						.responseByObjectForState();

				String type = Util.getJasonValue(jsonObject, "type", "");
				if ("1".equals(type)) {
					map = new HashMap();
					JSONArray ja1 = new JSONArray(Util.getJasonValue(
							jsonObject, "info", ""));
					for (int i = 0; i < ja1.length(); i++) {
						JSONObject jo1 = ja1.getJSONObject(i);

						String clientId = Util.getJasonValue(jo1, "clientId",
								"");
						String receiveState = Util.getJasonValue(jo1, "state",
								"");
						map.put(clientId, receiveState);
						mDB.updateMsg(" receiver_state=" + toSqlText(receiveState),
								clientId);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpConnect.closeConnection();
		}
		return map;
	}

	/**
	 * Posts commandMethod with the conversation ids to servlet 5. The response is only printed.
	 */
	private void noticeServiceLogout(String commandMethod) {
		HttpConnect httpConnect = null;
		try {
			URL url = new URL(App.BASE_DOMAIN+"/OAapp/HtClientServlet5");
			httpConnect = new HttpConnect(url, "POST", "UTF-8");

			Map<String, java.lang.Object> params = new HashMap<String, java.lang.Object>();
			params.put("sender", chatPersonID);
			params.put("receiver", App.USER_ID);
			params.put("groupId", groupId);
			params.put("command", commandMethod);
			System.out.println("踢出方法与状态。。。");

			httpConnect.request(params);
			System.out.println("this is request 7。。");
			JSONObject job = httpConnect.responseByObject();
			System.out.println("job。。。"+job);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpConnect.closeConnection();
		}
	}

	/**
	 * Asks the server for the current state of failed messages. Ids are joined with ';', including
	 * a trailing one, for example "a;b;". Each returned chatId/receiveState pair is written to the
	 * database and to the matching objects in list, which are the same objects held in listDate.
	 * MESSAGE_RECEIVER_IS_IMAGE is then posted to redraw the status icons.
	 */
	public void sendFailForServiceAndGetReadMessage(List<MessageItemVO> list) {
		HttpConnect httpConnect = null;
		try {
			URL url = new URL(App.BASE_DOMAIN+"/OAapp/HtClientServlet6");
			httpConnect = new HttpConnect(url, "POST", "UTF-8");
			// 消息内容

			String clientIdStr = "";
			for (int i = 0; i < list.size(); i++) {
				clientIdStr += list.get(i).getMessageId() + ";";
			}

			Map<String, java.lang.Object> params = new HashMap<String, java.lang.Object>();
			params.put("sender", App.USER_ID);
			params.put("clientId", clientIdStr);
			httpConnect.request(params);
			// Calls stop() and returns before reading the reply.
			if(httpConnect.checkServiceNotFoundError()){
				stop();
				return;
			}
			JSONArray ja1 = (JSONArray) httpConnect.responseByArrayForState();

			System.out.println("ja1。。。"+ja1);

			for (int i = 0; i < ja1.length(); i++) {
				JSONObject jo1 = ja1.getJSONObject(i);
				String chatId = Util.getJasonValue(jo1, "chatId", "");
				String receiveState = Util.getJasonValue(jo1, "receiveState",
						"");
				mDB.updateMsg(" receiver_state=" + toSqlText(receiveState), chatId);
				for (int j = 0; j < list.size(); j++) {
					MessageItemVO message = (MessageItemVO) list.get(j);
					if (message.getMessageId().equals(chatId)) {
						message.setReceiverState(receiveState);
					}
				}
			}
			Message msg = handler.obtainMessage();
			msg.what = MESSAGE_RECEIVER_IS_IMAGE;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpConnect.closeConnection();
		}
	}

	/**
	 * 上传图片或语音
	 * 
	 * @param url
	 */
	private void uploadImg(String url, boolean imgOrAudio,
			MessageItemVO message) {
		// Starts a new background upload each time. url is the file to send when message is null,
		// and imgOrAudio picks image (true) or voice (false).
		upload = new UploadTask();
		upload.url = url;
		upload.message = message;
		upload.imgOrAudio = imgOrAudio;
		upload.execute();

	}

	// 上传图片或语音
	private class UploadTask extends AsyncTask<Void, String, String> {
		// 路径
		String url;
		MessageItemVO message;
		// true.图片 false.音频
		boolean imgOrAudio;

		@Override
		protected String doInBackground(Void... params) {
			// Without an SD card it posts ALERT_NOTICE and returns null. An exception shows a
			// toast, posted to the UI thread through the handler.
			String result = null;
			try {
				boolean exitSDCard = ChatUtil.checkSDCard(ChatTalkActivity.this);
				if (!exitSDCard) {
					handler.sendEmptyMessage(ALERT_NOTICE);
					return null;
				} else {
					result = doSingleUpload();
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						CommToast.show(ChatTalkActivity.this, R.string.select_file_error);
					}
				});
			}
			return result;
		}

		/**
		 * Returns the raw server reply, or null or "error" when nothing was uploaded. Every
		 * failure after the message is saved marks it "5" and posts SEND_MESSAGE.
		 */
		private String doSingleUpload() throws IOException {
			String result = null;
			String path = url;
			String imgPath = null;
			File file = null;
			FileInputStream fileInputStream = null;
			boolean isFileOpen = false;
			if (imgOrAudio) {
				if (message == null) {
					// New images are re-encoded into the chat folder before sending. If either
					// side is over 1080 px, w becomes 1080, and w is passed as both target
					// dimensions.
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					if (w > 1080 || h > 1080) {
						w = 1080;
					}
					bitmap = BitmapUtil.getBitmap(bitmap, w, w);
					// 生成图片
					BitmapUtil.saveBmpToSd(bitmap, path.substring(path.lastIndexOf("/")), 30,otherId);
					// 验证文件
					file = new File(ChatUtil.getImageOrVoicPath(otherId),
							path.substring(path.lastIndexOf("/"),
									path.lastIndexOf(".")) + ".jpg");
					// The saved copy is named from the picked path, from its last '/' up to its
					// last '.', plus ".jpg". For example, "/DCIM/img.png" becomes "/img.jpg" in
					// the chat folder. imgPath stays null if that copy is missing.
					if (file.exists()) {
						imgPath = ChatUtil.getImageOrVoicPath(otherId) +
								path.substring(path.lastIndexOf("/"),
										path.lastIndexOf(".")) + ".jpg";
					}
				} else {
					// A resend uses the stored image path and gives up if the file is gone.
					imgPath = message.getImgPath();
					file = new File(imgPath);
					if (!file.exists()) {
						return null;
					}
				}
			}

			MessageItemVO senMessage;

			// Builds and stores the outgoing message before the upload. Type "1" is an image and
			// "2" is voice; voice length is the recorded seconds, truncated to an int.
			if (message == null) {
				senMessage = new MessageItemVO();
				senMessage.setMessageId(MessageDB.gainedNo());
				senMessage.setSender(App.USER_ID);
				senMessage.setSenderName(App.USER_NAME);
				senMessage.setReceiver(chatPersonID);
				senMessage.setGroupId(groupId);
				senMessage.setReceiverName(chatPersonName);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				senMessage.setChatTime(df.format(new Date()));
				senMessage.setCreateTime(df.format(new Date()));
				senMessage.setMessage(chatTalkFooter.edityMessage.getText().toString());
				if (imgOrAudio) {
					senMessage.setImgPath(imgPath);
					senMessage.setType("1");
				} else {
					senMessage.setVoicePath(path);
					senMessage.setVoiceLength((int) chatForAudioVoice.recodeTime + "");
					senMessage.setType("2");
				}
				senMessage.setClientId("");
				senMessage.setReceiverState("0");
				senMessage.setReadState("0");
				// Saved with state "0" and an empty client id until the reply arrives.
				mDB.saveMsg(senMessage);

				ChatNewItemVO chatNewItemVO = new ChatNewItemVO();
				chatNewItemVO.setId(String.valueOf(App.USER_ID) + otherId);
				chatNewItemVO.setSenderId(chatPersonID);
				chatNewItemVO.setSenderName(chatPersonName);
				if (imgOrAudio) {
					chatNewItemVO.setContent("[图片]");
				} else {
					chatNewItemVO.setContent("[音频]");
				}
				chatNewItemVO.setSendTime(df.format(new Date()));
				chatNewItemVO.setCreateTime(df.format(new Date()));
				chatNewItemVO.setUpdateTime(df.format(new Date()));
				chatNewItemVO.setUncheckNum("0");
				chatNewItemVO.setGroupId(groupId);
				chatNewItemVO.setGroupName(groupName);
				chatNewItemVO.setUserId(App.USER_ID);

				if (groupId != null && !"".equals(groupId)) {
					chatNewItemVO.setTypeFlg("1");
				} else {
					chatNewItemVO.setTypeFlg("0");
				}

				// Same insert-once-then-update handling of the ChatNew row as in
				// SendMessageForService.
				if (type != null && "update".equals(type)) {
					mDB.updateChatNew(chatNewItemVO);
				} else {
					mDB.saveChatNew(chatNewItemVO);
					if ("insert".equals(type)) {
						type = "update";
					}
				}

				synchronized (listDate) {
					listDate.add(senMessage);
				}
				Message msg = handler.obtainMessage();
				msg.what = SEND_MESSAGE;
				handler.sendMessage(msg);
			} else {
				senMessage = message;
				// On a resend, path is re-pointed at the stored voice file; image resends read
				// imgPath instead.
				path = message.getVoicePath();
			}

			try {
				byte[] buffer = null;
				byte[] audio_buffer = null;
				if (!imgOrAudio) {
					// 实例化字节数组
					String fileName = path.substring(path.lastIndexOf("/") + 1);
					// 录音时长为0时取消息中保存的时长
					if (chatForAudioVoice.recodeTime == 0.0f) {
						chatForAudioVoice.recodeTime = Integer.parseInt(message.getVoiceLength());
					}
					// The voice buffer is sized from the file length ChatUtil reports for this
					// chat. An empty file returns "error" without uploading.
					audio_buffer = new byte[(int) ChatUtil.getAmrSizeByChat(otherId, fileName)];
					if (audio_buffer.length == 0) {
						return "error";
					}
					fileInputStream = new FileInputStream(path);
				} else {
					buffer = new byte[(int) file.length()];
					fileInputStream = new FileInputStream(imgPath);
				}
				isFileOpen = true;

				// 开始上传
				if (imgOrAudio) {
					// A single read is used to fill the buffer; end of stream at once returns
					// null.
					int number = fileInputStream.read(buffer);
					// 未读到数据
					if (number == -1) {
						return null;
					}
					result = ChatManagerWs.uploadImageFileForWapChat(buffer,
							App.USER_ID, chatPersonID, groupId, "1", "",
							senMessage.getMessageId());
				} else {
					int number = fileInputStream.read(audio_buffer);
					if (number == -1) {
						return null;
					}
					// 上传音频，类型为2
					result = ChatManagerWs.uploadImageFileForWapChat(audio_buffer,
							App.USER_ID, chatPersonID, groupId, "2",
							(int) chatForAudioVoice.recodeTime + "",
							senMessage.getMessageId());
				}

				// A null reply or the text "null" is treated as a failed send. A type "1" reply is
				// parsed as in SendMessageForService, including the "already exist" case.
				if (result != null && !result.equals("null")) {
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						String type = Util.getJasonValue(jo, "type", "");
						if ("1".equals(type)) {
							String clientId = "";
							String receiveState = "";
							if ("already exist".equals(Util.getJasonValue(jo,
									"info", ""))) {
								clientId = senMessage.getMessageId();
								receiveState = "1";
							} else {
								JSONObject jo1 = new JSONObject(
										Util.getJasonValue(jo, "info", ""));
								clientId = Util.getJasonValue(jo1, "clientId",
										"");
								receiveState = Util.getJasonValue(jo1,
										"receiveState", "");
							}
							// 修改数据库
							senMessage.setClientId(clientId);
							senMessage.setReceiverState(receiveState);
							mDB.updateMsg(" client_id=" + toSqlText(clientId) + ","
									+ "receiver_state=" + toSqlText(receiveState),senMessage.getMessageId());
						}
						Message msg = handler.obtainMessage();
						msg.what = SEND_MESSAGE;
						handler.sendMessage(msg);
					}
				} else {
					senMessage.setClientId("");
					senMessage.setReceiverState("5");
					mDB.updateMsg(" client_id='',receiver_state=5",senMessage.getMessageId());
					Message msg = handler.obtainMessage();
					msg.what = SEND_MESSAGE;
					handler.sendMessage(msg);
					return null;
				}
			} catch (Exception e) {
				senMessage.setClientId("");
				senMessage.setReceiverState("5");
				mDB.updateMsg(" client_id='',receiver_state=5",senMessage.getMessageId());
				Message msg = handler.obtainMessage();
				msg.what = SEND_MESSAGE;
				handler.sendMessage(msg);
				result = null;
			} finally {
				// The stream is closed only if it was opened.
				if (isFileOpen) {
					fileInputStream.close();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Drops clicks that SingleClickSync reports as too fast. The three back controls behave like
	 * the back key, and home or the title icon calls backHome.
	 */
	@Override
	public void onClick(View v) {
		// 防止快速重复点击
		if (!SingleClickSync.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.btn_return:
				onBackPressed();
				break;
			case R.id.img_return:
				onBackPressed();
				break;
			case R.id.btn_nv_left:
				onBackPressed();
				break;

			case R.id.btn_nv_home:
				backHome();
				break;
			case R.id.desktop:
				backHome();
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled camera, picker or contact screen does
		// nothing.
		if (resultCode == RESULT_OK) {
			// 拍照返回
			if (requestCode == 100002) {
				// Request code 100002 uploads the file at ChatUtil.picPath if it exists, and
				// otherwise shows an error toast.
				if (ChatUtil.picPath != null && new File(ChatUtil.picPath).exists()) {
					uploadImg(ChatUtil.picPath, true, null);
				} else {
					CommToast.show(this, R.string.select_file_error);
				}
			} else if (requestCode == 100001) {
				// 相册返回
				Uri photoUri = data.getData();
				String path = ChatUtil.getPath(this, photoUri);
				System.out.println("path。。。。" + path);
				if (photoUri == null) {
					CommToast.show(this, R.string.select_file_error);
				} else {
					String[] pojo = {"_data"};
					String picPath = null;
					ContentResolver cr = getContentResolver();
					System.out.println("photoUri。。。" + photoUri);
					Cursor cursor = cr.query(photoUri, pojo, null, null, null);
					if (cursor != null) {
						int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
						cursor.moveToFirst();
						picPath = cursor.getString(columnIndex);
						cursor.close();
					}
					if (picPath == null) {
						CommToast.show(this, R.string.no_get_image, 1);
					} else if (!picPath.endsWith(".png") && !picPath.endsWith(".PNG")
							&& !picPath.endsWith(".jpg") && !picPath.endsWith(".JPG")
							&& !picPath.endsWith(".jpeg") && !picPath.endsWith(".JPEG")
							&& !picPath.endsWith(".bmp") && !picPath.endsWith(".BMP")
							&& !picPath.endsWith(".gif") && !picPath.endsWith(".GIF")) {
						// 不是图片文件
						CommToast.show(this, R.string.select_image_error, 1);
					} else {
						uploadImg(picPath, true, null);
					}
				}
			} else if (requestCode == PICK_PERSON && data != null) {
				// 选择联系人后编辑该联系人
				ContentResolver reContentResolverol = getContentResolver();
				Uri result = data.getData();
				// Takes the picked contact's "_id" and opens it for editing with the number saved
				// in telNumber.
				Cursor cursor = reContentResolverol.query(result, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String contactId = cursor.getString(cursor.getColumnIndex("_id"));
						Util.editContact(this, telNumber, contactId);
					}
					cursor.close();
				}
			}
		}
	}

	/**
	 * 界面消息处理
	 */
	public class HHandler extends Handler {
		public ChatTalkActivity chatTalkActivity;

		@Override
		public void handleMessage(Message msg) {
			// Also clears the input box, so each redraw after a send, resend or upload reply
			// empties it.
			if (msg.what == SEND_MESSAGE) {
				listAdapter.notifyDataSetChanged();
				myListView.setSelection(listAdapter.getCount() - 1);
				// 清空eidt
				chatTalkFooter.edityMessage.setText("");
			} else if (msg.what == CHANGE_DIALOG_IMAGE) {
				// 修改状态
				chatForAudioVoice.setDialogImage();
			} else if (msg.what == FINISH_AUDIO) {
				// 录音时间到
				if (chatForAudioVoice.RECODE_STATE == chatForAudioVoice.RECORD_ING) {
					chatForAudioVoice.RECODE_STATE = chatForAudioVoice.RECODE_ED;
					if (chatForAudioVoice.dialog.isShowing()) {
						chatForAudioVoice.dialog.dismiss();
					}
					try {
						audioRecorder.stop();
						chatForAudioVoice.voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 显示
					CommToast.show(ChatTalkActivity.this,
							"最大时间已经达到60秒上限");
					chatTalkFooter.audioBtn.setText("按住 说话");
					if (ChatUtil.getAmrSizeByChat(otherId, null) == 0) {
						CommToast.show(ChatTalkActivity.this,
								"此录音存在错误。请您检查设备许可", 1);
					} else {
						// 把录音提交至服务器
						uploadImg(ChatUtil.getAmrPathByChat(otherId), false, null);
					}
				}
			} else if (msg.what == HEAR) {
				ChatListAdapter.ViewHolder adapterItem = (ChatListAdapter.ViewHolder) msg.obj;
				adapterItem.chatVoiceTime.setText(adapterItem.mi.getVoiceLength() + "\"");
				adapterItem.mi.setReceiverState("4");
			} else if (msg.what == READED) {
				ChatListAdapter.ViewHolder adapterItem = (ChatListAdapter.ViewHolder) msg.obj;
				adapterItem.mi.setReceiverState("3");
			} else if (msg.what == UPDATE_IMAGE) {
				ChatListAdapter.ViewHolder adapterItem = (ChatListAdapter.ViewHolder) msg.obj;
				adapterItem.chatImageOther.setImageBitmap(adapterItem.bmp);
				adapterItem.chatImageOther.setVisibility(View.VISIBLE);
				if (adapterItem.mi
						.getMessageId()
						.equals(listDate.get(listAdapter.getCount() - 1)
								.getMessageId())) {
					myListView.setSelection(listAdapter.getCount() - 1);
				}
				if ((groupId == null || "".equals(groupId))
						&& adapterItem.mi.getReadState() != null
						&& adapterItem.mi.getReadState().equals("0")
						&& adapterItem.mi.getVoicePath() == null) {
					chatTalkActivity.addReadState(adapterItem.mi);
				}
				// 监听
				final String path = adapterItem.mi.getImgPath();
				adapterItem.chatImageOther
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(ChatTalkActivity.this,
										ChatImageView.class);
								intent.putExtra("filePath", path);
								intent.putExtra("chatPersonId",
										getChatPersonId());
								intent.putExtra("groupId", getGroupId());
								startActivity(intent);
							}
						});
			} else if (msg.what == SEND_AGAIN) {
				// 重新发送
				final MessageItemVO message = (MessageItemVO) msg.obj;
				if (message.getImgPath() != null
						&& !"".equals(message.getImgPath())) {
					uploadImg(null, true, message);
				} else if (message.getVoicePath() != null
						&& !"".equals(message.getVoicePath())) {
					uploadImg(null, false, message);
				} else {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							SendMessageForService(message);
						}
					});
					thread.start();
				}
			} else if (msg.what == SELECT_NUMBER_ITEM) {
				// arg1 is the chosen menu item and obj is the phone number.
				int selectItem = msg.arg1;
				String telNumber = (String) msg.obj;
				dialogItemSelected(telNumber, selectItem);
			} else if (msg.what == SELECT_CONTENT_MENU) {
				// arg1 is the menu item, arg2 the row position in listDate and obj the message.
				int selectItem = msg.arg1;
				int position = msg.arg2;
				final MessageItemVO message = (MessageItemVO) msg.obj;
				contentItemSelected(message, selectItem, position);
			} else if (msg.what == HIDE_VOICE_UNCLICK) {
				ChatListAdapter.ViewHolder viewHolder = (ChatListAdapter.ViewHolder) msg.obj;
				viewHolder.chatVoiceOtherUnclick.setVisibility(View.GONE);
			} else if (msg.what == ALERT_NOTICE) {
				CommToast.show(ChatTalkActivity.this, R.string.chat_no_sd_card,
								1);
			} else if (msg.what == MESSAGE_RECEIVER_IS_IMAGE) {
				if (listAdapter != null) {// 接受到返回状态时更新状态图标
					listAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 50) {
				System.out.println(msg.what+"。");
				listAdapter.notifyDataSetChanged();
				if (isLastItem) {
					myListView.setSelection(listAdapter.getCount() - 1);
				}
			} 
			super.handleMessage(msg);
		}

	}

	/**
	 * ACTION_DOWN on the list closes both panels and the keyboard. On the input box it closes the
	 * panels and keeps the list pinned to the bottom. isHideSend records which happened for the
	 * send button. Returning false lets the views still scroll and place the cursor.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 触摸listview关闭虚拟键盘
			if (v.getId() == R.id.msg_listView) {
				faceLinearLayout.setVisibility(View.GONE);
				addFuctionLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
				isAddFunctionShow = false;
				imm.hideSoftInputFromWindow(chatTalkFooter.edityMessage.getWindowToken(), 0);
				isHideSend = true;
			} else if (v.getId() == R.id.edit_message) {
				myListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

				if (v.getId() == R.id.edit_message && isFaceShow) {
					faceLinearLayout.setVisibility(View.GONE);
					isFaceShow = false;
				}
				if (v.getId() == R.id.edit_message && isAddFunctionShow) {
					addFuctionLinearLayout.setVisibility(View.GONE);
					isAddFunctionShow = false;
				}
				isHideSend = false;
			}
		default:
			break;
		}
		return false;
	}

	/**
	 * 按住说话按钮监听。
	 */
	private OnTouchListener btnTouchListener = new OnTouchListener() {
		private float startY;
		private boolean cancel = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			// 按住
			case MotionEvent.ACTION_DOWN:
				// A press while already recording only resets startY and cancel. The first
				// recording reuses the recorder AudioTask prepared; later ones build and start a
				// new recorder for this chat folder.
				if (chatForAudioVoice.RECODE_STATE != chatForAudioVoice.RECORD_ING) {
					chatForAudioVoice.RECODE_STATE = chatForAudioVoice.RECORD_ING;
					chatForAudioVoice.showVoiceDialog();
					if (firstRecorde) {
						audioRecorder.doStart();
						firstRecorde = false;
					} else {
						try {
							audioRecorder = new AudioRecorder("voice",otherId);
							audioRecorder.start();
							audioRecorder.doStart();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					chatTalkFooter.audioBtn.setText("松开 结束");
					chatForAudioVoice.mythread();
				}
				cancel = false;
				startY = event.getY();
				break;
			// 释放
			case MotionEvent.ACTION_UP:
				// Before stopping the recorder it busy-waits until 100 ms have passed or 10000
				// loop turns are done, whichever comes first.
				long waitTime = new Date().getTime();
				if (chatForAudioVoice.RECODE_STATE == chatForAudioVoice.RECORD_ING) {
					chatForAudioVoice.RECODE_STATE = chatForAudioVoice.RECODE_ED;
					chatTalkFooter.audioBtn.setText("按住 说话");
					if (chatForAudioVoice.dialog.isShowing()) {
						chatForAudioVoice.dialog.dismiss();
					}
					try {
						for (int i = 0; i < 10000; i++) {
							long currentTime = new Date().getTime();
							if (currentTime - waitTime > 100) {
								break;
							}
						}
						audioRecorder.stop();
						chatForAudioVoice.voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 小于1秒的录音
					if (chatForAudioVoice.recodeTime < chatForAudioVoice.MIX_TIME
							&& !cancel) {
						CommToast.show(ChatTalkActivity.this,
								"录音时间不能少于1秒");
						chatForAudioVoice.RECODE_STATE = chatForAudioVoice.RECORD_NO;
						chatForAudioVoice.scanOldFile(otherId);
					} else {
						if (!cancel) {
							if (ChatUtil.getAmrSizeByChat(otherId, null) == 0) {
								CommToast.show(ChatTalkActivity.this,
										"此录音存在错误。请您检查设备许可", 1);
							} else {
								// 把录音提交至服务器
								uploadImg(
										ChatUtil.getAmrPathByChat(otherId),
										false, null);
							}
						} else {
							// 删除录音
							chatForAudioVoice.scanOldFile(otherId);
						}
					}
				}
				break;
			// 滑动
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				// Distance is measured both up and down from the press point. On a 1280 px screen,
				// moving 213 px either way arms cancel, and moving back inside clears it.
				float h = Math.abs(moveY - startY);
				if (h >= changeHeight) {
					chatForAudioVoice.dialog_img.setVisibility(View.GONE);
					chatForAudioVoice.dialog_text.setText("松开手指，取消发送");
					chatTalkFooter.audioBtn.setText("松开手指，取消发送");
					cancel = true;
				} else {
					chatForAudioVoice.dialog_img.setVisibility(View.VISIBLE);
					chatForAudioVoice.dialog_text.setText("向上滑动取消发送");
					chatTalkFooter.audioBtn.setText("松开 结束");
					cancel = false;
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Called with the poller's batch. The key must match the poller's map keys:
	 * "userId:personId:0" for a person and "userId:groupId:1:groupName" for a group. Matching
	 * messages are sorted, appended under the list lock, and the unread count is reset. The
	 * handler gets MESSAGE_RECEIVER_IS_IMAGE if the newest one is an image, otherwise 50. An empty
	 * list leaves what at 0, which HHandler runs as SEND_MESSAGE.
	 */
	@Override
	public void handlerRecieveMsg(Message message) {
		int typeFlg = "".equals(groupId) ? 0 : 1;
		String key;
		if (typeFlg == 0) {
			key = App.USER_ID + ":" + chatPersonID + ":" + typeFlg;
		} else {
			key = App.USER_ID + ":" + groupId + ":" + typeFlg + ":"
					+ groupName;
		}
		if (message != null) {
			HashMap<String,List<MessageItemVO>> chatChatMap = (HashMap<String, List<MessageItemVO>>) message
					.getData().getSerializable("chatChat");
			if (chatChatMap.get(key) != null) {
				List<MessageItemVO> list = chatChatMap.get(key);
				Collections.sort(list);
				synchronized (listDate) {
					listDate.addAll(list);
				}
				updateChatNewNum();
				Message msg = handler.obtainMessage();
				if(list!=null&&list.size()>0){
					MessageItemVO messageItem=list.get(list.size()-1);
					if(messageItem.getImgPath()!=null&&!"".equals(messageItem.getImgPath())){
						msg.what=MESSAGE_RECEIVER_IS_IMAGE;
					}else{
						msg.what=50;
					}
				}
				handler.sendMessage(msg);
			}
		}
	}

	// 生成SQL字符串字面量（单引号转义）
	private static String toSqlText(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Resets the unread count on this conversation's ChatNew row, since its messages are now on
	 * screen.
	 */
	private void updateChatNewNum() {
		mDB.updateChatNew(
				" uncheck_num ='0'", String.valueOf(App.USER_ID) + otherId);
	}
	
	/**
	 * 获取数据库实例
	 */
	public MessageDB getChatTalkmDB(){
		if(mDB == null)
			mDB = MessageDB.getMessageDB(this);
		return mDB;
	}
	
    /**
     * Stops any voice playback, calls stop(), and reopens ChatMain with the saved layout index and
     * ordering flag. Clearing the poller's ids afterwards means no conversation is marked as open.
     */
    @Override
    public void onBackPressed() {
    	chatForAudioVoice.playState = false;
		if (chatForAudioVoice.mediaPlayer != null
				&& chatForAudioVoice.mediaPlayer.isPlaying()) {
			chatForAudioVoice.mediaPlayer.stop();
			chatForAudioVoice.mediaPlayer.release();
		}
		stop();
		Intent intent=new Intent();
		intent.setClass(this, ChatMain.class);
		intent.putExtra("showLayoutIndex", showLayoutIndex);//返回显示的layout
		intent.putExtra("isArrayFlag", isArrayFlag);//返回排序约定类型
		startActivity(intent);
		finish();
		ChatGetMessageThread.setChatGroupId("");
		ChatGetMessageThread.setChatPersonId("");
    }
	/**
	 * Restarts the poller each time the screen returns, and redraws rows whose state may have
	 * changed meanwhile.
	 */
	@Override
	protected void onResume(){
	    super.onResume();
	    System.out.println("解开。。");
	    ChatGetMessageThread.restart();
	    if(listAdapter!=null){
	    	listAdapter.notifyDataSetChanged();
	    }
	}
	
	/**
	 * Sets the local and ChatListAdapter static stop flags, which halt adapter-driven work and the
	 * state sync in sendReceiverStateForServiceAndGetReadMessageMap. It then sends "kickStatus" on
	 * a background thread.
	 */
	private void stop() {
		finish = true;
		ChatListAdapter.stop = true;
		stop = true;
		ChatListAdapter.downStop = true;
		executeKickStatus();
	}
	private void executeKickStatus() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChatGetMessageThread.noticeServiceLogout("kickStatus");
			}
		}).start();
	}

	/**
	 * Removes the "chatTalk" registration so the poller no longer calls back. It then deletes
	 * zero-length .amr files left in this chat's folder, on a background thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatGetMessageThread.remove("chatTalk");
		System.out.println("执行销毁。。");
		// 开启单独的线程删除空的录音文件
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(ChatUtil.getImageOrVoicPath(otherId));
				if (file != null && file.exists()) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].getName().endsWith("amr")
								&& files[i].length() == 0) {
							files[i].delete();
						}
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * 点击home键
	 */
	@Override
	public void onHomePressed() {
		super.onHomePressed();
		stop();
	}

	/*
	 * 自定义方法，点击长按home键
	 */
	@Override
	public void onHomeLongPressed() {
	}

	/**
	 * 锁屏
	 */
	@Override
	public void onLockPressed() {
		super.onLockPressed();
		stop();
	}
	
}
