/*
 * Keeps a list of ServiceFunctionVoModel rows in the login_user_fun_info table through
 * SobotCommonDao, with parseCursorToBean and getContentValues turning each model into a row and
 * back. setFunctionVos replaces the stored list and getFunctionVos reads it back, both through one
 * lazily created instance.
 */
package com.sobot.common.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sobot.common.login.model.ServiceFunctionVoModel;
import com.sobot.common.utils.SobotGlobalContext;

import java.util.List;

/**
 *  数据库操作类
 */
public class FunctionManager extends SobotCommonDao<ServiceFunctionVoModel> {
    private static volatile FunctionManager mInstance;

    private FunctionManager(Context context) {
        super(new SobotCommonDBHelper(context));
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * passed the first check from building two instances.
     */
    public static FunctionManager getInstance() {
        if (mInstance == null) {
            synchronized (FunctionManager.class) {
                if (mInstance == null) {
                    mInstance = new FunctionManager(SobotGlobalContext.getAppContext());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void unInit() {

    }

    @Override
    public ServiceFunctionVoModel parseCursorToBean(Cursor cursor) {
        ServiceFunctionVoModel entity = new ServiceFunctionVoModel();
        // These column names must match the keys in getContentValues and the columns created in
        // SobotCommonDBHelper; the table's own _id is not read back.
        entity.setId(cursor.getString(cursor.getColumnIndex("id")));
        entity.setCheckedCode(cursor.getInt(cursor.getColumnIndex("checkedCode")));
        entity.setCode(cursor.getString(cursor.getColumnIndex("code")));

        return entity;
    }

    @Override
    public ContentValues getContentValues(ServiceFunctionVoModel entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("code", entity.getCode());
        values.put("checkedCode", entity.getCheckedCode());

        return values;
    }


    /**
     * deleteAll runs before insert, so the earlier list is replaced rather than added to.
     */
    public void setFunctionVos(List<ServiceFunctionVoModel> mfunctionVos) {
        deleteAll();
        insert(mfunctionVos);
    }


    public List<ServiceFunctionVoModel> getFunctionVos() {
        return query(null, null, null, null, null, null, null);
    }

    @Override
    public String getTableName() {
        return SobotCommonDBHelper.TABLE_LOGIN_USER_FUN_INFO;
    }
}
