package com.common.cliplib.network.http;

import com.common.cliplib.util.AppEnv;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * Plain JSON replies, parsed with Gson into the result class.
 */
public class JsonResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return AppEnv.getGson().fromJson(result, resultClass);
    }
}
