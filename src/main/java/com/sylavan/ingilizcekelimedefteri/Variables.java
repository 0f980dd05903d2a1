package com.sylavan.ingilizcekelimedefteri;

/**
 * {@link Variables} Genel değişkenlerin tutulduğu sınıf.
 */
public class Variables {
    public static String word = "";
    public static int acilan_kat = -1;
    public static int clickedId = -1;
    public static int acilan_text_id = -1;

}
