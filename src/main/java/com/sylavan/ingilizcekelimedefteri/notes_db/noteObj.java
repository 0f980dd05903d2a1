/*
 * Holds one note as a plain value object for DataSourceNotes. Its constructors fill different
 * subsets of fields, matching the columns each query reads. Fields left out keep Java defaults: 0
 * for numbers and null for strings.
 */
package com.sylavan.ingilizcekelimedefteri.notes_db;

public class noteObj {
    /**
     * Read and written by DataSourceNotes through the getters, and directly as package-private
     * fields in add_note.
     */
    int id, sync; // sync: 0, sync edilmemiş, veritabanında değişmiş.
    // sync : 1, sync edilmiş.
    // sync : 2, işlem görmemiş, doğma büyümeden değer.
    String title, content;
    /**
     * Stored in the sort column; it is exposed as getOrder/setOrder, and a value of 1 pushes a
     * note to the end in DataSourceNotes.getTitles.
     */
    long sort;
    String dr_id;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getOrder() {
        return sort;
    }

    public void setOrder(long or) {
        sort = or;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public String getDr_id() {
        return dr_id;
    }

    public void setDr_id(String dr_id) {
        this.dr_id = dr_id;
    }


    /**
     * Used by DataSourceNotes.getTitles, which sets dr_id afterwards; content stays null and sync
     * stays 0.
     */
    public noteObj(int id, long sort, String title) {

        this.id = id;
        this.sort = sort;

        this.title = title;
    }

    @Override
    public String toString() {
        // Includes id, sync and drive id, but not title or content.
        return "id: " + String.valueOf(this.id) + "\n" + "sync: " + this.sync + "\ndrive: " + this.dr_id;
    }

    /**
     * The int sort widens to long, and id stays 0 until setId is called.
     */
    public noteObj(int sort, String title, String content) {
        this.sort = sort;
        this.title = title;
        this.content = content;
    }

    public noteObj(int id, long sort, String title, String content) {
        this.id = id;
        this.sort = sort;
        this.title = title;
        this.content = content;
    }

    /**
     * Argument order matches the six columns DataSourceNotes selects.
     */
    public noteObj(int id, long sort, String title, String content, int sync, String dr_id) {
        this.id = id;
        this.sort = sort;
        this.title = title;
        this.content = content;
        this.sync = sync;
        this.dr_id = dr_id;
    }
}
