/*
 * Holds one user's profile as a plain mutable bean: account and nickname, level and stars, invite
 * codes that link the user to a superior, activation state, and counters for money, orders and
 * ranking points. Every field is private and has a matching getter and setter. No method reads or
 * changes anything but its own field, so there is no shared state and no required call order.
 * Values are stored exactly as set, with no checks or conversions.
 */
package com.yn.rebate.network.data;

public class UserInfo {
    /**
     * Numeric fields are plain int, so an unset one reads as 0 and cannot be told apart from a
     * real zero; String fields read as null until set.
     */
    private int id;
    private String account;//手机号
    private String nickname;//昵称
    private int userlevel;//用户等级
    private String channel;
    private int stars; //星级
    private String clientweixinnumber; //微信
    private String registration_id;//用户注册提供的唯一码
    private String code;//邀请码
    /**
     * superior and superiorcode are independent fields; setting one never fills the other, so a
     * reader must know which one its source populated.
     */
    private String superior;//上级邀请码
    private String novicecode; //新手码
    /**
     * Only the two values in the comment carry meaning, but the setter stores any int, so a value
     * such as 2 passes through unchanged.
     */
    private int novice; //是否已激活（0：未激活，1：已激活）
    /**
     * Amounts here and in txmoney, orderprice, generalprice and estimated_total_money are whole
     * ints; this class applies no unit or scale to them.
     */
    private int total_money; //累计已提现金额
    private int txmoney;
    /**
     * ctime is kept as raw text, and nothing here parses or checks its format.
     */
    private String ctime;
    private String superiorcode;
    private int ordernum;
    private int orderprice;
    private int generalnum;
    private int generalprice;
    private String conversionid; //转化id
    private String codeimg;
    private int estimated_total_money;//预估累计结算收益
    /**
     * integral and next_integral are separate values; this class never derives one from the other
     * or compares them.
     */
    private int integral;//当月龙虎榜累计发展会员数
    private int next_integral;
    private String level_name;

    /**
     * Sets nothing, so a fresh instance has every int at 0 and every String null until setters
     * run.
     */
    public UserInfo(){}


    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public int getNext_integral() {
        return next_integral;
    }

    public void setNext_integral(int next_integral) {
        this.next_integral = next_integral;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getEstimated_total_money() {
        return estimated_total_money;
    }

    public void setEstimated_total_money(int estimated_total_money) {
        this.estimated_total_money = estimated_total_money;
    }

    public String getCodeimg() {
        return codeimg;
    }

    public void setCodeimg(String codeimg) {
        this.codeimg = codeimg;
    }

    public int getTxmoney() {
        return txmoney;
    }

    public void setTxmoney(int txmoney) {
        this.txmoney = txmoney;
    }

    public String getSuperiorcode() {
        return superiorcode;
    }

    public void setSuperiorcode(String superiorcode) {
        this.superiorcode = superiorcode;
    }

    public int getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(int ordernum) {
        this.ordernum = ordernum;
    }

    public int getOrderprice() {
        return orderprice;
    }

    public void setOrderprice(int orderprice) {
        this.orderprice = orderprice;
    }

    public int getGeneralnum() {
        return generalnum;
    }

    public void setGeneralnum(int generalnum) {
        this.generalnum = generalnum;
    }

    public int getGeneralprice() {
        return generalprice;
    }

    public void setGeneralprice(int generalprice) {
        this.generalprice = generalprice;
    }

    public String getConversionid() {
        return conversionid;
    }

    public void setConversionid(String conversionid) {
        this.conversionid = conversionid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getClientweixinnumber() {
        return clientweixinnumber;
    }

    public void setClientweixinnumber(String clientweixinnumber) {
        this.clientweixinnumber = clientweixinnumber;
    }

    public String getRegistration_id() {
        return registration_id;
    }

    public void setRegistration_id(String registration_id) {
        this.registration_id = registration_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSuperior() {
        return superior;
    }

    public void setSuperior(String superior) {
        this.superior = superior;
    }

    public String getNovicecode() {
        return novicecode;
    }

    public void setNovicecode(String novicecode) {
        this.novicecode = novicecode;
    }

    public int getNovice() {
        return novice;
    }

    public void setNovice(int novice) {
        this.novice = novice;
    }

    public int getTotal_money() {
        return total_money;
    }

    public void setTotal_money(int total_money) {
        this.total_money = total_money;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
