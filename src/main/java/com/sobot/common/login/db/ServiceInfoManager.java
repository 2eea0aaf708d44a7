/*
 * Keeps the logged-in agent's profile, a SobotServiceInfoModel, as a single row of login_user_info
 * through SobotCommonDao. getContentValues flattens the model into columns, writing a fixed _id, a
 * normalised kbVersion and the permissions list as JSON, and parseCursorToBean reverses it.
 * saveInfo clears the table and then writes the new row, and getInfo returns the first row or
 * null. All access goes through one lazily created instance built on the application context.
 */
package com.sobot.common.login.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sobot.common.login.model.SobotServiceInfoModel;
import com.sobot.common.utils.SobotGlobalContext;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.gson.reflect.TypeToken;
import com.sobot.utils.SobotStringUtils;

import java.util.List;

/**
 * 客服信息存储数据库
 */
public class ServiceInfoManager extends SobotCommonDao<SobotServiceInfoModel> {
    private static volatile ServiceInfoManager mInstance;

    private ServiceInfoManager(Context context) {
        super(new SobotCommonDBHelper(context));
    }

    /**
     * The field is volatile, so a thread that reads it as non-null outside the lock sees a fully
     * built instance, and the inner check keeps a second thread from creating another.
     */
    public static ServiceInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (ServiceInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new ServiceInfoManager(SobotGlobalContext.getAppContext());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void unInit() {

    }

    @Override
    public SobotServiceInfoModel parseCursorToBean(Cursor cursor) {
        SobotServiceInfoModel entity = new SobotServiceInfoModel();
        // Each name passed to getColumnIndex must exist in the login_user_info table built in
        // SobotCommonDBHelper's version 5 to 6 step and must match the key used in
        // getContentValues; a column missing from the table makes getColumnIndex return -1.
        entity.setServiceNick(cursor.getString(cursor.getColumnIndex("serviceNick")));
        entity.setMaxAccept(cursor.getInt(cursor.getColumnIndex("maxAccept")));
        entity.setFaceImg(cursor.getString(cursor.getColumnIndex("faceImg")));
        entity.setCompanyName(cursor.getString(cursor.getColumnIndex("companyName")));
        entity.setPu(cursor.getString(cursor.getColumnIndex("pu")));
        entity.setPuid(cursor.getString(cursor.getColumnIndex("puid")));
        entity.setToken(cursor.getString(cursor.getColumnIndex("token")));
        entity.setCusRoleName(cursor.getString(cursor.getColumnIndex("cusRoleName")));
        entity.setCenterNumber(cursor.getString(cursor.getColumnIndex("centerNumber")));
        entity.setAccountStatus(cursor.getString(cursor.getColumnIndex("accountStatus")));
        entity.setImFlag(cursor.getInt(cursor.getColumnIndex("imFlag")));
        entity.setCusRoleId(cursor.getInt(cursor.getColumnIndex("cusRoleId")));
        entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        entity.setTopFlag(cursor.getInt(cursor.getColumnIndex("topFlag")));
        entity.setSortFlag(cursor.getInt(cursor.getColumnIndex("sortFlag")));
        entity.setFuseWork(cursor.getInt(cursor.getColumnIndex("fuseWork")));
        entity.setCallV6Flag(cursor.getInt(cursor.getColumnIndex("callV6Flag")));
        entity.setCallV1Flag(cursor.getInt(cursor.getColumnIndex("callV1Flag")));
        entity.setTransferAuditFlag(cursor.getInt(cursor.getColumnIndex("transferAuditFlag")));
        // The three version columns are INTEGER, so they are read as int and turned back into
        // strings: a stored 6 comes back as "6".
        entity.setKbVersion(cursor.getInt(cursor.getColumnIndex("kbVersion")) + "");
        entity.setRobotVersion(cursor.getInt(cursor.getColumnIndex("robotVersion")) + "");
        entity.setOnlineVersion(cursor.getInt(cursor.getColumnIndex("onlineVersion")) + "");
        entity.setCompanyId(cursor.getString(cursor.getColumnIndex("companyId")));
        entity.setLogin_time(cursor.getLong(cursor.getColumnIndex("login_time")));
        // Here the column names differ from the property names: login_account, login_pwd and,
        // further down, serviceLanguage for the workbench language.
        entity.setLoginAccount(cursor.getString(cursor.getColumnIndex("login_account")));
        entity.setLoginPwd(cursor.getString(cursor.getColumnIndex("login_pwd")));
        entity.setWslinkDefault(cursor.getString(cursor.getColumnIndex("wslinkDefault")));
        entity.setServiceId(cursor.getString(cursor.getColumnIndex("serviceId")));
        entity.setServiceNo(cursor.getString(cursor.getColumnIndex("serviceNo")));
        entity.setServiceName(cursor.getString(cursor.getColumnIndex("serviceName")));
        entity.setServiceWorkbenchLang(cursor.getString(cursor.getColumnIndex("serviceLanguage")));
        entity.setNewBossSwitch(cursor.getInt(cursor.getColumnIndex("newBossSwitch")));
        entity.setRegion(cursor.getInt(cursor.getColumnIndex("region")));
        entity.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
        entity.setTimezoneId(cursor.getString(cursor.getColumnIndex("timezoneId")));
        entity.setPhoneNo(cursor.getString(cursor.getColumnIndex("phoneNo")));
        // An empty or absent JSON array is skipped, so globalPermissions keeps the model's own
        // default instead of being parsed.
        String jsonArray = cursor.getString(cursor.getColumnIndex("globalPermissions"));
        if (!SobotStringUtils.isEmpty(jsonArray)) {
            entity.setGlobalPermissions(SobotGsonUtil.jsonToBeans(jsonArray, new TypeToken<List<String>>() {
            }.getType()));
        }

        return entity;
    }

    @Override
    public ContentValues getContentValues(SobotServiceInfoModel entity) {
        ContentValues values = new ContentValues();
        //固定id
        values.put("_id", 8888);
        values.put("serviceNick", entity.getServiceNick());
        values.put("maxAccept", entity.getMaxAccept());
        values.put("faceImg", entity.getFaceImg());
        values.put("companyName", entity.getCompanyName());
        values.put("pu", entity.getPu());
        values.put("puid", entity.getPuid());
        values.put("token", entity.getToken());
        values.put("cusRoleName", entity.getCusRoleName());
        values.put("centerNumber", entity.getCenterNumber());
        values.put("accountStatus", entity.getAccountStatus());
        values.put("imFlag", entity.isImFlag());
        values.put("cusRoleId", entity.getCusRoleId());
        values.put("status", entity.getStatus());
        values.put("topFlag", entity.getTopFlag());
        values.put("sortFlag", entity.getSortFlag());
        values.put("fuseWork", entity.getFuseWork());
        values.put("callV6Flag", entity.getCallV6Flag());
        values.put("callV1Flag", entity.getCallV1Flag());
        values.put("transferAuditFlag", entity.getTransferAuditFlag());
        // Only the exact string "6" is stored as 6; anything else, such as "5" or null, is stored
        // as 1.
        values.put("kbVersion", "6".equals(SobotStringUtils.checkStringIsNull(entity.getKbVersion())) ? 6 : 1);
        values.put("robotVersion", entity.getRobotVersion());
        values.put("onlineVersion", entity.getOnlineVersion());
        values.put("companyId", entity.getCompanyId());
        values.put("login_time", entity.getLogin_time());
        values.put("login_account", entity.getLoginAccount());
        values.put("login_pwd", entity.getLoginPwd());
        values.put("wslinkDefault", entity.getWslinkDefault());
        values.put("serviceId", entity.getServiceId());
        values.put("serviceNo", entity.getServiceNo());
        values.put("serviceName", entity.getServiceName());
        values.put("serviceLanguage", entity.getServiceWorkbenchLang());
        values.put("newBossSwitch", entity.getNewBossSwitch());
        values.put("region", entity.getRegion());
        values.put("timezone", entity.getTimezone());
        values.put("timezoneId", entity.getTimezoneId());
        values.put("phoneNo", entity.getPhoneNo());
        // The permissions list is written as JSON only when it is non-empty; otherwise the column
        // is left out, the inserted row holds null there, and parseCursorToBean then finds nothing
        // to parse.
        if (!SobotStringUtils.isEmpty(entity.getGlobalPermissions())) {
            values.put("globalPermissions", SobotGsonUtil.beanToJson(entity.getGlobalPermissions()));
        }

        return values;
    }


    /**
     * deleteAll must come before insert, or the fixed _id from getContentValues would collide with
     * the row already stored.
     */
    public void saveInfo(SobotServiceInfoModel sobotServiceInfoModel) {
        deleteAll();
        insert(sobotServiceInfoModel);
    }


    /**
     * Passes null for every query part, so all rows are read unfiltered; the fixed _id allows at
     * most one, and an empty table gives null.
     */
    public SobotServiceInfoModel getInfo() {
        List<SobotServiceInfoModel> sobotServiceInfoModels = query(null, null, null, null, null, null, null);

        return sobotServiceInfoModels.size() > 0 ? sobotServiceInfoModels.get(0) : null;
    }

    @Override
    public String getTableName() {
        return SobotCommonDBHelper.TABLE_LOGIN_USER_INFO;
    }
}
