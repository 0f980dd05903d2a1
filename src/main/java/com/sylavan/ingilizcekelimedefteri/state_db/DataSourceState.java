/*
 * Stores per-term progress for three game ids (0, 1 and 2) in the state table. insertListOfStates
 * replaces a game's rows with fresh ones at DEFAULT_ORDER, updateState then rewrites the order and
 * state of one term, and getStates reads a game's rows back sorted by term_order. open() must run
 * first, because every method uses the db handle it sets.
 */
package com.sylavan.ingilizcekelimedefteri.state_db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataSourceState {
    SqlHelperState bdb;
    SQLiteDatabase db;

    public static int LISTENING_STATE_ID = 2;
    public static int MULTIPLE_CHOICE_STATE_ID = 1;
    public static int FLASHCARD_STATE_ID = 0;

    /**
     * As the starting term_order, Integer.MAX_VALUE sorts new rows after any row that updateState
     * has given a smaller order.
     */
    public static int DEFAULT_ORDER = Integer.MAX_VALUE;

    public DataSourceState(Context context) { bdb= new SqlHelperState(context); }

    public void open() { db= bdb.getWritableDatabase(); }
    public void close() { bdb.close(); }
    public boolean isOpen() { return db.isOpen(); }

    public void insertListOfStates(int gameId, int termState, List<Integer> ids, String strState) {
        // An empty list returns before the delete, so the game's existing rows are kept.
        if(ids.isEmpty())
            return;

        // The delete runs before beginTransaction, so it is outside the rollback below.
        removeStatesByGameId(gameId);
        db.beginTransaction();
        try {
            for (int id : ids) {
                ContentValues cv = new ContentValues();
                cv.put("game_id", gameId);
                cv.put("term_id", id);
                cv.put("term_order", DEFAULT_ORDER);
                cv.put("term_state", termState);

                // For game id 0, str_state is not written and keeps its null default.
                if(!(gameId==FLASHCARD_STATE_ID)) {
                    cv.put("str_state", strState);
                }

                db.insert("state_db", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            db.endTransaction();
        }

        // Closing and reopening leaves db holding a new writable handle.
        close();
        open();
    }

    public void removeStatesByGameId(int gameId) {
        String deleteStates = "game_id=?";
        String[] deleteArgs = {String.valueOf(gameId)};
        db.delete("state_db", deleteStates, deleteArgs);
    }

    public void updateState(int gameId, int termId, int termOrder, int termState, String strState){
        ContentValues cv = new ContentValues();
        String where = "game_id=? and term_id=?";
        String[] whereArgs = {String.valueOf(gameId), String.valueOf(termId)};
        cv.put("term_order", termOrder);
        cv.put("term_state", termState);

        // A null strState leaves the stored str_state unchanged.
        if(!(strState==null))
            cv.put("str_state", strState);

        db.update("state_db", cv, where, whereArgs);
    }

    public List<StateObj> getStates(int gameId) {
        String[] sutunlar = {"id, game_id, term_id, term_order, term_state, str_state"};
        String where = "game_id=?";
        String[] whereArgs = {String.valueOf(gameId)};

        // Rows with equal term_order, such as those still at DEFAULT_ORDER, come back in an order
        // this query does not fix.
        Cursor c= db.query("state_db", sutunlar, where, whereArgs,null,null,"term_order asc");
        c.moveToFirst();
        List<StateObj> states = new ArrayList<>();
        while(!c.isAfterLast()){
            int id = c.getInt(0);
            int gameId_ = c.getInt(1);
            int termId = c.getInt(2);
            int termOrder = c.getInt(3);
            int termState = c.getInt(4);
            String strState = c.getString(5);

            StateObj stateObj = new StateObj(id, gameId_, termId, termOrder, termState, strState);

            states.add(stateObj);
            c.moveToNext();
        }
        c.close();
        return states;
    }

    /**
     * Counts the rows of all games together.
     */
    public int getCount(){
        String table = "state_db";
        String[] column = {"id"};


        Cursor c= db.query(table, column, null, null,null,null,null);
        c.moveToFirst();
        int count = c.getCount();
        c.close();
        return  count;
    }

}
