/*
 * Envelope of a pushed bonus message. The envelope fields can only be set, the nested payload can
 * only be read, and RedPacketData has no setter at all, so its amount comes only from parsing.
 */
package com.torvovex.helper.network.data;

/**
 * 推送的鼓励金消息 {msgid, msgtype, data}
 */
public class RedPacketModel {

    private String msgid;
    private int msgtype;
    private RedPacketData data;

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public RedPacketData getData() {
        return data;
    }

    public void setData(RedPacketData data) {
        this.data = data;
    }

    public static class RedPacketData {
        /**
         * 金额，单位：分
         */
        private int money;

        /**
         * Amount in fen: 150 means 1.50 yuan, so divide by 100 before showing yuan.
         */
        public int getMoney() {
            return money;
        }
    }
}
