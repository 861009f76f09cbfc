/*
 * Lets the user draw a signature and sends it to the server, returning the server's image path to
 * the caller. onCreate sizes a PaintView canvas to the largest 2:1 box the screen allows. The save
 * button scales the drawing, writes it as image.jpg under the per-user folder in url, then
 * uploadImage reads that file back into bytes. UploadImageTask sends the bytes in the background
 * through the lazily created SignatureManager. On success it returns the path as the
 * "signImagePath" extra with RESULT_OK and finishes; on a null result it only shows a failure
 * toast.
 */
package com.oa8000.android.signature.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.signature.manager.SignatureManager;
import com.oa8000.android.signature.view.PaintView;
import com.oa8000.android.ui.chat.ChatGetMessageThread;
import com.oa8000.android.util.BitmapUtil;
import com.oa8000.android.util.CommToast;
import com.oa8000.android.util.SpinnerProgressTask;
import com.oa8000.android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 签名
 */
public class SignatureCommonActivity extends Activity implements View.OnClickListener {

    private PaintView mView;

    /**
     * Built once, when the activity object is created, from the App static values at that moment;
     * later changes to App.BASE_KEY or App.USER_ID do not change the folder used by this instance.
     */
    private String url = Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME
            + "/" + App.BASE_KEY + "/签名/" + App.USER_ID;

    private SignatureManager signatureManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrawl_common);
        TextView tvTitle = (TextView) findViewById(R.id.tv_nv_title);
        tvTitle.setText(R.string.signature);
        tvTitle.setVisibility(View.GONE);
        TextView btnNRight = (TextView) findViewById(R.id.btn_nv_save);
        btnNRight.setOnClickListener(this);

        TextView btnnCancel = (TextView) findViewById(R.id.btn_nv_cancel);
        btnnCancel.setOnClickListener(this);

        TextView btnClear = (TextView) findViewById(R.id.btn_nv_attach);
        btnClear.setVisibility(View.VISIBLE);
        btnClear.setText("清 空");
        btnClear.setOnClickListener(this);
        // Both dimensions come from Util with the same flag, so the ratio fix below works on the
        // usable area Util reports.
        int width = Util.getActiveWidth(this,true);
        int height = Util.getActiveHeight(this,true);
        //画布 宽和高设为2：1
        System.out.println("getActiveWidth : " + width);
        System.out.println("getActiveHeight : " + height);
        // Keeps a 2:1 canvas inside the area by shrinking whichever side is too long, e.g.
        // 2000x900: 1000 > 900 so width becomes 1800, giving 1800x900; 1920x1000: 960 is not >
        // 1000 so height becomes 960, giving 1920x960. Integer division drops odd halves, so width
        // 1081 gives height 540.
        if ((width/2) > height){
            width = height*2;

        } else{
            height = width/2;
        }
        System.out.println("PaintView width : " + width);
        System.out.println("PaintView height : " + height);
        // The canvas is created in code with the computed size and added to the tablet_view
        // container, not declared in the layout.
        mView = new PaintView(this,width,height);
        FrameLayout fl = (FrameLayout) findViewById(R.id.tablet_view);
        fl.addView(mView);
        // Focus goes to the canvas so touch drawing starts without an extra tap.
        mView.requestFocus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * This activity extends Activity, not BaseAct, so it forces landscape itself, where BaseAct
     * screens force portrait.
     */
    protected void onResume() {
        super.onResume();
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        //如果有消息正在接收，重启消息接收线程
        ChatGetMessageThread.restart();
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without setting a result, the attach button is reused as "clear" and wipes
        // the canvas, and save starts the scale, write and upload chain.
        switch (v.getId()) {
            case R.id.btn_nv_cancel:
                this.finish();
                break;
            case R.id.btn_nv_attach:
                mView.clear();
                break;
            case R.id.btn_nv_save:
                saveBitMap();
                break;
        }
    }

    //保存图片
    private void saveBitMap() {
        // 缩放图片
        Bitmap bitMap = BitmapUtil.getBitmap(mView.getCachebBitmap(), 160, 80);
        // 保存图片:默认签名图片名称为image.jpg
        BitmapUtil.saveBmpToSd(bitMap, url, "image.jpg", 98);
        // 上传图片并显示
        uploadImage();
        // 释放图片
        System.gc();
    }

    /**
     * Reads back the file that saveBitMap just wrote, so the path here must match the url and
     * "image.jpg" used there; if the file is missing nothing is uploaded and no message is shown.
     */
    private void uploadImage() {
        File file = new File(url + "/" + "image.jpg");
        if (file.exists()) {
            // The buffer is sized from the file length, cast to int.
            byte[] data = new byte[(int) file.length()];
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(url + "/" + "image.jpg");
                int length = fis.read(data);
                // A read of -1 means the stream had no bytes, so no upload task is started.
                if (length == -1) {
                    return;
                }
                // The same wait string is passed as both title and info of the progress task.
                new UploadImageTask(this, R.string.wait, R.string.wait)
                        .execute(data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized because the first call comes from the task's background thread, so the lazy
     * creation is guarded against two threads creating two managers.
     */
    private synchronized SignatureManager getSignatureManager() {
        if (signatureManager == null) {
            signatureManager = new SignatureManager();
        }
        return signatureManager;
    }

    /**
     * Runs the upload off the main thread behind a SpinnerProgressTask; the result is the server
     * path or null.
     */
    class UploadImageTask extends
            SpinnerProgressTask<byte[], String> {

        public UploadImageTask(Context context, int title, int info) {
            super(context, title, info);
        }

        /**
         * Sends the bytes with an empty option string; any failure inside the manager comes back
         * as null rather than an exception.
         */
        @Override
        protected String doInBackground(byte[]... params) {
            // 上传图片入口
            String path = getSignatureManager().uploadSignImg(params[0],"");
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null covers an upload exception, a missing service, and an empty "info" value from
            // the server.
            if (result == null) {
                CommToast.show(SignatureCommonActivity.this, "签名保存失败");
            } else {
                // The caller reads the path from the "signImagePath" extra in its activity result;
                // the toast is shown after finish using this activity as context.
                Intent intent = new Intent();
                intent.putExtra("signImagePath", result);
                setResult(RESULT_OK, intent);
                SignatureCommonActivity.this.finish();
                CommToast.show(SignatureCommonActivity.this, "签名保存成功");
            }
        }

    }

}
