/*
 * Response type for the version check, parsed by JsonResponseParser through the xUtils
 * HttpResponse annotation. Callers must check getData for null before reading an UpdateModel.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.JsonResponseParser;
import com.common.cliplib.network.http.RbCommonResponse;
import com.yn.rebate.network.data.UpdateModel;

import org.xutils.http.annotation.HttpResponse;

/**
 * Software/index 的返回。没有新版本信息时 data 为 null。
 */
@HttpResponse(parser = JsonResponseParser.class)
public class UpdateResParams extends RbCommonResponse {
    private UpdateModel data;

    public UpdateModel getData() {
        return data;
    }
}
