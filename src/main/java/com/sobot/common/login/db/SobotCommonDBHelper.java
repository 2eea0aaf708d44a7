/*
 * Opens the local SQLite file sobot_common.db at schema version 6 and defines its tables. A new
 * database first gets the version 1 tables and then replays each upgrade step, so fresh and
 * upgraded installs end with the same schema. Each step in upgradeDB moves the schema up by one
 * version, and onUpgrade runs all steps of one call inside a single transaction. FunctionManager
 * and ServiceInfoManager each build their own helper on this file and use login_user_fun_info and
 * login_user_info.
 */
package com.sobot.common.login.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库基类
 */
class SobotCommonDBHelper extends SQLiteOpenHelper {

    /**
     * login_user and sobot_service exist only up to version 5 and are dropped by the version 5 to
     * 6 step; sobot_host is created at the start and is not changed by any step.
     */
    static final String TABLE_LOGIN_USER = "login_user";
    static final String TABLE_LOGIN_USER_INFO = "login_user_info";
    static final String TABLE_LOGIN_USER_FUN_INFO = "login_user_fun_info";
    static final String TABLE_SERVICE_INFO = "sobot_service";
    static final String TABLE_SOBOT_HOST = "sobot_host";
    /**
     * Static, so every helper instance in the process shares this one lock.
     */
    static final Lock lock = new ReentrantLock();
    private static final String DB_CACHE_NAME = "sobot_common.db";
    /**
     * Raising this number needs a new case in upgradeDB keyed by the old number, because onUpgrade
     * runs one case for each version between old and new.
     */
    private static final int DB_CACHE_VERSION = 6;

    SobotCommonDBHelper(Context context) {
        super(context, DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onFirstCreate builds the version 1 tables, then onUpgrade from 1 runs cases 1 to 5, so a
        // new file reaches version 6 by the same steps an old one takes.
        onFirstCreate(db);
        onUpgrade(db, 1, DB_CACHE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All steps of one upgrade share one transaction: if any statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every step of this
        // call.
        db.beginTransaction();
        try {
            // Runs the case for each version from old up to new minus one; for example, 3 to 6
            // runs cases 3, 4 and 5 in that order, and the order matters because case 5 drops
            // tables that earlier cases alter.
            for (int i = oldVersion; i < newVersion; i++) {
                upgradeDB(db, i, newVersion);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The error is only printed and not rethrown, so the caller carries on after the
            // rollback.
            e.printStackTrace();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * 创建初始版本的数据表
     */
    private void onFirstCreate(SQLiteDatabase db) {
        //登录数据表
        db.execSQL("create table " + TABLE_LOGIN_USER + "(" +
                "_id INTEGER PRIMARY KEY," +
                "tempId varchar(80)," +
                "nickName varchar(300)," +
                "staffName varchar(600), " +
                "maxServiceCount INTEGER," +
                "blackFunction INTEGER DEFAULT 1," +
                "ticketFunction varchar(1000), " +
                "transferFunction INTEGER DEFAULT 1, " +
                "face varchar(300), " +
                "companyName varchar(300), " +
                "sid varchar(40), " +
                "pu varchar(40), " +
                "puid varchar(40), " +
                "token varchar(500), " +
                "cusRoleName varchar(200), " +
                "aid varchar(40), " +
                "centerNumber varchar(40), " +
                "accountStatus varchar(2), " +
                "imFlag INTEGER, " +
                "cusRoleId INTEGER, " +
                "status INTEGER DEFAULT 1, " +
                "topFlag INTEGER, " +
                "sortFlag INTEGER , " +
                "fuseWork INTEGER , " +
                "callV6Flag INTEGER , " +
                "callV1Flag INTEGER , " +
                "transferAuditFlag INTEGER , " +
                "kbVersion INTEGER , " +
                "local_language varchar(10) , " +
                "companyId varchar(40))");

        //客服信息数据表
        db.execSQL("create table " + TABLE_SERVICE_INFO + "(" +
                "serviceId varchar(40)," +
                "serviceName varchar(600)," +
                "cusRoleId varchar(10)," +
                "cusRoleName varchar(200)," +
                "functionStr varchar(1000)," +
                "newBossSwitch INTEGER," +
                "region INTEGER," +
                "serviceLanguage varchar(12)," +
                "companyId varchar(40)," +
                "callV6Flag INTEGER," +
                "phoneNo varchar(20)," +
                "globalPermissions varchar(300)," +
                "language varchar(10))");

        //接入的host表
        db.execSQL("create table " + TABLE_SOBOT_HOST + "(" +
                "host varchar(80)," +
                "hostDesc varchar(80)," +
                "janussipProxy varchar(80)," +
                "openApiHost varchar(80)," +
                "stompSocket varchar(80)," +
                "janusSocket varchar(80))");
    }

    private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The switch value is the version being upgraded from; a version with no case, including
        // 6, falls to default and changes nothing.
        switch (oldVersion) {
            case 1:
                //版本1升级到版本2的逻辑
                String accessToken = "access_token";
                String loginTime = "login_time";
                // ALTER TABLE ADD COLUMN leaves existing rows with null in the new column.
                db.execSQL("ALTER TABLE " + TABLE_LOGIN_USER + " ADD COLUMN " + accessToken + " VARCHAR(700)");
                db.execSQL("ALTER TABLE " + TABLE_LOGIN_USER + " ADD COLUMN " + loginTime + " INTEGER");
                break;
            case 2:
                //版本2升级到版本3的逻辑
                String timezone = "timezone";
                String timezoneId = "timezoneId";
                // These two columns go on sobot_service, not on login_user.
                db.execSQL("ALTER TABLE " + TABLE_SERVICE_INFO + " ADD COLUMN " + timezone + " VARCHAR(15)");
                db.execSQL("ALTER TABLE " + TABLE_SERVICE_INFO + " ADD COLUMN " + timezoneId + " VARCHAR(30)");
                break;
            case 3:
                //版本3升级到版本4的逻辑
                String loginAccount = "login_account";
                String loginPwd = "login_pwd";
                db.execSQL("ALTER TABLE " + TABLE_LOGIN_USER + " ADD COLUMN " + loginAccount + " VARCHAR(40)");
                db.execSQL("ALTER TABLE " + TABLE_LOGIN_USER + " ADD COLUMN " + loginPwd + " VARCHAR(40)");
                break;
            case 4:
                //版本4升级到版本5的逻辑
                String wslinkDefault = "wslinkDefault";
                db.execSQL("ALTER TABLE " + TABLE_LOGIN_USER + " ADD COLUMN " + wslinkDefault + " VARCHAR(40)");
                break;

            // Version 5 to 6 drops login_user and sobot_service along with their data instead of
            // copying it. It then creates login_user_info, which already holds every column the
            // earlier ALTER steps added, and creates the function table.
            case 5:
                //版本5升级到版本6的逻辑
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN_USER);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVICE_INFO);
                //客服信息数据表
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN_USER_INFO + "(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "tempId VARCHAR(80)," +
                        "serviceNick VARCHAR(300)," +
                        "faceImg VARCHAR(300)," +
                        "maxAccept INTEGER," +
                        "blackFunction INTEGER DEFAULT 1," +
                        "transferFunction INTEGER DEFAULT 1, " +
                        "companyName VARCHAR(300), " +
                        "pu VARCHAR(40), " +
                        "puid VARCHAR(40), " +
                        "token VARCHAR(500), " +
                        "cusRoleName VARCHAR(200), " +
                        "centerNumber VARCHAR(40), " +
                        "accountStatus VARCHAR(2), " +
                        "imFlag INTEGER, " +
                        "cusRoleId INTEGER, " +
                        "status INTEGER DEFAULT 1, " +
                        "topFlag INTEGER, " +
                        "sortFlag INTEGER , " +
                        "fuseWork INTEGER , " +
                        "callV6Flag INTEGER , " +
                        "callV1Flag INTEGER , " +
                        "transferAuditFlag INTEGER , " +
                        "kbVersion INTEGER , " +
                        "robotVersion INTEGER , " +
                        "onlineVersion INTEGER , " +

                        "serviceId VARCHAR(40)," +
                        "serviceNo VARCHAR(60)," +
                        "serviceName VARCHAR(600)," +


                        "newBossSwitch INTEGER," +
                        "region INTEGER," +
                        "serviceLanguage VARCHAR(12)," +
                        "phoneNo VARCHAR(20)," +
                        "globalPermissions VARCHAR(300)," +

                        "access_token VARCHAR(700)," +
                        "login_time INTEGER," +
                        "login_account VARCHAR(40)," +
                        "login_pwd VARCHAR(40)," +
                        "wslinkDefault VARCHAR(40)," +
                        "timezone VARCHAR(15)," +
                        "timezoneId VARCHAR(30)," +

                        "companyId VARCHAR(40)" +
                        ")");
                // Holds one row per ServiceFunctionVoModel; _id comes from AUTOINCREMENT because
                // FunctionManager writes only id, code and checkedCode.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN_USER_FUN_INFO + "(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "id VARCHAR(20)," +
                        "checkedCode INTEGER," +
                        "code VARCHAR(40)" +
                        ")");
                break;

            default:
                break;
        }
    }

}
