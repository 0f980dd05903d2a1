/*
 * Opens a SQLite database named history_db at schema version 1. On first creation it builds a
 * single table that holds autoincrementing ids and word text.
 */
package com.sylavan.ingilizcekelimedefteri.history_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelperHistory extends SQLiteOpenHelper {


    public SqlHelperHistory( Context context) {
        super(context, "history_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so editing this statement alone
        // leaves existing installs on the old schema.
        db.execSQL("create table history_db ( id integer primary key autoincrement, word text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
