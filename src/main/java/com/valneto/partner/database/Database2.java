/*
 * Keeps one text value in a one-column SQLite table through a single helper shared by the whole
 * process. getInstance builds the helper once, on the application context. updateDriverServiceRun
 * replaces every row with one new row, and getDriverServiceRun reads the first row back, so a
 * reader always sees the last value written.
 */
package com.valneto.partner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's small SQLite store: whether the driver's location service should run ("yes"/"no").
 */
public class Database2 extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "partner_db2";
    private static final String TABLE_DRIVER_SERVICE_RUN = "driver_service_run";
    private static final String DRIVER_SERVICE_RUN = "run";

    private static Database2 instance;

    private Database2(Context context) {
        // The application context stops the shared helper from holding whichever screen asked for
        // it first. Version 1 is the schema that onCreate builds.
        super(context.getApplicationContext(), DATABASE_NAME, null, 1);
    }

    /**
     * Synchronized so two threads asking at the same moment cannot build two helpers.
     */
    public static synchronized Database2 getInstance(Context context) {
        if (instance == null) {
            instance = new Database2(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DRIVER_SERVICE_RUN + " (" + DRIVER_SERVICE_RUN + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored value, or "" when none was stored.
     */
    public synchronized String getDriverServiceRun() {
        Cursor cursor = getReadableDatabase().query(TABLE_DRIVER_SERVICE_RUN, new String[]{DRIVER_SERVICE_RUN}, null, null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            // The cursor is closed in finally, so it is released even when reading throws.
            cursor.close();
        }
    }

    public synchronized void updateDriverServiceRun(String run) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting before inserting keeps at most one row. For example, writing "yes" and then
        // "no" leaves only "no" to be read.
        db.delete(TABLE_DRIVER_SERVICE_RUN, null, null);
        ContentValues values = new ContentValues();
        values.put(DRIVER_SERVICE_RUN, run);
        db.insert(TABLE_DRIVER_SERVICE_RUN, null, values);
    }
}
