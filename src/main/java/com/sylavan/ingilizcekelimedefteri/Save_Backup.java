/*
 * Writes word lists and text into folders under Kelime_Defteri on external storage: an .xls sheet
 * built with Apache POI for the Excel export, and plain text files for backups and for sharing.
 * Each method creates its folder with mkdirs first and overwrites any file of the same name. The
 * two text methods split the text on the system line separator and hand the pieces to Save, which
 * joins them with "\n".
 */
package com.sylavan.ingilizcekelimedefteri;

import android.os.Environment;

import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;

public class Save_Backup {

	public static void ExportExcel(String name, List<word_obj> wordArrayList) {
		String dirName = "";
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			dirName = sdCard.getAbsolutePath() + "/Kelime_Defteri/Excel";
			File dir = new File(dirName);
			new File(dirName).mkdirs();
			File file2 = new File(dir, name);
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet1 = wb.createSheet("Sheet1");
			HSSFRow row1 = sheet1.createRow(0);

			// def_count_max tracks the largest number of meaning groups of any word, to size the
			// header row; each group is three JSON entries, e.g. 7 entries count as 2 groups.
			int def_count_max = 0, def_count;
			for (int i = 0; i < wordArrayList.size(); i++) {
				HSSFRow row = sheet1.createRow(i + 1);
				row.createCell(0).setCellValue(wordArrayList.get(i).getWord());
				JSONArray jArray = new JSONArray(wordArrayList.get(i).getDef());
				def_count = jArray.length() / 3;
				if (def_count_max < def_count) def_count_max = def_count;
				for (int j = 0; j < jArray.length() / 3; j++) {
					// Cell 1 + j gets the first two entries of group j, e.g. group 1 uses entries
					// 3 and 4.
					row.createCell(1 + j).setCellValue(jArray.getString(3 * j) + " " + jArray.getString(3 * j + 1));
				}
			}
			// POI column widths are in 1/256 of a character, so 6000 is about 23 characters and
			// 7000 about 27.
			sheet1.setColumnWidth(0, 6000); // Terms column width
			// The header is written after the rows because the number of meaning columns is known
			// only then.
			row1.createCell(0).setCellValue("Terms");
			for (int j = 0; j < def_count_max; j++) {
				row1.createCell(1 + j).setCellValue("Meanings");
				sheet1.setColumnWidth(1 + j, 7000);
			}

			FileOutputStream fileOutputStream = new FileOutputStream(file2, false);
			wb.write(fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) {
			// Any failure, invalid JSON included, is only printed, and the export stops at that
			// point.
			System.out.println(e.toString());
		}
	}

	public static boolean Savetext(String fileName, String text) {
		File sdCard = Environment.getExternalStorageDirectory();
		String dirName = sdCard.getAbsolutePath() + "/Kelime_Defteri/Backup";
		File dir = new File(dirName);
		new File(dirName).mkdirs();
		// The path is the folder string with fileName appended and no separator added, e.g.
		// "/b.txt" gives .../Backup/b.txt.
		File file2 = new File(dir + fileName);
		String l = System.getProperty("line.separator");
		String space = "" + text;
		// String.split drops trailing empty strings, so trailing blank lines are not written back;
		// "" + text turns null into "null".
		String[] Array = space.split(l);
		return Save(file2, Array);
	}

	public static void Share(String fileName, String text) {
		File sdCard = Environment.getExternalStorageDirectory();
		String dirName = sdCard.getAbsolutePath() + "/Kelime_Defteri/Sent";
		File dir = new File(dirName);
		new File(dirName).mkdirs();
		// Unlike Savetext, File(dir, fileName) puts the file inside Sent; the result of Save is
		// ignored.
		File file2 = new File(dir, fileName);
		String l = System.getProperty("line.separator");
		String space = "" + text;
		String[] Array = space.split(l);
		Save(file2, Array);
	}

	/**
	 * Overwrites the file. Entries are joined with "\n" and no newline is written after the last
	 * one. Returns false when the file could not be written.
	 */
	public static boolean Save(File file, String[] data) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			for (int i = 0; i < data.length; i++) {
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				fos.write(data[i].getBytes());
				if (i < data.length - 1) {
					fos.write("\n".getBytes());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The finally block closes the stream after both success and a write failure; an error
			// on close is only printed.
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
