// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): not served by any registry;
// only the members this app calls. How a page is opened: Native (in the shopping app when
// installed) or H5 (browser).
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private final OpenType openType;
    private final boolean needPush;
    private String clientType;

    public AlibcShowParams(OpenType openType, boolean needPush) {
        this.openType = openType;
        this.needPush = needPush;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    /** Read by AlibcTrade.show. */
    public OpenType getOpenType() {
        return openType;
    }
}
