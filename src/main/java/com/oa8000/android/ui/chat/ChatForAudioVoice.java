/*
 * Drives the hold-to-talk recording prompt for a chat screen and plays voice messages.
 * showVoiceDialog opens the prompt. mythread then runs a background timer for as long as
 * RECODE_STATE equals RECORD_ING, posting messages to the activity's handler that either refresh
 * the microphone image or, at 60 seconds, end the recording. The activity and this helper share
 * state through the public fields. RECODE_STATE must already be RECORD_ING when mythread starts,
 * or the loop ends before its first tick. onPlay toggles one shared MediaPlayer: calling it while
 * a clip is playing only stops that clip.
 */
package com.oa8000.android.ui.chat;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.model.MessageItemVO;

import java.io.File;
import java.io.IOException;

/**
 * 聊天语音：按住说话时的录音提示框和计时（60秒到时结束），以及语音消息的播放
 */
public class ChatForAudioVoice {
    /** 最短录音时间（秒） */
    public float MIX_TIME = 1;
    private static final float MAX_TIME = 60;

    public int RECORD_NO = 0;
    public int RECORD_ING = 1;
    public int RECODE_ED = 2;
    /**
     * Starts at RECORD_NO. Changing it from RECORD_ING stops the timer thread within one 0.2 s
     * tick.
     */
    public int RECODE_STATE = RECORD_NO;

    /** 本次录音的时长（秒） */
    public float recodeTime;
    /** 提示框中话筒的音量级别 */
    public double voiceValue;
    public Dialog dialog;
    public View dialog_img;
    public TextView dialog_text;

    public boolean playState;
    public MediaPlayer mediaPlayer;

    private final ChatTalkActivity activity;

    public ChatForAudioVoice(ChatTalkActivity activity) {
        this.activity = activity;
    }

    public void showVoiceDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.chat_voice_dialog);
        dialog_img = dialog.findViewById(R.id.dialog_img);
        dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
        dialog_text.setText("向上滑动取消发送");
        dialog.show();
    }

    /**
     * voiceValue stays in 0..4 and is used as the image level. The call does nothing until the
     * dialog has been shown.
     */
    public void setDialogImage() {
        if (dialog_img != null) {
            ((ImageView) dialog_img).setImageLevel((int) voiceValue);
        }
    }

    /**
     * 录音计时：每0.2秒更新时长和提示框，到60秒时通知结束录音
     */
    public void mythread() {
        recodeTime = 0;
        // The start time is captured once, so recodeTime is real elapsed time rather than a count
        // of ticks. For example, 1500 ms gives 1.5.
        final long start = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (RECODE_STATE == RECORD_ING) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                    recodeTime = (System.currentTimeMillis() - start) / 1000f;
                    // The level advances by one on each tick regardless of input, cycling 0, 1, 2,
                    // 3, 4, 0.
                    voiceValue = (voiceValue + 1) % 5;
                    Message msg = activity.handler.obtainMessage();
                    // After about 300 ticks, recodeTime reaches 60 and the message becomes
                    // FINISH_AUDIO instead of an image refresh.
                    msg.what = recodeTime >= MAX_TIME ? ChatTalkActivity.FINISH_AUDIO : ChatTalkActivity.CHANGE_DIALOG_IMAGE;
                    activity.handler.sendMessage(msg);
                    // Returning here means FINISH_AUDIO is sent only once per recording.
                    if (recodeTime >= MAX_TIME) {
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * 删除作废的录音文件（太短或取消发送）
     */
    public void scanOldFile(String otherId) {
        // This deletes whatever path getAmrPathByChat reports: the latest recording, or the
        // fallback voice.amr if no recording has been made.
        new File(ChatUtil.getAmrPathByChat(otherId)).delete();
    }

    /**
     * 播放或停止一条语音；收到的单聊语音首次播放时告知对方已听
     */
    public void onPlay(MessageItemVO mi, ChatListAdapter.ViewHolder viewHolder) {
        // Any existing player is stopped and released first. If playState is still true, a clip
        // was playing, so the call acts as stop and returns. If the last clip had finished,
        // playState is false and the new clip starts.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            if (playState) {
                playState = false;
                return;
            }
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mi.getVoicePath());
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resetting the flag on completion lets the next tap play a clip instead of only
                // stopping one.
                playState = false;
            }
        });
        mediaPlayer.start();
        playState = true;
        // The listened notice goes only for messages sent by someone else, still at read state
        // "0", and with no group id, which means one-to-one chats.
        if (!App.USER_ID.equals(mi.getSender()) && "0".equals(mi.getReadState())
                && (mi.getGroupId() == null || "".equals(mi.getGroupId()))) {
            activity.addReadState(mi);
        }
    }
}
