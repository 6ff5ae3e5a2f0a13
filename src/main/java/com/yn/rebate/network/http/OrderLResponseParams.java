package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.JsonResponseParser;
import com.yn.rebate.network.data.OrderListModel;

import org.xutils.http.annotation.HttpResponse;

/**
 * Parsed through JsonResponseParser. data stays null unless the parser fills it, so check before
 * use.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class OrderLResponseParams extends RbCommonResponse {
    private OrderListModel data;

    public OrderListModel getData() {
        return data;
    }

    public void setData(OrderListModel data) {
        this.data = data;
    }
}
