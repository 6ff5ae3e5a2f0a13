/*
 * Parameter builder that replaces all request parameters with a single encrypted form body.
 * buildParams serializes the current parameters to JSON and encrypts it with RsaUtil under the
 * builder's key. It then clears the parameters and sets a body of the form data=<encoded
 * ciphertext>&from=<fixed tag>. The URI is the annotation host, and no signature, cache key or SSL
 * socket factory is supplied.
 */
package com.torvovex.helper.network.http;

import com.common.cliplib.util.ClipLog;
import com.common.cliplib.util.NetWork;
import com.common.cliplib.util.RsaUtil;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

public class EncryptCommonParamsBuilder implements ParamsBuilder {

	private String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCcMKxkfRQFOu4VlCaoFjpmkp9SwEwCpGwPUhvLKdYmgVyTd2PkEYz7L3Tos2ILOKTNToLVWg2hAk8Xj2p6moTP59IDsrty1ujwfXti/ZuuiC/GwkwueyqhPdLenxOWhiq5fQayPL85R7ht0LyvFY3z69hJnKx/MbDt4UR8EFzWgwIDAQAB";

	public EncryptCommonParamsBuilder() {
	}

	public EncryptCommonParamsBuilder(String key) {
		this.key = key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}


	@Override
	public void buildParams(RequestParams params){
		// The key parameter is removed first so it is left out of the encrypted JSON.
		params.removeParameter("key");
		String json = params.toJSONString();
		ClipLog.log("requestParams", json);
		String encData = RsaUtil.encrypt(json, key);
		// The JSON is read before clearing because toJSONString works on the very parameters being
		// cleared; afterwards only the encrypted body is sent.
		params.clearParams();
		params.setBodyContent("data=" + NetWork.encode(encData)+"&from="+"huang");
	}

	@Override
	public void buildSign(RequestParams params, String[] signs) {
	}

	@Override
	public String buildUri(RequestParams params, HttpRequest httpRequest) {
		return httpRequest.host();
	}

	@Override
	public String buildCacheKey(RequestParams params, String[] cacheKeyArray) {
		return null;
	}


	@Override
	public SSLSocketFactory getSSLSocketFactory() {
		return null;
	}
}
