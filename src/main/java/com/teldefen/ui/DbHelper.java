/*
 * Creates and opens a local SQLite database that holds one contacts table with an
 * auto-incrementing id plus a name and a number, both required.
 */
package com.teldefen.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    //Application database info
    static final String DB_NAME = "CONTACT.DB";
    static final int DB_VERSION = 1;

    public static final String TABLE_ADD_CONTACT  = "table_addContact";

    //fields of Manage Contact table
    public static final String CONTACT_ID = "_id";
    public static final String CONTACT_NAME = "name";
    public static final String CONTACT_CONTACT = "contact";

    /**
     * Inserts with a null name or contact fail on the NOT NULL constraints.
     */
    private static final String CREATE_TABLE_CONTACT = "create table " + TABLE_ADD_CONTACT +"("
            + CONTACT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CONTACT_NAME + " TEXT NOT NULL, "
            + CONTACT_CONTACT + " TEXT NOT NULL);";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet.
        db.execSQL(CREATE_TABLE_CONTACT);
    }

    /**
     * Runs when DB_VERSION is raised above the stored version; its body changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
