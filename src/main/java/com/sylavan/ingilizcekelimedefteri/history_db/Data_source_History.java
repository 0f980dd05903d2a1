/*
 * open must be called before any other method, since only it sets db; close shuts the database
 * through the helper.
 */
package com.sylavan.ingilizcekelimedefteri.history_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the history_db table of searched words. Each word is kept once; searching it again moves
 * it to the top, so get_all_history lists the newest search first.
 */
public class Data_source_History {
    SQLiteDatabase db;
    SqlHelperHistory bdb;

    public Data_source_History(Context context) {
        bdb = new SqlHelperHistory(context);
    }

    public void open() {
        db = bdb.getWritableDatabase();
    }

    public void close() {
        bdb.close();
    }

    /**
     * Deleting first keeps one row per word, and the new row gets a larger id; so adding cat, dog,
     * cat lists cat then dog.
     */
    public void add_history(String word) {
        delete(word);
        ContentValues cv = new ContentValues();
        cv.put("word", word);
        db.insert("history_db", null, cv);
    }

    public List<String> get_all_history() {
        List<String> words = new ArrayList<>();
        // Ordering by id descending puts the latest insert first; an empty table gives an empty
        // list.
        Cursor cursor = db.query("history_db", new String[]{"word"}, null, null, null, null, "id DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            words.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return words;
    }

    /**
     * Removes every row whose word matches exactly.
     */
    public void delete(String word) {
        db.delete("history_db", "word=?", new String[]{word});
    }

    public void delete_all() {
        db.delete("history_db", null, null);
    }
}
