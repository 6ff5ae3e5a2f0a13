/*
 * Request parameters for the activity-category endpoint. The single act field selects which
 * activity's categories are returned.
 */
package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;

/**
 * 活动分类（Promo/cats）参数
 */
public class EChoicenClassifyParams extends RequestParams {

    private String act;

    public EChoicenClassifyParams(String uri) {
        super(uri);
    }

    public void setAct(String act) {
        this.act = act;
    }
}
