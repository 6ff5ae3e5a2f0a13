// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): not served by any registry;
// only the members this app calls. The result of a paid trade; this stand-in never reports one.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
