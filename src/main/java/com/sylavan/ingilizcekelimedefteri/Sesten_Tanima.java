/*
 * Runs a listening drill over the user's word lists: each word is spoken aloud, the user types
 * what they heard, and the typed text is compared with the word. A programmatic selection dialog
 * lets the user choose lists, a memorized filter, shuffling and how many words to take from the
 * start or end of each list. Taskclass then collects word ids in the background, or ContinueTask
 * rebuilds an earlier session from the state table. Both finish by sizing the per-position arrays
 * and calling onPostExecuteStartingTask, which builds the ViewPager of word pages plus one summary
 * page. Settings, the resume point and each answer's state are saved to preferences and
 * DataSourceState as the user goes.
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
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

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
 * Activity that holds all session state in instance fields; the pager adapter, the listeners and
 * both background tasks read and write these fields directly instead of passing values around.
 */
public class Sesten_Tanima extends AppCompatActivity {

    /**
     * Preferences file named by filename; it is opened first in updateBaseContextLocale, because
     * attachBaseContext runs before onCreate, and every persisted setting in this class goes
     * through it and editor_sozluk.
     */
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    Animation anim2, anim3, anim4;
    AlertDialog alert11;
    ActionBar actionBar;
    ConnectivityManager cm;
    ProgressBar progressBar;
    /**
     * Per-position counter views of the word pages, indexed by pager position; destroyItem sets
     * entries back to null, so only pages the pager currently holds have non-null views.
     */
    TextView[] dogru_texts, yanlis_texts;
    /**
     * hiz_konusma is the stored SeekBar progress for speech speed (default 500); length_of_words
     * is the number of word pages, and the pager has one more page for the summary.
     */
    int theme = 1, hiz_konusma,length_of_words; //theme 1 ise beyaz, 0 ise karanlik
    ViewGroup radiogroup_view;
    RadioGroup[] altbilgi_radiogroups;
    /**
     * Per-list sub-options, indexed by position in list_of_lists; the three buttons per list are
     * the hepsi, bastan and sondan radios, created only when that list's checkbox gets checked.
     */
    RadioButton[][] altbilgi_radiobuttons;
    CountDownTimer countDownTimer;
    LinearLayout cardlayout;
    CheckBox[] lists;
    /**
     * Word id shown at each pager position; updateStateDataSource uses it as the key of the saved
     * state row, and onPageSelected copies it into currentStateTermId.
     */
    int[] sayilarin_sirasi;
    Data_source dataSource;
    Data_source_Lists dataSourceLists;
    DataSourceState dataSourceState;
    int[] secili_altbilgi;
    /**
     * Filter value compared with word.getEzber() in Taskclass; 2 takes every word whatever its
     * flag.
     */
    int ezber_secimi;
    int calisilan_liste;
    /**
     * calisilan_listeler holds database list ids as strings and is persisted;
     * calisilan_listeler_index holds positions in list_of_lists as strings and is only in memory.
     * Every checkbox handler updates both so they stay in step.
     */
    Set<String> calisilan_listeler,calisilan_listeler_index;
    ViewPager viewPager;
    int liste_sayisi;
    Toolbar toolbar;
    /**
     * Pager positions that were answered wrong or passed; used by review mode in onPageSelected
     * and by the summary page's review button.
     */
    Set<Integer> yanlislar;
    int dogru_sayisi = 0, yanlis_sayisi = 0;
    /**
     * Word at each pager position; in a fresh session instantiateItem fills it lazily one position
     * at a time, while ContinueTask fills all positions that were already reached.
     */
    word_obj[] sirali_kelimeler;
    /**
     * Pool of word ids not yet placed on a page; instantiateItem removes one id each time it fills
     * an empty position.
     */
    List<Integer> secilen_kelimeler;
    List<list_obj> list_of_lists;
    SeekBar[] ses_hizi;
    /**
     * Answer text per position: "" means unanswered, a single space means passed, anything else is
     * what was typed. An empty entry blocks swiping forward past that page.
     */
    String[] cevaplanan;
    Toast toast;
    /**
     * Last page the pager settled on, updated only when scrolling goes idle; onPageSelected
     * compares it with the new position to tell forward from backward moves.
     */
    int eski_location = 0;
    static final String filename = "dosya_sozluk";
    /**
     * Previous content of the answer field, shared across pages; used so the clear button's show
     * animation plays only when the text goes from empty to non-empty.
     */
    String sonyazilan1 = "";
    /**
     * yanlislara_bak is review mode, persisted as "look_wrongs_listening"; scrollCheck is true
     * only while checkAll clicks every list, which makes Buyut skip its animation.
     */
    boolean yanlislara_bak = false, scrollCheck = false, isShuffledList = true;
    VoiceClass voiceClass;
    /**
     * Word id of the page the user has reached, saved as "current_state_term_id_listening"; -1
     * means there is no session to resume, so no continue button is offered.
     */
    int currentStateTermId = -1;
    List<StateObj> states;

    //dil degistirme

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Chooses a locale from "lang_spinner": index 0 keeps the context; index 1 switches to English
     * only when the system locale string contains "tr"; index 2 switches to Turkish only when it
     * does not. Any other pairing leaves newLocale null and returns the context unchanged, e.g.
     * system "en_US" with index 1. Any exception also returns the original context.
     */
    private Context updateBaseContextLocale(Context context) {
        veri_sozluk = context.getSharedPreferences("dosya_sozluk", MODE_PRIVATE);
        int langIndex = veri_sozluk.getInt("lang_spinner", 0);

        if (langIndex == 0) { // Varsayılan Kullanım
            return context;
        }

        Locale newLocale = null;
        try {
            String locale = Resources.getSystem().getConfiguration().locale.toString();
            if (locale.contains("tr")) { //İngilizce
                if (langIndex == 1) {
                    newLocale = Locale.ENGLISH;
                }
            } else {
                if (langIndex == 2) {//Türkçe
                    newLocale = new Locale("tr", "TR");
                }
            }

            if (newLocale == null) {
                return context;
            }

            // Changes the process-wide default locale as well, so default-locale string operations
            // follow the chosen language, not just resource lookup.
            Locale.setDefault(newLocale);
            // Versions above N build a new configured context; N and older change the existing
            // resources in place and return the same context.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                return updateResourcesLocale(context, newLocale);
            } else {
                return updateResourcesLocaleLegacy(context, newLocale);
            }
        } catch (Exception ignored) {
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // Works on a copy so the configuration of the incoming context is not changed.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        // Older path: mutates the shared configuration and pushes it into the resources, so the
        // same context object comes back with new strings.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    //Dil degistirme - END

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, or the inflated
        // views would keep the default light theme.
        veri_sozluk = getSharedPreferences(filename, MODE_PRIVATE);
        theme = veri_sozluk.getInt("theme", 1);
        if (theme == 0) {
            setTheme(R.style.MyDarkMaterialTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashcard);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // An empty toast is created up front so the first Toast_goster call always has a toast to
        // cancel.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Hardware volume keys change the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        veri_sozluk = getSharedPreferences(filename, MODE_PRIVATE);
        editor_sozluk = veri_sozluk.edit();
        voiceClass = new VoiceClass(this, veri_sozluk, editor_sozluk);

        // All three data sources stay open for the activity's life and are closed in onDestroy.
        dataSource = new Data_source(this);
        dataSource.open();
        dataSourceLists = new Data_source_Lists(this);
        dataSourceLists.open();
        dataSourceState = new DataSourceState(this);
        dataSourceState.open();

        calisilan_liste = veri_sozluk.getInt("calisilan_liste", 0);
        ezber_secimi = veri_sozluk.getInt("ezber_secimi", 0);//0 ezberlenmeyenler, 1 ezberlenenler, 2 hepsi
        hiz_konusma = veri_sozluk.getInt("ses_hizi",500);
        theme = veri_sozluk.getInt("theme", 1);
        isShuffledList = veri_sozluk.getBoolean("shuffle_study_terms", true);

        // Lists are loaded once; the index into this list is the shared key for lists,
        // altbilgiler, altbilgi_radiogroups, secili_altbilgi and calisilan_listeler_index.
        list_of_lists = dataSourceLists.get_all_lists();
        liste_sayisi = list_of_lists.size();
        yanlislar = new HashSet<Integer>();
        // Arrays sized by list count; with zero lists they are empty, the toast below appears, and
        // the dialog shows only the general options.
        lists = new CheckBox[liste_sayisi];
        altbilgi_radiogroups = new RadioGroup[liste_sayisi];
        altbilgi_radiobuttons = new RadioButton[liste_sayisi][3];
        secili_altbilgi = new int[liste_sayisi];

        if (liste_sayisi == 0) {
            Toast_goster(getString(R.string.kelime_ekleyin));
        }
        secilen_kelimeler = new ArrayList<Integer>();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.istedigin_liste_sec));
        builder.setCancelable(true);

        final LinearLayout[] altbilgiler = new LinearLayout[liste_sayisi];
        final LinearLayout layout = new LinearLayout(this);
        final LinearLayout secim_layout = new LinearLayout(this);
        final ScrollView scrollView = new ScrollView(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        secim_layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Copied into a new set because SharedPreferences requires that the set returned by
        // getStringSet not be modified; the checkbox handlers add and remove entries on this copy.
        calisilan_listeler = new HashSet<>(veri_sozluk.getStringSet("calisilan_listeler", new HashSet<String>()));
        calisilan_listeler_index = new HashSet<String>();


        // Memorized-filter choice; each radio writes its value to ezber_secimi and commits it at
        // once, so it survives even if the dialog is then cancelled.
        final RadioGroup rg = new RadioGroup(this); //create the RadioGroup
        final RadioButton ezberlenmeyennler_in = new RadioButton(this);
        final RadioButton ezberlenenler_in = new RadioButton(this);
        final RadioButton bilerek_in = new RadioButton(this);
        TextView ezber_cumle = new TextView(this);
        TextView listessn_cumle = new TextView(this);
        LinearLayout ayirici = new LinearLayout(this);
        rg.setLayoutParams(params);
        ezberlenmeyennler_in.setLayoutParams(params);
        ezberlenenler_in.setLayoutParams(params);
        bilerek_in.setLayoutParams(params);
        ayirici.setLayoutParams(params);
        rg.addView(ezberlenmeyennler_in);
        rg.addView(ezberlenenler_in);
        rg.addView(bilerek_in);

        ezberlenmeyennler_in.setText(getString(R.string.ezberlenmeyenleri_sor));
        ezberlenenler_in.setText(getString(R.string.ezberlenenleri_sor));
        bilerek_in.setText(getString(R.string.hepsini_sor));

        ezberlenmeyennler_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ezber_secimi = 0;
                editor_sozluk.putInt("ezber_secimi", ezber_secimi);
                editor_sozluk.commit();
            }
        });
        ezberlenenler_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ezber_secimi = 1;
                editor_sozluk.putInt("ezber_secimi", ezber_secimi);
                editor_sozluk.commit();
            }
        });
        bilerek_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ezber_secimi = 2;
                editor_sozluk.putInt("ezber_secimi", ezber_secimi);
                editor_sozluk.commit();
            }
        });
        ezber_cumle.setText("");
        listessn_cumle.setText(" " + getString(R.string.listeler));
        listessn_cumle.setTypeface(null, Typeface.BOLD);
        // Two-dip tall separator lines; applyDimension converts dp to pixels, e.g. 2 dp at density
        // 3 gives 6 px.
        final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        ayirici.setLayoutParams(params1);
        ayirici.setBackgroundResource(R.color.gri500);


        //SHUFFLE CHECKBOX
        final CheckBox shuffledCheckbox = new CheckBox(this);

        shuffledCheckbox.setChecked(isShuffledList);
        shuffledCheckbox.setText(getString(R.string.shuffled));

        // The shuffle choice is saved under "shuffle_study_terms" for the next dialog; Taskclass
        // later copies it to "listening_shuffle_study_terms", which ContinueTask reads when
        // resuming.
        shuffledCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShuffledList = shuffledCheckbox.isChecked();
                editor_sozluk.putBoolean("shuffle_study_terms", isShuffledList);
                editor_sozluk.apply();

            }
        });

        //SHUFFLE CHECKBOX END

        secim_layout.addView(rg);
        secim_layout.addView(shuffledCheckbox);
        secim_layout.addView(ezber_cumle);
        secim_layout.addView(listessn_cumle);
        secim_layout.addView(ayirici);
        // Shows the stored filter; a value outside 0 to 2 leaves no radio checked.
        if (ezber_secimi == 0) {
            ezberlenmeyennler_in.setChecked(true);
        } else if (ezber_secimi == 1) {
            ezberlenenler_in.setChecked(true);
        } else if (ezber_secimi == 2) {
            bilerek_in.setChecked(true);
        }

        final LinearLayout layoutx = new LinearLayout(this);
        layoutx.setOrientation(LinearLayout.HORIZONTAL);





        final LinearLayout ayiricix = new LinearLayout(this);
        ayiricix.setLayoutParams(params1);
        ayiricix.setBackgroundResource(R.color.gri500);
        ayiricix.setAlpha(0.5f);

        final CheckBox checkAll = new CheckBox(this);
        checkAll.setText(getString(R.string.check_all));
        layoutx.addView(checkAll);
        checkAll.setLayoutParams(params);
        // Clicks each list checkbox whose state differs, so every handler runs as if tapped and
        // the sets, preferences and sub-options stay consistent. scrollCheck makes Buyut open
        // panels at full height at once, and the final toast.cancel hides any "no words" message
        // raised by empty lists along the way.
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollCheck = true;

                if (checkAll.isChecked()) {

                    for (CheckBox checkBox : lists) {
                        if (!checkBox.isChecked()) {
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
                scrollCheck = false;
            }
        });

        secim_layout.addView(layoutx);
        secim_layout.addView(ayiricix);

        // Walks list_of_lists from last to first, so the checkboxes appear in reverse order of the
        // list; y is a final copy of x for use inside the listeners.
        for (int x = liste_sayisi - 1; x >= 0; x--) {
            final String isim = list_of_lists.get(x).getList_name();
            final int y = x;
            final int listId = list_of_lists.get(x).getId();

            // Rebuilds the position set from the stored ids; a stored id with no matching list is
            // simply never matched here.
            if (calisilan_listeler.contains(listId + "")) {
                calisilan_listeler_index.add(y + "");
            }

            lists[y] = new CheckBox(this);
            lists[y].setText(isim);
            lists[y].setLayoutParams(params);

            // Checking a list asks the database for its word count: zero unchecks it and drops it
            // from both sets; otherwise the list is recorded and its sub-options are inflated and
            // expanded. Unchecking removes it from both sets and collapses the panel.
            lists[y].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lists[y].isChecked()) {

                        // Count kept final so the NumberPicker dialogs below can use it as their
                        // maximum.
                        final int secilen_listenin_eleman_sayisi = dataSource.get_number_of_words_in_the_list(listId);
                        if (secilen_listenin_eleman_sayisi == 0) {
                            Toast_goster(getString(R.string.kelime_yok));
                            lists[y].setChecked(false);
                            if (calisilan_listeler.contains(listId + "")) {
                                calisilan_listeler.remove(listId + "");
                                calisilan_listeler_index.remove(y + "");
                                editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                                editor_sozluk.commit();
                            }

                        } else {

                            calisilan_listeler.add(listId + "");
                            calisilan_listeler_index.add(y + "");
                            editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                            editor_sozluk.commit();


                            // A fresh radio group is inflated on every check; Kucult's onFinish
                            // removes it again when the list is unchecked.
                            radiogroup_view = (ViewGroup) (getLayoutInflater().inflate(R.layout.radiogroup_secim, null));
                            altbilgi_radiogroups[y] = (RadioGroup) radiogroup_view;
                            // The container starts at zero height so Buyut can grow it from
                            // nothing.
                            altbilgiler[y].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                            altbilgiler[y].addView(altbilgi_radiogroups[y]);
                            altbilgi_radiobuttons[y][0] = (RadioButton) radiogroup_view.findViewById(R.id.hepsi_radio);
                            altbilgi_radiobuttons[y][1] = (RadioButton) radiogroup_view.findViewById(R.id.bastan_radio);
                            altbilgi_radiobuttons[y][2] = (RadioButton) radiogroup_view.findViewById(R.id.sondan_radio);

                            Buyut(altbilgiler[y], lists[y].getHeight(), scrollView);

                            // Restores this list's mode, keyed by its database id, and labels the
                            // chosen radio with its stored count (1 if none is stored).
                            secili_altbilgi[y] = veri_sozluk.getInt("secili_altbilgi" + listId, 0);
                            if (secili_altbilgi[y] == 0) { //hepsi secili ise
                                altbilgi_radiobuttons[y][0].setChecked(true);
                            } else if (secili_altbilgi[y] == 1) {//bastan secili ise
                                altbilgi_radiobuttons[y][1].setChecked(true);
                                altbilgi_radiobuttons[y][1].setText(getString(R.string.sondan) + " (" + veri_sozluk.getInt("bastan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                            } else if (secili_altbilgi[y] == 2) {//sondan secili ise
                                altbilgi_radiobuttons[y][2].setChecked(true);
                                altbilgi_radiobuttons[y][2].setText(getString(R.string.bastan) + " (" + veri_sozluk.getInt("sondan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                            }

                            altbilgi_radiobuttons[y][0].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) { //hepsi secildiyse
                                    secili_altbilgi[y] = 0;
                                    editor_sozluk.putInt("secili_altbilgi" + listId, secili_altbilgi[y]);
                                    editor_sozluk.commit();
                                }
                            });
                            // Saves mode 1, then asks for a count with a NumberPicker ranging from
                            // 1 to the list's size. The start value is the stored count when it
                            // lies in range; otherwise 15, 10 or 5 by list size, e.g. 12 words and
                            // nothing stored gives 10, while 3 words leaves it at the minimum 1.
                            altbilgi_radiobuttons[y][1].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) { //bastan secildiyse

                                    secili_altbilgi[y] = 1;
                                    editor_sozluk.putInt("secili_altbilgi" + listId, secili_altbilgi[y]);
                                    editor_sozluk.commit();

                                    AlertDialog.Builder builder10 = new AlertDialog.Builder(Sesten_Tanima.this);
                                    builder10.setTitle(getString(R.string.sondan2));
                                    builder10.setCancelable(false);
                                    final NumberPicker edittext2 = new NumberPicker(Sesten_Tanima.this);
                                    edittext2.setMaxValue(secilen_listenin_eleman_sayisi);
                                    edittext2.setMinValue(1);
                                    int bastan_kac = veri_sozluk.getInt("bastan_kac" + listId, 0);
                                    if (bastan_kac == 0 || bastan_kac > secilen_listenin_eleman_sayisi) {
                                        if (secilen_listenin_eleman_sayisi > 14) {
                                            edittext2.setValue(15);
                                        } else if (secilen_listenin_eleman_sayisi > 9) {
                                            edittext2.setValue(10);
                                        } else if (secilen_listenin_eleman_sayisi > 4) {
                                            edittext2.setValue(5);
                                        }
                                    } else {
                                        edittext2.setValue(bastan_kac);
                                    }
                                    builder10.setView(edittext2);

                                    // Save stores the count and updates the label; Cancel keeps
                                    // mode 1, which was already committed, with whatever count was
                                    // stored before.
                                    builder10.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            editor_sozluk.putInt("bastan_kac" + listId, edittext2.getValue());
                                            editor_sozluk.commit();
                                            altbilgi_radiobuttons[y][1].setText(getString(R.string.sondan) + " (" + edittext2.getValue() + " " + getString(R.string.kelime_words) + ")");
                                        }
                                    });

                                    builder10.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                                    AlertDialog alert = builder10.create();
                                    alert.show();

                                }
                            });

                            // Same as the mode 1 handler but for mode 2, storing its count under
                            // "sondan_kac" plus the list id.
                            altbilgi_radiobuttons[y][2].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) { //sondan secildiyse
                                    secili_altbilgi[y] = 2;
                                    editor_sozluk.putInt("secili_altbilgi" + listId, secili_altbilgi[y]);
                                    editor_sozluk.commit();

                                    AlertDialog.Builder builder10 = new AlertDialog.Builder(Sesten_Tanima.this);
                                    builder10.setTitle(getString(R.string.bastan2));
                                    builder10.setCancelable(false);
                                    final NumberPicker edittext2 = new NumberPicker(Sesten_Tanima.this);
                                    edittext2.setMaxValue(secilen_listenin_eleman_sayisi);
                                    edittext2.setMinValue(1);
                                    int sondan_kac = veri_sozluk.getInt("sondan_kac" + listId, 0);
                                    if (sondan_kac == 0 || sondan_kac > secilen_listenin_eleman_sayisi) {
                                        if (secilen_listenin_eleman_sayisi > 14) {
                                            edittext2.setValue(15);
                                        } else if (secilen_listenin_eleman_sayisi > 9) {
                                            edittext2.setValue(10);
                                        } else if (secilen_listenin_eleman_sayisi > 4) {
                                            edittext2.setValue(5);
                                        }
                                    } else edittext2.setValue(sondan_kac);

                                    builder10.setView(edittext2);

                                    builder10.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            editor_sozluk.putInt("sondan_kac" + listId, edittext2.getValue());
                                            editor_sozluk.commit();
                                            altbilgi_radiobuttons[y][2].setText(getString(R.string.bastan) + " (" + edittext2.getValue() + " " + getString(R.string.kelime_words) + ")");
                                        }
                                    });

                                    builder10.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                                    AlertDialog alert = builder10.create();
                                    alert.show();
                                }
                            });

                        }
                    } else {
                        // Unchecking any single list clears checkAll so it never stays checked
                        // while some lists are unchecked.
                        if (checkAll.isChecked()) {
                            checkAll.setChecked(false);
                        }
                        calisilan_listeler.remove(listId + "");
                        calisilan_listeler_index.remove(y + "");
                        editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                        editor_sozluk.commit();
                        Kucult(altbilgiler[y], lists[y].getHeight(), scrollView);
                    }
                }
            });

            // The container is created after the listener is attached, but the listener reads
            // altbilgiler[y] only when clicked, by which time it exists.
            altbilgiler[x] = new LinearLayout(this);
            altbilgiler[x].setOrientation(LinearLayout.VERTICAL);

            secim_layout.addView(lists[x]);
            secim_layout.addView(altbilgiler[x]);
        }


        //Loop bitti öncekileri ayarla

        for (String str : new HashSet<>(calisilan_listeler_index)) {
            try {
                int i = Integer.parseInt(str);
                int listId = list_of_lists.get(i).getId();
                lists[i].performClick();

                secili_altbilgi[i] = veri_sozluk.getInt("secili_altbilgi" + listId, 0);

                if (secili_altbilgi[i] == 0) { //hepsi secili ise
                    altbilgi_radiobuttons[i][0].setChecked(true);
                } else if (secili_altbilgi[i] == 1) {//bastan secili ise
                    altbilgi_radiobuttons[i][1].setChecked(true);
                    altbilgi_radiobuttons[i][1].setText(getString(R.string.sondan) + " (" + veri_sozluk.getInt("bastan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                } else if (secili_altbilgi[i] == 2) {//sondan secili ise
                    altbilgi_radiobuttons[i][2].setChecked(true);
                    altbilgi_radiobuttons[i][2].setText(getString(R.string.bastan) + " (" + veri_sozluk.getInt("sondan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                }

            } catch (Exception ignored) {
            }
        }

        scrollView.addView(secim_layout);
        layout.addView(scrollView);

        builder.setView(layout);
        // Cancelling the selection dialog (back key or touching outside) leaves the activity,
        // since no session has started.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Sesten_Tanima.this.finish();
            }
        });
        // The positive button gets a null listener here and its real one after show, so a tap with
        // nothing selected can show a toast without the dialog closing.
        builder.setPositiveButton(getString(R.string.basla), null);
        builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Sesten_Tanima.this.finish();
            }
        });

        // A stored resume id adds a neutral button that restores the previous session through
        // ContinueTask instead of starting a new one.
        currentStateTermId = veri_sozluk.getInt("current_state_term_id_listening", -1);
        if (currentStateTermId != -1) {
            Toast_goster(getString(R.string.continue_from_last_study));
            builder.setNeutralButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ContinueTask continueTask = new ContinueTask(Sesten_Tanima.this);
                    continueTask.execute();
                }
            });
        }

        alert11 = builder.create();
        alert11.show();
        // The dialog is stretched to the full window after show, when its window exists.
        alert11.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Button b = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts loading only when at least one list is selected; otherwise the dialog
                // stays open with a prompt.
                if (calisilan_listeler.size() != 0) {
                    Taskclass execute = new Taskclass(Sesten_Tanima.this);
                    execute.execute();
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    alert11.dismiss();
                } else {
                    Toast_goster(getString(R.string.istedigin_liste_sec));
                }
            }

        });

    }

    /**
     * Cancels the previous toast before showing a new one, so quick messages replace each other
     * instead of queuing.
     */
    void Toast_goster(String str) {
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * True only when the whole view is on screen: the visible rectangle must exist and match the
     * view's full width and height.
     */
    boolean gorunuyormu(View view) {
        Rect r = new Rect();
        if (view.getGlobalVisibleRect(r) && view.getHeight() == r.height() && view.getWidth() == r.width()) {
            return true;
        }
        return false;
    }

    /**
     * Grows the panel over height*3 ms with 1 ms ticks, setting its height to the elapsed time,
     * e.g. a 48 px checkbox gives 144 ms and, with 100 ms left, a 44 px panel. From the second
     * tick on, and at the end, a panel not fully visible is scrolled into view; onFinish switches
     * to WRAP_CONTENT so the real content height applies.
     */
    void Buyut(final LinearLayout altbilgiler, final int height, final ScrollView scrollView) {

        countDownTimer = new CountDownTimer(height * 3, 1) {

            boolean dur = false;

            public void onTick(long millisUntilFinished) {
                altbilgiler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 3 - (int) millisUntilFinished));
                if (!gorunuyormu(altbilgiler) && dur) {
                    Rect rect = new Rect();
                    rect.top = 0;
                    rect.left = 0;
                    rect.right = altbilgiler.getWidth();
                    rect.bottom = altbilgiler.getHeight();
                    scrollView.requestChildRectangleOnScreen(altbilgiler, rect, false);
                }
                dur = true;

            }

            public void onFinish() {
                altbilgiler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (!gorunuyormu(altbilgiler)) {
                    Rect rect = new Rect();
                    rect.top = 0;
                    rect.left = 0;
                    rect.right = altbilgiler.getWidth();
                    rect.bottom = altbilgiler.getHeight();
                    scrollView.requestChildRectangleOnScreen(altbilgiler, rect, false);
                }
            }
        };
        // During checkAll the animation is skipped and the panel is shown at full content height
        // at once.
        if (scrollCheck) {
            altbilgiler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            countDownTimer.start();
        }
    }

    /**
     * Reverse of Buyut: the height follows the remaining time from height*3 down toward zero, then
     * onFinish removes the radio group and resets to WRAP_CONTENT, which with no children
     * collapses the panel.
     */
    void Kucult(final LinearLayout altbilgiler, final int height, final ScrollView scrollView) {
        countDownTimer = new CountDownTimer(height * 3, 1) {
            public void onTick(long millisUntilFinished) {
                altbilgiler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) millisUntilFinished));

            }

            public void onFinish() {
                altbilgiler.removeAllViews();
                altbilgiler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            }
        };
        countDownTimer.start();
    }

    /**
     * Called by both tasks once the per-position arrays are sized. Position 0 means a new session,
     * so review mode is switched off and saved; any other position restores the saved review flag
     * and jumps there.
     */
    void onPostExecuteStartingTask(int currentPosition) {

        final ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);

        if (currentPosition == 0) {
            yanlislara_bak = false;
            editor_sozluk.putBoolean("look_wrongs_listening", yanlislara_bak);
            editor_sozluk.apply();
        } else {
            yanlislara_bak = veri_sozluk.getBoolean("look_wrongs_listening", false);
            viewPager.setCurrentItem(currentPosition);
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Progress max is length_of_words*500, so each page is worth 500, e.g. 10 words,
                // halfway from page 3 to 4: 3.5*500 = 1750 of 5000.
                progressBar.setProgress((int) ((position + positionOffset) * 500));
                // While swiping, the current and next page get the shared speed and counter values
                // so the incoming page is up to date; pages not built yet have null views and the
                // exception is ignored.
                if (length_of_words > (position + 1)) {
                    try {
                        ses_hizi[position].setProgress(hiz_konusma);
                        ses_hizi[position + 1].setProgress(hiz_konusma);

                        dogru_texts[position].setText(dogru_sayisi + "");
                        dogru_texts[position + 1].setText(dogru_sayisi + "");

                        yanlis_texts[position].setText(yanlis_sayisi + "");
                        yanlis_texts[position + 1].setText(yanlis_sayisi + "");

                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Word pages update the title; in review mode pages not in yanlislar are skipped
                // in the swipe direction, and going back from position 0 moves forward instead.
                if (length_of_words != position) {
                    actionBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + length_of_words);
                    if (yanlislara_bak && !yanlislar.contains(position)) {
                        if (eski_location < position) {
                            if (position < length_of_words) viewPager.setCurrentItem(position + 1);
                        } else {
                            if (position > 0) {
                                viewPager.setCurrentItem(position - 1);
                            } else {
                                eski_location = 0;
                                viewPager.setCurrentItem(position + 1);
                            }
                        }

                    } else {
                        // A forward move from an unanswered page jumps back with a prompt;
                        // otherwise the new position's word id becomes the resume point. Either
                        // way, the first line of the word on the page that is current after that
                        // check is spoken.
                        if (eski_location < position) {
                            if (cevaplanan[eski_location].equals("")) {
                                viewPager.setCurrentItem(eski_location);
                                Toast_goster(getString(R.string.cevap_ver));
                            } else {
                                currentStateTermId = sayilarin_sirasi[position];
                                editor_sozluk.putInt("current_state_term_id_listening", currentStateTermId);
                                editor_sozluk.apply();
                            }

                            final String soru = sirali_kelimeler[viewPager.getCurrentItem()].getWord();
                            String soru2;
                            if (soru.contains("\n")) {
                                String[] cevaplanan_array = soru.split("\n");
                                soru2 = cevaplanan_array[0];
                            } else {
                                soru2 = soru;
                            }
                            voiceAction(soru2, viewPager.getCurrentItem());
                        } else {
                            // Backward moves are always allowed and only update the resume point.
                            currentStateTermId = sayilarin_sirasi[position];
                            editor_sozluk.putInt("current_state_term_id_listening", currentStateTermId);
                            editor_sozluk.apply();
                        }


                    }

                } else {
                    // Reaching the summary page ends review mode; if the last word is unanswered
                    // it bounces back, otherwise the resume id is cleared so the next launch
                    // offers no continue.
                    yanlislara_bak = false;
                    editor_sozluk.putBoolean("look_wrongs_listening", yanlislara_bak);
                    editor_sozluk.apply();
                    if (cevaplanan[eski_location].equals("")) {
                        viewPager.setCurrentItem(eski_location);
                    } else {
                        currentStateTermId = -1;
                        editor_sozluk.putInt("current_state_term_id_listening", currentStateTermId);
                        editor_sozluk.apply();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Updated only when the pager settles, so jumps made inside onPageSelected still
                // compare against the page the swipe started from.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    eski_location = viewPager.getCurrentItem();
                }

            }
        });

        actionBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + length_of_words);
        progressBar.setProgress(0);

        // The checkbox array is released once the session starts, since the selection dialog is
        // finished.
        for (int x = 0; x < lists.length; x++) {
            lists[x] = null;
        }
        lists = null;
    }

    /**
     * Adapter with length_of_words word pages plus a summary page at the last position; each
     * page's layout object is also its key.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Which side each card shows; set to true when a word is first placed and toggled by the
         * card flip listener.
         */
        boolean[] duz;

        ImagePagerAdapter() {
            duz = new boolean[length_of_words];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (LinearLayout) object;
        }

        @Override
        public int getCount() {
            return length_of_words + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            if (position == length_of_words) {

                // Summary page: one button restarts the activity with the same intent; the other
                // enters review mode at the first wrong position. Tapped while another page is
                // current, either button only moves to this page, backward freely or forward only
                // if the current page is answered.
                ViewGroup layout = (ViewGroup) (getLayoutInflater().inflate(R.layout.sonsayfa, null));
                LinearLayout sonlayout = (LinearLayout) layout;
                try {
                    Button tekrar_button = (Button) layout.findViewById(R.id.tekrar_button);
                    Button basadon_button = (Button) layout.findViewById(R.id.basa_don);
                    TextView message_text = (TextView) layout.findViewById(R.id.message_text);
                    message_text.setText(length_of_words + " " + getString(R.string.calisildi));
                    basadon_button.setText(getString(R.string.yanlislar_gozat));
                    tekrar_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (position == viewPager.getCurrentItem()) {
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                                progressBar.setProgress(0);
                            } else if (position < viewPager.getCurrentItem() || !cevaplanan[viewPager.getCurrentItem()].equals("")) {
                                viewPager.setCurrentItem(position);
                            }
                        }
                    });

                    basadon_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (position == viewPager.getCurrentItem()) {
                                if (yanlislar.size() == 0) {
                                    Toast_goster(getString(R.string.yanlis_yok));
                                } else {
                                    yanlislara_bak = true;
                                    editor_sozluk.putBoolean("look_wrongs_listening", yanlislara_bak);
                                    editor_sozluk.apply();
                                    int x = 0;

                                    // Finds the smallest position in yanlislar, e.g. {4, 7} gives
                                    // 4; the set is non-empty here, so the loop stops at a member
                                    // before length_of_words.
                                    while (!yanlislar.contains(x)) {
                                        if (x < length_of_words) {
                                            x++;
                                        } else {
                                            break;
                                        }
                                    }
                                    viewPager.setCurrentItem(x);
                                }
                            } else if (position < viewPager.getCurrentItem() || !cevaplanan[viewPager.getCurrentItem()].equals("")) {
                                viewPager.setCurrentItem(position);
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
                ((ViewPager) container).addView(sonlayout, 0);
                return sonlayout;
            } else {
                try {
                    ViewGroup layout = (ViewGroup) (getLayoutInflater().inflate(R.layout.sesten_tanima, null));
                    cardlayout = (LinearLayout) layout;
                    final Button cardbutton = (Button) layout.findViewById(R.id.cardbutton);
                    final Button kontrol_et = (Button) layout.findViewById(R.id.kontrol_et);
                    final Button passbutton = (Button) layout.findViewById(R.id.pass_button);
                    final Button generateAudio = (Button) layout.findViewById(R.id.ses_ver);
                    final Button clear = (Button) layout.findViewById(R.id.clear);
                    ses_hizi[position] = (SeekBar) layout.findViewById(R.id.ses_hizi);
                    dogru_texts[position] = (TextView) layout.findViewById(R.id.dogru_text);
                    yanlis_texts[position] = (TextView) layout.findViewById(R.id.yanlis_text);
                    final LinearLayout dogru_layout = (LinearLayout) layout.findViewById(R.id.dogru_layout);
                    final LinearLayout yanlis_layout = (LinearLayout) layout.findViewById(R.id.yanlis_layout);
                    final ScrollView alt_scroll = (ScrollView) layout.findViewById(R.id.alt_scroll);
                    final TextView kelime_edit = (TextView) layout.findViewById(R.id.kelime);
                    final TextView anlam_edit = (TextView) layout.findViewById(R.id.anlam);
                    final EditText yazilan_edit = (EditText) layout.findViewById(R.id.yazilan_edit);
                    final CheckBox ezberledim_in = (CheckBox) layout.findViewById(R.id.ezberledim_in);
                    final Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.to_middle);
                    final Animation anim_from_middle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.from_middle);

                    // First build of a position in a fresh session: one id is taken from the pool,
                    // a random index when shuffled or the last element otherwise, so unshuffled
                    // pool [5, 9, 2] fills positions 0, 1, 2 with 2, 9, 5. The word, its id and an
                    // empty answer are stored, and its state is saved with code -1.
                    if (sirali_kelimeler[position] == null) {
                        int index;
                        if (isShuffledList) {
                            index = new Random().nextInt(secilen_kelimeler.size());
                        } else {
                            index = secilen_kelimeler.size() - 1;
                        }

                        sirali_kelimeler[position] = dataSource.get_word_via_id(secilen_kelimeler.get(index));
                        sayilarin_sirasi[position] = secilen_kelimeler.get(index);
                        secilen_kelimeler.remove(index);
                        cevaplanan[position] = "";
                        updateStateDataSource(position, -1);
                        duz[position] = true;
                    }

                    // The memorized checkbox reflects the word's flag; only value 1 counts as
                    // checked.
                    if (sirali_kelimeler[position].getEzber() == 1) {
                        ezberledim_in.setChecked(true);
                    } else {
                        ezberledim_in.setChecked(false);
                    }

                    ses_hizi[position].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // Speed is saved only when the thumb is released, and the shared value is
                        // pushed to neighbouring pages by onPageScrolled.
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                            editor_sozluk.putInt("ses_hizi", seekBar.getProgress());
                            editor_sozluk.commit();
                            hiz_konusma = seekBar.getProgress();
                        }
                    });

                    // Writes 1 or 0 as the memorized flag of the word on the current page straight
                    // to the database.
                    ezberledim_in.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ezberledim_in.isChecked()) {
                                sirali_kelimeler[viewPager.getCurrentItem()].setEzber(1);
                                dataSource.update_word(sirali_kelimeler[viewPager.getCurrentItem()]);
                            } else {
                                sirali_kelimeler[viewPager.getCurrentItem()].setEzber(0);
                                dataSource.update_word(sirali_kelimeler[viewPager.getCurrentItem()]);
                            }

                        }
                    });

                    // Clears the typed text and asks for the keyboard again so the user can
                    // retype.
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yazilan_edit.setText("");
                            try {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(yazilan_edit, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Exception ignored) {
                            }
                        }
                    });


                    // Hides the clear button with an animation when the field becomes empty and
                    // shows it when the first character appears after empty.
                    yazilan_edit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.toString().equals("")) {
                                anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ortaya);
                                clear.setAnimation(anim2);
                                clear.setVisibility(View.INVISIBLE);
                            } else {
                                if (sonyazilan1.equals("")) {
                                    clear.setVisibility(View.VISIBLE);
                                    anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ortadan);
                                    clear.setAnimation(anim2);
                                }
                            }
                            sonyazilan1 = s.toString();
                        }
                    });


                    // The prompt is the word, the shown answer is the formatted definition; only
                    // the word's first line is spoken and used for checking.
                    final String soru = sirali_kelimeler[position].getWord();
                    final String cevap = Satirlastir(sirali_kelimeler[position].getDef());
                    final String[] cevap_array;
                    if (soru.contains("\n")) {
                        cevap_array = soru.split("\n");
                    } else {
                        cevap_array = new String[]{soru};
                    }

                    generateAudio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            voiceAction(cevap_array[0], position);
                        }
                    });


                    // Pass works only on an unanswered page: it counts the position as wrong
                    // without changing the counters, stores a single space as the answer, saves
                    // state 3, hides the keyboard, shows the answer and disables checking. The
                    // focus listener is replaced so focus no longer opens the keyboard.
                    passbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (cevaplanan[position].equals("")) {
                                yanlislar.add(position);
                                yazilan_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {

                                    }
                                });
                                cevaplanan[position] = " ";
                                updateStateDataSource(position, 3);
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(yazilan_edit.getWindowToken(), 0);
                                } catch (Exception e) {

                                }
                                alt_scroll.setVisibility(ScrollView.VISIBLE);
                                ezberledim_in.setVisibility(CheckBox.VISIBLE);
                                kelime_edit.setText(cevap_array[0]);
                                anlam_edit.setText(cevap);
                                kontrol_et.setClickable(false);

                            }
                        }
                    });

                    kontrol_et.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final String cevato = yazilan_edit.getText().toString().replace("İ", "i").replace("I", "i").toLowerCase();

                            // An answer that is empty after trimming spaces only shows a prompt
                            // and stays unanswered.
                            if (bastan_soldan_bosluk_sil(cevato).equals("")) {
                                Toast_goster(getString(R.string.yaziniz));
                            } else if (check(bastan_soldan_bosluk_sil(cevato), cevap_array[0])) {

                                yazilan_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                    }
                                });
                                // Correct answer: stores the typed text, saves state 1, hides the
                                // keyboard, reveals the answer and disables checking.
                                cevaplanan[position] = cevato;
                                updateStateDataSource(position, 1);
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(yazilan_edit.getWindowToken(), 0);
                                } catch (Exception ignored) {
                                }
                                alt_scroll.setVisibility(ScrollView.VISIBLE);//cevap kısmı
                                ezberledim_in.setVisibility(CheckBox.VISIBLE);//ezberledim
                                kelime_edit.setText(cevap_array[0]);
                                anlam_edit.setText(cevap);
                                kontrol_et.setClickable(false);

                                anim3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buyu);
                                anim4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.kucul);
                                anim3.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        dogru_layout.setAnimation(anim4);
                                        dogru_texts[position].setText(dogru_sayisi + "");
                                    }
                                });
                                // The counter label first shows the old count; when the grow
                                // animation ends it shows the incremented value and the shrink
                                // animation plays.
                                dogru_layout.setAnimation(anim3);
                                dogru_texts[position].setText(dogru_sayisi + "");
                                dogru_sayisi++;

                            } else {
                                // Wrong answer: same steps as a correct one but records the
                                // position in yanlislar, saves state 0 and animates the wrong
                                // counter.
                                yanlislar.add(position);
                                yazilan_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                    }
                                });
                                cevaplanan[position] = cevato;
                                updateStateDataSource(position, 0);
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(yazilan_edit.getWindowToken(), 0);
                                } catch (Exception ignored) {
                                }
                                alt_scroll.setVisibility(ScrollView.VISIBLE);//cevap kısmı
                                ezberledim_in.setVisibility(CheckBox.VISIBLE);//ezberledim
                                kelime_edit.setText(cevap_array[0]);
                                anlam_edit.setText(cevap);
                                kontrol_et.setClickable(false);

                                anim3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buyu);
                                anim4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.kucul);
                                anim3.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        yanlis_layout.setAnimation(anim4);
                                        yanlis_texts[position].setText(yanlis_sayisi + "");
                                    }
                                });
                                yanlis_layout.setAnimation(anim3);
                                yanlis_texts[position].setText(yanlis_sayisi + "");
                                yanlis_sayisi++;
                            }

                        }
                    });


                    // A page rebuilt after it was answered, whether revisited or restored by
                    // ContinueTask, shows the saved text and answer and keeps checking disabled.
                    if (!cevaplanan[position].equals("")) {
                        yazilan_edit.setText(cevaplanan[position]);
                        kontrol_et.setClickable(false);
                        alt_scroll.setVisibility(ScrollView.VISIBLE);
                        ezberledim_in.setVisibility(CheckBox.VISIBLE);
                        kelime_edit.setText(cevap_array[0]);
                        anlam_edit.setText(cevap);
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(yazilan_edit.getWindowToken(), 0);
                        } catch (Exception ignored) {
                        }

                    } else if (!yanlislara_bak) {
                        yazilan_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    try {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(yazilan_edit, InputMethodManager.SHOW_IMPLICIT);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        });
                        yazilan_edit.post(new Runnable() {
                            @Override
                            public void run() {
                                if (position == viewPager.getCurrentItem()) {
                                    yazilan_edit.requestFocus();
                                    try {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(yazilan_edit, InputMethodManager.SHOW_IMPLICIT);
                                    } catch (Exception ignored) {
                                    }
                                }

                            }
                        });
                    }

                    // Enter or D-pad center on key-down runs the check while it is still enabled;
                    // the key is consumed even after answering so it does nothing else.
                    yazilan_edit.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (!(event.getAction() == KeyEvent.ACTION_DOWN)) {
                                return false;
                            }
                            // if enter is pressed check the answer
                            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                if (kontrol_et.isClickable()) {
                                    kontrol_et.performClick();
                                }
                                return true;
                            }
                            return false;
                        }
                    });

                    anim1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (duz[position]) {
                                cardbutton.setText(cevap_array[0]);
                                duz[position] = false;
                            } else {
                                cardbutton.setText(cevap);
                                duz[position] = true;
                            }
                            cardbutton.startAnimation(anim_from_middle);
                        }
                    });

                    // Tapping the card of a neighbouring page moves to it, backward always and
                    // forward only if the current page is answered; tapping the current card does
                    // nothing.
                    cardbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (position == viewPager.getCurrentItem()) {
                                //Gecis yapamaz


                            } else if (position < viewPager.getCurrentItem() || !cevaplanan[viewPager.getCurrentItem()].equals("")) { //eger daha onceki sayfaya gecilmek isteniyorsa veya cevap verildiyse
                                viewPager.setCurrentItem(position);
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
            ((ViewPager) container).addView(cardlayout, 0);
            return cardlayout;
        }

        /**
         * Word pages drop their view references so the arrays do not hold removed views; the
         * summary page has no entries.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position != length_of_words) {
                ses_hizi[position] = null;
                dogru_texts[position] = null;
                yanlis_texts[position] = null;
            }
            ((ViewPager) container).removeView((LinearLayout) object);
        }
    }

    /**
     * Parses the definition as a JSON array read in groups of three: elements 0 and 1 form the
     * first line, then for each later whole group x, elements 3x and 3x+1 start a new line and the
     * third of each group is skipped. E.g. six elements a to f give "a b \nd e"; leftover elements
     * past the last whole group are not used.
     */
    String Satirlastir(String string) {
        JSONArray array = null;
        try {
            array = new JSONArray(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringBuilder stringBuilder = new StringBuilder();
        int arrays_length = array.length();
        try {
            stringBuilder.append(array.get(0) + " ");
            stringBuilder.append(array.get(1) + " ");
            for (int x = 1; x < arrays_length / 3; x++) {
                int i = 3 * x;
                stringBuilder.append("\n" + array.get(i) + " ");
                stringBuilder.append(array.get(i + 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Removes trailing then leading space characters only, e.g. "  go " becomes "go". An empty or
     * all-space string makes charAt throw and the result is "".
     */
    String bastan_soldan_bosluk_sil(String cevato) {
        try {
            while (cevato.charAt(cevato.length() - 1) == ' ') {
                cevato = cevato.substring(0, cevato.length() - 1);
            }
            while (cevato.charAt(0) == ' ') {
                cevato = cevato.substring(1, cevato.length());
            }
        } catch (Exception ignored) {
            cevato = "";
        }
        return cevato;

    }


    /**
     * Matches ignoring case, or after removing the listed punctuation from both sides, e.g.
     * "well-known" matches "wellknown"; spaces are not removed, so "ice cream" does not match
     * "icecream".
     */
    boolean check(String cevato, String cevaplanan) {
        if (cevato.equalsIgnoreCase(cevaplanan)) {
            return true;
        } else {
            String harfler = "[.!?\\-/,'^+%&()=*]";
            String str1 = cevato.replaceAll(harfler, ""), str2 = cevaplanan.replaceAll(harfler, "");
            if (str1.equalsIgnoreCase(str2)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The shared menu is reused: dinle is hidden and the accent picker is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.flash_menu, menu);
        MenuItem item_dinle = menu.findItem(R.id.dinle);
        MenuItem item_accent = menu.findItem(R.id.accentItem);
        item_dinle.setVisible(false);
        item_accent.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // On word pages, passes the current word through Variables.word and opens the examples
            // screen by its intent action.
            case R.id.ornek:
                if (length_of_words != viewPager.getCurrentItem()) {
                    Variables.word = sirali_kelimeler[viewPager.getCurrentItem()].getWord();
                    Intent intent = new Intent("com.sylavan.ingilizcekelimedefteri.SHOWEXAMPLES");
                    startActivity(intent);
                }
                break;
            // Four accent buttons, the stored one at full opacity; choosing one saves its index (0
            // to 3) and speaks the current word with it at once.
            case R.id.accentItem:

                if (length_of_words != viewPager.getCurrentItem()) {
                    final AppCompatImageButton us_flag, uk_flag, au_flag, android_tts;
                    final AppCompatImageButton buttons[];

                    AlertDialog.Builder flagPickerDialog = new AlertDialog.Builder(this);
                    final View view = View.inflate(this, R.layout.flags, null);


                    us_flag = (AppCompatImageButton) view.findViewById(R.id.us_flag);
                    uk_flag = (AppCompatImageButton) view.findViewById(R.id.uk_flag);
                    au_flag = (AppCompatImageButton) view.findViewById(R.id.au_flag);
                    android_tts = (AppCompatImageButton) view.findViewById(R.id.android_tts);
                    buttons = new AppCompatImageButton[]{us_flag, uk_flag, au_flag, android_tts};

                    for (AppCompatImageButton button : buttons) {
                        button.setAlpha(0.4f);
                    }

                    int selectedIndex = veri_sozluk.getInt("accent_index", 0);

                    buttons[selectedIndex].setAlpha(1f);

                    for (int i = 0; i < 4; i++) {
                        final int index = i;
                        buttons[i].setOnClickListener(v -> {
                            for (AppCompatImageButton button : buttons) {
                                button.setAlpha(0.4f);
                            }
                            v.setAlpha(1f);

                            editor_sozluk.putInt("accent_index", index);
                            editor_sozluk.commit();

                            final String soru = sirali_kelimeler[viewPager.getCurrentItem()].getWord();
                            String soru2;
                            if (soru.contains("\n")) {
                                String[] cevaplanan_array = soru.split("\n");
                                soru2 = cevaplanan_array[0];
                            } else {
                                soru2 = soru;
                            }
                            voiceAction(soru2, viewPager.getCurrentItem());
                        });
                    }
                    flagPickerDialog.setView(view);
                    flagPickerDialog.create().show();
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Progress is reset before the activity is finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        progressBar.setProgress(0);
        this.finish();
    }

    /**
     * Closes the three data sources opened in onCreate and shuts down speech; exceptions are
     * ignored.
     */
    @Override
    public void onDestroy() {
        try {
            dataSource.close();
            dataSourceLists.close();
            dataSourceState.close();
            voiceClass.shutDown();
        } catch (Exception ignored){
        }

        super.onDestroy();
    }

    //TTS FUNCTIONS

    void voiceAction(String term, int position) {
        // Rate is (progress + 100) / 1000, e.g. progress 500 gives 0.6; the position's SeekBar
        // must exist, i.e. its page must be built.
        int accentIndex = veri_sozluk.getInt("accent_index", 0);

        voiceClass.speakAccentWithTerm(term, accentIndex, (float) (ses_hizi[position].getProgress() + 100) / 1000);
    }


    //TTS FUNCTIONS - END


    //DataSourceState

    void updateStateDataSource(int viewPagerPosition, int state) {
        // Saves one listening state row: word id, pager position, state code and answer text.
        // Codes used here: -1 placed, 0 wrong, 1 correct, 3 passed.
        int termId = sayilarin_sirasi[viewPagerPosition];
        dataSourceState.updateState(DataSourceState.LISTENING_STATE_ID, termId, viewPagerPosition, state, cevaplanan[viewPagerPosition]);
    }


    /**
     * Builds a new session from the selected lists off the main thread; the weak reference lets a
     * finished activity be collected and is checked at each step.
     */
    private static class Taskclass extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        private WeakReference<Sesten_Tanima> ar;

        public Taskclass(Sesten_Tanima activityReference) {
            this.ar = new WeakReference<>(activityReference);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Sesten_Tanima activity = ar.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.yukleniyor));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            Sesten_Tanima activity = ar.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            try {

                int gelen_kelime;
                boolean ezberi_al = false;
                if (activity.ezber_secimi == 2) {
                    ezberi_al = true;
                }


                //Yukle Calisilacak listeyi

                for (String str : activity.calisilan_listeler_index) {
                    int x = Integer.parseInt(str);
                    int listId = activity.list_of_lists.get(x).getId();
                    List<word_obj> list = activity.dataSource.get_all_words_in_a_list(activity.list_of_lists.get(x).getId());

                    int kelime_sayisi = list.size();
                    // Mode 0 adds every matching word except flag 3; mode 1 adds the first N
                    // matching words; mode 2 collects the last N matching words and reverses them
                    // back to list order, e.g. ids 1 to 10 with N = 3 give 8, 9, 10.
                    if (activity.secili_altbilgi[x] == 0) {//hepsi secilimse
                        for (int y = 0; y < kelime_sayisi; y++) {
                            word_obj word = list.get(y);
                            gelen_kelime = word.getEzber();
                            if ((activity.ezber_secimi == gelen_kelime) || ezberi_al) {
                                if (gelen_kelime != 3) {
                                    activity.secilen_kelimeler.add((word.getId()));
                                }
                            }
                        }

                    } else if (activity.secili_altbilgi[x] == 1) {//bastan secilimse . kac eleman dine bak.
                        int bastan_kac = activity.veri_sozluk.getInt("bastan_kac" + listId, 1);
                        int zaten_eklenen = 0;
                        for (int y = 0; y < kelime_sayisi; y++) {
                            word_obj word = list.get(y);
                            gelen_kelime = word.getEzber();
                            if ((activity.ezber_secimi == gelen_kelime) || ezberi_al) {
                                activity.secilen_kelimeler.add((word.getId()));
                                zaten_eklenen++;
                                if (zaten_eklenen == bastan_kac) {
                                    break;
                                }
                            }
                        }

                    } else if (activity.secili_altbilgi[x] == 2) {//sondan secilimse
                        int sondan_kac = activity.veri_sozluk.getInt("sondan_kac" + listId, 1);
                        int zaten_eklenen = 0;
                        List<Integer> geri_doner = new ArrayList<Integer>();
                        for (int y = kelime_sayisi - 1; y >= 0; y--) {
                            word_obj word = list.get(y);
                            gelen_kelime = word.getEzber();
                            if ((activity.ezber_secimi == gelen_kelime) || ezberi_al) {
                                geri_doner.add((word.getId()));
                                zaten_eklenen++;
                                if (zaten_eklenen == sondan_kac) {
                                    break;
                                }
                            }
                        }
                        Collections.reverse(geri_doner);
                        for (int sayi : geri_doner) {
                            activity.secilen_kelimeler.add(sayi);
                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            try {
                // Writes a state row with order -1 for every pooled id so ContinueTask can later
                // put unplaced words back into the pool.
                activity.dataSourceState.insertListOfStates(DataSourceState.LISTENING_STATE_ID, -1, activity.secilen_kelimeler, null);
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            Sesten_Tanima activity = ar.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // An empty pool ends the activity with a warning; otherwise every per-position array
            // is sized to the pool size.
            activity.length_of_words = activity.secilen_kelimeler.size();
            if (activity.length_of_words == 0) {
                activity.finish();
                activity.Toast_goster(activity.getString(R.string.kelime_yok_uyari));
                return;
            }
            activity.sirali_kelimeler = new word_obj[activity.length_of_words];
            activity.ses_hizi = new SeekBar[activity.length_of_words];
            activity.sayilarin_sirasi = new int[activity.length_of_words];
            activity.dogru_texts = new TextView[activity.length_of_words];
            activity.yanlis_texts = new TextView[activity.length_of_words];
            activity.cevaplanan = new String[activity.length_of_words];
            // Max matches the 500-per-page scale used in onPageScrolled.
            activity.progressBar.setMax(activity.length_of_words * 500);

            // The shuffle choice is saved under the session key so a resumed session draws
            // remaining words the same way.
            activity.editor_sozluk.putBoolean("listening_shuffle_study_terms", activity.isShuffledList);
            activity.editor_sozluk.apply();

            activity.onPostExecuteStartingTask(0);

        }
    }


    /**
     * Rebuilds a saved session from DataSourceState; if nothing usable is found, the resume id is
     * cleared and the activity closes.
     */
    private static class ContinueTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        int currentPosition;
        boolean canContinue = true;
        private WeakReference<Sesten_Tanima> ar;

        public ContinueTask(Sesten_Tanima activityReference) {
            this.ar = new WeakReference<>(activityReference);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Sesten_Tanima activity = ar.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.yukleniyor));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Sesten_Tanima activity = ar.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            try {
                activity.states = activity.dataSourceState.getStates(DataSourceState.LISTENING_STATE_ID);
                if (activity.states.isEmpty()) {
                    canContinue = false;
                    return null;
                }

                // Builds an SQL-style id list, e.g. ids 4 and 9 give "(4, 9)", by dropping the
                // final ", " separator.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("(");
                for (StateObj state : activity.states) {
                    stringBuilder.append(state.getTermId());
                    stringBuilder.append(", ");
                }
                int index = stringBuilder.lastIndexOf(", ");
                stringBuilder.delete(index, index + 2);
                stringBuilder.append(")");
                String termIdList = stringBuilder.toString();

                SparseArray<word_obj> words = activity.dataSource.getAllWordsWhereInId(termIdList);
                if (words.size() == 0) {
                    canContinue = false;
                    return null;
                }

                int index2 = 0;
                // Length is the number of saved words still in the database, so deleted words
                // shrink the session.
                activity.length_of_words = words.size();
                activity.sirali_kelimeler = new word_obj[activity.length_of_words];
                activity.ses_hizi = new SeekBar[activity.length_of_words];
                activity.sayilarin_sirasi = new int[activity.length_of_words];
                activity.dogru_texts = new TextView[activity.length_of_words];
                activity.yanlis_texts = new TextView[activity.length_of_words];
                activity.cevaplanan = new String[activity.length_of_words];
                activity.progressBar.setMax(activity.length_of_words * 500);
                boolean findPosition = false;

                // States with a real order are placed at consecutive positions in state order;
                // states still at DEFAULT_ORDER go back into the pool for instantiateItem to draw
                // later.
                activity.isShuffledList = activity.veri_sozluk.getBoolean("listening_shuffle_study_terms", true);
                for (StateObj state : activity.states) {
                    int currentTermId = state.getTermId();
                    word_obj term = words.get(currentTermId, null);
                    if (term != null) { //Terim halihazırda silinmemişse
                        // currentPosition follows each placed index until the saved resume id has
                        // been seen, so it ends on that word's index, e.g. placed ids 4, 9, 7 with
                        // resume id 9 give 1; if the id is never seen it ends on the last placed
                        // index.
                        if (state.getTermOrder() != DataSourceState.DEFAULT_ORDER) {
                            if (!findPosition) {
                                currentPosition = index2;
                            }
                            activity.sirali_kelimeler[index2] = term;
                            activity.sayilarin_sirasi[index2] = term.getId();
                            // Counters and the wrong set are rebuilt from state codes: 0 wrong and
                            // counted, 1 correct, 3 passed and marked wrong without counting.
                            if (state.getTermState() == 0) {
                                activity.yanlis_sayisi++;
                                activity.yanlislar.add(index2);
                            } else if (state.getTermState() == 1) {
                                activity.dogru_sayisi++;
                            } else if (state.getTermState() == 3) {
                                activity.yanlislar.add(index2);
                            }
                            activity.cevaplanan[index2] = state.getStrState();
                            index2++;
                        } else {
                            activity.secilen_kelimeler.add(currentTermId);
                        }
                    }

                    if (state.getTermId() == activity.currentStateTermId) {
                        findPosition = true;
                    }
                }
            } catch (Exception e) {
                // Any failure while rebuilding cancels the resume.
                canContinue = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            Sesten_Tanima activity = ar.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // On success the pager opens at the restored position; otherwise the stale resume id
            // is cleared, a message is shown and the activity ends.
            if (canContinue) {
                activity.onPostExecuteStartingTask(currentPosition);
            } else {
                activity.currentStateTermId = -1;
                activity.editor_sozluk.putInt("current_state_term_id_listening", activity.currentStateTermId);
                activity.editor_sozluk.apply();
                activity.Toast_goster(activity.getString(R.string.no_term_previous));
                activity.finish();
            }
        }
    }

    //DataSourceState - END

}
