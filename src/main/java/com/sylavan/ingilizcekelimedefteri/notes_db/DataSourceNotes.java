/*
 * Wraps the notes_db table: construct it, call open() before any query and close() afterwards.
 * Each note row has a sort value, title, content, a sync flag (0 changed, 1 synced) and a text
 * drive id ('' meaning none). Writers either mark a note unsynced on edit or store the sync state
 * and drive id after an upload. Single-row lookups never return null; a miss returns a placeholder
 * noteObj with id 0, and lookups by drive id or content also set sync 2.
 */
package com.sylavan.ingilizcekelimedefteri.notes_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataSourceNotes {

    /**
     * Null until open() assigns it; calling a query first throws NullPointerException.
     */
    SQLiteDatabase db;
    SqlHelperNotes bdb;

    public DataSourceNotes(Context context) {

        bdb = new SqlHelperNotes(context);
    }

    public void open() {
        db = bdb.getWritableDatabase();
    }

    public void close() {
        bdb.close();
    }

    /**
     * Omits sync and dr_id, so the row gets the defaults 0 and '' and counts as unsynced.
     */
    public void add_note(noteObj note) {

        ContentValues cv = new ContentValues();

        cv.put("sort", note.sort);
        cv.put("title", note.title);
        cv.put("content", note.content);

        db.insert("notes_db", null, cv);
    }

    public void addNoteAdvance(noteObj note) {
        ContentValues cv = new ContentValues();

        cv.put("title", note.getTitle());
        cv.put("content", note.getContent());
        cv.put("sync", note.getSync());
        cv.put("dr_id", note.getDr_id());
        // The object's sort value is read through getOrder and stored in the sort column.
        cv.put("sort", note.getOrder());


        db.insert("notes_db", null, cv);
    }

    public void delete(int id) {

        db.delete("notes_db", "id=" + id, null);
    }

    public void deleteByDriveId(String drive_id) {
        // The drive id is bound as an argument rather than concatenated.
        db.delete("notes_db", "dr_id=?", new String[]{String.valueOf(drive_id)});
    }

    public List<noteObj> getAllUnsynchronizedNotes() {
        String columns[] = {"id", "sort", "title", "content", "sync", "dr_id"};

        List<noteObj> note_list = new ArrayList<noteObj>();


        // Only rows flagged 0 are returned, in no specified order.
        Cursor c = db.query("notes_db", columns, "sync=0", null, null, null, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {

            int id;
            long sort;
            String title;
            String content;
            int sync;
            String dr_id;


            id = c.getInt(0);
            sort = c.getLong(1);
            title = c.getString(2);
            content = c.getString(3);
            sync = c.getInt(4);
            dr_id = c.getString(5);


            noteObj noteobj = new noteObj(id, sort, title, content, sync, dr_id);

            note_list.add(noteobj);
            c.moveToNext();
        }
        c.close();
        return note_list;
    }

    public void markSyncAndDriveId(noteObj note) {
        int id = note.getId();

        ContentValues cv = new ContentValues();
        String whereClause = "id=" + id;

        cv.put("sync", note.getSync());
        cv.put("dr_id", note.getDr_id());
        // Also overwrites sort, unlike updateNote, which leaves it alone.
        cv.put("sort", note.getOrder());

        db.update("notes_db", cv, whereClause, null);
    }

    public void updateNote(noteObj note) {
        int id = note.getId();

        ContentValues cv = new ContentValues();
        String whereClause = "id=" + id;

        cv.put("title", note.getTitle());
        cv.put("content", note.getContent());
        // An edit resets sync to 0 so the note is picked up again by getAllUnsynchronizedNotes.
        cv.put("sync", 0);

        db.update("notes_db", cv, whereClause, null);
    }

    public void updateNoteSync(noteObj note) {
        int id = note.getId();

        ContentValues cv = new ContentValues();
        String whereClause = "id=" + id;

        cv.put("title", note.getTitle());
        cv.put("content", note.getContent());
        cv.put("sync", 1);

        db.update("notes_db", cv, whereClause, null);
    }

    public List<noteObj> getTitles() {

        List<noteObj> note_list = new ArrayList<noteObj>();
        String[] columns = new String[]{"id", "sort", "title", "dr_id"};


        //query dönüyor, Cursor dönüyor.
        Cursor c = db.query("notes_db", columns, null, null, null, null, "sort=1, sort ASC");

        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(0);
            long sort = c.getLong(1);
            String title = c.getString(2);

            // Content is not queried, so these objects carry a null content and sync 0 whatever
            // the row holds.
            noteObj note = new noteObj(id, sort, title);
            note.setDr_id(c.getString(3));

            note_list.add(note);

            c.moveToNext();

        }
        c.close();
        return note_list;

    }


    public boolean exist(final int id) {
        String[] columns = new String[]{"id"};
        String whereClause = "id=" + id;

        Cursor c = db.query("notes_db", columns, whereClause, null, null, null, null);

        if (c.getCount() == 0) {
            c.close();
            return false;
        } else {
            c.close();
            return true;
        }

    }


    public noteObj getNote(int id) {

        String[] columns = new String[]{"id", "sort", "title", "content", "sync", "dr_id"};
        String whereClause = "id=" + id;

        noteObj note;
        Cursor c = db.query("notes_db", columns, whereClause, null, null, null, null);


        // Moving first on an empty cursor is harmless because the count is checked before any
        // column is read.
        c.moveToFirst();

        if (c.getCount() == 0) {
            c.close();
            // Placeholder for a missing id: id 0, empty title and content, sync 0 and a null
            // dr_id.
            note = new noteObj(0, 0, "", "");
            return note;
        } else {
            note = new noteObj(c.getInt(0), c.getLong(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5));
            c.close();
            return note;
        }
    }

    public void cleanSyncInfo() {
        ContentValues cv = new ContentValues();

        cv.put("sync", 0);
        // Every note loses its drive id and sync flag, and all sort values become 1.
        cv.put("dr_id", "");
        cv.put("sort", 1);

        db.update("notes_db", cv, null, null);
    }

    public noteObj getNoteByDriveId(String dr_id) {
        String[] columns = new String[]{"id", "sort", "title", "content", "sync", "dr_id"};
        String[] selectionArgs = new String[]{dr_id};

        noteObj res;

        Cursor c = db.query("notes_db", columns, "dr_id=?", selectionArgs, null, null, null);

        if (c.getCount() == 0) {
            // A miss returns sync 2, which noteObj documents as the untouched default, so callers
            // can distinguish it from real rows.
            res = new noteObj(0, 0, " ", " ", 2, "");
            c.close();
            return res;
        }

        c.moveToFirst();

        int id = c.getInt(0);
        long sort = c.getLong(1);
        String title = c.getString(2);
        String content = c.getString(3);
        int sync = c.getInt(4);
        String c_dr_id = c.getString(5);

        res = new noteObj(id, sort, title, content, sync, c_dr_id);

        c.close();
        return res;
    }

    public noteObj getNoteByContaining(String contains) {

        String[] columns = new String[]{"id", "sort", "title", "content", "sync", "dr_id"};

        noteObj res;
        // Wrapping the argument in % makes this a substring match. Any % or _ inside contains also
        // acts as a wildcard, and only the first matching row is returned.
        String[] selectionArgs = new String[]{"%".concat(contains).concat("%")};

        Cursor c = db.query("notes_db", columns, "content like ?", selectionArgs, null, null, null);

        if (c.getCount() == 0) {
            res = new noteObj(0, 0, " ", " ", 2, "");
            c.close();
            return res;

        } else c.moveToFirst();


        int id;
        long sort;
        String title;
        String content;
        int sync;
        String dr_id;


        id = c.getInt(0);
        sort = c.getLong(1);
        title = c.getString(2);
        content = c.getString(3);
        sync = c.getInt(4);
        dr_id = c.getString(5);


        res = new noteObj(id, sort, title, content, sync, dr_id);


        c.close();
        return res;
    }

    public noteObj getNoteByTitleAndContentNoDriveId(String title_wanted, String content_wanted) {
        String[] columns = new String[]{"id", "sort", "title", "content", "sync", "dr_id"};

        noteObj res;
        String[] selectionArgs = new String[]{title_wanted, content_wanted};

        // Only notes with no drive id are considered, and both title and content must match
        // exactly.
        Cursor c = db.query("notes_db", columns, "dr_id='' and title=? and content=?", selectionArgs, null, null, null);

        if (c.getCount() == 0) {
            res = new noteObj(0, 0, " ", " ", 2, "");
            c.close();
            return res;

        } else c.moveToFirst();


        int id;
        long sort;
        String title;
        String content;
        int sync;
        String dr_id;


        id = c.getInt(0);
        sort = c.getLong(1);
        title = c.getString(2);
        content = c.getString(3);
        sync = c.getInt(4);
        dr_id = c.getString(5);


        res = new noteObj(id, sort, title, content, sync, dr_id);


        c.close();
        return res;
    }
}
