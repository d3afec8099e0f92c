/*
 * Opens the app's SQLCipher database file with the key from CipherClient.hexKey(), and on the
 * first open builds its tables from the schema asset. reCreateDB chains the other methods: it
 * closes the shared handle in G.database, deletes the file, then calls openDatabase, which sees no
 * file and builds a fresh schema.
 */
package ir.teldaren.obd.utils;

import android.content.Context;

import net.idik.lib.cipher.so.CipherClient;
import net.sqlcipher.database.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The local database: created from the schema script assets/database/schema.sql when its file is
 * absent (statements end with ";" at a line's end), then opened read-write.
 */
public class AssetDatabaseOpenHelper {
    private static final String DB_NAME = "obd.db";
    private static final String SCHEMA = "database/schema.sql";
    private final Context context;

    public AssetDatabaseOpenHelper(Context context) {
        // The application context is kept when there is one, so the helper does not hold on to an
        // activity; otherwise the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private File dbFile() {
        return context.getDatabasePath(DB_NAME);
    }

    public SQLiteDatabase openDatabase() {
        File file = dbFile();
        // This is checked before opening because openOrCreateDatabase creates the file, and
        // afterwards a new database could not be told apart from an existing one.
        boolean create = !file.exists();
        if (create) file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, CipherClient.hexKey(), null);
        if (create) {
            try {
                // The split happens at a semicolon followed by whitespace up to a newline, so a
                // semicolon inside a line stays in its statement; for example "A;\nB;\n" gives "A"
                // and "B", and blank pieces are skipped.
                for (String statement : readSchema().split(";\\s*\\n"))
                    if (!statement.trim().isEmpty()) db.execSQL(statement);
            } catch (IOException | RuntimeException e) {
                // On any failure the half-built file is closed and deleted, so the next
                // openDatabase call finds no file and tries to create it again instead of opening
                // a partial schema.
                db.close();
                file.delete();
                throw new IllegalStateException("cannot create the database from " + SCHEMA, e);
            }
        }
        return db;
    }

    private String readSchema() throws IOException {
        try (InputStream in = context.getAssets().open(SCHEMA)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public void removeDB() {
        context.deleteDatabase(DB_NAME);
    }

    /** Replaces the database with a fresh one from the schema and leaves it open in G.database. */
    public void reCreateDB() {
        if (G.database != null && G.database.isOpen()) G.database.close();
        removeDB();
        G.database = openDatabase();
    }
}
