package com.velritia.sfa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.velritia.sfa.db.migration.DatabaseHelper;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The application starts (ACRA included) and its database is created from the asset scripts and
 * every registered migration.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndCreatesDatabase() {
        assertTrue(ACRA.isInitialised());

        // No try/catch: a failing script or migration makes the open throw or leaves the version unset.
        SQLiteDatabase db = SFA.get().getDB();
        assertEquals(235, db.getVersion());

        // 272 distinct migrations in MigrationManager's list plus the history table's own entry
        Cursor c = db.rawQuery("select count(*), sum(DatabaseVersion = 235), "
                + "sum(MigrationId = '_201610281738_reindex') from MigrationHistory", null);
        c.moveToFirst();
        assertEquals(273, c.getInt(0));
        assertEquals(273, c.getInt(1));
        assertEquals(1, c.getInt(2));
        c.close();
    }

    @Test
    public void failedMigrationAbortsTheOpenAndLeavesVersionUnset() {
        // A history table without ProductVersion makes the history insert of every migration fail.
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(SFA.get().getDatabasePath(DatabaseHelper.DB_NAME), null);
        raw.execSQL("create table MigrationHistory (MigrationId text primary key, DatabaseVersion integer)");
        raw.close();

        try {
            SFA.get().getDB();
            fail("the database opened although a migration failed");
        } catch (SQLiteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ProductVersion"));
        }

        raw = SQLiteDatabase.openDatabase(SFA.get().getDatabasePath(DatabaseHelper.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, raw.getVersion());
        raw.close();
    }

    @Test
    public void anOlderDatabaseIsMigratedBeforeTheOpenReturns() {
        // a database of the previous version, from before the Site table's migration
        SQLiteDatabase db = SFA.get().getDB();
        db.execSQL("drop table Site");
        db.execSQL("delete from MigrationHistory where MigrationId = '_201507301134_CreateSiteTable'");
        db.setVersion(234);
        SFA.get().getDatabaseHelper().close();

        SFA.get().initDB(SFA.get());
        db = SFA.get().getDB();
        Cursor c = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = 'Site'", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        assertEquals(235, db.getVersion());
    }
}
