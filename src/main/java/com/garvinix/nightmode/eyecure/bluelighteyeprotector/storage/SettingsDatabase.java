package com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds one settings row (id_key 0) that every caller shares through getInstance.
 */
public class SettingsDatabase extends SQLiteOpenHelper {
    private static SettingsDatabase instance = null;
    public String databaseName = "BFL";
    private final String tableName = "config_table";
    private SQLiteDatabase database = null;

    private SettingsDatabase(Context context) {
        super(context, "BFL", null, 3);
        this.database = this.getWritableDatabase();
    }

    public static synchronized SettingsDatabase getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton never keeps an activity alive.
            instance = new SettingsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * column_no is an index in CREATE TABLE order, for example 4 = int_color. Only the first row
     * is read, and an empty table returns 0.
     */
    public int readColumn(int column_no) {
        int result = 0;
        //@param table, @param columns, @param selection, @param selectionArgs, @param groupBy, @param having, @param orderBy, @param limit
        Cursor cursor = database.query("config_table", null, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(column_no);
        }
        cursor.close();
        return result;
    }

    public void writeColumn(String col, int val) {
        ContentValues cv = new ContentValues();
        cv.put(col, val);
        cv.put("id_key", 0);

//    @param table, @param values, @param whereClause, @param whereArgs
        int num_rows = database.update("config_table", cv, "id_key=0", null);

        // No updated row means the table is empty. The insert creates row 0, and every other
        // column takes its default.
        if (num_rows <= 0) {
            //@param values, @param nullColumnHack
            database.insert("config_table", null, cv);
        }
    }

    /**
     * int_color defaults to -16777216 (0xFF000000, Color.BLACK), which the service treats as "no
     * brightness layer".
     */
    @Override
    public void onCreate(SQLiteDatabase objDatabase) {
        /*
        SETTINGS TABLE
        col0 = id
        col1 = on/off status of switch
        col2 = opacity of color
        col3 = color (String)
        col4 = color (int)
        col5 = seekbar value
        col6 = position of selected default color
        col7 = value of seekbar brightness
        */
        objDatabase.execSQL("CREATE TABLE config_table(id_key INTEGER PRIMARY KEY, on_off_status INTEGER DEFAULT 0, opacity REAL DEFAULT 0.5, str_color TEXT DEFAULT '', int_color INTEGER DEFAULT -16777216, sbval INTEGER DEFAULT 50, default_color_pos INTEGER DEFAULT 0, brightness_val INTEGER DEFAULT 30)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase objDatabase, int oldVersion, int newVersion) {
        // Only databases older than version 2 are altered. Going from 2 to 3 changes nothing.
        if (oldVersion < 2) {
            objDatabase.execSQL("ALTER TABLE config_table ADD COLUMN default_color_pos INTEGER DEFAULT 0");
            objDatabase.execSQL("ALTER TABLE config_table ADD COLUMN brightness_val INTEGER DEFAULT 30");
        }
    }
}
