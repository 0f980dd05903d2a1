/*
 * Holds one row of the reading table as plain mutable fields, with a getter and setter for each.
 * The constructors take four, six or seven values, matching how the data source builds objects,
 * and any field a shorter constructor skips keeps its Java default.
 */
package com.sylavan.ingilizcekelimedefteri.reading_db;

public class reading_obj {
    int id;
    int kat;
    String title;
    String content;
    int sync;
    String dr_id;
    long sort;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getKat() {
        return kat;
    }
    public void setKat(int kat) {
        this.kat = kat;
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
    public long getSort() {
        return sort;
    }
    public void setSort(long sort) {
        this.sort = sort;
    }

    /**
     * sync and sort stay 0 and dr_id stays null.
     */
    public reading_obj(int id, int kat, String title, String content){
        this.id = id;
        this.kat = kat;
        this.title = title;
        this.content = content;
    }

    /**
     * sort stays 0.
     */
    public reading_obj(int id, int kat, String title, String content, int sync, String dr_id){
        this.id = id;
        this.kat = kat;
        this.title = title;
        this.content = content;
        this.sync = sync;
        this.dr_id = dr_id;
    }

    public reading_obj(int id, int kat, String title, String content, int sync, String dr_id, long sort){
        this.id = id;
        this.kat = kat;
        this.title = title;
        this.content = content;
        this.sync = sync;
        this.dr_id = dr_id;
        this.sort = sort;
    }

    /**
     * Copies each field from r; both objects share the same immutable String values.
     */
    public reading_obj(reading_obj r) {
        this.id = r.id;
        this.kat = r.kat;
        this.title = r.title;
        this.content = r.content;
        this.sync = r.sync;
        this.dr_id = r.dr_id;
        this.sort = r.sort;
    }

    @Override
    public String toString() {
        // Values appear in column order, separated by single spaces, and a null title, content or
        // dr_id is shown as "null".
        String rs="";
        rs+=id+" "+kat+" "+title+" "+content+" "+sync+" "+dr_id+" "+sort;
        return rs;
    }
}
