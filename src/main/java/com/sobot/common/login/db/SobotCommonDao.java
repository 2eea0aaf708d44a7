/*
 * Generic base for data access to one table. Subclasses supply the table name and the mapping
 * between an entity and a row, and this class runs deletes, inserts and queries through an
 * SQLiteOpenHelper. Every operation holds the static SobotCommonDBHelper.lock for its whole run,
 * so calls from different threads or different DAO subclasses run one at a time.
 */
package com.sobot.common.login.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作基类：一张表，一个实体类型
 */
public abstract class SobotCommonDao<T> {

    private final SQLiteOpenHelper helper;

    public SobotCommonDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public abstract void unInit();

    public abstract T parseCursorToBean(Cursor cursor);

    public abstract ContentValues getContentValues(T t);

    public abstract String getTableName();

    /**
     * 删除表中全部数据
     */
    public void deleteAll() {
        // The lock is taken before the database is opened and released in finally, so an exception
        // from getWritableDatabase or delete cannot leave it held.
        SobotCommonDBHelper.lock.lock();
        try {
            helper.getWritableDatabase().delete(getTableName(), null, null);
        } finally {
            SobotCommonDBHelper.lock.unlock();
        }
    }

    /**
     * 插入一条数据
     */
    public void insert(T t) {
        // A null entity is ignored rather than passed to getContentValues.
        if (t == null) {
            return;
        }
        SobotCommonDBHelper.lock.lock();
        try {
            helper.getWritableDatabase().insert(getTableName(), null, getContentValues(t));
        } finally {
            SobotCommonDBHelper.lock.unlock();
        }
    }

    /**
     * 在一个事务中插入多条数据
     */
    public void insert(List<T> list) {
        if (list == null) {
            return;
        }
        SobotCommonDBHelper.lock.lock();
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached, so an exception from any row rolls back the whole batch. An empty list
            // commits nothing.
            db.beginTransaction();
            try {
                for (T t : list) {
                    db.insert(getTableName(), null, getContentValues(t));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            SobotCommonDBHelper.lock.unlock();
        }
    }

    /**
     * 查询，参数同 SQLiteDatabase.query；没有数据时返回空列表
     */
    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        SobotCommonDBHelper.lock.lock();
        // Try-with-resources closes the cursor before the outer finally releases the lock, so no
        // cursor is read outside the lock.
        try (Cursor cursor = helper.getReadableDatabase().query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit)) {
            while (cursor.moveToNext()) {
                list.add(parseCursorToBean(cursor));
            }
        } finally {
            SobotCommonDBHelper.lock.unlock();
        }
        return list;
    }
}
