/*
 * Drives a dictionary search screen. Text typed into the search box sends background autocomplete
 * requests, and a search passes the text to Translator, whose callbacks rebuild the result area as
 * checkbox rows grouped by translation direction. The user checks returned meanings or types their
 * own, and the add button writes the term and those meanings into a word list in the local
 * database. The list comes from a picker dialog or a preset list id, or the save overwrites an
 * existing entry in edit mode. Shared fields carry state between these steps: anlamlar holds the
 * last result, secilen_checkler and selectedIndexesForInputs hold the selections, and entoTr
 * decides the storage format. onCreate must run before onCreateView, which opens the three data
 * sources that onDestroyView closes; searchedTerm, editedTermId and toolTermsList take effect only
 * if set before the view is created.
 */
package com.sylavan.ingilizcekelimedefteri.fragments;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylavan.ingilizcekelimedefteri.GlobalUtils;
import com.sylavan.ingilizcekelimedefteri.MainActivity;
import com.sylavan.ingilizcekelimedefteri.R;
import com.sylavan.ingilizcekelimedefteri.TranslationData;
import com.sylavan.ingilizcekelimedefteri.Translator;
import com.sylavan.ingilizcekelimedefteri.Variables;
import com.sylavan.ingilizcekelimedefteri.VoiceClass;
import com.sylavan.ingilizcekelimedefteri.YouGlishFrame;
import com.sylavan.ingilizcekelimedefteri.history_db.Data_source_History;
import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.lists_db.list_obj;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

public class OneFragment extends Fragment{
    FloatingActionButton add_fab;
    Button youGlishButton ;
    public Button search_button;
    Button example;
    TextView ara_ekle_title;
    public AutoCompleteTextView ara_ekle;
    public Button ara_ekle_clear;
    LinearLayout anlamlinear;
    public LinearLayout blankLayout;
    Data_source dataSource;
    Data_source_Lists dataSourceLists;
    Data_source_History dataSourceHistory;
    List<list_obj> list_of_lists;
    List<String> anlamlar;
    TextView anlam_title;
    /**
     * kelimemiz is the normalized term of the current search. sonyazilan1 is the text the watcher
     * saw last, used to detect a change from empty to non-empty. actt is the normalized text that
     * autocomplete works on, and eski is the text most recently sent to the suggestion service.
     */
    String kelimemiz,sonyazilan1="",actt="",eski="";
    /**
     * Per-row views for the service meanings, indexed by triple number; search_valuevent_ici
     * reallocates them at the size of each new result.
     */
    CheckBox []anlamlar_checkbox;
    LinearLayout [] check_linears;
    TextView[] usage_texts;
    ArrayList<String> listar;
    ArrayAdapter<String> adapter;
    Animation animasyon,animation2,animation3,animation4;
    ViewGroup anlamlinear_check;
    /**
     * Gate for autocomplete: true lets the watcher start a request, and it stays false while a
     * request is in flight until gues_veri_ici or a failed response sets it back.
     */
    public boolean onay=true;
    /**
     * False from the moment a search starts, so a suggestion response that arrives afterwards
     * fills the adapter without popping up the dropdown; typing sets it true again.
     */
    boolean showable=true;
    /**
     * Set once a target list is known, either from a tap on a radio button or from pre-checking
     * the stored list; saveSelectedTerms refuses to save without it.
     */
    boolean radio_secildi=false;
    static final String filename="dosya_sozluk";
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    public LinearLayout ses_resmi;
    public LinearLayout arama_resmi;
    Context context;
    /**
     * Number of suggestions in the last response. A value below 10 means the list was complete for
     * that prefix, which lets the watcher skip requests for longer text with the same prefix.
     */
    int actsayisi=10;
    /**
     * Running count of checked service rows, kept in step with secilen_checkler by every check and
     * uncheck.
     */
    int secili_sayisi =0;
    int liste_sayisi=0;
    RadioGroup liste_rgroup;
    RadioButton []liste_radios;
    ConnectivityManager cm;
    NetworkInfo activeNetwork;
    /**
     * Indices of checked service rows. It is a TreeSet, so iteration is ascending, and
     * getCurrentStatus reads the smallest index to decide the locked direction.
     */
    Set<Integer> secilen_checkler;
    AlertDialog alert2,alert11;
    /**
     * Direction of the current selection. True saves the term as the word with the meanings as
     * JSON triples; false saves the meanings, newline-joined, as the word.
     */
    boolean entoTr =true;
    /**
     * When set, the fragment borrows the add and YouGlish buttons, the ad view and the temporary
     * history from this activity; when null it uses the buttons in its own layout.
     */
    public MainActivity mainActivity=null;
    /**
     * Snapshot of kelimemiz taken when a result is drawn, so a save stores the term the rows
     * belong to even if the search box has been edited since.
     */
    String kaydedilecek_kelimemiz;
    ProgressDialog progressDialog;
    CheckBox anlam_ekle_checkbox;
    LinearLayout anlam_ekle_linear;
    TextView anlam_ekle_textview;
    LinearLayout userInputsLayout;
    /**
     * Id of the list that saves go to, persisted under "secilen_liste" and read with a default of
     * 2.
     */
    int secilen_liste;
    /**
     * Flat list of user-typed meanings, three strings per entry: the text, an empty string, and
     * either " " or "Term Note" to mark a note.
     */
    List<String> userInputsString;
    /**
     * Triple indices into userInputsString that are currently checked and will be saved.
     */
    Set<Integer> selectedIndexesForInputs;
    public VoiceClass voiceClass;
    /**
     * Audio terms delivered by Translator's onVoice; a non-empty list makes the speak mode play
     * from these instead of text-to-speech.
     */
    List<String> voices;
    /**
     * Split of the current result: the first numberOfEntoTr triples of anlamlar belong to the
     * entoTr direction, and the next numberOfTrtoEn belong to the reverse one. Both are zero after
     * suggestions or no result.
     */
    int numberOfEntoTr =0;
    int numberOfTrtoEn =0;
    NestedScrollView scroll_anlam;
    /**
     * Keeps the accent flag row from being inserted twice into one result; every rebuild of the
     * result area resets it.
     */
    boolean isInserted =false;
    GlobalUtils globalUtils;
    /**
     * If non-empty when the view is created, this term is typed into the box and searched
     * automatically.
     */
    public String searchedTerm="";
    public LinearLayout forAd0;
    /**
     * Edit mode: the id of a stored word whose meanings are pre-checked after the search, and
     * which the add button overwrites before finishing the activity.
     */
    public int editedTermId=-1;
    /**
     * When set, the add button saves straight into this list without showing the list picker.
     */
    public int autoSaveInListId = -1;
    /**
     * Storage format of the word being edited, decided in prepareEdittedTerm by whether its word
     * field contains a newline.
     */
    boolean edittedWordLangisEnglish=true;
    word_obj edittedWord;
    /**
     * Queue of terms that toolAction searches one by one, with toolIndex pointing at the next term
     * to take.
     */
    public List<String> toolTermsList=new ArrayList<>();
    int toolIndex =0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        veri_sozluk = getActivity().getSharedPreferences(filename, Context.MODE_PRIVATE);
        context = getActivity();
        globalUtils = new GlobalUtils(context);
        int lang = veri_sozluk.getInt("lang_spinner",0);
        globalUtils.setLocale(lang,false);
        editor_sozluk = veri_sozluk.edit();
        voiceClass=new VoiceClass(context,veri_sozluk,editor_sozluk);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resets the autocomplete state first, because a recreated view starts with an empty
        // search box and must not inherit a half-finished request cycle.
        View rootView= inflater.inflate(R.layout.ara_ekle_tab1, container, false);

        sonyazilan1="";actt="";eski="";actsayisi=10;
        // The three data sources opened here stay open for the life of this view and are closed in
        // onDestroyView.
        dataSource=new Data_source(getActivity());dataSource.open();
        dataSourceLists=new Data_source_Lists(getActivity());dataSourceLists.open();
        dataSourceHistory=new Data_source_History(getActivity());dataSourceHistory.open();
        secilen_liste=veri_sozluk.getInt("secilen_liste",2);
        cm=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);


        // The lists must be loaded before the first-run check below, which imports the bundled
        // list only when no list exists yet.
        Sync_list();
        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.yukleniyor));progressDialog.setCancelable(false);



        // First run: with an empty database, Save_irregular imports the bundled list behind a
        // non-cancelable progress dialog. The flag is written right away, so the welcome dialog
        // appears once even if the import fails.
        if(veri_sozluk.getBoolean("firstrun",true)){
            if(list_of_lists.size()==0){
                progressDialog.show();
                new Save_irregular().execute();
            }

            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle(getString(R.string.ilkacilis));
            builder1.setMessage(getString(R.string.ilkacilis_text));
            builder1.setCancelable(false);

            builder1.setPositiveButton(
                    getString(R.string.tamam),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder1.create().show();

            editor_sozluk.putBoolean("firstrun",false);
            editor_sozluk.commit();

        }


        // While this screen is shown, the hardware volume keys change the media stream rather than
        // the ringer.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The adapter starts empty; gues_veri_ici replaces both the list and the adapter with each
        // suggestion response.
        listar=new ArrayList<>();
        adapter=new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, listar);


        ara_ekle= rootView.findViewById(R.id.kelime_ara_edit);
        ara_ekle_title=rootView.findViewById(R.id.kelime_ara_title);
        anlam_title=rootView.findViewById(R.id.title_anlam);
        ara_ekle_clear=rootView.findViewById(R.id.clear);
        search_button=rootView.findViewById(R.id.search_button);
        anlamlinear=rootView.findViewById(R.id.anlamlinear);
        arama_resmi=rootView.findViewById(R.id.arama_resmi);
        ses_resmi=rootView.findViewById(R.id.ses_resmi);
        scroll_anlam=rootView.findViewById(R.id.scroll_anlam);
        example=rootView.findViewById(R.id.example_button);
        forAd0=rootView.findViewById(R.id.forAd0);

        // Must run before the listeners below, because youGlishButton and add_fab come either from
        // this layout or from the hosting MainActivity.
        manageButtonsDefinitions(rootView);


        if(mainActivity!=null){
            globalUtils.showKeyboardWithRunnable(ara_ekle);
        }

        // BUTTONS
        example.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String term=ara_ekle.getText().toString().trim();
                if(!term.equals("")){
                    Variables.word=term;
                    startActivity(new Intent("com.sylavan.ingilizcekelimedefteri.SHOWEXAMPLES"));
                }
            }
        });
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button has two modes, chosen by which icon is visible. With the search
                // icon visible it looks the text up; after an entoTr result has swapped in the
                // speaker icon, it plays the pronunciation instead.
                String wannasearch=ara_ekle.getText().toString().replace("\n"," ").trim();
                if(wannasearch.isEmpty()){
                    return;
                }
                boolean enterMode=arama_resmi.getVisibility()==View.VISIBLE;

                if(enterMode){

                    // Buttons stay hidden until a result arrives, and showable is cleared so that
                    // an autocomplete response still in flight cannot open its dropdown over the
                    // results.
                    hideAddAndYouglishButtons();
                    showable=false;
                    globalUtils.hideKeyboard(ara_ekle);

                    progressDialog.show();
                    kelimemiz= ara_ekle.getText().toString().replace("İ", "i").replace("I", "i").toLowerCase().trim();
                    activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                    if(isConnected){



                        // Translator receives the raw box text, while kelimemiz holds the
                        // normalized form used for history, saving and audio.
                        Translator.getInstance().translate(ara_ekle.getText().toString(),new TranslationData(){
                            @Override
                            public void onSuccess(List<String> translatedList,int numberOfTrtoEn ){
                                entoTr=true;
                                anlamlar=translatedList;
                                if(!anlamlar.isEmpty()){
                                    int numberOfTerms=Integer.parseInt(anlamlar.get(0));
                                    OneFragment.this.numberOfEntoTr =numberOfTerms-numberOfTrtoEn;
                                    OneFragment.this.numberOfTrtoEn =numberOfTrtoEn;
                                }

                                search_valuevent_ici(anlamlar);
                                try{progressDialog.dismiss();}catch (Exception ignored){}

                            }
                            @Override
                            public void onSuccesstr(List<String> translatedList) {
                                entoTr =false;
                                anlamlar=translatedList;
                                numberOfEntoTr =0;
                                numberOfTrtoEn =(anlamlar.size()-1)/3;
                                search_valuevent_ici(anlamlar);
                                try{progressDialog.dismiss();}catch (Exception ignored){}
                            }
                            @Override
                            public void onSuggest(List<String> suggestions) {
                                numberOfEntoTr =0;
                                numberOfTrtoEn =0;

                                Put_Suggestions(suggestions);
                                try{progressDialog.dismiss();}catch (Exception ignored){}

                            }

                            @Override
                            public void onVoice(List<String> terms) {
                                voices=new ArrayList<>();
                                voices.addAll(terms);
                            }

                            @Override
                            public void onError(String error) {
                                sonuc_bulunamadi();
                                globalUtils.showToast(getString(R.string.kelime_bulunamadi));

                                try{progressDialog.dismiss();}catch (Exception ignored){}

                            }
                        });

                    }else{
                        // Offline, the dialog offers to search the term in the device's own lists
                        // by starting the LISTELER action with the term as the "vocab" extra; the
                        // result area is reset either way.
                        globalUtils.showToast(getString(R.string.internet_uyari));
                        try{progressDialog.dismiss();}catch (Exception ignored){}
                        AlertDialog.Builder dialog=new AlertDialog.Builder(context);
                        dialog.setTitle(getString(R.string.internet_uyari));
                        dialog.setMessage(getString(R.string.offline_search_request));
                        dialog.setPositiveButton(getString(R.string.search_in_device), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent2=new Intent("com.sylavan.ingilizcekelimedefteri.LISTELER");
                                intent2.putExtra("vocab",kelimemiz);
                                startActivity(intent2);
                            }
                        });
                        AlertDialog alert_wordExist = dialog.create();
                        alert_wordExist.show();
                        sonuc_bulunamadi();

                    }

                }
                else{


                    // Without audio terms the raw box text goes to text-to-speech; otherwise the
                    // stored accent index chooses among the terms.
                    if(voices.size()==0){
                        voiceClass.speakTTS(ara_ekle.getText().toString(),true,-1f);
                    }else{
                        int currentIndex=veri_sozluk.getInt("accent_index",0);
                        voiceClass.speakFromUrl(kelimemiz,voices,currentIndex,-1f);

                        // The accent flag row is added at the top only the first time speak mode
                        // is used on a result.
                        if(!isInserted){
                            isInserted=true;
                            View choice= View.inflate(context,R.layout.flags,null);
                            anlamlinear.addView(choice,0);
                            scroll_anlam.scrollTo(0,0);
                            // The button order matches the stored accent_index values 0 to 3, so
                            // the stored index selects which button is shown fully opaque.
                            AppCompatImageButton[] flagButtons={
                                    choice.findViewById(R.id.us_flag),
                                    choice.findViewById(R.id.uk_flag),
                                    choice.findViewById(R.id.au_flag),
                                    choice.findViewById(R.id.android_tts)};

                            for(AppCompatImageButton button:flagButtons){
                                button.setAlpha(0.4f);
                            }
                            flagButtons[veri_sozluk.getInt("accent_index",0)].setAlpha(1f);


                            for(int i=0;i<4;i++){
                                int finalI = i;
                                // Tapping a flag dims the others, stores its index as the new
                                // default accent and plays the term again with it.
                                flagButtons[i].setOnClickListener(v1 -> {
                                    for(AppCompatImageButton button:flagButtons){
                                        button.setAlpha(0.4f);
                                    }
                                    v1.setAlpha(1f);
                                    editor_sozluk.putInt("accent_index", finalI);
                                    editor_sozluk.commit();
                                    voiceClass.speakFromUrl(kelimemiz,voices,finalI,-1f);

                                });

                            }
                        }

                    }

                }
            }
        });
        ara_ekle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this runs, the chosen suggestion has already replaced the box text,
                // so the click searches the chosen term.
                search_button.performClick();
            }
        });
        ara_ekle_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ara_ekle.setText("");
                globalUtils.showKeyboard(ara_ekle);
            }
        });

        youGlishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // YouGlish receives the last searched term and the current direction, not the text
                // now in the box.
                Intent intent=new Intent(context, YouGlishFrame.class);
                intent.putExtra("keyword",kelimemiz);
                intent.putExtra("langbool",entoTr);
                startActivity(intent);
            }
        });
        add_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four branches: nothing selected shows a hint; edit mode overwrites the stored
                // word and closes the screen; a preset list saves at once; otherwise a list picker
                // dialog opens.
                if(secilen_checkler.size()==0 && selectedIndexesForInputs.isEmpty()){
                    globalUtils.showToast(getString(R.string.anlam_sec));
                }else if(editedTermId!=-1){
                    // The update keeps the entry's original format. An entoTr entry stores the
                    // term as the word and JSON triples as the meaning; the reverse format stores
                    // newline-joined meanings as the word and the term as a single triple ["term",
                    // "", " "], the same shape saveSelectedTerms writes.
                    if(edittedWordLangisEnglish){
                        edittedWord.setWord(kaydedilecek_kelimemiz);
                        edittedWord.setDef(secilen_kelimeler().toString());
                    }else{
                        edittedWord.setWord(secilen_kelimelertr());
                        JSONArray jsonArray=new JSONArray();
                        jsonArray.put(kaydedilecek_kelimemiz);
                        jsonArray.put("");
                        jsonArray.put(" ");
                        edittedWord.setDef(jsonArray.toString());
                    }
                    dataSource.update_word(edittedWord);
                    globalUtils.showToast(getString(R.string.kaydedildi));
                    getActivity().finish();

                }else if(autoSaveInListId !=-1){
                    radio_secildi=true;
                    secilen_liste= autoSaveInListId;
                    saveSelectedTerms();
                }
                else{
                    Sync_list();


                    // Reloads the lists so that one added in a nested dialog appears. Radio
                    // buttons are added from the last list to the first, so the newest list
                    // appears at the top.
                    liste_sayisi= list_of_lists.size();radio_secildi=false;liste_rgroup=new RadioGroup(context);liste_radios=new RadioButton[liste_sayisi+100];
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    for(int z=liste_sayisi-1;z>=0;z--){
                        final list_obj l_temp=list_of_lists.get(z);
                        String liste_adi=l_temp.getList_name();
                        // Lists with an empty name get no radio button.
                        if(!liste_adi.equals("")){
                            liste_radios[z]=new RadioButton(context);
                            liste_radios[z].setText(liste_adi);
                            liste_radios[z].setLayoutParams(lp);
                            liste_radios[z].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The choice is persisted immediately, so it becomes the
                                    // default next time even if this dialog is cancelled.
                                    secilen_liste =l_temp.getId();
                                    editor_sozluk.putInt("secilen_liste", secilen_liste);editor_sozluk.commit();
                                    radio_secildi=true;

                                }
                            });liste_rgroup.addView(liste_radios[z]);
                            // Pre-checking the stored list also sets radio_secildi, so Save works
                            // without a tap when the previous target still exists.
                            if(l_temp.getId()==secilen_liste){liste_radios[z].setChecked(true);radio_secildi=true;}
                        }}

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                    builder2.setTitle(getString(R.string.liste_sec));
                    builder2.setCancelable(true);
                    builder2.setNegativeButton(getString(R.string.vazgec),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder2.setPositiveButton(
                            getString(R.string.kaydet),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // If no list is chosen, saveSelectedTerms clicks the add
                                    // button again, which reopens this picker together with a
                                    // hint.
                                    saveSelectedTerms();
                                }

                            });


                    final LinearLayout dialog_layout=new LinearLayout(context);
                    final ScrollView scr=new ScrollView(context);
                    dialog_layout.setOrientation(LinearLayout.VERTICAL);
                    Button bt=new Button(context);bt.setText(getString(R.string.kaydet));
                    Button bt_liste_ekle=new Button(context);bt_liste_ekle.setText(getString(R.string.liste_ekle));

                    scr.addView(liste_rgroup);

                    dialog_layout.addView(bt_liste_ekle);dialog_layout.addView(scr);builder2.setView(dialog_layout);

                    // Opens a nested dialog for naming a new list; after a successful add, the new
                    // list becomes the target and the picker is rebuilt.
                    bt_liste_ekle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                            builder1.setTitle(getString(R.string.liste_ekle));
                            builder1.setCancelable(true);
                            final EditText liste_edit=new EditText(context);
                            liste_edit.setLayoutParams(lp);
                            liste_edit.setHint(R.string.list_edit_hint);
                            builder1.setView(liste_edit);
                            liste_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                            globalUtils.showKeyboardWithRunnable(liste_edit);
                            liste_edit.setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    // alert2 is assigned when the dialog is created below, before
                                    // the field can receive key events, so Enter clicks that
                                    // dialog's save button.
                                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                            ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)))
                                    {
                                        alert2.getButton(DialogInterface.BUTTON_POSITIVE)
                                                .performClick();
                                        return true;
                                    }
                                    return false;
                                }
                            });

                            builder1.setPositiveButton(
                                    getString(R.string.kaydet),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The dialog is cancelled first, so a blank name just
                                            // closes it without adding a list.
                                            dialog.cancel();
                                            String liste_adi=liste_edit.getText().toString().trim();
                                            if(!liste_adi.equals("")){
                                                dataSourceLists.add_list(liste_adi);
                                                // The new list's id is taken from the last inserted
                                                // row, stored as the target, and then add_fab is
                                                // clicked again to rebuild the picker with the new
                                                // list pre-checked.
                                                secilen_liste =dataSourceLists.get_last_id();
                                                editor_sozluk.putInt("secilen_liste", secilen_liste);editor_sozluk.commit();
                                                globalUtils.showToast(liste_adi + " eklendi");
                                                alert11.dismiss();
                                                add_fab.performClick();
                                            }

                                        }
                                    });

                            builder1.setNegativeButton(
                                    getString(R.string.vazgec),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            alert2 = builder1.create();
                            alert2.show();



                        }
                    });
                    alert11 = builder2.create();
                    alert11.show();





                }

            }
        });

        ara_ekle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try{

                    // Editing after a result switches the button back to search mode. The listener
                    // swaps the visibilities when the fade-out ends and fades the search icon in.
                    if(ses_resmi.getVisibility()==View.VISIBLE){
                        animation3= AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.ortaya);
                        animation3.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation a) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation a) {
                            }

                            @Override
                            public void onAnimationEnd(Animation a) {
                                ses_resmi.setVisibility(View.INVISIBLE);arama_resmi.setVisibility(View.VISIBLE);
                                animation4= AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.ortadan);
                                arama_resmi.setAnimation(animation4);
                            }
                        });
                        ses_resmi.setAnimation(animation3);
                        ses_resmi.setVisibility(View.INVISIBLE);
                    }
                    showable=true;
                    // An empty box fades the title and the clear button out.
                    if(s.toString().equals("")){
                        animasyon= AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.yavasca_kaybol);
                        animation2= AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.ortaya);
                        ara_ekle_title.setAnimation(animasyon);
                        ara_ekle_clear.setAnimation(animation2);
                        ara_ekle_title.setVisibility(View.INVISIBLE);
                        ara_ekle_clear.setVisibility(View.INVISIBLE);

                    }else{
                        // The title and clear button fade in only when the previous text was
                        // empty, not on every keystroke.
                        if(sonyazilan1.equals("")){
                            ara_ekle_title.setVisibility(View.VISIBLE);
                            ara_ekle_clear.setVisibility(View.VISIBLE);
                            animasyon= AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.yavasca_gorun);
                            animation2= AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.ortadan);
                            ara_ekle_title.setAnimation(animasyon);
                            ara_ekle_clear.setAnimation(animation2);
                        }
                    }sonyazilan1=s.toString();

                    // No request is sent while a suggestion is being inserted, or when the last
                    // response had fewer than 10 items and the text still starts with the text
                    // those items were fetched for. For example, with actt "hel" and 4
                    // suggestions, typing "hell" gives iceriyormu("hell", 3), which is true, so
                    // nothing is sent.
                    if(ara_ekle.isPerformingCompletion() || (actsayisi<10 && iceriyormu(ara_ekle.getText().toString().replace("İ", "i").replace("I", "i").toLowerCase(),actt.length()))){


                    }
                    else{
                        actt= ara_ekle.getText().toString().replace("½","%").replace("İ", "i").replace("I", "i").toLowerCase();

                        // Requests need at least 3 characters. Shorter text reopens the gate and
                        // resets actsayisi, so the next text of 3 or more characters always sends
                        // a fresh request.
                        if(actt.length()>=3){

                            if(onay){
                                // eski must be set before the task is built, because Taskclass
                                // builds its request from eski in its field initializer.
                                eski=actt;
                                onay=false;
                                new Taskclass().execute();
                            }


                        }else{
                            onay=true;
                            actsayisi=10;
                        }

                    }
                }catch(Exception e){}



            }
        });
        ara_ekle.setOnKeyListener(new View.OnKeyListener() {
            // Enter first forces search mode and then clicks, so the key always looks the text up
            // and never plays audio.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)))
                {
                    arama_resmi.setVisibility(View.VISIBLE);
                    search_button.performClick();
                    return true;

                }


                return false;
            }
        });






        // Only one entry mode applies, checked in this order: an automatic search, edit mode, then
        // the term queue. The posted runnables run after the view is attached, so the text and
        // click reach a laid-out view.
        if(!searchedTerm.isEmpty()){
            ara_ekle.post(new Runnable() {
                @Override
                public void run() {
                    ara_ekle.setText(searchedTerm);
                    search_button.performClick();
                }
            });
        }else if(editedTermId !=-1){
            prepareEdittedTerm(editedTermId);
        }else if(!toolTermsList.isEmpty()){

            // The next button, shown only in queue mode, searches the following queued term.
            Button next=rootView.findViewById(R.id.next_button);
            next.setVisibility(View.VISIBLE);
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolAction();
                }
            });
            ara_ekle.post(new Runnable() {
                @Override
                public void run() {
                    toolAction();
                }
            });


        }


        return rootView;
    }


    void hideAddAndYouglishButtons(){
        add_fab.hide();
        youGlishButton.setVisibility(View.GONE);

    }
    void showAddAndYouglishButtons(){
        add_fab.show();
        youGlishButton.setVisibility(View.VISIBLE);

    }
    /**
     * Adds an invisible spacer as high as the add button plus the ad banner, so the last rows can
     * scroll out from under those overlays; without MainActivity the ad height counts as 0.
     */
    void addBlankLayout(){
        int adHeight=0;

        if(mainActivity!=null){
            adHeight=mainActivity.mAdView.getHeight();
        }

        blankLayout=new LinearLayout(context);
        final LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,add_fab.getHeight()+adHeight);
        blankLayout.setLayoutParams(params);
        anlamlinear.addView(blankLayout);
        blankLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Hosted in MainActivity, the fragment uses that activity's shared buttons; otherwise it uses
     * the ones in its own layout.
     */
    void manageButtonsDefinitions(View view){
        if(mainActivity==null){
            youGlishButton=view.findViewById(R.id.youglish_button);
            add_fab=view.findViewById(R.id.add_float_button);
        }else{
            youGlishButton= mainActivity.youGlishButton;
            add_fab= mainActivity.add_fab;
        }
    }
    void addToTempHistory(){

        // A term is appended unless it equals the last entry, so only back-to-back repeats are
        // dropped: "a", "a" stores one entry, but "a", "b", "a" stores three.
        if(mainActivity!=null && (mainActivity.tempHistory.isEmpty() ||
                !mainActivity.tempHistory.get(mainActivity.tempHistory.size()-1).equals(kelimemiz))){
            mainActivity.tempHistory.add(kelimemiz);
        }
    }
    /**
     * True when the first uzunluk characters of yeni equal actt; it returns false early if actt is
     * longer than yeni. The callers pass actt.length() as uzunluk, so the substring never runs
     * past yeni. Example: actt "cat", yeni "cats" gives true; yeni "cut" gives false.
     */
    public boolean iceriyormu(String yeni,int uzunluk){
        if(actt.length()>yeni.length()){
            return false;
        }
        String kontrol_yeni=yeni.substring(0,uzunluk);
        if(kontrol_yeni.equals(actt)){
            return true;
        }else{
            return false;
        }
    }
    void search_valuevent_ici(List<String> m){
        if(getActivity()==null) return; // a reply that comes after the screen was turned or closed has no screen to fill
        // A failed history write is ignored, so the result is still drawn.
        try{dataSourceHistory.add_history(kelimemiz);}catch (Exception ignored){}

        addToTempHistory();
        kaydedilecek_kelimemiz=kelimemiz;
        // Clears the whole previous result, including any flag row and spacer. After this the
        // children are built in order: the add-meaning row (0), the user-input container (1), and
        // then one row per triple.
        anlamlinear.removeAllViewsInLayout();
        secilen_checkler=new TreeSet<>();
        showAddAndYouglishButtons();
        secili_sayisi=0;
        isInserted=false;
        // Element 0 holds the number of triples, and triple k occupies elements 3k+1 to 3k+3. The
        // first two are joined as the checkbox text, and the third is shown under it. For example,
        // a total of 2 means 7 elements.
        int toplam=Integer.parseInt(m.get(0));
        anlamlar_checkbox=new CheckBox[toplam];check_linears=new LinearLayout[toplam];usage_texts=new TextView[toplam];


        anlamlinear_check=(ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.anlamcheck, null);
        anlam_ekle_linear=(LinearLayout)anlamlinear_check;
        anlam_ekle_checkbox=anlamlinear_check.findViewById(R.id.anlamcheckbox);
        anlam_ekle_textview=anlamlinear_check.findViewById(R.id.usagetext);
        anlam_ekle_checkbox.setText(getString(R.string.anlam_ekle));
        // The reduced alpha marks the add-meaning row as an action rather than a selectable
        // meaning.
        anlam_ekle_textview.setText("");anlam_ekle_linear.setAlpha(0.6666667f);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        userInputsLayout=new LinearLayout(context);
        userInputsLayout.setLayoutParams(params);userInputsLayout.setOrientation(LinearLayout.VERTICAL);
        userInputsString=new ArrayList<>();
        selectedIndexesForInputs=new TreeSet<>();
        // The checkbox works as a button. Both dialog buttons call cancel, which runs the cancel
        // listener, and that unchecks it again because its text is never changed from the
        // add-meaning label.
        anlam_ekle_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(anlam_ekle_checkbox.isChecked()){
                    LinearLayout linearLayout=new LinearLayout(getActivity());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayout.setLayoutParams(params);
                    EditText anlam_edit=new EditText(getActivity());
                    CheckBox noteCheckBox=new CheckBox(getActivity());
                    RadioGroup radioGroup=new RadioGroup(getActivity());
                    RadioButton enTOtr=new RadioButton(getActivity());
                    RadioButton trToEn=new RadioButton(getActivity());
                    enTOtr.setText(getString(R.string.ing_tur));
                    trToEn.setText(getString(R.string.tur_ing));
                    // The direction radio buttons appear only while both directions are still
                    // open; once a selection fixes the direction, entoTr keeps its value.
                    TranslationStatus currentStatus=getCurrentStatus();
                    if(currentStatus==TranslationStatus.BOTH){
                        radioGroup.addView(enTOtr);
                        radioGroup.addView(trToEn);
                        // The preselected direction is the one chosen last time, stored under
                        // "addTermEnTr".
                        if(veri_sozluk.getBoolean("addTermEnTr",true)){
                            enTOtr.setChecked(true);
                            entoTr=true;
                        }else{
                            trToEn.setChecked(true);
                            entoTr=false;
                        }
                    }


                    enTOtr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entoTr =true;
                            editor_sozluk.putBoolean("addTermEnTr",true);
                            editor_sozluk.commit();
                        }
                    });
                    trToEn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entoTr=false;
                            editor_sozluk.putBoolean("addTermEnTr",false);
                            editor_sozluk.commit();
                        }
                    });

                    anlam_edit.setHint(getString(R.string.anlam_ekle_edit_hint));
                    anlam_edit.setLayoutParams(params);
                    anlam_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                    linearLayout.addView(radioGroup);
                    linearLayout.addView(anlam_edit);

                    noteCheckBox.setText(getString(R.string.save_as_note));
                    linearLayout.addView(noteCheckBox);



                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setView(linearLayout);

                    builder1.setTitle(kelimemiz);
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(
                            getString(R.string.tamam),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Blank input adds nothing; non-blank input becomes a new
                                    // checked user row through setUserInputView.
                                    if(!anlam_edit.getText().toString().trim().equals("")){
                                        setUserInputView(noteCheckBox.isChecked(),anlam_edit.getText().toString());
                                    }

                                    globalUtils.hideKeyboard(anlam_edit);

                                    dialog.cancel();

                                }
                            });
                    builder1.setNegativeButton(
                            getString(R.string.vazgec),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    globalUtils.hideKeyboard(anlam_edit);

                                    dialog.cancel();



                                }
                            });
                    builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            try{
                                if(anlam_ekle_checkbox.getText().toString().equals(getString(R.string.anlam_ekle))){
                                    anlam_ekle_checkbox.setChecked(false);anlam_ekle_linear.setAlpha(0.6666667f);

                                }}catch (Exception e){}

                        }
                    });


                    final AlertDialog alert_yeni_anlam = builder1.create();
                    alert_yeni_anlam.show();

                    anlam_edit.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)))
                            {
                                alert_yeni_anlam.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .performClick();
                                return true;
                            }
                            return false;
                        }
                    });

                    globalUtils.showKeyboardWithRunnable(anlam_edit);


                }
                else{anlam_ekle_checkbox.setText(getString(R.string.anlam_ekle));anlam_ekle_linear.setAlpha(0.6666667f);}

            }
        });
        anlamlinear.addView(anlam_ekle_linear);
        anlamlinear.addView(userInputsLayout);




        // Each row captures its own x, so the listeners below act on their own checkbox and index.
        for(int initial=0,i=0;i<toplam;i++,initial++){
            int x=i;
            anlamlinear_check=(ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.anlamcheck, null);
            check_linears[x]=(LinearLayout)anlamlinear_check;
            anlamlar_checkbox[x]=anlamlinear_check.findViewById(R.id.anlamcheckbox);usage_texts[x]=anlamlinear_check.findViewById(R.id.usagetext);
            anlamlar_checkbox[x].setText(m.get(initial*3 +1)+" "+ m.get(initial*3 +2));usage_texts[x].setText(m.get(initial*3 +3));
            String word=m.get(initial*3 +1);

            // The long-press menu either searches the first field of this triple or copies it to
            // the clipboard.
            anlamlar_checkbox[x].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    ListView listView = new ListView(context);
                    String[] optionsArray = {getString(R.string.kelime_ara_ekle), getString(R.string.copy)};
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, optionsArray);
                    listView.setAdapter(adapter);
                    builder.setView(listView);


                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            if(position==0){
                                ara_ekle.setText(word);
                                arama_resmi.setVisibility(View.VISIBLE);
                                search_button.performClick();

                            }else{
                                try{
                                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText( "label", word);
                                    clipboard.setPrimaryClip(clip);
                                    globalUtils.showToast(getString(R.string.copied));
                                }catch (Exception e){}

                            }
                            alertDialog.dismiss();


                        }
                    });






                    return false;
                }
            });


            anlamlar_checkbox[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selections keep to one direction. While both are open, the first pick fixes
                    // it by index; after that, rows from the other group are unchecked again with
                    // a toast. Example: with numberOfEntoTr 5, picking row 6 sets entoTr false, so
                    // row 2 is then refused.
                    if(anlamlar_checkbox[x].isChecked()){
                        TranslationStatus status = getCurrentStatus();



                        if(status==TranslationStatus.BOTH){
                            secili_sayisi++;
                            secilen_checkler.add(x);
                            entoTr = x<numberOfEntoTr;
                        }
                        else if(status==TranslationStatus.ENtoTR){
                            if(x<numberOfEntoTr){
                                secili_sayisi++;
                                secilen_checkler.add(x);
                                entoTr =true;
                            }else{
                                anlamlar_checkbox[x].setChecked(false);
                                globalUtils.showToast(getString(R.string.one_way_selection));
                            }
                        }else if(status==TranslationStatus.TRtoEN){
                            if(x>=numberOfEntoTr){
                                secili_sayisi++;
                                secilen_checkler.add(x);
                                entoTr =false;
                            }else{
                                anlamlar_checkbox[x].setChecked(false);
                                globalUtils.showToast(getString(R.string.one_way_selection));
                            }
                        }
                        else{
                            secili_sayisi++;
                            secilen_checkler.add(x);
                        }
                    }else{secili_sayisi--;secilen_checkler.remove(x);}

                }
            });

            anlamlinear.addView(check_linears[x]);




        }
        // When both groups exist, flag images mark them. One goes at index 1, above the user-input
        // container; the other goes at numberOfEntoTr+3, which counts the add row, the first flag
        // and the container. Example: with 2 entoTr rows at indices 3 and 4, the second flag lands
        // at 5, just before the reverse rows.
        if(numberOfEntoTr !=0 && numberOfTrtoEn !=0){
            View flagRepLeft = View.inflate(context, R.layout.flag_image_layout,null);
            View flagRepRight = View.inflate(context, R.layout.flag_image_layout,null);
            AppCompatImageButton leftFlag= flagRepLeft.findViewById(R.id.flag_image);
            AppCompatImageButton rightFlag=flagRepRight.findViewById(R.id.flag_image);
            rightFlag.setImageResource(R.drawable.ic_flag_tr);
            leftFlag.setImageResource(R.drawable.ic_flag_uk);
            anlamlinear.addView(flagRepRight,1);
            anlamlinear.addView(flagRepLeft,numberOfEntoTr +3);

        }
        addBlankLayout();

        anlam_title.setText( ara_ekle.getText().toString().replace("İ", "i").replace("I", "i").toLowerCase());
        try{progressDialog.dismiss();}catch (Exception ingored){}

        ara_ekle.dismissDropDown();
        scroll_anlam.scrollTo(0,0);
        // After an entoTr result, the search icon animates into the speaker icon, so the next
        // press of the button plays the term; reverse results keep the search icon.
        if(arama_resmi.getVisibility()==View.VISIBLE && entoTr){
            animation3= AnimationUtils.loadAnimation(context, R.anim.ortaya);
            animation3.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    arama_resmi.setVisibility(View.INVISIBLE);ses_resmi.setVisibility(View.VISIBLE);
                    animation4= AnimationUtils.loadAnimation(context, R.anim.ortadan);
                    ses_resmi.setAnimation(animation4);
                }
            });
            arama_resmi.setAnimation(animation3);
            arama_resmi.setVisibility(View.INVISIBLE);
        }
        // A one-time tip, skipped in edit mode and recorded so it never shows again.
        if(veri_sozluk.getBoolean("ilkacilis2",true) && editedTermId ==-1){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle(getString(R.string.ilkacilis2));
            builder1.setMessage(getString(R.string.ilkacilis_text2));
            builder1.setCancelable(false);

            builder1.setPositiveButton(
                    getString(R.string.tamam),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
            editor_sozluk.putBoolean("ilkacilis2",false);
            editor_sozluk.commit();
        }
        // In edit mode the fresh rows are pre-checked from the stored word once they exist.
        if(editedTermId !=-1){
            fillCheckstoEditTerm();
        }
    }
    /**
     * Builds the same header rows as a successful result, but without service rows, so meanings
     * can still be typed by hand. If building fails, the host activity is restarted with its own
     * intent.
     */
    void sonuc_bulunamadi(){

        try{
            kaydedilecek_kelimemiz=kelimemiz;
            anlamlinear.removeAllViewsInLayout();
            secilen_checkler=new TreeSet<>();
            showAddAndYouglishButtons();
            secili_sayisi=0;
            isInserted=false;
            anlamlinear_check=(ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.anlamcheck, null);
            anlam_ekle_linear=(LinearLayout)anlamlinear_check;
            anlam_ekle_checkbox=anlamlinear_check.findViewById(R.id.anlamcheckbox);
            anlam_ekle_textview=anlamlinear_check.findViewById(R.id.usagetext);
            anlam_ekle_checkbox.setText(getString(R.string.anlam_ekle));
            anlam_ekle_textview.setText("");anlam_ekle_linear.setAlpha(0.6666667f);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            userInputsLayout=new LinearLayout(context);
            userInputsLayout.setLayoutParams(params);userInputsLayout.setOrientation(LinearLayout.VERTICAL);
            userInputsString=new ArrayList<>();
            selectedIndexesForInputs=new TreeSet<>();
            anlam_ekle_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(anlam_ekle_checkbox.isChecked()){
                        LinearLayout linearLayout=new LinearLayout(getActivity());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearLayout.setLayoutParams(params);
                        EditText anlam_edit=new EditText(getActivity());
                        CheckBox noteCheckBox=new CheckBox(getActivity());
                        RadioGroup radioGroup=new RadioGroup(getActivity());
                        RadioButton enTOtr=new RadioButton(getActivity());
                        RadioButton trToEn=new RadioButton(getActivity());
                        enTOtr.setText(getString(R.string.ing_tur));
                        trToEn.setText(getString(R.string.tur_ing));
                        TranslationStatus currentStatus=getCurrentStatus();
                        if(currentStatus==TranslationStatus.BOTH){
                            radioGroup.addView(enTOtr);
                            radioGroup.addView(trToEn);
                            if(veri_sozluk.getBoolean("addTermEnTr",true)){
                                enTOtr.setChecked(true);
                                entoTr=true;
                            }else{
                                trToEn.setChecked(true);
                                entoTr=false;
                            }
                        }

                        enTOtr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                entoTr =true;
                                editor_sozluk.putBoolean("addTermEnTr",true);
                                editor_sozluk.commit();
                            }
                        });
                        trToEn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                entoTr =false;
                                editor_sozluk.putBoolean("addTermEnTr",false);
                                editor_sozluk.commit();
                            }
                        });

                        anlam_edit.setHint(getString(R.string.anlam_ekle_edit_hint));
                        anlam_edit.setLayoutParams(params);
                        anlam_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                        linearLayout.addView(radioGroup);
                        linearLayout.addView(anlam_edit);

                        noteCheckBox.setText(getString(R.string.save_as_note));
                        linearLayout.addView(noteCheckBox);

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setView(linearLayout);

                        builder1.setTitle(kelimemiz);
                        builder1.setCancelable(true);

                        builder1.setPositiveButton(
                                getString(R.string.tamam),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(!anlam_edit.getText().toString().trim().equals("")){
                                            setUserInputView(noteCheckBox.isChecked(),anlam_edit.getText().toString());
                                        }

                                        globalUtils.hideKeyboard(anlam_edit);
                                        dialog.cancel();
                                    }
                                });
                        builder1.setNegativeButton(
                                getString(R.string.vazgec),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        globalUtils.hideKeyboard(anlam_edit);
                                        dialog.cancel();
                                    }
                                });
                        builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                try{
                                if(anlam_ekle_checkbox.getText().toString().equals(getString(R.string.anlam_ekle))){
                                    anlam_ekle_checkbox.setChecked(false);anlam_ekle_linear.setAlpha(0.6666667f);}
                                }catch (Exception e){}
                            }
                        });



                        final AlertDialog alert_yeni_anlam = builder1.create();
                        alert_yeni_anlam.show();

                        anlam_edit.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)))
                                {
                                    alert_yeni_anlam.getButton(DialogInterface.BUTTON_POSITIVE)
                                            .performClick();
                                    return true;
                                }
                                return false;
                            }
                        });
                        globalUtils.showKeyboardWithRunnable(anlam_edit);


                    }
                    else{anlam_ekle_checkbox.setText(getString(R.string.anlam_ekle));anlam_ekle_linear.setAlpha(0.6666667f);}

                }
            });
            anlamlinear.addView(anlam_ekle_linear);
            anlamlinear.addView(userInputsLayout);
            addBlankLayout();
            anlam_title.setText(ara_ekle.getText().toString().replace("İ", "i").replace("I", "i").toLowerCase());

            try{progressDialog.dismiss();}catch (Exception ingored){}

            ara_ekle.dismissDropDown();
            scroll_anlam.scrollTo(0,0);}catch (Exception e){
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = activity.getIntent();
                activity.finish();
                startActivity(intent);
            }
        }

    }
    /**
     * Reloads every list from the database into list_of_lists; the first-run check and the list
     * picker depend on it being current.
     */
    void Sync_list(){
        list_of_lists =dataSourceLists.get_all_lists();
    }
    /**
     * Builds the header rows, then a caption and one button per suggestion; tapping a button puts
     * it into the box and searches it. Both direction counts are already zero here, so only
     * user-typed meanings can be saved.
     */
    void Put_Suggestions(List<String>suggestions){
        globalUtils.showToast(getString(R.string.kelime_bulunamadi));
        kaydedilecek_kelimemiz=kelimemiz;
        anlamlinear.removeAllViewsInLayout();
        secilen_checkler=new TreeSet<>();
        showAddAndYouglishButtons();
        secili_sayisi=0;
        isInserted=false;
        anlamlinear_check=(ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.anlamcheck, null);
        anlam_ekle_linear=(LinearLayout)anlamlinear_check;
        anlam_ekle_checkbox=anlamlinear_check.findViewById(R.id.anlamcheckbox);
        anlam_ekle_textview=anlamlinear_check.findViewById(R.id.usagetext);
        anlam_ekle_checkbox.setText(getString(R.string.anlam_ekle));
        anlam_ekle_textview.setText("");
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        userInputsLayout=new LinearLayout(context);
        userInputsLayout.setLayoutParams(params);userInputsLayout.setOrientation(LinearLayout.VERTICAL);
        userInputsString=new ArrayList<>();
        selectedIndexesForInputs=new TreeSet<>();
        anlam_ekle_linear.setAlpha(0.6666667f);
        anlam_ekle_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(anlam_ekle_checkbox.isChecked()){
                    LinearLayout linearLayout=new LinearLayout(getActivity());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayout.setLayoutParams(params);
                    EditText anlam_edit=new EditText(getActivity());
                    CheckBox noteCheckBox=new CheckBox(getActivity());
                    RadioGroup radioGroup=new RadioGroup(getActivity());
                    RadioButton enTOtr=new RadioButton(getActivity());
                    RadioButton trToEn=new RadioButton(getActivity());
                    enTOtr.setText(getString(R.string.ing_tur));
                    trToEn.setText(getString(R.string.tur_ing));
                    TranslationStatus currentStatus=getCurrentStatus();
                    if(currentStatus==TranslationStatus.BOTH){
                        radioGroup.addView(enTOtr);
                        radioGroup.addView(trToEn);
                        if(veri_sozluk.getBoolean("addTermEnTr",true)){
                            enTOtr.setChecked(true);
                            entoTr=true;
                        }else{
                            trToEn.setChecked(true);
                            entoTr=false;
                        }
                    }

                    enTOtr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entoTr =true;
                            editor_sozluk.putBoolean("addTermEnTr",true);
                            editor_sozluk.commit();
                        }
                    });
                    trToEn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entoTr =false;
                            editor_sozluk.putBoolean("addTermEnTr",false);
                            editor_sozluk.commit();
                        }
                    });

                    anlam_edit.setHint(getString(R.string.anlam_ekle_edit_hint));
                    anlam_edit.setLayoutParams(params);
                    anlam_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                    linearLayout.addView(radioGroup);
                    linearLayout.addView(anlam_edit);

                    noteCheckBox.setText(getString(R.string.save_as_note));
                    linearLayout.addView(noteCheckBox);



                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setView(linearLayout);

                    builder1.setTitle(kelimemiz);
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(
                            getString(R.string.tamam),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(!anlam_edit.getText().toString().trim().equals("")){
                                        setUserInputView(noteCheckBox.isChecked(),anlam_edit.getText().toString());
                                    }

                                    globalUtils.hideKeyboard(anlam_edit);

                                    dialog.cancel();

                                }
                            });
                    builder1.setNegativeButton(
                            getString(R.string.vazgec),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    globalUtils.hideKeyboard(anlam_edit);

                                    dialog.cancel();
                                }
                            });
                    builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(anlam_ekle_checkbox.getText().toString().equals(getString(R.string.anlam_ekle))){
                                anlam_ekle_checkbox.setChecked(false);anlam_ekle_linear.setAlpha(0.6666667f);

                            }
                        }
                    });


                    final AlertDialog alert_yeni_anlam = builder1.create();
                    alert_yeni_anlam.show();

                    anlam_edit.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)))
                            {
                                alert_yeni_anlam.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .performClick();
                                return true;
                            }
                            return false;
                        }
                    });
                    globalUtils.showKeyboardWithRunnable(anlam_edit);


                }
                else{anlam_ekle_checkbox.setText(getString(R.string.anlam_ekle));anlam_ekle_linear.setAlpha(0.6666667f);}

            }
        });
        anlamlinear.addView(anlam_ekle_linear);
        anlamlinear.addView(userInputsLayout);
        TextView oneriText=new TextView(context);oneriText.setText(getString(R.string.oneriler));
        LinearLayout.LayoutParams oneriparams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        oneriparams.setMargins(20,20,20,20);
        oneriText.setLayoutParams(oneriparams);
        anlamlinear.addView(oneriText);





        anlam_title.setText( ara_ekle.getText().toString().replace("İ", "i").replace("I", "i").toLowerCase());
        try{progressDialog.dismiss();}catch (Exception ingored){}
        ara_ekle.dismissDropDown();
        scroll_anlam.scrollTo(0,0);
        int theme=veri_sozluk.getInt("theme",1);

        for (final String suggestion:suggestions){
            ViewGroup suggestionLinear=(ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.suggestion_layout,null);
            LinearLayout sugg_linear=(LinearLayout) suggestionLinear;
            Button sugg_but=suggestionLinear.findViewById(R.id.sug_but);
            // Theme value 0 gets white button text.
            if(theme==0){sugg_but.setTextColor(Color.WHITE);}
            sugg_but.setText(suggestion);
            sugg_but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ara_ekle.setText(suggestion);
                    search_button.performClick();

                }
            });
            anlamlinear.addView(sugg_linear);
        }

        addBlankLayout();




    }
    /**
     * Imports the bundled list on first run. The first line of the raw resource is the list name,
     * and each later line is a JSON array whose string, string and int elements become one
     * word_obj in that list.
     */
    private class Save_irregular extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... voids) {

            // try-with-resources closes the reader and the stream even when parsing throws; any
            // failure only sets hata.
            try (InputStream irregular_yedek = getResources().openRawResource(R.raw.irregulars_tkd_backup);
                 BufferedReader irregular_okuyucu = new BufferedReader(new InputStreamReader(irregular_yedek))) {

                String line=irregular_okuyucu.readLine();
                dataSourceLists.add_list(line);

                int list_no=dataSourceLists.get_last_id();
                List<word_obj>words=new ArrayList<>();

                while ((line = irregular_okuyucu.readLine()) != null) {
                    JSONArray def=null;
                    try{
                        def=new JSONArray(line);

                        words.add(new word_obj(list_no,def.getString(0),def.getString(1),def.getInt(2)));}catch (JSONException e){
                                e.printStackTrace();
                        words.add(new word_obj(list_no,def.getString(0),def.getString(1),def.getInt(2)));}


                }

                // All words are inserted in one call after the whole file has been read, so a read
                // failure stores none of them.
                dataSource.addListOfWords(words);

            }catch (FileNotFoundException e){
                hata = true;
                e.printStackTrace();
            } catch (Exception e) {
                hata = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try{
                // After the import, a second, empty list with the default name is added and the
                // progress dialog closes; this runs whether or not the import succeeded.
                dataSourceLists.add_list(getString(R.string.benimlistem));
                progressDialog.dismiss();
            }catch(Exception e){}



        }
    }
    /**
     * Fetches suggestions for eski on a background thread. Only the first line of the response is
     * kept, and it is parsed as a JSON array of strings when the task finishes.
     */
    private class Taskclass extends AsyncTask<Void, Void, Void> {

        String myURL="http://ac.sylavan.co/?t="+Uri.encode(eski)+"&l=entr";
        HttpURLConnection connection;
        InputStream stream;
        BufferedReader reader;
        String line;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(myURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                line = reader.readLine();
                reader.close();
                stream.close();
                connection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            } finally {
                if (connection != null) connection.disconnect();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // The response is used only while the box still holds at least 3 characters; shorter
            // text or a failed parse reopens the gate instead.
            if(actt.length()>2){
                try{gues_veri_ici(new JSONArray(line));} catch (Exception ignored){onay=true;}
            }else{onay=true;}

        }
    }
    /**
     * Copies suggestions until getString throws past the end, so i ends as the number of entries
     * and becomes actsayisi; null or malformed input gives 0. A new adapter replaces the old one,
     * and the dropdown opens only while showable.
     */
    void gues_veri_ici(JSONArray suggestions){



        listar=new ArrayList<>();
        int i=0;

        try {
            while (true) {
                listar.add(suggestions.getString(i));
                i++;
            }
        } catch (Exception e) {
            actsayisi=i;
        }



        adapter=new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, listar);


        ara_ekle.setAdapter(adapter);


        if(showable){
            ara_ekle.showDropDown();
        }




        // If the user typed while the request was in flight, another request goes out for the
        // newer text and the gate stays closed. So at most one request runs at a time, and the
        // latest text always gets its own response.
        actt= ara_ekle.getText().toString().replace("İ", "i").replace("I", "i").toLowerCase();
        if(eski.equals(actt)){
            onay=true;
        }else{eski=actt;
            new Taskclass().execute();}






    }
    @Override
    public void onDestroyView() {
        // The connections onCreateView opened close with its view; a new view opens its own.
        try{
            dataSource.close();dataSourceLists.close();dataSourceHistory.close();
        }catch(Exception e){}
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The data sources were already closed with the view in onDestroyView.
        super.onDestroy();
    }


    /**
     * The preference holds "dd.MM.yyyy N", the number of terms saved on that day. A new day or an
     * empty value restarts the count and returns true. On the same day it adds currentTermCount
     * and returns whether the old count was at most 300. Example: stored 300, adding 1 writes 301
     * and returns true; the next call sees 301 and returns false.
     */
    boolean checkSaveTermLimitation(int currentTermCount){
        boolean ans;
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormat= new SimpleDateFormat("dd.MM.yyyy");
        final String dateString=dateFormat.format(calendar.getTime());
        String savedTodayFromPrefsWithNumber=veri_sozluk.getString("saved_today_date_for_limit_search","");
        if(savedTodayFromPrefsWithNumber.isEmpty()){
            editor_sozluk.putString("saved_today_date_for_limit_search",dateString.concat(" ").concat(String.valueOf(currentTermCount)));
            editor_sozluk.commit();
            return true;
        }else{
            String[]parts=savedTodayFromPrefsWithNumber.split(" ");
            String savedTodayFromPrefs=parts[0];
            if(savedTodayFromPrefs.equals(dateString)){
                int oldNumber=Integer.parseInt(parts[1]);
                int newNumber=oldNumber+currentTermCount;
                editor_sozluk.putString("saved_today_date_for_limit_search",dateString.concat(" ").concat(String.valueOf(newNumber)));
                editor_sozluk.commit();
                ans= oldNumber <= 300;

            }else{
                editor_sozluk.putString("saved_today_date_for_limit_search",dateString.concat(" ").concat(String.valueOf(currentTermCount)));
                editor_sozluk.commit();
                ans=true;
            }
        }

        return ans;

    }

    /**
     * Decides which direction is still open. Both groups with nothing selected give BOTH. With no
     * service rows, typed meanings keep the current entoTr, and with none typed the result is
     * BOTH. With only one group, that group wins. With both groups and selections, typed meanings
     * alone follow entoTr; otherwise the smallest checked index decides.
     */
    TranslationStatus getCurrentStatus(){
        if(selectedIndexesForInputs.isEmpty() && secilen_checkler.isEmpty() && numberOfEntoTr >0 && numberOfTrtoEn >0){
            return TranslationStatus.BOTH;
        }
        else if(numberOfTrtoEn ==0 && numberOfEntoTr ==0){
            if(!userInputsString.isEmpty()){
                if(entoTr){
                    return TranslationStatus.ENtoTR;
                }else{
                    return TranslationStatus.TRtoEN;
                }
            }else{
                return TranslationStatus.BOTH;
            }
        }else{
            if(numberOfTrtoEn ==0 ){
                return TranslationStatus.ENtoTR;
            }
            else if(numberOfEntoTr ==0){
                return TranslationStatus.TRtoEN;
            }else{
                if(!selectedIndexesForInputs.isEmpty() && secilen_checkler.isEmpty()){
                    if(entoTr){
                        return TranslationStatus.ENtoTR;
                    }else{
                        return TranslationStatus.TRtoEN;
                    }
                }else{
                    // Only checked rows reach this point, because the first branch already handled
                    // the case with no selection of any kind, so the iterator has an element.
                    int firstIndex=secilen_checkler.iterator().next();
                    if(firstIndex< numberOfEntoTr){
                        return TranslationStatus.ENtoTR;
                    }else{
                        return TranslationStatus.TRtoEN;
                    }
                }
            }
        }
    }
    enum TranslationStatus{ENtoTR,BOTH,TRtoEN}

    /**
     * Appends a triple to userInputsString and shows it as a checked row. Its index is the size
     * divided by 3, taken before appending: with 2 entries present, the size is 6 and the new
     * index is 2.
     */
    public void setUserInputView(boolean isNoteChecked, String toSetTerm){
        toSetTerm=toSetTerm.trim();
        anlamlinear_check=(ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.anlamcheck, null);
        LinearLayout newLinear=(LinearLayout)anlamlinear_check;
        CheckBox newInputCheckbox=anlamlinear_check.findViewById(R.id.anlamcheckbox);
        TextView newTextView=anlamlinear_check.findViewById(R.id.usagetext);
        newInputCheckbox.setText(toSetTerm);
        final int currentIndex=userInputsString.size()/3;
        selectedIndexesForInputs.add(currentIndex);
        userInputsString.add(toSetTerm);userInputsString.add("");
        if(isNoteChecked){newTextView.setText("Term Note");userInputsString.add("Term Note");}else{newTextView.setText("");userInputsString.add(" ");}
        newInputCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox self_CheckBox=(CheckBox) v;
                // Checking the row again opens an editor that rewrites the text of this triple in
                // place; unchecking only drops it from the selection and leaves its strings in the
                // list.
                if(self_CheckBox.isChecked()){
                    selectedIndexesForInputs.add(currentIndex);



                    final EditText editInput=new EditText(getActivity());
                    editInput.setText(userInputsString.get(currentIndex *3));
                    editInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    LinearLayout generalLinear=new LinearLayout(getActivity());
                    generalLinear.setOrientation(LinearLayout.VERTICAL);
                    generalLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    generalLinear.addView(editInput);

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setView(generalLinear);
                    builder1.setTitle(getString(R.string.edit));
                    builder1.setPositiveButton(
                            getString(R.string.kaydet),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String newTerm=editInput.getText().toString().trim();
                                    if(newTerm.isEmpty()){
                                        return;
                                    }
                                    userInputsString.set(currentIndex *3,newTerm);
                                    newInputCheckbox.setText(newTerm);
                                    globalUtils.hideKeyboard(editInput);

                                }
                            });
                    builder1.setNegativeButton(
                            getString(R.string.vazgec),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    globalUtils.hideKeyboard(editInput);
                                }
                            });

                    final AlertDialog editAlert=builder1.create();
                    editAlert.show();

                    editInput.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)))
                            {
                                editAlert.getButton(DialogInterface.BUTTON_POSITIVE)
                                        .performClick();
                                return true;
                            }
                            return false;
                        }
                    });

                    globalUtils.showKeyboardWithRunnable(editInput);


                }else{
                    selectedIndexesForInputs.remove(currentIndex);
                    globalUtils.showToast(getString(R.string.toast_note_edit));
                }
            }
        });
        // setChecked does not fire the click listener, so the new row starts selected without
        // opening the editor.
        newInputCheckbox.setChecked(true);
        userInputsLayout.addView(newLinear);



    }
    /**
     * Builds the stored meaning as flat JSON triples in a fixed order: the add-meaning row if
     * checked, then typed meanings that are not notes, then the checked service triples, with
     * notes last. Example: one typed meaning and one service row give six strings.
     */
    JSONArray secilen_kelimeler(){

        JSONArray jsonOBJ = new JSONArray();
        if (anlam_ekle_checkbox.isChecked()) {
            jsonOBJ.put(anlam_ekle_checkbox.getText().toString().trim());
            jsonOBJ.put("");jsonOBJ.put(" ");
        }
        for(int index:selectedIndexesForInputs){
            if(!(userInputsString.get(index*3+2).equals("Term Note"))){
                jsonOBJ.put(userInputsString.get(index*3));
                jsonOBJ.put(userInputsString.get(index*3+1));jsonOBJ.put(userInputsString.get(index*3+2));
            }
        }
        for (int index : secilen_checkler) {
            jsonOBJ.put(anlamlar.get(index*3+1));
            jsonOBJ.put(anlamlar.get(index*3+2));jsonOBJ.put(anlamlar.get(index*3+3));
        }
        for(int index:selectedIndexesForInputs){
            if((userInputsString.get(index*3+2).equals("Term Note"))){
                jsonOBJ.put(userInputsString.get(index*3));
                jsonOBJ.put(userInputsString.get(index*3+1));jsonOBJ.put(userInputsString.get(index*3+2));
            }
        }
        return jsonOBJ;
    }
    /**
     * Reverse-format counterpart of secilen_kelimeler: joins only the first field of each selected
     * item with newlines, in the same order with notes last, and adds no leading or trailing
     * newline.
     */
    String secilen_kelimelertr(){
        StringBuilder temp=new StringBuilder();
        boolean firstAppended=false;
        if(anlam_ekle_checkbox.isChecked()){
            temp.append(anlam_ekle_checkbox.getText().toString().trim());
            firstAppended=true;
        }
        for(int index:selectedIndexesForInputs){
            if(!(userInputsString.get(index*3+2).equals("Term Note"))){
                if(firstAppended){
                    temp.append("\n"+userInputsString.get(index*3));
                }else{
                    temp.append(userInputsString.get(index*3));
                    firstAppended=true;
                }
            }
        }
        for (int index : secilen_checkler) {
            if(firstAppended){
                temp.append("\n"+anlamlar.get(index*3+1));
            }else{
                temp.append(anlamlar.get(index*3+1));
                firstAppended=true;
            }
        }
        for(int index:selectedIndexesForInputs){
            if((userInputsString.get(index*3+2).equals("Term Note"))){
                if(firstAppended){
                    temp.append("\n"+userInputsString.get(index*3));
                }else{
                    temp.append(userInputsString.get(index*3));
                    firstAppended=true;
                }
            }
        }
        return temp.toString();
    }
    /**
     * Formats a stored JSON meaning into lines of its first two fields. Example: ["run", "v", "x",
     * "go", "v", "y"] gives "run v " and a second line "go v".
     */
    String satirlastir(String s){
        JSONArray wordDef;
        try {
            wordDef = new JSONArray(s);
        } catch (JSONException e) {
            e.printStackTrace();
            wordDef = null;
        }
        StringBuilder temp=new StringBuilder();        int length=wordDef.length();
        try {
            temp.append(wordDef.get(0)+" ");temp.append(wordDef.get(1)+" ");

            // Starts at triple 1 because triple 0 was appended above. length / 3 drops any
            // incomplete trailing triple.
            for(int w=1;w<length/3;w++){
                temp.append("\n"+wordDef.get(w*3)+" ");temp.append(wordDef.get(w*3+1));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp.toString();
    }
    /**
     * Re-checks the service rows that match the edited word. Matched terms are removed from the
     * set, so each is used once, and whatever does not match a row comes back as typed meanings or
     * notes. Any exception leaves the rows as they are.
     */
    void fillCheckstoEditTerm(){
        try{
            Set<String> userTermInputs=new HashSet<>();
            Set<String> userTermNotes=new HashSet<>();
            int startingIndex,endingIndex;
            if(edittedWordLangisEnglish){
                startingIndex=1;
                // An English-format entry is matched against the first fields of the entoTr
                // triples at 1, 4, 7 and so on, up to numberOfEntoTr*3+1; its notes are collected
                // separately by their "Term Note" marker.
                endingIndex=numberOfEntoTr*3+1;
                JSONArray wordDef=new JSONArray(edittedWord.getDef());
                for(int p=0;p<wordDef.length();p=p+3){
                    boolean isNote=wordDef.get(p+2).equals("Term Note");
                    if(isNote){userTermNotes.add(wordDef.getString(p));}else{userTermInputs.add(wordDef.getString(p));}
                }
            }else{
                // A reverse-format entry is matched against the reverse group, and its candidate
                // terms are the lines of the stored word.
                startingIndex=numberOfEntoTr*3+1;endingIndex=anlamlar.size();
                String[] wordDef=edittedWord.getWord().split("\n");
                userTermInputs.addAll(Arrays.asList(wordDef));
            }

            for(int i=startingIndex;i<endingIndex;i=i+3){
                String dbTerm=anlamlar.get(i);
                if(userTermInputs.contains(dbTerm)){
                    // Maps the element index back to the row number: i = 7 is the first field of
                    // triple (7-1)/3 = 2.
                    int realIndex=(i-1)/3;
                    anlamlar_checkbox[realIndex].setChecked(true);secili_sayisi++;
                    secilen_checkler.add(realIndex);
                    userTermInputs.remove(dbTerm);
                }
            }
            for (String s: userTermInputs) {
                setUserInputView(false,s);
            }
            for(String s:userTermNotes){
                setUserInputView(true,s);
            }

        }catch (Exception ignored){}
    }
    /**
     * Saves the selection into secilen_liste. entoTr saves check for an existing entry with the
     * same term first; reverse saves always add a new entry. Without a chosen list it reopens the
     * picker instead.
     */
    void saveSelectedTerms(){

        if(radio_secildi){
            if(entoTr){
                word_obj k=dataSource.get_word_if_exist(kaydedilecek_kelimemiz);
                // An empty word in the returned object counts as not found, and the term is added
                // with 0 as its last field.
                if(k.getWord().equals("")){
                    dataSource.add_word(secilen_liste,kaydedilecek_kelimemiz,secilen_kelimeler().toString(),0);
                    checkSaveTermLimitation(1);
                    proceedSavingWord();

                }else{

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setTitle(getString(R.string.mevcut));
                    // The conflict dialog shows the list holding the existing entry and its
                    // meanings, formatted one per line.
                    builder1.setMessage(dataSourceLists.get_list_from_id(k.getList_no()).getList_name()+"\n\n"+kaydedilecek_kelimemiz+"\n"+satirlastir(k.getDef()));
                    builder1.setCancelable(true);

                    builder1.setPositiveButton(
                            getString(R.string.ustune_kaydet),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Overwriting replaces the meanings and resets the entry's
                                    // ezber value to 0.
                                    k.setDef(secilen_kelimeler().toString());
                                    k.setEzber(0);
                                    dataSource.update_word(k);
                                    proceedSavingWord();
                                }
                            });

                    builder1.setNeutralButton(getString(R.string.yeniden_ekle),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Adding again creates a second entry with the same term in
                                    // the chosen list and leaves the existing one unchanged.
                                    dataSource.add_word(secilen_liste,kaydedilecek_kelimemiz,secilen_kelimeler().toString(),0);
                                    checkSaveTermLimitation(1);
                                    proceedSavingWord();

                                }
                            });


                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            }else{

                // Reverse format: the newline-joined meanings become the word, and the searched
                // term is stored as a single triple.
                JSONArray definition=new JSONArray();
                definition.put(kaydedilecek_kelimemiz);definition.put("");definition.put(" ");
                dataSource.add_word(secilen_liste,secilen_kelimelertr(),definition.toString(),0);
                checkSaveTermLimitation(1);
                proceedSavingWord();


            }
        }else{
            add_fab.performClick();
            globalUtils.showToast(getString(R.string.liste_sec_ekle_uyari));
        }
    }
    /**
     * Loads the edited word and chooses the text to search. A newline in the word marks the
     * reverse format, whose term is the first element of its JSON meaning, falling back to the
     * whole word. The search result then calls fillCheckstoEditTerm because editedTermId is set.
     */
    void prepareEdittedTerm(int termId){
        edittedWord=dataSource.get_word_via_id(termId);
        String bulmaca;
        if(edittedWord.getWord().contains("\n")){
            edittedWordLangisEnglish=false;
            try{
                bulmaca=new JSONArray(edittedWord.getDef()).getString(0);
            }catch (Exception e){
                bulmaca=edittedWord.getWord();
            }
        }else{
            edittedWordLangisEnglish=true;
            bulmaca=edittedWord.getWord();
        }
        final String finalBulmaca = bulmaca;
        ara_ekle.post(new Runnable() {
            @Override
            public void run() {
                ara_ekle.setText(finalBulmaca);
                search_button.performClick();

            }
        });
    }
    /**
     * Searches the next queued term and advances the index afterwards. Once all terms are used,
     * only a toast is shown: with 3 terms, the fourth call shows the toast.
     */
    void toolAction(){
        if(toolIndex <toolTermsList.size()){
            ara_ekle.setText(toolTermsList.get(toolIndex));
            arama_resmi.setVisibility(View.VISIBLE);
            search_button.performClick();
            toolIndex++;
        }else{
            globalUtils.showToast(getString(R.string.toast_no_term_for_tool));
        }
    }
    /**
     * After a save, queue mode moves on to the next term; otherwise the box text is selected, so
     * the next typing replaces it.
     */
    void proceedSavingWord(){
        globalUtils.showToast(getString(R.string.kaydedildi));
        if(toolIndex <toolTermsList.size()){
            toolAction();
        }else{
            ara_ekle.selectAll();
            globalUtils.showKeyboard(ara_ekle);

        }
    }


}
