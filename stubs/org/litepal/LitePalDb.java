// Stand-in for LitePal (org.litepal), not served here: the SQLite storage behind LitePal and
// LitePalSupport. One database file, litepal.db; one table per model class, named after it and
// made on first use from the class's non-static, non-transient fields of simple types; the field
// `id`, when there is one, is the table's auto-increment key.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LitePalDb {
    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    private LitePalDb() {
    }

    static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        db = null;
        tables.clear();
    }

    public static synchronized boolean save(LitePalSupport model) {
        Field id = idField(model.getClass());
        long current = id == null ? 0 : ((Number) get(id, model)).longValue();
        if (current > 0) return update(model, current) > 0;
        long row = db(model.getClass()).insert(model.getClass().getSimpleName(), null, values(model));
        if (row == -1) return false;
        if (id != null) set(id, model, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) row : (Object) row);
        return true;
    }

    public static synchronized int update(LitePalSupport model, long id) {
        ContentValues cv = values(model);
        for (String k : new ArrayList<>(cv.keySet())) {
            Object v = cv.get(k);
            if (v instanceof Number && ((Number) v).doubleValue() == 0) cv.remove(k); // 0 and false stay as stored
        }
        return db(model.getClass()).update(model.getClass().getSimpleName(), cv, "id = ?",
                new String[]{String.valueOf(id)});
    }

    static synchronized <T> List<T> find(Class<T> type, String where, String[] args) {
        List<T> result = new ArrayList<>();
        try (Cursor c = db(type).query(type.getSimpleName(), null, where, args, null, null, null)) {
            while (c.moveToNext()) {
                T model = newInstance(type);
                for (Field f : fields(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) set(f, model, read(c, i, f.getType()));
                }
                result.add(model);
            }
        }
        return result;
    }

    static synchronized int delete(Class<?> type, String[] conditions) {
        String where = conditions.length == 0 ? null : conditions[0];
        String[] args = new String[Math.max(0, conditions.length - 1)];
        System.arraycopy(conditions, Math.min(1, conditions.length), args, 0, args.length);
        return db(type).delete(type.getSimpleName(), where, args);
    }

    /** The open database, with the table of this class made. */
    private static SQLiteDatabase db(Class<?> type) {
        if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
        if (db == null || !db.isOpen()) {
            // The file name is fixed here, whereas LitePal takes the database name and version
            // from litepal.xml.
            db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            tables.clear();
        }
        // A table is made when its class is first used, and CREATE TABLE IF NOT EXISTS leaves an
        // existing table's columns as they are; LitePal builds the tables of the classes listed in
        // litepal.xml and upgrades them when that version goes up.
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName())
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(type)) {
                if (f.getName().equals("id")) continue;
                sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                Column col = f.getAnnotation(Column.class);
                if (col != null && col.unique()) sql.append(" UNIQUE");
                if (col != null && !col.defaultValue().isEmpty())
                    sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(col.defaultValue()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /** Stored fields of the model class and its superclasses below LitePalSupport. */
    private static List<Field> fields(Class<?> type) {
        List<Field> list = fieldCache.get(type);
        if (list != null) return list;
        list = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null)
                    continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        fieldCache.put(type, list);
        return list;
    }

    private static Field idField(Class<?> type) {
        for (Field f : fields(type)) if (f.getName().equals("id") && !f.getType().equals(String.class)) return f;
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        // Any other field type gives null, so such fields get no column and are skipped on reads
        // and writes; LitePal also maps char and byte[] fields.
        return null;
    }

    /** Non-null field values except the id. */
    private static ContentValues values(Object model) {
        ContentValues cv = new ContentValues();
        for (Field f : fields(model.getClass())) {
            Object v = get(f, model);
            if (f.getName().equals("id") || v == null) continue;
            String k = f.getName();
            if (v instanceof String) cv.put(k, (String) v);
            else if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
            else if (v instanceof Date) cv.put(k, ((Date) v).getTime());
            else if (v instanceof Float || v instanceof Double) cv.put(k, ((Number) v).doubleValue());
            else cv.put(k, ((Number) v).longValue());
        }
        return cv;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == Date.class) return new Date(c.getLong(i));
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }

    /** Through the no-argument constructor, or without any (Kotlin models may lack one). */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (NoSuchMethodException e) {
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field f = unsafeClass.getDeclaredField("theUnsafe");
                f.setAccessible(true);
                return (T) unsafeClass.getMethod("allocateInstance", Class.class).invoke(f.get(null), type);
            } catch (ReflectiveOperationException e2) {
                throw new IllegalStateException("cannot make " + type.getName(), e2);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + type.getName(), e);
        }
    }

    private static Object get(Field f, Object model) {
        try {
            return f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object model, Object value) {
        try {
            f.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
