/*
 * Serves files under the app's external storage directory through content URIs built by uriFor,
 * whose path is the file's path. openFile turns the URI path back into a File and opens it only
 * when its canonical path lies inside that directory. Every file is reported as image/jpeg, and
 * query, insert, delete and update do nothing.
 */
package com.oa8000.android.util;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.oa8000.android.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 把应用目录下的文件以content链接交给相机：Android 7起file链接不能交给别的程序。链接的路径就是文件的路径。
 */
public class CameraFileProvider extends ContentProvider {

    /**
     * 文件的content链接，拿到链接和写权限的程序可以写这个文件
     */
    public static Uri uriFor(Context context, File file) {
        // The authority is the package name plus ".camera", so the URI reaches this provider only
        // if it is registered under that authority.
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(context.getPackageName() + ".camera")
                .path(file.getPath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(uri.getPath());
        File dir = new File(Environment.getExternalStorageDirectory(), App.APP_DIR_NAME);
        try {
            // 只交出应用目录下的文件
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (IOException e) {
            // A path that cannot be resolved is rejected in the same way as one outside the
            // directory.
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns the caller's mode string, such as "r" or "w", into open flags, so the
        // receiving program can write through the descriptor.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
