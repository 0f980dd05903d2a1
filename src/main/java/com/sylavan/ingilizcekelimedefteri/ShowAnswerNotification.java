/*
 * Shows one word and its meanings in a dialog, records the word as asked, and then rebuilds the
 * stored set of word ids kept under notificationWordsSet. onCreate picks the word either from
 * Variables.clickedId or from the id saved in preferences. It wires the dialog's accent buttons,
 * examples button, learned checkbox and buttons to the shared preferences, the Data_source
 * database and VoiceClass. The activity finishes when the dialog is cancelled or the activity
 * stops, and onDestroy releases the database and speech resources. Taskclass starts after the
 * dialog is shown, filters each studied list in the background and saves the chosen ids on the
 * main thread.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowAnswerNotification extends AppCompatActivity {
    /**
     * Name of the private preferences file that every setting and key in this activity is read
     * from and written to.
     */
    static final String filename = "dosya_sozluk";
    SharedPreferences.Editor editor_sozluk;
    SharedPreferences veri_sozluk;
    ConnectivityManager cm;
    Data_source dataSource;
    Set<String> calisilan_listeler;
    Set<String> secilen_kelimeler;
    int theme = 1;
    Context context = this;
    int ezber_secimi;
    int length_of_words;
    Toast toast;
    word_obj word;
    String memorize = "";
    VoiceClass voiceClass;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Get default values
        veri_sozluk = getSharedPreferences(filename, MODE_PRIVATE);
        // The theme is applied before super.onCreate so the window picks it up; 0 selects the dark
        // style, 1 the default one, and any other stored value sets neither.
        theme = veri_sozluk.getInt("theme", 1);
        if (theme == 0) {
            setTheme(R.style.MyWindowDarkTheme);
        } else if (theme == 1) {
            setTheme(R.style.MyWindowTheme);
        }
        super.onCreate(savedInstanceState);

        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        dataSource = new Data_source(context);
        // The database stays open for the whole activity because the checkbox listener and
        // Taskclass both use it; onDestroy closes it.
        dataSource.open();

        editor_sozluk = veri_sozluk.edit();
        voiceClass = new VoiceClass(context, veri_sozluk, editor_sozluk);

        String wordIdString = veri_sozluk.getString("wordIdString", "1");

        // A clickedId of -1 means no word was handed over, so the id saved under wordIdString is
        // used (default "1"); otherwise the handed-over id is used and then reset to -1, so a
        // later launch falls back to the stored id.
        if (Variables.clickedId == -1) {
            word = dataSource.get_word_via_id(Integer.parseInt(wordIdString));
        } else {
            word = dataSource.get_word_via_id(Variables.clickedId);
            wordIdString = "" + Variables.clickedId; // the shown word is the one recorded as asked
            Variables.clickedId = -1;
        }
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        /** Cevaplanmış soruları kayıt etmeye yaran kodlar **/
        Set<String> asked_words = new HashSet<>(veri_sozluk.getStringSet("asked_words_id", new HashSet<String>()));
        // The set returned by getStringSet is copied into a new HashSet first, because Android
        // does not allow changing the returned instance; adding an id already present leaves the
        // set unchanged.
        asked_words.add(wordIdString);
        editor_sozluk.putStringSet("asked_words_id", asked_words);
        editor_sozluk.commit();
        // ezber_secimi and calisilan_listeler drive the filtering in Taskclass; an empty list set
        // yields an empty pool.
        ezber_secimi = veri_sozluk.getInt("ezber_secimiNoti", 0);
        calisilan_listeler = veri_sozluk.getStringSet("calisilan_listelerNoti", new HashSet<String>());
        secilen_kelimeler = new HashSet<>();

        /** Main Bolümü **/
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View mView = View.inflate(context, R.layout.show_answer_view, null);
        TextView question = (TextView) mView.findViewById(R.id.title_answer);
        TextView meanings = (TextView) mView.findViewById(R.id.meanings);
        CheckBox ezber_checkbox = (CheckBox) mView.findViewById(R.id.learned_check);
        ImageView show_example_btn = (ImageView) mView.findViewById(R.id.show_example);
        final AppCompatImageButton[] flags = new AppCompatImageButton[4];
        flags[0] = (AppCompatImageButton) mView.findViewById(R.id.us_flag);
        flags[1] = (AppCompatImageButton) mView.findViewById(R.id.uk_flag);
        flags[2] = (AppCompatImageButton) mView.findViewById(R.id.au_flag);
        flags[3] = (AppCompatImageButton) mView.findViewById(R.id.android_tts);
        for (AppCompatImageButton f : flags) {
            f.setAlpha(0.4f);
        }
        // The stored index addresses flags directly, so it has to stay within 0..3; the listeners
        // below only write their own positions.
        int accent_index = veri_sozluk.getInt("accent_index", 0);
        flags[accent_index].setAlpha(1f);
        for (int pos = 0; pos < 4; pos++) {
            final int position = pos;
            // Each listener captures its own final position, dims all four buttons, highlights the
            // clicked one, commits the choice, and reads it back to speak the word in that accent.
            flags[pos].setOnClickListener(v -> {
                for (AppCompatImageButton e : flags) {
                    e.setAlpha(0.4f);
                }
                v.setAlpha(1f);
                editor_sozluk.putInt("accent_index", position);
                editor_sozluk.commit();
                int accentIndex = veri_sozluk.getInt("accent_index", 0);
                voiceClass.speakAccentWithTerm(word.getWord(), accentIndex, -1.0f);
            });
        }
        show_example_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word is passed in the static Variables.word field rather than as an intent
                // extra.
                Variables.word = word.getWord();
                startActivity(new Intent("com.sylavan.ingilizcekelimedefteri.SHOWEXAMPLES"));
            }
        });

        // An empty word text shows a warning title and a prompt instead of meanings.
        if (word.getWord().equals("")) {
            question.setText(getString(R.string.dikkat));
            meanings.setText(getString(R.string.kelime_ekleyin));
        } else {
            question.setText(word.getWord());
            meanings.setText(satirlastir(word.getDef()));
        }
        builder.setView(mView);
        builder.setPositiveButton(getString(R.string.openApp), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is cancelled and the activity finished before the app's launch intent
                // is started; any failure is shown as a toast.
                dialog.cancel();
                finish();
                try {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(launchIntent);
                } catch (Exception e) {
                    Toast_goster(e.toString());
                }
            }
        });

        // The box is checked before its listener is attached, so showing an already learned word
        // does not write to the database.
        if (word.getEzber() == 1) {
            ezber_checkbox.setChecked(true);
        }
        ezber_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Ticking stores 1 and unticking stores 0, whatever the word's earlier value was,
                // and the change is saved at once.
                if (isChecked) {
                    word.setEzber(1);
                } else {
                    word.setEzber(0);
                }
                dataSource.update_word(word);
                Toast_goster(getString(R.string.isaretlendi));
            }
        });
        builder.setNegativeButton(getString(R.string.cikis),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // The negative button ends up here, as does a back press or an outside touch on a
        // cancelable dialog, so closing the dialog always closes the activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    finish();
                } catch (Exception e) {

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The pool rebuild starts only once the dialog is showing, and its progress dialog appears
        // on top of it.
        new Taskclass().execute();
    }

    /**
     * Cancelling the previous toast first keeps quick successive messages from queueing behind
     * each other.
     */
    void Toast_goster(String text) {
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Parses the definition as a JSON array of triples and keeps the first two items of each
     * triple: the first pair goes on the opening line and each later pair on its own line. For
     * example ["a","b","c","d","e","f"] gives "a b \nd e", since length/3 is 2 and the loop runs
     * once with i = 1. A trailing incomplete triple is dropped, and if an item of the first pair
     * is missing, the text ends early.
     */
    String satirlastir(String original) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(original);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder builder = new StringBuilder();

        int length = jsonArray.length();
        try {
            builder.append(jsonArray.get(0) + " ");
            builder.append(jsonArray.get(1) + " ");
            for (int i = 1; i < length / 3; i++) {
                builder.append("\n" + jsonArray.get(3 * i) + " ");
                builder.append(jsonArray.get(3 * i + 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    @Override
    protected void onStop() {
        // Finishing on stop means the activity does not stay in the background once it is hidden.
        finish();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Failures while releasing resources are ignored, so super.onDestroy still runs.
        try {
            dataSource.close();
            voiceClass.shutDown();
        } catch (Exception e) {

        }
        super.onDestroy();

    }

    /**
     * Runs once per onCreate: it fills secilen_kelimeler off the main thread and leaves saving to
     * onPostExecute.
     */
    private class Taskclass extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        int secili_altbilgi;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(false);
            // The user cannot dismiss the progress dialog; only onCancelled or onPostExecute
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<word_obj> words;
                boolean includeAll = false;
                // An ezber_secimi of 2 accepts every word whatever its ezber value; any other
                // value accepts only words whose ezber equals it.
                if (ezber_secimi == 2) {
                    includeAll = true;
                }
                // List ids are stored as strings, and each list reads its selection mode from its
                // own secili_altbilgiNoti key. Ids from several lists merge into one set, so
                // duplicates collapse.
                for (String list : calisilan_listeler) {
                    int LIST = Integer.parseInt(list);
                    words = dataSource.get_all_words_in_a_list(LIST);
                    int length = words.size();
                    secili_altbilgi = veri_sozluk.getInt("secili_altbilgiNoti" + LIST, 0);
                    // Mode 0 takes every matching word except those with ezber 3.
                    if (secili_altbilgi == 0) {
                        int ezb;
                        for (int i = 0; i < length; i++) {
                            ezb = words.get(i).getEzber();
                            if (ezber_secimi == ezb || includeAll) {
                                if (ezb != 3)
                                    secilen_kelimeler.add("" + words.get(i).getId());
                            }
                        }
                    } else if (secili_altbilgi == 1) {
                        // Mode 1 walks forward and stops after bastan_kacNoti matches: with a
                        // count of 2 and matches at positions 1, 3 and 4, the ids at 1 and 3 are
                        // kept. A count of 0 or less never equals sayac, so every match is kept.
                        int sayac = 0;
                        int adet_kelime = veri_sozluk.getInt("bastan_kacNoti" + LIST, 1);
                        int ezb = -1;
                        for (int i = 0; i < length; i++) {
                            ezb = words.get(i).getEzber();
                            if (ezber_secimi == ezb || includeAll) {
                                secilen_kelimeler.add("" + words.get(i).getId());
                                sayac++;
                                if (sayac == adet_kelime) {
                                    break;
                                }
                            }
                        }

                    } else if (secili_altbilgi == 2) {
                        // Mode 2 does the same from the end using sondan_kacNoti: with a count of
                        // 2 and the same matches, positions 4 and 3 are kept. The ezber 3 check
                        // appears only in mode 0.
                        int sayac = 0;
                        int adet_kelime = veri_sozluk.getInt("sondan_kacNoti" + LIST, 1);
                        int ezb = -1;
                        for (int i = length - 1; i >= 0; i--) {
                            ezb = words.get(i).getEzber();
                            if (ezber_secimi == ezb || includeAll) {
                                secilen_kelimeler.add("" + words.get(i).getId());
                                sayac++;
                                if (sayac == adet_kelime) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read keeps the stored pool instead of saving a partial one.
                cancel(false);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Any error while dismissing is ignored.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Both branches save the set with a synchronous commit, so an empty result clears
                // the stored pool. After a non-empty save the field gets a fresh set, so later
                // additions do not touch the instance handed to the editor.
                length_of_words = secilen_kelimeler.size();
                if (length_of_words == 0) {
                    editor_sozluk.putStringSet("notificationWordsSet", secilen_kelimeler);
                    editor_sozluk.commit();
                } else {
                    editor_sozluk.putStringSet("notificationWordsSet", secilen_kelimeler);
                    editor_sozluk.commit();
                    secilen_kelimeler = new HashSet<>();
                }
            } catch (Exception e) {
                // A save failure is shown as a toast and returns before the progress dialog is
                // dismissed.
                Toast_goster(e.toString());
                return;
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

    }
}
