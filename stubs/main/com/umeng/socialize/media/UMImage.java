// Stand-in for the Umeng share SDK (com.umeng.socialize.media): not served by any registry; only the
// members this app calls. An image to share, from a file, a drawable resource or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage {

    private final Context context;
    private File file;
    private int resId;
    private Bitmap bitmap;

    public UMImage(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /**
     * The Uri ShareAction hands to the platform's app. A resource or bitmap is first written as a
     * PNG to the app's external cache dir so the other app can read it. Null when that is not
     * possible.
     */
    public Uri toShareUri() {
        if (file != null) {
            return Uri.fromFile(file);
        }
        Bitmap image = bitmap;
        if (image == null && resId != 0) {
            image = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        File dir = context.getExternalCacheDir();
        if (image == null || dir == null) {
            return null;
        }
        File out = new File(dir, "share_image.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return Uri.fromFile(out);
        } catch (IOException e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
