/*
 * Plain JSON reply for activity categories. It is read-only and filled by JsonResponseParser, so
 * state is false, and act and catList are null, whenever the server leaves them out. Callers check
 * isState before reading catList.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.JsonResponseParser;
import com.torvovex.helper.network.data.ChoicenClassifyModel;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * 活动分类回复（明文 JSON）
 */
@HttpResponse(parser = JsonResponseParser.class)
public class EChoicenClassifyResponse {

    private boolean state;
    private String act;
    private List<ChoicenClassifyModel> catList;

    public boolean isState() {
        return state;
    }

    public String getAct() {
        return act;
    }

    public List<ChoicenClassifyModel> getCatList() {
        return catList;
    }
}
