// Stands in for the coupon-conversion plug-in (the maker's server-side AbstractClip that
// Jar2Manager downloads as a jar and loads as Jar2Manager.CLIP_CLASS). Test scope: the backend
// replacement (com.torvovex.backend.Backend) serves it at Clip/jar, answers its conversion
// endpoints and holds the private key of its key pair.
package com.common.cliplib.clip;

import com.common.cliplib.AbstractClip;
import com.torvovex.backend.Backend;

import java.nio.charset.StandardCharsets;

public class Clip extends AbstractClip {

    @Override
    public byte[] getBytesApiUrl() {
        return "http://coupon-api.example/api.php/Clip/convert".getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getBackUpBytes() {
        return "http://coupon-api.example/api.php/Clip/convert2".getBytes(StandardCharsets.UTF_8);
    }

    /** The key the request body is encrypted with; does not start the server. */
    @Override
    public String getPubKey() {
        return Backend.publicKey();
    }
}
