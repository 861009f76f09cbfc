/*
 * A standalone recording screen. onCreate fixes the target path in a "录音" directory from the
 * "fileName" extra. The record button toggles between start and stop, using a null recorder to
 * mean "not recording". OK stops, then returns RESULT_OK only if the file is non-empty; cancel
 * stops and closes. Callers read the result through getAmrPath and getAmrSize.
 */
package com.oa8000.android.ui.common;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.util.CommToast;

import java.io.File;
import java.io.IOException;

/**
 * 录音：按钮开始/停止，以AMR保存为extra "fileName"命名的文件，确定后返回RESULT_OK；文件路径和大小由getAmrPath/getAmrSize取得
 */
public class RecordActivity extends Activity implements View.OnClickListener {
    /**
     * The path is static, so it stays readable after the activity finishes. Each onCreate
     * overwrites it.
     */
    private static String amrPath;

    private MediaRecorder recorder;
    private TextView recordBtn;

    public static String getAmrPath() {
        return amrPath;
    }

    public static long getAmrSize() {
        // Returns 0 when no path is set or the file is missing.
        return amrPath == null ? 0 : new File(amrPath).length();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_layout);
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/录音");
        dir.mkdirs();
        // A missing extra makes the file name "null.amr".
        amrPath = new File(dir, getIntent().getStringExtra("fileName") + ".amr").getPath();
        recordBtn = (TextView) findViewById(R.id.record_btn);
        recordBtn.setOnClickListener(this);
        findViewById(R.id.record_ok).setOnClickListener(this);
        findViewById(R.id.record_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_btn:
                if (recorder == null) {
                    start();
                } else {
                    stop();
                }
                break;
            case R.id.record_ok:
                // Stopping first finalizes the file before its size is checked. An empty or
                // deleted file keeps the screen open and shows a toast.
                stop();
                if (getAmrSize() > 0) {
                    setResult(RESULT_OK, new android.content.Intent());
                    finish();
                } else {
                    CommToast.show(this, R.string.record_empty);
                }
                break;
            case R.id.record_cancel:
                stop();
                finish();
                break;
        }
    }

    private void start() {
        // Deleting any earlier take at this path means a new attempt never leaves old audio
        // behind.
        new File(amrPath).delete();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(amrPath);
        try {
            recorder.prepare();
            recorder.start();
            recordBtn.setText(R.string.record_stop);
        } catch (IOException e) {
            // If prepare fails, the recorder is released and nulled, so the next tap tries start
            // again.
            recorder.release();
            recorder = null;
            CommToast.show(this, R.string.record_empty);
        }
    }

    private void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // When stop throws because no valid audio was captured, the partial file is
                // deleted. getAmrSize then returns 0 and OK refuses it.
                new File(amrPath).delete();
            }
            recorder.release();
            recorder = null;
            recordBtn.setText(R.string.record_start);
        }
    }

    @Override
    protected void onDestroy() {
        // Ends any running recording when the screen is destroyed. The call does nothing when not
        // recording.
        stop();
        super.onDestroy();
    }
}
