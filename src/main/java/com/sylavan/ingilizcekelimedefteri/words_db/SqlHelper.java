/*
 * Creates and migrates the words_db table used by Data_source: onCreate builds the nine-column
 * schema, and onUpgrade adds the four sync columns to a version 1 table.
 */
package com.sylavan.ingilizcekelimedefteri.words_db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlHelper extends SQLiteOpenHelper {
    public SqlHelper(Context context) {
        // The file is words_db at schema version 2; opening an older file runs onUpgrade.
        super(context, "words_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // sync defaults to 0, dr_id to empty and line_number to -1, matching onUpgrade's columns;
        // sort has no default, so it starts null.
        String create_expression = "create table " + "words_db" + " ( " +
                "id integer primary key autoincrement, " +
                "list_no integer, " +
                "word text, " +
                "def text, " +
                "memorize integer, " +
                "sync integer default 0, " +
                "dr_id text default \'\', " +
                "line_number integer default -1, " +
                "sort integer" + ")";
        sqLiteDatabase.execSQL(create_expression);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Version 1 -> 2 adds the sync related columns
        if (i == 1 && i1 == 2) {
            String sync_query = "alter table words_db add column sync integer default 0";
            sqLiteDatabase.execSQL(sync_query);

            String dr_id_query = "alter table words_db add column dr_id text default ''";
            sqLiteDatabase.execSQL(dr_id_query);

            String line_number_query = "alter table words_db add column line_number integer default -1";
            sqLiteDatabase.execSQL(line_number_query);

            String sort_query = "alter table words_db add column sort integer";
            sqLiteDatabase.execSQL(sort_query);
        }
    }
}
