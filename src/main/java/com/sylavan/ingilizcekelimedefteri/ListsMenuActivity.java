/*
 * Shows the word lists, opens one to show its words, searches words across the device or inside
 * the open list, and runs bulk actions (delete, mark memorized, copy, move, rename, share, export)
 * on selected lists or words. One CurrentState value decides which menu items show, what back
 * undoes and which query updateListOfWords runs. setCurrentState uses the menu item fields, so it
 * needs onCreateOptionsMenu to have run first. Selections are positions into listOfLists or
 * listOfWords and stay valid only until those are reloaded. Two database sources, opened in
 * onCreate and closed in onDestroy, supply words and lists; veri_sozluk keeps sort orders, the
 * target list and export counters.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavan.ingilizcekelimedefteri.history_db.Data_source_History;
import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.lists_db.list_obj;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ListsMenuActivity extends AppCompatActivity {
    /**
     * List ids stored as strings. This is a private copy of the "calisilan_listeler" preference
     * set, so edits here reach storage only when the whole set is written back with putStringSet.
     */
    Set<String> calisilan_listeler;
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    Toast toast;
    Data_source dataSource;
    Data_source_Lists dataSourceLists;
    Context context;
    /**
     * secilen_liste is the id of the list that new words go to, mirrored in the "secilen_liste"
     * preference; theme is read once in onCreate, and 0 selects the dark style.
     */
    int secilen_liste, theme = 0;
    ProgressDialog progressDialog = null;
    static final String filename = "dosya_sozluk";
    private Toolbar toolbar;
    AlertDialog alert2, alerfab, alert11 = null;
    List<word_obj> listOfWords = null;
    /**
     * Both sets hold positions into listOfWords and listOfLists, not database ids. Any reload of
     * those lists can make a held position point at a different row, which is why most state
     * changes replace the sets with empty ones.
     */
    Set<Integer> chosenWords, chosenLists;
    ListAdapter listAdapter;
    WordsAdapter wordsAdapter;
    RecyclerView listRecycler, wordRecycler;
    Button savePrepared;
    MenuItem sil_item, ezberlendi_item, ezberlenmedi_item, share_item,
            renameItem, copyItem, moveItem, selectAllItem, save_item, ekle_item,
            sortItem, searchDeviceItem;
    SearchView searchView;
    RadioGroup memorizeRadioGroup;
    TextView searchMessage, centerMessage;

    List<list_obj> listOfLists;
    /**
     * Filter passed to get_all_words_in_a_list: -1 shows every word, 1 only memorized words and 0
     * only words not memorized, matching the three radio buttons in onCreate.
     */
    int memorize = -1;

    List<File> myFile_list;
    ActionBar actionBar;

    FrameLayout listLayout, wordLayout;
    /**
     * The value every screen change goes through; setCurrentState keeps the menu, the radio group
     * and the search message consistent with it.
     */
    CurrentState currentState = CurrentState.LIST;
    /**
     * Index into listOfLists of the open list, or -1 when no list is open, as on the list screen
     * and during a device-wide search.
     */
    int launchedListPosition = -1;
    /**
     * Last non-empty query; empty text never overwrites it, so clearing the search box leaves the
     * previous results in place.
     */
    String queryTextString = "";
    /**
     * Set once a target list has been picked in choseList; creationTool refuses to continue while
     * it is false.
     */
    boolean  radio_secildi = false;

    /**
     * WORDS is the open list's screen; the SELECTED states mean a selection is active on the list
     * or word screen, and the two SEARCH states show search results in the shared words view.
     */
    static enum CurrentState{
        LIST, WORDS, // WORDS ADDITIONALLY CAN BE IN STATE SELECTED_ONE_WORD OR SELECTED_MORE_WORD
        SELECTED_ONE_LIST, SELECTED_MORE_LIST, SELECTED_ONE_WORD, SELECTED_MORE_WORD, SEARCH_IN_LIST, SEARCH_IN_DEVICE;
    }

    /**
     * Words may have been added or edited in DialogSearchActivity, so the shown rows are reloaded
     * on return. The list and selection states are skipped, because a reload there would shift the
     * positions held in chosenWords.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentState == CurrentState.WORDS || currentState == CurrentState.SEARCH_IN_LIST
                || currentState == CurrentState.SEARCH_IN_DEVICE){
            updateListOfWords();
            wordsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The locale has to be applied to the base context before any resources are read, so the
     * wrapper from updateBaseContextLocale replaces the incoming context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * "lang_spinner" 0 follows the device language. 1 forces English only when the device locale
     * string contains "tr", and 2 forces Turkish only when it does not. Example: device locale
     * "tr_TR" with 2 leaves lang null and returns the context unchanged. Any exception also
     * returns the context untouched. veri_sozluk is first assigned here, since this runs before
     * onCreate.
     */
    private Context updateBaseContextLocale(Context context){
        veri_sozluk = context.getSharedPreferences(filename, 0);
        int span_pos = veri_sozluk.getInt("lang_spinner", 0); // Priority Device Language
        if(span_pos == 0){
            return context;
        }

        Locale lang = null;
        try {
            String device_lang = Resources.getSystem().getConfiguration().locale.toString();
            if (device_lang.contains("tr")) {
                if (span_pos == 1) {
                    lang = Locale.ENGLISH;
                }
            } else {
                if (span_pos == 2) {
                    lang = new Locale("tr", "TR");
                }
            }

            if (lang == null) {
                return context;
            }

            // Setting the JVM default also changes locale-sensitive formatting elsewhere, such as
            // SimpleDateFormat created without a locale.
            Locale.setDefault(lang);
            // Above API 24 a new configuration context is returned; otherwise the existing
            // Resources are changed in place.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                return updateResourcesLocale(context, lang);
            }

            return updateResourcesLocaleLegacy(context, lang);
        }catch (Exception e){
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private Context updateResourcesLocale(Context context, Locale locale)
    {
        // The configuration is copied so the context's own Resources keep their settings and only
        // the returned context carries the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // This branch writes the locale into the live configuration of the existing Resources and
        // returns the same context object.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView inflate any views,
        // so the preferences are read first; 1 is the default.
        veri_sozluk = getSharedPreferences(filename, 0);
        theme = veri_sozluk.getInt("theme", 1);
        if (theme == 0) {
            setTheme(R.style.MyDarkMaterialTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_menu_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.listeler));

        listLayout = (FrameLayout) findViewById(R.id.linear_lists);
        wordLayout = (FrameLayout) findViewById(R.id.linear_words);
        savePrepared = (Button) findViewById(R.id.save_prepared_list_button);
        memorizeRadioGroup = (RadioGroup) findViewById(R.id.memorize_radio_group);

        centerMessage = (TextView) findViewById(R.id.center_message);
        searchMessage = (TextView) findViewById(R.id.search_message_text);

        // One editor is shared by every method here; each change is written with commit or apply
        // where it is made.
        this.editor_sozluk = veri_sozluk.edit();

        context = this;
        // VoiceClass needs the shared preferences and editor; it is shut down in onDestroy.
        voiceClass = new VoiceClass(context, veri_sozluk, editor_sozluk);

        secilen_liste = veri_sozluk.getInt("secilen_liste", 0);
        // The set returned by getStringSet must not be modified, so a separate HashSet is kept and
        // written back after changes.
        calisilan_listeler = new HashSet<>(veri_sozluk.getStringSet("calisilan_listeler", new HashSet<String>()));

        dataSource = new Data_source(context);
        dataSource.open();

        dataSourceLists = new Data_source_Lists(context);
        dataSourceLists.open();

        // A single Toast is kept so that Toast_goster can cancel the one still on screen before
        // showing the next.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.yukleniyor));

        // launchList triggers this listener with performClick on all_radio. Every change reloads
        // the words with the new memorize value.
        memorizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.all_radio) {
                    memorize = -1;
                } else if (checkedId == R.id.memo_radio) {
                    memorize = 1;
                } else if (checkedId == R.id.not_memo_radio) {
                    memorize = 0;
                }
                updateListOfWords();
                wordsAdapter.notifyDataSetChanged();
            }
        });

        // The dialog rows are handled by position, so the order of this array must stay in step
        // with the position checks below. Position 0 opens the creation tool, 1 imports backup
        // files from storage, and 2 to 8 import the bundled raw word lists.
        savePrepared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String [] array = { getString(R.string.list_tool), getString(R.string.cihazdan_aktar), "Oxford 3000",
                        "Academic Word List", "Oxford List A1 (897 Terms)", "Oxford List A2 (865 Terms)", "Oxford List B1 (801 Terms)",
                        "Oxford List B2 (1423 Terms)", "Oxford List C1 (1309 Terms)"};
                ListView alert_liste = new ListView(context);
                ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, array);
                alert_liste.setAdapter(adapter);
                alert_liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (position == 0) { // tool
                            alerfab.dismiss();
                            creationTool();
                        } else if (position == 1){
                            // When permission is missing, izin_iste shows its own dialog and this
                            // picker stays open, so the user picks the row again after granting.
                            if (izin_iste()) {
                                alerfab.dismiss();
                                new Task_File_find().execute();
                            }
                        } else if (position == 2) { // Oxford 3000
                            new SaveWordList(R.raw.oxford_3000).execute();
                            alerfab.dismiss();
                        }
                        else if (position == 3) { // academic
                            new SaveWordList(R.raw.academic).execute();
                            alerfab.dismiss();
                        }else if (position == 4) { // oxford level a1
                            new SaveWordList(R.raw.a1).execute();
                            alerfab.dismiss();
                        }
                        else if (position == 5) { // oxford level a2
                            new SaveWordList(R.raw.a2).execute();
                            alerfab.dismiss();
                        }
                        else if (position == 6) { // oxford level b1
                            new SaveWordList(R.raw.b1).execute();
                            alerfab.dismiss();
                        }
                        else if (position == 7) { // oxford level b2
                            new SaveWordList(R.raw.b2).execute();
                            alerfab.dismiss();
                        }
                        else if (position == 8) { // oxford level c1
                            new SaveWordList(R.raw.c1).execute();
                            alerfab.dismiss();
                        }
                    }
                });
                builder.setView(alert_liste);
                alerfab = builder.create();
                alerfab.show();
            }
        });

        chosenLists = new HashSet<>();
        chosenWords = new HashSet<>();

        listRecycler = (RecyclerView) findViewById(R.id.recyler_view_list);
        wordRecycler = (RecyclerView) findViewById(R.id.recyler_view_words);

        // listOfLists is filled before ListAdapter is created and attached to the list recycler.
        updateListOfLists();
        listAdapter = new ListAdapter(context);
        listRecycler.setAdapter(listAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listRecycler.setLayoutManager(layoutManager);

        // The fast scroller needs both the recycler reference and its scroll listener; without the
        // listener its handle would not follow manual scrolling.
        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller_list);
        fastScroller.setRecyclerView(listRecycler);
        listRecycler.addOnScrollListener(fastScroller.getOnScrollListener());


        // Starts empty; updateListOfWords fills it only once a list is opened or a search begins.
        listOfWords = new ArrayList<>();
        wordsAdapter = new WordsAdapter(context);
        wordRecycler.setAdapter(wordsAdapter);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        wordRecycler.setLayoutManager(layoutManager2);

        VerticalRecyclerViewFastScroller fastScroller2 = (VerticalRecyclerViewFastScroller) findViewById(R.id.fast_scroller_word);
        fastScroller2.setRecyclerView(wordRecycler);
        wordRecycler.addOnScrollListener(fastScroller2.getOnScrollListener());
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed here, so its window
        // is not left behind.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        // Both data sources and the voice engine are released together; any exception while
        // closing them is ignored so super.onDestroy still runs.
        try {
            dataSource.close();
            dataSourceLists.close();
            voiceClass.shutDown();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * The lists are loaded in the order stored under "sort_lists_key", then one query returns word
     * counts keyed by (list id, ezber flag). Example: a map holding (5,1)=3 and (5,0)=7 gives list
     * 5 a total of 10 words, 3 of them memorized. A missing key counts as zero, so a list with no
     * words shows 0 and 0.
     */
    void updateListOfLists(){
        String sort_lists = veri_sozluk.getString("sort_lists_key", "");
        listOfLists = dataSourceLists.getAllListGivenOrder(sort_lists);

        Map<Pair<Integer, Integer>, Integer> allLists = dataSource.getNumberOfWordsInAllLists();
        for (list_obj listObj : listOfLists){
            int ezberlenenSize = 0, ezberlenmeyenSize = 0;
            // Pair.equals compares both members by value, so a freshly made pair finds the map
            // entry that has the same list id and flag.
            Pair pair = Pair.create(listObj.getId(), 1);
            if (allLists.containsKey(pair)){
                ezberlenenSize = allLists.get(pair);
            }
            pair = Pair.create(listObj.getId(), 0);
            if (allLists.containsKey(pair)){
                ezberlenmeyenSize = allLists.get(pair);
            }
            listObj.setNumber_of_words(ezberlenmeyenSize+ezberlenenSize);
            listObj.setNumberOfMemorized(ezberlenenSize);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every menu item used by setCurrentState is cached here. Calling setCurrentState before
        // this method runs would dereference null fields.
        getMenuInflater().inflate(R.menu.liste_menu, menu);
        sil_item = menu.findItem(R.id.sil);
        selectAllItem = menu.findItem(R.id.select_all);
        ezberlendi_item = menu.findItem(R.id.ezberlendi);
        ezberlenmedi_item = menu.findItem(R.id.ezberlenmedi);
        ekle_item = menu.findItem(R.id.yeni_kelime);
        save_item = menu.findItem(R.id.backup);
        share_item = menu.findItem(R.id.share);
        sortItem = menu.findItem(R.id.sortItem);
        renameItem = menu.findItem(R.id.rename);
        searchDeviceItem = menu.findItem(R.id.search_device_item);
        copyItem = menu.findItem(R.id.copy_list);
        moveItem = menu.findItem(R.id.move_list);

        searchView = (SearchView) searchDeviceItem.getActionView();

        // Only a missing extras bundle makes the lookup below throw and skip the expansion; extras
        // without "vocab" still expand the device search.
        try{
            // opened with a "vocab" extra: start with the device search expanded
            getIntent().getExtras().getString("vocab");
            searchView.setIconified(false);
            searchDeviceItem.expandActionView();
            Toast_goster(getString(R.string.searched_in_device));
        }catch (Exception e){}


        // Submitting does nothing extra because every text change already runs the search.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query is ignored, so clearing the box keeps the last results and does
                // not change state.
                if (query.isEmpty()){
                    return false;
                }
                queryTextString = query;
                // The first character typed moves LIST into SEARCH_IN_DEVICE or WORDS into
                // SEARCH_IN_LIST. Later characters find the state already switched, and
                // manageFocusing leaves it alone.
                manageFocusing();
                updateListOfWords();
                wordsAdapter.notifyDataSetChanged();
                wordRecycler.smoothScrollToPosition(0);
                return false;
            }
        });

        // Focusing the search box alone switches the screen into a search state, before any text
        // is typed.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    manageFocusing();
                }
            }
        });

        // Posted so that it runs after the action view is in place. setQuery with submit true
        // fires onQueryTextChange, which switches the screen to the device search and loads the
        // results for the passed word.
        searchView.post(new Runnable() {
            @Override
            public void run() {
                try{
                    searchView.setQuery(getIntent().getExtras().getString("vocab"), true);
                    Toast_goster(getString(R.string.searched_in_device));
                }catch (Exception e){}

            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancelling the previous toast first makes a quick run of messages replace each other instead
     * of queueing.
     */
    public void Toast_goster(String yazi) {
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), yazi, Toast.LENGTH_SHORT);
        toast.show();
    }

    void launchList(int position){
        // The position must be stored before setCurrentState(WORDS), because that state falls
        // through to SEARCH_IN_DEVICE when launchedListPosition is still -1.
        launchedListPosition = position;
        listLayout.setVisibility(View.GONE);
        wordLayout.setVisibility(View.VISIBLE);
        setCurrentState(CurrentState.WORDS);
        actionBar.setTitle(listOfLists.get(position).getList_name());

        ((RadioButton) findViewById(R.id.all_radio)).performClick();
        // If all_radio was already checked, the radio group raises no change event and its
        // listener does not reload. This explicit reload covers that case.
        updateListOfWords();
        wordsAdapter.notifyDataSetChanged();
    }

    /**
     * Each press undoes one level. A selection is cleared, the words screen goes back to the
     * lists, a device search returns to the lists, and a search inside a list returns to that
     * list's words. From LIST the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if(currentState == CurrentState.LIST){
            finish();
        }
        else if(currentState == CurrentState.SELECTED_ONE_LIST || currentState == CurrentState.SELECTED_MORE_LIST){
            setCurrentState(CurrentState.LIST);
            // A new set is assigned rather than clearing the old one, because the adapter reads
            // the field when it rebinds.
            chosenLists = new HashSet<>();
            listAdapter.notifyDataSetChanged();
        }
        else if(currentState == CurrentState.WORDS){
            actionBar.setTitle(getString(R.string.listeler));
            centerMessage.setVisibility(View.GONE);
            // Removes the old word rows at once, so they do not stay visible while the words view
            // is hidden.
            wordRecycler.removeAllViews();
            wordLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            setCurrentState(CurrentState.LIST);
            // Counts are reloaded on the way back because words may have been added, moved,
            // deleted or marked while the list was open.
            updateListOfLists();
            listAdapter.notifyDataSetChanged();
        }
        else if(currentState == CurrentState.SELECTED_ONE_WORD || currentState == CurrentState.SELECTED_MORE_WORD){
            setCurrentState(CurrentState.WORDS);
            chosenWords = new HashSet<>();
            wordsAdapter.notifyDataSetChanged();
        }
        else if(currentState == CurrentState.SEARCH_IN_DEVICE){
            setCurrentState(CurrentState.LIST);
            actionBar.setTitle(getString(R.string.listeler));
            wordLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            updateListOfLists();
            listAdapter.notifyDataSetChanged();
            // SEARCH_IN_DEVICE and SEARCH_IN_LIST hide the memorize filter and show the search
            // message; both are restored here when leaving a search.
            memorizeRadioGroup.setVisibility(View.VISIBLE);
            searchMessage.setVisibility(View.GONE);
        }
        else if(currentState == CurrentState.SEARCH_IN_LIST){
            setCurrentState(CurrentState.WORDS);
            actionBar.setTitle(listOfLists.get(launchedListPosition).getList_name());
            // The words are reloaded for the list screen with the current memorize filter,
            // replacing the search results in listOfWords.
            updateListOfWords();
            wordsAdapter.notifyDataSetChanged();
            memorizeRadioGroup.setVisibility(View.VISIBLE);
            searchMessage.setVisibility(View.GONE);
        }
    }


    /**
     * Switches only from LIST or WORDS, so repeated calls while typing change nothing once a
     * search state is active. The query hint and the title both name the scope being searched.
     */
    void manageFocusing(){
        if(currentState == CurrentState.LIST) { // searching in device
            setCurrentState(CurrentState.SEARCH_IN_DEVICE);
            listLayout.setVisibility(View.GONE);
            wordLayout.setVisibility(View.VISIBLE);
            searchView.setQueryHint(getString(R.string.search_in_device));
            actionBar.setTitle(getString(R.string.search_in_device));
        }
        else if(currentState == CurrentState.WORDS){ // searching in list
            setCurrentState(CurrentState.SEARCH_IN_LIST);
            // The list name is put into the search_in_list format string, so the same text serves
            // as hint and title.
            String str = String.format(getString(R.string.search_in_list), listOfLists.get(launchedListPosition).getList_name());
            searchView.setQueryHint(str);
            actionBar.setTitle(str);
        }
    }

    /**
     * Returns true only when write access is already granted. Otherwise it shows an explanation
     * dialog and returns false at once, so the user has to repeat the action after granting.
     */
    boolean izin_iste() {
        // Only write access is checked, while the request below asks for read and write access
        // together.
        if (context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.izin_isteme));
            builder.setPositiveButton(getString(R.string.tamam), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Request code 1 goes with this storage request; the grant or refusal comes
                    // back through the activity's permission result callback.
                    ActivityCompat.requestPermissions(ListsMenuActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                }
            });
            // This button opens the app's system settings page so the permission can be turned on
            // there by hand.
            builder.setNegativeButton(getString(R.string.ayarlar), (dialog, which) -> {
                dialog.cancel();
                Intent i = new Intent();
                i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", ListsMenuActivity.this.getPackageName(), null));
                startActivity(i);
                Toast_goster(getString(R.string.depolama_izni));
            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
    }

    /**
     * Which query runs depends on the state. In WORDS the open list's words are read, ordered by
     * the stored "sortListNew" clause and filtered by memorize. The search states look up
     * queryTextString inside the open list or, with list id -1, in every list. In other states
     * listOfWords is left as it is, so positions held during a selection stay valid.
     */
    void updateListOfWords(){
        if(currentState == CurrentState.WORDS){
            listOfWords = dataSource.get_all_words_in_a_list(listOfLists.get(launchedListPosition).getId(), veri_sozluk.getString("sortListNew", "sort=0, sort DESC, line_number DESC, id DESC") , memorize);
            // The centre message is only updated on the list screen; search results never show or
            // hide it.
            if (listOfWords.isEmpty()) {
                centerMessage.setVisibility(View.VISIBLE);
            } else {
                centerMessage.setVisibility(View.GONE);
            }
        }
        else if(currentState == CurrentState.SEARCH_IN_LIST || currentState == CurrentState.SEARCH_IN_DEVICE){

            if(currentState == CurrentState.SEARCH_IN_LIST)
                listOfWords = dataSource.getWordObjListSearch(queryTextString, listOfLists.get(launchedListPosition).getId());
            else
                listOfWords = dataSource.getWordObjListSearch(queryTextString, -1);
        }
    }

    /**
     * Setting the same state again returns at once. Otherwise each case sets the visibility of
     * every menu item, so no item keeps a setting from the state before. Because currentState is
     * already assigned when a case redirects, the recursive call passes the guard.
     */
    void setCurrentState(CurrentState state){
        CurrentState previousState = currentState;
        if(previousState == state){
            return;
        }
        currentState = state;
        switch (currentState){
            case LIST:
                savePrepared.setVisibility(View.VISIBLE);
                searchDeviceItem.setVisible(true);
                ekle_item.setVisible(true);
                sortItem.setVisible(true);
                share_item.setVisible(false);
                ezberlendi_item.setVisible(false);
                ezberlenmedi_item.setVisible(false);
                copyItem.setVisible(false);
                moveItem.setVisible(false);
                renameItem.setVisible(false);
                save_item.setVisible(true);
                sil_item.setVisible(false);
                selectAllItem.setVisible(false);
                // Leaving to the list screen closes the open list and drops its words, so later
                // position lookups cannot use stale rows.
                launchedListPosition = -1;
                listOfWords = new ArrayList<>();
                break;
            case WORDS:
                // With no open list, back from a word selection made in device search results goes
                // to SEARCH_IN_DEVICE instead of the words screen.
                if(launchedListPosition == -1){
                    setCurrentState(CurrentState.SEARCH_IN_DEVICE);
                    break;
                }
                // A visible search message means the selection was made in search results inside a
                // list, so going back returns to SEARCH_IN_LIST and keeps those results.
                if(searchMessage.getVisibility() == View.VISIBLE && (previousState == CurrentState.SELECTED_ONE_WORD || previousState == CurrentState.SELECTED_MORE_WORD)){
                    setCurrentState(CurrentState.SEARCH_IN_LIST);
                    break;
                }
                savePrepared.setVisibility(View.GONE);
                searchDeviceItem.setVisible(true);
                ekle_item.setVisible(true);
                sortItem.setVisible(true);
                share_item.setVisible(true);
                ezberlendi_item.setVisible(false);
                ezberlenmedi_item.setVisible(false);
                copyItem.setVisible(false);
                moveItem.setVisible(false);
                renameItem.setVisible(true);
                save_item.setVisible(false);
                sil_item.setVisible(false);
                selectAllItem.setVisible(false);
                break;
            case SELECTED_ONE_LIST:
                savePrepared.setVisibility(View.GONE);
                searchDeviceItem.setVisible(false);
                ekle_item.setVisible(false);
                sortItem.setVisible(false);
                share_item.setVisible(false);
                ezberlendi_item.setVisible(false);
                ezberlenmedi_item.setVisible(false);
                copyItem.setVisible(false);
                moveItem.setVisible(false);
                renameItem.setVisible(true);
                save_item.setVisible(true);
                sil_item.setVisible(true);
                selectAllItem.setVisible(true);
                break;
            case SELECTED_MORE_LIST:
                savePrepared.setVisibility(View.GONE);
                searchDeviceItem.setVisible(false);
                ekle_item.setVisible(false);
                sortItem.setVisible(false);
                share_item.setVisible(false);
                ezberlendi_item.setVisible(false);
                ezberlenmedi_item.setVisible(false);
                copyItem.setVisible(false);
                moveItem.setVisible(false);
                renameItem.setVisible(false);
                save_item.setVisible(true);
                sil_item.setVisible(true);
                selectAllItem.setVisible(true);
                break;
            // The word selection states keep the words screen layout, so savePrepared and the
            // memorize filter are not touched here.
            case SELECTED_ONE_WORD:
                searchDeviceItem.setVisible(false);
                ekle_item.setVisible(false);
                sortItem.setVisible(false);
                share_item.setVisible(false);
                ezberlendi_item.setVisible(true);
                ezberlenmedi_item.setVisible(true);
                copyItem.setVisible(true);
                moveItem.setVisible(true);
                renameItem.setVisible(true);
                save_item.setVisible(false);
                sil_item.setVisible(true);
                selectAllItem.setVisible(true);
                break;
            case SELECTED_MORE_WORD:
                searchDeviceItem.setVisible(false);
                ekle_item.setVisible(false);
                sortItem.setVisible(false);
                share_item.setVisible(false);
                ezberlendi_item.setVisible(true);
                ezberlenmedi_item.setVisible(true);
                copyItem.setVisible(true);
                moveItem.setVisible(true);
                renameItem.setVisible(false);
                save_item.setVisible(false);
                sil_item.setVisible(true);
                selectAllItem.setVisible(true);
                break;
            // Both search states hide the memorize filter and show the search message;
            // onBackPressed restores them when leaving the search.
            case SEARCH_IN_DEVICE:
                savePrepared.setVisibility(View.GONE);
                memorizeRadioGroup.setVisibility(View.GONE);
                searchMessage.setVisibility(View.VISIBLE);
                searchDeviceItem.setVisible(true);
                ekle_item.setVisible(false);
                sortItem.setVisible(false);
                share_item.setVisible(false);
                ezberlendi_item.setVisible(false);
                ezberlenmedi_item.setVisible(false);
                copyItem.setVisible(false);
                moveItem.setVisible(false);
                renameItem.setVisible(false);
                save_item.setVisible(false);
                sil_item.setVisible(false);
                selectAllItem.setVisible(false);
                break;
            case SEARCH_IN_LIST:
                memorizeRadioGroup.setVisibility(View.GONE);
                searchMessage.setVisibility(View.VISIBLE);
                searchDeviceItem.setVisible(true);
                ekle_item.setVisible(false);
                sortItem.setVisible(false);
                share_item.setVisible(false);
                ezberlendi_item.setVisible(false);
                ezberlenmedi_item.setVisible(false);
                copyItem.setVisible(false);
                moveItem.setVisible(false);
                renameItem.setVisible(false);
                save_item.setVisible(false);
                sil_item.setVisible(false);
                selectAllItem.setVisible(false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The branches below each handle one item id, and every branch falls through to the call
        // to super at the end.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if (id == R.id.sil) {
            // The same delete item serves both selection kinds; the current state decides whether
            // words or lists are deleted.
            if (currentState == CurrentState.SELECTED_ONE_WORD || currentState == CurrentState.SELECTED_MORE_WORD) {
                Kelime_sil();
            } else if(currentState == CurrentState.SELECTED_ONE_LIST || currentState == CurrentState.SELECTED_MORE_LIST){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.silinecek_liste));
                builder.setIcon(R.drawable.ic_warning_red_500_48dp);
                builder.setCancelable(true);
                String mesaj = "";
                // The positions in chosenLists point at listOfLists as shown when the dialog
                // opens; the message lists one name per line.
                for (int i : chosenLists) {
                    mesaj += listOfLists.get(i).getList_name() + "\n";
                }
                builder.setMessage(mesaj);
                builder.setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int pos : chosenLists) {
                            // The list is read again by id, so the deletion acts on the stored
                            // record, including its dr_id.
                            list_obj listObj = dataSourceLists.get_list_from_id(listOfLists.get(pos).getId());
                            // Lists with a dr_id of 0 or more have their dr_id added to the
                            // "deleted_lists" preference before deletion. The stored set is copied
                            // first because the instance from getStringSet must not be changed.
                            if (listObj.getDr_id() >= 0){
                                Set<String> set = new HashSet<>(veri_sozluk.getStringSet("deleted_lists", new HashSet<String>()));
                                set.add("" + listObj.getDr_id());
                                editor_sozluk.putStringSet("deleted_lists", set);
                                editor_sozluk.commit();
                            }
                            dataSourceLists.delete(listObj);

                            if (calisilan_listeler.contains("" + listObj.getId())) {
                                calisilan_listeler.remove("" + listObj.getId());
                            }
                            if (secilen_liste == listObj.getId()) { // deleted list was the selected list for adding words
                                // This removal is written by the next commit on the shared editor,
                                // either in a later loop pass or after the loop.
                                editor_sozluk.remove("secilen_liste");
                            }
                            // The list row is deleted first and its words afterwards, by the list
                            // id taken from the re-read record.
                            dataSource.delete_words_in_a_list(listObj.getId());
                        }
                        Toast_goster(getString(R.string.silindi));
                        chosenLists = new TreeSet<>();
                        editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                        editor_sozluk.commit();
                        dialog.cancel();
                        // Back to the plain list screen; the reload afterwards brings fresh counts
                        // and valid positions.
                        setCurrentState(CurrentState.LIST);
                        updateListOfLists();
                        listAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        else if (id == R.id.ezberlendi) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.ezberlendi_isaretlenecek));
            builder.setIcon(R.drawable.ic_warning_red_500_48dp);
            builder.setCancelable(true);
            String message = "";
            // Positions index listOfWords as loaded when the selection was made, which holds
            // because updateListOfWords does not reload while a selection state is active.
            for (int selected: chosenWords) {
                message +=  listOfWords.get(selected).getWord() + "\n";
            }
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.isaretle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each chosen word gets ezber 1 in memory and is then written with
                    // update_word. The onBackPressed call afterwards ends the selection.
                    for (int pos: chosenWords) {
                        listOfWords.get(pos).setEzber(1);
                        dataSource.update_word(listOfWords.get(pos));
                    }
                    Toast_goster(getString(R.string.isaretlendi));
                    onBackPressed();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
        else if (id == R.id.ezberlenmedi) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.ezberlenmedi_isaretlenecek));
            builder.setIcon(R.drawable.ic_warning_red_500_48dp);
            builder.setCancelable(true);
            String message = "";
            for (int selected: chosenWords) {
                message +=  listOfWords.get(selected).getWord() + "\n";
            }
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.isaretle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same as the branch above but sets ezber 0, marking the chosen words as not
                    // memorized.
                    for (int pos: chosenWords) {
                        listOfWords.get(pos).setEzber(0);
                        dataSource.update_word(listOfWords.get(pos));
                    }
                    Toast_goster(getString(R.string.isaretlendi));
                    onBackPressed();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else if (id == R.id.yeni_kelime) {
            // On the list screen this item creates a new list; on the words screen it opens
            // DialogSearchActivity to add a word to the open list. In other states it is hidden.
            if (currentState != CurrentState.WORDS){
                if (currentState == CurrentState.LIST) {
                    secilen_liste = veri_sozluk.getInt("secilen_liste", 1);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  //verticalSize
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(getString(R.string.liste_ekle));
                    alertDialog.setCancelable(true);
                    final EditText liste_edit = new EditText(context);
                    liste_edit.setLayoutParams(llp);
                    liste_edit.setHint(R.string.list_edit_hint);
                    alertDialog.setView(liste_edit);
                    liste_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Posted so the keyboard request runs once the EditText is attached to the
                    // shown dialog.
                    liste_edit.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(liste_edit, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Exception ignore) {
                            }
                        }
                    });
                    // Enter or the d-pad centre key clicks the positive button of alert2, which is
                    // the dialog assigned below; the field is read when the key is pressed.
                    liste_edit.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                    alert2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    alertDialog.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            String text_edit_yazi = liste_edit.getText().toString();
                            // bastan_soldan_bosluk_sil strips surrounding spaces, and a name that
                            // is empty after stripping creates nothing.
                            text_edit_yazi = bastan_soldan_bosluk_sil(text_edit_yazi);
                            if (!text_edit_yazi.equals("")) {
                                dataSourceLists.add_list(text_edit_yazi);
                                // The new list becomes the target for new words, both in the field
                                // and in the stored preference.
                                secilen_liste = dataSourceLists.get_last_id();
                                editor_sozluk.putInt("secilen_liste", secilen_liste);
                                editor_sozluk.commit();
                                Toast_goster(text_edit_yazi + " " + getString(R.string.eklendi));
                                alert2.dismiss();

                                updateListOfLists();
                                listAdapter.notifyDataSetChanged();

                            }
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert2 = alertDialog.create();
                    alert2.show();
                }
            }else {
                Intent intent = new Intent(getApplicationContext(), DialogSearchActivity.class);
                intent.putExtra("selected_list_id", listOfLists.get(launchedListPosition).getId());

                startActivity(intent);
            }
        }
        else if (id == R.id.backup) {
            izin_iste();
            if (chosenLists.size() == 0){
                Toast_goster(getString(R.string.liste_secmelisin));
            }
        }
        else if (id == R.id.backup_files) {
            if (chosenLists.size() == 0){
                Toast_goster(getString(R.string.liste_secmelisin));
            }else if (izin_iste()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(R.string.kayit_alert_yazi));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        boolean kaydedildi = true;
                        for (int pos: chosenLists) {
                            int id = listOfLists.get(pos).getId();
                            String liste_adi = dataSourceLists.get_list_from_id(id).getList_name();
                            String list_liste_indir = getString(R.string.liste_dosya_uyari) + "\ntkd_backup\n";
                            String tum_kelimeler = dataSource.get_list_file_words_in_a_list(id);
                            // Characters that file names cannot hold are each replaced with "_".
                            // Example: "A/B: C?" becomes "A_B_ C_".
                            String dosya_liste_adi = liste_adi.replace("<", "_").replace(">", "_").replace(":", "_").replace("\"", "_").replace("/", "_").replace("\\", "_").replace("|", "_").replace("?", "_").replace("*", "_");
                            // The list id follows "_tkd_backup". Example: list "Verbs" with id 12
                            // gives "/Verbs_tkd_backup12.txt", and Task_File_find sorts backups by
                            // that trailing number.
                            String dosya_adi = "/" + dosya_liste_adi + "_tkd_backup" + id + ".txt";
                            // Results are combined with &=, so one failed write gives the error
                            // toast while the other lists are still written.
                            kaydedildi &= Save_Backup.Savetext(dosya_adi, list_liste_indir + liste_adi + tum_kelimeler);
                        }
                        Toast_goster(getString(kaydedildi ? R.string.kaydedildi : R.string.hata_oldu));
                        onBackPressed();

                    }
                });
                builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        else if (id == R.id.export_excel){
            if (chosenLists.size() == 0){
                Toast_goster(getString(R.string.liste_secmelisin));
            }else if (izin_iste() && checkLimitation(0)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(R.string.excel_alert));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        for (int pos: chosenLists) {
                            int id = listOfLists.get(pos).getId();
                            list_obj listObj = dataSourceLists.get_list_from_id(id);
                            String liste_adi = listObj.getList_name();
                            // Despite its name, this variable holds the stored ordering clause for
                            // words, not word text.
                            String tum_kelimeler = veri_sozluk.getString("sortListNew", "sort=0, sort DESC, line_number DESC, id DESC");
                            List<word_obj> wordObjList = dataSource.get_all_words_in_a_list(listObj.getId(), tum_kelimeler);

                            // The list name is made fit for a file name with the same character
                            // replacement as the text backup, and the list id is appended to it.
                            liste_adi = liste_adi.replace("<", "_").replace(">", "_").replace(":", "_").replace("\"", "_").replace("/", "_").replace("\\", "_").replace("|", "_").replace("?", "_").replace("*", "_");
                            String dosya_adi = "/" + liste_adi  + "_" + id + ".xls";
                            Save_Backup.ExportExcel(dosya_adi, wordObjList);
                            if (!checkLimitation(wordObjList.size())){
                                break;
                            }
                        }
                        Toast_goster(getString(R.string.saved_in_files));
                        onBackPressed();
                    }
                });
                builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        else if (id == R.id.export_excel_single_file){
            if (chosenLists.size() == 0){
                Toast_goster(getString(R.string.liste_secmelisin));
            }else if (izin_iste() && checkLimitation(0)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(R.string.excel_alert));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // All chosen lists go into one spreadsheet. Each list's words come after a
                        // row holding only its name.
                        List<word_obj> alList = new ArrayList<>();
                        for (int pos: chosenLists) {
                            int id = listOfLists.get(pos).getId();
                            list_obj listObj = dataSourceLists.get_list_from_id(id);
                            String tum_kelimeler = veri_sozluk.getString("sortListNew", "sort=0, sort DESC, line_number DESC, id DESC");
                            List<word_obj> wordObjList = dataSource.get_all_words_in_a_list(listObj.getId(), tum_kelimeler);
                            // header row carrying the list name
                            alList.add(new word_obj(0, 0, listOfLists.get(pos).getList_name(), "[\"\",\"\",\"\"]", 0,0 ,"",0, 0L));
                            alList.addAll(wordObjList);
                        }
                        // The current time's text is used as a unique file name; its colons and
                        // other reserved characters become "_".
                        String tarih = Calendar.getInstance().getTime().toString();
                        tarih = tarih.replace("<", "_").replace(">", "_").replace(":", "_").replace("\"", "_").replace("/", "_").replace("\\", "_").replace("|", "_").replace("?", "_").replace("*", "_");
                        String dosya_adi = "/Lists Excel Table " + tarih + ".xls";

                        Save_Backup.ExportExcel(dosya_adi, alList);
                        Toast_goster(getString(R.string.saved_in_files));
                        onBackPressed();
                    }
                });
                builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        else if (id == R.id.share) {
            // Sharing always uses the open list through launchedListPosition; the share item is
            // only visible on the words screen.
            if (izin_iste()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(R.string.paylas_alert_yazi));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.share), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        StrictMode.VmPolicy.Builder builder_mail = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder_mail.build());
                        int secili_liste = listOfLists.get(launchedListPosition).getId();
                        String liste_adi = dataSourceLists.get_list_from_id(secili_liste).getList_name();
                        String list_liste_indir = getString(R.string.liste_dosya_uyari) + "\n" + "tkd_backup" + "\n";
                        String tum_kelimeler = dataSource.get_list_file_words_in_a_list(secili_liste);
                        String dosya_liste_adi = liste_adi.replace("<", "_").replace(">", "_").replace(":", "_").replace("\"", "_").replace("/", "_").replace("\\", "_").replace("|", "_").replace("?", "_").replace("*", "_");
                        String dosya_adi = dosya_liste_adi + "_" + "tkd_backup" + secili_liste + ".txt";
                        Save_Backup.Share(dosya_adi, list_liste_indir + liste_adi + tum_kelimeler);

                        // The shared Uri points at the file named dosya_adi in the
                        // Kelime_Defteri/Sent folder of external storage.
                        String myPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Kelime_Defteri/Sent";
                        File file = new File(myPath, dosya_adi);
                        Uri path = Uri.fromFile(file);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type narrows the chooser towards mail apps; the saved
                        // file goes as the stream attachment.
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.paylas_yazi));
                        intent.putExtra(Intent.EXTRA_STREAM, path);
                        startActivity(Intent.createChooser(intent, "Gonder"));
                    }
                });

                builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        else if (id == R.id.nameSortD) {
            // On the list screen the four sort items set "sort_lists_key" and return early.
            // Elsewhere they set "sortListNew", the ordering used for words.
            if (currentState == CurrentState.LIST){
                editor_sozluk.putString("sort_lists_key", "list_name COLLATE NOCASE ASC");
                editor_sozluk.apply();
                updateListOfLists();
                listAdapter.notifyDataSetChanged();
                return super.onOptionsItemSelected(item);
            }

            // The stored text is an ordering clause passed on to the word queries, here
            // alphabetical by word.
            editor_sozluk.putString("sortListNew", "word ASC");
            editor_sozluk.commit();

            updateListOfWords();
            wordsAdapter.notifyDataSetChanged();

        }

        else if (id == R.id.nameSortA) {
            if (currentState == CurrentState.LIST){
                editor_sozluk.putString("sort_lists_key", "list_name COLLATE NOCASE DESC");
                editor_sozluk.apply();
                updateListOfLists();
                listAdapter.notifyDataSetChanged();
                return super.onOptionsItemSelected(item);
            }

            editor_sozluk.putString("sortListNew", "word DESC");
            editor_sozluk.commit();
            updateListOfWords();
            wordsAdapter.notifyDataSetChanged();

        }

        else if (id == R.id.dateSortA) {
            if (currentState == CurrentState.LIST){
                // In a descending order the expression dr_id=-1 evaluates to 1 for lists with
                // dr_id -1, so those lists come first, newest id first.
                editor_sozluk.putString("sort_lists_key", "dr_id=-1 DESC, dr_id DESC, id DESC");
                editor_sozluk.apply();
                updateListOfLists();
                listAdapter.notifyDataSetChanged();
                return super.onOptionsItemSelected(item);
            }
            // The word ordering stored here is the same text used as the default in
            // updateListOfWords and the exports.
            editor_sozluk.putString("sortListNew", "sort=0, sort DESC, line_number DESC, id DESC");
            editor_sozluk.commit();

            updateListOfWords();
            wordsAdapter.notifyDataSetChanged();
        }

        else if (id == R.id.dateSortD) {
            if (currentState == CurrentState.LIST){
                // The ascending twin of the date order above: lists whose dr_id is not -1 come
                // first, oldest first.
                editor_sozluk.putString("sort_lists_key", "dr_id=-1 ASC, dr_id ASC, id ASC");
                editor_sozluk.apply();
                updateListOfLists();
                listAdapter.notifyDataSetChanged();
                return super.onOptionsItemSelected(item);
            }
            // The sort=0 comparison yields 0 or 1, so in this ascending order rows whose sort is 0
            // end up after all others.
            editor_sozluk.putString("sortListNew", "sort=0, sort ASC, line_number DESC, id ASC");
            editor_sozluk.commit();

            updateListOfWords();
            wordsAdapter.notifyDataSetChanged();
        }

        else if (id == R.id.rename) {
            int id_real = 0;
            // Renaming a word means editing it, and SELECTED_ONE_WORD holds exactly one position,
            // so editWord runs once.
            if (currentState == CurrentState.SELECTED_ONE_WORD) {
                for (int i : chosenWords) {
                    editWord(listOfWords.get(i));
                }
            }else {
                // No chosen list means the rename was started on the words screen, so the open
                // list is renamed. Otherwise the loop keeps the id of the last chosen position;
                // the rename item is only visible with one list selected.
                if (chosenLists.size() == 0) {
                    id_real = listOfLists.get(launchedListPosition).getId();
                } else {
                    for (int pos : chosenLists) {
                        id_real = listOfLists.get(pos).getId();
                    }
                }
                LinearLayout.LayoutParams lineerlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  //verticalSize
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(getString(R.string.rename));
                alertDialog.setCancelable(true);
                final EditText liste_edit = new EditText(context);
                liste_edit.setLayoutParams(lineerlp);
                liste_edit.setHint(R.string.list_edit_hint);
                list_obj listObjRename = dataSourceLists.get_list_from_id(id_real);
                liste_edit.setText(listObjRename.getList_name());
                alertDialog.setView(liste_edit);
                liste_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                final int myListIdFinal = id_real;
                liste_edit.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(liste_edit, InputMethodManager.SHOW_IMPLICIT);
                        } catch (Exception ignore) {
                        }
                        // All text is selected after the keyboard request, so typing replaces the
                        // old name.
                        liste_edit.selectAll();
                    }
                });
                liste_edit.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                alert2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                alertDialog.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        String text_edit_yazi = liste_edit.getText().toString();
                        text_edit_yazi = bastan_soldan_bosluk_sil(text_edit_yazi);
                        if (!text_edit_yazi.equals("")) {

                            list_obj listObjRename = dataSourceLists.get_list_from_id(myListIdFinal);
                            String list_name = listObjRename.getList_name();
                            // An unchanged name returns before any update or toast.
                            if (list_name.equals(text_edit_yazi)) {
                                return;
                            }
                            listObjRename.setList_name(text_edit_yazi);

                            dataSourceLists.updateList(listObjRename);
                            Toast_goster(text_edit_yazi);
                            alert2.dismiss();
                            // On the words screen only the title changes; after a list selection,
                            // onBackPressed clears it and the lists are reloaded to show the new
                            // name.
                            if(currentState == CurrentState.WORDS){
                                actionBar.setTitle(text_edit_yazi);
                            }else {
                                onBackPressed();
                                updateListOfLists();
                                listAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
                alertDialog.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert2 = alertDialog.create();
                alert2.show();
            }
        }
        else if (id == R.id.search_device_item){
            // handled by the SearchView set up in onCreateOptionsMenu
        }
        else if (id == R.id.copy_list){
            copyMoveList(false);
        }
        else if (id == R.id.move_list){
            copyMoveList(true);
        }
        else if (id == R.id.select_all){
            // Every position is added. The state changes to the multi selection only when more
            // than one item exists, so a single-item screen stays in the one-item state.
            if (currentState == CurrentState.SELECTED_ONE_WORD || currentState == CurrentState.SELECTED_MORE_WORD) {
                for (int i = 0; i < listOfWords.size(); i++) {
                    chosenWords.add(i);
                }
                wordsAdapter.notifyDataSetChanged();
                if(chosenWords.size() > 1){
                    setCurrentState(CurrentState.SELECTED_MORE_WORD);
                }
            }
            else if(currentState == CurrentState.SELECTED_ONE_LIST || currentState == CurrentState.SELECTED_MORE_LIST){
                for (int i = 0; i < listOfLists.size(); i++) {
                    chosenLists.add(i);
                }
                listAdapter.notifyDataSetChanged();
                if(chosenLists.size() > 1){
                    setCurrentState(CurrentState.SELECTED_MORE_LIST);
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true at once whenever checkSaveTermLimitation(0) does, adding nothing to this
     * counter. Otherwise "saved_today_date_for_limit" holds today's date and a count: no value or
     * another day starts over with cikarilacak and returns true. A count under 300 gets
     * cikarilacak added and returns true, and 300 or more shows a toast and returns false.
     * Example: 250 plus 80 is stored as 330 and allowed, and the next check is refused.
     */
    boolean checkLimitation(int cikarilacak){
        if (checkSaveTermLimitation(0)){
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat date_ = new SimpleDateFormat("dd.MM.yyyy");
        String saatlik = date_.format(calendar.getTime());
        String saved_term_number_today = veri_sozluk.getString("saved_today_date_for_limit", "");
        if(saved_term_number_today.isEmpty()){
            editor_sozluk.putString("saved_today_date_for_limit", saatlik.concat(" ").concat(String.valueOf(cikarilacak)));
            editor_sozluk.commit();
            return true;
        }
        // The date format has no spaces, so element 0 is always the date and element 1 the count.
        String [] veri_array = saved_term_number_today.split(" ");
        if (veri_array[0].equals(saatlik)){
            int savedTermNumber = Integer.parseInt(veri_array[1]);
            if (savedTermNumber < 300){
                editor_sozluk.putString("saved_today_date_for_limit", saatlik.concat(" ").concat(String.valueOf(cikarilacak + savedTermNumber)));
                editor_sozluk.commit();
                return true;
            }else {
                Toast_goster(getString(R.string.excel_limit_alert));
                return false;
            }

        }else {// yeni tarih
            editor_sozluk.putString("saved_today_date_for_limit", saatlik.concat(" ").concat(String.valueOf((cikarilacak))));
            editor_sozluk.commit();
            return true;
        }

    }

    /**
     * Keeps a date and count under "saved_today_date_for_limit_search". On the same day the count
     * grows by cikarilacak and true comes back while the stored count was at most 300. No value or
     * another date resets it and returns true. Called with 0 the count never grows, so this is
     * false only once the same-day count is already above 300.
     */
    boolean checkSaveTermLimitation(int cikarilacak){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat date_ = new SimpleDateFormat("dd.MM.yyyy");
        String saatlik = date_.format(calendar.getTime());
        String saved_term_number_today = veri_sozluk.getString("saved_today_date_for_limit_search", "");
        if(saved_term_number_today.isEmpty()){
            editor_sozluk.putString("saved_today_date_for_limit_search", saatlik.concat(" ").concat(String.valueOf(cikarilacak)));
            editor_sozluk.commit();
            return true;
        }
        String [] veri_array = saved_term_number_today.split(" ");
        if (veri_array[0].equals(saatlik)){
            int number = Integer.parseInt(veri_array[1]);
            editor_sozluk.putString("saved_today_date_for_limit_search", saatlik.concat(" ").concat(String.valueOf(cikarilacak + number)));
            editor_sozluk.commit();
            if (number <= 300){
                return true;
            }
        }else {// yeni tarih
            editor_sozluk.putString("saved_today_date_for_limit_search", saatlik.concat(" ").concat(String.valueOf((cikarilacak))));
            editor_sozluk.commit();
            return true;
        }
        return false;
    }

    /**
     * Shows every list as a copy or move target, then adds copies of the chosen words to the
     * picked list; when toBeDeleted is true, the originals are deleted by id afterwards. Picker
     * positions index allList, which is the full list set reversed, not listOfLists.
     */
    void copyMoveList (boolean toBeDeleted){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ListView copy_move_list_view = new ListView(context);
        List<list_obj> allList = dataSourceLists.get_all_lists();
        Collections.reverse(allList);
        List<String> copyMoveItems = new ArrayList<>();
        for (list_obj listObj : allList){
            copyMoveItems.add(listObj.getList_name());
        }
        ArrayAdapter custom_adapter_listview2 = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, copyMoveItems);
        copy_move_list_view.setAdapter(custom_adapter_listview2);
        builder.setView(copy_move_list_view);
        builder.setTitle(getString(R.string.select_list));
        // Opened from the single-word options menu, the state is still WORDS, so cancelling drops
        // the one position added there; in a selection state the selection is kept.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (currentState == CurrentState.WORDS)
                    chosenWords = new HashSet<>();
            }
        });
        AlertDialog copyMoveAlert = builder.create();
        copyMoveAlert.show();
        copy_move_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copying into the list that is open is refused. In device search no list is open,
                // so any target is accepted.
                if (launchedListPosition != -1 && allList.get(position).getId() == listOfLists.get(launchedListPosition).getId()) {
                    Toast_goster(getString(R.string.select_list_warn));
                }else {
                    List<word_obj> toBeAddedList = new ArrayList<>();
                    for (int pos : chosenWords) {
                        // Each word is copied and re-pointed at the target list. Inserting at
                        // index 0 stores the batch in reverse of the order chosenWords is
                        // iterated.
                        word_obj wordObj = new word_obj(listOfWords.get(pos));
                        wordObj.setList_no(allList.get(position).getId());
                        toBeAddedList.add(0, wordObj);
                    }
                    dataSource.addListOfWords(toBeAddedList);
                    if (toBeDeleted){
                        Set<Integer> alSil = new HashSet<>();
                        // The database ids of the originals are collected before any reload, while
                        // the chosen positions still match listOfWords.
                        for (int pos : chosenWords) {
                            alSil.add(listOfWords.get(pos).getId());
                        }
                        dataSource.deleteAllWithId(alSil);
                        if (currentState == CurrentState.SELECTED_ONE_WORD || currentState == CurrentState.SELECTED_MORE_WORD){
                            onBackPressed();
                        }
                        updateListOfWords();
                        wordsAdapter.notifyDataSetChanged();

                        // If the move emptied the open list, its id is removed from
                        // calisilan_listeler and the set is stored again.
                        if (launchedListPosition != -1 && listOfWords.size() == 0) {
                            if (calisilan_listeler.contains("" + listOfLists.get(launchedListPosition).getId())) {
                                calisilan_listeler.remove("" + listOfLists.get(launchedListPosition).getId());
                            }
                            editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                            editor_sozluk.commit();
                        }
                    }

                    Toast_goster(getString(R.string.kaydedildi));
                    // cancel, not dismiss, so the cancel listener also drops the single-word
                    // options' position after a copy or move.
                    copyMoveAlert.cancel();
                    if (currentState == CurrentState.SELECTED_ONE_WORD || currentState == CurrentState.SELECTED_MORE_WORD){
                        onBackPressed();
                    }
                }
            }
        });
    }

    VoiceClass voiceClass;
    /**
     * Set false by every voiceAction call, so the long-click hint appears only if the very first
     * pronunciation in this activity came from a long click.
     */
    boolean longClickToast = true;
    // choose the accent and pronounce the word
    void longPressOnVoiceButton(word_obj word_obj) {
        // The stored "accent_index" must be 0 to 3, the positions of the four buttons in flags.
        // The chosen button is drawn at full opacity and the others at 0.4.
        View view = View.inflate(context, R.layout.flags, null);
        AppCompatImageButton[] flags = {view.findViewById(R.id.us_flag), view.findViewById(R.id.uk_flag), view.findViewById(R.id.au_flag), view.findViewById(R.id.android_tts)};
        for (AppCompatImageButton img : flags){img.setAlpha((float) 0.4);}
        flags[veri_sozluk.getInt("accent_index", 0)].setAlpha((float)1.0); // 0 - 1 - 2 - 3

        for (int i = 0; i < 4; i++) {
            int finalI = i;
            // Tapping a button stores its index as the new accent and speaks the word at once with
            // it.
            flags[i].setOnClickListener(v -> {
                for (AppCompatImageButton img : flags){img.setAlpha((float) 0.4);}
                v.setAlpha((float) 1.0);
                editor_sozluk.putInt("accent_index", finalI);
                editor_sozluk.commit();
                voiceAction(word_obj.getWord(),false);
            });
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.create().show();
    }

    void voiceAction(String word, boolean longClick){
        if(longClick && longClickToast) {
            Toast_goster(getString(R.string.long_click_warn));
            longClickToast = false;
        }else {
            longClickToast = false;
        }

        // The accent stored by longPressOnVoiceButton is read on every call, so a change takes
        // effect from the next word spoken.
        int accentIndex = veri_sozluk.getInt("accent_index", 0);
        voiceClass.speakAccentWithTerm(word, accentIndex, -1.0F);

    }

    /**
     * Strips spaces, but not tabs or newlines, first from the end and then from the start.
     * Example: "  ab " gives "ab". For "" or "   " the loops reach an empty string, charAt throws,
     * and the catch returns "", which callers treat as no input.
     */
    String bastan_soldan_bosluk_sil(String text) {
        try {
            while (text.charAt(text.length() - 1) == ' ') {
                text = text.substring(0, text.length() - 1);
            }
            while (text.charAt(0) == ' ') {
                text = text.substring(1, text.length());
            }
        }catch (Exception e){
            text = "";
        }
        return text;
    }

    /**
     * Asks before deleting the words at the chosen positions, then deletes them by database id,
     * returns to the words view and reloads it.
     */
    void Kelime_sil(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.silinecek_kelime));
        builder.setIcon(R.drawable.ic_warning_red_500_48dp);
        builder.setCancelable(true);
        String mesaj = "";
        for (int i: chosenWords) {
            mesaj += listOfWords.get(i).getWord() + "\n";
        }
        builder.setMessage(mesaj);
        builder.setPositiveButton(getString(R.string.sil), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Set<Integer> sililecek = new HashSet<>();
                for (int i: chosenWords) {
                    sililecek.add(listOfWords.get(i).getId());
                }
                dataSource.deleteAllWithId(sililecek);
                Toast_goster(getString(R.string.silindi));
                chosenWords = new TreeSet<>();
                // cancel, not dismiss, so the cancel listener below also runs and clears the
                // single position added by the word options menu.
                dialog.cancel();
                // setCurrentState(WORDS) may fall through to SEARCH_IN_DEVICE or SEARCH_IN_LIST,
                // so the reload that follows shows search results again when the delete came from
                // them.
                setCurrentState(CurrentState.WORDS);
                updateListOfWords();
                wordsAdapter.notifyDataSetChanged();
                // An emptied open list is removed from calisilan_listeler and the set is stored
                // again.
                if(launchedListPosition != -1 && listOfWords.size() == 0){
                    if (calisilan_listeler.contains("" + listOfLists.get(launchedListPosition).getId())) {
                        calisilan_listeler.remove("" + listOfLists.get(launchedListPosition).getId());
                    }
                    editor_sozluk.putStringSet("calisilan_listeler", calisilan_listeler);
                    editor_sozluk.commit();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Only when started from the single-word menu, where the state stays WORDS, does
        // cancelling reset the selection.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(currentState == CurrentState.WORDS)
                    chosenWords = new HashSet<>();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A single-word selection is left first, then DialogSearchActivity opens with the word's id;
     * onResume reloads the words on return.
     */
    void editWord(word_obj word) {
        if (currentState == CurrentState.SELECTED_ONE_WORD) {
            onBackPressed();
        }
        Intent intent = new Intent(getApplicationContext(), DialogSearchActivity.class);
        intent.putExtra("edited_term_id", word.getId());
        startActivity(intent);
    }

    AlertDialog ornek_alert11 = null;
    /**
     * Resets chosenWords, then offers fixed rows handled by position: 0 edit, 1 delete, 2 toggle
     * memorized, 3 example sentences, 4 copy, 5 move. Row 2's label depends on the word's current
     * ezber value. Delete, copy and move add just this word's position to chosenWords while the
     * state stays WORDS.
     */
    void showOptionsForWord(final word_obj word_o, final int positionOfWord, final CheckBox checkBox){
        chosenWords = new TreeSet<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        ListView scrollView = new ListView(context);
        List<String> word_edit_list = new ArrayList<>();
        word_edit_list.add(getString(R.string.edit));
        word_edit_list.add(getString(R.string.sil));
        if(word_o.getEzber() == 1) {
            word_edit_list.add(getString(R.string.ezberlenmedi_isaretle));
        }else {
            word_edit_list.add(getString(R.string.ezberlendi_isaretle));
        }
        word_edit_list.add(getString(R.string.ornek_cumle_ara));
        word_edit_list.add(getString(R.string.copy));
        word_edit_list.add(getString(R.string.move));


        ArrayAdapter custom_adapter_listview = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1, word_edit_list);
        scrollView.setAdapter(custom_adapter_listview);
        builder.setView(scrollView);
        ornek_alert11 = builder.create();
        ornek_alert11.show();
        scrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) { //edit
                    ornek_alert11.dismiss();
                    editWord(word_o);
                }
                else if (position == 1){ //delete
                    chosenWords.add(positionOfWord);
                    Kelime_sil();
                    ornek_alert11.dismiss();
                }else if (position == 2) { //change_memorized
                    // Clicking the row's checkbox reuses its own listener for the memorized change
                    // instead of updating the word here.
                    checkBox.performClick();
                    ornek_alert11.dismiss();
                }else if (position == 3){ //Example Sentence Search
                    // The word is handed to the example screen through the static Variables.word
                    // before that screen is started by its action string.
                    Variables.word = word_o.getWord();
                    startActivity(new Intent("com.sylavan.ingilizcekelimedefteri.SHOWEXAMPLES"));
                    ornek_alert11.dismiss();
                }else if (position == 4) {
                    chosenWords.add(positionOfWord);
                    copyMoveList(false);
                    ornek_alert11.dismiss();
                }else if (position == 5) {
                    chosenWords.add(positionOfWord);
                    copyMoveList(true);
                    ornek_alert11.dismiss();
                }
            }
        });

    }

    /**
     * Takes pasted or typed terms, one per line, plus a target list, and passes both to
     * DialogSearchActivity as "tool_text" and "selected_list_id".
     */
    void creationTool(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.list_tool_title));
        View alert_terms = View.inflate(context, R.layout.list_tool, null);
        builder.setView(alert_terms);

        Button selectButton = alert_terms.findViewById(R.id.chose_button);
        Button paste_button = alert_terms.findViewById(R.id.paste_history);
        EditText termsEdit = alert_terms.findViewById(R.id.terms_edit);

        // The previous choice is forgotten, so a new list must be confirmed each time the tool
        // opens.
        radio_secildi = false;
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseList(selectButton);
            }
        });
        paste_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history source is opened only to read all entries and is then closed; the
                // entries are joined one per line.
                Data_source_History data_source_history = new Data_source_History(context);
                data_source_history.open();
                List<String> historyList = data_source_history.get_all_history();
                data_source_history.close();
                String textToSet = "";
                for (String his: historyList){
                    textToSet += his + "\n";
                }
                termsEdit.setText(textToSet.trim());
            }
        });

        builder.setPositiveButton(getString(R.string.tamam), null);
        AlertDialog listAlert = builder.create();
        listAlert.show();

        // The listener is set after show() replaces the default handler, so the early returns
        // below keep the dialog open; only a successful hand-off dismisses it.
        final Button positiveButton = listAlert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String word_edit_yazi = termsEdit.getText().toString().trim();
                if (word_edit_yazi.isEmpty()) {return;}
                if (!radio_secildi) {
                    Toast_goster(getString(R.string.liste_sec));
                    return;
                } else if (word_edit_yazi.contains("\n")) {
                    Intent intent = new Intent(getApplicationContext(), DialogSearchActivity.class);
                    intent.putExtra("selected_list_id", secilen_liste);
                    intent.putExtra("tool_text", word_edit_yazi);
                    startActivity(intent);
                } else {
                    Toast_goster(getString(R.string.toast_word_creation_tool_no_newline));
                    return;
                }
                listAlert.dismiss();
            }
        });
    }

    /**
     * Builds one radio button per list with a non-empty name and pre-checks the list matching
     * secilen_liste. Tapping a button saves that list as the target immediately. Cancelling, or
     * the save button when a list is chosen, writes its name onto selectButton.
     */
    void choseList(Button selectButton) {
        int max = listOfLists.size();
        radio_secildi = false;
        RadioGroup rg = new RadioGroup(context);
        // The array is indexed by list position, so entries for lists with blank names stay null;
        // the extra 100 slots are never filled.
        RadioButton[] rb = new RadioButton[max + 100];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < max; i++) {
            final list_obj list_object = listOfLists.get(i);
            String name = list_object.getList_name();
            if (!name.equals("")) {
                rb[i] = new RadioButton(context);
                rb[i].setText(name);
                rb[i].setLayoutParams(lp);
                rb[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secilen_liste = list_object.getId();
                        editor_sozluk.putInt("secilen_liste", secilen_liste);
                        editor_sozluk.commit();
                        radio_secildi = true;
                    }
                });
                rg.addView(rb[i]);
                if (list_object.getId() == secilen_liste) {
                    rb[i].setChecked(true);
                    radio_secildi = true;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.liste_sec));
        builder.setCancelable(true);
        // The picker is cancelled both by back and by its cancel button, and either way the button
        // text follows the current choice.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (radio_secildi) {
                    list_obj listObj = dataSourceLists.get_list_from_id(secilen_liste);
                    selectButton.setText(listObj.getList_name());
                    alert11.dismiss();
                } else {
                    selectButton.setText(getString(R.string.liste_sec));
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        ScrollView scrollView = new ScrollView(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button button11 = new Button(context);
        button11.setText(getString(R.string.kaydet));
        Button button22 = new Button(context);
        button22.setText(getString(R.string.liste_ekle));

        scrollView.addView(rg);
        layout.addView(button22);
        layout.addView(scrollView);
        builder.setView(layout);

        // Creates a list from this picker and makes it the target, then closes the picker and
        // calls choseList again so the rebuilt picker shows the new list checked.
        button22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);
                alertDialog2.setTitle(getString(R.string.liste_ekle));
                alertDialog2.setCancelable(true);

                final EditText liste_edit = new EditText(context);
                liste_edit.setLayoutParams(lp);
                liste_edit.setHint(R.string.list_edit_hint);

                alertDialog2.setView(liste_edit);
                liste_edit.setInputType(InputType.TYPE_CLASS_TEXT);
                liste_edit.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(liste_edit, InputMethodManager.SHOW_IMPLICIT);
                        } catch (Exception ignore) {
                        }
                    }
                });

                liste_edit.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                // Enter clicks the positive button of alert2, which at that time
                                // is the add-list dialog assigned below.
                                alert2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                return true;
                            }
                        }
                        return false;
                    }
                });

                alertDialog2.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        String text_edit_yazi = liste_edit.getText().toString();
                        text_edit_yazi = bastan_soldan_bosluk_sil(text_edit_yazi);
                        if (!text_edit_yazi.equals("")) {
                            dataSourceLists.add_list(text_edit_yazi);
                            secilen_liste = dataSourceLists.get_last_id();
                            editor_sozluk.putInt("secilen_liste", secilen_liste);
                            editor_sozluk.commit();
                            Toast_goster(text_edit_yazi + " eklendi");
                            dialog.dismiss();
                            // alert11 still refers to the picker shown before, because choseList
                            // only reassigns it in the call that follows.
                            alert11.dismiss();
                            updateListOfLists();
                            listAdapter.notifyDataSetChanged();
                            choseList(selectButton);
                        }
                    }
                });
                alertDialog2.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert2 = alertDialog2.create();
                alert2.show();
            }
        });

        builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.kaydet), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (radio_secildi) {
                    list_obj listObj = dataSourceLists.get_list_from_id(secilen_liste);
                    selectButton.setText(listObj.getList_name());
                    alert11.dismiss();
                }
            }
        });
        // alert11 always refers to the picker currently shown, which the cancel listener and
        // button handlers dismiss.
        alert11 = builder.create();
        alert11.show();
    }

    /**
     * Imports one bundled raw list: the first line is the list name, and every later line is a
     * JSON array of word, definition and memorized flag. The progress dialog covers the work, and
     * the list counts are refreshed afterwards.
     */
    private class SaveWordList extends AsyncTask<Void, Void, Void> {

        int file;
        boolean hata = false;
        SaveWordList(int file){
            this.file = file;
        }
        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                InputStream is = getResources().openRawResource(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                List<word_obj> alList_kelime = new ArrayList<>();
                // A list is created from the first line, and its id is taken as the last inserted
                // id, which the words below point to.
                dataSourceLists.add_list(reader.readLine());
                int list_id = dataSourceLists.get_last_id();

                String satir;
                while ((satir = reader.readLine()) != null) {

                    JSONArray kelime_zaten = null;
                    try{
                        kelime_zaten = new JSONArray(satir);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Each word is inserted at index 0, so the words are stored in reverse of
                        // their order in the file.
                        alList_kelime.add(0, new word_obj(list_id, kelime_zaten.getString(0), kelime_zaten.getString(1), kelime_zaten.getInt(2)));
                    }

                }
                reader.close();
                // All words of the file go into the database in one call once reading has
                // finished.
                dataSource.addListOfWords(alList_kelime);

            } catch (FileNotFoundException e) {
                hata = true;
                e.printStackTrace();
            } catch (Exception io) {
                hata = true;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Any exception while closing the dialog or refreshing is ignored.
            try {
                progressDialog.dismiss();
                updateListOfLists();
                listAdapter.notifyDataSetChanged();
                Toast_goster(getString(R.string.kaydedildi));
            } catch (Exception e) {
            }
        }


    }

    /**
     * Imports the backup files in myFile_list, in that list's order, creating one list per file. A
     * file whose second line is not "tkd_backup", or that fails to read, sets hata and is skipped
     * while the other files are still imported.
     */
    private class Save_list_files extends AsyncTask<Void, Void, Void> {
        boolean hata = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (File oldFile : myFile_list) {
                    try {
                        List<word_obj> alList = new ArrayList<>();
                        FileInputStream fin = new FileInputStream(oldFile);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
                        reader.readLine(); // warning line of the backup file
                        String tkd_backup_line = reader.readLine();
                        // The layout checked here is the one written by the backup option: the
                        // warning line, the marker, then the list name.
                        if (tkd_backup_line.equals("tkd_backup")) {
                            String list_name = reader.readLine();
                            dataSourceLists.add_list(list_name);
                            int listNo = dataSourceLists.get_last_id();
                            String satir;
                            while ((satir = reader.readLine()) != null) {

                                String word = null, def = null;
                                JSONArray units = null;
                                int int_ezber = 0;
                                try {
                                    // A row needs a JSON array of word, definition and flag, and
                                    // the definition must itself parse as a JSON array. Example: a
                                    // definition with 6 elements is kept, while one with 4 or 0
                                    // elements is dropped.
                                    JSONArray jsonArray = new JSONArray(satir);
                                    word = jsonArray.getString(0);
                                    def = jsonArray.getString(1);
                                    units = new JSONArray(def);
                                    int_ezber = jsonArray.getInt(2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // only rows whose units come in groups of three are kept
                                    if (units != null && units.length() % 3 == 0 && units.length() > 2) {
                                        alList.add(new word_obj(listNo, word, def, int_ezber));
                                    }
                                }


                            }
                        }else{
                            hata = true;
                        }
                        reader.close();

                        // Runs for rejected files too, with an empty list.
                        dataSource.addListOfWords(alList);

                    } catch (FileNotFoundException e) {
                        hata = true;
                        e.printStackTrace();
                    } catch (Exception io) {
                        hata = true;
                    }

                }
            } catch (Exception io) {
                io.printStackTrace();
                hata = true;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            // One toast covers every failed file, and the list view is refreshed whether or not
            // any file failed.
            if (hata) {
                Toast_goster(getString(R.string.desteklenmeyen_format));
            }
            updateListOfLists();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds files with List_file_finder in the background, then shows them in a checkable dialog.
     * Confirming orders the backups and starts Save_list_files.
     */
    private class Task_File_find extends AsyncTask<Void, Void, Void> {

        /**
         * file_list and filenamescopy keep the original order and names, while file_names is the
         * displayed copy that gains or loses a "✔" prefix.
         */
        ArrayList<File> file_list;
        List<String> file_names, filenamescopy;
        Set<Integer> checked_list = new HashSet<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                file_list = List_file_finder.getFileList();
                file_names = new ArrayList<>();
                filenamescopy = new ArrayList<>();

                for (int k = 0; k < file_list.size(); k++) {
                    String fileName = file_list.get(k).getName();
                    // The last four characters are cut off, which drops a three-letter extension
                    // such as ".txt" from the shown name.
                    String file_meaning = fileName.substring(0, fileName.length() - 4);
                    file_names.add(file_meaning);
                }
                filenamescopy.addAll(file_names);

            } catch (Exception io) {
                io.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            ListView file_listview = new ListView(context);
            ArrayAdapter file_adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, file_names);
            file_listview.setAdapter(file_adapter);
            file_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Set has only remove(Object), so the int position is boxed and that value is
                    // removed.
                    if (checked_list.contains(position)) {
                        checked_list.remove(position);
                        file_names.set(position, filenamescopy.get(position));
                    } else {
                        checked_list.add(position);
                        file_names.set(position, "✔" + filenamescopy.get(position));
                    }
                    file_adapter.notifyDataSetChanged();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.cihazdan_aktar));
            // With no files found, a message is shown instead of the list, and the buttons still
            // appear.
            if (file_names.size() == 0) {
                builder.setMessage(getString(R.string.dosya_bulunamadi));
            } else {
                builder.setView(file_listview);
            }
            builder.setNeutralButton(getString(R.string.select_all), null);


            builder.setPositiveButton(getString(R.string.kaydet), null);
            builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog final_alert = builder.create();
            final_alert.show();

            // Neutral and positive handlers are set after show() so that pressing them does not
            // close the dialog by default. The neutral button only checks items and never unchecks
            // them.
            final Button neutralButton = final_alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i<file_names.size(); i++){
                        if (!checked_list.contains(i)){
                            checked_list.add(i);
                            file_names.set(i, "✔" + filenamescopy.get(i));
                        }
                    }
                    file_adapter.notifyDataSetChanged();
                }
            });

            final Button positiveButton = final_alert.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saving needs at least one checked file; otherwise a toast appears and the
                    // dialog stays open.
                    if (checked_list.size() == 0) {
                        Toast_goster(getString(R.string.liste_sec));
                    } else {
                        final_alert.dismiss();
                        myFile_list = new ArrayList<>();

                        for (int listId: checked_list )
                            myFile_list.add(file_list.get(listId));

                        // order backup files by the number after "tkd_backup" in their names
                        for (int i = 0; i < myFile_list.size()-1; i++){
                            // A bubble pass that swaps neighbours only when both names contain
                            // "tkd_backup", using the number after the marker. Example:
                            // "Verbs_tkd_backup12" then "Nouns_tkd_backup3" are swapped because 3
                            // < 12. Pairs whose number fails to parse, or that include a name
                            // without the marker, are left in place.
                            for (int k = 0; k< myFile_list.size()-1-i; k++){
                                if (myFile_list.get(k).getName().contains("tkd_backup") && myFile_list.get(k+1).getName().contains("tkd_backup")){
                                    String name = myFile_list.get(k).getName();
                                    String name2 = myFile_list.get(k+1).getName();
                                    name = name.substring(0, name.length() - 4);
                                    name2 = name2.substring(0, name2.length() - 4);
                                    String [] name_split = name.split("tkd_backup");
                                    String [] name_split2 = name2.split("tkd_backup");
                                    try {
                                        int number1 = Integer.parseInt(name_split[name_split.length-1]);
                                        int number2 = Integer.parseInt(name_split2[name_split2.length-1]);
                                        if (number2 < number1){
                                            Collections.swap(myFile_list, k, k+1);
                                        }
                                    }catch (Exception ignored){}
                                }
                            }
                        }

                        // The sorted myFile_list field is what Save_list_files reads, so it must
                        // be filled before the task starts.
                        new Save_list_files().execute();
                    }
                }
            });
        }
    }
}
