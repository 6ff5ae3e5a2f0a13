package com.common.cliplib.network.http;

import org.xutils.http.RequestParams;

/**
 * 领红包口令 request; fields left unset are not sent.
 */
public class RedCodeParams extends RequestParams {
    /** ms */
    private Long timestamp;
    private String imei;
    private String weixinnumber;
    /** 1: 查券次数达标, 2: 分享 */
    private Integer codetype;
    private String mac;
    private String version;

    public RedCodeParams(String uri) {
        super(uri);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setWeixinnumber(String weixinnumber) {
        this.weixinnumber = weixinnumber;
    }

    public void setCodetype(int codetype) {
        this.codetype = codetype;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
