/*
 * Creates the SQLite file "state_db" at version 1, with one state table whose str_state column
 * defaults to null.
 */
package com.sylavan.ingilizcekelimedefteri.state_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelperState extends SQLiteOpenHelper {
    public SqlHelperState(Context context) { super(context,"state_db",null,1); }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table state_db ( id integer primary key autoincrement, game_id integer, term_id integer, term_order integer, term_state integer, str_state text default null)");
    }

    /**
     * This method is empty, so raising the version runs no migration and leaves the table as it
     * is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
