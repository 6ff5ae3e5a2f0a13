/*
 * Fixed URL and link strings: an API endpoint, a QQ open-SDK share link, an HTML anchor string and
 * ten article links.
 */
package com.torvovex.helper.utils;

/**
 * All are compile-time constants that javac inlines into every class reading them, so editing one
 * needs dependent classes rebuilt.
 */
public class UrlConstants {
    public static final String apiUrl = "http://service.example/api.php";

    /**
     * The url query value is already percent-encoded, so encoding the whole string again would
     * double-encode it.
     */
    public static final String qqShareUrl = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DVd4rNeMDtz5ecklDGSOT8nu9XS9wDwna";

    /**
     * Holds markup rather than a bare URL, so it shows as a link only where the text is parsed as
     * HTML.
     */
    public static final String coolapkLinkHtml = "<a href='http://www.coolapk.com/apk/com.torvovex.helper'>@酷安</a>";

    /**
     * Each article link differs only in its mid, sn and chksm query values. The trailing #rd
     * fragment is part of the string.
     */
    public static final String weixinArticle1 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426528&idx=1&sn=0f8e13f373f10517afe26f2754df0103&chksm=7112c62b46654f3d9d3d9be9148960a0aeebcc4c723e93bd1c0f34f6c5eb3d9242649158341e#rd";
    public static final String weixinArticle2 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426530&idx=1&sn=f9c4d20b02e9b3cbb6e7e24858db71d2&chksm=7112c62946654f3f4426c7644b4d7c499a710ef024526f007727ea36918e4a1f1ed86d993c47#rd";
    public static final String weixinArticle3 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426532&idx=1&sn=134d1d1fb14fa3c628b6c45b5baa94c4&chksm=7112c62f46654f39cf7841af1889ee644094f61f3c7eb0b36c9aee0f812298154a763234e70f#rd";
    public static final String weixinArticle4 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426536&idx=1&sn=253c41f683431ea80ff16d6c301912f3&chksm=7112c62346654f35f0d7fcb6edcd9a5c0ee2e66f0b7c7402e4f3473bcaabad9d13e017949265#rd";
    public static final String weixinArticle5 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426534&idx=1&sn=727a7f37765b8b960725b279421b7c85&chksm=7112c62d46654f3b3f0f12b042cf1487e2c0b2232972ea5f21739ae4fb20d56185ab0ffef689#rd";
    public static final String weixinArticle6 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426538&idx=1&sn=752524dcad0bdf19c0ed6de2682e61ac&chksm=7112c62146654f372d47362902e6772645abd125e814d04549b8623c5b151b4f87c719a0160e#rd";
    public static final String weixinArticle7 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426547&idx=1&sn=447e55da4f1ebddf14d5e69fa51cd8fb&chksm=7112c63846654f2edee82156af0684e284433f63fac55b96a29bcd2ebb4a169d72a4d7669812#rd";
    public static final String weixinArticle8 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426545&idx=1&sn=3a6dcb4bc36beae04ae25b1750131c2f&chksm=7112c63a46654f2cb80c8c9cf80daafe17501416a929396c0ba24ed6673617932d8009fd52da#rd";
    public static final String weixinArticle9 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426543&idx=1&sn=b54a6f611a555e7fdd0fd10ae1bb7ae6&chksm=7112c62446654f32309c33f47d2f2c7e7d0afd9b1bbd308a723522eaef8402e6bdffda074c83#rd";
    /**
     * Holds exactly the same string as weixinArticle7, so any lookup or comparison by value treats
     * the two as one link.
     */
    public static final String weixinArticle10 = "http://mp.weixin.qq.com/s?__biz=MzI3MTE0MDEzMg==&mid=505426547&idx=1&sn=447e55da4f1ebddf14d5e69fa51cd8fb&chksm=7112c63846654f2edee82156af0684e284433f63fac55b96a29bcd2ebb4a169d72a4d7669812#rd";

}
