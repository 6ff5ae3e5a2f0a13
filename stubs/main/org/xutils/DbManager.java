// Stand-in for xUtils 3 (org.xutils): DbManager (x.getDb) over the platform SQLite, written from
// the app's callers. Entities: @Table class, @Column fields. A table is created on the first save;
// findAll / findFirst answer null while it holds no row. Values always go in as bind arguments;
// only the identifiers from the annotations and the where operator are part of the SQL text.
package org.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DbManager {

    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }

        public String getDbName() {
            return dbName;
        }
    }

    /** selector(cls).where(column, op, value).findFirst() */
    public final class Selector<T> {
        private final Class<T> type;
        private String where;
        private String[] args;

        private Selector(Class<T> type) {
            this.type = type;
        }

        /**
         * A null value gives IS NULL whatever op is; in xUtils, "<>" with null gives IS NOT NULL.
         */
        public Selector<T> where(String column, String op, Object value) {
            if (value == null) {
                where = quote(column) + " IS NULL";
                args = null;
            } else {
                where = quote(column) + " " + op + " ?";
                args = new String[]{arg(value)};
            }
            return this;
        }

        public T findFirst() throws DbException {
            List<T> list = query(type, where, args, "1");
            return list == null || list.isEmpty() ? null : list.get(0);
        }
    }

    private static final class TableInfo {
        String name;
        final List<Field> fields = new ArrayList<>();
        Field id;
    }

    private final SQLiteDatabase db;
    private final Map<Class<?>, TableInfo> tables = new HashMap<>();

    DbManager(DaoConfig config) {
        db = x.app().openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        int oldVersion = db.getVersion();
        // Acts only when the stored version is lower, and keeps the tables when no listener is
        // set; xUtils acts on any version change and, with no listener, drops every table before
        // setting the new version.
        if (oldVersion < config.dbVersion) {
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
            }
            db.setVersion(config.dbVersion);
        }
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(entityType);
    }

    /** All rows; null when there is none. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        List<T> list = query(entityType, null, null, null);
        // This is also null for a table that exists but is empty; xUtils gives null only when the
        // table is missing, and an empty list otherwise.
        return list == null || list.isEmpty() ? null : list;
    }

    /** Saves a new row (creating the table if needed) and binds a generated id to the entity. */
    public boolean saveBindingId(Object entity) throws DbException {
        try {
            TableInfo t = table(entity.getClass());
            createTableIfNeeded(t);
            ContentValues values = values(entity, t, null);
            boolean generated = t.id != null && isGeneratedId(t.id) && ((Number) zeroIfNull(t.id.get(entity))).longValue() == 0;
            if (generated) {
                values.remove(t.id.getAnnotation(Column.class).name());
            }
            long rowId = db.insertOrThrow(quote(t.name), null, values);
            if (generated) {
                t.id.set(entity, t.id.getType() == long.class || t.id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
            }
            return rowId != -1;
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Writes the named columns (all when none are named) of the row with the entity's id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        try {
            TableInfo t = table(entity.getClass());
            if (t.id == null) {
                throw new DbException("no id column in " + t.name);
            }
            if (!tableExists(t.name)) {
                return;
            }
            ContentValues values = values(entity, t, updateColumnNames);
            String idColumn = t.id.getAnnotation(Column.class).name();
            values.remove(idColumn);
            db.update(quote(t.name), values, quote(idColumn) + " = ?", new String[]{arg(t.id.get(entity))});
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String where, String[] args, String limit) throws DbException {
        try {
            TableInfo t = table(type);
            if (!tableExists(t.name)) {
                return null;
            }
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<T> list = new ArrayList<>();
            Cursor c = db.query(quote(t.name), null, where, args, null, null, null, limit);
            try {
                while (c.moveToNext()) {
                    T entity = constructor.newInstance();
                    for (Field f : t.fields) {
                        int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
                        if (i >= 0 && !c.isNull(i)) {
                            f.set(entity, read(c, i, f.getType()));
                        }
                    }
                    list.add(entity);
                }
            } finally {
                c.close();
            }
            return list;
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private synchronized TableInfo table(Class<?> type) throws DbException {
        TableInfo t = tables.get(type);
        if (t == null) {
            Table table = type.getAnnotation(Table.class);
            if (table == null) {
                throw new DbException(type.getName() + " has no @Table");
            }
            t = new TableInfo();
            t.name = table.name();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Column column = f.getAnnotation(Column.class);
                    if (column != null) {
                        f.setAccessible(true);
                        t.fields.add(f);
                        if (column.isId()) {
                            t.id = f;
                        }
                    }
                }
            }
            tables.put(type, t);
        }
        return t;
    }

    private boolean tableExists(String name) {
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private void createTableIfNeeded(TableInfo t) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(t.name)).append(" (");
        for (int i = 0; i < t.fields.size(); i++) {
            Field f = t.fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(quote(f.getAnnotation(Column.class).name())).append(' ').append(sqlType(f.getType()));
            if (f == t.id) {
                sql.append(isGeneratedId(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private static ContentValues values(Object entity, TableInfo t, String[] only) throws IllegalAccessException {
        List<String> names = only == null || only.length == 0 ? null : Arrays.asList(only);
        ContentValues values = new ContentValues();
        for (Field f : t.fields) {
            String name = f.getAnnotation(Column.class).name();
            if (names != null && !names.contains(name)) {
                continue;
            }
            Object v = f.get(entity);
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Boolean) {
                values.put(name, (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(name, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(name, ((Number) v).longValue());
            } else {
                // Any other field type is stored as its toString() and is read back only as a
                // String; xUtils maps Date, byte[] and other types through its column converters.
                values.put(name, v.toString());
            }
        }
        return values;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        } else if (type == double.class || type == Double.class) {
            return c.getDouble(i);
        }
        return c.getString(i);
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static boolean isGeneratedId(Field f) {
        Class<?> type = f.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    private static Object zeroIfNull(Object v) {
        return v == null ? 0 : v;
    }

    private static String arg(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
    }

    private static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }
}
