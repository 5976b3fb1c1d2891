/*
 * Wraps one process-wide SQLite handle for the app's prepackaged database and passes queries,
 * inserts, updates, deletes and transaction calls through to it. The nested helper is built once
 * through getInstance. It checks whether the database file opens, and if not, lets the framework
 * create an empty file and then overwrites it with the copy bundled in the app's assets. open and
 * close share a counter: only the open that raises it to one fetches the writable handle, and only
 * the close that brings it back to zero closes it. Every forwarding method therefore needs a prior
 * open and a matching close afterwards.
 */
package com.Jaldalix.GarraRix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppDatabase {

    public static final String DB_PATH = "/data/data/com.Jaldalix.GarraRix/databases/";

    private static final String DB_NAME = "GarraRix.sqlite";
    /**
     * Raising this makes the helper run onUpgrade on an existing file, with the file's stored
     * version as oldVersion; lowering it runs onDowngrade.
     */
    private static final int DB_VERSION = 5;    //used internally for DB versioning
    /**
     * Created on the first getInstance call and kept for the process, so the context passed on
     * later calls is ignored.
     */
    private static AppDatabase database;
    private DBHelper dbHelper = null;
    private SQLiteDatabase db = null;
    /**
     * Count of open calls not yet matched by close; it is changed only inside the synchronized
     * open and close.
     */
    private int mOpenCounter = 0;

    private AppDatabase(Context context) {
        dbHelper = new DBHelper(context);
    }

    public static AppDatabase getInstance(Context context) {
        if (database == null) {
            database = new AppDatabase(context);
        }
        return database;
    }

    public synchronized void close() {
        mOpenCounter--;
        // The last user's close closes the handle; the next open fetches it again.
        if (db != null && mOpenCounter == 0) {
            db.close();
        }
    }

    /**
     * Each call must be paired with one close. Example: open, open, close, close fetches the
     * handle on the first call and closes it on the last, while the middle two only move the
     * counter. Returns true whenever it returns; a failure comes out as the exception from
     * getWritableDatabase.
     */
    public synchronized boolean open() throws SQLException {
        mOpenCounter++;
        if (dbHelper != null && mOpenCounter == 1) {
            db = dbHelper.getWritableDatabase();
        }
        return true;
    }

    /**
     * Uses the handle fetched by open, so open must come first, and the cursor should be closed
     * before the matching close.
     */
    public Cursor rawQuery(String SQL) {
        return db.rawQuery(SQL, null);
    }

    /**
     * Each entry of arr is bound, in order, to a ? placeholder in SQL.
     */
    public Cursor rawQuery(String SQL, String[] arr) {
        return db.rawQuery(SQL, arr);
    }

    public void executeSQL(String SQL) {
        db.execSQL(SQL);
    }

    public boolean isOpen() {
        return db.isOpen(); //fail in case of null
    }

    public long insert(String tableName, ContentValues values) {
        // Returns the new row id, or -1 when the framework insert fails.
        return db.insert(tableName, null, values);
    }

    /**
     * Returns the number of rows changed; a null whereClause updates every row of the table.
     */
    public long update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(tableName, values, whereClause, whereArgs);
    }

    public long delete(String tableName, String whereClause , String[] whereArgs) {
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * The transaction runs on the shared handle, so the open count must stay above zero until
     * endTransaction, which commits only if setTransactionSuccessful was called in between.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * Opens and versions the database file in the app's database directory, seeding it on first
     * construction from the asset of the same name.
     */
    private class DBHelper extends SQLiteOpenHelper {

        private Context mContext = null;
        private boolean upgrade = false;

        public DBHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);

            this.mContext = context;

            // A file that can't be opened read-only counts as missing. getReadableDatabase then
            // creates an empty file at the database path, and copyDatabase overwrites it. The
            // version stored in the copied file decides the next upgrade; for example, a stored
            // version 1 makes the next getWritableDatabase run onUpgrade(1, 5).
            boolean isExists = checkDataBase();
            if (!isExists) {
                SQLiteDatabase myDb = this.getReadableDatabase();
                myDb.close();
                //By calling this method an empty database will be created into the default system path of your application so you are going to be able to overwrite that database with your database.
                try {
                    copyDatabase();
                } catch (IOException e) {
                    throw new Error("Error copying database");
                }
            }
        }


        /**
         * Empty because the tables come from the copied asset file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Only a downgrade to version 1 is handled, by dropping the table that the version-1
         * upgrade step adds; any other downgrade changes nothing.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if( newVersion == 1 ) {
                db.execSQL("DROP TABLE 'MemoryIndex'");
            }
        }

        /**
         * The cases have no break, so migration starts at the step for oldVersion and runs every
         * later step through case 4. Example: oldVersion 3 sets SecretCode in the Settings row
         * with id 1, then adds AppMode and SkinID with defaults Full and 0, then adds Name and
         * Notes to MemorySlots. Version 5 or above matches default and does nothing. The upgrade
         * flag set here makes copyDatabase skip its copy.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            upgrade = true;
            ContentValues values = new ContentValues();

            switch (oldVersion) {
                case 1:
                    db.execSQL("CREATE TABLE IF NOT EXISTS 'MemoryIndex' ( 'SlotIndex' INTEGER )");
                    db.execSQL("INSERT INTO `MemoryIndex`(`SlotIndex`) VALUES (1)");

                case 2:
                    values.put("item", "Diag.");
                    db.update("WeightItems", values, "id =2", null);

                case 3:
                    // values is shared across the fall-through steps, so it is cleared before a
                    // step puts its own columns.
                    values.clear();
                    values.put("SecretCode", "0101");
                    db.update("Settings", values, "id =1", null);

                case 4:
                    db.execSQL("ALTER TABLE Settings ADD COLUMN AppMode STRING");
                    db.execSQL("ALTER TABLE Settings ADD COLUMN SkinID INTEGER");
                    values.clear();
                    values.put("AppMode", "Full");
                    values.put("SkinID", 0);
                    db.update("Settings", values, "id =1", null);

                    db.execSQL("ALTER TABLE MemorySlots ADD COLUMN Name STRING");
                    db.execSQL("ALTER TABLE MemorySlots ADD COLUMN Notes STRING");
                default:
                    break;
            }
        }

        /**
         * Streams the asset named DB_NAME over the file at the database path in 1024-byte chunks;
         * it does nothing once onUpgrade has set the upgrade flag.
         */
        private void copyDatabase() throws IOException {
            if (!upgrade) {
                //Open your local db as the input stream
                InputStream mInput = mContext.getAssets().open(DB_NAME);

                // Path to the just created empty db
                String mOut = mContext.getDatabasePath(DB_NAME).getPath();

                //Open the empty db as the output stream
                OutputStream mOutput = new FileOutputStream(mOut);

                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((length = mInput.read(buffer)) > 0) {
                    mOutput.write(buffer, 0, length);
                }

                //Close the streams
                mOutput.flush();
                mOutput.close();
                mInput.close();
            }
        }


        /**
         * Treats any SQLiteException while opening read-only, such as a missing file, as absent; a
         * handle that did open is closed at once.
         */
        private boolean checkDataBase() {
            SQLiteDatabase tempDb = null;
            try {
                tempDb = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                //database doesn't exist yet.
            }
            if (tempDb != null)
                tempDb.close();
            return tempDb != null ? true : false;
        }
    }
}
