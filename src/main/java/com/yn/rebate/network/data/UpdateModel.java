/*
 * Holds the new-version data parsed from the Software/index reply. Its fields have no setters, so
 * their values come only from JSON parsing.
 */
package com.yn.rebate.network.data;

/**
 * Software/index 返回的新版本信息。
 */
public class UpdateModel {
    private String version_code; //版本号，如 1.1.4
    private int force_update; //1：强制更新
    private String md5; //apk 的 md5
    private String path; //apk 下载地址

    public String getVersion_code() {
        return version_code;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getMd5() {
        return md5;
    }

    public String getPath() {
        return path;
    }
}
