/*
 * Opens history.db at version 1. On first use it creates history_table with an autoincrement _id
 * and name, resid, date, latitude, longitude and url columns.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history of mocked places: one row per place and image (history_table).
 */
public class HistoryDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "history.db";
    private static final int DATABASE_VERSION = 1;

    public HistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, resid TEXT, "
                + "date TEXT, latitude REAL, longitude REAL, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table, with every stored row, before creating it afresh.
        db.execSQL("DROP TABLE IF EXISTS history_table");
        onCreate(db);
    }
}
