/*
 * Response type parsed by JsonResponseParser, as its annotation sets, adding to CommonResponse a
 * data field that holds an Exper payload.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.network.http.CommonResponse;
import com.common.cliplib.network.http.JsonResponseParser;
import com.torvovex.helper.network.data.Exper;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ExperResponse extends CommonResponse {
    private Exper data;

    public Exper getData() {
        return data;
    }

    public void setData(Exper data) {
        this.data = data;
    }
}
