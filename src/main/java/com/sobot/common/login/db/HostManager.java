/*
 * Stores a manually set server-address record in one SQLite table and reads it back. It extends
 * SobotCommonDao and supplies the table name and the mapping between HostModel and six columns,
 * while the base class handles locking, inserts and queries. One instance is created, on the first
 * getInstance call, and reused after that. getHost returns the first stored row, or null when the
 * table is empty.
 */
package com.sobot.common.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sobot.common.login.model.HostModel;
import com.sobot.common.utils.SobotGlobalContext;

import java.util.List;

/**
 * 手动设置的域名信息存储数据库
 */
public class HostManager extends SobotCommonDao<HostModel> {
    /**
     * The field is volatile so that the double-checked lock in getInstance never hands another
     * thread a partly built instance.
     */
    private static volatile HostManager mInstance;

    private HostManager(Context context) {
        super(new SobotCommonDBHelper(context));
    }

    public static HostManager getInstance() {
        if (mInstance == null) {
            synchronized (HostManager.class) {
                if (mInstance == null) {
                    mInstance = new HostManager(SobotGlobalContext.getAppContext());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void unInit() {

    }

    /**
     * The column names here must match those in getContentValues, so that a row written by one
     * method is read back field for field by the other.
     */
    @Override
    public HostModel parseCursorToBean(Cursor cursor) {
        HostModel entity = new HostModel();
        entity.setHost(cursor.getString(cursor.getColumnIndex("host")));
        entity.setHostDesc(cursor.getString(cursor.getColumnIndex("hostDesc")));
        entity.setJanussipProxy(cursor.getString(cursor.getColumnIndex("janussipProxy")));
        entity.setOpenApiHost(cursor.getString(cursor.getColumnIndex("openApiHost")));
        entity.setStompSocket(cursor.getString(cursor.getColumnIndex("stompSocket")));
        entity.setJanusSocket(cursor.getString(cursor.getColumnIndex("janusSocket")));
        return entity;
    }

    @Override
    public ContentValues getContentValues(HostModel entity) {
        ContentValues values = new ContentValues();
        values.put("host", entity.getHost());
        values.put("hostDesc", entity.getHostDesc());
        values.put("janussipProxy", entity.getJanussipProxy());
        values.put("openApiHost", entity.getOpenApiHost());
        values.put("stompSocket", entity.getStompSocket());
        values.put("janusSocket", entity.getJanusSocket());
        return values;
    }

    /**
     * Reads every row with no filter and no ordering and keeps the first one. An empty table gives
     * null, so callers must check the result.
     */
    public HostModel getHost() {
        List<HostModel> hostModels = query(null, null, null, null, null, null, null);
        return hostModels.size() > 0 ? hostModels.get(0) : null;
    }

    @Override
    public String getTableName() {
        return SobotCommonDBHelper.TABLE_SOBOT_HOST;
    }
}
