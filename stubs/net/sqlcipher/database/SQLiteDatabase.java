/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the served AAR ships only Android
 * native libraries, which do not load on the JVM. It hands each call on to android.database.sqlite;
 * the password is taken and not used, so the file is a plain SQLite database.
 */
package net.sqlcipher.database;

import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, Object factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /** Runs a statement that may return rows (SQLCipher uses it for PRAGMAs); the rows are dropped. */
    public void rawExecSQL(String sql) {
        db.rawQuery(sql, null).close();
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
