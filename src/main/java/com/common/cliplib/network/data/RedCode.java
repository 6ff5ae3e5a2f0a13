package com.common.cliplib.network.data;

/**
 * 红包口令: the data of RedCodeResponse.
 */
public class RedCode {
    /** 每天查券次数达到多少才发口令 */
    private int minclicktotal;
    private String code;

    public int getMinclicktotal() {
        return minclicktotal;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "RedCode{minclicktotal=" + minclicktotal + ", code=" + code + "}";
    }
}
