/*
 * Generic SQLite access for one row type T: subclasses map cursors to objects, while this class
 * wraps inserts in transactions and closes query cursors. All methods share one SQLiteDatabase
 * taken from DBManager at construction, and close() hands the release back to DBManager. A
 * RuntimeException is logged through KCLog and swallowed, so callers see 0, null or an empty list
 * instead.
 */
package com.midatix.blesdk.dao.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midatix.blesdk.dao.db.DBManager;
import com.midatix.blesdk.utils.KCLog;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 主要用于封装对数据的操作实现
 *
 */
public abstract class BaseRepository<T> implements Closeable {
    private static final String TAG = "BaseRepository";
    private final SQLiteDatabase mDatabase;

    /**
     * close() is the matching call that gives the database back through DBManager.
     */
    public BaseRepository() {
        // 获取到同一个SQLiteDatabase
        this.mDatabase = DBManager.getInstance().openDatabase();
    }

    /**
     * 根据传入的表名进行插入操作
     *
     * @param table     表名称
     * @param nullRow   要插入空行的名称
     * @param insertRow 插入行数据的ContentValues
     */
    protected long insert(String table, String nullRow, ContentValues insertRow) {
        // Stays 0 if an exception is caught below, while SQLiteDatabase.insert itself returns -1
        // on failure, so both 0 and -1 mean no row.
        long id = 0;
        mDatabase.beginTransaction();
        try {
            id = mDatabase.insert(table, nullRow, insertRow);
            // Reached only when insert did not throw; endTransaction then commits, otherwise it
            // rolls back.
            mDatabase.setTransactionSuccessful();
        } catch (RuntimeException e) {
            KCLog.getInstance().error(TAG, "insert error", e);
        } finally {
            mDatabase.endTransaction();
        }
        return id;
    }
    /**
     * 根据传进的行记录进行插入, 指定的需要处理的空值
     *
     * @param table  表名
     * @param nullRow 表中需要处理的空白字段
     * @param rowList 行数据的列表
     */
    protected void insert(String table, String nullRow, List<T> rowList) {
        // All rows share one transaction, so a RuntimeException for any row, a null list or a null
        // element rolls back every earlier row.
        mDatabase.beginTransaction();
        try {
            for (T t : rowList) {
                ContentValues contentValues = getContentValues(t);
                // The returned row id is not checked, so a row SQLite rejects with -1 is skipped
                // while the rest still commit.
                mDatabase.insert(table, nullRow, contentValues);
            }
            mDatabase.setTransactionSuccessful();
        } catch (RuntimeException e) {
            KCLog.getInstance().error(TAG, "insert error", e);
        } finally {
            mDatabase.endTransaction();
        }
    }
    /**
     * 根据传入的条件对数据进行查询, 最多只输出一条数据
     *
     * @param table         表名称
     * @param columns       select的列
     * @param selection     select的Where条件
     * @param selectionArgs select的参数列表
     * @param groupBy       对聚合数据进行分组
     * @param having        筛选(分组后的)
     * @param orderBy       排序
     * @param limit         返回行数的限制, 为null时不限制
     * @return 返回的结果
     */
    protected T query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, Integer limit) {
        Cursor cursor = null;
        T t = null;
        try {
            if (null != limit) {
                // The limit is sent as decimal text, e.g. 1 becomes "1"; null selects the overload
                // with no LIMIT clause.
                cursor = mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit + "");
            } else {
                cursor = mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            }
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Only the first row is mapped even when more match, so limit 1 avoids
                    // fetching discarded rows.
                    cursor.moveToFirst();
                    t = queryResult(cursor);
                }
            }
        } catch (RuntimeException e) {
            KCLog.getInstance().error(TAG, "query error", e);
        } finally {
            if (cursor != null) {
                // The cursor is closed before returning, so queryResult must copy values out
                // rather than keep the cursor.
                cursor.close();
            }
        }
        return t;
    }

    /**
     * 抽象的方法， 将cursor中的数据封装成T对象
     *
     * @param cursor sql 查询后的返回cursor
     * @return 每行数据封装的T对象
     */
    protected abstract T queryResult(Cursor cursor);
    /**
     * 根据传入的条件对数据进行查询
     *
     * @param table         表名称
     * @param columns       select的列
     * @param selection     select的Where条件
     * @param selectionArgs select的参数列表
     * @param groupBy       对聚合数据进行分组
     * @param having        筛选(分组后的)
     * @param orderBy       排序
     * @param limit         返回行数的限制, 为null时不限制
     * @return 返回的结果，并且返回
     */
    protected List<T> queryAll(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, Integer limit) {
        Cursor cursor = null;
        // An exception therefore returns an empty list, not null; queryResults gets the cursor
        // unpositioned and must iterate it itself.
        List<T> resultData = new ArrayList<>();
        try {
            if (null != limit) {
                cursor = mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit + "");
            } else {
                cursor = mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            }
            resultData = queryResults(cursor);
        } catch (RuntimeException e) {
            KCLog.getInstance().error(TAG, "query all error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultData;
    }
    /**
     * 抽象的方法， 将cursor中的数据封装成T 的List 对象
     *
     * @param cursor sql 查询后的返回cursor
     * @return 每行数据封装的T对象，并且组成 T 的 List
     */
    protected abstract List<T> queryResults(Cursor cursor);

    /**
     * 根据映射关系，将传进来的T 生成插入表中行的关系
     *
     * @param t 属性
     * @return 一行的数据 根据属性一一对应的map
     */
    protected ContentValues getContentValues(T t) {
        ContentValues contentValues = new ContentValues();
        Field[] fields = t.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                //设置是否允许访问，不是修改原来的访问权限修饰词。
                f.setAccessible(true);
                // Field.toString ends with the qualified name, e.g. "private int com.x.Item.count"
                // gives the column name count.
                String name = (f.toString().substring(f.toString().lastIndexOf(".") + 1));
                Object value = f.get(t);
                // getDeclaredFields also returns static fields, so only these two names are kept
                // out of the columns.
                if (name.equals("serialVersionUID") || name.equals("$change")) {
                    continue;
                }
                if (value != null) {
                    // Every value is stored as text, e.g. Integer 42 becomes "42", and null
                    // becomes an empty string rather than SQL NULL.
                    contentValues.put(name, String.valueOf(value));
                } else {
                    contentValues.put(name, "");
                }
            }
        } catch (IllegalArgumentException | IllegalAccessException e) {
            KCLog.getInstance().error(TAG, "getContentValues error", e);
        }
        return contentValues;
    }

    /**
     * mDatabase is not cleared, so every query and insert on this instance belongs before close().
     */
    @Override
    public void close() throws IOException {
        DBManager.getInstance().closeDatabase();
    }
}
