/*
 * migrateDB raises the flag and checks for the old file through DatabaseContext. If it is present,
 * it reads the three tables through LBDBManager and writes each kind of row through
 * ChatRepository. It then closes and deletes the old database and queues an empty async Realm
 * transaction whose callbacks end the run. Every path, including the early returns and exceptions,
 * ends in finished, which lowers the flag and notifies the listener.
 */
package com.pelvonor.chat.db;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.db.models.MessageCoinLog;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;

import io.realm.Realm;

/**
 * Moves the rows of the old SQLite database into Realm once, then deletes that database.
 */
public class MigrateDBFromSqlite {

    private static final String TAG = "MigrateDBFromSqlite";

    /**
     * volatile, so a read from any thread sees the latest value.
     */
    private volatile boolean migrating;
    /**
     * Must be set before migrateDB, because the early exits call finished synchronously inside it.
     */
    private MigrateListener migrateListener;

    public interface MigrateListener {
        void onFinished();
    }

    public void setMigrateListener(MigrateListener migrateListener) {
        this.migrateListener = migrateListener;
    }

    /**
     * True from the start of migrateDB until its Realm writes have been committed.
     */
    public boolean isMigrateDB() {
        return migrating;
    }

    public void migrateDB() {
        migrating = true;
        DatabaseContext context = new DatabaseContext(MyApplication.applicationContext);
        // No old file means nothing to move; the listener is told at once.
        if (!context.getDatabasePath(DbOpenHelper.DATABASE_NAME).exists()) {
            finished();
            return;
        }
        try {
            LBDBManager manager = LBDBManager.getInstance();
            if (manager == null) {
                finished();
                return;
            }
            ArrayList<UploadFile> uploadFiles = manager.getUploadFiles();
            // The batch add is skipped when there are no queued uploads.
            if (!uploadFiles.isEmpty()) {
                ChatRepository.getInstance().addUploadFiles(uploadFiles);
            }
            for (SearchHistory searchHistory : manager.getSearchHistory()) {
                ChatRepository.getInstance().addSearchHistory(searchHistory.getName());
            }
            for (MessageCoinLog messageCoinLog : manager.getMessageCoinLogItems()) {
                // A row whose JSON parses to null is skipped; the others update the message
                // matching msg_uniqueId with its money and coins.
                Coin_log coin_log = JSON.parseObject(messageCoinLog.getCoin_log(), Coin_log.class);
                if (coin_log != null) {
                    ChatRepository.getInstance().updateMessageById(messageCoinLog.getMsg_uniqueId(), coin_log.getMoney(), coin_log.getCoins());
                }
            }
            // The database is closed before deletion so the file is not in use. Both steps run
            // only if every copy above succeeded, so a failure leaves the old database for a later
            // run.
            manager.closeDB();
            context.deleteDatabase(DbOpenHelper.DATABASE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "migrateDB Exception");
        }
        // The writes above run one after another on Realm's async writer, so this empty
        // transaction completes after all of them.
        try {
            ChatRepository.getInstance().getRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    finished();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    finished();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finished();
        }
    }

    private void finished() {
        // The flag is cleared before the listener runs, so isMigrateDB returns false inside
        // onFinished.
        migrating = false;
        if (migrateListener != null) {
            migrateListener.onFinished();
        }
    }
}
