/*
 * Holds one row of the state table: a game id, a term id, the term's order, its numeric state and
 * an optional text state. Each field has a getter and a setter.
 */
package com.sylavan.ingilizcekelimedefteri.state_db;

public class StateObj {
    int id;
    int gameId;
    int termId;
    int termOrder;
    int termState;
    /**
     * Null when the row has no text state, as with rows inserted for game id 0.
     */
    String strState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getTermId() {
        return termId;
    }

    public void setTermId(int termId) {
        this.termId = termId;
    }

    public int getTermOrder() {
        return termOrder;
    }

    public void setTermOrder(int termOrder) {
        this.termOrder = termOrder;
    }

    public int getTermState() {
        return termState;
    }

    public void setTermState(int termState) {
        this.termState = termState;
    }

    public String getStrState() { return strState; }

    public void setStrState(String strState) { this.strState = strState; }

    /**
     * Mirrors a full row as getStates reads it, including the table id.
     */
    public StateObj(int id, int gameId, int termId, int termOrder, int termState, String strState) {
        this.id = id;
        this.gameId = gameId;
        this.termId = termId;
        this.termOrder = termOrder;
        this.termState = termState;
        this.strState = strState;
    }

    /**
     * The id is not set and stays 0.
     */
    public StateObj(int gameId, int termId, int termOrder, int termState, String strState) {
        this.gameId = gameId;
        this.termId = termId;
        this.termOrder = termOrder;
        this.termState = termState;
        this.strState = strState;
    }

}
