/*
 * A plain mutable record for one word entry: the word, its definition, list number, ezber, sync,
 * dr_id, line number and sort key, with a getter and setter for each. Its constructors fill
 * progressively fewer fields, and any field a constructor skips keeps the Java default: 0 for
 * numbers, null for strings.
 */
package com.sylavan.ingilizcekelimedefteri.words_db;

public class word_obj {
    /**
     * These fields are package-private, so other code in this package can read or write them
     * directly without going through the setters.
     */
    int id,list_no,ezber,sync,lineNumber;
    String word,def,dr_id;
    long sort;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public int getList_no() {
        return list_no;
    }

    public void setList_no(int list_no) {
        this.list_no = list_no;
    }

    public int getEzber() {
        return ezber;
    }

    public void setEzber(int ezber) {
        this.ezber = ezber;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public String getDr_id() { return dr_id; }

    public void setDr_id(String dr_id) { this.dr_id = dr_id; }

    public int getLineNumber() { return lineNumber; }

    public void setLineNumber(int lineNumber) { this.lineNumber = lineNumber; }

    public long getSort() { return sort; }

    public void setSort(long sort) { this.sort = sort; }

    /**
     * The parameters are not in field order: ezber comes after def, so arguments must be passed as
     * (id, list_no, word, def, ezber, sync, dr_id, lineNumber, sort).
     */
    public word_obj(int id, int list_no, String word, String def, int ezber,int sync, String dr_id, int lineNumber, long sort) {
        this.id = id;
        this.list_no = list_no;
        this.ezber = ezber;
        this.word = word;
        this.def = def;
        this.sync = sync;
        this.dr_id = dr_id;
        this.lineNumber = lineNumber;
        this.sort = sort;
    }

    /**
     * sort stays 0 here, so objects built this way all share the same sort key.
     */
    public word_obj(int id, int list_no, String word, String def, int ezber,int sync, String dr_id, int lineNumber) {
        this.id = id;
        this.list_no = list_no;
        this.ezber = ezber;
        this.word = word;
        this.def = def;
        this.sync = sync;
        this.dr_id = dr_id;
        this.lineNumber = lineNumber;
    }

    public word_obj(int id, int list_no, String word, String def, int ezber,int sync, String dr_id) {
        this.id = id;
        this.list_no = list_no;
        this.ezber = ezber;
        this.word = word;
        this.def = def;
        this.sync = sync;
        this.dr_id = dr_id;
    }

    public word_obj(int id, int list_no, String word, String def, int ezber) {
        this.id = id;
        this.list_no = list_no;
        this.ezber = ezber;
        this.word = word;
        this.def = def;
    }

    /**
     * id is not set and stays 0.
     */
    public word_obj(int list_no, String word, String def, int ezber) {
        this.list_no = list_no;
        this.ezber = ezber;
        this.word = word;
        this.def = def;
    }

    /**
     * Only list_no, ezber, word and def are copied. id, sync, lineNumber and sort become 0 and
     * dr_id becomes null.
     */
    public word_obj(word_obj wo) {
        this.list_no = wo.getList_no();
        this.ezber = wo.getEzber();
        this.word = wo.getWord();
        this.def = wo.getDef();
    }

    @Override
    public String toString() {
        // Fields are joined with single spaces, so id 3, list_no 1, word "apple", def "fruit" and
        // ezber 0 give "3 1 apple fruit 0". A null word prints as "null".
        return id +" "+ list_no +" "+ word +" "+ def +" "+ ezber;
    }
}
