/*
 * Carries the version-check fields for Software/index. Each field stays null, and is left out of
 * the request, until its setter is called.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonParams;

/**
 * Software/index（检查新版本）的请求参数。字段为 null 时不发送。
 */
public class UpdateParams extends RbCommonParams {
    private String version; //当前版本名
    private String channel;
    private String pkgname;

    public UpdateParams(String uri) {
        super(uri);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }
}
