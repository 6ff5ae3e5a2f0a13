/*
 * Shared response type for the register, fetch and bind-superior calls, parsed by
 * JsonResponseParser. PersonFragment trusts it only when isState is true and getData is non-null.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.JsonResponseParser;
import com.common.cliplib.network.http.RbCommonResponse;
import com.yn.rebate.network.data.UserInfo;

import org.xutils.http.annotation.HttpResponse;

/**
 * User/reg、User/getuser、User/bindsuperior 的返回。data 为用户信息，可能为 null。
 */
@HttpResponse(parser = JsonResponseParser.class)
public class UserInfoResParams extends RbCommonResponse {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
