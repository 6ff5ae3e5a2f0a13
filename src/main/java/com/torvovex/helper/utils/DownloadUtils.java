/*
 * Downloads a file over HTTP to a path under external storage, then launches the system package
 * installer on it, either inline or on a background thread. downloadInBackground runs downloadFile
 * and then installApkIfPresent. downloadFile deletes any old copy, opens the stream through
 * withHttpPrefix and openUrlStream, and hands it to FileHelper for writing. Failures anywhere are
 * printed and become a null path, which installApkIfPresent skips. A separate helper reports
 * whether the active network is Wi-Fi.
 */
package com.torvovex.helper.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadUtils {
    private static final String httpPrefix="http://";

    public static void downloadInBackground(final Context context,
                                            final String url,
                                            final String filePath,
                                            final String fileName) {
        // A plain thread with no callback: the caller gets no result, and exceptions only reach
        // the stack trace.
        new Thread() {

            @Override
            public void run() {
                try {
                    String fullPath = downloadFile(url, filePath, fileName);
                    installApkIfPresent(context, fullPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    public static void installApkIfPresent(Context context, String apkPath) {
        if (!TextUtils.isEmpty(apkPath)) {
            installApk(context, apkPath);
        }
    }

    public static void installApk(Context context, String apkPath) {
        LogUtils.debug("installApk------------------url = " + apkPath);
        startInstallIntent(context, apkPath);
    }

    public static void startInstallIntent(Context context, String apkPath) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // Needed because context may be an Application or Service rather than an Activity when
        // starting an activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(apkPath);
        install.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        context.startActivity(install);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network, or a failed service lookup in getActiveNetworkInfo, counts as not
        // Wi-Fi.
        if (info != null) {
            return ConnectivityManager.TYPE_WIFI == info.getType();
        }
        return false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivity.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 下载文件到本地
     *
     * @param filePath
     * @param fileName
     * @return 下载后的文件路径，失败时为 null
     */
    public static String downloadFile(String url,
                                      String filePath,
                                      String fileName) {
        InputStream inputStream = null;
        String fullPath = null;
        LogUtils.debug("downFile----path = " + filePath +
                "/n fileName = " + fileName + " url  " + url);
        try {
            FileHelper fileHelper = new FileHelper();
            // The path is relative to external storage. With filePath empty the bare fileName is
            // used, and a null filePath throws here and ends with a null result.
            String path = filePath + File.separator + fileName;
            if (filePath.equals("")) {
                path = fileName;
            }
            // fileExists and deleteRecursively both resolve under the external storage root, so an
            // existing file or directory at this path is removed before writing.
            if (fileHelper.fileExists(path)) {
                fileHelper.deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/" + path));
            }
            // If openUrlStream returns null, writeStreamToFile fails on its first read and returns
            // null, leaving fullPath null.
            inputStream = openUrlStream(withHttpPrefix(url), fileName);
            File file = fileHelper.writeStreamToFile(filePath, fileName, inputStream);
            LogUtils.debug("downFile- resultFile  " + file);
            if (file != null) {
                fullPath = file.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fullPath;
    }

    private static String withHttpPrefix(String url) {
        if (!TextUtils.isEmpty(url)
                && !url.startsWith(httpPrefix) && !url.startsWith("https://")) {
            url = httpPrefix + url;
        }
        return url;
    }
    
    /**
     * Returns null on a malformed URL or an I/O failure. The caller owns the returned stream and
     * must close it.
     */
    public static InputStream openUrlStream(String url, String fileName) {
        InputStream inputStream = null;
        URL u = null;
        HttpURLConnection conn = null;
        try {
            u = new URL(url);
            conn =  (HttpURLConnection) u.openConnection();
            inputStream = conn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
