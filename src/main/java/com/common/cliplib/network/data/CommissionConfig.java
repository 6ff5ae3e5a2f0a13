package com.common.cliplib.network.data;

import java.util.List;

/**
 * 佣金配置: the data of GoldConfigResponse.
 */
public class CommissionConfig {
    /** 1: 审核服 */
    private int audit;
    /** 佣金区间 */
    private List<CommissionconfigBean> commissionconfig;
    /** 徒弟比例, 0 means 0.5 */
    private float apprentice_ratio;
    /** 等级比例 */
    private List<CommissionRatioBean> commission_ratio;

    public int getAudit() {
        return audit;
    }

    public List<CommissionconfigBean> getCommissionconfig() {
        return commissionconfig;
    }

    public float getApprentice_ratio() {
        return apprentice_ratio;
    }

    public List<CommissionRatioBean> getCommission_ratio() {
        return commission_ratio;
    }

    /**
     * A band mincommission &lt; c &lt;= maxcommission: c * proportion, at most defaultmaxmoney.
     */
    public static class CommissionconfigBean {
        private float mincommission;
        private float maxcommission;
        private float proportion;
        private float defaultmaxmoney;

        public float getMincommission() {
            return mincommission;
        }

        public float getMaxcommission() {
            return maxcommission;
        }

        public float getProportion() {
            return proportion;
        }

        public float getDefaultmaxmoney() {
            return defaultmaxmoney;
        }
    }

    public static class CommissionRatioBean {
        private int level_id;
        private float commission_ratio;

        public int getLevel_id() {
            return level_id;
        }

        public float getCommission_ratio() {
            return commission_ratio;
        }
    }
}
