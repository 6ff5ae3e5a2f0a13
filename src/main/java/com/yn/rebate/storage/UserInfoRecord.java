/*
 * Maps rows of the xUtils user_info table, one per wechat_id, each holding the novice and general
 * activation codes plus a path for the general code. The public name constants are used as the
 * column names, so renaming one changes the table schema and every query that uses that constant.
 */
package com.yn.rebate.storage;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "user_info")
public class UserInfoRecord {
    public static final String WECHAT_ID = "wechat_id";
    public static final String ACTIVE_CODE = "active_code";
    public static final String GENERAL_ACTIVE_CODE = "general_active_code";
    public static final String GENERAL_ACTIVE_CODE_PATH = "general_active_code_path";

    /**
     * isId makes wechat_id the table's key column, so each id identifies a single record.
     */
    @Column(name = WECHAT_ID, isId = true)
    private String wechatId;
    @Column(name = ACTIVE_CODE)
    private String activeCode;
    @Column(name = GENERAL_ACTIVE_CODE)
    private String generalActiveCode;

    public String getWechatId() {
        return wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getGeneralActiveCode() {
        return generalActiveCode;
    }

    public void setGeneralActiveCode(String generalActiveCode) {
        this.generalActiveCode = generalActiveCode;
    }

    @Column(name = GENERAL_ACTIVE_CODE_PATH)
    private String generalActiveCodePath;

    public String getGeneralActiveCodePath() {
        return generalActiveCodePath;
    }

    public void setGeneralActiveCodePath(String generalActiveCodePath) {
        this.generalActiveCodePath = generalActiveCodePath;
    }
}
