/*
 * Keeps per-account codes in a local xUtils database. A single shared instance opens rebate.db at
 * version 1. Each save method finds the record whose wechat id matches, fills its one field only
 * while that field is still empty, or inserts a new record holding just that field. getCode reads
 * one of the three fields for the account in the wechat_id preference. A fair ReentrantLock wraps
 * every database access, so calls from different threads run one at a time in roughly arrival
 * order, and database errors are printed or logged, never passed to the caller.
 */
package com.yn.rebate.storage;

import android.text.TextUtils;

import com.torvovex.helper.utils.LogUtils;
import com.torvovex.helper.utils.PrefsUtils;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 用户信息（微信号、激活码等）的数据库存取
 */
public class UserInfoStore {
    /**
     * Obtained once in the constructor and shared by every method, which reads and writes it only
     * while holding lock.
     */
    private final DbManager db;
    private ReentrantLock lock;
    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully built store
     * published by another thread.
     */
    private static volatile UserInfoStore instance = null;

    private UserInfoStore() {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName("rebate.db")
                .setDbVersion(1);
        // The upgrade callback body is empty, so a version change runs no migration code here.
        config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
            }
        });
        db = x.getDb(config);
        lock = new ReentrantLock(true);
    }

    /**
     * Double-checked locking: the class monitor is taken only while instance is still null, and
     * the second check stops two racing threads from each building a store.
     */
    public static UserInfoStore getInstance() {
        if (instance == null) {
            synchronized (UserInfoStore.class) {
                if (instance == null) {
                    instance = new UserInfoStore();
                }
            }
        }
        return instance;
    }

    /**
     * Write-once per account. With no record, a new one is saved with this code. With a record
     * whose active code is empty, only that column is updated. An existing code is kept, so
     * saveActiveCode("a", "X") followed by saveActiveCode("a", "Y") leaves "X".
     */
    public void saveActiveCode(String wechatId, String activeCode) {
        try {
            lock.lock();
            UserInfoRecord info = db.selector(UserInfoRecord.class).where(UserInfoRecord.WECHAT_ID, "=", wechatId).findFirst();
            LogUtils.log("saveActiveCode info " + info);
            if (info != null) {
                LogUtils.log("saveActiveCode info.getActiveCode() " + info.getActiveCode() + " wechatid " + info.getWechatId() + " activecode " + activeCode);
                if (TextUtils.isEmpty(info.getActiveCode())) {
                    LogUtils.log("info.setActiveCode(activeCode);");
                    info.setActiveCode(activeCode);
                    db.update(info, UserInfoRecord.ACTIVE_CODE);
                }
            } else {
                UserInfoRecord newInfo = new UserInfoRecord();
                newInfo.setWechatId(wechatId);
                newInfo.setActiveCode(activeCode);
                db.saveBindingId(newInfo);
            }
        } catch (Exception e) {
            LogUtils.log("saveActiveCode e" + e);
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same write-once rule as saveActiveCode, applied to the general active code column.
     */
    public void saveGeneralActiveCode(String wechatId, String generalActiveCode) {
        try {
            lock.lock();
            UserInfoRecord info = db.selector(UserInfoRecord.class).where(UserInfoRecord.WECHAT_ID, "=", wechatId).findFirst();
            LogUtils.log("saveGeneralActiveCode info " + info);
            if (info != null) {
                LogUtils.log("saveGeneralActiveCode info.getGeneralActiveCode() " + info.getGeneralActiveCode() + " wechatid " + info.getWechatId());
                if (TextUtils.isEmpty(info.getGeneralActiveCode())) {
                    info.setGeneralActiveCode(generalActiveCode);
                    db.update(info, UserInfoRecord.GENERAL_ACTIVE_CODE);
                }
            } else {
                UserInfoRecord newInfo = new UserInfoRecord();
                newInfo.setWechatId(wechatId);
                newInfo.setGeneralActiveCode(generalActiveCode);
                db.saveBindingId(newInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
            LogUtils.log("saveGeneralActiveCode e " + e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same write-once rule for the path column; errors here are only printed, not logged.
     */
    public void saveGeneralActiveCodePath(String wechatId, String generalActiveCodePath) {
        try {
            lock.lock();
            UserInfoRecord info = db.selector(UserInfoRecord.class).where(UserInfoRecord.WECHAT_ID, "=", wechatId).findFirst();
            if (info != null) {
                if (TextUtils.isEmpty(info.getGeneralActiveCodePath())) {
                    info.setGeneralActiveCodePath(generalActiveCodePath);
                    db.update(info, UserInfoRecord.GENERAL_ACTIVE_CODE_PATH);
                }
            } else {
                UserInfoRecord newInfo = new UserInfoRecord();
                newInfo.setWechatId(wechatId);
                newInfo.setGeneralActiveCodePath(generalActiveCodePath);
                db.saveBindingId(newInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true only when findAll yields null; a returned list of any size, or a DbException,
     * gives false.
     */
    public boolean isTableEmpty() {
        try {
            lock.lock();
            List<UserInfoRecord> infos = db.findAll(UserInfoRecord.class);
            if (infos == null) {
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }

        return false;
    }

    /**
     * flag 0 selects the active code, 1 the general active code and 2 the path. Any other flag, an
     * unset wechat_id preference, no matching record, an empty field or a database error all give
     * "".
     */
    public String getCode(int flag) {
        String wechatId = PrefsUtils.getString("wechat_id", "");
        if (!TextUtils.isEmpty(wechatId)) {
            try {
                // The lock is taken only when an account id is present; the finally block releases
                // it even when a case returns from inside the try.
                lock.lock();
                UserInfoRecord info = db.selector(UserInfoRecord.class).where(UserInfoRecord.WECHAT_ID, "=", wechatId).findFirst();
                if (info != null) {
                    switch(flag) {
                        case 0: {
                            if (!TextUtils.isEmpty(info.getActiveCode())) {
                                return info.getActiveCode();
                            }
                        }
                        break;
                        case 1: {
                            if (!TextUtils.isEmpty(info.getGeneralActiveCode())) {
                                return info.getGeneralActiveCode();
                            }
                        }
                        break;
                        case 2: {
                            if (!TextUtils.isEmpty(info.getGeneralActiveCodePath())) {
                                return info.getGeneralActiveCodePath();
                            }
                        }
                        break;
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
        return "";
    }
}
