// Stand-in for xUtils 3 (org.xutils): the entry class x, written from the app's callers.
package org.xutils;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class x {

    private static Application app;
    private static HttpManager httpManager;
    private static ImageManager imageManager;
    private static final Map<String, DbManager> dbs = new HashMap<>();

    private x() {
    }

    public static class Ext {
        public static void init(Application application) {
            synchronized (dbs) {
                if (app != application) {
                    dbs.clear();
                }
                app = application;
            }
        }
    }

    public static Application app() {
        if (app == null) {
            throw new RuntimeException("please invoke x.Ext.init(app) on Application#onCreate()");
        }
        return app;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    public static synchronized ImageManager image() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    public static DbManager getDb(DbManager.DaoConfig config) {
        synchronized (dbs) {
            DbManager db = dbs.get(config.getDbName());
            if (db == null) {
                db = new DbManager(config);
                dbs.put(config.getDbName(), db);
            }
            return db;
        }
    }
}
