/*
 * Shows one image full screen. The URL from the "url" extra is downloaded and decoded to a bitmap
 * in an AsyncTask, the bitmap is set on the UI thread, and tapping the image closes the screen.
 */
package com.oa8000.android.ui.message;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.oa8000.android.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 全屏显示短信邮件的头部图片（extra "url"），点击关闭
 */
public class MessageImageView extends Activity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_image_view);
        imageView = (ImageView) findViewById(R.id.message_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                // The stream is opened and closed on the background thread. Any failure, including
                // a missing url that makes the URL constructor throw, is logged and gives null.
                try (InputStream in = new URL(urls[0]).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null bitmap, from a failed download or undecodable data, leaves the view
                // empty, and tapping still closes the screen.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute(getIntent().getStringExtra("url"));
    }
}
