/*
 * Request fields for registering or fetching a user. PersonFragment fills all four for User/reg
 * and only account for User/getuser, so the other three stay null and are not sent.
 */
package com.yn.rebate.network.http;

import com.common.cliplib.network.http.RbCommonParams;

/**
 * User/reg 与 User/getuser 的请求参数。getuser 只带 account；字段为 null 时不发送。
 */
public class UserParams extends RbCommonParams {
    private String account; //用户账号，即登录时填写的微信号（pref wechat_id）
    private String clientweixinnumber; //微信号
    /**
     * PersonFragment reads this from the KEY_JPUSH_ID pref and passes an empty string when none is
     * stored.
     */
    private String registration_id; //极光推送的注册 id，鼓励金推送按它发送
    private String channel;

    public UserParams(String uri) {
        super(uri);
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setClientweixinnumber(String clientweixinnumber) {
        this.clientweixinnumber = clientweixinnumber;
    }

    public void setRegistration_id(String registration_id) {
        this.registration_id = registration_id;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
