// Stand-in for the Umeng share SDK (com.umeng.socialize.bean): not served by any registry; only the
// platforms this app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
