/*
 * Response type read through JsonResponseParser, whose data holds a list of IncomeRankModel
 * entries; data is null until set, so check it before iterating.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonResponse;
import com.common.cliplib.network.http.JsonResponseParser;
import com.yn.rebate.network.data.IncomeRankModel;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

/**
 * 赚钱榜
 */
@HttpResponse(parser = JsonResponseParser.class)
public class IncomeRankResParams extends RbCommonResponse {
    private List<IncomeRankModel> data;

    public List<IncomeRankModel> getData() {
        return data;
    }

    public void setData(List<IncomeRankModel> data) {
        this.data = data;
    }
}
