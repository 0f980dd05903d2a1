/*
 * Holds one word list as a plain value object. It carries the row id, name, sync flag and drive id
 * read from lists_db, plus word and memorized counts that callers set separately.
 */
package com.sylavan.ingilizcekelimedefteri.lists_db;

public class list_obj {


    /**
     * Which constructor runs decides which of these ints is filled; fields a constructor does not
     * take keep Java's default 0.
     */
    int id, number_of_words, sync,  dr_id; // dr_id -> drive id
    String list_name;

    int numberOfMemorized; // Kaç kelime ezberlendi.

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getList_name() {
        return list_name;
    }

    public void setList_name(String list_name) {
        this.list_name = list_name;
    }

    public int getNumber_of_words() {
        return number_of_words;
    }

    public void setNumber_of_words(int number_of_words) {
        this.number_of_words = number_of_words;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getDr_id() {
        return dr_id;
    }

    public void setDr_id(int dr_id) {
        this.dr_id = dr_id;
    }


    public int getNumberOfMemorized() {
        return numberOfMemorized;
    }

    public void setNumberOfMemorized(int numberOfMemorized) {
        this.numberOfMemorized = numberOfMemorized;
    }


    /**
     * Leaves sync and dr_id at 0, not the table default -1; Data_source_Lists uses this for its
     * not-found results.
     */
    public list_obj(int id, String list_name) {
        this.id = id;
        this.list_name = list_name;
    }

    public list_obj(int id, String list_name, int number_of_words) {
        this.id = id;
        this.list_name = list_name;
        this.number_of_words = number_of_words;
    }

    /**
     * Matches the four columns read by Data_source_Lists, in column order.
     */
    public list_obj(int id, String list_name, int sync, int dr_id) {
        this.id = id;
        this.list_name = list_name;
        this.sync = sync;
        this.dr_id = dr_id;
    }

    /**
     * Returns only the name, so anything that turns the object into a string shows the list name.
     */
    @Override
    public String toString() {
        return this.list_name;
    }
}
