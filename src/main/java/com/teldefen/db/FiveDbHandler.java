/*
 * SQLite helper for two tables, pictures and clips, each row holding an autoincrement id, an
 * optional name and a required path text. Both tables are created together on first open. Each
 * query returns all rows of one table ordered by id, and the caller owns and must close the
 * cursor.
 */
package com.teldefen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the stored pictures and clips, each row a name and a local file path.
 */
public class FiveDbHandler extends SQLiteOpenHelper {
    static final String DB_NAME = "FIVE_MEDIA.DB";
    static final int DB_VERSION = 1;

    public static final String TABLE_PICS = "table_pics";
    public static final String TABLE_CLIPS = "table_clips";

    /**
     * row_image is NOT NULL, so an insert without a path fails, while row_name may be null.
     */
    private static final String CREATE_TABLE_PICS = "create table " + TABLE_PICS + "("
            + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "row_name TEXT, "
            + "row_image TEXT NOT NULL);";

    private static final String CREATE_TABLE_CLIPS = "create table " + TABLE_CLIPS + "("
            + "row_id_clip INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "row_name_clip TEXT, "
            + "row_clip TEXT NOT NULL);";

    public FiveDbHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_PICS);
        db.execSQL(CREATE_TABLE_CLIPS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Callers read columns by name, so SyncService depends on row_name and row_image staying
     * spelled as here.
     */
    public Cursor getAllPicsFromDb() {
        return getReadableDatabase().query(TABLE_PICS, null, null, null, null, null, "row_id");
    }

    public Cursor getAllClipsFromDb() {
        return getReadableDatabase().query(TABLE_CLIPS, null, null, null, null, null, "row_id_clip");
    }
}
