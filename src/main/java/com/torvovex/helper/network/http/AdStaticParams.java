/*
 * Parameters for the encrypted ad endpoint, used both to fetch ads and to report them. AdLoader
 * sets only action and uid. Reports add id and motion.
 */
package com.torvovex.helper.network.http;

/**
 * 广告接口参数（加密发送）：action 为 getAdwords（取广告）或 notifyAdwords（上报），
 * id 广告 id，uid 用户，motion 1 展示 / 2 点击。未设置的字段不发送。
 */
public class AdStaticParams extends EncryptCommonParams {

    private String action;
    private String id;
    private String uid;
    /**
     * Boxed so that it stays null until setMotion is called, since the setter takes a plain int.
     */
    private Integer motion;

    public AdStaticParams(String uri) {
        super(uri);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMotion(int motion) {
        this.motion = motion;
    }
}
