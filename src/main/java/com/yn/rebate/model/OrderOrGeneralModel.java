/*
 * Immutable filter pair: the constructor sets both codes once, and only getters read them when the
 * tab builds its order request.
 */
package com.yn.rebate.model;

import java.io.Serializable;

/**
 * 订单列表页签的查询条件，随 OrderFragment 的参数序列化传递。
 * cat 是时间范围（1 今天、2 昨天、7 近7天），作为 ordertime 发送；type 是订单类型，作为 ordertype 发送。
 */
public class OrderOrGeneralModel implements Serializable {

    private int cat;
    private int type;

    public OrderOrGeneralModel(int cat, int type) {
        this.cat = cat;
        this.type = type;
    }

    public int getCat() {
        return cat;
    }

    public int getType() {
        return type;
    }
}
