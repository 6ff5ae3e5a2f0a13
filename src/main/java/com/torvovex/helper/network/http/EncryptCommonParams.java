/*
 * Request parameters whose values are encrypted into the body by an EncryptCommonParamsBuilder
 * before sending. The one-argument constructor keeps the builder's default key. The two-argument
 * one passes the given key to the builder and also stores it here. Signatures and cache keys are
 * null through both convenience constructors.
 */
package com.torvovex.helper.network.http;

import org.xutils.http.RequestParams;
import org.xutils.http.app.ParamsBuilder;

@SuppressWarnings("unused")
public class EncryptCommonParams extends RequestParams{

    private String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB";

    public EncryptCommonParams(String uri) {
        this(uri, new EncryptCommonParamsBuilder(), null, null);
    }

    public EncryptCommonParams(String uri,String key) {
        this(uri, new EncryptCommonParamsBuilder(key), null, null);
        this.key=key;
    }

    public EncryptCommonParams(String uri, ParamsBuilder builder, String[] signs, String[] cacheKeys) {
        super(uri, builder, signs, cacheKeys);
    }

}
