package com.common.cliplib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.cliplib.AbstractClip;
import com.common.cliplib.network.http.DLJar2SuccCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dalvik.system.DexClassLoader;

/**
 * The coupon-conversion plug-in: a dex jar served by the backend, kept in the app's files dir and
 * loaded with a DexClassLoader. The jar holds the AbstractClip implementation CLIP_CLASS.
 */
public class Jar2Manager {
    private static final String TAG = "Jar2Manager";
    public static final String JAR_URL = "http://coupon-api.example/api.php/Clip/jar";
    public static final String CLIP_CLASS = "com.common.cliplib.clip.Clip";
    private static final String JAR_NAME = "clip2.jar";

    public static String getJarPath(Context context) {
        return new File(context.getFilesDir(), JAR_NAME).getAbsolutePath();
    }

    /**
     * Downloads the jar to getJarPath on a worker thread; the callback runs on the main thread
     * after a complete download. A failure is only logged.
     */
    public static void downloadJar(final Context context, final DLJar2SuccCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File jar = new File(getJarPath(context));
                HttpURLConnection conn = null;
                File tmp = null;
                try {
                    conn = (HttpURLConnection) new URL(JAR_URL).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        ClipLog.warn(TAG, "download jar: http " + code);
                        return;
                    }
                    tmp = File.createTempFile("clip", ".tmp", context.getFilesDir());
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!tmp.renameTo(jar)) {
                        ClipLog.warn(TAG, "download jar: can't move to " + jar);
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onDownloadSuccess(jar.getAbsolutePath());
                        }
                    });
                } catch (Exception e) {
                    ClipLog.warn(TAG, "download jar: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (tmp != null && tmp.exists()) {
                        tmp.delete();
                    }
                }
            }
        }).start();
    }

    /**
     * An instance of CLIP_CLASS from the downloaded jar, or null when it can't be loaded.
     */
    public static AbstractClip loadClip(Context context) {
        try {
            File dexDir = context.getDir("clip_dex", Context.MODE_PRIVATE);
            DexClassLoader loader = new DexClassLoader(getJarPath(context),
                    dexDir.getAbsolutePath(), null, context.getClassLoader());
            return (AbstractClip) loader.loadClass(CLIP_CLASS).newInstance();
        } catch (Throwable e) {
            ClipLog.warn(TAG, "loadClip: " + e);
            return null;
        }
    }
}
