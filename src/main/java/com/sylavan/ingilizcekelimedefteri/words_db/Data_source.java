/*
 * Wraps the words_db SQLite table of vocabulary entries. open() gets a writable database from
 * SqlHelper and every other method reads or writes through it, so open() must run first and
 * close() ends the session. Each row holds its list, memorize stage and the sync fields sync,
 * dr_id, line_number and sort. A row with list_no -1 is a deletion marker: the delete methods
 * leave one when the row has a dr_id, the list, random and search queries skip markers, and
 * cleanSyncInfo or deleteWordsByDriveId remove them. The batch writers each run in one
 * transaction, and any exception rolls the whole batch back because setTransactionSuccessful is
 * then skipped.
 */
package com.sylavan.ingilizcekelimedefteri.words_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class Data_source {
    /**
     * Null until open() runs; every query and write below uses it directly.
     */
    SQLiteDatabase db;
    /**
     * Helper that creates or upgrades the schema; closing it also closes the database that open()
     * obtained.
     */
    SqlHelper bdb;

    public Data_source(Context context) {
        // Only builds the helper; no database is opened until open() is called.
        bdb = new SqlHelper(context);
    }

    public void open() {
        // On first use this creates the table, or upgrades an older one, through SqlHelper's
        // onCreate or onUpgrade.
        db = bdb.getWritableDatabase();
    }

    public void close() {
        bdb.close();
    }

    public void add_word(int list_no, String word, String def, int memorize) {
        ContentValues content_values = new ContentValues();
        content_values.put("list_no", list_no);
        content_values.put("word", word);
        content_values.put("def", def);
        content_values.put("memorize", memorize);
        // Single insert with no transaction; sync, dr_id and line_number take the table defaults
        // (0, empty string, -1) and sort stays null.
        db.insert("words_db", null, content_values);
    }

    public void addListOfWords(List<word_obj> word_obj_list) {
        // One transaction for the whole list: if any insert throws, the catch skips
        // setTransactionSuccessful and endTransaction rolls back every row of the batch. Rows get
        // the same sync defaults as add_word.
        db.beginTransaction();
        try {
            for (word_obj word_obj_ : word_obj_list) {
                ContentValues cv = new ContentValues();
                cv.put("list_no", word_obj_.getList_no());
                cv.put("word", word_obj_.getWord());
                cv.put("def", word_obj_.getDef());
                cv.put("memorize", word_obj_.getEzber());
                db.insert("words_db", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applies three groups of changes in one transaction: inserts carry every column including the
     * sync fields, updates rewrite every column except list_no on the row matching getId(), and
     * deletes remove rows by id. An exception in any group rolls back all three groups together.
     */
    public void updateWordLists(List<word_obj> word_objs_to_insert,
                                List<word_obj> word_objs_to_update,
                                Set<Integer> word_id_set_to_delete) {
        db.beginTransaction();
        try {
            for (word_obj word_obj_ : word_objs_to_insert) {
                ContentValues cv = new ContentValues();
                cv.put("list_no", word_obj_.getList_no());
                cv.put("word", word_obj_.getWord());
                cv.put("def", word_obj_.getDef());
                cv.put("memorize", word_obj_.getEzber());
                cv.put("sync", word_obj_.getSync());
                cv.put("dr_id", word_obj_.getDr_id());
                cv.put("line_number", word_obj_.getLineNumber());
                cv.put("sort", word_obj_.getSort());
                db.insert("words_db", null, cv);
            }
            for (word_obj word_obj_ : word_objs_to_update) {
                ContentValues cv = new ContentValues();
                cv.put("word", word_obj_.getWord());
                cv.put("def", word_obj_.getDef());
                cv.put("memorize", word_obj_.getEzber());
                cv.put("sync", word_obj_.getSync());
                cv.put("dr_id", word_obj_.getDr_id());
                cv.put("line_number", word_obj_.getLineNumber());
                cv.put("sort", word_obj_.getSort());
                // The id is concatenated into the where clause; an id with no row updates nothing
                // and raises no error.
                db.update("words_db", cv, "id=" + word_obj_.getId(), null);
            }
            // Deletes run after the updates, so an id that is in both the update list and the
            // delete set ends up removed.
            for (int word_id : word_id_set_to_delete) {
                db.delete("words_db", "id=" + word_id, null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks each word's row as synced (sync 1) under the given dr_id, with its own line_number and
     * the shared sort_code. When no row has that id, a marker row is inserted instead, so the line
     * number is still stored under dr_id. All of it runs in one transaction.
     */
    public void markAllElementsSyncAndDrId(List<word_obj> ids, String dr_id, long sort_code) {
        db.beginTransaction();
        try {
            ContentValues content_values;
            for (word_obj word_obj : ids) {
                content_values = new ContentValues();
                content_values.put("sync", 1);
                content_values.put("dr_id", dr_id);
                content_values.put("line_number", word_obj.getLineNumber());
                content_values.put("sort", sort_code);

                int c = db.update("words_db", content_values, "id=" + word_obj.getId(), null);
                // update returns how many rows changed; 0 means no row has that id, as with the id
                // -1 that getWordsByDriveId gives its padding entries.
                if (c == 0) {
                    // sync is removed and put back as 0, so the inserted marker counts as
                    // unsynchronized while updated rows get 1. dr_id, line_number and sort carry
                    // over from the update values, and id is left to autoincrement.
                    content_values.remove("sync");
                    content_values.put("list_no", -1);
                    content_values.put("word", "");
                    // "[]" is an empty JSON array, the same empty def that delete and
                    // deleteAllWithId write into markers.
                    content_values.put("def", new JSONArray().toString());
                    content_values.put("memorize", 0);
                    content_values.put("sync", 0);
                    db.insert("words_db", null, content_values);
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops all sync state. It first physically deletes every list_no -1 marker, then resets the
     * sync fields on all remaining rows. sync, dr_id and line_number go back to the table
     * defaults, but sort becomes 0 rather than null.
     */
    public void cleanSyncInfo() {
        String del_query = "list_no=-1";
        // Delete unnecessary words
        db.delete("words_db", del_query, null);
        ContentValues content_values = new ContentValues();
        content_values.put("sync", 0);
        content_values.put("dr_id", "");
        content_values.put("line_number", -1);
        content_values.put("sort", 0);
        // A null where clause updates every row in the table.
        db.update("words_db", content_values, null, null);
    }

    public void update_word(word_obj word_obj) {
        ContentValues content_values = new ContentValues();
        String where_expression = "id=" + word_obj.getId();

        content_values.put("list_no", word_obj.getList_no());
        content_values.put("word", word_obj.getWord());
        content_values.put("def", word_obj.getDef());
        content_values.put("memorize", word_obj.getEzber());
        // sync 0 flags the edited row as unsynchronized. dr_id, line_number and sort are not in
        // the values, so they stay as they were.
        content_values.put("sync", 0);
        db.update("words_db", content_values, where_expression, null);
    }

    /**
     * Reads each id's row first. A row with an empty dr_id is deleted outright. Any other row
     * becomes a marker (list_no -1, empty word, def "[]", sync 0) that keeps its dr_id and
     * line_number. For an id with no row, get_word_via_id returns a default with an empty dr_id,
     * so the delete simply matches nothing.
     */
    public void deleteAllWithId(Set<Integer> word_objs) {
        db.beginTransaction();
        try {
            for (int id : word_objs) {
                word_obj word = get_word_via_id(id);
                if (word.getDr_id().isEmpty()) {
                    db.delete("words_db", "id=" + id, null);
                } else {
                    ContentValues contentValues = new ContentValues();
                    String where_expression = "id=" + word.getId();

                    contentValues.put("list_no", -1);
                    contentValues.put("word", "");
                    contentValues.put("def", new JSONArray().toString());
                    contentValues.put("sync", 0);
                    db.update("words_db", contentValues, where_expression, null);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same rule as deleteAllWithId for one word, but with no transaction. It uses the dr_id
     * already held in the given object rather than reading the row again.
     */
    public void delete(word_obj word_obj) {
        if (word_obj.getDr_id().isEmpty()) {
            int id = word_obj.getId();
            db.delete("words_db", "id=" + id, null);
        } else {
            ContentValues contentValues = new ContentValues();
            String where_expression = "id=" + word_obj.getId();

            contentValues.put("list_no", -1);
            contentValues.put("word", "");
            contentValues.put("def", new JSONArray().toString());
            contentValues.put("sync", 0);
            db.update("words_db", contentValues, where_expression, null);
        }
    }

    /**
     * Deletes rows where list_no=-1 and dr_id matches the given drive id
     */
    public void deleteWordsByDriveId(String drive_id) {
        String where_expression = "list_no=-1 and dr_id=?";
        db.delete("words_db", where_expression, new String[]{drive_id});
    }

    /**
     * Collects the line_number column (cursor index 3) of marker rows, not their ids, so the
     * result is a set of line positions. Repeated line numbers collapse into one entry. An empty
     * drive_id drops the dr_id condition and matches markers of every dr_id.
     */
    public Set<Integer> getDeletedWordsIntSet(String drive_id) {
        String columns[] = {"id", "list_no", "dr_id", "line_number"};
        String where_expression = "list_no=-1 and dr_id=?";
        String[] where_args = {drive_id};
        if (drive_id.isEmpty()) {
            where_expression = "list_no=-1";
            where_args = null;
        }
        Set<Integer> temp = new HashSet<>();
        Cursor cursor = db.query("words_db", columns,
                where_expression, where_args, null, null, null);

        // On an empty result moveToFirst leaves the cursor past the end, so the loop never runs
        // and an empty set is returned; the other cursor loops here behave the same way.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            temp.add(cursor.getInt(3));
            cursor.moveToNext();
        }
        cursor.close();
        return temp;
    }

    /**
     * Returns deleted words with the given drive id, or all deleted words if it is empty
     */
    public List<word_obj> getDeletedWords(String drive_id) {
        String columns[] = {"id", "list_no", "word", "def", "memorize", "sync", "dr_id", "line_number"};
        String where_expression = "list_no=-1 and dr_id=?";
        String[] where_args = {drive_id};
        if (drive_id.isEmpty()) {
            where_expression = "list_no=-1";
            where_args = null;
        }
        List<word_obj> temp = new ArrayList<>();
        Cursor cursor = db.query("words_db", columns,
                where_expression, where_args, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int ezber = cursor.getInt(4);
            int sync = cursor.getInt(5);
            String dr_id = cursor.getString(6);
            int line_number = cursor.getInt(7);
            temp.add(new word_obj(id, list_no, word, def, ezber, sync, dr_id, line_number));
            cursor.moveToNext();
        }
        cursor.close();
        return temp;
    }

    /**
     * Maps word text to its row for one list, taking only rows whose dr_id is empty. If two such
     * rows share a word, the one read later replaces the earlier, and without ORDER BY the read
     * order is left to SQLite.
     */
    public Map<String, word_obj> getWordsInMapByListNo(int list_no) {
        String columns[] = {"id", "list_no", "word", "def", "memorize", "sync", "dr_id", "line_number"};
        String where_expression = "dr_id=\'\' and list_no=" + list_no;

        Map<String, word_obj> stringWordObjMap = new HashMap<>();
        Cursor cursor = db.query("words_db", columns,
                where_expression, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no_t = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int ezber = cursor.getInt(4);
            int sync = cursor.getInt(5);
            String dr_id = cursor.getString(6);
            int line_number = cursor.getInt(7);
            stringWordObjMap.put(word,
                    new word_obj(id, list_no_t, word, def, ezber, sync, dr_id, line_number));
            cursor.moveToNext();
        }
        cursor.close();
        return stringWordObjMap;
    }

    public void delete_words_in_a_list(int list_no) {
        // Physically deletes every row of the list, including rows that have a dr_id, so no
        // markers remain for them.
        db.delete("words_db", "list_no=" + list_no, null);
    }

    /**
     * Returns the list's rows whose sync is 0. These are rows added through add_word,
     * addListOfWords or update_word and not yet marked with sync 1. Passing -1 returns
     * unsynchronized markers. sort is not read.
     */
    public List<word_obj> getAllUnsynchronizedWordsInAList(int list_no) {
        String columns[] = {"id", "list_no", "word", "def",
                "memorize", "sync", "dr_id", "line_number"};
        List<word_obj> word_objs = new ArrayList<>();
        String where_expression = "list_no=" + list_no + " and sync=0";
        Cursor cursor = db.query("words_db", columns,
                where_expression, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no_ = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int memorize = cursor.getInt(4);
            int sync = cursor.getInt(5);
            String dr_id = cursor.getString(6);
            int line_number = cursor.getInt(7);
            word_objs.add(new word_obj(id, list_no_, word, def, memorize, sync, dr_id, line_number));
            cursor.moveToNext();
        }
        cursor.close();
        return word_objs;
    }

    /*
     * Empty lines are filled with default word_obj objects.
     * */
    public List<word_obj> getWordsByDriveId(String drive_id) {
        List<word_obj> temp = new ArrayList<>();
        String columns[] = {"id", "list_no", "word", "def", "memorize", "sync", "dr_id", "line_number", "sort"};
        String where_expression = "dr_id=?";
        String[] where_args = {drive_id};

        Cursor cursor = db.query("words_db", columns,
                where_expression, where_args, null, null, "line_number ASC");
        cursor.moveToFirst();
        int pivot = 0;
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int ezber = cursor.getInt(4);
            int sync = cursor.getInt(5);
            String dr_id = cursor.getString(6);
            int line_number = cursor.getInt(7);
            long sort = cursor.getLong(8);

            // Fill blank lines ( pivot < line_number)
            while (pivot < line_number) {
                // Padding entries have id -1, list_no -1, empty word and def, sort 0, and the
                // current row's dr_id and the missing line number.
                temp.add(new word_obj(-1, -1, "", "",
                        0, 0, dr_id, pivot++, 0));
            }
            // pivot moves past this row's line. A row with line_number -1, or a repeated line
            // number, adds no padding but still shifts every later index by one.
            pivot++;
            temp.add(new word_obj(id, list_no, word, def,
                    ezber, sync, dr_id, line_number, sort));
            cursor.moveToNext();
        }
        cursor.close();
        return temp;
    }

    /**
     * Returns all different drive ids.
     */
    public List<String> getAllDifferentDriveId() {
        String columns[] = {"dr_id"};
        List<String> temp = new ArrayList<>();
        // Grouping on dr_id returns each distinct value once, including the empty string shared by
        // rows that have no dr_id.
        Cursor cursor = db.query("words_db", columns,
                null, null, "dr_id", null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String dr_id = cursor.getString(0);
            temp.add(dr_id);
            cursor.moveToNext();
        }
        cursor.close();
        return temp;
    }

    /**
     * Returns a row whose word equals word_ exactly; if several rows match, which one is returned
     * is left to SQLite. With no match, getInt on the empty cursor throws and the catch returns a
     * word_obj with id 0 and empty text. Markers have an empty word, so an empty word_ can match
     * one. try-with-resources closes the cursor on both paths.
     */
    public word_obj get_word_if_exist(String word_) {
        String columns[] = {"id", "list_no", "word", "def", "memorize"};
        String where_expression = "word=?";
        String[] where_args = {word_};
        try (Cursor cursor = db.query("words_db", columns,
                where_expression, where_args, null, null, null)) {
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            int list_no = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int ezber = cursor.getInt(4);
            return new word_obj(id, list_no, word, def, ezber);
        } catch (Exception e) {
            return new word_obj(0, 0, "", "", 0);
        }
    }

    /**
     * Same lookup and id 0 fallback as get_word_if_exist, but matched on the exact def string.
     */
    public word_obj getWordByDef(String def_) {
        String columns[] = {"id", "list_no", "word", "def", "memorize"};
        String where_expression = "def=?";
        String[] where_args = {def_};
        try (Cursor cursor = db.query("words_db", columns,
                where_expression, where_args, null, null, null)) {
            cursor.moveToFirst();
            int id = cursor.getInt(0);
            int list_no = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int ezber = cursor.getInt(4);
            return new word_obj(id, list_no, word, def, ezber);
        } catch (Exception e) {
            return new word_obj(0, 0, "", "", 0);
        }
    }

    /**
     * Reads all nine columns for one id. For a missing id the getters throw and the catch returns
     * a default with id 0 and an empty dr_id, which deleteAllWithId then handles as a plain
     * delete.
     */
    public word_obj get_word_via_id(int id) {
        String columns[] = {"id", "list_no", "word", "def", "memorize", "sync", "dr_id", "line_number", "sort"};
        String where_expression = "id=" + id;
        Cursor cursor = db.query("words_db", columns,
                where_expression, null, null, null, null);
        try {
            cursor.moveToFirst();

            id = cursor.getInt(0);
            int list_no = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int ezber = cursor.getInt(4);
            int sync = cursor.getInt(5);
            String dr_id = cursor.getString(6);
            int line_number = cursor.getInt(7);
            long sort = cursor.getLong(8);
            word_obj temp = new word_obj(id, list_no, word, def, ezber, sync, dr_id, line_number, sort);
            cursor.close();
            return temp;
        } catch (Exception e) {
            cursor.close();
            return new word_obj(0, 0, "", "", 0, 0, "", 0, 0);
        }
    }

    /**
     * Rows come in SQLite RANDOM() order, with list_no -1 markers left out. The first row whose
     * id, as a decimal string, is not in not_repeating_word_ids is returned. If every id is in the
     * set, the first random row is returned with the extra constructor values -1 and "delete".
     * With no rows at all, getInt throws and the catch returns the id 0 default.
     */
    public word_obj get_random_word(Set<String> not_repeating_word_ids) {
        Cursor cursor = null;
        String columns[] = {"id", "list_no", "word", "def", "memorize"};
        String where_expression = "list_no != -1";
        try {
            cursor = db.query("words_db", columns,
                    where_expression, null, null, null, "RANDOM()");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final int id = cursor.getInt(0);
                // The set holds strings, so the int id is turned into text before the lookup; for
                // example id 7 matches "7" but not "07".
                if (not_repeating_word_ids.contains(id + "")) {
                    cursor.moveToNext();
                    continue;
                }
                int list_no = cursor.getInt(1);
                String word = cursor.getString(2);
                String def = cursor.getString(3);
                int ezber = cursor.getInt(4);
                // Closed here by hand because no finally block covers the return paths.
                cursor.close();
                return new word_obj(id, list_no, word, def, ezber);
            }

            // In case of all words are contained in the set;
            cursor.moveToFirst();
            final int id = cursor.getInt(0);
            int list_no = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int ezber = cursor.getInt(4);
            cursor.close();
            return new word_obj(id, list_no, word, def, ezber, -1, "delete");
        } catch (Exception e) {
            if (cursor != null) cursor.close();
            return new word_obj(0, 0, "", "", 0);
        }
    }

    public int get_number_of_words_in_the_list(int list_no) {
        String columns[] = {"list_no"};
        String where_expression = "list_no=" + list_no;
        Cursor cursor = db.query("words_db", columns,
                where_expression, null, null, null, null);
        // getCount on a one-column query gives the row count. list_no -1 counts markers.
        int temp = cursor.getCount();
        cursor.close();
        return temp;
    }

    /*If memorize_stage == -1 => get all words in the list*/
    public int getNumberOfWordsInTheList(int list_no, int memorize_stage) {
        String columns[] = {"list_no", "memorize"};
        // memorize_stage is concatenated into the where clause. -1 drops that condition, so (3,
        // -1) counts every row of list 3 whatever its stage.
        String where_expression = "list_no=" + list_no + " and memorize=" + memorize_stage;
        if (memorize_stage == -1) {
            where_expression = "list_no=" + list_no;
        }
        Cursor cursor = db.query("words_db", columns,
                where_expression, null, null, null, null);
        int temp = cursor.getCount();
        cursor.close();
        return temp;
    }

    /**
     * Five-column variant: the returned objects get no sync, dr_id, line_number or sort values
     * from the row, and the rows come back in no set order.
     */
    public List<word_obj> get_all_words_in_a_list(int list_no) {
        String columns[] = {"id", "list_no", "word", "def", "memorize"};
        String where_expression = "list_no=" + list_no;
        List<word_obj> word_objs = new ArrayList<>();
        Cursor cursor = db.query("words_db", columns,
                where_expression, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no_ = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int memorize = cursor.getInt(4);
            word_objs.add(new word_obj(id, list_no_, word, def, memorize));
            cursor.moveToNext();
        }
        cursor.close();
        return word_objs;
    }

    /**
     * where_word_ids is placed verbatim after IN, so it has to be a parenthesised SQL list such as
     * "(1,5,9)". Results are keyed by id, and ids with no row are simply absent from the array.
     */
    public SparseArray<word_obj> getAllWordsWhereInId(String where_word_ids) {
        String[] arguments = new String[1];
        arguments[0] = where_word_ids;
        SparseArray<word_obj> temp = new SparseArray<>();
        String str_query = "select id, list_no, word, def, memorize from words_db where id IN " + where_word_ids;
        Cursor cursor = db.rawQuery(str_query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int memorize = cursor.getInt(4);
            temp.put(id, new word_obj(id, list_no, word, def, memorize));
            cursor.moveToNext();
        }
        cursor.close();
        return temp;
    }

    /**
     * order_by_string becomes the ORDER BY clause; null leaves the order to SQLite.
     */
    public List<word_obj> get_all_words_in_a_list(int list_no, String order_by_string) {
        String columns[] = {"id", "list_no", "word", "def", "memorize", "sync", "dr_id", "line_number", "sort"};
        String where_expression = "list_no=" + list_no;
        List<word_obj> word_objs = new ArrayList<>();
        Cursor cursor = db.query("words_db", columns,
                where_expression, null, null, null, order_by_string);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no_ = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int memorize = cursor.getInt(4);
            int sync = cursor.getInt(5);
            String dr_id = cursor.getString(6);
            int line_number = cursor.getInt(7);
            long sort = cursor.getLong(8);
            word_objs.add(new word_obj(id, list_no_, word, def, memorize, sync, dr_id, line_number, sort));
            cursor.moveToNext();
        }
        cursor.close();
        return word_objs;
    }

    /**
     * Uses the same memorize filter as getNumberOfWordsInTheList (-1 means any stage) and returns
     * all nine columns in order_by_string order.
     */
    public List<word_obj> get_all_words_in_a_list(int list_no, String order_by_string, int memorize_stage) {
        String columns[] = {"id", "list_no", "word", "def", "memorize", "sync", "dr_id", "line_number", "sort"};
        String where_expression = "list_no=" + list_no + " and memorize=" + memorize_stage;
        if (memorize_stage == -1) {
            where_expression = "list_no=" + list_no;
        }
        List<word_obj> word_objs = new ArrayList<>();
        Cursor cursor = db.query("words_db", columns,
                where_expression, null, null, null, order_by_string);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no_ = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int memorize = cursor.getInt(4);
            int sync = cursor.getInt(5);
            String dr_id = cursor.getString(6);
            int line_number = cursor.getInt(7);
            long sort = cursor.getLong(8);
            word_objs.add(new word_obj(id, list_no_, word, def, memorize, sync, dr_id, line_number, sort));
            cursor.moveToNext();
        }
        cursor.close();
        return word_objs;
    }

    /**
     * Turns a list into lines of JSON arrays [word, def, memorize]. Each row is prefixed with a
     * newline, so the text starts with one and an empty list gives an empty string. Example: the
     * single row ("cat", "d", 1) gives a newline followed by ["cat","d",1].
     */
    public String get_list_file_words_in_a_list(int list_no) {
        String columns[] = {"word", "def", "memorize"};
        String where_expression = "list_no=" + list_no;
        StringBuilder temp = new StringBuilder();
        JSONArray word_list_of_array;

        Cursor cursor = db.query("words_db", columns,
                where_expression, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String word = cursor.getString(0);
            String def = cursor.getString(1);
            int memorize = cursor.getInt(2);
            word_list_of_array = new JSONArray();
            word_list_of_array.put(word);
            word_list_of_array.put(def);
            word_list_of_array.put(memorize);
            temp.append("\n").append(word_list_of_array.toString());
            cursor.moveToNext();
        }

        cursor.close();

        return temp.toString();
    }

    /**
     * Prefix search. searchText plus % is bound as the LIKE argument, markers are excluded, and
     * results are sorted by word and capped at 50 rows. SQLite LIKE ignores case for ASCII
     * letters, so "ap" also finds "Apple".
     */
    public List<word_obj> getWordObjListStartAt(final String searchText) {
        String columns[] = {"id", "list_no", "word", "def", "memorize", "sync", "dr_id", "line_number", "sort"};
        final String[] where_args = {searchText.concat("%")};
        String where_expression = "list_no != -1 and word like ?";
        String order_by = "word";

        List<word_obj> word_objs = new ArrayList<>();
        Cursor cursor = db.query("words_db", columns,
                where_expression, where_args, null, null, order_by, "50");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int memorize = cursor.getInt(4);
            int sync = cursor.getInt(5);
            String dr_id = cursor.getString(6);
            int line_number = cursor.getInt(7);
            long sort = cursor.getLong(8);
            word_objs.add(new word_obj(id, list_no, word, def, memorize, sync, dr_id, line_number, sort));
            cursor.moveToNext();
        }
        cursor.close();
        return word_objs;
    }

    /**
     * Substring search over word and def, capped at 50 rows. With list_no -1 it covers every list
     * except markers; otherwise it covers only that list.
     */
    public List<word_obj> getWordObjListSearch(final String searchText, int list_no) {
        String columns[] = {"id", "list_no", "word", "def", "memorize", "sync", "dr_id", "line_number", "sort"};
        final String[] where_args = {"%".concat(searchText).concat("%"), "%".concat(searchText).concat("%")};
        String where_expression = "list_no != -1 and (word like ? or def like ?)";
        if (list_no != -1) {
            where_expression = String.format(Locale.getDefault(),
                    "list_no = %d and (word like ? or def like ?)", list_no);
        }
        // Quotes are doubled so the text stays inside the SQL string literals
        String escaped_text = searchText.replace("'", "''");
        // Ranks matches: a word starting with the text is 1, a word containing it is 2, a def
        // containing it is 3, and ties go alphabetically by word. Example for "ap": "apple" ranks
        // 1, "grape" 2, and a word whose def holds "ap" 3.
        String order_by = "case " +
                "when word like '" + escaped_text + "%' " +
                "then 1 " +
                "when word like '" + "%" + escaped_text + "%' " +
                "then 2 " +
                "when def like '" + "%" + escaped_text + "%' " +
                "then 3 " +
                "else 4 " +
                "end, word";

        List<word_obj> word_objs = new ArrayList<>();
        Cursor cursor = db.query("words_db", columns,
                where_expression, where_args, null, null, order_by, "50");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            int list_no_populated = cursor.getInt(1);
            String word = cursor.getString(2);
            String def = cursor.getString(3);
            int memorize = cursor.getInt(4);
            int sync = cursor.getInt(5);
            String dr_id = cursor.getString(6);
            int line_number = cursor.getInt(7);
            long sort = cursor.getLong(8);
            word_objs.add(new word_obj(id,
                    list_no_populated, word,
                    def, memorize, sync,
                    dr_id, line_number,
                    sort));
            cursor.moveToNext();
        }
        cursor.close();
        return word_objs;
    }

    /**
     * One grouped query counts rows for each (list_no, memorize) pair. A pair with no rows is
     * absent from the map rather than 0, and markers appear as their own list_no -1 groups.
     */
    public Map<Pair<Integer, Integer>, Integer> getNumberOfWordsInAllLists() {
        Map<Pair<Integer, Integer>, Integer> temp = new HashMap<>();
        String columns[] = {"list_no", "memorize", "count(id)"};
        String where_expression = null;
        Cursor cursor = db.query("words_db", columns,
                where_expression, null, "list_no, memorize", null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int list_no = cursor.getInt(0);
            int memorize = cursor.getInt(1);
            int count = cursor.getInt(2);
            Pair<Integer, Integer> key = Pair.create(list_no, memorize);
            temp.put(key, count);
            cursor.moveToNext();
        }
        cursor.close();
        return temp;
    }
}
