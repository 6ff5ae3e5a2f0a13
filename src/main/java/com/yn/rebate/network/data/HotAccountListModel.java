package com.yn.rebate.network.data;

/**
 * Order/gethotaccount 返回的 data（HotGoldResponseParams）。该接口目前没有调用方，
 * 也没有代码读取它的字段，所以这里不声明字段。
 */
public class HotAccountListModel {
}
