/*
 * One helper per process, created with the first Context passed in; later calls ignore their
 * argument. Every table uses CREATE TABLE IF NOT EXISTS, so onUpgrade can rerun onCreate. That
 * adds missing tables without dropping rows. closeDB closes the connection and clears the
 * instance, so the next getInstance opens a new helper.
 */
package com.pelvonor.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's old SQLite database: upload queue, search history and paid-message coin logs. Newer
 * data lives in Realm; MigrateDBFromSqlite moves these rows over.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "lb.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Guarded by the class lock through the synchronized getInstance.
     */
    private static DbOpenHelper instance;

    private DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Ids come from AUTOINCREMENT, so deleted ids are not reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS upload_files (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        // coin_log holds a JSON text that the migration parses into Coin_log.
        db.execSQL("CREATE TABLE IF NOT EXISTS message_coin_log (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_uniqueId TEXT, user_id TEXT, coin_log TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing tables and columns are left as they are; only missing tables get created.
        onCreate(db);
    }

    /**
     * Clearing the instance lets the next getInstance create a fresh helper instead of returning a
     * closed one.
     */
    public synchronized void closeDB() {
        close();
        instance = null;
    }
}
