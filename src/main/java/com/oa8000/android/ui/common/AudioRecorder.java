/*
 * Wraps one MediaRecorder for chat voice messages. start sets up the microphone and AMR-NB output
 * to a new path from ChatUtil.newAmrPathByChat, then prepares. doStart begins capture, and stop
 * ends it and releases the recorder. The calls must come in that order.
 */
package com.oa8000.android.ui.common;

import android.media.MediaRecorder;

import com.oa8000.android.ui.chat.ChatUtil;

import java.io.IOException;

/**
 * 聊天录音：start()准备一个AMR录音文件（在与otherId聊天的目录中，名称以name开头），doStart()开始录，stop()结束
 */
public class AudioRecorder {
    private final String name;
    private final String otherId;
    private MediaRecorder recorder;

    public AudioRecorder(String name, String otherId) {
        this.name = name;
        this.otherId = otherId;
    }

    public void start() throws IllegalStateException, IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // newAmrPathByChat also stores this path as the latest one, so getAmrPathByChat and
        // scanOldFile reach this file.
        recorder.setOutputFile(ChatUtil.newAmrPathByChat(otherId, name));
        recorder.prepare();
    }

    public void doStart() {
        recorder.start();
    }

    public void stop() throws IOException {
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example when stopped right after starting. It is rethrown as IOException, and the
            // recorder is released either way.
            recorder.stop();
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            recorder.release();
        }
    }
}
