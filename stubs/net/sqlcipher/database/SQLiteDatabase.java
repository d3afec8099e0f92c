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

    /** Runs each statement of the script in turn, as sqlite3_exec does. */
    public void rawExecSQL(String sql) {
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i <= sql.length(); i++) {
            char c = i < sql.length() ? sql.charAt(i) : ';';
            if (c == '\'') quoted = !quoted;
            if (c != ';' || quoted) continue;
            String statement = sql.substring(start, i).trim();
            if (!statement.isEmpty()) db.execSQL(statement);
            start = i + 1;
        }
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
