/*
 * Scales bitmaps to fit a box, draws them with rounded corners, and writes them to storage as
 * JPEG. The chat overload of saveBmpToSd turns a "/name.ext" string into "name.jpg" inside
 * ChatUtil's directory for that chat and delegates to the general one.
 */
package com.oa8000.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.oa8000.android.ui.chat.ChatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图缩放与保存
 */
public class BitmapUtil {

    /**
     * 缩放到width×height之内，保持宽高比
     */
    public static Bitmap getBitmap(Bitmap bitmap, int width, int height) {
        // Taking the smaller ratio makes both sides fit: 400×200 into 100×100 gives min(0.25, 0.5)
        // = 0.25 and a 100×50 result; a source smaller than the box is scaled up.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max(1, …) keeps each side at least one pixel when rounding a very thin side would
        // give 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 以JPEG保存到dir/fileName，目录不存在时先建立
     */
    public static void saveBmpToSd(Bitmap bitmap, String dir, String fileName, int quality) {
        File folder = new File(dir);
        // Missing parent directories are created; a write failure is only printed, and the caller
        // gets no result either way.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 聊天图片：以JPEG保存到与otherId聊天的目录，name为"/名称.扩展名"，保存为"/名称.jpg"
     */
    public static void saveBmpToSd(Bitmap bitmap, String name, int quality, String otherId) {
        int dot = name.lastIndexOf('.');
        // The first character is always dropped, so "/photo.png" (dot at 6) and "/photo" both
        // become "photo.jpg".
        saveBmpToSd(bitmap, ChatUtil.getImageOrVoicPath(otherId),
                (dot > 0 ? name.substring(1, dot) : name.substring(1)) + ".jpg", quality);
    }

    /**
     * 圆角图片，圆角半径为scale
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float scale) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paints an opaque rounded rectangle first; SRC_IN then keeps the bitmap's pixels only
        // inside that shape, leaving the corners transparent.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), scale, scale, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
