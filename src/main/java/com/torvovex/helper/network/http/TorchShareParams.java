/*
 * Report parameters for a share. The endpoint is fixed in the constructor, so callers pass no uri.
 * Example uwx for user 123, share 4: "and_123_4".
 */
package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;

/**
 * 分享加速点亮红包的上报参数：uwx 为 "and_<用户id>_<序号>"
 */
public class TorchShareParams extends RequestParams {

    private String uwx;

    public TorchShareParams() {
        super("http://api.example/api.php/Torch/share");
    }

    public void setUwx(String uwx) {
        this.uwx = uwx;
    }
}
