/*
 * Creates and migrates the SQLite file "reading_db", which holds a single table of the same name.
 * The table has an autoincrement id, a category (kat), title and content, plus sync, dr_id and
 * sort columns. Version 2 of the schema matches what onCreate builds, so fresh and upgraded
 * databases end up with the same columns.
 */
package com.sylavan.ingilizcekelimedefteri.reading_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelperReading extends SQLiteOpenHelper {
    public SqlHelperReading(Context context) {
        super(context, "reading_db" ,null , 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table reading_db " +
                "( " +
                    "id integer primary key autoincrement, " +
                    "kat integer, " +
                    "title text, " +
                    "content text, " +
                    "sync integer default 0, " +
                    "dr_id text default '', " +
                    "sort integer default 0" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled. The three added columns carry the same defaults as
        // in onCreate, so existing rows read sync 0, dr_id '' and sort 0.
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("alter table reading_db " + "add column sync integer default 0");
            db.execSQL("alter table reading_db " + "add column dr_id text default ''");
            db.execSQL("alter table reading_db " + "add column sort integer default 0");
        }
    }
}
