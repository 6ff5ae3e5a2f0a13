/*
 * Plain JSON reply to a share report. Its single state field is never read.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 分享加速回复（明文 JSON）；调用方只区分成功与出错，不读内容
 */
@HttpResponse(parser = JsonResponseParser.class)
public class TorchShareResponse {

    private boolean state;
}
