/*
 * Opens the login database through SobotCommonDBHelper on the Robolectric application and checks
 * its schema. The version must be 6, and sqlite_master must list the login user, host and function
 * tables but not the service info table.
 */
package com.sobot.common.login.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SobotCommonDBHelperTest {

    @Test
    public void createsTheLoginDatabaseAtItsCurrentVersion() {
        SobotCommonDBHelper helper = new SobotCommonDBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(6, db.getVersion());
        Set<String> tables = new HashSet<>();
        // sqlite_master holds one row per schema object; the type='table' filter leaves out
        // indexes, views and triggers.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        assertTrue(tables.toString(), tables.contains(SobotCommonDBHelper.TABLE_LOGIN_USER_INFO));
        // At this version the service info table must not exist at all.
        assertFalse(tables.contains(SobotCommonDBHelper.TABLE_SERVICE_INFO));
        assertTrue(tables.contains(SobotCommonDBHelper.TABLE_SOBOT_HOST));
        assertTrue(tables.contains(SobotCommonDBHelper.TABLE_LOGIN_USER_FUN_INFO));
        helper.close();
    }
}
