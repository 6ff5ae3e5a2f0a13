/*
 * Encrypted ad-list reply that JsonRespParser decrypts and parses. It inherits success and msg.
 * AdLoader copies each non-empty list from the data map into the app-wide slot map.
 */
package com.torvovex.helper.network.http;

import com.torvovex.helper.network.data.AdModel;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;
import java.util.Map;

/**
 * 广告列表回复（加密）：data 以广告位为键，如 {"2":[...],"3":[...]}
 */
@HttpResponse(parser = JsonRespParser.class)
public class AdResponse extends EncryptCommonResponse {

    private Map<Integer, List<AdModel>> data;

    public Map<Integer, List<AdModel>> getData() {
        return data;
    }
}
