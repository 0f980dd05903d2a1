/*
 * Manages the lists_db database at schema version 2. It creates the table with sync and dr_id
 * columns, and it upgrades a version 1 file by adding them.
 */
package com.sylavan.ingilizcekelimedefteri.lists_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelperLists extends SQLiteOpenHelper {

    public SqlHelperLists(Context context) {
        super(context, "lists_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table lists_db ( id integer primary key autoincrement, list_name text, sync integer default 0, dr_id integer default -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the 1-to-2 step is handled. The added columns carry the same defaults as onCreate,
        // so old rows read sync 0 and dr_id -1.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("alter table lists_db add column sync integer default 0");
            db.execSQL("alter table lists_db add column dr_id integer default -1");

        }

    }
}
