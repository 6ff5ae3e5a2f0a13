/*
 * Read-only row of three strings with getters only; IncomeRankAdapter shows money after ￥ and
 * turns time into a relative label.
 */
package com.yn.rebate.network.data;

/**
 * 赚钱榜（User/daymoney）的一行。
 */
public class IncomeRankModel {
    private String nickname; //昵称
    private String money; //获得的鼓励金（元）
    private String time; //获得时间 yyyy-MM-dd HH:mm:ss

    public String getNickname() {
        return nickname;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
