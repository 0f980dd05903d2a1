/*
 * Runs a flashcard study screen: a full-screen dialog lets the user choose word lists, a
 * memorisation filter and a per-list range, then a ViewPager shows one card per chosen word plus a
 * closing summary page. Taskclass collects the matching word ids into secilen_kelimeler and
 * records them in the state store, while ContinueTask instead rebuilds an earlier session from
 * that store; both end in onPostExecuteStartingTask, which attaches the pager adapter. The adapter
 * draws words from the pool lazily as pages are created, records each slot's position and visible
 * side, and flips cards with a two-part animation. Auto-play alternates flip and advance steps
 * driven either by CountDownTimers or by the speech callbacks of voiceClass, and the play/pause
 * menu item visibility acts as the running flag. Settings and the resume pointer live in the
 * "dosya_sozluk" SharedPreferences.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.lists_db.list_obj;
import com.sylavan.ingilizcekelimedefteri.state_db.DataSourceState;
import com.sylavan.ingilizcekelimedefteri.state_db.StateObj;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Most screen state is package-visible fields that the two static AsyncTask subclasses read and
 * write through their weak references, so the tasks depend on the field layout kept here.
 */
public class Flashcards extends AppCompatActivity {
    Context context = this;
    /**
     * Builds a new deck: the blocking dialog appears first, the background step fills
     * secilen_kelimeler from every selected list, and the post step sizes the per-card arrays and
     * starts the pager. Holding the activity only weakly lets it be collected if it closes while
     * the task runs; every step checks it again.
     */
    private static class Taskclass extends AsyncTask<Void, Void, Void> {
        private WeakReference<Flashcards> ar;
        ProgressDialog progressDialog;
        public Taskclass(Flashcards activity) {
            ar = new WeakReference<>(activity);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final Flashcards activity = ar.get();
            if (activity != null && !activity.isFinishing()) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.yukleniyor));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            final Flashcards activity = ar.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    // ezber_secimi is set by the three radio buttons to 0, 1 or 2; with 2 every
                    // word passes the memorisation test, otherwise a word passes only when its
                    // ezber equals the selection.
                    boolean include_all = (activity.ezber_secimi == 2);
                    // calisilan_listeler_index stores positions in list_of_lists as strings, not
                    // list ids, so they are parsed back into indexes here.
                    for (String listIndex : activity.calisilan_listeler_index) {
                        int listItemIndex = Integer.parseInt(listIndex);
                        int list_id = activity.list_of_lists.get(listItemIndex).getId();
                        List<word_obj> secilen_listenin_wordleri = activity.dataSource.get_all_words_in_a_list(activity.list_of_lists.get(listItemIndex).getId());
                        int length_of_terms = secilen_listenin_wordleri.size();
                        // secili_altbilgi holds the range mode of each list position: 0 takes
                        // every matching word, 1 takes the first N matches, 2 takes the last N
                        // matches.
                        if (activity.secili_altbilgi[listItemIndex] == 0) {
                            for (int a = 0; a < length_of_terms; a++) {
                                int ezber;
                                word_obj secilen_word = secilen_listenin_wordleri.get(a);
                                ezber = secilen_word.getEzber();
                                if ((activity.ezber_secimi == ezber) || include_all) {
                                    // Only this branch leaves out words whose ezber is 3, even
                                    // when include_all is true.
                                    if (ezber != 3) {
                                        activity.secilen_kelimeler.add(secilen_word.getId());
                                    }
                                }
                            }
                        } else if (activity.secili_altbilgi[listItemIndex] == 1) { //bastan limit condition
                            // Falls back to 1 when no count was saved. The counter counts matches
                            // only, so for a count of 3 and ezber values 0,1,0,0,0 with
                            // ezber_secimi 0 the words at indexes 0, 2 and 3 are taken.
                            int bastan_kac = activity.veri_sozluk.getInt("bastan_kac" + list_id, 1);
                            int counter = 0, ezber;
                            word_obj secilen_word;
                            for (int a = 0; a < length_of_terms; a++) {
                                secilen_word = secilen_listenin_wordleri.get(a);
                                ezber = secilen_word.getEzber();
                                if ((activity.ezber_secimi == ezber) || include_all) {
                                    activity.secilen_kelimeler.add(secilen_word.getId());
                                    counter++;
                                    if (counter == bastan_kac) {
                                        break;
                                    }
                                }
                            }
                        } else if (activity.secili_altbilgi[listItemIndex] == 2) { // sondan limit condition
                            int sondan_kac = activity.veri_sozluk.getInt("sondan_kac"+list_id, 1);
                            List<Integer> ids = new ArrayList<>();
                            int counter = 0, ezber;
                            word_obj secilen_word;
                            // Walking from the end collects the last N matches; for a count of 2
                            // with matches at indexes 1, 3 and 4 it gathers 4 then 3.
                            for (int a = (length_of_terms - 1); a >= 0; a--) {
                                secilen_word = secilen_listenin_wordleri.get(a);
                                ezber = secilen_word.getEzber();
                                if ((activity.ezber_secimi == ezber) || include_all) {
                                    ids.add(secilen_word.getId());
                                    counter++;
                                    if (counter == sondan_kac) {
                                        break;
                                    }
                                }
                            }
                            // Reversing restores list order, so the example above is added as 3
                            // then 4.
                            Collections.reverse(ids);
                            for (int id: ids)
                                activity.secilen_kelimeler.add(id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                // The state rows are written with the starting side read again from preferences; a
                // failure here is ignored so the deck can still be shown.
                try {
                    int sorma_tercihi = activity.veri_sozluk.getInt("sorma_tercihi", 0);
                    activity.dataSourceState.insertListOfStates(DataSourceState.FLASHCARD_STATE_ID, sorma_tercihi, activity.secilen_kelimeler, null);
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // progressDialog stays null when the activity was already finishing in onPreExecute,
            // so the resulting exception is swallowed.
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            final Flashcards activity = ar.get();
            if (activity != null && !activity.isFinishing()) {
                // The deck size is fixed here; sirali_kelimeler and the other arrays below are
                // indexed by page position and filled later by the adapter.
                activity.length_of_words = activity.secilen_kelimeler.size();
                // With no matching words the screen closes at once and a toast explains why.
                if (activity.length_of_words == 0) {
                    activity.finish();
                    activity.Toast_goster(activity.getString(R.string.kelime_yok_uyari));
                } else {
                    activity.sirali_kelimeler = new word_obj[activity.length_of_words];
                    activity.sayilarin_sirasi = new int[activity.length_of_words];
                    activity.cardbutton = new Button[activity.length_of_words];
                    // Progress is scaled by 500 per card because onPageScrolled reports (position
                    // + offset) * 500; ten cards give a maximum of 5000.
                    activity.progressBar.setMax(activity.length_of_words * 500);
                    activity.duz = new boolean[activity.length_of_words];

                    // The shuffle and starting-side choices are copied to flashcard_ keys so
                    // ContinueTask can restore the same behaviour for this session.
                    activity.editor_sozluk.putBoolean("flashcard_shuffle_study_terms", activity.isShuffledList);
                    activity.editor_sozluk.putInt("flashcard_sorma_tercihi", activity.sorma_tercihi);
                    activity.editor_sozluk.apply();

                    // A fresh deck always opens on the first card.
                    activity.onPostExecuteStartingTask(0);
                }
            }
        }
    }

    /**
     * Restores an earlier session from the state store: rows that already have an order are placed
     * straight into their slots, rows still at the default order go back into the pool for the
     * adapter to draw, and currentPos picks the slot to reopen.
     */
    private static class ContinueTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Flashcards> ar;
        ProgressDialog progressDialog;
        /**
         * Index of the slot to show first; stays 0 if nothing was placed.
         */
        int currentPos;
        /**
         * Cleared by every failure path below; onPostExecute uses it to choose between starting
         * the pager and closing with a notice.
         */
        boolean canContinue = true;
        public ContinueTask(Flashcards activity) {
            ar = new WeakReference<>(activity);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final Flashcards activity = ar.get();
            if (activity != null && !activity.isFinishing()) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.yukleniyor));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            final Flashcards activity = ar.get();
            if (activity != null && !activity.isFinishing()) {
                try {
                    // An empty state list means there is nothing to resume.
                    activity.states = activity.dataSourceState.getStates(DataSourceState.FLASHCARD_STATE_ID);
                    if (activity.states.isEmpty()) {
                        canContinue = false;
                        return null;
                    } else {
                        // Builds an id list for getAllWordsWhereInId from the state rows; ids 4
                        // and 9 give "(4, 9, " and the trailing separator is cut below to give
                        // "(4, 9)".
                        StringBuilder condition = new StringBuilder().append("(");
                        for (StateObj state : activity.states) {
                            condition.append(state.getTermId()).append(", ");
                        }
                        int lastIndexComma = condition.lastIndexOf(", ");
                        condition.delete(lastIndexComma, (lastIndexComma + 2)).append(")");
                        SparseArray<word_obj> sparseArray = activity.dataSource.getAllWordsWhereInId(condition.toString());
                        // None of the stored ids still has a word, so the session cannot be
                        // rebuilt.
                        if (sparseArray.size() == 0) {
                            canContinue = false;
                            return null;
                        }
                        // The deck is sized by the words that still exist, so rows whose word was
                        // deleted are skipped and do not leave gaps.
                        activity.length_of_words = sparseArray.size();
                        activity.sirali_kelimeler = new word_obj[activity.length_of_words];
                        activity.sayilarin_sirasi = new int[activity.length_of_words];
                        activity.cardbutton = new Button[activity.length_of_words];
                        activity.progressBar.setMax(activity.length_of_words * 500);
                        activity.duz = new boolean[activity.length_of_words];

                        // Reads the flashcard_ copies written by Taskclass, not the values the
                        // list dialog edits.
                        activity.isShuffledList = activity.veri_sozluk.getBoolean("flashcard_shuffle_study_terms", true);
                        activity.sorma_tercihi = activity.veri_sozluk.getInt("flashcard_sorma_tercihi", 0);

                        // arrayCount is the next free slot. States are handled in the order
                        // getStates returns them; until the row of the saved term has been seen,
                        // currentPos follows each placed slot, so it ends on that term's slot.
                        // With placed rows A, B, C and B saved, currentPos becomes 0, then 1, and
                        // stays 1.
                        int arrayCount = 0;
                        boolean scanArray = false;
                        for (StateObj state : activity.states) {
                            int id = state.getTermId();
                            word_obj wordObj = sparseArray.get(id, null);
                            if (wordObj != null) {
                                // A non-default order means the adapter already drew this word
                                // into a slot in the earlier run.
                                if (state.getTermOrder() != DataSourceState.DEFAULT_ORDER) {
                                    if (!scanArray) {
                                        currentPos = arrayCount;
                                    }
                                    activity.sirali_kelimeler[arrayCount] = wordObj;
                                    activity.sayilarin_sirasi[arrayCount] = wordObj.getId();
                                    // A term state of 1 means the definition side was showing when
                                    // last saved, the same mapping the flip animation writes.
                                    activity.duz[arrayCount] = (state.getTermState() == 1);
                                    arrayCount++;
                                } else {
                                    // Words never drawn return to the pool, so the adapter fills
                                    // the remaining null slots from them as pages are created.
                                    activity.secilen_kelimeler.add(id);
                                }
                            }
                            // The check comes after placement so the saved term's own slot is the
                            // last one assigned to currentPos.
                            if (state.getTermId() == activity.currentStateTermId) {
                                scanArray = true;
                            }
                        }
                    }
                } catch (Exception ignored) {
                    // Any failure abandons the resume attempt rather than opening a partly filled
                    // deck.
                    canContinue = false;
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            final Flashcards activity = ar.get();
            if (activity != null && !activity.isFinishing()) {
                if (canContinue) {
                    activity.onPostExecuteStartingTask(currentPos);
                } else {
                    // Clearing the saved pointer keeps the continue button from being offered
                    // again for a session that cannot be rebuilt.
                    activity.currentStateTermId = -1;
                    activity.editor_sozluk.putInt("current_state_term_id_flashcard", activity.currentStateTermId);
                    activity.editor_sozluk.apply();
                    activity.toastShowCenter(activity.getString(R.string.no_term_previous));
                    activity.finish();
                }
            }
        }
    }

    // Fields
    SharedPreferences.Editor editor_sozluk;
    /**
     * Preferences file shared with the rest of the app; it is opened in attachBaseContext already
     * because that runs before onCreate.
     */
    SharedPreferences veri_sozluk;
    int theme=1;
    /**
     * timer drives auto-play steps and is replaced on each step; countDownTimer holds the latest
     * expand or collapse animation of the list dialog.
     */
    CountDownTimer timer=null,countDownTimer;
    static final String filename = "dosya_sozluk";
    Toolbar toolbar;
    ActionBar actionBar;
    ProgressBar progressBar;
    LinearLayout cardlayout;
    /**
     * One button per deck slot, set when the adapter creates the page and cleared in destroyItem,
     * so entries for far pages are null.
     */
    Button[] cardbutton;
    /**
     * During auto-play true means the next step flips the current card and false means it moves to
     * the next card; PauseTimer resets it to true.
     */
    boolean tick=true;
    ViewPager viewPager;
    AlertDialog alert11;
    int liste_sayisi, ezber_secimi;
    List<list_obj> list_of_lists;
    Data_source_Lists dataSourceLists;
    DataSourceState dataSourceState;
    Data_source dataSource;
    /**
     * Per slot, true while the definition side is showing and false while the word side is
     * showing.
     */
    boolean[] duz;
    /**
     * 0 starts each drawn card on the word side, 1 on the definition side.
     */
    int sorma_tercihi;
    CheckBox[] lists;
    RadioGroup[] altbilgi_radiogroups;
    RadioButton[][] altbilgi_radiobuttons;
    /**
     * calisilan_listeler holds selected list ids and is saved to preferences;
     * calisilan_listeler_index holds the same selection as positions in list_of_lists.
     */
    Set<String> calisilan_listeler, calisilan_listeler_index;
    /**
     * sayilarin_sirasi holds the word id of each deck slot and is used as the resume pointer
     * value.
     */
    int[] secili_altbilgi, sayilarin_sirasi;
    int calisilan_liste,length_of_words;
    MenuItem play,pause,settingsItem,voiceItem;
    /**
     * Filled slot by slot as pages are created; a null entry means that slot has not drawn its
     * word yet.
     */
    word_obj[] sirali_kelimeler;
    /**
     * Pool of word ids not yet placed in a slot; the adapter removes each id as it draws it, so a
     * word appears at most once per deck.
     */
    List<Integer> secilen_kelimeler;
    Toast toast;
    ViewGroup radiogroup_view;
    // Voice class
    VoiceClass voiceClass;
    // Global variables
    boolean scrollCheck = false, longClickToast =true, autoPlayBool = false, turkishSpeechBool = false, checkDouble=false, isShuffledList = true;
    /**
     * Base auto-play interval in milliseconds; getTimerInterval scales a quarter of it by text
     * length.
     */
    int timeInterval = 2000;
    boolean flashcard_tanitildi;
    /**
     * Definition parts still to be spoken, each with a flag telling the speech call whether its
     * entry is labelled "Irregular Verb".
     */
    List<Pair<String, Boolean>> defVoiceQueue;

    // state variables
    List<StateObj> states;
    /**
     * Word id of the card to reopen next time; -1 means there is nothing to continue.
     */
    int currentStateTermId = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * lang_spinner 0 keeps the system language. 1 forces English only when the system locale
     * string contains "tr", and 2 forces Turkish only when it does not; every other combination,
     * and any exception, returns the context unchanged.
     */
    private Context updateBaseContextLocale(Context context) {
        veri_sozluk = context.getSharedPreferences(filename, 0);
        int spinner_index = veri_sozluk.getInt("lang_spinner", 0);
        if (spinner_index == 0) return context;
        Locale locale = null;
        try {
            String current = Resources.getSystem().getConfiguration().locale.toString();
            if (current.contains("tr")) {
                if (spinner_index==1)       locale = Locale.ENGLISH;
            } else if (spinner_index==2)  locale = new Locale("tr", "TR");
            if (locale == null) return context;
            Locale.setDefault(locale);
            // Newer platforms get a new configured context; older ones have the existing resources
            // updated in place.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                return updateResourcesLocale(context, locale);
            } else {
                return updateResourcesLocaleLegacy(context, locale);
            }
        } catch (Exception ignored) {
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * The theme is applied before super.onCreate and setContentView so the dark style takes effect
     * for this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        veri_sozluk = getSharedPreferences(filename, 0);
        theme = veri_sozluk.getInt("theme", 1);
        if (theme==0)	setTheme(R.style.MyDarkMaterialTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashcard);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A single toast object is kept so each new message can cancel the previous one instead of
        // queueing behind it.
        toast = Toast.makeText(getApplicationContext(),"",Toast.LENGTH_SHORT);

        viewPager = findViewById(R.id.viewpager);
        progressBar = findViewById(R.id.progress);
        // Makes the volume keys adjust media volume, which the speech output uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        editor_sozluk = veri_sozluk.edit();
        voiceClass = new VoiceClass(context, veri_sozluk, editor_sozluk);

        dataSource =new Data_source(this);
        dataSource.open();

        dataSourceLists = new Data_source_Lists(this);
        dataSourceLists.open();

        dataSourceState = new DataSourceState(context);
        dataSourceState.open();

        // Selection and playback settings are loaded before the dialog is built because its
        // widgets are initialised from them.
        calisilan_liste = veri_sozluk.getInt("calisilan_liste", 0);
        ezber_secimi = veri_sozluk.getInt("ezber_secimi", 0);
        theme = veri_sozluk.getInt("theme", 1);
        flashcard_tanitildi = veri_sozluk.getBoolean("flashcard_tanitildi",false);

        timeInterval = veri_sozluk.getInt("auto_time_interval", 2000);
        autoPlayBool = veri_sozluk.getBoolean("auto_play_bool", false);
        turkishSpeechBool = veri_sozluk.getBoolean("turkish_play_bool", false);
        isShuffledList = veri_sozluk.getBoolean("shuffle_study_terms", true);
        sorma_tercihi = veri_sozluk.getInt("sorma_tercihi", 0);

        // get lists from sqlite
        list_of_lists = dataSourceLists.get_all_lists();
        liste_sayisi = list_of_lists.size();
        // All per-list arrays are indexed by position in list_of_lists, matching the entries of
        // calisilan_listeler_index.
        lists = new CheckBox[liste_sayisi];
        altbilgi_radiogroups = new RadioGroup[liste_sayisi];
        // Index 0 selects all words, 1 the first N and 2 the last N, matching the values kept in
        // secili_altbilgi.
        altbilgi_radiobuttons = new RadioButton[liste_sayisi][3]; // 3 radio buttons for each selected list
        secili_altbilgi = new int[liste_sayisi];

        // With no lists the dialog still opens, but empty, after this toast.
        if (liste_sayisi==0)
            Toast_goster(getString(R.string.kelime_ekleyin));

        secilen_kelimeler=new ArrayList<>();
        // Lists dialog section
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.istedigin_liste_sec));
        builder.setCancelable(true);

        final LinearLayout[] altbilgiler = new LinearLayout[liste_sayisi];
        LinearLayout linearLayout = new LinearLayout(this),oradakiler = new LinearLayout(this);
        ScrollView scrollView = new ScrollView(this);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        oradakiler.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        // get calisilan_listeler from sharedprerences
        calisilan_listeler = new HashSet<>(veri_sozluk.getStringSet("calisilan_listeler", new HashSet<String>()));
        // calisilan_listeler above is a copy because the set returned by getStringSet must not be
        // changed directly; the index set is rebuilt from list positions in the loop below.
        calisilan_listeler_index = new HashSet<>();

        final RadioGroup radioGroup=new RadioGroup(this);
        RadioButton ezberlenmeyen=new RadioButton(this),ezberlenen=new RadioButton(this),ikisi=new RadioButton(this);
        TextView textView =new TextView(this),textView2=new TextView(this);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension ( TypedValue.COMPLEX_UNIT_DIP,2,getResources ().getDisplayMetrics ()));
        LinearLayout linearLayout2 = new LinearLayout(this);

        radioGroup.setLayoutParams(params2);
        ezberlenmeyen.setLayoutParams(params2);
        ezberlenen.setLayoutParams(params2);
        ikisi.setLayoutParams(params2);
        linearLayout2.setLayoutParams(params4);

        radioGroup.addView(ezberlenmeyen);
        radioGroup.addView(ezberlenen);
        radioGroup.addView(ikisi);
        ezberlenmeyen.setText(getString(R.string.ezberlenmeyenleri_sor));
        ezberlenen.setText(getString(R.string.ezberlenenleri_sor));
        ikisi.setText((getString(R.string.hepsini_sor)));

        // Each memorisation choice is committed at once so it survives even if the dialog is
        // cancelled.
        ezberlenmeyen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ezber_secimi=0;
                editor_sozluk.putInt("ezber_secimi", ezber_secimi);
                editor_sozluk.commit();
            }
        });
        ezberlenen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ezber_secimi=1;
                editor_sozluk.putInt("ezber_secimi", ezber_secimi);
                editor_sozluk.commit();
            }
        });
        ikisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ezber_secimi=2;
                editor_sozluk.putInt("ezber_secimi", ezber_secimi);
                editor_sozluk.commit();
            }
        });

        textView.setText("");
        textView2.setText(" "+getString(R.string.listeler));
        textView2.setTypeface(null, Typeface.BOLD);

        linearLayout2.setBackgroundResource(R.color.gri500);

        // The shuffle choice is saved under shuffle_study_terms and copied to the flashcard_ key
        // only when a deck is actually built.
        final CheckBox checkBox_shuffle = new CheckBox(context);
        checkBox_shuffle.setChecked(isShuffledList);
        checkBox_shuffle.setText(getString(R.string.shuffled));

        checkBox_shuffle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isShuffledList = checkBox_shuffle.isChecked();
                editor_sozluk.putBoolean("shuffle_study_terms", isShuffledList);
                editor_sozluk.apply();
            }
        });

        oradakiler.addView(radioGroup);
        oradakiler.addView(checkBox_shuffle);
        oradakiler.addView(textView);
        oradakiler.addView(textView2);
        oradakiler.addView(linearLayout2);
        if (ezber_secimi==0) {
            ezberlenmeyen.setChecked(true);
        }
        else if (ezber_secimi==1) {
            ezberlenen.setChecked(true);
        }
        else if(ezber_secimi==2) {
            ikisi.setChecked(true);
        }

        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout linearLayout3 = new LinearLayout(context);
        linearLayout3.setLayoutParams(params4);
        linearLayout3.setBackgroundResource(R.color.gri500);
        linearLayout3.setAlpha(0.5f);

        final CheckBox checkAll = new CheckBox(context);
        checkAll.setText(getString(R.string.check_all));

        linearLayout1.addView(checkAll);
        checkAll.setLayoutParams(params2);
        // Clicks every list checkbox whose state differs so each list runs its normal selection
        // handler. scrollCheck makes Buyut size new panels directly instead of animating and
        // scrolling, and the toast is cancelled afterwards to hide any empty-list warnings raised
        // on the way.
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollCheck=true;
                if (checkAll.isChecked()) {
                    for (CheckBox checkBox : lists) {
                        if (! checkBox.isChecked()) {
                            checkBox.performClick();
                        }
                    }
                } else {
                    for (CheckBox checkBox : lists) {
                        if (checkBox.isChecked()) {
                            checkBox.performClick();
                        }
                    }
                }
                toast.cancel();
                scrollCheck=false;
            }
        });

        oradakiler.addView(linearLayout1);
        oradakiler.addView(linearLayout3);

        // Runs from the last list to the first, so lists are added to the dialog in reverse order;
        // saved list ids are mapped back to positions as they are met.
        for (int a=liste_sayisi-1;a>=0;a--) {
            final String listName = list_of_lists.get(a).getList_name();
            final int listId = list_of_lists.get(a).getId();
            if (calisilan_listeler.contains(""+listId)) calisilan_listeler_index.add(""+a);

            lists[a] = new CheckBox(this);
            lists[a].setText(listName);
            lists[a].setLayoutParams(params2);
            // A final copy of the loop index for the click handlers below.
            final int y=a;
            lists[a].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On checking, an empty list is refused and dropped from the saved selection;
                    // otherwise the list is saved and its range panel is built and expanded. On
                    // unchecking, the list is removed and its panel collapsed.
                    if (lists[y].isChecked()) {
                        int secilen_listenin_eleman_sayisi = dataSource.get_number_of_words_in_the_list(listId);
                        if (secilen_listenin_eleman_sayisi ==0) {
                            Toast_goster(getString(R.string.kelime_yok));
                            lists[y].setChecked(false);
                            if (calisilan_listeler.contains(""+listId)) {
                                calisilan_listeler.remove(""+listId);
                                calisilan_listeler_index.remove(""+y);
                                editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                                editor_sozluk.commit();
                            }
                        } else {
                            calisilan_listeler.add(""+listId);
                            calisilan_listeler_index.add(""+y);
                            editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                            editor_sozluk.commit();

                            // Each selection inflates a new radio group into the list's panel; the
                            // panel was emptied when the list was last unchecked, so groups do not
                            // pile up.
                            radiogroup_view = (ViewGroup) getLayoutInflater().inflate(R.layout.radiogroup_secim, null);
                            altbilgi_radiogroups[y] = (RadioGroup) radiogroup_view;

                            // Height 0 gives Buyut a starting point to grow the panel from.
                            altbilgiler[y].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                            altbilgiler[y].addView(altbilgi_radiogroups[y]);

                            altbilgi_radiobuttons[y][0] = (RadioButton)radiogroup_view.findViewById(R.id.hepsi_radio);
                            altbilgi_radiobuttons[y][1] = (RadioButton)radiogroup_view.findViewById(R.id.bastan_radio);
                            altbilgi_radiobuttons[y][2] = (RadioButton)radiogroup_view.findViewById(R.id.sondan_radio);

                            // The checkbox height sets both the final height and the duration of
                            // the expand animation.
                            Buyut(altbilgiler[y],lists[y].getHeight(),scrollView);

                            // Mode and counts are saved per list id, so they survive changes in
                            // list order.
                            secili_altbilgi[y] = veri_sozluk.getInt("secili_altbilgi"+listId, 0);
                            if (secili_altbilgi[y] == 0) {
                                altbilgi_radiobuttons[y][0].setChecked(true);
                            } else if (secili_altbilgi[y] == 1) {
                                altbilgi_radiobuttons[y][1].setChecked(true);
                                altbilgi_radiobuttons[y][1].setText(getString(R.string.sondan) + " (" + veri_sozluk.getInt("bastan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                            } else if (secili_altbilgi[y] == 2) {
                                altbilgi_radiobuttons[y][2].setChecked(true);
                                altbilgi_radiobuttons[y][2].setText(getString(R.string.bastan) + " (" + veri_sozluk.getInt("sondan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                            }

                            // The first-N and last-N buttons also open a count picker each time
                            // they are clicked, even when already selected.
                            altbilgi_radiobuttons[y][0].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    secili_altbilgi[y] = 0;
                                    editor_sozluk.putInt("secili_altbilgi"+listId, 0);
                                    editor_sozluk.commit();
                                }
                            });

                            altbilgi_radiobuttons[y][1].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    secili_altbilgi[y] = 1;
                                    editor_sozluk.putInt("secili_altbilgi"+listId, 1);
                                    editor_sozluk.commit();

                                    final AlertDialog.Builder alert = new AlertDialog.Builder(Flashcards.this);

                                    alert.setTitle(getString(R.string.sondan2));
                                    alert.setCancelable(false);

                                    final NumberPicker numberPicker=new NumberPicker(Flashcards.this);
                                    // The picker range is 1 to the list size counted when the list
                                    // was checked.
                                    numberPicker.setMaxValue(secilen_listenin_eleman_sayisi);
                                    numberPicker.setMinValue(1);

                                    // A saved count is reused if it fits the list; otherwise 15,
                                    // 10 or 5 is preselected for lists larger than 14, 9 or 4
                                    // words, so a 12-word list starts at 10 and a 3-word list
                                    // keeps the picker minimum of 1.
                                    int saved_value = veri_sozluk.getInt("bastan_kac"+listId, 0);
                                    if (saved_value !=0 && saved_value <= secilen_listenin_eleman_sayisi) numberPicker.setValue(saved_value);
                                    else {
                                        if (secilen_listenin_eleman_sayisi >14) numberPicker.setValue(15);
                                        else if (secilen_listenin_eleman_sayisi >9) numberPicker.setValue(10);
                                        else if (secilen_listenin_eleman_sayisi >4) numberPicker.setValue(5);
                                    }
                                    alert.setView(numberPicker);

                                    // The count is stored only when saved; cancelling leaves the
                                    // earlier count, while the mode set above stays selected.
                                    alert.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            editor_sozluk.putInt("bastan_kac"+listId, numberPicker.getValue());
                                            editor_sozluk.commit();
                                            altbilgi_radiobuttons[y][1].setText(getString(R.string.sondan) + " (" + numberPicker.getValue() + " " + getString(R.string.kelime_words) + ")");
                                        }
                                    });

                                    alert.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                        }
                                    });

                                    alert.create().show();
                                }
                            });

                            altbilgi_radiobuttons[y][2].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    secili_altbilgi[y] = 2;
                                    editor_sozluk.putInt("secili_altbilgi"+listId, 2);
                                    editor_sozluk.commit();

                                    final AlertDialog.Builder alert = new AlertDialog.Builder(Flashcards.this);

                                    alert.setTitle(getString(R.string.bastan2));
                                    alert.setCancelable(false);

                                    final NumberPicker numberPicker=new NumberPicker(Flashcards.this);
                                    numberPicker.setMaxValue(secilen_listenin_eleman_sayisi);
                                    numberPicker.setMinValue(1);

                                    // Same defaults as the other picker, but read from and written
                                    // to the sondan_kac key used by the last-N collection.
                                    int saved_value = veri_sozluk.getInt("sondan_kac"+listId, 0);
                                    if (saved_value !=0 && saved_value <= secilen_listenin_eleman_sayisi) numberPicker.setValue(saved_value);
                                    else {
                                        if (secilen_listenin_eleman_sayisi >14) numberPicker.setValue(15);
                                        else if (secilen_listenin_eleman_sayisi >9) numberPicker.setValue(10);
                                        else if (secilen_listenin_eleman_sayisi >4) numberPicker.setValue(5);
                                    }

                                    alert.setView(numberPicker);

                                    alert.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            editor_sozluk.putInt("sondan_kac"+listId,numberPicker.getValue());
                                            editor_sozluk.commit();
                                            altbilgi_radiobuttons[y][2].setText(getString(R.string.bastan) + " (" + numberPicker.getValue() + " " + getString(R.string.kelime_words) + ")");
                                        }
                                    });

                                    alert.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                        }
                                    });

                                    alert.create().show();
                                }
                            });
                        }
                    } else {
                        if (checkAll.isChecked()) {
                            checkAll.setChecked(false);
                        }
                        calisilan_listeler.remove(""+listId);
                        calisilan_listeler_index.remove(""+y);
                        editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                        editor_sozluk.commit();
                        // The panel is shrunk and emptied, and secili_altbilgi keeps its last
                        // value for the next time the list is checked.
                        Kucult(altbilgiler[y],lists[y].getHeight(),scrollView);
                    }
                }
            });

            altbilgiler[a] = new LinearLayout(this);
            altbilgiler[a].setOrientation(LinearLayout.VERTICAL);
            oradakiler.addView(lists[a]);
            oradakiler.addView(altbilgiler[a]);
        }

        // performClick may remove entries from calisilan_listeler_index, so iterate over a copy
        Set<String> tempSet = new HashSet<>(calisilan_listeler_index);

        // Each saved list starts unchecked, so performClick checks it and runs the same handler as
        // a tap, building its panel. Lists that turned out empty are unchecked by that handler and
        // leave null radio buttons, and the resulting exception is ignored.
        for (String stringItem:tempSet) {
            try {
                int listItemIndex = Integer.parseInt(stringItem);
                int list_id = list_of_lists.get(listItemIndex).getId();

                lists[listItemIndex].performClick();

                // The mode and button labels are set again after the click so the restored panel
                // shows the saved choice and count.
                secili_altbilgi[listItemIndex] = veri_sozluk.getInt("secili_altbilgi" + list_id, 0);

                if (secili_altbilgi[listItemIndex] == 0) {
                    altbilgi_radiobuttons[listItemIndex][0].setChecked(true);
                } else if (secili_altbilgi[listItemIndex] == 1) { //bastan radiobutton
                    altbilgi_radiobuttons[listItemIndex][1].setChecked(true);
                    altbilgi_radiobuttons[listItemIndex][1].setText(getString(R.string.sondan) + " (" + veri_sozluk.getInt("bastan_kac" + list_id, 1) + " " + getString(R.string.kelime_words) + ")");
                } else if (secili_altbilgi[listItemIndex] == 2) { //sondan radiobutton
                    altbilgi_radiobuttons[listItemIndex][2].setChecked(true);
                    altbilgi_radiobuttons[listItemIndex][2].setText(getString(R.string.bastan) + " (" + veri_sozluk.getInt("sondan_kac" + list_id, 1) + " " + getString(R.string.kelime_words) + ")");
                }
            } catch (Exception ignored) {
            }
        }
        scrollView.addView(oradakiler);
        linearLayout.addView(scrollView);

        builder.setView(linearLayout);
        // Cancelling the selection dialog closes the whole screen, since there is nothing to show
        // without a deck.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // No listener is given here; one is attached after show so a tap with no list selected can
        // keep the dialog open, which the builder's automatic dismiss would prevent.
        builder.setPositiveButton(getString(R.string.basla), null);
        builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });

        // The continue button is only added when a previous session left a resume pointer.
        currentStateTermId = veri_sozluk.getInt("current_state_term_id_flashcard", -1);
        if (currentStateTermId != -1) {
            toastShowCenter(getString(R.string.continue_from_last_study));
            builder.setNeutralButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new ContinueTask(Flashcards.this).execute();
                }
            });
        }

        alert11 = builder.create();
        alert11.show();
        // The window size is set after show so the dialog fills the screen.
        alert11.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting requires at least one saved list id; otherwise a reminder is shown and
                // the dialog stays open.
                if (calisilan_listeler.size()==0) {
                    Toast_goster(getString(R.string.istedigin_liste_sec));
                } else {
                    new Taskclass(Flashcards.this).execute();
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    alert11.dismiss();
                }
            }
        });
    }

    /**
     * Uses a quarter of timeInterval times the whole part of the square root of the text length
     * plus 5. For 2000 ms and the word "apple": sqrt(10) is about 3.16, truncated to 3, giving
     * 1500 ms. On the word side the word is measured, on the definition side only the definition
     * words; the summary page uses timeInterval unchanged.
     */
    int getTimerInterval() {
        int currentPos = viewPager.getCurrentItem();
        if (currentPos < length_of_words) {
            word_obj currentWord = sirali_kelimeler[currentPos];
            float interval = (timeInterval/4f);
            if (tick)
                return (int)((int) Math.sqrt(currentWord.getWord().length() + 5) * interval);
            else {
                return (int)((int) Math.sqrt(defToOneLineWithOnlyWords(currentWord.getDef()).length() + 5) * interval);
            }
        } else return timeInterval;
    }

    /**
     * Each auto-play step creates a new one-shot timer whose finish runs the next step; only the
     * newest is kept in timer, so PauseTimer cancels the pending one.
     */
    void timerDefinition() {
        timer = new CountDownTimer(getTimerInterval(), 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                proceedTimer();
            }
        };
        timer.start();
    }

    void proceedTimer() {
        // A visible play item means auto-play has been paused, so a timer or speech callback
        // arriving late does nothing.
        if (play.isVisible()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int currentItem = viewPager.getCurrentItem();
                // On the last card with its definition already shown, the next step moves to the
                // summary page and stops auto-play.
                if ((length_of_words == currentItem + 1) && !tick) {
                    try {
                        if (tick) {
                            cardbutton[currentItem].performClick();
                        } else {
                            viewPager.setCurrentItem(currentItem + 1);
                        }
                    } catch (Exception ignored) {}
                    PauseTimer();
                } else {
                    try {
                        if (tick) {
                            cardbutton[currentItem].performClick();
                        } else {
                            // Before advancing, a next card left on its definition side is reset
                            // to the word so every card starts on the word during auto-play.
                            if (duz[currentItem + 1]) {
                                cardbutton[currentItem + 1].setText(sirali_kelimeler[currentItem + 1].getWord());
                                duz[currentItem + 1] = false;
                            }
                            viewPager.setCurrentItem(currentItem + 1);
                        }
                        // Flip and advance steps alternate through tick.
                        tick = !tick;
                        // After advancing with auto-play on, nothing is scheduled here:
                        // onPageSelected starts speech and its callback runs the next step.
                        if (autoPlayBool && tick) {
                            // do nothing
                        } else {
                            // After a flip with definition speech on, voiceDefs speaks the queued
                            // parts and calls proceedTimer once the queue is empty; every other
                            // case waits on a timer.
                            if (autoPlayBool && turkishSpeechBool) {
                                // autoplay is not used in this step, because voiceDefs has autoplay trigger inside
                                voiceDefs();
                            } else {
                                timerDefinition();
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Cancels the current toast first so repeated messages replace one another.
     */
    void Toast_goster(String word) {
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(),word,Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * True only when the view's whole width and height are inside its visible rectangle, not just
     * a part of it.
     */
    boolean gorunuyormu(View view) {
        Rect rect = new Rect();
        return (view.getGlobalVisibleRect(rect) && view.getHeight() == rect.height() && view.getWidth() == rect.width());
    }

    /**
     * Grows the panel over 3*x milliseconds with 1 ms ticks, its height set to elapsed time, so a
     * 40 px checkbox gives about 120 ms and 120 px. From the second tick the scroll view is asked
     * to bring the panel into view whenever it is not fully visible; at the end the height becomes
     * WRAP_CONTENT and is checked once more.
     */
    void Buyut(final LinearLayout linearLayout,final int x,final ScrollView scrollView) {
        countDownTimer = new CountDownTimer(3*x, 1) {
            boolean dur=false;
            @Override
            public void onTick(long millisUntilFinished) {
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3*x-(int)millisUntilFinished));
                if (!gorunuyormu(linearLayout)) {
                    if (dur) {
                        Rect rect = new Rect();
                        rect.top=0;
                        rect.left=0;
                        rect.right=linearLayout.getWidth();
                        rect.bottom=linearLayout.getHeight();
                        scrollView.requestChildRectangleOnScreen(linearLayout, rect, false);
                    }
                }
                dur=true;
            }
            @Override
            public void onFinish() {
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                if (gorunuyormu(linearLayout)) {}
                else {
                    Rect rect = new Rect();
                    rect.top=0;
                    rect.left=0;
                    rect.right=linearLayout.getWidth();
                    rect.bottom=linearLayout.getHeight();
                    scrollView.requestChildRectangleOnScreen(linearLayout, rect, false);
                }
            }
        };
        // During check-all the panel gets its natural height at once, avoiding many overlapping
        // animations and scroll jumps.
        if (scrollCheck) {
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            countDownTimer.start();
        }
    }

    /**
     * Shrinks the panel with height equal to remaining time, from 3*x down to 0, then removes its
     * radio group and restores WRAP_CONTENT so the empty panel takes no space.
     */
    void Kucult(final LinearLayout linearLayout,final int x, final ScrollView scrollView) {
        countDownTimer = new CountDownTimer(3*x, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(millisUntilFinished)));
            }
            @Override
            public void onFinish() {
                linearLayout.removeAllViews();
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        };

        countDownTimer.start();
    }

    /**
     * Shared end of both tasks: attaches the adapter, opens the chosen slot, wires progress,
     * title, speech and the resume pointer to page changes, and drops the list checkboxes, which
     * are not used after the dialog closes.
     */
    void onPostExecuteStartingTask(int currentPos) {
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // setCurrentItem is skipped for 0 because the pager already opens there.
        if (currentPos != 0)
            viewPager.setCurrentItem(currentPos);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Gives continuous progress while swiping; halfway from card 4 to card 5 (position
                // 3, offset 0.5) sets 1750.
                progressBar.setProgress((int) ((position + positionOffset) * 500));
            }
            @Override
            public void onPageSelected(int position) {
                // The page at index length_of_words is the summary page; reaching it ends the
                // session, so the resume pointer is cleared there instead of being updated.
                if (length_of_words != viewPager.getCurrentItem()) {
                    actionBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + length_of_words);
                    if (!flashcard_tanitildi) {
                        Flashcards.this.Toast_goster(getString(R.string.flashcard_tanitim));
                    }
                    if (autoPlayBool)
                        voiceAction(false);
                    // Saves the word id of the shown card so the next visit can reopen it.
                    currentStateTermId = sayilarin_sirasi[position];
                    editor_sozluk.putInt("current_state_term_id_flashcard", currentStateTermId);
                    editor_sozluk.apply();
                } else {
                    currentStateTermId = -1;
                    editor_sozluk.putInt("current_state_term_id_flashcard", currentStateTermId);
                    editor_sozluk.apply();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // A manual swipe pauses running auto-play.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (pause.isVisible())
                        Flashcards.this.PauseTimer();
                }
            }
        });
        actionBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + length_of_words);
        progressBar.setProgress(0);
        // Clears the checkbox references; lists is null afterwards, so the check-all handler must
        // not run after this point.
        for (int i = 0; i < lists.length; i++) {
            lists[i] = null;
        }
        lists = null;
    }

    /**
     * The definition is a JSON array read in groups of three; for each group the first two
     * elements form one line. ["a","b","c","d","e","f"] has length 6, giving two groups and the
     * text "a b \nd e". The third element of each group is not shown.
     */
    String Satirlastir(String s) {
        JSONArray jsonTermObjList = null;
        try {
            jsonTermObjList = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder stringBuilder = new StringBuilder();
        int t = jsonTermObjList.length();

        try {
            stringBuilder.append(jsonTermObjList.get(0) + " ");
            stringBuilder.append(jsonTermObjList.get(1) + " ");
            // The first group is written before the loop, so the loop starts at group 1 and each
            // later group begins on a new line.
            for (int i=1; i < t/3; i++) {
                stringBuilder.append("\n" + jsonTermObjList.get(3*i) + " ") ;
                stringBuilder.append(jsonTermObjList.get(3*i + 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Keeps only the first element of each group of three, joined by spaces; the example array
     * above yields "a d". getTimerInterval uses this text to time the definition side.
     */
    String defToOneLineWithOnlyWords(String s) {
        JSONArray jsonTermObjList = null;
        try {
            jsonTermObjList = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder stringBuilder = new StringBuilder();
        int t = jsonTermObjList.length();
        try {
            stringBuilder.append(jsonTermObjList.get(0));
            for (int i = 1; i < t/3; i++) {
                stringBuilder.append(" " + jsonTermObjList.get(3*i)) ;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * play and pause are found here and their visibility serves as the auto-play state everywhere
     * else, so the actions that test them assume the menu has already been created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.flash_menu, menu);

        play = menu.findItem(R.id.play);
        pause = menu.findItem(R.id.pause);
        voiceItem = menu.findItem(R.id.dinle);
        settingsItem = menu.findItem(R.id.settings_item);

        play.setVisible(true);
        settingsItem.setVisible(true);

        // The speech item's long-press handler is attached here and again whenever play and pause
        // visibility changes.
        voiceLongPressReflesh();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();

        } else if (id == R.id.dinle) {
            if (pause.isVisible()) PauseTimer();
            voiceAction(true);

        } else if (id == R.id.ornek) {
            // Examples are ignored on the summary page; the word reaches the example screen
            // through the static Variables.word before the intent starts it.
            if (length_of_words != viewPager.getCurrentItem()) {
                if (pause.isVisible()) PauseTimer();
                Variables.word = sirali_kelimeler[viewPager.getCurrentItem()].getWord();
                startActivity(new Intent("com.sylavan.ingilizcekelimedefteri.SHOWEXAMPLES"));
            }
        } else if (id == R.id.play) {
            // Auto-play is only started on a card, not on the summary page.
            final int currentIndex = viewPager.getCurrentItem();
            if (length_of_words != currentIndex) {
                // A card showing its definition is flipped back to the word first, so auto-play
                // starts on the word side.
                if (duz[currentIndex])  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardbutton[currentIndex].performClick();
                    }
                });
                Toast_goster(getString(R.string.long_click_warn3));
                play.setVisible(false);
                pause.setVisible(true);
                voiceLongPressReflesh();
                // With speech auto-play the word is spoken first and the speech callback runs the
                // first step; otherwise a timer does.
                if (autoPlayBool)
                    voiceAction(false);
                else
                    timerDefinition();
                // The screen stays on while auto-play runs; PauseTimer and onDestroy remove the
                // flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // A second play or pause tap within 500 ms shows a hint pointing to the settings
                // button.
                if (checkDoubleClick())
                    showSpeedOptionsOld();
            }
        } else if (id == R.id.pause) {
            PauseTimer();
            if (checkDoubleClick()) {
                showSpeedOptionsOld();
            }
        } else if (id == R.id.settings_item) {
            showSettings();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Safe to call when already paused. Clearing defVoiceQueue ends any definition speech chain,
     * and timer.cancel is last because timer is null until auto-play has started once; that
     * exception is swallowed after all other steps are done.
     */
    private void PauseTimer() {
        if (play.isVisible())
            return;
        try {
            // Resetting tick makes the next auto-play run begin with a flip.
            tick = true;
            play.setVisible(true);
            pause.setVisible(false);
            // Clearing the queue stops any definition speech chain from reaching proceedTimer. It is
            // null until a word has been spoken.
            if (defVoiceQueue != null) defVoiceQueue.clear();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Toast_goster(getString(R.string.paused));
            voiceLongPressReflesh();
            timer.cancel();
        } catch (Exception ignored) {}
    }

    /**
     * Auto-play and speech are stopped after the default back handling so nothing keeps playing
     * while the screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PauseTimer();
        voiceClass.stopSpeak();
        progressBar.setProgress(0);
        finish();
    }

    /**
     * Each cleanup group has its own try so a failure stopping speech still lets the three data
     * sources close.
     */
    @Override
    public void onDestroy() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (timer != null) timer.cancel();
            voiceClass.shutDown();
        } catch (Exception ignored) {}
        try {
            dataSource.close();
            dataSourceLists.close();
            dataSourceState.close();
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    /**
     * Serves one page per deck slot plus the summary page. Card pages draw their word from the
     * pool when first created, so the order of slot creation, not page index alone, decides which
     * word a slot gets.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * The extra count is the summary page after the last card.
         */
        @Override
        public int getCount() {return (length_of_words + 1);}
        @Override
        public boolean isViewFromObject(View view, Object object) {return view == ((LinearLayout) object);}
        /**
         * Both page types are added at index 0 of the container and returned as the page key used
         * by isViewFromObject and destroyItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup viewGroup;
            // The summary page shows how many cards were studied and offers repeating the whole
            // selection or going back to the first card.
            if (position == length_of_words) {
                viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.sonsayfa, null);
                final LinearLayout sonlinear = (LinearLayout) viewGroup;
                try {
                    Button basa = viewGroup.findViewById(R.id.basa_don), bastan2 = viewGroup.findViewById(R.id.tekrar_button);
                    TextView textView = viewGroup.findViewById(R.id.message_text);
                    textView.setText(length_of_words + " " + getString(R.string.calisildi));
                    bastan2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the summary page is shown, repeat restarts the screen with the
                            // same intent, which reopens the list dialog; if another page is
                            // current, the tap moves to the summary page instead.
                            if (position == viewPager.getCurrentItem()) {
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                                progressBar.setProgress(0);
                            } else {
                                viewPager.setCurrentItem(position);
                            }
                        }
                    });
                    basa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On the summary page this jumps to the first card; from elsewhere it
                            // moves to the summary page.
                            if (position == viewPager.getCurrentItem()) {
                                viewPager.setCurrentItem(0);
                            } else {
                                viewPager.setCurrentItem(length_of_words);
                            }
                        }
                    });
                } catch (Exception ignored) {}
                container.addView(sonlinear, 0);
                return sonlinear;
            } else try {
                // cardlayout is a field shared by all card pages and is reassigned each time a
                // card page is created.
                ViewGroup viewGroup1 = (ViewGroup) getLayoutInflater().inflate(R.layout.flaslayout, null);
                cardlayout = (LinearLayout) viewGroup1;
                cardbutton[position] = viewGroup1.findViewById(R.id.cardbutton);

                final CheckBox ezberledim_in_db = viewGroup1.findViewById(R.id.ezberledim_in);
                final Animation myAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.to_middle);
                final Animation myAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_middle);

                // Only slots never filled draw a word, so resumed slots and recreated pages keep
                // the word they already had.
                if (sirali_kelimeler[position] == null) {
                    int currentIndex;
                    // Shuffled decks take a random remaining id; ordered decks take the last
                    // remaining id, so they run from the end of the pool.
                    if (isShuffledList) {
                        currentIndex = new Random().nextInt(secilen_kelimeler.size());
                    } else {
                        currentIndex = secilen_kelimeler.size() - 1;
                    }
                    sirali_kelimeler[position] = dataSource.get_word_via_id(secilen_kelimeler.get(currentIndex));
                    sayilarin_sirasi[position] = secilen_kelimeler.get(currentIndex);
                    // Removing the drawn id keeps words from repeating and shrinks the pool until
                    // every slot is filled.
                    secilen_kelimeler.remove(currentIndex);
                    // Values other than 0 and 1 leave the slot on its default word side.
                    if (sorma_tercihi == 0) {
                        duz[position] = false;
                    } else if (sorma_tercihi == 1) {
                        duz[position] = true;
                    }
                    // The first card is shown without onPageSelected firing, so its resume pointer
                    // is saved here.
                    if (position == 0) {
                        currentStateTermId = sayilarin_sirasi[0];
                        editor_sozluk.putInt("current_state_term_id_flashcard", currentStateTermId);
                        editor_sozluk.apply();
                    }
                    // Stores the slot position as the word's order and its starting side, which
                    // ContinueTask later uses to place the word back in this slot.
                    dataSourceState.updateState(DataSourceState.FLASHCARD_STATE_ID, sayilarin_sirasi[position], position, sorma_tercihi, null);
                }

                // The checkbox mirrors ezber value 1; every other value shows unchecked.
                if (sirali_kelimeler[position].getEzber() == 1) {
                    ezberledim_in_db.setChecked(true);
                } else {
                    ezberledim_in_db.setChecked(false);
                }

                // The checkbox writes ezber 1 or 0 to both the in-memory word and the database,
                // using the current pager item as the target word.
                ezberledim_in_db.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ezberledim_in_db.isChecked()) {
                            sirali_kelimeler[viewPager.getCurrentItem()].setEzber(1);
                            dataSource.update_word(sirali_kelimeler[viewPager.getCurrentItem()]);
                        } else {
                            sirali_kelimeler[viewPager.getCurrentItem()].setEzber(0);
                            dataSource.update_word(sirali_kelimeler[viewPager.getCurrentItem()]);
                        }
                    }
                });

                final String onyuz = sirali_kelimeler[position].getWord();
                // The definition text is built once per page creation and reused by each flip.
                final String arkayuz = Satirlastir(sirali_kelimeler[position].getDef());

                // The text swap happens when the first half of the flip ends, so the new side
                // appears as the second half plays; the new side is saved to the state store each
                // time.
                myAnim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (duz[position]) {
                            cardbutton[position].setText(onyuz);
                            duz[position] = false;
                        } else {
                            cardbutton[position].setText(arkayuz);
                            duz[position] = true;
                        }
                        // 1 marks the definition side and 0 the word side, the same mapping
                        // ContinueTask reads back.
                        int stateAppearance = duz[position] ? 1 : 0;
                        dataSourceState.updateState(DataSourceState.FLASHCARD_STATE_ID, sayilarin_sirasi[position], position, stateAppearance, null);
                        cardbutton[position].startAnimation(myAnim2);
                    }
                });

                // A page recreated after scrolling away shows whichever side its slot had last.
                if (duz[position]) {
                    cardbutton[position].setText(arkayuz);
                } else {
                    cardbutton[position].setText(onyuz);
                }

                cardbutton[position].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the current card flips; tapping a neighbouring card moves the pager
                        // to it instead.
                        if (position == viewPager.getCurrentItem()) {
                            cardbutton[position].startAnimation(myAnim1);
                            // The first flip ever marks the intro as seen, which stops the intro
                            // toast in onPageSelected.
                            if (!flashcard_tanitildi) {
                                editor_sozluk.putBoolean("flashcard_tanitildi",true);
                                editor_sozluk.commit();
                                flashcard_tanitildi = true;
                            }
                        } else {
                            viewPager.setCurrentItem(position);
                        }
                    }
                });
            } catch (Exception ignored) {}
            container.addView(cardlayout, 0);
            return cardlayout;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The summary page has no button slot, so only card positions are cleared.
            if (position != length_of_words)    cardbutton[position] = null;
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Speaks the current word in the saved accent, then in the callback either queues and speaks
     * the definition parts or advances auto-play. Nothing happens on the summary page.
     */
    void voiceAction(boolean askLongClick) {
        if (length_of_words != viewPager.getCurrentItem()) {
            // The long-press hint appears on the first manual speech request only; any call clears
            // longClickToast so it is not shown later.
            if (askLongClick && longClickToast) {
                toastShowCenter(getString(R.string.long_click_warn2));
                longClickToast = false;
            } else longClickToast = false;
            String english = sirali_kelimeler[viewPager.getCurrentItem()].getWord();
            int accentInt = veri_sozluk.getInt("accent_index", 0);
            // A new queue is created on each call; PauseTimer clears whichever queue is current.
            defVoiceQueue = new ArrayList<>();
            voiceClass.speakAccentWithTerm(english, accentInt, -1, () -> {
                if (turkishSpeechBool) {
                    defVoiceQueue.clear();
                    String def = sirali_kelimeler[viewPager.getCurrentItem()].getDef();
                    try {
                        JSONArray jsonTermObjList = new JSONArray(def);
                        // Reads the definition in groups of three, speaking the first element of
                        // each and marking the group when its third element is "Irregular Verb".
                        for (int i = 0; i < jsonTermObjList.length(); i += 3) {
                            boolean isVerb = jsonTermObjList.getString(i + 2).equals("Irregular Verb");
                            defVoiceQueue.add(Pair.create(jsonTermObjList.getString(i), isVerb));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // With auto-play running, the next step flips the card and then voiceDefs
                    // speaks the queue; otherwise the definition is spoken directly without
                    // flipping.
                    if (autoPlayBool && pause.isVisible()) {
                        proceedTimer();
                    } else {
                        voiceDefs();
                    }
                } else if (autoPlayBool && pause.isVisible()) {
                    proceedTimer();
                }
            });
        }
    }

    /**
     * Speaks the head of the queue with a callback that calls this method again, so parts play one
     * after another; the head is removed after speakTTS is called.
     */
    void voiceDefs() {
        if (!defVoiceQueue.isEmpty()) {
            Pair<String, Boolean> defItem = defVoiceQueue.get(0);
            voiceClass.speakTTS(defItem.first, defItem.second, -1, () -> voiceDefs());
            defVoiceQueue.remove(0);
        } else if (autoPlayBool && pause.isVisible()){
            proceedTimer();
        }
    }

    void voiceLongPressReflesh() {
        // Posting delays the lookup until the menu item's view exists, since findViewById returns
        // null for it before the menu is laid out.
        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                //find the action menu first:
                View actionMenu = findViewById(R.id.dinle);

                // If the item view is absent, for example hidden in an overflow, no long-press
                // handler is attached.
                if (actionMenu != null) {
                    actionMenu.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Opening the voice dialog pauses auto-play first.
                            PauseTimer();
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            View view = View.inflate(context, R.layout.flags, null);
                            final AppCompatImageButton[] imageButtons = new AppCompatImageButton[4];
                            imageButtons[0] = view.findViewById(R.id.us_flag);
                            imageButtons[1] = view.findViewById(R.id.uk_flag);
                            imageButtons[2] = view.findViewById(R.id.au_flag);
                            imageButtons[3] = view.findViewById(R.id.android_tts);

                            for (AppCompatImageButton imageButton:imageButtons)
                                imageButton.setAlpha(0.4f);

                            // The saved accent_index, 0 to 3, highlights the matching button; the
                            // order is US, UK, AU flags, then the platform speech engine.
                            imageButtons[veri_sozluk.getInt("accent_index", 0)].setAlpha(1f);

                            // jj is a per-iteration copy so each lambda saves its own index;
                            // picking an accent saves it and speaks the current word again as a
                            // sample.
                            for (int ii = 0; ii < 4; ii++) {
                                int jj = ii;
                                imageButtons[ii].setOnClickListener(view1 -> {
                                    for (AppCompatImageButton imageButton:imageButtons) {
                                        imageButton.setAlpha(0.4f);
                                    }
                                    view1.setAlpha(1f);
                                    editor_sozluk.putInt("accent_index", jj);
                                    editor_sozluk.commit();
                                    voiceAction(false);
                                });
                            }
                            final CheckBox checkBox = new CheckBox(context);
                            LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            checkBox.setGravity(Gravity.CENTER);
                            checkBox.setText(getString(R.string.auto_play));
                            checkBox.setLayoutParams(newLayoutParams);
                            // Toggling auto-play here only saves the choice; it takes effect the
                            // next time auto-play is started or steps.
                            checkBox.setChecked(autoPlayBool);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    autoPlayBool = b;
                                    // write to veri_sozluk
                                    editor_sozluk.putBoolean("auto_play_bool", autoPlayBool);
                                    editor_sozluk.apply();
                                }
                            });
                            final LinearLayout linearLayout = view.findViewById(R.id.parent_flags_layout);
                            linearLayout.addView(checkBox);

                            final CheckBox checkBoxTurkish = new CheckBox(context);
                            checkBoxTurkish.setGravity(Gravity.CENTER);
                            checkBoxTurkish.setText(getString(R.string.turkish_speech_check));
                            checkBoxTurkish.setLayoutParams(newLayoutParams);
                            checkBoxTurkish.setChecked(turkishSpeechBool);
                            checkBoxTurkish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    turkishSpeechCheckBoxClickListener(compoundButton, b);
                                }
                            });
                            alertDialogBuilder.setView(view);
                            linearLayout.addView(checkBoxTurkish);
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            return true;
                        }
                    });
                }
            }
        });
    }

    /**
     * If voiceClass reports Turkish speech as unavailable, the box is unchecked and the option
     * stays off; the preference is saved either way.
     */
    void turkishSpeechCheckBoxClickListener(CompoundButton buttonView, boolean isChecked) {
        if (voiceClass.checkTurkishAvailable() < 0) {
            buttonView.setChecked(false);
            turkishSpeechBool = false;
        } else {
            turkishSpeechBool = isChecked;
        }
        // write to veri_sozluk
        editor_sozluk.putBoolean("turkish_play_bool", turkishSpeechBool);
        editor_sozluk.apply();
    }

    /**
     * Passes results on to voiceClass, which handles the request made while checking for Turkish
     * speech.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        voiceClass.turkishActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same replace-previous behaviour as Toast_goster, with the toast centred horizontally.
     */
    void toastShowCenter(String string) {
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(),string,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Returns true only when called again within 500 ms of a call that returned false; that first
     * call sets the flag and starts a timer that clears it.
     */
    boolean checkDoubleClick() {
        if (checkDouble) return true;
        checkDouble = true;
        new CountDownTimer(500,200) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                checkDouble=false;
            }
        }.start();
        return false;
    }

    void showSpeedOptionsOld() {
        Toast_goster(getString(R.string.toast_use_settings_button));
    }

    /**
     * Auto-play is paused before the dialog so interval and voice changes do not race a running
     * step.
     */
    void showSettings() {
        PauseTimer();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(getString(R.string.ayarlar));
        View view = View.inflate(context, R.layout.auto_play_settings, null);
        final TextView textView = view.findViewById(R.id.interval_text);
        final SeekBar seekBar = view.findViewById(R.id.time_seek);
        final CheckBox checkBox = view.findViewById(R.id.auto_play_check_voice);
        final CheckBox checkBoxTurkish = view.findViewById(R.id.turkish_play_check_voice);

        final AppCompatImageButton[] imageButtons = new AppCompatImageButton[4];
        imageButtons[0] = view.findViewById(R.id.us_flag);
        imageButtons[1] = view.findViewById(R.id.uk_flag);
        imageButtons[2] = view.findViewById(R.id.au_flag);
        imageButtons[3] = view.findViewById(R.id.android_tts);

        for (AppCompatImageButton imageButton:imageButtons)
            imageButton.setAlpha(0.4f);

        // Same accent selection as the long-press dialog, also replaying the current word as a
        // sample.
        imageButtons[veri_sozluk.getInt("accent_index", 0)].setAlpha(1f);

        for (int ii = 0; ii < 4; ii++) {
            int jj = ii;
            imageButtons[ii].setOnClickListener(view1 -> {
                for (AppCompatImageButton imageButton:imageButtons) {
                    imageButton.setAlpha(0.4f);
                }
                view1.setAlpha(1f);
                editor_sozluk.putInt("accent_index", jj);
                editor_sozluk.commit();
                voiceAction(false);
            });
        }

        textView.setText(getString(R.string.time_interval).concat(": ").concat((timeInterval / 1000f) + " s"));
        // The seek bar stores interval minus 500, so the smallest position means a 500 ms
        // interval.
        seekBar.setProgress(timeInterval-500);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Positions within 100 of 500, 1000 and so on up to 3000 snap to that value;
                // dragging to 1450 snaps to 1500, giving an interval of 2000 ms shown as "2.0 s".
                if (progress < 600 && 400 < progress) {
                    seekBar.setProgress(500);
                    progress = 500;
                } else if (progress < 1600 && 1400 < progress) {
                    seekBar.setProgress(1500);
                    progress = 1500;
                } else if (progress < 2600 && 2400 < progress) {
                    seekBar.setProgress(2500);
                    progress = 2500;
                } else if (progress < 1100 && 900 < progress) {
                    seekBar.setProgress(1000);
                    progress = 1000;
                } else if (progress < 2100 && 1900 < progress) {
                    seekBar.setProgress(2000);
                    progress = 2000;
                } else if (progress < 3100 && 2900 < progress) {
                    seekBar.setProgress(3000);
                    progress = 3000;
                }
                timeInterval = progress+500;
                textView.setText(getString(R.string.time_interval).concat(": ").concat((timeInterval / 1000f) + " s"));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The interval is saved only when the drag ends, from the bar's final position.
                timeInterval = seekBar.getProgress() + 500;
                textView.setText(getString(R.string.time_interval).concat(": ").concat((timeInterval / 1000f) + " s"));
                editor_sozluk.putInt("auto_time_interval", timeInterval);
                editor_sozluk.apply();
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.setView(view);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The checkboxes are set before their listeners are attached, so the initial state does
        // not trigger a save.
        checkBox.setChecked(autoPlayBool);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                autoPlayBool = b;
                // write to veri_sozluk
                editor_sozluk.putBoolean("auto_play_bool", autoPlayBool);
                editor_sozluk.apply();
            }
        });

        checkBoxTurkish.setChecked(turkishSpeechBool);
        checkBoxTurkish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                turkishSpeechCheckBoxClickListener(compoundButton, b);
            }
        });
    }
}
