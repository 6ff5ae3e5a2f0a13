/*
 * Holds one page of orders: total counts all of the user's orders and orderlist holds this page's
 * rows, each an OrderModel of display strings read only through getters.
 */
package com.yn.rebate.network.data;

import java.util.List;

/**
 * Order/getuserorder 返回的一页订单。total 是全部订单数，按每页 20 条算页数。
 */
public class OrderListModel {
    /**
     * With 20 per page, a total of 45 means 3 pages.
     */
    private int total;
    private List<OrderModel> orderlist;

    public int getTotal() {
        return total;
    }

    public List<OrderModel> getOrderlist() {
        return orderlist;
    }

    /**
     * 订单列表的一行。
     */
    public static class OrderModel {
        /**
         * All values stay strings; OrderListAdapter reparses createtime and shows the rest as
         * received.
         */
        private String ordernum; //订单编号
        private String title; //商品标题
        private String price; //付款金额
        private String commission; //鼓励金
        private String createtime; //下单时间 yyyy-MM-dd HH:mm:ss
        private String status; //订单状态

        public String getOrdernum() {
            return ordernum;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getCommission() {
            return commission;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getStatus() {
            return status;
        }
    }
}
