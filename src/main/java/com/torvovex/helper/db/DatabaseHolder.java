/*
 * Lazily builds one shared xUtils DbManager for the app's local database at schema version 2. It
 * then hands out the single holder that owns it.
 */
package com.torvovex.helper.db;

import java.util.concurrent.locks.ReentrantLock;

import org.xutils.DbManager;
import org.xutils.x;

public class DatabaseHolder {

	private static DatabaseHolder instance;
	private final DbManager db;
	private ReentrantLock lock;
	private DatabaseHolder() {
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
				.setDbName("yq.db")
				.setDbVersion(2);
		daoConfig.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
			}
		});
		db = x.getDb(daoConfig);
		this.lock = new ReentrantLock(true);
	}
	public static DatabaseHolder getInstance() {
		// The outer null check skips locking once the holder exists. The inner check stops two
		// threads that both saw null from each building one.
		if (instance == null) {
			synchronized (DatabaseHolder.class) {
				if (instance == null) {
					instance = new DatabaseHolder();
				}
			}
		}
		return instance;
	}

}
