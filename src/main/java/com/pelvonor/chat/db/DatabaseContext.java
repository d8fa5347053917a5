/*
 * Overrides path lookup, open and delete on the base context so they all resolve names through
 * getDatabasePath. Database files are created, opened and removed under
 * AppHelper.getDatabaseCachePathDir().
 */
package com.pelvonor.chat.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.pelvonor.chat.AppHelper;

import java.io.File;

/**
 * A context whose databases live in the app's database cache folder instead of the default one.
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // The folder is created with its parents on first lookup.
        File dir = new File(AppHelper.getDatabaseCachePathDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Opens or creates the file directly at the redirected path.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Same as above, but also passes the error handler on to SQLite.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }

    @Override
    public boolean deleteDatabase(String name) {
        // SQLiteDatabase.deleteDatabase also removes the journal and WAL side files next to the
        // database.
        return SQLiteDatabase.deleteDatabase(getDatabasePath(name));
    }
}
