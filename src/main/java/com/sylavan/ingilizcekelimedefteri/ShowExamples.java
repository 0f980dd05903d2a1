/*
 * Shows up to twenty English–Turkish example sentences for the text held in Variables.word.
 * onCreate cleans that text into lowercase words, and Examples gets each word's space-separated
 * list of sentence keys from a local SharedPreferences cache or from the "links" node in Firebase,
 * counting down numberOfResults as each answer comes in. When the count reaches zero,
 * afterInitilize ranks the keys by how many words share them and fetches the top ones from
 * "sentences". It fills the list once the last reply arrives. Each sentence is stored as
 * "english<TAB>turkish". If no key is found, the lookup restarts with the first word shortened by
 * one letter, and the screen closes once that word is three letters or fewer.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * {@link ShowExamples} İngilizce-Türkçe örnek cümlelerin gösterildiği aktivite.
 */
public class ShowExamples extends AppCompatActivity {

    /**
     * Cap on how many sentence fetches afterInitilize starts in total, across every frequency
     * level.
     */
    private static int NUMBER_OF_SENTENCES = 20;
    /**
     * Read from the "theme" preference: 0 picks the dark style, 1 the default style, and any other
     * value leaves the manifest theme.
     */
    int theme = 1;
    Context context = this;
    Toast toast;
    SharedPreferences veri_example, veri_sozluk;
    /**
     * Preference file that caches each word's key list, so repeated searches skip the "links"
     * lookup.
     */
    static final String filename_example = "dosya_example";
    static final String filename = "dosya_sozluk";
    SharedPreferences.Editor editor_example, editor_sozluk;
    SimpleAdapter adapter;
    ListView sentences;
    /**
     * Raw sentence values in the order the database replies arrive, each holding English and
     * Turkish separated by a tab.
     */
    List<String> enTrSentences;
    /**
     * words holds the cleaned search words, and results holds each word's key list at the same
     * index ("" when none).
     */
    String[] words, results;
    String searched;
    DatabaseReference myRef;
    /**
     * Countdown of word lookups still pending. afterInitilize later reuses it as the word count.
     */
    int numberOfResults;
    /**
     * warn becomes true when no key is shared by every word, or when a shortened retry was needed,
     * and it triggers the sentence_warn toast.
     */
    boolean warn = false, alwaysShow = false;
    CheckBox showAll;
    /**
     * Rows for the adapter with keys "en" and "tr", kept index-aligned with enTrSentences.
     */
    List<HashMap<String, String>> aList;
    ProgressDialog progressDialog;
    ConnectivityManager cm;
    NetworkInfo activeNetwork;
    /**
     * numberOfSentences counts fetches started, and numberOfSentencesResults counts sentence
     * replies still outstanding.
     */
    int numberOfSentences = 0, numberOfSentencesResults = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView, otherwise the layout
        // is inflated with the old style.
        veri_sozluk = getSharedPreferences(filename, 0);
        theme = veri_sozluk.getInt("theme", 1);
        if (theme == 0) {
            setTheme(R.style.MyWindowDarkTheme);
        } else if (theme == 1) {
            setTheme(R.style.MyWindowTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_examples);
        // Starts with an empty toast so Toast_goster always has a previous toast to cancel.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.yukleniyor));
        veri_example = getSharedPreferences(filename_example, 0);
        editor_example = veri_example.edit();
        editor_sozluk = veri_sozluk.edit();
        sentences = (ListView) findViewById(R.id.senteces);
        showAll = findViewById(R.id.show_all_id);
        alwaysShow = veri_sozluk.getBoolean("always_show_meanings", false);
        showAll.setChecked(alwaysShow);
        // Rebuilds every row from enTrSentences with either the translation or the tap hint. This
        // also hides rows that were revealed one by one by tapping.
        showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alwaysShow = showAll.isChecked();
                editor_sozluk.putBoolean("always_show_meanings", alwaysShow);
                editor_sozluk.commit();
                // aList stays null until all sentences have loaded, so toggling earlier only saves
                // the preference.
                if (aList != null && !aList.isEmpty()) {
                    int i = 0;
                    while (i < enTrSentences.size()) {
                        HashMap<String, String> aNote = new HashMap<String, String>();
                        aNote.put("en", enTrSentences.get(i).split("\t")[0]);
                        if (alwaysShow) {
                            // Index 1 assumes every stored sentence contains a tab.
                            aNote.put("tr", enTrSentences.get(i).split("\t")[1]);
                        } else {
                            aNote.put("tr", getString(R.string.anlam_icin_dokun));
                        }
                        aList.set(i, aNote);
                        i++;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        enTrSentences = new ArrayList<String>();
        // The dialog stays up until the adapter is set or the activity finishes.
        progressDialog.show();
        searched = Variables.word;
        // Only the first line is searched, e.g. "run fast\nhızlı koş" becomes "run fast".
        if (searched.contains("\n")) {
            try {
                searched = searched.split("\n")[0];
            } catch (Exception ex) {
                searched = "";
            }
        }
        // Locale.ENGLISH keeps "I" lowercasing to "i" rather than the Turkish dotless form. The
        // listed punctuation is removed, e.g. "Hello, World!" becomes "hello world".
        searched = searched.toLowerCase(Locale.ENGLISH).replaceAll("[.,\"!?:;^+%&()=*]", "");
        searched = bastan_soldan_bosluk_sil(searched);
        // Collapses runs of spaces so the split yields no empty words, e.g. "a   b" becomes "a  b"
        // on the first pass and "a b" on the next.
        while (searched.contains("  ")) {
            searched = searched.replace("  ", " ");
        }
        if (searched.contains(" ")) {
            words = searched.split(" ");
        } else {
            words = new String[1];
            words[0] = searched;
        }
        // Starts the countdown at one per word.
        numberOfResults = words.length;
        results = new String[numberOfResults];
        myRef = FirebaseDatabase.getInstance().getReference().child("examples2");
        boolean network_on;
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        activeNetwork = cm.getActiveNetworkInfo();
        network_on = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // Input left empty after cleaning, such as punctuation only, closes the screen without any
        // message.
        if (words[0].equals("")) {
            progressDialog.dismiss();
            finish();
        } else if (network_on) {
            Examples();
        } else {
            Toast_goster(getString(R.string.internet_uyari));
            progressDialog.dismiss();
            finish();
        }
    }

    /**
     * Resolves each word's key list from the cache or from examples2/links/<word> and caches
     * fetched values. Every answered word decrements numberOfResults, and whichever answer brings
     * it to zero calls afterInitilize. Cached hits decrement synchronously, so when every word is
     * cached, afterInitilize runs inside this loop.
     */
    void Examples() {
        try {
            for (int ix = 0; ix < results.length; ix++) {
                // A final copy is needed so the anonymous listener writes the right slot.
                final int index = ix;
                if (words[index].equals("")) {
                    results[index] = "";
                    numberOfResults--;
                } else {
                    results[index] = veri_example.getString(words[index], "");
                    // An empty cached value counts as not cached, so words with no stored list are
                    // queried again.
                    if (results[index].equals("")) {
                        myRef.child("links").child(words[index]).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                try {
                                    if (dataSnapshot.exists()) {
                                        // Only existing nodes are cached. A missing word keeps ""
                                        // and still counts as answered below.
                                        results[index] = dataSnapshot.getValue(String.class);
                                        editor_example.putString(words[index], results[index]);
                                        editor_example.commit();
                                    }
                                    numberOfResults--;
                                    if (numberOfResults == 0) {
                                        afterInitilize();
                                    }
                                } catch (Exception ex) {
                                    // The numeric prefix in each error toast shows which stage
                                    // threw: "1" for the loop, "2" for a link reply, "3" for
                                    // ranking.
                                    Toast_goster("2 " + ex);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });
                    } else {
                        numberOfResults--;
                        if (numberOfResults == 0) {
                            afterInitilize();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Toast_goster("1 " + ex);
        }
    }

    /**
     * Removes trailing and then leading spaces only, e.g. "  hi " becomes "hi". An empty or
     * all-space string makes charAt throw, and the catch returns "".
     */
    String bastan_soldan_bosluk_sil(String data) {
        try {
            while (data.charAt(data.length() - 1) == ' ') {
                data = data.substring(0, data.length() - 1);
            }
            while (data.charAt(0) == ' ') {
                data = data.substring(1, data.length());
            }
            return data;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Counts how many key lists contain each key. For example, "red car" with lists "k1 k2" and
     * "k2 k3" gives k1=1, k2=2, k3=1. It then starts sentence fetches from the highest count down:
     * first k2, then k1 and k3, until the cap is reached. A key repeated inside one list counts
     * once per repetition.
     */
    void afterInitilize() {
        try {
            Map<String, Integer> map = new HashMap<String, Integer>();
            String[] list;
            for (String result : results) {
                if (result.contains(" ")) {
                    list = result.split(" ");
                    for (String key : list) {
                        if (map.containsKey(key)) {
                            map.put(key, map.get(key) + 1);
                        } else {
                            map.put(key, 1);
                        }
                    }
                } else {
                    // Words with no key list ("") add nothing to the counts.
                    if (!result.equals("")) {
                        if (map.containsKey(result)) {
                            map.put(result, map.get(result) + 1);
                        } else {
                            map.put(result, 1);
                        }
                    }
                }
            }
            // The word count is the highest count a key can reach through distinct words.
            numberOfResults = results.length;
            // For example, "red xyz" where xyz has no list gives a maximum of 1 against 2 words,
            // so the warning is shown.
            if (!map.containsValue(numberOfResults)) {
                warn = true;
            }
            for (int integer = numberOfResults; integer > 0 && numberOfSentences < NUMBER_OF_SENTENCES; integer--) {
                if (map.containsValue(integer)) {
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        // The break only leaves the key loop, but the outer loop condition also
                        // stops once the cap is hit.
                        if (numberOfSentences >= NUMBER_OF_SENTENCES) {
                            break;
                        } else {
                            if (map.get(key) == integer) {
                                numberOfSentences++;
                                // Each chosen key's sentence is read once from sentences/<key>.
                                myRef.child("sentences").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // Appends in reply order, so the displayed order can
                                        // differ from the frequency ranking.
                                        enTrSentences.add(dataSnapshot.getValue(String.class));
                                        // The outstanding total is added after the loop below has
                                        // started every fetch, and these replies are handled after
                                        // this method returns.
                                        numberOfSentencesResults--;
                                        if (numberOfSentencesResults == 0) {
                                            // Rows are built only once the last sentence reply has
                                            // arrived.
                                            aList = new ArrayList<HashMap<String, String>>();
                                            HashMap<String, String> aNote;
                                            int i = 0;
                                            while (i < enTrSentences.size()) {
                                                aNote = new HashMap<String, String>();
                                                aNote.put("en", enTrSentences.get(i).split("\t")[0]);
                                                if (alwaysShow) {
                                                    aNote.put("tr", enTrSentences.get(i).split("\t")[1]);
                                                } else {
                                                    aNote.put("tr", getString(R.string.anlam_icin_dokun));
                                                }
                                                aList.add(aNote);
                                                i++;
                                            }
                                            String[] from = {"en", "tr"};
                                            int[] to = {R.id.en, R.id.tr};
                                            if (warn) {
                                                Toast_goster(getString(R.string.sentence_warn));
                                            }
                                            // SimpleAdapter binds the "en" and "tr" values to
                                            // R.id.en and R.id.tr in each cumle_item row.
                                            adapter = new SimpleAdapter(ShowExamples.this, aList, R.layout.cumle_item, from, to);
                                            sentences.setAdapter(adapter);
                                            try {
                                                progressDialog.dismiss();
                                            } catch (Exception ignored) {
                                            }
                                            // A tap reveals that row's Turkish. The same position
                                            // indexes enTrSentences and aList.
                                            sentences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    HashMap<String, String> aNote = new HashMap<String, String>();
                                                    aNote.put("en", enTrSentences.get(position).split("\t")[0]);
                                                    aNote.put("tr", enTrSentences.get(position).split("\t")[1]);
                                                    aList.set(position, aNote);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                            // Returning true consumes the long press, so the tap
                                            // listener does not also reveal the row.
                                            sentences.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                    final String[] couple = enTrSentences.get(position).split("\t");
                                                    AlertDialog.Builder ab = new AlertDialog.Builder(context);
                                                    View view_example = View.inflate(context, R.layout.long_click_example_view, null);
                                                    TextView en = (TextView) view_example.findViewById(R.id.en_sentence);
                                                    TextView tr = (TextView) view_example.findViewById(R.id.tr_sentence);
                                                    en.setText(couple[0]);
                                                    tr.setText(couple[1]);
                                                    ab.setView(view_example);
                                                    // Copies English and Turkish joined by a newline.
                                                    ab.setPositiveButton(getString(R.string.copy_both), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                ClipData clip = ClipData.newPlainText("label", couple[0].concat("\n").concat(couple[1]));
                                                                clipboard.setPrimaryClip(clip);
                                                                Toast_goster(getString(R.string.copied));
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    });
                                                    // Copies the English sentence only.
                                                    ab.setNegativeButton(getString(R.string.copy_en), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                ClipData clip = ClipData.newPlainText("label", couple[0]);
                                                                clipboard.setPrimaryClip(clip);
                                                                Toast_goster(getString(R.string.copied));
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    });
                                                    // Copies the Turkish sentence only.
                                                    ab.setNeutralButton(getString(R.string.copy_tr), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                                ClipData clip = ClipData.newPlainText("label", couple[1]);
                                                                clipboard.setPrimaryClip(clip);
                                                                Toast_goster(getString(R.string.copied));
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    });
                                                    ab.create().show();
                                                    return true;
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                    }
                                });
                            }
                        }
                    }
                }
            }
            // Publishes how many sentence replies to wait for.
            numberOfSentencesResults += numberOfSentences;
            // Zero fetches means no key was found for any word.
            if (numberOfSentences == 0) {
                warn = true;
                // Gives up once the first word is three characters or shorter.
                if (words[0].length() <= 3) {
                    Toast_goster(getString(R.string.cumle_bulunamadi));
                    progressDialog.dismiss();
                    finish();
                } else {
                    // Retries with only the first word minus its last letter, e.g. "running"
                    // becomes "runnin". The lookup is repeated until something is found or the
                    // length limit is reached.
                    String text = words[0];
                    words = new String[1];
                    words[0] = text.substring(0, text.length() - 1);
                    numberOfResults = words.length;
                    results = new String[numberOfResults];
                    Examples();
                }
            }
        } catch (Exception ex) {
            Toast_goster("3 " + ex);
        }
    }

    //Toast nesnesiyle mesaj gösterimi
    void Toast_goster(String data) {
        // Cancelling first makes a new message replace the visible one instead of queueing behind
        // it.
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT);
        toast.show();
    }
}
