/*
 * Drives the input bar of a chat conversation screen. It finds the buttons, text field, emoji tabs
 * and photo tiles in ChatTalkActivity's layout, registers itself as their click listener, and
 * forwards most clicks to a single ChatTalkFooterListener. Before forwarding, it switches between
 * voice and keyboard input or swaps the active emoji group in ChatUtil's static maps. A text
 * watcher shows the send button only while the text has non-blank content. It extends View but
 * draws nothing itself.
 */
package com.oa8000.android.ui.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oa8000.android.R;
import com.oa8000.android.util.Util;

public class ChatTalkFooter extends View implements View.OnClickListener {
    private Context mContext;
    protected Button send;
    /**
     * Receives every forwarded click. It must be set through the setOnClickListener overload below
     * before any click, since onClick calls it without a null check.
     */
    private ChatTalkFooterListener chatTalkFooterListener;
    private int initWidth;
    protected Button faceBtn, audioBtn;
    protected Button changeAudioBtn;
    protected Button keyboardBtn;
    protected Button bottomAdd;
    protected EditText edityMessage;
    private ChatTalkActivity chatTalkActivity;
    protected ImageView selectPhoto, selectFromCamera;
    private RelativeLayout selectPhotoLayout, selectFromCameraLayout;
    protected ImageView faceBack;
    protected ImageView faceOne;
    protected ImageView faceTwo;
    private LinearLayout.LayoutParams layoutParam;

    /**
     * Leaves every widget field null; only the two-argument constructor binds the layout.
     */
    public ChatTalkFooter(Context context) {
        super(context);
        mContext = context;
    }

    public ChatTalkFooter(Context context, ChatTalkActivity chatTalkActivity) {
        super(context);
        mContext = context;
        this.chatTalkActivity = chatTalkActivity;
        // init must run before initDate, which resizes the photo layouts that init finds.
        init();
        initDate();
    }

    private void init() {
        changeAudioBtn = (Button) chatTalkActivity.findViewById(R.id.change_audio_btn);
        changeAudioBtn.setOnClickListener(this);
        keyboardBtn = (Button) chatTalkActivity.findViewById(R.id.keyboard_btn);
        keyboardBtn.setOnClickListener(this);
        bottomAdd = (Button) chatTalkActivity.findViewById(R.id.bottom_add);
        bottomAdd.setOnClickListener(this);
        send = (Button) chatTalkActivity.findViewById(R.id.player);
        send.setOnClickListener(this);
        selectPhotoLayout = (RelativeLayout) chatTalkActivity.findViewById(R.id.select_photo_layout);
        selectFromCameraLayout = (RelativeLayout) chatTalkActivity.findViewById(R.id.select_from_camera_layout);
        selectPhoto = (ImageView) chatTalkActivity.findViewById(R.id.select_photo);
        selectPhoto.setOnClickListener(this);
        selectFromCamera = (ImageView) chatTalkActivity.findViewById(R.id.select_from_camera);
        selectFromCamera.setOnClickListener(this);
        faceBtn = (Button) chatTalkActivity.findViewById(R.id.face_btn);
        faceBtn.setOnClickListener(this);
        edityMessage = (EditText) chatTalkActivity.findViewById(R.id.edit_message);
        audioBtn = (Button) chatTalkActivity.findViewById(R.id.audio_btn);
        audioBtn.setText("按住 说话");
        edityMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println(edityMessage.getLineCount() + "。。。。。");
                // Blank text, such as three spaces, trims to empty and keeps the add button; any
                // visible character swaps it for the send button.
                if (s != null && s.length() > 0 && !"".equals(s.toString().trim())) {
                    bottomAdd.setVisibility(View.GONE);
                    send.setVisibility(View.VISIBLE);
                } else {
                    bottomAdd.setVisibility(View.VISIBLE);
                    send.setVisibility(View.GONE);
                }
            }
        });
        faceBack = (ImageView) chatTalkActivity.findViewById(R.id.face_back);
        faceBack.setOnClickListener(this);
        faceOne = (ImageView) chatTalkActivity.findViewById(R.id.face1);
        faceOne.setOnClickListener(this);

        faceTwo = (ImageView) chatTalkActivity.findViewById(R.id.face2);
        faceTwo.setOnClickListener(this);
        // The first emoji group starts selected.
        faceOne.setImageResource(R.drawable.face1_select);
        faceTwo.setImageResource(R.drawable.face2_nomal);
    }

    private void initDate() {
        initWidth = Util.getActiveWidth(chatTalkActivity, true);
        // Each photo tile is a third of the width minus 10, with 5 px margins on every side, so
        // each takes a third overall; for example, 1080 gives 350 + 10 = 360.
        layoutParam = new LinearLayout.LayoutParams(initWidth / 3 - 10, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.setMargins(5, 5, 5, 5);
        selectPhotoLayout.setLayoutParams(layoutParam);
        selectFromCameraLayout.setLayoutParams(layoutParam);
    }

    public interface ChatTalkFooterListener {
        // 点击回调
        void afterOnclick(View view);
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so it only stores the
     * footer callback and leaves the View's own click handling unchanged.
     */
    public void setOnClickListener(ChatTalkFooterListener footerListener) {
        this.chatTalkFooterListener = footerListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_from_camera:
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.select_photo:
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.face1:
                // 选中第一组表情
                faceOne.setImageResource(R.drawable.face1_select);
                faceTwo.setImageResource(R.drawable.face2_nomal);
                // The active emoji tables are static fields in ChatUtil, so choosing a group
                // changes them for all code that reads them.
                ChatUtil.mapEnglish = ChatUtil.mapEnglisthSelect.get("face1");
                ChatUtil.mapChinese = ChatUtil.mapChineseSelect.get("face1");
                ChatUtil.mapFace = ChatUtil.mapFaceSelect.get("face1");
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.face_back:
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.face2:
                faceOne.setImageResource(R.drawable.face1_nomal);
                faceTwo.setImageResource(R.drawable.face2_select);
                ChatUtil.mapEnglish = ChatUtil.mapEnglisthSelect.get("face2");
                ChatUtil.mapChinese = ChatUtil.mapChineseSelect.get("face2");
                ChatUtil.mapFace = ChatUtil.mapFaceSelect.get("face2");
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.change_audio_btn:
                // Voice mode hides the text field and emoji button and shows the hold-to-talk
                // button; keyboard_btn reverses exactly these changes.
                changeAudioBtn.setVisibility(View.GONE);
                keyboardBtn.setVisibility(View.VISIBLE);
                edityMessage.setVisibility(View.GONE);
                audioBtn.setVisibility(View.VISIBLE);
                faceBtn.setVisibility(View.GONE);
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.keyboard_btn:
                changeAudioBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.GONE);
                edityMessage.setVisibility(View.VISIBLE);
                audioBtn.setVisibility(View.GONE);
                faceBtn.setVisibility(View.VISIBLE);
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.audio_btn:
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.face_btn:
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.bottom_add:
                // The add button also returns the bar to keyboard mode before the listener handles
                // the click.
                changeAudioBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.GONE);
                edityMessage.setVisibility(View.VISIBLE);
                audioBtn.setVisibility(View.GONE);
                faceBtn.setVisibility(View.VISIBLE);
                chatTalkFooterListener.afterOnclick(v);
                break;
            case R.id.player:
                chatTalkFooterListener.afterOnclick(v);
                break;
            default:
                break;
        }

    }
}
