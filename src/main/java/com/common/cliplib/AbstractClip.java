package com.common.cliplib;

/**
 * The coupon-conversion plug-in. Its implementation is not part of this app: it comes in a jar that
 * Jar2Manager downloads from the server and loads at run time (class Jar2Manager.CLIP_CLASS).
 */
public abstract class AbstractClip {

    /**
     * 券转换接口地址 (the text of a URL, as bytes).
     */
    public abstract byte[] getBytesApiUrl();

    /**
     * 备用接口地址, used after an HTTP error on the main one.
     */
    public abstract byte[] getBackUpBytes();

    /**
     * Base64 X.509 RSA public key with which the conversion request body is encrypted.
     */
    public abstract String getPubKey();
}
