/*
 * Binds a list of chat messages to list rows, drawing each as either the current user's bubble or
 * another sender's bubble, holding text, an image or a voice clip, plus timestamps and delivery
 * state. getView hides every child view and then picks a branch by sender and by whether imgPath,
 * voicePath or neither is set. Incoming images or voices not yet on disk are queued for a
 * background download thread. Outgoing single-chat messages in state "1" or "2" are queued for a
 * second thread that polls the server for read or listened states. Both threads and the menu,
 * resend and playback actions report back through chatTalkActivity.handler messages.
 */
package com.oa8000.android.ui.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.model.MessageItemVO;
import com.oa8000.android.util.BitmapUtil;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.OaPubDateManager;
import com.oa8000.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    /**
     * The adapter reads this list directly rather than keeping its own copy, so positions passed
     * to getView, and sent to the activity in menu messages, index straight into it.
     */
    private List<MessageItemVO> list;//每个人/每组的聊天内容

    private Context mContext;
    /**
     * Holders waiting for an image or voice download. Callers add to it only while synchronized on
     * this list, and the download thread drains it into urlCustomer under the same lock. Being
     * static, it is shared by every adapter instance.
     */
    private static final List urlProducer = new ArrayList();
    /**
     * Working batch of the download thread, filled from urlProducer on each pass and cleared at
     * the end of the pass; only that thread touches it.
     */
    private static final List urlCustomer = new ArrayList();

    //存储聊天内容中需要更新状态的接受状态
    private static final List urlProducerReceiverState = new ArrayList();
    /**
     * Working batch of the receiver-state thread. Unlike urlCustomer, a holder stays here across
     * passes until the server reports a state for its message id.
     */
    private static final List urlCustomerReceiverState = new ArrayList();
    private ChatTalkActivity chatTalkActivity;
    /**
     * Ratio of the active screen width to the activity's normWidth, used to scale pixel sizes
     * designed for that reference width; e.g. a width of 1080 against a normWidth of 720 gives
     * 1.5.
     */
    private float scale;
    private int currentWidth;
    /**
     * True while a long-press menu dialog is open; set back to false when an item or the cancel
     * button is chosen.
     */
    public static boolean onLongClick = false;
    /**
     * Only ever set to true, in getView, so once a row with a non-empty group id is bound it stays
     * true for every later row of this adapter.
     */
    private boolean isGroup;//是否是群聊
    /**
     * Loop flag of ThreadReceiverState. The thread sets it true once both state lists are empty
     * and then exits; addReceiverState treats true as "no live thread" and starts a new one.
     */
    public static boolean stop = false;
    /**
     * Loop flag of DownLoadImgOrVoiceThread, with the same meaning for addDownLoadImageVoice as
     * stop has for addReceiverState.
     */
    public static boolean downStop = false;
    /**
     * Scratch parser, replaced with a new instance for each time string getView needs to turn into
     * a Date.
     */
    private OaPubDateManager oaPubDateManager;
    private DownLoadImgOrVoiceThread downLoadImgOrVoiceThread;
    private boolean downImg = false;
    private ThreadReceiverState threadReceiverState;
    /**
     * Rebuilt on every pass of ThreadReceiverState as message id to message, and handed to the
     * activity to query the server.
     */
    public HashMap<String, MessageItemVO> stateMap = new HashMap<String, MessageItemVO>();
    /**
     * Directory of cached avatars; setImage looks for a file named after the user id with a .jpg
     * suffix.
     */
    private String imagePath = Environment.getExternalStorageDirectory() + "/"
            + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/headImage";

    /**
     * Measures the active width once, so scale and the image size limit in countWidth stay fixed
     * for this adapter's lifetime.
     */
    public ChatListAdapter(List<MessageItemVO> list, Context context,ChatTalkActivity chatTalkActivity) {
        this.list = list;
        mContext = context;
        this.chatTalkActivity = chatTalkActivity;
        currentWidth = Util.getActiveWidth(chatTalkActivity, true);
        scale = (float) currentWidth / chatTalkActivity.normWidth;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row carries its ViewHolder in its tag, so the findViewById lookups run only
        // when a new row is inflated.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.chat_talk_list_item, null);
            holder = new ViewHolder();
            holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
            holder.chatUserIconOther = (ImageView) convertView.findViewById(R.id.chat_user_icon_other);
            holder.chatUserIcon = (ImageView) convertView.findViewById(R.id.chat_user_icon);
            holder.chatUserNameOther = (TextView) convertView.findViewById(R.id.chat_user_name_other);
            holder.chatUserName = (TextView) convertView.findViewById(R.id.chat_user_name);
            holder.chatContentOther = (TextView) convertView.findViewById(R.id.chat_content_other);
            holder.chatContent = (TextView) convertView.findViewById(R.id.chat_content);
            holder.chatImageOther = (ImageView) convertView.findViewById(R.id.chat_image_other);
            holder.chatImage = (ImageView) convertView.findViewById(R.id.chat_image);
            holder.chatVoiceTimeOrStateOther = (TextView) convertView.findViewById(R.id.chat_voice_time_other);
            holder.chatVoiceTime = (TextView) convertView.findViewById(R.id.chat_voice_time);
            holder.chatState = (TextView) convertView.findViewById(R.id.chat_state);
            holder.linerlayoutOther = (LinearLayout) convertView.findViewById(R.id.linearLayout_other);
            holder.linerlayoutMy = (LinearLayout) convertView.findViewById(R.id.linearLayout_my);
            holder.relativeLayoutMy = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_my);
            holder.relativeLayoutOther = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_other);
            holder.chatVoiceLongOther = (TextView) convertView.findViewById(R.id.chat_voice_long_other);
            holder.chatVoiceLong = (TextView) convertView.findViewById(R.id.chat_voice_long);
            holder.chatVoiceOtherUnclick = (TextView) convertView.findViewById(R.id.chat_voice_unclick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Every child is hidden first because a recycled row still shows whatever the previous
        // message made visible; each branch below turns on only the views it needs.
        holder.datetime.setVisibility(View.GONE);
        holder.chatUserIconOther.setVisibility(View.GONE);
        holder.chatUserIcon.setVisibility(View.GONE);
        holder.chatUserNameOther.setVisibility(View.GONE);
        holder.chatUserName.setVisibility(View.GONE);
        holder.chatContentOther.setVisibility(View.GONE);
        holder.chatContent.setVisibility(View.GONE);
        holder.chatImageOther.setVisibility(View.GONE);
        holder.chatImage.setVisibility(View.GONE);
        holder.chatVoiceTimeOrStateOther.setVisibility(View.GONE);
        holder.chatVoiceTime.setVisibility(View.GONE);
        holder.chatState.setVisibility(View.GONE);
        holder.linerlayoutOther.setVisibility(View.GONE);
        holder.linerlayoutMy.setVisibility(View.GONE);
        holder.chatVoiceLongOther.setVisibility(View.GONE);
        holder.chatVoiceLong.setVisibility(View.GONE);
        holder.chatVoiceOtherUnclick.setVisibility(View.GONE);

        final MessageItemVO mi = list.get(position);
        holder.mi = mi;
        holder.position = position;
        // The first row gets no timestamp. Other rows show one when their createTime is more than
        // 300000 ms (five minutes) after the previous row's; e.g. 10:00:00 then 10:06:00 gives
        // 360000 and shows it. The text is set even when the header stays hidden.
        if (position != 0) {
            oaPubDateManager = new OaPubDateManager(list.get(position - 1).getCreateTime());
            long timelast = oaPubDateManager.currentDate().getTime();
            oaPubDateManager = new OaPubDateManager(mi.getCreateTime());

            Date date2 = oaPubDateManager.currentDate();
            if (date2.getTime() - timelast > 300000) {
                holder.datetime.setVisibility(View.VISIBLE);
            }
            // The gap is measured on createTime, but the displayed text comes from chatTime.
            oaPubDateManager = new OaPubDateManager(mi.getChatTime());
            final Date showDate = oaPubDateManager.currentDate();
            // Today's messages show only the time, those within the range Util.checkDayTimeInSeven
            // accepts show a weekday name, and older ones the full date and time.
            if (Util.checkSameDayTime(new Date(), date2)) {
                holder.datetime.setText(Util.convertDateToStr(showDate, "HH:mm"));
            } else if (Util.checkDayTimeInSeven(date2, new Date())) {
                holder.datetime.setText(Util.getWeekName(showDate));
            } else {
                holder.datetime.setText(Util.convertDateToStr(showDate, "yyyy-MM-dd HH:mm"));
            }
        }
        if (!(("").equals(mi.getGroupId())) && mi.getGroupId() != null) {
            isGroup = true;
        }
        // Own-message branch. chatState always gets the unsent drawable and a resend listener, but
        // is made visible only for receiver state "5".
        if (mi.getSender().equals(App.USER_ID)) {
            setImage(holder, App.USER_ID);
            holder.linerlayoutMy.setVisibility(View.VISIBLE);
            holder.chatUserIcon.setVisibility(View.VISIBLE);
			holder.chatState.setBackgroundResource(R.drawable.chat_chat_unsend);
			holder.chatState.setOnClickListener(new SendFailImageOnclick(holder));

			// Single-chat messages in state "1" or "2" are queued for server polling so the row
			// can later be updated to read or listened.
			if (!isGroup&&(("1").equals(mi.getReceiverState()) || ("2")
					.equals(mi.getReceiverState()))) {
				addReceiverState(holder);
			}

            // INVISIBLE rather than GONE keeps the name's space in the layout while hiding it on
            // own messages.
            holder.chatUserName.setVisibility(View.INVISIBLE);
            holder.chatUserName.setText(mi.getSenderName());
            if (mi.getImgPath() != null && !"".equals(mi.getImgPath())) {//聊天内容为图片
                holder.chatContent.setVisibility(View.GONE);
                holder.chatImage.setVisibility(View.VISIBLE);
                // Decoding is retried up to 101 more times while it returns null. If it still
                // fails, the image view stays visible with no bitmap and no listeners.
                Bitmap bitmap = BitmapFactory.decodeFile(mi.getImgPath());
                int i = 0;
                while(bitmap == null&& i<=100){
                	bitmap = BitmapFactory.decodeFile(mi.getImgPath());
                	i++;
                }
                if(bitmap !=null){
                	bitmap = changeImageFactory(bitmap);
                	holder.chatImage.setImageBitmap(bitmap);
                	LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                			LinearLayout.LayoutParams.WRAP_CONTENT);
                	lp3.setMargins(0, 0, 2, 0);
                	holder.chatImage.setLayoutParams(lp3);
                	holder.chatImage.setOnClickListener(new messageImageOnclick(mi));
                	// In single chat setReadState always runs and state "5" also shows the retry
                	// icon; in a group both happen only for state "5".
                	if (!isGroup) {
                		setReadState(holder, mi);
                		//单人聊天
                		if (("5").equals(mi.getReceiverState())) {
                			holder.chatState.setVisibility(View.VISIBLE);
                		}
                	} else if (isGroup && ("5").equals(mi.getReceiverState())) {
                		holder.chatState.setVisibility(View.VISIBLE);
                		setReadState(holder, mi);
                	}
                	holder.chatImage.setOnLongClickListener(new messageOnLongClick(mi,
                			position));
                	
                }
                
            } else if (mi.getVoicePath() != null
                    && !"".equals(mi.getVoicePath())) {//语音
                holder.chatImage.setVisibility(View.VISIBLE);
                holder.chatImage.setImageResource(R.drawable.chat_chat_my_voice3);
                // Bubble width grows linearly with clip length: 80*scale plus length*200*scale/60.
                // With scale 1, a 30-second clip gives 80 + 100 = 180 px. getVoiceLength must
                // parse as an integer, or parseInt throws.
                float width = (80 * scale)
                        + (Integer.parseInt(mi.getVoiceLength()) * 200 * scale / 60f);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int) width,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.chatVoiceLong.setLayoutParams(lp2);
                holder.chatVoiceLong.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp4.setMargins(0, 0, (int) (0), 0);
                holder.relativeLayoutMy.setLayoutParams(lp4);

                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp3.setMargins(0, 0, 20, 0);
                holder.chatImage.setLayoutParams(lp3);
                // The bubble and the icon both get a play listener, so a tap on either starts
                // playback.
                holder.chatVoiceLong.setOnClickListener(new VoiceOnclickListener(
                        holder, mi));
                holder.chatImage.setOnClickListener(new VoiceOnclickListener(
                        holder, mi));

                //单人聊天
                if (!isGroup) {
                    if (("5").equals(mi.getReceiverState())) {
                        holder.chatState.setVisibility(View.VISIBLE);
                    } else {
                        setReadState(holder, mi);
                        holder.chatVoiceTime.setVisibility(View.VISIBLE);
                    }
                } else if (isGroup && ("5").equals(mi.getReceiverState())) {
                    holder.chatState.setVisibility(View.VISIBLE);
                } else {
                    holder.chatVoiceTime.setVisibility(View.VISIBLE);
                    holder.chatVoiceTime
                            .setText(mi.getVoiceLength() + "\"");
                }

                holder.chatVoiceLong.setOnLongClickListener(new messageOnLongClick(
                        mi, position));
                holder.chatImage.setOnLongClickListener(new messageOnLongClick(
                        mi, position));
            } else {
                holder.chatContent.setVisibility(View.VISIBLE);
                holder.chatContent.setId(1);
                List numContent = null;
                // The text passes through phone-number detection and then face detection, and the
                // resulting list is stored as the view's tag before getURLContent is called with
                // that view.
                numContent = ChatUtil.checkPhoneNumber(mi.getMessage(), numContent);
                List faceContent = ChatUtil.checkFace((numContent));
                holder.chatContent.setTag(faceContent);
                ChatUtil.getURLContent(holder.chatContent, mContext,
                        chatTalkActivity);

                holder.chatContent.setOnLongClickListener(new messageOnLongClick(mi,
                        position));

                //单人聊天
                if (!isGroup) {
                    if (("5").equals(mi.getReceiverState())) {
                        holder.chatState.setVisibility(View.VISIBLE);
                    }
                } else if (isGroup && ("5").equals(mi.getReceiverState())) {
                    holder.chatState.setVisibility(View.VISIBLE);
                } else {
					// INVISIBLE instead of GONE keeps the space chatVoiceTime takes in the layout
					// without showing its text.
					holder.chatVoiceTime.setText("隐藏");
					holder.chatVoiceTime.setVisibility(View.INVISIBLE);
                }
            }
        } else {//私聊或组聊的其他人时
            // Other sender's branch. A right margin of 100*scale keeps text and image bubbles away
            // from the right edge; the voice branch sets it back to 0 so the computed bubble width
            // governs instead.
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp4.setMargins(0, 0, (int) (100 * scale), 0);
            holder.relativeLayoutOther.setLayoutParams(lp4);
            holder.linerlayoutOther.setVisibility(View.VISIBLE);
            holder.relativeLayoutOther.setVisibility(View.VISIBLE);
            holder.chatUserNameOther.setVisibility(View.VISIBLE);
            holder.chatUserIconOther.setVisibility(View.VISIBLE);
            setImage(holder, mi.getSender());
            holder.chatUserNameOther.setVisibility(View.VISIBLE);

            holder.chatUserNameOther.setText(mi.getSenderName());

            if (mi.getImgPath() != null && !"".equals(mi.getImgPath())) {
                holder.chatContentOther.setVisibility(View.GONE);
                // Clears any bitmap left from a recycled row, so a previous image is not shown
                // while this one is missing.
                holder.chatImageOther.setImageBitmap(null);
				Bitmap bitmap = BitmapFactory.decodeFile(mi
						.getImgPath());
        		// A null decode means the file is not on disk yet, so the holder is queued for
        		// download and the image view stays hidden here. The thread later posts
        		// UPDATE_IMAGE with this holder.
        		if(bitmap == null){
        			addDownLoadImageVoice(holder);
        		}else{
        			holder.chatImageOther.setVisibility(View.VISIBLE);
        			bitmap = changeImageFactory(bitmap);
        			holder.chatImageOther.setImageBitmap(bitmap);
        			holder.chatImageOther.setOnClickListener(new messageImageOnclick(mi));
        			holder.chatImageOther.setOnLongClickListener( new messageOnLongClick(mi, position));
        			// A downloaded incoming image in single chat with readState "0" and no voice
        			// path is reported to the activity through addReadState.
        			if (!isGroup&&mi.getReadState() != null
        					&& mi.getReadState().equals("0")
        					&& mi.getVoicePath() == null) {
        				chatTalkActivity.addReadState(mi);
        			}
        		}
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp3.setMargins(0, 0, (int) (0), 0);
                holder.chatImageOther.setLayoutParams(lp3);


            } else if (mi.getVoicePath() != null
                    && !"".equals(mi.getVoicePath())) {
                lp4.setMargins(0, 0, (int) (0), 0);
                holder.relativeLayoutOther.setLayoutParams(lp4);
                holder.chatVoiceTimeOrStateOther.setVisibility(View.VISIBLE);
                holder.chatImageOther.setVisibility(View.VISIBLE);
                holder.chatImageOther
                        .setImageResource(R.drawable.chat_chat_other_voice3);
                // Incoming voice width is ceil(80*scale) plus the truncated length*240*scale/60.
                // With scale 1.5 and 20 seconds: 120 + 120 = 240 px. This uses a steeper slope
                // than the 200 of own clips.
                int aWidth = (int) Math.ceil(80 * scale);
                int bWidth = (int) (Integer.parseInt(mi.getVoiceLength()) * 240
                        * scale / 60f);
                int width = aWidth + bWidth;
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(width,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.chatVoiceLongOther.setLayoutParams(lp2);
                holder.chatVoiceLongOther.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp3.setMargins(20, 0, (int) (0), 0);
                holder.chatImageOther.setLayoutParams(lp3);
                holder.chatImageOther.setVisibility(View.VISIBLE);
                // A readState of "0" shows the not-yet-played marker, which the play listener
                // hides.
                if (mi.getReadState().equals("0")) {
                    holder.chatVoiceOtherUnclick.setVisibility(View.VISIBLE);
                }
                holder.chatImageOther.setOnClickListener(new VoiceOnclickListener(
                        holder, mi));
                holder.chatVoiceLongOther.setOnClickListener(new VoiceOnclickListener(
                        holder, mi));
                holder.chatVoiceLongOther.setOnLongClickListener(new messageOnLongClick(
                        mi, position));
                holder.chatImageOther.setOnLongClickListener(new messageOnLongClick(
                        mi, position));
                // Listeners are attached before the download check. VoiceOnclickListener tests
                // whether the file exists at click time, so taps before the download finishes only
                // show a toast.
                File voiceFile = new File(mi.getVoicePath());
                if (!voiceFile.exists()) {
                    addDownLoadImageVoice(holder);
                }
                holder.chatVoiceTimeOrStateOther.setText(mi.getVoiceLength() + "\"");

            } else {
                // Same read report as for images: single chat, readState "0" and no voice path.
                if (!isGroup&&mi.getReadState() != null
                        && mi.getReadState().equals("0")
                        && mi.getVoicePath() == null) {
                    chatTalkActivity.addReadState(mi);
                }
                holder.chatContentOther.setVisibility(View.VISIBLE);
                holder.chatContentOther.setId(1);
                List numContent = null;
                numContent = ChatUtil.checkPhoneNumber(mi.getMessage(), numContent);
                List faceContent = ChatUtil.checkFace((numContent));
                holder.chatContentOther.setTag(faceContent);
                ChatUtil.getURLContent(holder.chatContentOther, mContext, chatTalkActivity);
                holder.chatContentOther.setOnLongClickListener(new messageOnLongClick(mi, position));


            }
        }
        return convertView;
    }

    /**
     * Avatars are read from the cache directory. When the file is missing, the default picture is
     * set on chatUserIconOther whatever the id; otherwise the decoded bitmap goes to the own or
     * the other icon depending on whether id is the current user.
     */
    private void setImage(ViewHolder viewHolder, String id) {
        File file = new File(imagePath + "/" + id + ".jpg");
        if (!file.exists()) {
            viewHolder.chatUserIconOther.setImageResource(R.drawable.default_user_image);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath + "/" + id + ".jpg");
            if (id.equals(App.USER_ID)) {
                viewHolder.chatUserIcon.setImageBitmap(bitmap);
            } else {
                viewHolder.chatUserIconOther.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Opens ChatImageView with the chat partner id, group id and local image path as extras.
     */
    public class messageImageOnclick implements View.OnClickListener {
        MessageItemVO mi;

        public messageImageOnclick(MessageItemVO mi) {
            this.mi = mi;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, ChatImageView.class);
            intent.putExtra("chatPersonId", chatTalkActivity.getChatPersonId());
            intent.putExtra("groupId", chatTalkActivity.getGroupId());
            intent.putExtra("filePath", mi.getImgPath());
            mContext.startActivity(intent);
        }

    }

    /**
     * The menu items are fixed when the listener is built: copy and delete for messages with text,
     * delete alone otherwise.
     */
    public class messageOnLongClick implements View.OnLongClickListener {
        MessageItemVO mi;
        int position;
        String[] selectContent;

        public messageOnLongClick(MessageItemVO mi, int position) {
            this.mi = mi;
            this.position = position;
            if (mi.getMessage() != null && !"".equals(mi.getMessage())) {
                selectContent = new String[]{"复制", "删除"};
            } else {
                selectContent = new String[]{"删除"};
            }
        }

        @Override
        public boolean onLongClick(View v) {
            final String senderName = mi.getSenderName();
            onLongClick = true;
            new AlertDialog.Builder(mContext).setTitle(senderName)
                    .setIcon(android.R.drawable.ic_dialog_info).setItems(
                    selectContent, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The chosen item goes to the activity as SELECT_CONTENT_MENU, with
                            // the message in obj, the action in arg1 and the row position in arg2.
                            Message msg = chatTalkActivity.handler.obtainMessage();
                            msg.what = ChatTalkActivity.SELECT_CONTENT_MENU;
                            msg.obj = mi;
                            if (mi.getMessage() != null && !"".equals(mi.getMessage())) {
                                msg.arg1 = which;
                            } else {
                                // With the single-item menu, index 0 is delete, so arg1 is forced
                                // to 1 to match delete's index in the two-item menu; the activity
                                // then sees 0 for copy and 1 for delete in both cases.
                                msg.arg1 = 1;
                            }
                            msg.arg2 = position;
                            chatTalkActivity.handler.sendMessage(msg);

                            dialog.dismiss();
                            onLongClick = false;
                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    onLongClick = false;
                }
            }).show();

            // Returns false, so the long press is reported as not consumed.
            return false;
        }
    }

    /**
     * Plays a voice clip if its file exists. The File is built once from voicePath, but exists()
     * is checked on every tap, so the same listener works once a download has finished.
     */
    public class VoiceOnclickListener implements View.OnClickListener {
        private ViewHolder viewHolder;
        private MessageItemVO messageItem;
        File tempFile;

        public VoiceOnclickListener(ViewHolder viewHolder,
                                    MessageItemVO messageItem) {
            this.viewHolder = viewHolder;
            this.messageItem = messageItem;
            tempFile = new File(messageItem.getVoicePath());
        }

        @Override
        public void onClick(View v) {
            if (tempFile.exists()) {
                // Playback is delegated to the activity's audio helper with the holder. The
                // unplayed marker is hidden right away, and HIDE_VOICE_UNCLICK is also posted with
                // the holder for the activity to handle.
                chatTalkActivity.chatForAudioVoice.onPlay(messageItem, viewHolder);
                viewHolder.chatVoiceOtherUnclick.setVisibility(View.GONE);
                Message msg = chatTalkActivity.handler.obtainMessage();
                msg.what = ChatTalkActivity.HIDE_VOICE_UNCLICK;
                msg.obj = viewHolder;
                chatTalkActivity.handler.sendMessage(msg);
            } else {
                // A missing file on an incoming message means it is still downloading; on an own
                // message it is reported as a broken clip.
                if (!messageItem.getSender().equals(App.USER_ID)) {
                    CommToast.show(mContext, "语音下载中。暂时无法点击播放",
                            1);
                } else {
                    CommToast.show(mContext, "此语音音频存在错误，无法点击播放",
                            1);
                }
            }
        }
    }

    private class SendFailImageOnclick implements View.OnClickListener {
        ViewHolder viewHolder;

        public SendFailImageOnclick(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            sendAgain(viewHolder);
        }
    }

    /**
     * Caches a row's child views together with the message and position last bound to it. The
     * download and state threads read mi and position from it. bmp is filled by the download
     * thread with the processed image before UPDATE_IMAGE is posted.
     */
    public class ViewHolder {
        public ImageView chatImageOther;
        public ImageView chatImage;
        public ImageView chatUserIcon;
        public ImageView chatUserIconOther;
        public TextView chatVoiceTimeOrStateOther;
        public TextView chatVoiceOtherUnclick;
        public TextView chatUserName;
        public TextView chatUserNameOther;
        public TextView chatContent;
        public TextView chatContentOther;
        public TextView chatVoiceTime;
        public TextView chatVoiceLong;
        public TextView chatVoiceLongOther;
        public TextView chatState;
        public TextView datetime;
        public MessageItemVO mi;
        public int position;
        public LinearLayout linerlayoutOther;
        public LinearLayout linerlayoutMy;
        public RelativeLayout relativeLayoutMy;
        public RelativeLayout relativeLayoutOther;
        public Bitmap bmp;
    }

    /**
     * Asks for confirmation, then posts SEND_AGAIN with the holder's current message and hides the
     * failure icon; cancel does nothing.
     */
    private void sendAgain(final ViewHolder viewHolder) {
        new AlertDialog.Builder(mContext).setMessage("确认重发该消息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //重新发送消息
                Message msg = chatTalkActivity.handler.obtainMessage();
                msg.what = ChatTalkActivity.SEND_AGAIN;
                msg.obj = viewHolder.mi;
                chatTalkActivity.handler.sendMessage(msg);
                dialog.dismiss();
                viewHolder.chatState.setVisibility(View.GONE);
            }
        }).setNegativeButton("取消", null).show();

    }

    /**
     * 显示聊天时图片，使其聊天对话样式
     */
    public Bitmap changeImageFactory(Bitmap bitmap) {
        // Keeps extreme shapes out of the chat. While one side is at least four times the other by
        // integer division, the long side is halved by cropping from the top-left. E.g. 1000x200
        // gives ratio 5, is cropped to 500x200, and the ratio of 2 stops the loop; 700x200 gives 3
        // and is not cropped. Oversized images are then scaled by BitmapUtil.getBitmap and corners
        // rounded using scale.
        Bitmap newBitmap = null;
        int src_width = bitmap.getWidth();
        int src_height = bitmap.getHeight();
        int width = countWidth();
        // 过宽的图片反复截取左半部分
        while (src_width > src_height && src_width / src_height >= 4) {
            int newWidth = src_width / 2;
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth,
                    src_height);
            src_width = src_width / 2;
        }

        // 过高的图片反复截取上半部分
        while (src_height > src_width && src_height / src_width >= 4) {
            int newHeight = src_height / 2;
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, src_width,
                    newHeight);
            src_height = src_height / 2;
        }
        // The limit is countWidth for either side. src_width and src_height are not updated by
        // this scaling, so the 95-pixel test below still uses the cropped size.
        if (src_width >= width || src_height >= width) {
            bitmap = BitmapUtil.getBitmap(bitmap, width, width);
        }
        // Images with either side at 95 px or less are passed to BitmapUtil.getBitmap with 95 by
        // 95.
        if (src_width > 95 && src_height > 95) {
            newBitmap = bitmap;
        } else {
            newBitmap = BitmapUtil.getBitmap(bitmap, 95, 95);
        }
        newBitmap = BitmapUtil.getRoundedCornerBitmap(newBitmap, scale);
        return newBitmap;
    }

    /**
     * 计算聊天图片的最大宽度
     */
    private int countWidth() {
        // Maximum image side is 250/720 of the active width, computed in integers with the
        // multiply first; e.g. 1080 gives 270000/720 = 375.
        int width = currentWidth * 250 / 720;
        return width;
    }

    /**
     * Shows delivery state in chatVoiceTime after clearing its background and text. For voice
     * messages, states "0", "1", "2" and "4" show the length with a trailing double quote, e.g.
     * 12", and "5" shows the unsent drawable. Other states such as "3" leave it blank. For
     * messages without a length, "0" hides the view.
     */
    public void setReadState(final ViewHolder holder, MessageItemVO mi) {
        holder.chatVoiceTime.setBackgroundDrawable(null);
        holder.chatVoiceTime.setText("");
        if (mi.getVoiceLength() != null) {
            if (("0").equals(mi.getReceiverState())) {
                holder.chatVoiceTime.setText(mi.getVoiceLength() + "\"");
            } else if (("1").equals(mi.getReceiverState())) {
                //已到达
                holder.chatVoiceTime.setText(mi.getVoiceLength() + "\"");
            } else if (("2").equals(mi.getReceiverState())) {
                //已到达
                holder.chatVoiceTime.setText(mi.getVoiceLength() + "\"");
            } else if (("5").equals(mi.getReceiverState())) {
                holder.chatVoiceTime.setBackgroundResource(R.drawable.chat_chat_unsend);
            } else if (("4").equals(mi.getReceiverState())) {
                //已听
                holder.chatVoiceTime.setText(mi.getVoiceLength() + "\"");
            }
        } else {
            if (("0").equals(mi.getReceiverState())) {
                holder.chatVoiceTime.setVisibility(View.GONE);
            } else if (("5").equals(mi.getReceiverState())) {
                holder.chatVoiceTime.setBackgroundResource(R.drawable.chat_chat_unsend);
            }

        }

        // Only failed messages ("5") get a tap-to-resend listener on chatVoiceTime.
        if (("5").equals(mi.getReceiverState())) {
            holder.chatVoiceTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAgain(holder);
                }
            });
        }
    }

    /**
     * Queues a holder for download and starts a thread if none has been created by this adapter or
     * the last one has stopped. downStop is static while the thread field is per adapter, so the
     * start check mixes both.
     */
    public void addDownLoadImageVoice(ViewHolder holder) {
        synchronized (urlProducer) {
            urlProducer.add(holder);
        }

        if (urlProducer.size() > 0 && (downLoadImgOrVoiceThread == null || downStop)) {
            downLoadImgOrVoiceThread = new DownLoadImgOrVoiceThread();
            downStop = false;
            downLoadImgOrVoiceThread.start();
        }
    }

    /**
     * 下载语音或图像的后台任务
     */
    public class DownLoadImgOrVoiceThread extends Thread {
        @Override
        public void run() {
            while (!downStop) {
                if (!(downStop)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    synchronized (urlProducer) {
                        urlCustomer.addAll(urlProducer);
                        urlProducer.clear();
                    }
                    outer:
                    for (int i = 0; i < urlCustomer.size(); i++) {
                        ViewHolder ati = (ViewHolder) urlCustomer.get(i);

                        MessageItemVO person = ati.mi;
                        URL url;
                        try {
                            // If ChatUtil.checkSDCard reports no card, run returns at once, ending
                            // this thread.
                            boolean exitSDCard = ChatUtil
                                    .checkSDCard(chatTalkActivity);
                            if (!exitSDCard) {
                                return;
                            }

                            if (person.getVoicePath() != null
                                    && !"".equals(person.getVoicePath())) {
                                url = new URL(App.BASE_DOMAIN + person.getDownLoadPath());

                                //生成目录
                                File dirPath = new File(person.getVoicePath().substring(0, person
                                        .getVoicePath().lastIndexOf("/")));
                                if (!dirPath.exists()) {
                                    dirPath.mkdirs();
                                }
                                File tempFile = new File(dirPath.getPath(), person.getVoicePath()
                                        .substring(person.getVoicePath().lastIndexOf("/")));
                                tempFile.createNewFile();
                                // 生成本地输出流
                                FileOutputStream fos = new FileOutputStream(tempFile);
                                // 连接服务对象
                                InputStream input = url.openStream();

                                // Copies the stream in 1 KB chunks until read returns -1.
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = input.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.flush();
                                fos.close();
                                input.close();

                                // Listeners are rebound on the holder's views from this background
                                // thread, with the holder's current message and position.
                                ati.chatVoiceLongOther
                                        .setOnClickListener(new VoiceOnclickListener(
                                                ati, person));

                                ati.chatImageOther.setOnClickListener(new VoiceOnclickListener(
                                        ati, person));

                                ati.chatVoiceLongOther
                                        .setOnLongClickListener(new messageOnLongClick(
                                                ati.mi, ati.position));
                                ati.chatImageOther.setOnLongClickListener(new messageOnLongClick(
                                        ati.mi, ati.position));

                            } else {
                                url = new URL(App.BASE_DOMAIN + person.getDownLoadPath());

                                //生成目录
                                File dirPath = new File(person.getImgPath().substring(0, person
                                        .getImgPath().lastIndexOf("/")));
                                if (!dirPath.exists()) {
                                    dirPath.mkdirs();
                                }
                                File tempFile = new File(dirPath.getPath(), person.getImgPath()
                                        .substring(person.getImgPath().lastIndexOf("/")));
                                tempFile.createNewFile();
                                // 生成本地输出流
                                FileOutputStream fos = new FileOutputStream(tempFile);
                                // 连接服务对象
                                InputStream input = url.openStream();

                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = input.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                }
                                fos.flush();
                                fos.close();
                                input.close();
                                // The downloaded file is decoded and reshaped here, off the UI
                                // thread; the result travels in ati.bmp with the UPDATE_IMAGE
                                // message.
                                Bitmap newBitmap = BitmapFactory.decodeFile(ati.mi.getImgPath());
                                newBitmap = changeImageFactory(newBitmap);
                                ati.bmp = null;
                                ati.bmp = newBitmap;
                                ati.chatImageOther.setOnLongClickListener(new messageOnLongClick(
                                        ati.mi, ati.position));
                                Message msg = chatTalkActivity.handler.obtainMessage();
                                msg.what = ChatTalkActivity.UPDATE_IMAGE;
                                msg.obj = ati;
                                chatTalkActivity.handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure, such as a bad URL, an I/O error or a decode error, is
                            // logged and the holder is skipped; it is not put back in the queue.
                            continue outer;
                        }
                    }

                    // Clearing here drops skipped holders too; only holders queued again through
                    // addDownLoadImageVoice are retried.
                    urlCustomer.clear();
                    synchronized (urlProducer) {
                        // Checked under the producer lock so a holder added at this moment is
                        // either seen here or triggers a new thread through downStop.
                        if (urlProducer.size() == 0 && urlCustomer.size() == 0) {
                            downStop = true;
                        }
                    }
                }

            }
        }
    }

    /**
     * Queues a holder for state polling and starts ThreadReceiverState under the same rules as
     * addDownLoadImageVoice, using the stop flag.
     */
    public void addReceiverState(ViewHolder holder) {
        synchronized (urlProducerReceiverState) {
            urlProducerReceiverState.add(holder);
        }
        if (urlProducerReceiverState.size() > 0 && (threadReceiverState == null || stop)) {
            threadReceiverState = new ThreadReceiverState();
            stop = false;
            threadReceiverState.start();
        }
    }

    /**
     * Every 100 ms, sends all pending messages to the server through the activity and reacts to
     * the returned id-to-state map. State "4" posts HEAR and "3" posts READED with the holder. Any
     * holder whose id appears in the map is dropped from the pending list, and the rest are asked
     * about again on the next pass.
     */
    public class ThreadReceiverState extends Thread {
        @Override
        public void run() {
            while (!stop) {
                if (!(stop)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    synchronized (urlProducerReceiverState) {
                        urlCustomerReceiverState
                                .addAll(urlProducerReceiverState);
                        urlProducerReceiverState.clear();
                    }
                    // Rebuilt from scratch each pass. Holders sharing a message id collapse to one
                    // entry, with the last one winning.
                    stateMap.clear();
                    for (int i = 0; i < urlCustomerReceiverState.size(); i++) {

                        ViewHolder ati = (ViewHolder) urlCustomerReceiverState
                                .get(i);
                        MessageItemVO mi = ati.mi;

                        System.out.println("放置数据的状态。。。" + mi.getReceiverState());
                        stateMap.put(mi.getMessageId(), mi);
                    }
                    // This call runs on the polling thread, so it may block there without stalling
                    // the UI.
                    HashMap<String, String> map = chatTalkActivity.sendReceiverStateForServiceAndGetReadMessageMap(stateMap);
                    // A null or empty reply leaves every holder pending, so polling continues on
                    // the next pass.
                    if (map != null && map.size() > 0) {
                        for (int i = 0; i < urlCustomerReceiverState.size(); i++) {
                            ViewHolder ati = (ViewHolder) urlCustomerReceiverState
                                    .get(i);
                            MessageItemVO mi = ati.mi;
                            if (map.get(mi.getMessageId()) != null) {
                                if ((map.get(mi.getMessageId()).equals("4"))) {
                                    //已经听过
                                    Message msg = chatTalkActivity.handler.obtainMessage();
                                    msg.what = ChatTalkActivity.HEAR;
                                    msg.obj = ati;
                                    chatTalkActivity.handler.sendMessage(msg);
                                }

                                if ((map.get(mi.getMessageId()).equals("3"))) {
                                    //已读
                                    Message msg = chatTalkActivity.handler.obtainMessage();
                                    msg.what = ChatTalkActivity.READED;
                                    msg.obj = ati;
                                    chatTalkActivity.handler.sendMessage(msg);
                                }
                                urlCustomerReceiverState.remove(i);
                            }
                        }
                    }
                    // The thread ends only once no holder is pending or newly queued;
                    // addReceiverState then starts a fresh one because stop is true.
                    synchronized (urlProducerReceiverState) {
                        if (urlProducerReceiverState.size() == 0
                                && urlCustomerReceiverState.size() == 0) {
                            stop = true;
                        }
                    }
                }
            }
        }
    }
}
