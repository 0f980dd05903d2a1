/*
 * Imports a word-list backup file that the activity receives as an intent data URI. onCreate
 * applies the saved theme, opens both databases and reads the file's second line to check for the
 * backup marker. If the marker is missing, it shows an error and finishes. Otherwise a dialog that
 * cannot be dismissed asks for confirmation. On approval, Save_list_files rereads the file in the
 * background, creates a list named by the third line, parses each remaining line as a JSON word
 * entry and inserts the accepted words together. onDestroy closes the databases the task writes
 * to.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Save_Word_List extends AppCompatActivity {

    Intent intent;
    Context context = this;
    Uri data;

    Data_source dataSource;
    Data_source_Lists dataSourceLists;

    /**
     * Preferences file shared with other screens; only the "theme" key is read here.
     */
    static final String filename = "dosya_sozluk";
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    /**
     * 0 selects the dark theme and 1 the light theme; any other stored value leaves the manifest
     * theme in place.
     */
    int theme = 1;

    ProgressDialog progressDialog;

    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate, or the chosen style is not applied to the
        // window.
        veri_sozluk = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        theme = veri_sozluk.getInt("theme", 1);
        if (theme == 0) {
            setTheme(R.style.MyWindowDarkTheme);
        } else if (theme == 1) {
            setTheme(R.style.MyWindowTheme);
        }
        super.onCreate(savedInstanceState);

        // An empty placeholder is created so that Toast_goster can always call cancel on an
        // existing toast.
        toast = Toast.makeText(getApplicationContext(),
                "", Toast.LENGTH_SHORT);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.yukleniyor));

        dataSource = new Data_source(context);
        dataSource.open();

        dataSourceLists = new Data_source_Lists(Save_Word_List.this);
        dataSourceLists.open();

        intent = getIntent();
        data = intent.getData();

        BufferedReader reader;
        InputStream inputStream;
        String line;
        // Stays false unless the second line is exactly "tkd_backup". A missing URI, an unreadable
        // stream or a file with fewer than two lines (a null line) throws, and the empty catch
        // leaves it false.
        boolean kontrol = false;
        try {
            inputStream = getContentResolver().openInputStream(data);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            line = reader.readLine(); //dummy line
            line = reader.readLine();
            reader.close();
            if (line.equals("tkd_backup")) {
                kontrol = true;
            }
        } catch (Exception e) {
        }
        if (!kontrol) {
            Toast_goster(getString(R.string.desteklenmeyen_format));
            PackageManager pm = getPackageManager();
            // Clears any "always open with" default the user set for this app, so later
            // unsupported files are not routed here automatically.
            pm.clearPackagePreferredActivities(getPackageName());
            finish();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.kaydedilsinmi));
        dialog.setPositiveButton(getString(R.string.kaydet),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The file is reopened and parsed off the main thread; the check above
                        // only read its first two lines.
                        new Save_list_files().execute();
                    }
                });
        dialog.setNegativeButton(getString(R.string.vazgec),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    void Toast_goster(String yazi) {
        // Cancelling the previous toast first makes rapid messages replace each other instead of
        // queueing.
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(),
                yazi, Toast.LENGTH_SHORT);
        toast.show();
    }

    private class Save_list_files extends AsyncTask<Void, Void, Void> {

        /**
         * Read in onPostExecute to choose between the error path and the success path.
         */
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            BufferedReader reader;
            InputStream inputStream;
            String line;
            List<word_obj> kelime_array = null;
            try {
                kelime_array = new ArrayList<word_obj>();
                inputStream = getContentResolver().openInputStream(data);
                reader = new BufferedReader(new InputStreamReader(inputStream));
                line = reader.readLine(); //dummy line
                line = reader.readLine();
                if (line.equals("tkd_backup")) {
                    line = reader.readLine();
                    String list_exists_name = line;
                    // The third line names the new list. The id returned by get_last_id right
                    // after the insert is attached to every word from this file.
                    dataSourceLists.add_list(list_exists_name);
                    int id = dataSourceLists.get_last_id();
                    word_obj kelime = null;
                    while ((line = reader.readLine()) != null) {
                        String kelime_ing = null;
                        String kelime_tr = null;
                        JSONArray array_string_tr = null;
                        int color = 0;
                        try {
                            JSONArray jsonArray = new JSONArray(line);
                            kelime_ing = jsonArray.getString(0);
                            kelime_tr = jsonArray.getString(1);
                            array_string_tr = new JSONArray(
                                    kelime_tr);
                            color = jsonArray.getInt(2);
                            // A word is kept only if its translation array holds a positive
                            // multiple of three entries: for example, 3 or 6 entries are accepted,
                            // while 0, 4 or 5 are rejected.
                            if (array_string_tr.length() % 3 == 0
                                    && array_string_tr.length() > 2) {
                                kelime = new word_obj(id, kelime_ing,
                                        kelime_tr, color);
                                kelime_array.add(kelime);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If the translations parsed but a later step failed, for example a
                            // missing or non-numeric color at index 2, the word is still kept with
                            // color 0. If the line itself is not JSON, array_string_tr stays null
                            // and the line is skipped.
                            if (array_string_tr != null && array_string_tr.length() % 3 == 0
                                    && array_string_tr.length() > 2) {
                                kelime = new word_obj(id, kelime_ing,
                                        kelime_tr, 0);
                                kelime_array.add(kelime);
                            }
                        }
                    }
                } else {
                    hata = true;
                }
                reader.close();
                // Words are written in one call after the whole file has been read. On the
                // marker-mismatch branch the list is empty.
                dataSource.addListOfWords(kelime_array);
            } catch (FileNotFoundException e) {
                hata = true;
                e.printStackTrace();
            } catch (Exception e) {
                // A null marker line or any failure while reading or inserting ends up here.
                hata = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The null check matters because onDestroy sets progressDialog to null, and the task
            // can finish after that.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (hata) {
                Toast_goster(getString(R.string.desteklenmeyen_format));
                PackageManager pm = getPackageManager();
                pm.clearPackagePreferredActivities(getPackageName());
                finish();
            } else {
                Toast_goster(getString(R.string.kaydedildi));
                finish();
                // The list screen is started through its custom action string rather than a class
                // reference.
                Intent intent = new Intent(
                        "com.sylavan.ingilizcekelimedefteri.LISTELER");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog here keeps a still-visible dialog from outliving its activity's
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A failure while closing either data source is ignored, so super.onDestroy still runs.
        try {
            dataSource.close();
            dataSourceLists.close();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
