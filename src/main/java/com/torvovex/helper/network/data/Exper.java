package com.torvovex.helper.network.data;

/**
 * ExperResponse 的 data；没有代码读取它的内容
 */
public class Exper {
}
