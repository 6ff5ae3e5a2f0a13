/*
 * Response parser that turns the raw response string into the requested class with the shared Gson
 * instance. Responses typed as AdResponse or EncryptCommonResponse are first decrypted with
 * RsaUtil using an embedded key, and every other class is parsed from the text as received.
 * checkResponse does no checking.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.util.AppEnv;
import com.common.cliplib.util.RsaUtil;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonRespParser implements ResponseParser {
    @Override
    public void checkResponse(UriRequest uriRequest) throws Throwable {

    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        String respResult = result;
        // 加密接口的响应需先解密
        if (resultClass == AdResponse.class || resultClass == EncryptCommonResponse.class) {

            respResult = RsaUtil.decrypt(result, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB");

        }
        // resultClass is passed rather than resultType, so generic type arguments play no part in
        // parsing.
        return AppEnv.getGson().fromJson(respResult, resultClass);
    }
}
