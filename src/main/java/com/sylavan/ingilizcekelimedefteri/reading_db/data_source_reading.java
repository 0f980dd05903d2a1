/*
 * Wraps the reading table: queries turn each row into a reading_obj, and inserts, updates and
 * deletes take their values from those objects. open() must run before any other call, because
 * every method uses the db handle it sets; close() closes the helper. Lookups that find no row
 * return a placeholder object with id 0 instead of null. The sync, dr_id and sort columns hold
 * per-row sync data: edits reset sync to 0, getAllUnsynchronizedReadings picks category 9 rows
 * with sync 0, and markSyncAndDriveId or cleanSyncInfo write those values back.
 */
package com.sylavan.ingilizcekelimedefteri.reading_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class data_source_reading {
    SqlHelperReading bdb;
    SQLiteDatabase db;

    public data_source_reading(Context context) { bdb= new SqlHelperReading(context); }

    public void open() { db= bdb.getWritableDatabase(); }
    public void close() { bdb.close(); }
    public boolean isOpen() { return db.isOpen(); }

    /**
     * Only the count of matching rows is used; the query selects just the id column.
     */
    public boolean exist(int id){
        String tablo = "reading_db";
        String[] sutunlar = {"id"};
        String ourId = "id="+id;

        Cursor c = db.query(tablo, sutunlar, ourId, null,null,null,null);

        if(c.getCount()==0){
            c.close();
            return false;
        }

        c.close();
        return true;
    }

    public reading_obj get_reading_via_id(int id){
        String tablo = "reading_db";
        String[] sutunlar = {"id", "kat", "title", "content", "sync", "dr_id", "sort"};
        String ourId = "id="+id;

        Cursor c = db.query(tablo, sutunlar, ourId, null,null,null,null);

        // No match yields id 0, kat 0 and a single-space title and content; through the
        // four-argument constructor it also gets sync 0, dr_id null and sort 0.
        if(c.getCount()==0) {
            reading_obj rs = new reading_obj(0, 0, " ", " ");
            c.close();
            return rs;
        }

        // Column indexes follow the order of sutunlar, so 0 is id and 6 is sort; only the first
        // row is read.
        c.moveToFirst();
        int ids = c.getInt(0);
        int kats = c.getInt(1);
        String titles = c.getString(2);
        String contents = c.getString(3);
        int syncs = c.getInt(4);
        String dr_ids = c.getString(5);
        long sorts = c.getLong(6);

        reading_obj temp = new reading_obj(ids, kats, titles, contents, syncs, dr_ids, sorts);
        c.close();
        return temp;
    }

    /**
     * Finds a row by dr_id through a bound argument; if several rows share that value, the first
     * one returned is used. When nothing matches, the result has id 0, sync 2, dr_id '' and sort
     * 0.
     */
    public reading_obj getReadingByDriveId(String driveId) {
        String tablo = "reading_db";
        String[] sutunlar = {"id", "kat", "title", "content", "sync", "dr_id", "sort"};
        String[] deger = {driveId};

        Cursor c = db.query(tablo, sutunlar, "dr_id=?", deger,null,null,null);

        if(c.getCount()==0) {
            reading_obj rs = new reading_obj(0, 0, " ", " ", 2, "", 0);
            c.close();
            return rs;
        }

        c.moveToFirst();
        int ids = c.getInt(0);
        int kats = c.getInt(1);
        String titles = c.getString(2);
        String contents = c.getString(3);
        int syncs = c.getInt(4);
        String dr_ids = c.getString(5);
        long sorts = c.getLong(6);

        reading_obj temp = new reading_obj(ids, kats, titles, contents, syncs, dr_ids, sorts);
        c.close();
        return temp;
    }

    /**
     * Matches only category 9 rows whose dr_id is still the empty default and whose title and
     * content equal the arguments exactly. The not-found value is the same as in
     * getReadingByDriveId.
     */
    public reading_obj getReadingByTitleAndContentNoDriveId(String title, String content) {
        String tablo = "reading_db";
        String[] sutunlar = {"id", "kat", "title", "content", "sync", "dr_id", "sort"};
        String[] deger = {title, content};

        Cursor c = db.query(tablo, sutunlar, "kat=9 and dr_id='' and title=? and content=?", deger,null,null,null);

        if(c.getCount()==0) {
            reading_obj rs = new reading_obj(0, 0, " ", " ", 2, "", 0);
            c.close();
            return rs;
        }

        c.moveToFirst();
        int ids = c.getInt(0);
        int kats = c.getInt(1);
        String titles = c.getString(2);
        String contents = c.getString(3);
        int syncs = c.getInt(4);
        String dr_ids = c.getString(5);
        long sorts = c.getLong(6);

        reading_obj temp = new reading_obj(ids, kats, titles, contents, syncs, dr_ids, sorts);
        c.close();
        return temp;
    }

    /**
     * With a null where clause the update hits every row in every category, resetting sync, dr_id
     * and sort to their column defaults.
     */
    public void cleanSyncInfo() {
        String tablo = "reading_db";

        ContentValues cv = new ContentValues();
        cv.put("sync", 0);
        cv.put("dr_id", "");
        cv.put("sort", 0);

        db.update(tablo, cv, null, null);
    }

    public List<reading_obj> getAllUnsynchronizedReadings() {
        String tablo = "reading_db";
        String[] sutunlar = {"id", "kat", "title", "content", "sync", "dr_id", "sort"};

        List<reading_obj> readings = new ArrayList<>();

        // Returns only category 9 rows with sync 0. Rows set to sync 1 by updateReadingSync, or to
        // any nonzero value by markSyncAndDriveId, are left out.
        Cursor c = db.query(tablo, sutunlar, "kat=9 and sync=0", null,null,null,null);

        // On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list is returned.
        c.moveToFirst();
        while(!c.isAfterLast()){
            int ids = c.getInt(0);
            int kats = c.getInt(1);
            String titles = c.getString(2);
            String contents = c.getString(3);
            int syncs = c.getInt(4);
            String dr_ids = c.getString(5);
            long sorts = c.getLong(6);

            reading_obj temp = new reading_obj(ids, kats, titles, contents, syncs, dr_ids, sorts);
            readings.add(temp);
            c.moveToNext();
        }
        c.close();
        return readings;
    }

    /**
     * Writes the object's sync, dr_id and sort onto the row with its id; title, content and kat
     * are not touched.
     */
    public void markSyncAndDriveId(reading_obj r) {
        String tablo = "reading_db";

        ContentValues cv = new ContentValues();
        String id = "id="+r.getId();
        cv.put("sync", r.getSync());
        cv.put("dr_id", r.getDr_id());
        cv.put("sort", r.getSort());

        db.update(tablo, cv, id, null);
    }

    public  List<reading_obj> get_all_reading_in_a_cat(int kat){
        String tablo = "reading_db";
        String[] sutunlar = {"id", "kat", "title", "content", "sync", "dr_id", "sort"};
        String deger = "kat="+kat;
        List<reading_obj> rs = new ArrayList<>();

        // The term sort=0 evaluates to 1 for rows with sort 0 and to 0 for all others. Rows with a
        // nonzero sort therefore come first in ascending order and sort-0 rows come last: stored
        // sorts 0, 5, 2 come out as 2, 5, 0.
        Cursor c= db.query(tablo,sutunlar,deger,null,null,null,"sort=0, sort ASC");

        c.moveToFirst();
        while(!c.isAfterLast()){

            int id = c.getInt(0);
            int kats = c.getInt(1);
            String title=c.getString(2);
            String text = c.getString(3);
            int sync = c.getInt(4);
            String driveId = c.getString(5);

            // The six-argument constructor is used, so sort only affects the ordering and each
            // returned object has sort 0.
            reading_obj temp = new reading_obj(id, kats, title, text, sync, driveId);
            rs.add(temp);
            c.moveToNext();
        }
        c.close();

        return rs;
    }

    /**
     * sync, dr_id and sort fall back to their column defaults 0, '' and 0.
     */
    public void add_reading(int kat, String title, String content){
        String tablo = "reading_db";
        ContentValues cv = new ContentValues();
        cv.put("kat", kat);
        cv.put("title", title);
        cv.put("content", content);
        db.insert(tablo,null, cv);
    }

    /**
     * Unlike add_reading, this copies the object's sync, dr_id and sort. The object's id is not
     * written, so the table assigns a new one.
     */
    public void addReadingAdvance(reading_obj reading){
        String tablo = "reading_db";
        ContentValues cv = new ContentValues();
        cv.put("kat", reading.getKat());
        cv.put("title", reading.getTitle());
        cv.put("content", reading.getContent());
        cv.put("sync", reading.getSync());
        cv.put("dr_id", reading.getDr_id());
        cv.put("sort", reading.getSort());
        db.insert(tablo,null, cv);
    }

    public void delete(reading_obj reading){
        String tablo = "reading_db";
        int id = reading.getId();
        String deger = "id="+id;
        db.delete(tablo, deger, null);
    }

    public void deleteByDriveId(String driveId) {
        String tablo = "reading_db";
        String deger = "dr_id=?";
        String[] args = {String.valueOf(driveId)};
        db.delete(tablo, deger, args);
    }

    /**
     * Saving an edit resets sync to 0, so a category 9 reading shows up again in
     * getAllUnsynchronizedReadings; dr_id and sort keep their values.
     */
    public void update_reading(reading_obj reading){
        String tablo = "reading_db";
        ContentValues cv = new ContentValues();
        String id = "id="+reading.getId();
        cv.put("kat", reading.getKat());
        cv.put("title", reading.getTitle());
        cv.put("content", reading.getContent());
        cv.put("sync", 0);

        db.update(tablo, cv, id, null);
    }

    /**
     * Unlike update_reading, this leaves kat alone and sets sync to 1, which keeps the row out of
     * getAllUnsynchronizedReadings.
     */
    public void updateReadingSync(reading_obj reading){
        String tablo = "reading_db";
        ContentValues cv = new ContentValues();
        String id = "id="+reading.getId();
        cv.put("title", reading.getTitle());
        cv.put("content", reading.getContent());
        cv.put("sync", 1);

        db.update(tablo, cv, id, null);
    }
}
