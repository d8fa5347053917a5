/*
 * A lazily created, process-wide manager that reads whole tables from the app's SQLite database
 * through DbOpenHelper, which is built over a DatabaseContext wrapping the application context.
 * Each reader runs a "select *" on one table, maps named columns onto a model object per row, and
 * returns an empty list when the database is not open. closeDB closes the helper and clears the
 * shared instance, so the next getInstance builds a new manager.
 */
package com.pelvonor.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.db.models.MessageCoinLog;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.db.models.UploadFile;

import java.util.ArrayList;

public class LBDBManager {
    /**
     * volatile is required by the double-checked locking in getInstance: without it, another
     * thread could see a reference to a partly constructed manager.
     */
    private static volatile LBDBManager dbMgr;
    private DbOpenHelper dbHelper;

    private LBDBManager() {
        dbHelper = DbOpenHelper.getInstance(new DatabaseContext(MyApplication.applicationContext));
        initTables();
    }

    /**
     * The outer null check skips locking once the manager exists, and the inner check stops two
     * racing threads from both constructing it. If construction throws, the exception is printed
     * and null is returned, and the next call tries again.
     */
    public static LBDBManager getInstance() {
        try {
            if (dbMgr == null) {
                synchronized (LBDBManager.class) {
                    if (dbMgr == null) {
                        dbMgr = new LBDBManager();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbMgr;
    }

    /**
     * Opening a writable database and closing it at once forces the database to be opened during
     * construction, so any setup the helper does on open runs before the first query.
     */
    private void initTables() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.close();
    }

    /**
     * Columns are looked up by name through getColumnIndex, so their order in the table does not
     * matter. synchronized on the instance keeps these readers from running at the same time.
     */
    public synchronized ArrayList<UploadFile> getUploadFiles() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<UploadFile> list = new ArrayList<>();
        // When the database is not open, the caller gets an empty list, never null.
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from upload_files", null);
            while (cursor.moveToNext()) {
                String fileName = cursor.getString(cursor.getColumnIndex("name"));
                String filePath = cursor.getString(cursor.getColumnIndex("path"));
                UploadFile uploadFile = new UploadFile();
                uploadFile.setFile_name(fileName);
                uploadFile.setFile_path(filePath);
                list.add(uploadFile);
            }
            // Only the cursor is closed here; the database handle stays with the helper.
            cursor.close();
        }
        return list;
    }

    public synchronized ArrayList<SearchHistory> getSearchHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<SearchHistory> list = new ArrayList<>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from search_history", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                SearchHistory searchHistory = new SearchHistory();
                searchHistory.setName(name);
                list.add(searchHistory);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Each row becomes one MessageCoinLog, with msg_uniqueId, user_id and coin_log all read as
     * strings.
     */
    public synchronized ArrayList<MessageCoinLog> getMessageCoinLogItems() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<MessageCoinLog> list = new ArrayList<>();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from message_coin_log", null);
            while (cursor.moveToNext()) {
                String msgUniqueId = cursor.getString(cursor.getColumnIndex("msg_uniqueId"));
                String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                String coinLog = cursor.getString(cursor.getColumnIndex("coin_log"));
                MessageCoinLog messageCoinLog = new MessageCoinLog();
                messageCoinLog.setMsg_uniqueId(msgUniqueId);
                messageCoinLog.setUser_id(userId);
                messageCoinLog.setCoin_log(coinLog);
                list.add(messageCoinLog);
            }
            cursor.close();
        }

        return list;
    }


    /**
     * Clearing dbMgr after closing makes the next getInstance create a fresh manager, which opens
     * the database again in its constructor.
     */
    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.closeDB();
        }
        dbMgr = null;
    }
}
