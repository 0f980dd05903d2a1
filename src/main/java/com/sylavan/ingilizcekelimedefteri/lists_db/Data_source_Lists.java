/*
 * Wraps the lists_db table for word lists: create the object, call open() before any query or
 * update, and call close() afterwards. Each row pairs a list name with a sync flag (0 means
 * changed locally, 1 means synced) and a drive id (dr_id, -1 meaning none). Reads walk a cursor
 * into list_obj instances. The sync-related methods let a caller find unsynced rows, write back
 * the sync state and remote id, look rows up by remote id, or reset all sync state at once.
 */
package com.sylavan.ingilizcekelimedefteri.lists_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Data_source_Lists {
    /**
     * Null until open() runs; every method except the constructor and close() dereferences it.
     */
    SQLiteDatabase db;
    SqlHelperLists bdb;


    public Data_source_Lists(Context context) {
        bdb = new SqlHelperLists(context);
    }

    /**
     * Must precede any other call; getWritableDatabase creates or upgrades the file through
     * SqlHelperLists on first use.
     */
    public void open() {
        db = bdb.getWritableDatabase();
    }

    public void close() {
        bdb.close();
    }

    /**
     * Only the name is written, so sync and dr_id take the schema defaults 0 and -1, marking the
     * new list as unsynced with no remote id.
     */
    public void add_list(String list_name) {

        ContentValues cv = new ContentValues();

        cv.put("list_name", list_name);
        db.insert("lists_db", null, cv);
    }

    public void addListAdvance(list_obj list) {

        ContentValues cv = new ContentValues();

        cv.put("list_name", list.getList_name());
        cv.put("sync", list.getSync());
        cv.put("dr_id", list.getDr_id());
        db.insert("lists_db", null, cv);
    }

    public void delete(list_obj list) {
        int id = list.getId();

        // The id is concatenated into the where clause; it is an int, so no quoting is involved.
        db.delete("lists_db", "id=" + id, null);
    }

    public List<list_obj> get_all_lists() {

        String columns[] = {"id", "list_name", "sync", "dr_id"};
        List<list_obj> list_obl = new ArrayList<list_obj>();

        // dr_id=-1 evaluates to 0 or 1, so rows that have a drive id sort first and rows without
        // one sort last; ties fall to dr_id ascending. For dr_ids 5, -1, 2 the order is 2, 5, -1.
        Cursor c = db.query("lists_db", columns, null, null, null, null, "dr_id=-1, dr_id ASC");

        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(0);
            String name = c.getString(1);
            int sync = c.getInt(2);
            int dr_id = c.getInt(3);


            list_obj lo = new list_obj(id, name, sync, dr_id);
            list_obl.add(lo);
            c.moveToNext();
        }
        c.close();
        return list_obl;

    }

    public List<list_obj> getAllListReversedOrder() {

        String columns[] = {"id", "list_name", "sync", "dr_id"};
        List<list_obj> list_obl = new ArrayList<list_obj>();

        // Uses the same ordering as get_all_lists but walks it backwards, so dr_ids 5, -1, 2 come
        // out as -1, 5, 2. An empty cursor reports isBeforeFirst and yields an empty list.
        Cursor c = db.query("lists_db", columns, null, null, null, null, "dr_id=-1, dr_id ASC");

        c.moveToLast();
        while (!c.isBeforeFirst()) {
            int id = c.getInt(0);
            String name = c.getString(1);
            int sync = c.getInt(2);
            int dr_id = c.getInt(3);


            list_obj lo = new list_obj(id, name, sync, dr_id);
            list_obl.add(lo);
            c.moveToPrevious();
        }
        c.close();
        return list_obl;

    }

    public List<list_obj> getAllListGivenOrder(String order) {

        String columns[] = {"id", "list_name", "sync", "dr_id"};
        List<list_obj> list_obl = new ArrayList<list_obj>();
        Cursor c;

        // With an empty string, rows without a drive id come first, then dr_id descending, then
        // newest id first. Any other string is passed verbatim as the ORDER BY clause, and a null
        // order throws at isEmpty.
        if (order.isEmpty()) c = db.query("lists_db", columns, null, null, null, null, "dr_id=-1 DESC, dr_id DESC, id DESC");
        else c = db.query("lists_db", columns, null, null, null, null, order);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            int id = c.getInt(0);
            String name = c.getString(1);
            int sync = c.getInt(2);
            int dr_id = c.getInt(3);


            list_obj lo = new list_obj(id, name, sync, dr_id);
            list_obl.add(lo);
            c.moveToNext();
        }
        c.close();
        return list_obl;

    }

    /**
     * Tüm sync edilmemiş listeleri döndür.
     */
    public List<list_obj> getAllUnsynchronizedLists() {

        String columns[] = {"id", "list_name", "sync", "dr_id"};

        List<list_obj> list_obl = new ArrayList<list_obj>();


        // No ORDER BY is given, so the order of the unsynced rows is whatever SQLite returns.
        Cursor c = db.query("lists_db", columns, "sync=0", null, null, null, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {

            int id;
            String name;
            int sync;
            int dr_id;


            id = c.getInt(0);
            name = c.getString(1);
            sync = c.getInt(2);
            dr_id = c.getInt(3);


            list_obj lo = new list_obj(id, name, sync, dr_id);
            list_obl.add(lo);
            c.moveToNext();
        }
        c.close();
        return list_obl;

    }

    /**
     * Overwrites only sync and dr_id from the object; the stored name is left unchanged.
     */
    public void markSyncAndDriveId(list_obj list) {
        int id = list.getId();


        ContentValues cv = new ContentValues();
        cv.put("sync", list.getSync());
        cv.put("dr_id", list.getDr_id());

        db.update("lists_db", cv, "id=" + id, null);

    }

    public int get_last_id() {
        // Son itemin idsini döndür.

        String[] columns = new String[]{"id", "list_name"};
        // No ORDER BY is given, so moveToLast takes whichever row SQLite returns last.
        Cursor c = db.query("lists_db", columns, null, null, null, null, null);
        try {

            c.moveToLast();
            int res = c.getInt(0);
            c.close();
            return res;
        } catch (Exception e) {

            if (!c.isClosed()) c.close();
            return 0;

        }
    }

    public boolean exist(final int id) {
        String[] columns = new String[]{"id"};
        String whereClause = "id=" + id;
        Cursor c = db.query("lists_db", columns, whereClause, null, null, null, null);
        // Only the row count matters here; no columns are read.
        if (c.getCount() == 0) {
            c.close();
            return false;
        } else {
            c.close();
            return true;
        }
    }

    public list_obj get_list_from_id(int id) {
        String columns[] = {"id", "list_name", "sync", "dr_id"};
        String where = "id=" + id;

        list_obj lo = null;

        // try-with-resources closes the cursor even when no row matches.
        try (Cursor c = db.query("lists_db", columns, where, null, null, null, null)) {

            c.moveToFirst();

            int retrievedId = c.getInt(0);
            String name = c.getString(1);
            int sync = c.getInt(2);
            int dr_id = c.getInt(3);


            lo = new list_obj(retrievedId, name, sync, dr_id);

        } catch (Exception e) {

            lo = new list_obj(0, "");
        }

        return lo;

    }

    /**
     * @param listName Hedef listenin listName'i
     * @return İsim eşiyle eşleşen liste objesinin kendisini döndür.
     */
    public list_obj getListByName(String listName) {

        String columns[] = {"id", "list_name", "sync", "dr_id"};

        String selectionArgs[] = {listName};


        list_obj lo = null;
        // Matches only lists that have no drive id yet. The name is bound as an argument, and if
        // several rows share the name the first one returned wins.
        try (Cursor c = db.query("lists_db", columns, "dr_id=-1 and list_name=?", selectionArgs, null, null, null)) {

            c.moveToFirst();

            int retrievedId = c.getInt(0);
            String name = c.getString(1);
            int sync = c.getInt(2);
            int dr_id = c.getInt(3);



            lo = new list_obj(retrievedId, name, sync, dr_id);

        } catch (Exception e) {

            // Not found is signalled by id -1, unlike get_list_from_id, which uses 0.
            lo = new list_obj(-1, "");
        }

        return lo;

    }

    /**
     * Resets every row to the insert defaults, so each list is treated as never synced and
     * getAllUnsynchronizedLists returns all of them.
     */
    public void cleanSyncInfo() {
        ContentValues cv = new ContentValues();

        cv.put("sync", 0);
        cv.put("dr_id", -1);

        db.update("lists_db", cv, null, null);
    }

    public list_obj getListByDriveId(int id) {
        String columns[] = {"id", "list_name", "sync", "dr_id"};
        String where = "dr_id=" + id;

        list_obj lo = null;

        try (Cursor c = db.query("lists_db", columns, where, null, null, null, null)) {

            c.moveToFirst();

            int retrievedId = c.getInt(0);
            String name = c.getString(1);
            int sync = c.getInt(2);
            int dr_id = c.getInt(3);


            lo = new list_obj(retrievedId, name, sync, dr_id);

        } catch (Exception e) {

            // A missing drive id yields id -1 with an empty name.
            lo = new list_obj(-1, "");
        }

        return lo;

    }

    public void updateList(list_obj list) {
        int id = list.getId();

        ContentValues cv = new ContentValues();
        cv.put("list_name", list.getList_name());
        // Forcing sync to 0 after a rename makes the row reappear in getAllUnsynchronizedLists.
        cv.put("sync", 0);

        db.update("lists_db", cv, "id=" + id, null);
    }

    public void updateListSync(list_obj list) {
        int id = list.getId();

        ContentValues cv = new ContentValues();
        cv.put("list_name", list.getList_name());
        // Same as updateList, but marks the renamed row as already synced (1).
        cv.put("sync", 1);

        db.update("lists_db", cv, "id=" + id, null);
    }
}
