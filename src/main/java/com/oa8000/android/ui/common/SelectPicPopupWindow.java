/*
 * Lets the user take a photo or pick one from the gallery. The camera writes into a fixed file
 * under "图片", named from the "fileName" extra. A gallery result is a URI that is resolved to a
 * file path. On a usable result the screen returns RESULT_OK with "picPath" and "isTakePhoto";
 * otherwise it stays open. The cancel button, or any other clicked view, finishes without a
 * result.
 */
package com.oa8000.android.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.oa8000.android.App;
import com.oa8000.android.R;
import com.oa8000.android.util.CameraFileProvider;

import java.io.File;

/**
 * 选择图片：拍照（保存为extra "fileName"命名的jpg）或从相册选取；返回"picPath"和"isTakePhoto"
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
    /**
     * Request codes used to tell the two results apart in onActivityResult.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pic);
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + App.APP_DIR_NAME + "/" + App.BASE_KEY + "/图片");
        dir.mkdirs();
        photo = new File(dir, getIntent().getStringExtra("fileName") + ".jpg");
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the camera saves the full image into photo instead of
                // returning it in the intent.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.uriFor(this, photo));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(camera, TAKE_PHOTO);
                break;
            case R.id.btn_pick_photo:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        // A camera result also needs a non-empty file, because a cancelled or failed capture can
        // leave the file empty or missing, with length 0.
        if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO && photo.length() > 0) {
            path = photo.getPath();
        } else if (resultCode == RESULT_OK && requestCode == PICK_PHOTO && data != null && data.getData() != null) {
            path = path(data.getData());
        }
        // When no path was found, nothing happens, so the user can try again.
        if (path != null) {
            Intent result = new Intent();
            result.putExtra("picPath", path);
            // This is true only for camera results.
            result.putExtra("isTakePhoto", requestCode == TAKE_PHOTO);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private String path(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // try-with-resources closes the cursor. A null cursor is skipped when closing and here
        // gives null; a cursor with no rows also gives null.
        try (Cursor c = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
