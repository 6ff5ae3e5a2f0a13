package com.common.cliplib.network.http;

import org.xutils.http.RequestParams;

/**
 * 佣金配置 request: channel.
 */
public class GetGoldConfigParams extends RequestParams {
    private String channel;

    public GetGoldConfigParams(String uri) {
        super(uri);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
