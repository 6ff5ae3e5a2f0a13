/*
 * Renders a laid-out view into a bitmap, inserts it into the device image gallery, and resolves
 * the file path behind the returned content uri. That path is recorded in UserInfoStore under the
 * current wechat id preference. isImageSaved later checks that the stored path still points to an
 * existing file.
 */
package com.yn.rebate.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtils;
import com.yn.rebate.storage.UserInfoStore;

import java.io.File;

public class ViewShotHelper {

    public static String saveViewAsImage(Context context, View view) {
        Bitmap bitmap = ViewShotHelper.createBitmapFromView(view);
        // insertImage returns null on failure. The bitmap is recycled either way, since the
        // gallery has already written its own file.
        String imgUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // An empty uri yields an empty path and leaves the stored path untouched.
        String path = TextUtils.isEmpty(imgUri) ? "" : getRealPathFromUri(context, Uri.parse(imgUri));
        if (!TextUtils.isEmpty(imgUri)) {
            UserInfoStore.getInstance().saveGeneralActiveCodePath(PrefsUtils.getString("wechat_id",""),path);
        }
        return path;

    }

    public static boolean isImageSaved() {
        // Only a non-empty path whose file still exists counts, so an image deleted from the
        // gallery reports false.
        String path = UserInfoStore.getInstance().getCode(2);
        LogUtils.log("isImgExist " + path);
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static Bitmap createBitmapFromView(View view) {
        // The view must already be measured and laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                                            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas (bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor =context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return "";
            }
            // The path comes from the DATA column of the row for this uri, and the cursor is
            // closed in finally on every exit.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
