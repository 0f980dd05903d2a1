/*
 * Manages the notes_db database at schema version 2. It creates the notes table with sync and
 * drive id columns, and it adds those columns to a version 1 file.
 */
package com.sylavan.ingilizcekelimedefteri.notes_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelperNotes extends SQLiteOpenHelper {


    public SqlHelperNotes(Context context) {
        super(context, "notes_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // dr_id is text here, unlike the integer dr_id in lists_db, and an empty string marks a
        // note without a drive id.
        db.execSQL("create table notes_db ( id integer primary key autoincrement, sort integer, title text, content text, sync integer default 0, dr_id text default '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only the 1-to-2 step is handled; existing rows receive sync 0 and dr_id '' from the
        // column defaults.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("alter table notes_db add column sync integer default 0");
            db.execSQL("alter table notes_db add column dr_id text default ''");
        }
    }
}
