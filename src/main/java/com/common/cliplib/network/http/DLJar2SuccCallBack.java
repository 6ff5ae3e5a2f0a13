package com.common.cliplib.network.http;

/**
 * Told when Jar2Manager has downloaded the plug-in jar.
 */
public interface DLJar2SuccCallBack {
    void onDownloadSuccess(String path);
}
