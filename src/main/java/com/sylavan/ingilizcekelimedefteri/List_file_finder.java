package com.sylavan.ingilizcekelimedefteri;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds list backup files on external storage. The app writes them under Kelime_Defteri/Backup
 * (Save_Backup.Savetext) and Kelime_Defteri/Sent (Save_Backup.Share), but a file received from
 * someone else can be anywhere, so the whole external storage is searched.
 */
public class List_file_finder {

    /**
     * Returns every .txt file whose second line is exactly "tkd_backup", the mark written after
     * the warning line of a backup. Hidden folders are skipped. Files in one folder come in name
     * order, before those of its subfolders.
     */
    public static ArrayList<File> getFileList() {
        ArrayList<File> file_list = new ArrayList<>();
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard != null) {
            search(sdCard, file_list);
        }
        return file_list;
    }

    private static void search(File dir, ArrayList<File> file_list) {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        ArrayList<File> dirs = new ArrayList<>();
        for (File file : files) {
            if (file.getName().startsWith(".")) continue;
            if (file.isDirectory()) {
                dirs.add(file);
            } else if (file.getName().toLowerCase().endsWith(".txt") && isBackup(file)) {
                file_list.add(file);
            }
        }
        for (File sub : dirs) {
            search(sub, file_list);
        }
    }

    /**
     * Reads only the first two lines: a warning line, then "tkd_backup".
     */
    private static boolean isBackup(File file) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            reader.readLine(); // warning line of the backup file
            String tkd_backup_line = reader.readLine();
            return "tkd_backup".equals(tkd_backup_line);
        } catch (Exception e) {
            return false;
        }
    }
}
