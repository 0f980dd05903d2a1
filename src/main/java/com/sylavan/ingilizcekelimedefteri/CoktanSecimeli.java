/*
 * Runs a multiple-choice vocabulary quiz over words taken from the user's stored lists. onCreate
 * shows a full-screen setup dialog where the user picks lists, a memorisation filter, shuffling
 * and a per-list range. The start button runs Taskclass, which collects word ids and writes state
 * rows. The continue button runs ContinueTask, which rebuilds an earlier session from those rows.
 * Both end in onPostExecuteStartingTask, which attaches ImagePagerAdapter to the ViewPager. The
 * adapter builds each question card the first time its page is created, draws three distractors
 * from the same word pool, and saves every question and answer back through updateStateDataSource
 * so the session can be resumed.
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
import android.os.Handler;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
 * The activity keeps all session data in parallel arrays indexed by page position
 * (sirali_kelimeler, sayilarin_sirasi, sorulan, secenekler, secilen, cevaplandi).
 * Taskclass.onPostExecute or ContinueTask sizes these arrays before the adapter reads them. The
 * adapter has one more page than there are words; that extra page is the summary page.
 */
public class CoktanSecimeli extends AppCompatActivity {
    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Read from preferences; onCreate applies the dark theme only when this is 0.
     */
    int theme = 1;
    AlertDialog alert11;
    ViewPager viewPager;
    ViewGroup radiogroup_view;
    /**
     * One checkbox per stored list, indexed like list_of_lists. onPostExecuteStartingTask sets it
     * to null once the quiz starts.
     */
    CheckBox[] lists;
    RadioGroup[] altbilgi_radiogroups;
    RadioButton[][] altbilgi_radiobuttons;
    /**
     * Range mode per list index: 0 asks the whole list, 1 asks the first "bastan_kac"+id matching
     * words, 2 asks the last "sondan_kac"+id matching words. Each value is persisted under
     * "secili_altbilgi"+listId.
     */
    int[] secili_altbilgi;
    /**
     * Ids of the checked lists, stored as strings, because the set is persisted as a string set
     * under "calisilan_listeler".
     */
    Set<String> calisilan_listeler;
    /**
     * Positions in list_of_lists of the checked lists, as strings. Taskclass walks these to look
     * up each list's id and range mode.
     */
    Set<String> calisilan_listeler_index;
    ProgressBar progressBar;
    TextView dogru_text;
    TextView yanlis_text;
    int dogru_sayisi = 0;
    int yanlis_sayisi = 0;
    Animation animation, animation2, animation3;
    LinearLayout dogru_layout;
    LinearLayout yanlis_layout;
    Toast toast;
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    VoiceClass voiceClass;
    List<list_obj> list_of_lists;
    int liste_sayisi;
    int calisilan_liste;
    /**
     * Word ids still waiting for a page. instantiateItem removes one id each time it fills a new
     * page, so the list shrinks as the user moves forward.
     */
    List<Integer> secilen_kelimeler;
    /**
     * Full pool of quiz word ids. It is never consumed and is used only to draw distractor options
     * for every card.
     */
    List<Integer> secilen_kelimeler_secenek;
    Data_source dataSource;
    Data_source_Lists dataSourceLists;
    ConnectivityManager cm;
    /**
     * Memorisation filter set by the dialog's radio buttons: 0 and 1 keep words whose ezber value
     * equals the filter, and 2 keeps every word.
     */
    int ezber_secimi;
    static final String filename="dosya_sozluk";
    word_obj[] sirali_kelimeler;
    /**
     * Page that was current when the pager last became idle. Because it is not updated mid-swipe,
     * onPageSelected can tell the direction of travel and whether the page just left was answered.
     */
    int eski_location=0;
    CountDownTimer countDownTimer;
    /**
     * Question direction: 0 shows the word and offers definitions as options, 1 shows the
     * definition and offers words as options.
     */
    int sorma_tercihi;//0- İngilizcesi Sorulacak 1- Türkçesi Sorulacak
    LinearLayout cardlayout;
    String[] sorulan;
    /**
     * Per page, slots 0 to 3 hold the option texts and slot 4 holds the index of the correct slot,
     * stored as a decimal string.
     */
    String[][] secenekler;
    /**
     * Selected option per page, 1-based, so 0 means nothing has been tapped yet.
     */
    int[] secilen;
    ScrollView[] secenek_scroll;
    /**
     * Page positions answered wrongly. The summary page's review button and the review-mode
     * skipping in onPageSelected read this set.
     */
    Set<Integer> yanlislar;
    /**
     * Number of question pages. The pager shows one more page, at index length_of_words, for the
     * summary.
     */
    int length_of_words;
    /**
     * Word id shown on each page. This is the id persisted as the current term and the key used in
     * state rows.
     */
    int[] sayilarin_sirasi;
    MenuItem voiceItem;
    /**
     * Review mode: while true, onPageSelected skips every page not in yanlislar. Persisted as
     * "look_wrongs_multiple" so a resumed session keeps it.
     */
    boolean yanlislara_bak=false;
    boolean[] cevaplandi;
    /**
     * Set only while the "check all" box clicks every list, so Buyut expands each range panel at
     * once instead of running one animation per list.
     */
    boolean scrollCheck=false;
    /**
     * Makes the long-press hint for the voice button appear at most once per activity instance.
     */
    boolean longClickToast=true;
    boolean autoPlayBool=false;
    boolean isShuffledList=true;

    DataSourceState dataSourceState;
    List<StateObj> states;
    /**
     * Word id of the page the user last settled on, persisted as "current_state_term_id_multiple".
     * A value of -1 means there is no session to continue.
     */
    int currentStateTermId =-1;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before anything else runs, so every resource the activity
        // loads uses the language chosen in preferences.
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Chooses a locale from the "lang_spinner" preference. Value 0 keeps the device language. On a
     * device whose system locale string contains "tr", only value 1 switches to English. On any
     * other device, only value 2 switches to Turkish. Every other combination, and any exception,
     * returns the context unchanged.
     */
    private Context updateBaseContextLocale(Context context) {

        // Preferences are read here, before onCreate, because attachBaseContext is called earlier
        // in the activity lifecycle.
        veri_sozluk = context.getSharedPreferences(filename, 0);
        int language_no = veri_sozluk.getInt("lang_spinner", 0);

        if(language_no==0) return context; // Phone's default language

        Locale locale=null;

        try {
            if (Resources.getSystem().getConfiguration().locale.toString().contains("tr")) {
                if (language_no == 1)
                    locale = Locale.ENGLISH;

            } else{
                if (language_no == 2)
                    locale = new Locale("tr", "TR");
            }

            if(locale == null) return context;

            // The process-wide default locale is changed as well, so locale-sensitive formatting
            // follows the chosen language.
            Locale.setDefault(locale);

            // Newer platforms get a separate configuration context. Older ones have their existing
            // Resources configuration changed in place and return the same context.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                return updateResourcesLocale(context, locale);
            }else {
                return updateResourcesLocaleLegacy(context, locale);
            }
        }catch (Exception e){ return context; }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // The current configuration is copied first, so the original context's configuration is
        // left untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView, otherwise the views
        // are built with the default theme.
        veri_sozluk=getSharedPreferences(filename, 0);
        theme= veri_sozluk.getInt("theme",1);
        if(theme==0) setTheme(R.style.MyDarkMaterialTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.coktansecmeli);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        toast= Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        viewPager=(ViewPager) findViewById(R.id.viewpager);
        progressBar= findViewById(R.id.progress);
        dogru_text= findViewById(R.id.dogru_text);
        yanlis_text= findViewById(R.id.yanlis_text);
        dogru_layout= findViewById(R.id.dogru_layout);
        yanlis_layout= findViewById(R.id.yanlis_layout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        editor_sozluk= veri_sozluk.edit();
        voiceClass = new VoiceClass(this, veri_sozluk, editor_sozluk);

        // All three databases stay open for the whole life of the activity and are closed together
        // in onDestroy.
        dataSource=new Data_source(this);
        dataSource.open();
        dataSourceLists=new Data_source_Lists(this);
        dataSourceLists.open();
        dataSourceState=new DataSourceState(this);
        dataSourceState.open();

        cm=(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        calisilan_liste= veri_sozluk.getInt("calisilan_liste",0);
        ezber_secimi= veri_sozluk.getInt("ezber_secimi",0);
        theme= veri_sozluk.getInt("theme",1);
        autoPlayBool = veri_sozluk.getBoolean("auto_play_bool", false);
        isShuffledList = veri_sozluk.getBoolean("shuffle_study_terms", true);
        sorma_tercihi= veri_sozluk.getInt("sorma_tercihi",0);
        list_of_lists=dataSourceLists.get_all_lists();
        liste_sayisi=list_of_lists.size();
        // These arrays are indexed by position in list_of_lists, so they must have exactly
        // liste_sayisi entries.
        lists = new CheckBox[liste_sayisi];
        altbilgi_radiogroups = new RadioGroup[liste_sayisi];
        altbilgi_radiobuttons = new RadioButton[liste_sayisi][3];
        secili_altbilgi = new int[liste_sayisi];
        secilen_kelimeler = new ArrayList<Integer>();
        secilen_kelimeler_secenek = new ArrayList<Integer>();
        yanlislar = new HashSet<>();

        //Alert Dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.istedigin_liste_sec));
        builder.setCancelable(true);

        // One collapsible container per list. It holds that list's range radio group while the
        // list is checked and is emptied when the list is unchecked.
        final LinearLayout[] altbilgiler = new LinearLayout[liste_sayisi];
        LinearLayout layout = new LinearLayout(this);
        LinearLayout layout2 = new LinearLayout(this);
        ScrollView scrollView = new ScrollView(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The stored set is copied into a new HashSet, because Android forbids changing the
        // instance returned by getStringSet, and this set is edited in place later.
        calisilan_listeler= new HashSet<>(veri_sozluk.getStringSet("calisilan_listeler",new HashSet<String>()));
        calisilan_listeler_index = new HashSet<String>();

        RadioGroup rg = new RadioGroup(this);
        RadioButton hepsini_sor = new RadioButton(this);
        RadioButton ezberlenenleri = new RadioButton(this);
        RadioButton ezberlenmeyenleri= new RadioButton(this);
        TextView bosluk =new TextView(this);
        TextView boslukyazi =new TextView(this);
        LinearLayout hat =new LinearLayout(this);

        rg.setLayoutParams(lp);
        hepsini_sor.setLayoutParams(lp);
        ezberlenenleri.setLayoutParams(lp);
        ezberlenmeyenleri.setLayoutParams(lp);
        hat.setLayoutParams(lp);

        // The filter buttons are added in the order non-memorised, memorised, all, matching
        // ezber_secimi values 0, 1 and 2 set by their listeners.
        rg.addView(ezberlenmeyenleri);
        rg.addView(ezberlenenleri);
        rg.addView(hepsini_sor);
        hepsini_sor.setText(getString(R.string.hepsini_sor));
        ezberlenenleri.setText(getString(R.string.ezberlenenleri_sor));
        ezberlenmeyenleri.setText(getString(R.string.ezberlenmeyenleri_sor));

        ezberlenmeyenleri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ezber_secimi=0;
                editor_sozluk.putInt("ezber_secimi", ezber_secimi);
                editor_sozluk.commit();
            }
        });
        ezberlenenleri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ezber_secimi=1;
                editor_sozluk.putInt("ezber_secimi", ezber_secimi);
                editor_sozluk.commit();
            }
        });
        hepsini_sor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ezber_secimi = 2;
                editor_sozluk.putInt("ezber_secimi", ezber_secimi);
                editor_sozluk.commit();
            }
        });

        bosluk.setText("");
        boslukyazi.setText("\u0020"+getString(R.string.listeler));
        boslukyazi.setTypeface(null, Typeface.BOLD);
        // Height of the separator lines: 2 dp converted to pixels for the current screen density.
        LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        hat.setLayoutParams(lp2);
        hat.setBackgroundResource(R.color.gri500);

        // The shuffle choice is persisted right away. Taskclass later copies it into a separate
        // key so a resumed session keeps the value it started with.
        CheckBox isShuffled=new CheckBox(this);
        isShuffled.setChecked(isShuffledList);
        isShuffled.setText(getString(R.string.shuffled));
        isShuffled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShuffledList = isShuffled.isChecked();
                editor_sozluk.putBoolean("shuffle_study_terms", isShuffledList);
                editor_sozluk.apply();
            }
        });

        layout2.addView(rg);
        layout2.addView(isShuffled);
        layout2.addView(bosluk);
        layout2.addView(boslukyazi);
        layout2.addView(hat);

        // Restores the stored filter choice; values outside 0 to 2 leave every filter button
        // unchecked.
        if(ezber_secimi==0) ezberlenmeyenleri.setChecked(true);
        else if(ezber_secimi==1) ezberlenenleri.setChecked(true);
        else if(ezber_secimi==2) hepsini_sor.setChecked(true);

        LinearLayout checkall_parent_layout = new LinearLayout(this);
        checkall_parent_layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout hat2 =new LinearLayout(this);
        hat2.setLayoutParams(lp2);
        hat2.setBackgroundResource(R.color.gri500);
        hat2.setAlpha(0.5f);
        CheckBox checkall = new CheckBox(this);
        checkall.setText(getString(R.string.check_all));
        checkall_parent_layout.addView(checkall);
        checkall.setLayoutParams(lp);
        // Each list checkbox is toggled with performClick, so its own listener runs and handles
        // persistence, the empty-list check and the range panel. scrollCheck is raised for the
        // duration so panels open without animation. The toast is cancelled afterwards so
        // empty-list warnings do not pile up.
        checkall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollCheck = true;
                if(checkall.isChecked()){
                    for (CheckBox box: lists) {
                        if(!box.isChecked()) box.performClick();
                    }
                }else{
                    for (CheckBox box: lists) {
                        if(box.isChecked()) box.performClick();
                    }
                }

                toast.cancel();
                scrollCheck = false;
            }
        });

        layout2.addView(checkall_parent_layout);
        layout2.addView(hat2);

        // Walking from the last index down adds the lists to the dialog in reverse stored order,
        // while every array stays indexed by the list's real position.
        for(int i=liste_sayisi-1; i>=0 ; i--){
            String listadi = list_of_lists.get(i).getList_name();
            final int listId = list_of_lists.get(i).getId();

            // Lists checked in an earlier run are only noted here. They are re-clicked after the
            // loop, once every container in altbilgiler exists.
            if(calisilan_listeler.contains(""+listId)){
                calisilan_listeler_index.add(i+"");
            }

            final int y=i;

            lists[i] = new CheckBox(this);
            lists[i].setText(listadi);
            lists[i].setLayoutParams(lp);
            // Checking a list reads its word count. An empty list is unchecked again and dropped
            // from the stored selection. Otherwise the list is stored and its range panel is
            // inflated and animated open. Unchecking removes the list and collapses the panel.
            lists[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(lists[y].isChecked()){
                        final int secilen_listenin_eleman_sayisi = dataSource.get_number_of_words_in_the_list(listId);
                        if(secilen_listenin_eleman_sayisi==0){
                            Toast_goster(getString(R.string.kelime_yok));
                            lists[y].setChecked(false);
                            if(calisilan_listeler.contains(""+listId)){
                                calisilan_listeler.remove(""+listId);
                                calisilan_listeler_index.remove(""+y);
                                editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                                editor_sozluk.commit();
                            }
                        }
                        else{
                            calisilan_listeler.add(""+listId);
                            calisilan_listeler_index.add(""+y);
                            editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                            editor_sozluk.commit();

                            radiogroup_view=(ViewGroup) getLayoutInflater().inflate(R.layout.radiogroup_secim,null);
                            altbilgi_radiogroups[y]=(RadioGroup) radiogroup_view;
                            // The panel starts at zero height, so Buyut can grow it from nothing.
                            altbilgiler[y].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0));
                            altbilgiler[y].addView(altbilgi_radiogroups[y]);

                            altbilgi_radiobuttons[y][0]=(RadioButton) radiogroup_view.findViewById(R.id.hepsi_radio);
                            altbilgi_radiobuttons[y][1]=(RadioButton) radiogroup_view.findViewById(R.id.bastan_radio);
                            altbilgi_radiobuttons[y][2]=(RadioButton) radiogroup_view.findViewById(R.id.sondan_radio);

                            // The checkbox height sets the length of the opening animation in
                            // Buyut.
                            Buyut(altbilgiler[y], lists[y].getHeight(), scrollView);

                            // The stored range mode for this list, defaulting to 0 (whole list).
                            secili_altbilgi[y]= veri_sozluk.getInt("secili_altbilgi"+listId,0);

                            if(secili_altbilgi[y]==0){
                                altbilgi_radiobuttons[y][0].setChecked(true);
                            }else if(secili_altbilgi[y]==1){
                                altbilgi_radiobuttons[y][1].setChecked(true);
                                altbilgi_radiobuttons[y][1].setText(getString(R.string.sondan) + " (" + veri_sozluk.getInt("bastan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                            }else if(secili_altbilgi[y]==2){
                                altbilgi_radiobuttons[y][2].setChecked(true);
                                altbilgi_radiobuttons[y][2].setText(getString(R.string.bastan) + " (" + veri_sozluk.getInt("sondan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                            }

                            // Each range button writes its mode at once with commit, so Taskclass
                            // sees the choice even if the dialog is left open.
                            altbilgi_radiobuttons[y][0].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    secili_altbilgi[y] = 0;
                                    editor_sozluk.putInt("secili_altbilgi" + listId, 0);
                                    editor_sozluk.commit();
                                }
                            });

                            // Choosing "first N" stores mode 1 and opens a number picker limited
                            // to 1 through the list's word count. Cancel keeps mode 1 with
                            // whatever count was stored before; Taskclass uses 1 when none was
                            // ever stored.
                            altbilgi_radiobuttons[y][1].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    secili_altbilgi[y] = 1;
                                    editor_sozluk.putInt("secili_altbilgi" + listId, 1);
                                    editor_sozluk.commit();
                                    AlertDialog.Builder builder=new AlertDialog.Builder(CoktanSecimeli.this);
                                    builder.setTitle(getString(R.string.sondan2));

                                    builder.setCancelable(false);

                                    final NumberPicker numberPicker=new NumberPicker(CoktanSecimeli.this);
                                    numberPicker.setMaxValue(secilen_listenin_eleman_sayisi);
                                    numberPicker.setMinValue(1);

                                    // A stored count of 0 or one larger than the list gets a
                                    // suggested start value. With 12 words it suggests 10, with 20
                                    // words 15, and with 7 words 5. Lists of 4 or fewer words keep
                                    // the picker's own starting value.
                                    int temp_deger=veri_sozluk.getInt("bastan_kac"+listId,0);
                                    if(temp_deger==0||temp_deger>secilen_listenin_eleman_sayisi){
                                        if(secilen_listenin_eleman_sayisi>14) numberPicker.setValue(15);
                                        else if(secilen_listenin_eleman_sayisi>9) numberPicker.setValue(10);
                                        else if(secilen_listenin_eleman_sayisi>4) numberPicker.setValue(5);
                                    }else
                                        numberPicker.setValue(temp_deger);

                                    builder.setView(numberPicker);
                                    builder.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // The count is saved under a key that includes the
                                            // list id, so each list keeps its own N.
                                            editor_sozluk.putInt("bastan_kac" + listId, numberPicker.getValue());
                                            editor_sozluk.commit();
                                            altbilgi_radiobuttons[y][1].setText(getString(R.string.sondan) + " (" + numberPicker.getValue() + " " + getString(R.string.kelime_words) + ")");
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.create().show();
                                }
                            });

                            // Mirrors the "first N" handler for mode 2, storing the count under
                            // "sondan_kac"+listId, which Taskclass uses to take words from the end
                            // of the list.
                            altbilgi_radiobuttons[y][2].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    secili_altbilgi[y] = 2;
                                    editor_sozluk.putInt("secili_altbilgi" + listId, 2);
                                    editor_sozluk.commit();
                                    AlertDialog.Builder builder=new AlertDialog.Builder(CoktanSecimeli.this);
                                    builder.setTitle(getString(R.string.bastan2));

                                    builder.setCancelable(false);

                                    final NumberPicker numberPicker=new NumberPicker(CoktanSecimeli.this);
                                    numberPicker.setMaxValue(secilen_listenin_eleman_sayisi);
                                    numberPicker.setMinValue(1);

                                    // Same default rule as the "first N" picker, applied to the
                                    // stored "sondan_kac" value.
                                    int temp_deger=veri_sozluk.getInt("sondan_kac"+listId,0);
                                    if(temp_deger==0||temp_deger>secilen_listenin_eleman_sayisi){
                                        if(secilen_listenin_eleman_sayisi>14) numberPicker.setValue(15);
                                        else if(secilen_listenin_eleman_sayisi>9) numberPicker.setValue(10);
                                        else if(secilen_listenin_eleman_sayisi>4) numberPicker.setValue(5);
                                    }else
                                        numberPicker.setValue(temp_deger);

                                    builder.setView(numberPicker);
                                    builder.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            editor_sozluk.putInt("sondan_kac" + listId, numberPicker.getValue());
                                            editor_sozluk.commit();
                                            altbilgi_radiobuttons[y][2].setText(getString(R.string.bastan) + " (" + numberPicker.getValue() + " " + getString(R.string.kelime_words) + ")");

                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.create().show();
                                }
                            });
                        }
                    }else{
                        // Unchecking any single list also clears "check all", so that box shows
                        // checked only while every list is on.
                        if(checkall.isChecked()) checkall.setChecked(false);
                        calisilan_listeler.remove(""+listId);
                        calisilan_listeler_index.remove(""+y);
                        editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                        editor_sozluk.commit();
                        // The panel shrinks over a time based on the checkbox height, and Kucult
                        // then removes its radio group, so a later check inflates a fresh one.
                        Kucult(altbilgiler[y], lists[y].getHeight(), scrollView);
                    }
                }
            });

            // The container is created after the listener that uses it. This is safe only because
            // that listener is not triggered until the restore loop below.
            altbilgiler[i]=new LinearLayout(this);
            altbilgiler[i].setOrientation(LinearLayout.VERTICAL);

            layout2.addView(lists[i]);
            layout2.addView(altbilgiler[i]);
        }

        // Iterates over a copy, because performClick runs the checkbox listener, which adds to or
        // removes from calisilan_listeler_index and would otherwise break the iteration.
        for(String liste:new HashSet<>(calisilan_listeler_index)){
            try{
                int y = Integer.parseInt(liste);
                int listId = list_of_lists.get(y).getId();
                // Re-checking through performClick repeats the normal check path, so a list that
                // has since become empty is dropped from the stored selection here.
                lists[y].performClick();

                // Reapplies the stored range mode and the count labels after the click. Any
                // failure for one list is swallowed so the remaining lists are still restored.
                secili_altbilgi[y] = veri_sozluk.getInt("secili_altbilgi" + listId, 0);

                try{
                    if (secili_altbilgi[y] == 0) {
                        altbilgi_radiobuttons[y][0].setChecked(true);
                    } else if(secili_altbilgi[y] == 1){
                        altbilgi_radiobuttons[y][1].setChecked(true);
                        altbilgi_radiobuttons[y][1].setText(getString(R.string.sondan) + " (" + veri_sozluk.getInt("bastan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                    }else if(secili_altbilgi[y] == 2){
                        altbilgi_radiobuttons[y][2].setChecked(true);
                        altbilgi_radiobuttons[y][2].setText(getString(R.string.bastan) + " (" + veri_sozluk.getInt("sondan_kac" + listId, 1) + " " + getString(R.string.kelime_words) + ")");
                    }
                }catch (Exception e){}

            }catch(Exception e){}
        }

        scrollView.addView(layout2);
        layout.addView(scrollView);

        builder.setView(layout);

        // Closing the dialog with back or an outside tap ends the activity, since there is no quiz
        // behind it yet.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // A null listener here lets the button's click handler be replaced after show(), so
        // pressing it does not close the dialog by itself.
        builder.setPositiveButton(getString(R.string.basla), null);

        builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });

        // The continue button is offered only when a term id from an earlier session is stored; -1
        // means there is nothing to resume.
        currentStateTermId = veri_sozluk.getInt("current_state_term_id_multiple",-1);
        if(currentStateTermId!=-1) {
            toastShowCenter(getString(R.string.continue_from_last_study));
            builder.setNeutralButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Continuing skips Taskclass entirely and rebuilds the session from stored
                    // state rows.
                    new ContinueTask(CoktanSecimeli.this).execute();
                }
            });
        }

        alert11=builder.create();

        alert11.show();
        // The window is stretched to full screen after show(), because the dialog window only
        // exists once it has been shown.
        alert11.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // With at least one list checked, Taskclass starts and the dialog stays open until
        // onPostExecuteStartingTask dismisses it. With none checked, the user gets a prompt
        // instead.
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(calisilan_listeler.size()!=0){
                    new Taskclass(CoktanSecimeli.this).execute();
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {}
                    });
                }else
                    Toast_goster(getString(R.string.istedigin_liste_sec));
            }
        });
    }

    /**
     * Cancels the previous toast before showing the new one, so quick repeated messages replace
     * each other instead of queuing.
     */
    void Toast_goster(String string){
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * True only when the whole view is on screen: the visible rectangle must match the view's full
     * width and height.
     */
    boolean gorunuyormu(View v) {
        Rect r = new Rect();
        return v.getGlobalVisibleRect(r) && v.getHeight() == r.height() && v.getWidth() == r.width();
    }

    /**
     * Grows the panel with a CountDownTimer that runs yukseklik*3 ms and ticks about every
     * millisecond. The height in pixels equals the elapsed milliseconds. For a 48 px checkbox it
     * runs 144 ms, the height climbs toward 144 px, and onFinish switches to WRAP_CONTENT.
     */
    void Buyut(final LinearLayout layout, final int yukseklik, final ScrollView scrollView){
        countDownTimer=new CountDownTimer(yukseklik*3, 1) {
            boolean dur=false;
            @Override
            public void onTick(long l) {
                // Elapsed time is the total duration minus the remaining milliseconds reported by
                // the timer.
                int position=yukseklik*3-(int)l;

                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,position));
                // The dur flag skips scrolling on the first tick. After that, the scroll view is
                // asked to bring the panel fully into view whenever part of it is hidden.
                if(!gorunuyormu(layout)&&dur){
                    Rect rect = new Rect();
                    rect.top = 0;
                    rect.left= 0;
                    rect.right=layout.getWidth();
                    rect.bottom=layout.getHeight();
                    scrollView.requestChildRectangleOnScreen(layout, rect, false);
                }
                dur=true;
            }

            @Override
            public void onFinish() {
                // The final size wraps the radio group's real height, whatever the animation's
                // last step was.
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                if(!gorunuyormu(layout)){
                    Rect rect = new Rect();
                    rect.top = 0;
                    rect.left= 0;
                    rect.right=layout.getWidth();
                    rect.bottom=layout.getHeight();
                    scrollView.requestChildRectangleOnScreen(layout, rect, false);
                }
            }
        };
        // During "check all" the panel opens at once and no timer runs.
        if(scrollCheck) layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        else countDownTimer.start();
    }

    /**
     * Shrinks the panel by setting its height to the remaining milliseconds, so it falls from
     * about yukseklik*3 px toward 0. On finish it removes the radio group, and WRAP_CONTENT then
     * gives an empty, zero-height container.
     */
    void Kucult(final LinearLayout layout , final int yukseklik, final ScrollView scrollView){
        countDownTimer=new CountDownTimer(yukseklik*3, 1) {
            @Override
            public void onTick(long l) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)l));
            }

            @Override
            public void onFinish() {
                layout.removeAllViews();
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        };
        countDownTimer.start();
    }

    /**
     * Attaches a new adapter and wires page navigation. lastPosition 0 means a fresh session and
     * clears review mode. Any other value comes from ContinueTask: it restores review mode and the
     * score labels, then jumps to the saved page. Finally the setup dialog is closed.
     */
    void onPostExecuteStartingTask(final int lastPosition) {
        ImagePagerAdapter adapter=new ImagePagerAdapter();
        viewPager.setAdapter(adapter);

        if(lastPosition== 0){
            yanlislara_bak=false;
            editor_sozluk.putBoolean("look_wrongs_multiple",yanlislara_bak);
            editor_sozluk.apply();
        }else{
            yanlislara_bak = veri_sozluk.getBoolean("look_wrongs_multiple",false);
            dogru_text.setText(String.valueOf(dogru_sayisi));
            yanlis_text.setText(String.valueOf(yanlis_sayisi));
            viewPager.setCurrentItem(lastPosition);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The bar's maximum is 500 per page, so on page 3 of 10 halfway through a swipe it
                // shows 3.5 × 500 = 1750 of 5000. The summary page reaches the full 5000.
                progressBar.setProgress((int) ((position + positionOffset) * 500));
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Reaching the summary page ends review mode. If the page just left is
                    // unanswered, the user is sent back to it. Otherwise the stored term id is
                    // cleared, so the finished session is no longer offered for continuation.
                    if (length_of_words == position) {//Last Page
                        yanlislara_bak = false;
                        editor_sozluk.putBoolean("look_wrongs_multiple", yanlislara_bak);
                        editor_sozluk.apply();
                        if (!cevaplandi[eski_location])
                            viewPager.setCurrentItem(eski_location);
                        else {
                            currentStateTermId = -1;
                            editor_sozluk.putInt("current_state_term_id_multiple", currentStateTermId);
                            editor_sozluk.apply();
                        }
                    } else {
                        actionBar.setTitle(position + 1 + "/" + length_of_words);
                        // In review mode, pages without a wrong answer are skipped in the
                        // direction of travel. Going backwards past the first page turns around
                        // and moves forward instead.
                        if (yanlislara_bak && !yanlislar.contains(position)) {
                            if (eski_location < position) {
                                if (position < length_of_words)
                                    viewPager.setCurrentItem(position + 1);
                            } else if (position > 0)
                                viewPager.setCurrentItem(position - 1);
                            else {
                                eski_location = 0;
                                viewPager.setCurrentItem(position + 1);
                            }
                        } else {
                            // Moving forward from an unanswered page bounces back with a prompt,
                            // so no question can be skipped. Otherwise the new page's word id is
                            // saved as the resume point, and the word is spoken when auto-play is
                            // on.
                            if (eski_location < position) {
                                if (!cevaplandi[eski_location]) {
                                    viewPager.setCurrentItem(eski_location);
                                    Toast_goster(getString(R.string.cevap_ver2));
                                } else {
                                    currentStateTermId = sayilarin_sirasi[position];
                                    editor_sozluk.putInt("current_state_term_id_multiple", currentStateTermId);
                                    editor_sozluk.apply();
                                    if (autoPlayBool) voiceAction(false);
                                }
                            } else {
                                // Moving backwards never needs an answer, but still updates the
                                // resume point.
                                currentStateTermId = sayilarin_sirasi[position];
                                editor_sozluk.putInt("current_state_term_id_multiple", currentStateTermId);
                                editor_sozluk.apply();
                            }
                        }
                    }
                }catch (Exception e){}
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Updated only when the pager is idle, so during a swipe eski_location still holds
                // the page the user came from.
                if(state==ViewPager.SCROLL_STATE_IDLE)
                    eski_location=viewPager.getCurrentItem();
            }
        });
        // The title is written once here because onPageSelected does not fire for the starting
        // page.
        actionBar.setTitle((viewPager.getCurrentItem() + 1) + "/" + length_of_words);
        progressBar.setProgress(0);
        alert11.dismiss();

        // Once the quiz has started, the setup checkboxes are no longer needed, so the array and
        // its entries are released.
        for (int i = 0; i < lists.length; i++) {
            lists[i]=null;
        }
        lists=null;
    }

    /**
     * Saves a page as a JSON array: options 0 to 3, the correct index, the prompt, and, only when
     * secilen_el is 0 or higher, the chosen option. The page position is stored as the order, and
     * secilen_el as the state: -1 not answered, 0 wrong, 1 right. ContinueTask reads element 6
     * only for states 0 and 1.
     */
    void updateStateDataSource(int position, int secilen_el){
        JSONArray jsonArray = new JSONArray();
        for(int i=0;i<5;i++)
            jsonArray.put(secenekler[position][i]);
        jsonArray.put(sorulan[position]);
        if(secilen_el>=0) jsonArray.put(secilen[position]);
        dataSourceState.updateState(DataSourceState.MULTIPLE_CHOICE_STATE_ID,sayilarin_sirasi[position],position,secilen_el,jsonArray.toString());
    }

    /**
     * Builds a new session in the background. It holds the activity through a WeakReference and
     * stops early if the activity is gone or finishing.
     */
    private static class Taskclass extends AsyncTask<Void, Void, Void> {
        private WeakReference<CoktanSecimeli> activityRef;
        ProgressDialog progressDialog;

        public Taskclass(CoktanSecimeli context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CoktanSecimeli activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.yukleniyor));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CoktanSecimeli activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return null;

            try {
                boolean izin;
                // With the "all" filter every word passes; otherwise a word passes only when its
                // ezber value equals the filter.
                if (activity.ezber_secimi == 2) izin = true;
                else izin = false;

                // Lists are visited in the iteration order of a HashSet, so the order in which
                // their words join the pool is not the dialog order.
                for (String indexler : activity.calisilan_listeler_index){
                    int b = Integer.parseInt(indexler);
                    int listId = activity.list_of_lists.get(b).getId();
                    final List<word_obj> temp_list = activity.dataSource.get_all_words_in_a_list(activity.list_of_lists.get(b).getId());
                    int liste_uzunluk = temp_list.size();
                    word_obj q;
                    //Tum liste sorulacak
                    if(activity.secili_altbilgi[b]==0){
                        // The whole-list mode also leaves out every word whose ezber value is 3.
                        for (int i = 0; i < liste_uzunluk; i++) {
                            q = temp_list.get(i);
                            int ezber = q.getEzber();
                            if ((activity.ezber_secimi == ezber) || izin)
                                if(ezber!=3)
                                    activity.secilen_kelimeler.add(q.getId());
                        }
                        //bastan kac
                    }else if(activity.secili_altbilgi[b]==1){
                        // Takes the first N words that pass the filter, counting only words that
                        // pass. For example, with N = 5 it stops at the fifth passing word,
                        // however many were skipped before it.
                        int bastan_kac = activity.veri_sozluk.getInt("bastan_kac" + listId, 1);
                        int  kac_eklendi=0;
                        for (int i = 0; i < liste_uzunluk; i++) {
                            q = temp_list.get(i);
                            int ezber = q.getEzber();
                            if ((activity.ezber_secimi == ezber) || izin) {
                                activity.secilen_kelimeler.add(q.getId());
                                kac_eklendi++;
                                if(kac_eklendi==bastan_kac)
                                    break;
                            }
                        }
                        //sondan kac
                    }else if(activity.secili_altbilgi[b]==2){
                        // Walks from the end of the list collecting the last N passing words, then
                        // reverses them back into list order. For list words a to e with N = 2,
                        // gecici becomes [e, d] and is added as d, e.
                        int sondan_kac = activity.veri_sozluk.getInt("sondan_kac" + listId, 1);
                        int  kac_eklendi=0;
                        List<Integer> gecici= new ArrayList<>();
                        for (int i = liste_uzunluk-1; i>=0; i--) {
                            q = temp_list.get(i);
                            int ezber = q.getEzber();
                            if ((activity.ezber_secimi == ezber) || izin) {
                                gecici.add(q.getId());
                                kac_eklendi++;
                                if(kac_eklendi==sondan_kac)
                                    break;
                            }
                        }
                        Collections.reverse(gecici);
                        for (int temp:gecici) {
                            activity.secilen_kelimeler.add(temp);
                        }
                    }
                }
            }catch (Exception e){
                // A failure while collecting words returns before any state is written, leaving
                // whatever was already added in the pool.
                e.printStackTrace();
                return null;
            }
            try {
                // Every selected id gets a state row with no order and no stored text. These rows
                // are what ContinueTask later reads back.
                activity.dataSourceState.insertListOfStates(DataSourceState.MULTIPLE_CHOICE_STATE_ID, -1, activity.secilen_kelimeler, null);
            }catch (Exception e){}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress dialog may not exist if onPreExecute returned early, so dismissing it
            // is guarded.
            try { progressDialog.dismiss(); }catch (Exception e){}

            CoktanSecimeli activity = activityRef.get();
            if(activity ==null || activity.isFinishing() ) return;

            activity.length_of_words =activity.secilen_kelimeler.size();
            // Each card needs three distractors different from its answer, drawn from the same
            // pool, so at least 4 words are required. With exactly 4, every card uses all three
            // remaining words.
            if(activity.length_of_words >3) {
                // The distractor pool is copied before pages start removing ids from
                // secilen_kelimeler.
                activity.secilen_kelimeler_secenek.addAll(activity.secilen_kelimeler);
                activity.sirali_kelimeler = new word_obj[activity.length_of_words];
                activity.sayilarin_sirasi = new int[activity.length_of_words];
                activity.sorulan = new String[activity.length_of_words];
                activity.secenekler = new String[activity.length_of_words][5];
                activity.secilen = new int[activity.length_of_words];
                activity.secenek_scroll=new ScrollView[activity.length_of_words];
                activity.progressBar.setMax(500 * activity.length_of_words);
                activity.cevaplandi=new boolean[activity.length_of_words];
                // Shuffle and question direction are saved under session-specific keys, so a
                // resumed session uses them even if the dialog settings change later.
                activity.editor_sozluk.putBoolean("multiple_shuffle_study_terms",activity.isShuffledList);
                activity.editor_sozluk.putInt("multiple_sorma_tercihi",activity.sorma_tercihi);
                activity.editor_sozluk.apply();
                activity.onPostExecuteStartingTask(0);
            }
            else{
                activity.Toast_goster(activity.getString(R.string.az_kelime_secildi));
                // With too few words the pool is emptied and the dialog stays open, so the user
                // can change the selection and press start again.
                activity.secilen_kelimeler=new ArrayList<Integer>();
            }
        }
    }

    /**
     * Rebuilds a saved session from the multiple-choice state rows. Rows with a stored order
     * become already-filled pages in row order, and the remaining ids go back into the pool for
     * lazy filling. canContinue tells onPostExecute whether to show the quiz or give up.
     */
    private static class ContinueTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<CoktanSecimeli> activityRef;
        int currentPosition;
        boolean canContinue=true;
        ProgressDialog progressDialog;

        public ContinueTask(CoktanSecimeli context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CoktanSecimeli activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.yukleniyor));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            CoktanSecimeli activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return null;

            try {
                activity.states = activity.dataSourceState.getStates(DataSourceState.MULTIPLE_CHOICE_STATE_ID);
                // Every id is added to the distractor pool and written into an SQL-style list. For
                // ids 5, 9 and 12 the string becomes "(5, 9, 12)" once the trailing ", " is
                // removed.
                if (activity.states.isEmpty()) {canContinue=false;return null;}
                StringBuilder s = new StringBuilder();
                s.append("(");
                for (StateObj stateObj : activity.states){
                    s.append(stateObj.getTermId());
                    s.append(", ");
                    activity.secilen_kelimeler_secenek.add(stateObj.getTermId());
                }
                int lastIndexOf=s.lastIndexOf(", ");
                s.delete(lastIndexOf,lastIndexOf+2);
                s.append(")");
                SparseArray<word_obj> q = activity.dataSource.getAllWordsWhereInId(s.toString());

                // Words deleted since the session was saved are missing from q. If fewer than 4
                // remain, the session cannot offer three distractors, so it is dropped.
                if(q.size()<4)
                {canContinue=false;return null;}
                // Arrays are sized by the words that still exist, not by the number of state rows.
                activity.length_of_words=q.size();
                activity.sirali_kelimeler = new word_obj[activity.length_of_words];
                activity.sayilarin_sirasi = new int[activity.length_of_words];
                activity.sorulan = new String[activity.length_of_words];
                activity.secenekler = new String[activity.length_of_words][5];
                activity.secilen = new int[activity.length_of_words];
                activity.secenek_scroll=new ScrollView[activity.length_of_words];
                activity.progressBar.setMax(500 * activity.length_of_words);
                activity.cevaplandi=new boolean[activity.length_of_words];
                // Restores the shuffle and direction settings saved when this session started,
                // overriding the dialog's current values.
                activity.isShuffledList=activity.veri_sozluk.getBoolean("multiple_shuffle_study_terms",true);
                activity.sorma_tercihi=activity.veri_sozluk.getInt("multiple_sorma_tercihi",0);
                boolean bekleme=false;
                int temp=0;
                word_obj word;
                // Rows whose words no longer exist are skipped. This moves later filled pages one
                // slot forward, so slot numbers can differ from the stored order.
                for(StateObj stateObj:activity.states){
                    int id = stateObj.getTermId();
                    word = q.get(id, null);
                    if(word!=null){
                        // Rows with a non-default order are pages that were already built. Their
                        // stored options, prompt and result are copied into the next free slot.
                        if(stateObj.getTermOrder()!= DataSourceState.DEFAULT_ORDER){
                            // Position keeps moving until the last studied term has been passed
                            if(!bekleme){
                                // currentPosition follows each placed slot until the row of the
                                // saved term has been handled. With placed rows A, B, C and B
                                // saved, it stops at 1.
                                currentPosition=temp;
                            }
                            activity.sirali_kelimeler[temp] = word;
                            activity.sayilarin_sirasi[temp] = word.getId();
                            JSONArray jsonArray=new JSONArray(stateObj.getStrState());
                            for (int i = 0; i < 5; i++) {activity.secenekler[temp][i] = jsonArray.getString(i);}
                            activity.sorulan[temp] = jsonArray.getString(5);
                            // Answered rows restore the counters, the wrong-answer set, the chosen
                            // option from JSON element 6 and the answered flag. Unanswered placed
                            // rows keep their options, but secilen stays 0.
                            if (stateObj.getTermState()== 0) {
                                activity.yanlis_sayisi++;
                                activity.yanlislar.add(temp);
                                activity.secilen[temp] = jsonArray.getInt(6);
                                activity.cevaplandi[temp] = true;
                            }else if (stateObj.getTermState()== 1) {
                                activity.dogru_sayisi++;
                                activity.secilen[temp] = jsonArray.getInt(6);
                                activity.cevaplandi[temp] = true;
                            }
                            temp++;
                        }else{
                            activity.secilen_kelimeler.add(id);
                        }
                    }
                    // The flag is set after the saved term's own row is placed, so that row's slot
                    // is the last one recorded.
                    if(stateObj.getTermId() == activity.currentStateTermId) bekleme = true;
                }
            }catch (Exception e){
                canContinue=false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try { progressDialog.dismiss(); }catch (Exception e){}

            CoktanSecimeli activity = activityRef.get();
            if(activity ==null || activity.isFinishing() ) return;

            if(canContinue){
                activity.onPostExecuteStartingTask(currentPosition);
            }
            else{
                // When nothing can be resumed, the stored term id is cleared, so the continue
                // button is not offered again, and the activity closes.
                activity.currentStateTermId = -1;
                activity.editor_sozluk.putInt("current_state_term_id_multiple",activity.currentStateTermId);
                activity.editor_sozluk.apply();
                activity.toastShowCenter(activity.getString(R.string.no_term_previous));
                activity.finish();
            }
        }
    }

    /**
     * Creates the question cards and the summary page on demand. A card's word and options are
     * chosen only the first time its slot is empty, so which word a page gets depends on the order
     * in which the pager creates pages.
     */
    private class ImagePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount() {
            return length_of_words+1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Both the card and the summary page are LinearLayouts, so the cast holds for every
            // page this adapter returns.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position){
            // The extra last page is the summary, with restart and review-wrong-answers buttons.
            if(position == length_of_words){
                LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.sonsayfa, null);
                try {
                    Button tekrar_button = (Button) linearLayout.findViewById(R.id.tekrar_button);
                    Button basa_don = (Button) linearLayout.findViewById(R.id.basa_don);
                    TextView message_text= (TextView) linearLayout.findViewById(R.id.message_text);
                    message_text.setText(length_of_words+" "+getString(R.string.calisildi));
                    basa_don.setText(getString(R.string.yanlislar_gozat));

                    tekrar_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each button acts only on the current page. Restart relaunches the
                            // activity with its own intent. A tap on a page that is not current
                            // moves to it only when going back or when the current page is
                            // answered.
                            if(position == viewPager.getCurrentItem()){
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                                progressBar.setProgress(0);
                            }else if(position<viewPager.getCurrentItem() || cevaplandi[viewPager.getCurrentItem()]){
                                viewPager.setCurrentItem(position);
                            }
                        }
                    });

                    basa_don.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Review jumps to the lowest wrong position. With yanlislar {2, 5} the
                            // scan stops at 2. The i >= length_of_words bound stops the loop if
                            // the set holds no smaller position.
                            if(position == viewPager.getCurrentItem()){
                                if(yanlis_sayisi==0) Toast_goster(getString(R.string.yanlis_yok));
                                else{
                                    yanlislara_bak=true;
                                    editor_sozluk.putBoolean("look_wrongs_multiple",yanlislara_bak);
                                    editor_sozluk.apply();
                                    int i=0;
                                    while(true){
                                        if(yanlislar.contains(i)||i>=length_of_words)
                                            break;
                                        else i++;
                                    }
                                    viewPager.setCurrentItem(i);
                                }
                            }else if(position<viewPager.getCurrentItem() || cevaplandi[viewPager.getCurrentItem()]){
                                viewPager.setCurrentItem(position);
                            }
                        }
                    });
                }catch (Exception e){}

                container.addView(linearLayout, 0);
                return linearLayout;
            }

            try {
                LayoutInflater inflater = getLayoutInflater();
                ViewGroup parent = null;
                // Inflated without a parent; the pager's container receives it through addView
                // further down.
                View hit_linearlayout = inflater.inflate(R.layout.cardlayout, parent);
                cardlayout = (LinearLayout) hit_linearlayout;

                final RadioButton[] secenekler_radio = new RadioButton[4];
                final Button[] secenek_buts = new Button[4];
                final ImageView[] sec_dogru = new ImageView[4];
                final ImageView[] sec_yanlis = new ImageView[4];
                final Button cardbutton= (Button) cardlayout.findViewById(R.id.cardbutton);
                final CheckBox ezberledim= (CheckBox) cardlayout.findViewById(R.id.ezberledim_in);
                secenek_scroll[position]=(ScrollView) cardlayout.findViewById(R.id.secenek_scroll);
                final TextView sorulankelime = (TextView) cardlayout.findViewById(R.id.sorulankelime);

                secenekler_radio[0] = (RadioButton) cardlayout.findViewById(R.id.secenek0);
                secenekler_radio[1] = (RadioButton) cardlayout.findViewById(R.id.secenek1);
                secenekler_radio[2] = (RadioButton) cardlayout.findViewById(R.id.secenek2);
                secenekler_radio[3] = (RadioButton) cardlayout.findViewById(R.id.secenek3);

                secenek_buts[0]=(Button) cardlayout.findViewById(R.id.sec_but_0);
                secenek_buts[1]=(Button) cardlayout.findViewById(R.id.sec_but_1);
                secenek_buts[2]=(Button) cardlayout.findViewById(R.id.sec_but_2);
                secenek_buts[3]=(Button) cardlayout.findViewById(R.id.sec_but_3);

                sec_dogru[0] = (ImageView) cardlayout.findViewById(R.id.dogru0);
                sec_dogru[1] = (ImageView) cardlayout.findViewById(R.id.dogru1);
                sec_dogru[2] = (ImageView) cardlayout.findViewById(R.id.dogru2);
                sec_dogru[3] = (ImageView) cardlayout.findViewById(R.id.dogru3);
                sec_yanlis[0] = (ImageView) cardlayout.findViewById(R.id.yanlis0);
                sec_yanlis[1] = (ImageView) cardlayout.findViewById(R.id.yanlis1);
                sec_yanlis[2] = (ImageView) cardlayout.findViewById(R.id.yanlis2);
                sec_yanlis[3] = (ImageView) cardlayout.findViewById(R.id.yanlis3);

                // An empty slot means this page has no word yet. A shuffled session takes a random
                // remaining id. An unshuffled one takes the last id in the pool, so unshuffled
                // pages follow the pool from its end.
                if (sirali_kelimeler[position] == null) {
                    int random=0;
                    if(isShuffledList)
                        random = new Random().nextInt(secilen_kelimeler.size());
                    else
                        random = secilen_kelimeler.size()-1;
                    sirali_kelimeler[position] = dataSource.get_word_via_id(secilen_kelimeler.get(random));
                    sayilarin_sirasi[position]=secilen_kelimeler.get(random);
                    secilen_kelimeler.remove(random);
                    cevaplandi[position]=false;
                    //İngilizce Sorulandirip turkce seceneklerle cıktılarsa
                    if(sorma_tercihi == 0){
                        // The correct answer goes into a random slot from 0 to 3, and that index
                        // is stored in slot 4. The answer's id is removed from the distractor copy
                        // by value, because Integer.valueOf selects remove(Object) rather than
                        // remove(index). Each used distractor is removed as well, so no option
                        // repeats. For example, with random = 2, slots 0, 1 and 3 get three
                        // different other words.
                        ArrayList<Integer> temp=new ArrayList<Integer>();
                        temp.addAll(secilen_kelimeler_secenek);
                        sorulan[position] = sirali_kelimeler[position].getWord();
                        random = new Random().nextInt(4);
                        secenekler[position][4] = "" + random;
                        secenekler[position][random] = Satirlastir(sirali_kelimeler[position].getDef() + "");
                        temp.remove(Integer.valueOf(sayilarin_sirasi[position]));
                        if (random != 0) {
                            int random2 = new Random().nextInt(temp.size());
                            secenekler[position][0] = Satirlastir(dataSource.get_word_via_id(temp.get(random2)).getDef());
                            temp.remove(random2);
                        }
                        if (random != 1) {
                            int random2 = new Random().nextInt(temp.size());
                            secenekler[position][1] = Satirlastir(dataSource.get_word_via_id(temp.get(random2)).getDef());
                            temp.remove(random2);
                        }
                        if (random != 2) {
                            int random2 = new Random().nextInt(temp.size());
                            secenekler[position][2] = Satirlastir(dataSource.get_word_via_id(temp.get(random2)).getDef());
                            temp.remove(random2);
                        }
                        if (random != 3) {
                            int random2 = new Random().nextInt(temp.size());
                            secenekler[position][3] = Satirlastir(dataSource.get_word_via_id(temp.get(random2)).getDef());
                        }
                    }
                    else if(sorma_tercihi == 1){
                        // Same construction with the roles swapped: the prompt is the formatted
                        // definition and the options are plain words.
                        ArrayList<Integer> temp=new ArrayList<Integer>();
                        temp.addAll(secilen_kelimeler_secenek);
                        sorulan[position] = Satirlastir(sirali_kelimeler[position].getDef());
                        random = new Random().nextInt(4);
                        secenekler[position][4] = "" + random;
                        secenekler[position][random] = sirali_kelimeler[position].getWord();
                        temp.remove(Integer.valueOf(sayilarin_sirasi[position]));
                        if (random != 0) {
                            int random2 = new Random().nextInt(temp.size());
                            secenekler[position][0] = dataSource.get_word_via_id(temp.get(random2)).getWord();
                            temp.remove(random2);
                        }
                        if (random != 1) {
                            int random2 = new Random().nextInt(temp.size());
                            secenekler[position][1] = dataSource.get_word_via_id(temp.get(random2)).getWord();
                            temp.remove(random2);
                        }
                        if (random != 2) {
                            int random2 = new Random().nextInt(temp.size());
                            secenekler[position][2] = dataSource.get_word_via_id(temp.get(random2)).getWord();
                            temp.remove(random2);
                        }
                        if (random != 3) {
                            int random2 = new Random().nextInt(temp.size());
                            secenekler[position][3] = dataSource.get_word_via_id(temp.get(random2)).getWord();
                        }
                    }
                    // The new page is saved at once as unanswered, so a resumed session shows it
                    // with the same options.
                    updateStateDataSource(position,-1);
                }

                sorulankelime.setText(sorulan[position]);

                for (int i = 0; i < 4; i++) {
                    secenekler_radio[i].setText(secenekler[position][i]);
                    final int fi = i;

                    // Answering takes two taps. The first tap on an option marks it and stores it
                    // as secilen (1-based). A second tap on the same option grades it, marks the
                    // page answered and saves state 1 or 0. A hint about double tapping shows
                    // until the first answer clears "ilkacilis3".
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(position == viewPager.getCurrentItem()){
                                // Once a page is answered, its choice is locked and further taps
                                // only prompt the user to move on.
                                if(cevaplandi[position]) Toast_goster(getString(R.string.devam_icin));
                                else{
                                    secenekler_radio[0].setChecked(false);
                                    secenekler_radio[1].setChecked(false);
                                    secenekler_radio[2].setChecked(false);
                                    secenekler_radio[3].setChecked(false);
                                    secenekler_radio[fi].setChecked(true);
                                    if(secilen[position]==fi+1){
                                        boolean dogru_cevap=KontrolEt(sec_dogru[fi], sec_yanlis[fi], sec_dogru, position, true);
                                        cevaplandi[position] = true;
                                        editor_sozluk.putBoolean("ilkacilis3", false);
                                        editor_sozluk.commit();
                                        if(dogru_cevap) updateStateDataSource(position,1);
                                        else updateStateDataSource(position,0);
                                    }else {
                                        secilen[position] = fi + 1;
                                        if (veri_sozluk.getBoolean("ilkacilis3", true))
                                            Toast_goster(getString(R.string.double_click));
                                    }
                                }
                            }
                            else if(position<viewPager.getCurrentItem() || cevaplandi[viewPager.getCurrentItem()]){
                                viewPager.setCurrentItem(position);
                            }
                        }
                    };
                    secenek_buts[i].setOnClickListener(onClickListener);
                }

                // When a page is created again, for example after it scrolled out of the pager's
                // range, the selected radio is restored. Answered pages get their marks back with
                // effect false, so no animation runs and nothing is counted again.
                if(secilen[position]>0) {
                    secenekler_radio[secilen[position] - 1].setChecked(true);
                    if(cevaplandi[position]){//dogru kotu olarak RadioButton isaretlendi mi?
                        KontrolEt(sec_dogru[secilen[position] - 1], sec_yanlis[secilen[position] - 1], sec_dogru, position, false);
                    }
                }

                //ezberledin mi?
                if(sirali_kelimeler[position].getEzber() == 1) ezberledim.setChecked(true);
                else ezberledim.setChecked(false);
                // Toggles the memorised flag on the word of the current pager item and writes it
                // straight to the word database.
                ezberledim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ezberledim.isChecked()) {
                            sirali_kelimeler[viewPager.getCurrentItem()].setEzber(1);
                            dataSource.update_word(sirali_kelimeler[viewPager.getCurrentItem()]);
                        }
                        else {
                            sirali_kelimeler[viewPager.getCurrentItem()].setEzber(0);
                            dataSource.update_word(sirali_kelimeler[viewPager.getCurrentItem()]);
                        }
                    }
                });

                // Tapping a card that is not current follows the same rule as the other buttons:
                // it moves there only when going back or when the current page is answered.
                cardbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(position == viewPager.getCurrentItem()){}
                        else if(position<viewPager.getCurrentItem() || cevaplandi[viewPager.getCurrentItem()]){
                            viewPager.setCurrentItem(position);
                        }
                    }
                });
            }
            catch (Exception e){
                Toast_goster(e.toString());
            }
            container.addView(cardlayout, 0);
            return cardlayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            // The summary page has no option scroll entry, so only question pages clear theirs.
            if(position!= length_of_words) {
                secenek_scroll[position]=null;
            }
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * The long-press listener for the speak action is attached after the menu has been built,
     * through voiceLongPressReflesh.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.flash_menu,menu);
        voiceItem=menu.findItem(R.id.dinle);
        voiceLongPressReflesh();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home)
            onBackPressed();
        else if(id == R.id.dinle)
            voiceAction(true);
        else if(id == R.id.ornek){
           // On the summary page there is no word, so the examples action does nothing there.
           if(length_of_words == viewPager.getCurrentItem()) return super.onOptionsItemSelected(item);
            // The word is passed through the shared Variables field before the examples screen is
            // started by its intent action.
            Variables.word = sirali_kelimeler[viewPager.getCurrentItem()].getWord();
           startActivity(new Intent("com.sylavan.ingilizcekelimedefteri.SHOWEXAMPLES"));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grades the selected option by comparing its text with the text in the correct slot, so an
     * option whose text equals the answer also counts as right. With effect true it runs the
     * animations and updates counters and yanlislar. With effect false it only shows the marks. A
     * wrong answer marks both the chosen slot and the correct slot.
     */
    boolean KontrolEt(final ImageView dogru, final ImageView yanlis, final ImageView[] d, int position, boolean effect){
        boolean dogru_cevap;

        int cevap = Integer.parseInt(secenekler[position][4]);
        try{
            // If nothing is selected, secilen is 0 and the index becomes -1. The resulting
            // exception lands in the catch below, which shows a prompt and reports true.
            if (secenekler[position][secilen[position] - 1].equals(secenekler[position][cevap])) { //Correct Answer!
                dogru_cevap = true;
                if(effect){
                    animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buyu);
                    animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.kucul);
                    animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ortadan);
                }
                dogru.setVisibility(View.VISIBLE);
                if(effect){
                    dogru.setAnimation(animation3);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            dogru_layout.setAnimation(animation2);
                            dogru_text.setText(dogru_sayisi + "");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    });
                    // The label first shows the old total and the counter is then incremented. The
                    // listener writes the new total when the grow animation ends.
                    dogru_layout.setAnimation(animation);
                    dogru_text.setText(dogru_sayisi + "");
                    dogru_sayisi++;
                }
                return dogru_cevap;
            }
        }catch (Exception e){
            Toast_goster(getString(R.string.cevap_ver2));
            dogru_cevap = true;
            return dogru_cevap;
        }
        //This code will run if RadioButton is false
        dogru_cevap = false;
        try{
            if(effect){
                // Wrong positions are recorded only on a live answer, so redrawing a restored page
                // does not add it again.
                yanlislar.add(position);
                animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.buyu);
                animation2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.kucul);
                animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ortadan);
            }

            yanlis.setVisibility(View.VISIBLE);
            // The correct slot's check mark is also shown, so the user sees the right answer next
            // to the wrong one.
            d[cevap].setVisibility(View.VISIBLE);
            if(effect){
                yanlis.setAnimation(animation3);
                d[cevap].setAnimation(animation3);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        yanlis_layout.setAnimation(animation2);
                        yanlis_text.setText(yanlis_sayisi + "");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                });

                yanlis_layout.setAnimation(animation);
                yanlis_text.setText(yanlis_sayisi + "");
                yanlis_sayisi++;
            }
        }
        catch (Exception e){
            Toast_goster(getString(R.string.cevap_ver2));
            return dogru_cevap;
        }
        return dogru_cevap;
    }

    /**
     * Formats a definition stored as a JSON array read in groups of three. The first two elements
     * go on the first line, whatever the third one holds. Each later group adds a line with its
     * first two elements, unless its third element is "Irregular Verb" or "Term Note". For
     * example, ["n","book","x","v","reserve","y"] becomes "n book " and then "\nv reserve".
     */
    String Satirlastir(String temp){
        int temp_length;
        StringBuilder sb = new StringBuilder();

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        temp_length=jsonArray.length();
        try {
            sb.append(jsonArray.get(0)+" ");
            sb.append(jsonArray.get(1)+" ");
            // The loop starts at group 1 and stops at length/3, so trailing elements that do not
            // fill a complete group are ignored.
            for (int i=1;i<temp_length/3;i++){
                if(jsonArray.get((i*3)+2).equals("Irregular Verb") || jsonArray.get((i*3)+2).equals("Term Note")) continue;
                sb.append("\n"+jsonArray.get(i*3)+" ");sb.append(jsonArray.get((i*3)+1));
            }
        } catch (JSONException e) {e.printStackTrace();}

        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // The progress bar is reset and the activity finished after the default back handling.
        super.onBackPressed();
        progressBar.setProgress(0);
        finish();
    }

    @Override
    public void onDestroy() {
        // Each resource opened in onCreate is released here, and any exception from closing is
        // ignored.
        try {
            dataSource.close();
            dataSourceLists.close();
            dataSourceState.close();
            voiceClass.shutDown();
        } catch (Exception e) { }
        super.onDestroy();
    }

    /**
     * Speaks the current page's word with the stored accent index. It does nothing on the summary
     * page. The long-press hint shows only on the first call that asks for it, and any call turns
     * further hints off.
     */
    void voiceAction(boolean show_hint){
        if(length_of_words==viewPager.getCurrentItem()) return;
        if(show_hint&&longClickToast){
            toastShowCenter(getString(R.string.long_click_warn2));
            longClickToast=false;
        }else longClickToast=false;
        String word=sirali_kelimeler[viewPager.getCurrentItem()].getWord();
        int index=veri_sozluk.getInt("accent_index",0);

        voiceClass.speakAccentWithTerm(word, index, -1f);
    }

    /**
     * The Handler post runs after the current message finishes, by which time the menu's action
     * view exists and findViewById can find it.
     */
    void voiceLongPressReflesh(){
        /*With this approach, we start the task that do onLongClickListener method
        just after doing onCreateOptionsMenu method. So we can give onLongClickListener to button*/
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                View voiceButton = findViewById(R.id.dinle);
                if (voiceButton != null) {
                    voiceButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            AlertDialog.Builder builder=new AlertDialog.Builder(CoktanSecimeli.this);

                            View view = View.inflate(CoktanSecimeli.this, R.layout.flags, null);
                            AppCompatImageButton[] flags = new AppCompatImageButton[4];
                            flags[0] = (AppCompatImageButton) view.findViewById(R.id.us_flag);
                            flags[1] = (AppCompatImageButton) view.findViewById(R.id.uk_flag);
                            flags[2] = (AppCompatImageButton) view.findViewById(R.id.au_flag);
                            flags[3] = (AppCompatImageButton) view.findViewById(R.id.android_tts);
                            for (AppCompatImageButton flag: flags) {
                                flag.setAlpha(0.4f);
                            }
                            // The four buttons follow accent_index order 0 to 3, and the stored
                            // choice is drawn at full opacity.
                            int prev_index = veri_sozluk.getInt("accent_index",0);
                            flags[prev_index].setAlpha(1.0f);

                            for(int i=0; i<4; i++){
                                int index = i;
                                // Picking an accent dims every button, highlights the picked one,
                                // stores its index and plays the current word with it straight
                                // away.
                                flags[i].setOnClickListener(v1 -> {
                                    for (AppCompatImageButton flag: flags) {
                                        flag.setAlpha(0.4f);
                                    }
                                    v1.setAlpha(1.0f);
                                    editor_sozluk.putInt("accent_index",index);//US accent index is 0
                                    editor_sozluk.commit();
                                    voiceAction(false);
                                });
                            }

                            CheckBox autoPlay = new CheckBox(CoktanSecimeli.this);
                            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            autoPlay.setGravity(Gravity.CENTER);
                            autoPlay.setText(getString(R.string.auto_play));
                            autoPlay.setLayoutParams(lp);
                            autoPlay.setChecked(autoPlayBool);
                            // The auto-play choice is stored under the same key onCreate reads,
                            // and onPageSelected checks it on each forward move.
                            autoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    autoPlayBool = isChecked;
                                    editor_sozluk.putBoolean("auto_play_bool", autoPlayBool);
                                    editor_sozluk.apply();
                                }
                            });

                            LinearLayout parent= (LinearLayout) view.findViewById(R.id.parent_flags_layout);
                            parent.addView(autoPlay);

                            builder.setView(view);
                            builder.create().show();

                            return true;
                        }
                    });
                }
            }
        });
    }

    /**
     * Like Toast_goster, it replaces any pending toast, but this one is centred horizontally.
     */
    void toastShowCenter(String string){
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
