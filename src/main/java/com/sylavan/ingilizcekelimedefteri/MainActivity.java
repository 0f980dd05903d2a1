/*
 * Runs the app's main screen and its Google Drive backup. The screen has three tabbed fragments, a
 * navigation drawer whose header shows the signed-in account, an ad banner, a search-history
 * dialog, and startup checks for the clipboard service and notification alarm. The sync runs as a
 * chain of asynchronous Drive tasks. It signs in, writes a lock file, queries files changed since
 * the stored "last_sync" time, sorts and filters them in continueSync, and applies them one by one
 * in manageDownloads. It then uploads unsynchronized readings, notes, lists and words, and
 * finishes in endSync. The steps share state through fields such as filesToSave, version,
 * lockFileId and canStartSync, and through keys in the "dosya_sozluk" preferences. Most callbacks
 * first check dataSourceReading.isOpen(), which goes false once onDestroy closes the tables, and
 * stop through finishSync when it is false.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.sylavan.ingilizcekelimedefteri.fragments.OneFragment;
import com.sylavan.ingilizcekelimedefteri.fragments.ThreeFragment;
import com.sylavan.ingilizcekelimedefteri.fragments.TwoFragment;
import com.sylavan.ingilizcekelimedefteri.history_db.Data_source_History;
import com.sylavan.ingilizcekelimedefteri.lists_db.Data_source_Lists;
import com.sylavan.ingilizcekelimedefteri.lists_db.list_obj;
import com.sylavan.ingilizcekelimedefteri.notes_db.DataSourceNotes;
import com.sylavan.ingilizcekelimedefteri.notes_db.noteObj;
import com.sylavan.ingilizcekelimedefteri.reading_db.data_source_reading;
import com.sylavan.ingilizcekelimedefteri.reading_db.reading_obj;
import com.sylavan.ingilizcekelimedefteri.words_db.Data_source;
import com.sylavan.ingilizcekelimedefteri.words_db.word_obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    /**
     * Theme value read in onCreate; onStart compares it with the stored setting to detect a change
     * made elsewhere, and 0 selects the dark theme.
     */
    int theme = 0;
    private ViewPager viewPager;
    public FloatingActionButton add_fab;
    public Button youGlishButton;
    Toast toast;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mToogle;
    private NavigationView navigationView;
    /**
     * Name of the preferences file that holds every setting and all sync bookkeeping;
     * attachBaseContext also opens it, because that runs before onCreate.
     */
    static final String filename = "dosya_sozluk";
    /**
     * Stays 0 until the first ad loads, which makes setHeight do nothing; onAdLoaded sets it to 1
     * as a signal, and setHeight then replaces it with the measured banner height.
     */
    public int adHeight = 0;
    MenuItem add_text;
    ProgressDialog progressDialog = null;
    public PublisherAdView mAdView;
    /**
     * Remembers that the add button has been seen visible, so page 0 can show it again after
     * onPageSelected hides it; only onPageSelected assigns it.
     */
    boolean fabVis = false;
    Data_source_History dataSourceHistory;
    AlertDialog gecmis_alert;
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    private static final int REQUEST_CODE_SIGN_IN = 1;
    /**
     * Created in handleSignInResult only after the account check passes; every sync step after
     * sign-in calls Drive through it.
     */
    private DriveServiceHelper mDriveServiceHelper;
    GlobalUtils globalUtils;
    /**
     * Version counter for the shared "lists" file, mirrored in the "version_drive_list"
     * preference; manageList raises it while reading, and uploadUnsynchronizedLists sets it to the
     * stored value plus one before writing.
     */
    int version;
    data_source_reading dataSourceReading;
    List<reading_obj> unsynchronizedReadings;
    DataSourceNotes dataSourceNotes;
    List<noteObj> unsynchronizedNotes;
    Data_source_Lists dataSourceLists;
    List<list_obj> unsynchronizedLists;
    Data_source dataSourceWords;
    /**
     * Cursor over local list ids used by uploadUnsynchronizedWords; it is reset to 0 when a sync
     * starts and when it ends, so a later pass continues from the next unvisited list.
     */
    int syncListId = 0;
    /**
     * Upper bound for the syncListId scan, taken from dataSourceLists.get_last_id() just before
     * words are uploaded.
     */
    int bigestListId;
    Set<String> deletedNotes;
    Set<String> deletedReadings;
    /**
     * Newest modified time seen among the downloaded files; it starts one millisecond after the
     * epoch so any real Drive time is later, and manageDownloads copies it into "last_sync" when
     * the queue empties.
     */
    DateTime lastDate = new DateTime(1);
    SignInButton signInButton;
    /**
     * Queue of Drive files waiting to be applied; the download steps always handle index 0 and
     * remove it before moving to the next file.
     */
    List<File> filesToSave;
    public static String USER_MAIL = "USER_MAIL";
    public static String USER_NAME_SURNAME = "USER_NAME_SURNAME";
    TextView userName;
    TextView userMail;
    ImageView profilePhoto;
    String userNameString;
    String userMailString;
    boolean signedIn = false;
    /**
     * Id of this device's lock file on Drive, also stored as "lock_file_id"; endSync and
     * finishSync delete it when they run.
     */
    String lockFileId = null;
    /**
     * Modified time of this device's lock, in milliseconds; continueSync compares other devices'
     * lock files against it to decide which lock wins.
     */
    long lockFileModifiedTime = 0;
    /**
     * Guards against two syncs running at once. backupButtonClick sets it false, and endSync,
     * finishSync, failureFunction, cleanSyncInfo and the lost-lock path set it true again.
     */
    boolean canStartSync = true;
    GoogleSignInClient client;
    Context context;
    /**
     * Search trail used by onBackPressed, which treats the last element as the current search and
     * the one before it as the search to return to.
     */
    public List<String> tempHistory = new ArrayList<>();
    OneFragment oneFragment;
    Set<String> deletedLists;
    //Activity görünür hale geldiğinde çağrılır. Tema ayarı değişmişse aktivite yeniden başlatılır.
    @Override
    protected void onStart() {
        super.onStart();
        // The default 1 matches the default used in onCreate. When the stored theme differs from
        // the one applied at creation, the activity finishes and starts again with the same
        // intent, so the new theme is applied before any view is inflated.
        if (veri_sozluk.getInt("theme", 1) != theme) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    //context argümanını 'dil ayarı' seçeneğini kullanmak için yapılıyor
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }
//'dil ayarı' seçeneğini kullanmak için bu metodu kullanıyoruz
    private Context updateBaseContextLocale(Context context) {
        // The field is assigned here because attachBaseContext runs before onCreate, so the
        // language setting has to be read straight from the base context.
        veri_sozluk = context.getSharedPreferences(filename, 0);
        int language = veri_sozluk.getInt("lang_spinner", 0);
        // Language option 0 follows the system language and leaves the context as it is.
        if (language == 0) return context;

        Locale locale = null;

        try {
            // On a Turkish system only option 1 changes anything (to English); on any other system
            // only option 2 does (to Turkish). Every other pair leaves locale null and returns the
            // context unchanged. Example: an English-language system with option 2 gets tr_TR.
            if (Resources.getSystem().
                    getConfiguration().locale.toString().contains("tr")) {
                if (language == 1) {
                    locale = Locale.ENGLISH;
                }
            } else {
                if (language == 2) {
                    locale = new Locale("tr", "TR");
                }
            }

            if (locale == null) return context;
            // Also changes the process-wide default locale, so formatting that does not go through
            // resources follows the chosen language too.
            Locale.setDefault(locale);
            // Above API 24 a new configuration context is built; older versions take the legacy
            // path, which changes the shared Resources configuration in place and returns the same
            // context.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                return updateResourcesLocale(context, locale);
            } else {
                return updateResourcesLocaleLegacy(context, locale);
            }
        } catch (Exception ignore) {
        }
        return context;
    }

    @TargetApi(25)
    private Context updateResourcesLocale(Context context, Locale locale) {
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
        final Context mContext;

        // Preferences are read before super.onCreate because setTheme only takes effect when it is
        // called before the views are created.
        veri_sozluk = getSharedPreferences(filename, 0);
        mContext = this;
        context = mContext;
        globalUtils = new GlobalUtils(mContext);

        theme = veri_sozluk.getInt("theme", 1);
        // Any value other than 0 keeps the theme declared for the activity.
        if (theme == 0) setTheme(R.style.MyDarkMaterialTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_main);

        //adView kurulumu yapılıyor.
        mAdView = findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //drive'daki liste dosyasının sürüm numarasını preferences nesnesinden çekiyoruz.
        version = veri_sozluk.getInt("version_drive_list", 0);
        //tempHistory'ye string dizisi atıyoruz
        tempHistory = new ArrayList<>();

        //Editor nesnesi oluşturuyoruz.
        editor_sozluk = veri_sozluk.edit();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setSubtitle("by Sylavan");


        //ViewPager nesnemiz ile içerisine fragmentlerimizi ekliyoruz.
        viewPager = findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every fragment alive whichever page is selected, so
        // moving between tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        // setupViewPager also fills oneFragment, which klavye_gizle, onBackPressed and the page
        // listener use later.
        setupViewPager(viewPager);

        //ViewPager ile TabLayout ilişkisi kuruyoruz
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        add_fab = findViewById(R.id.add_float);
        youGlishButton = findViewById(R.id.youglish_button);
        // An empty toast is created up front so that Toast_goster and toastShowCenter can always
        // cancel the previous toast without a null check.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        //AppCompat'ın Drawer'ını kullanabilmek için pek çok nesne tanımı yapılıyor.
        drawerLayout = findViewById(R.id.drawer);
        mToogle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        navigationView = findViewById(R.id.navigation_view);
        drawerLayout.addDrawerListener(mToogle);
        // The toggle's indicator is synchronised after the listener is registered, so the
        // hamburger icon matches the drawer's current state.
        mToogle.syncState();
        //toolbarda geri butonu aktif ediliyor.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The header is inflated by hand and added to the navigation view, so the sign-in button
        // and profile views are looked up in this header, not in the activity layout.
        View header = View.inflate(mContext,R.layout.header,null);
        navigationView.addHeaderView(header);
        navigationView.inflateMenu(R.menu.navi_menu);
        // Every branch returns false, so the tapped drawer item is not left shown as checked; the
        // drawer is closed before acting on the tap.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected( @NonNull MenuItem item) {
                int id = item.getItemId();
                drawerLayout.closeDrawers();
                if(id == R.id.setting){
                    startActivity(new Intent("com.sylavan.ingilizcekelimedefteri.SETTINGS"));
                    return false;
                } else if(id == R.id.about){
                    startActivity(new Intent("com.sylavan.ingilizcekelimedefteri.ABOUT"));
                    return false;
                } else if(id == R.id.exit){
                    finish();
                    return false;
                } else if (id == R.id.backup_drive){
                    backupDriveFrame();
                    return false;
                }

                return false;
            }
        });


        signInButton = header.findViewById(R.id.signInButton);
        userName = header.findViewById(R.id.userName);
        userMail = header.findViewById(R.id.userMail);
        profilePhoto = header.findViewById(R.id.profilePhoto);

        //Gerekli 5 tablo için gerekli nesneler tanımlanıyor.
        dataSourceHistory = new Data_source_History(mContext);
        dataSourceHistory.open();
        dataSourceReading = new data_source_reading(mContext);
        dataSourceReading.open();
        dataSourceNotes = new DataSourceNotes(mContext);
        dataSourceNotes.open();
        dataSourceLists = new Data_source_Lists(mContext);
        dataSourceLists.open();
        dataSourceWords = new Data_source(mContext);
        dataSourceWords.open();

        //Notlardaki yanlış yazılmış bir cümleyi düzeltir
        //fixingNoteFile daha önce kontrol edilmiş mi bakan bir boolean değerdir
        if (veri_sozluk.getBoolean("fixingNoteFile", true)){
            noteObj noteObj;
            // Each pass fetches a note containing the misspelt sentence and stops when the
            // returned note has empty content. The inner contains check breaks out when a returned
            // note lacks the exact phrase, because replacing would leave it unchanged and the same
            // note could be returned forever.
            while (!(noteObj = dataSourceNotes.getNoteByContaining("She haven't smoked")).
                    getContent().isEmpty()){
                if (noteObj.getContent().contains("She haven't smoked")){
                    noteObj.setContent(noteObj.getContent().replace("She haven't smoked", "She hasn't smoked"));
                    dataSourceNotes.updateNote(noteObj);
                } else break;
            }
            // Clearing the flag makes this one-time correction run only on the first start where
            // the flag is still at its default of true.
            editor_sozluk.putBoolean("fixingNoteFile", false);
            editor_sozluk.apply();
        }

        //Kayıtlı kullanıcı adı ve e-postası okunur; oturum açılmamışsa giriş butonu gösterilir.
        userNameString = veri_sozluk.getString(USER_NAME_SURNAME, "");
        userMailString = veri_sozluk.getString(USER_MAIL, "");
        // An empty stored email means no account has been linked yet, so the header shows the
        // sign-in button and not the name and email.
        if (userMailString.isEmpty())
            signInButton.setVisibility(View.VISIBLE);
        else {
            signInButton.setVisibility(View.GONE);
            userMail.setText(userMailString);
            userName.setText(userNameString);
        }

        //aşağıdaki kısım, aralık zamanlanmış sync işleminin çalışıp çalışmayacağına karar verir
        try {
            String dateString = veri_sozluk.getString("last_sync_date", "");
            if (!dateString.isEmpty()){
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                Date date = sdf.parse(dateString);
                // Whole days since the last sync, with the fraction dropped by integer division.
                // Example: 8.5 days gives 8, which triggers a sync under the weekly option (7),
                // while 6.9 days gives 6 and does not.
                long daysLast = (new Date().getTime() - date.getTime()) / (1000 * 60 * 60 * 24);
                // Option values map to intervals as 0 to 30 days, 1 to 7 days (the default), 2 to
                // 1 day, and 3 to disabled, which the -1 marker keeps from ever triggering.
                int syncInterval = veri_sozluk.getInt("syncRadioOption", 1);
                long numberOfDays = 0;
                switch (syncInterval){
                    case 0:
                        numberOfDays = 30;
                        break;
                    case 1:
                        numberOfDays = 7;
                        break;
                    case 2:
                        numberOfDays = 1;
                        break;
                    case 3:
                        numberOfDays = -1;
                        break;
                }
                // requestSignIn leads to handleSignInResult, which starts a backup straight away,
                // so reaching this call starts an automatic sync.
                if (numberOfDays != -1 && daysLast >= numberOfDays) requestSignIn();

            } else if (veri_sozluk.getInt("syncRadioOption", 1) != 3){
                //Kullanıcıyı sign_in işlemi gerçekleştirmesi için uyarıyoruz
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(getString(R.string.title_alert_request));
                alert.setMessage(getString(R.string.message_alert_request));
                alert.setPositiveButton(getString(R.string.common_signin_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestSignIn();
                    }
                });
                alert.setNeutralButton(getString(R.string.remind_me_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton(getString(R.string.dont_show), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing not to be shown again sets the interval to disabled, which
                        // stops both this prompt and the automatic sync on later starts.
                        editor_sozluk.putInt("syncRadioOption", 3);
                        editor_sozluk.commit();
                        Toast_goster(getString(R.string.sign_in_warn));
                    }
                });
                alert.create().show();
            }
        } catch (Exception ignore){ }

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSignIn();
            }
        });

        //ActiveServe ayarı kapalı değilse ve çalışmıyorsa başladığı kısım, çalışıyorsa dokunulmuyor
        if (veri_sozluk.getBoolean("service_calisiyormu", true)){
            if (!servisCalisiyormu()){
                try{
                    Intent intent = new Intent(getApplicationContext(), Clip_Service.class);
                    startService(intent);
                }catch (Exception ignore){}
            }
        }

        //ServiceOnNoti açıksa ve çalışmıyorsa
        if (veri_sozluk.getBoolean("serviceOnNoti", false)) {
            // isAlarmSet looks for a pending broadcast with the same request code 1 and receiver,
            // so an alarm armed here is found on the next start and not armed twice. The default
            // interval is 45 minutes.
            if (!isAlarmSet()) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, veri_sozluk.getInt("intervalNoti",45));

                Intent i = new Intent(context.getApplicationContext(), RecieverNotification.class);
                PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(),
                        1, i, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager)context.getSystemService(ALARM_SERVICE);
                // A single one-shot alarm that wakes the device at the computed wall-clock time.
                am.set(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(), pi);
            }
        }

        //viewPager'dayken sayfalar arasında geçişte switch'ler
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checked before hiding, so that a button visible on page 0 is remembered and
                // shown again when the user comes back to page 0.
                if ( !fabVis && add_fab.getVisibility() == View.VISIBLE)
                    fabVis = true;
                add_fab.hide();
                youGlishButton.setVisibility(View.GONE);
                // Resizes the ad spacer of the newly selected page, since each page has its own
                // spacer view.
                setHeight(position);
                if (position == 0 ){
                    if (fabVis) {
                        add_fab.show();
                        youGlishButton.setVisibility(View.VISIBLE);
                    }
                }
                // add_text stays null until the options menu is created, and the catch covers a
                // page change that happens before that.
                try {
                    if (position == 2){
                        add_text.setVisible(true);
                    } else {
                        add_text.setVisible(false);
                    }
                }catch (Exception ignore){}
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle of the pager hides the keyboard and closes the search field's
                // suggestion dropdown, so neither covers the next page.
                klavye_gizle();
                try {
                    oneFragment.ara_ekle.dismissDropDown();
                }catch (Exception ignore){}
            }
        });

        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
                mAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to run after layout, so the banner has been measured by the time
                        // setHeight reads its real height; the value 1 only marks that an ad
                        // exists.
                        adHeight = 1;
                        setHeight(viewPager.getCurrentItem());
                    }
                });
            };
        });
    }

    //metodumuz birden fazla sayıda fragmenti viewPager'ımıza atamak için yazdık
    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls fixes the page positions used elsewhere: 0 is the search
        // page, 1 uses TwoFragment.forAd1, and 2 shows the add_text menu item and uses
        // ThreeFragment.forAdd2.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        oneFragment = new OneFragment();
        // Gives the search fragment a direct reference back to this activity before it is
        // attached.
        oneFragment.mainActivity = this;
        adapter.addFragment(oneFragment, getString(R.string.ara));
        adapter.addFragment(new TwoFragment(), getString(R.string.calis));
        adapter.addFragment(new ThreeFragment(), getString(R.string.oku2));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of each belongs to page i;
     * addFragment must always add to both together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Cancelling the previous toast means rapid messages replace each other instead of queuing up.
     */
    void Toast_goster(String toast_yaz){
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), toast_yaz, Toast.LENGTH_SHORT);
        toast.show();
    }

    // Reklam yüklendikten sonra, seçili fragmentteki boşluğu reklamın yüksekliğine ayarlar.
    // Reklam yüklenene kadar adHeight 0 olduğu için hiçbir şey yapılmaz.
    void setHeight (int page){
        // Example: once a 50-pixel banner has loaded, selecting page 1 gives TwoFragment.forAd1 a
        // height of 50, while page 0 gets no spacer. Errors from fragment views that are not
        // created yet are swallowed.
        if (adHeight == 0) return;
        adHeight = mAdView.getHeight();
        try {
            LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
            switch (page) {
                case 0:
                    break;
                case 1:
                    TwoFragment.forAd1.setLayoutParams(layoutParams);
                    break;
                case 2:
                    ThreeFragment.forAdd2.setLayoutParams(layoutParams);
                    break;
            }
        }catch (Exception ignore){}
    }
    //Clip_Service'in çalışıp çalışmadığını kontrol eder
    public boolean servisCalisiyormu(){
        boolean serviceRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service and matches by fully qualified class name, stopping at the
        // first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Clip_Service.class.getName().equals(service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        return serviceRunning;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ana_menu, menu);
        // Kept so the page-change listener can show this item on page 2 only.
        add_text = menu.findItem(R.id.add_text);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //history adındaki kutucuk menudeki "geçmiş" seçeneğine basılınca açılacak
        if (id == R.id.history) {
            // The history is reloaded each time the dialog opens, and the adapter wraps this same
            // list, so removing from it and notifying updates the view.
            final List<String> histories_list  = dataSourceHistory.get_all_history();

            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                    ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT);
            ListView history = new ListView(context);
            history.setLayoutParams(params);
            final ArrayAdapter adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,histories_list);
            history.setAdapter(adapter);
            // geçmişteki bir kelimeye basılınca o kelime aranır.
            history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap searches the tapped entry again through GlobalUtils.
                        globalUtils.searchText(histories_list.get(position));
                }
            });
            history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    ListView list = new ListView(context);
                    final String[] secenekler = {getString(R.string.sil)};
                    list.setAdapter(new ArrayAdapter<>(context,android.R.layout.simple_list_item_1,secenekler));
                    builder.setView(list);
                    final AlertDialog alert = builder.create();
                    alert.show();
                     list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position2, long id2) {
                            if (position2 == 0){
                                // position comes from the long-pressed history row, and position2
                                // is the row in the one-item options list, where 0 is the delete
                                // option. The entry is removed from the table, the list and the
                                // view together.
                                dataSourceHistory.delete(histories_list.get(position));
                                histories_list.remove(position);
                                adapter.notifyDataSetChanged();
                                alert.dismiss();
                                Toast_goster(getString(R.string.silindi));
                            }
                        }
                    });
                    return true;
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.gecmis));
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.tamam),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            // An empty history shows only a message, with no clear button and no list view.
            if (histories_list.size() == 0)
            builder.setMessage(getString(R.string.gecmis_yok));
            else {
                builder.setNegativeButton(getString(R.string.temizle),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(getString(R.string.temizle));
                                builder.setMessage(getString(R.string.silinsinmi));
                                builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_red_500_48dp));
                                builder.setPositiveButton(getString(R.string.temizle),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                // Clears the whole history table; the history dialog
                                                // was already cancelled before this confirmation
                                                // opened.
                                                dataSourceHistory.delete_all();
                                                Toast_goster(getString(R.string.silindi));
                                            }
                                        });
                                builder.setNegativeButton(getString(R.string.vazgec),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.create().show();
                            }
                        });
                builder.setView(history);
            }

            gecmis_alert = builder.create();
            gecmis_alert.show();
        }
        //setting adındaki kutucuk menudeki "ayarlar" seçeneğine basılınca açılacak
        else if (id == R.id.setting) {
            Intent intent = new Intent("com.sylavan.ingilizcekelimedefteri.SETTINGS");
            startActivity(intent);
        }
        else if (id == R.id.backup_drive) {
            backupDriveFrame();
        }
        //add_text adındaki kutucuk menudeki "ekle" seçeneğine basılınca açılacak
        else if (id == R.id.add_text) {
            Intent intent = new Intent("com.sylavan.ingilizcekelimedefteri.ADD_TEXT");
            MainActivity.this.startActivity(intent);
        }
        //about adındaki kutucuk menudeki "hakkında" seçeneğine basılınca açılacak
        else if (id == R.id.about) {
            Intent intent = new Intent("com.sylavan.ingilizcekelimedefteri.ABOUT");
            startActivity(intent);
        }
        //notification adındaki kutucuk menudeki "bildirim" seçeneğine basılınca açılacak
        else if (id == R.id.notification) {
            Intent intent = new Intent("com.sylavan.ingilizcekelimedefteri.NOTIFICATION");
            startActivity(intent);
        }
        //exit adındaki kutucuk menudeki "çıkış" seçeneğine basılınca uygulama kapanır
        else if (id == R.id.exit) {
            finish();
        }
        else if (mToogle.onOptionsItemSelected(item)) {
            klavye_gizle();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void klavye_gizle(){
        //Klavyeyi gizleyen kod
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the search field's window token, so an uncreated fragment view raises an
            // exception that the catch swallows.
            imm.hideSoftInputFromWindow(oneFragment.ara_ekle.
                    getWindowToken(), 0);
        }catch (Exception ignore) {}
    }

    boolean isAlarmSet() {
        Intent intent = new Intent(getApplicationContext(), RecieverNotification.class);
        // FLAG_NO_CREATE returns null when no matching pending intent exists, which turns the
        // lookup into an "already scheduled" test.
        return PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before destruction so its window is not left attached
        // to a finished activity.
        if (progressDialog != null) if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // After these tables close, pending Drive callbacks see dataSourceReading.isOpen() return
        // false and stop through finishSync.
        try {
            dataSourceHistory.close();
            dataSourceReading.close();
            dataSourceNotes.close();
            dataSourceLists.close();
            dataSourceWords.close();
        } catch (Exception ignore) {

        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Any cancelled or failed sign-in for this request code shows the generic error toast.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                handleSignInResult(resultData);
            } else{
                Toast_goster(getString(R.string.g_error));
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    private void requestSignIn() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Sign-in is skipped while offline, and a toast asks for a connection.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {

                // Requests the email, which is used to tie the device to one account, and only the
                // Drive app-data scope.
                GoogleSignInOptions signInOptions =
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                                .build();
                client = GoogleSignIn.getClient(this, signInOptions);


                // The result comes back in onActivityResult under REQUEST_CODE_SIGN_IN.
                startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
            } else {
                Toast_goster(getString(R.string.internet_uyari));
            }
        } catch (Exception e) {
            // Error code 21 makes failureFunction dismiss the progress dialog and show the
            // try-again toast.
            failureFunction(21, e);
        }
    }

    private void handleSignInResult(Intent resultData) {
        GoogleSignIn.getSignedInAccountFromIntent(resultData)
                .addOnSuccessListener(googleAccount -> {
                    if (dataSourceReading.isOpen()) {
                        signInButton.setVisibility(View.GONE);
                        // On the first sign-in the account's email and name are stored and shown.
                        // Later sign-ins keep the stored values so they can be compared below.
                        if (userMailString.isEmpty()){
                            Toast_goster(getString(R.string.signedIn));
                            userMailString = googleAccount.getEmail();
                            userNameString = googleAccount.getDisplayName();
                            editor_sozluk.putString(USER_MAIL, googleAccount.getEmail());
                            editor_sozluk.putString(USER_NAME_SURNAME, googleAccount.getDisplayName());
                            editor_sozluk.commit();
                            userName.setText(googleAccount.getDisplayName());
                            userMail.setText(googleAccount.getEmail());
                        }
                        // Only the account first linked may sync. A different account is signed
                        // out and its stored identity removed; those removals are committed by the
                        // commit inside cleanSyncInfo, which also resets sync data and restarts
                        // the activity.
                        if (userMailString.equals(googleAccount.getEmail())) {
                            GoogleAccountCredential credential =
                                    GoogleAccountCredential.usingOAuth2(
                                            this, Collections.singleton(DriveScopes.DRIVE_APPDATA)
                                    );
                            credential.setSelectedAccount(googleAccount.getAccount());
                            Drive googleDriveService =
                                    new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                                            new GsonFactory(),
                                            credential)
                                            .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                                            .setApplicationName("Sylavan Vocabulary Notebook")
                                            .build();
                            mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                            signedIn = true;
                            // A successful sign-in immediately starts a backup, so each automatic
                            // sign-in also starts a sync.
                            backupButtonClick();
                        } else {
                            client.signOut();
                            editor_sozluk.remove(USER_MAIL);
                            editor_sozluk.remove(USER_NAME_SURNAME);
                            cleanSyncInfo();
                        }
                    } else {
                        finishSync();
                    }
                })
                .addOnFailureListener(exception -> {
                    // On failure the sign-in button is shown again so the user can retry.
                    signInButton.setVisibility(View.VISIBLE);
                });
    }

    /**
     * Builds the backup dialog. It shows the last sync date when one exists, checks the radio
     * button that matches the stored interval, saves each new choice as soon as it is made, and
     * starts a sync from its button.
     */
    void backupDriveFrame(){
        View backupDrive = View.inflate(context,R.layout.backup_to_drive,null);
        Button backupToDrive = backupDrive.findViewById(R.id.backup_to_drive);
        RadioGroup syncRadioGroup = backupDrive.findViewById(R.id.syncRadioGroup);
        TextView lastSyncTextView = backupDrive.findViewById(R.id.lastSyncTextView);

        String dateString = veri_sozluk.getString("last_sync_date", "");
        if (!dateString.isEmpty())
            lastSyncTextView.setText(getString(R.string.lastSyncDate)+" "+dateString);

        // Uses the same 0 to 3 codes as onCreate's interval check (month, week, day, disabled),
        // with 1 as the default.
        int syncInterval = veri_sozluk.getInt("syncRadioOption", 1);
        switch (syncInterval){
            case 0:
                syncRadioGroup.check(R.id.month);
                break;
            case 1:
                syncRadioGroup.check(R.id.week);
                break;
            case 2:
                syncRadioGroup.check(R.id.day);
                break;
            case 3:
                syncRadioGroup.check(R.id.disabled);
                break;
        }


        syncRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts at 1 so an unrecognised button id stores the weekly default.
                int syncInterval = 1;
                switch (checkedId){
                    case R.id.month:
                        syncInterval = 0;
                        break;
                    case R.id.week:
                        syncInterval = 1;
                        break;
                    case R.id.day:
                        syncInterval = 2;
                        break;
                    case R.id.disabled:
                        syncInterval = 3;
                        break;
                }
                editor_sozluk.putInt("syncRadioOption", syncInterval);
                editor_sozluk.commit();
            }
        });
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(getString(R.string.startSync));
        alert.setView(backupDrive);
        final AlertDialog alertBackup = alert.create();
        alertBackup.show();
        backupToDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupButtonClick();
                alertBackup.dismiss();
            }
        });
    }

    /**
     * Resets the word-upload cursor before anything else. When not signed in it requests sign-in,
     * and the sign-in success handler calls this method again.
     */
    void backupButtonClick(){
        syncListId = 0;
        if (signedIn){
            // A sync is already in progress, so a second one is refused with a toast.
            if (!canStartSync) {
                Toast_goster(getString(R.string.synchronizing));
                return;
            }
            canStartSync = false;
            // The dialog can be cancelled, but that only hides it; the Drive chain keeps running.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Starts asynchronously; the centred toast is shown at once, while the lock is still
            // being created.
            lockTheDriveAndStartSync();
            toastShowCenter(getString(R.string.checkingFiles).concat("\n\n").concat(getString(R.string.you_can_change)));
        } else requestSignIn();
    }

    /**
     * Lock handshake. A lock id kept from an earlier run is deleted first, and the method then
     * calls itself with the stored id cleared, which creates a fresh "lock" file. Its id and
     * modified time are recorded before checkModifiedAfterLastSync runs.
     */
    void lockTheDriveAndStartSync(){

        lockFileId = veri_sozluk.getString("lock_file_id","");
        if (lockFileId.isEmpty()){
            mDriveServiceHelper.createFile("lock")
                    .addOnSuccessListener(googleDriveFile -> {
                        lockFileId = googleDriveFile.getId();
                        lockFileModifiedTime = googleDriveFile.getModifiedTime().getValue();
                        if (dataSourceReading.isOpen()) {
                            editor_sozluk.putString("lock_file_id", lockFileId);
                            editor_sozluk.commit();
                            checkModifiedAfterLastSync();
                        } else {
                            finishSync();
                        }
                    })
                    .addOnFailureListener(exception -> {
                        failureFunction(21, exception);
                    });
        } else {
            mDriveServiceHelper.deleteFileForever(lockFileId)
                    .addOnSuccessListener(googleDriveFile -> {
                        if (dataSourceReading.isOpen()) {
                            editor_sozluk.remove("lock_file_id");
                            editor_sozluk.commit();
                            lockTheDriveAndStartSync();
                        } else {
                            finishSync();
                        }
                    })
                    .addOnFailureListener(exception -> {
                        // A failed delete is handled like a successful one: the stored id is
                        // dropped and a new lock is created.
                        editor_sozluk.remove("lock_file_id");
                        editor_sozluk.commit();
                        lockTheDriveAndStartSync();
                    });
        }
    }

    /**
     * Fetches another page of changed files, starting from the given time, and adds it to
     * filesToSave.
     */
    void getExtraFiles(String lastModified){
        mDriveServiceHelper.queryFilesAfterDate(lastModified)
                .addOnSuccessListener(fileList -> {
                    if (dataSourceReading.isOpen()) {
                        List<File> extraFiles = fileList.getFiles();
                        int fileSize = extraFiles.size();
                        if (fileSize > 0) {
                            filesToSave.addAll(extraFiles);
                        }
                        // A batch of more than 96 files makes another query start from the
                        // modified time of the batch's last file; a smaller batch ends paging and
                        // moves on to continueSync.
                        if (fileSize > 96) {
                            getExtraFiles(extraFiles.get(fileSize - 1).getModifiedTime().toString());
                        } else {
                            continueSync();
                        }
                    } else {
                        finishSync();
                    }
                })
                .addOnFailureListener(exception -> {
                    failureFunction(30, exception);
                });
    }

    void checkModifiedAfterLastSync() {
        // Without a stored "last_sync", this fixed early timestamp is used, so every file modified
        // after it is returned on the first sync.
        String checkLastModifiedDate = veri_sozluk.getString("last_sync", "2000-01-30T09:39:44.454Z");
        mDriveServiceHelper.queryFilesAfterDate(checkLastModifiedDate)
                .addOnSuccessListener(fileList -> {
                    if (dataSourceReading.isOpen()) {
                        filesToSave = fileList.getFiles();
                        if (filesToSave.size() > 96) {
                            getExtraFiles(filesToSave.get(filesToSave.size() - 1).getModifiedTime().toString());
                        } else {
                            continueSync();
                        }
                    } else {
                        finishSync();
                    }
                })
                .addOnFailureListener(exception -> {
                    failureFunction(1, exception);
                });
    }

    /**
     * One pass over filesToSave. It moves the "lists" file to the front so the list index is
     * applied before any word file, drops this device's own lock, decides against other devices'
     * locks, and uses up the account file. lockFileIdFound is set only when an account file is
     * seen.
     */
    void continueSync(){
        boolean lockFileIdFound = false;
        String accountFileId = veri_sozluk.getString("account_file_id","");
        int i = 0;
        while (i < filesToSave.size()){
            File f = filesToSave.get(i);
            if (f.getName().equals("lists")) {
                // Example: [a, b, lists, c] with i at 2 becomes [lists, a, b, c]. Then i++ moves
                // to c, because b, now at index 2, was already visited.
                File listsFile = f.clone();
                filesToSave.remove(i);
                filesToSave.add(0, listsFile);
            } else if (f.getName().equals("lock")) {
                // Removing without i++ is needed because the next element has shifted into index
                // i.
                if (f.getId().equals(lockFileId)) {
                    filesToSave.remove(i);
                    continue;
                }
                // Başka bir cihazın kilidi bizimkinden önce oluşturulmuşsa:
                // 10 dakikadan eskiyse silinir, değilse kendi kilidimiz kaldırılıp sync iptal edilir.
                if (f.getModifiedTime().getValue() <= lockFileModifiedTime) {
                    // A lock more than 600000 ms (10 minutes) older than this one is treated as
                    // stale and deleted, and the sync carries on.
                    if (lockFileModifiedTime - f.getModifiedTime().getValue() > 600000) {
                        filesToSave.remove(i);
                        mDriveServiceHelper.deleteFileForever(f.getId())
                                .addOnSuccessListener(googleDriveFile -> {
                                    if (!dataSourceReading.isOpen()) {
                                        finishSync();
                                    }
                                })
                                .addOnFailureListener(exception -> {
                                    failureFunction(24, exception);
                                });
                        continue;
                    }
                    // A recent, older lock wins, so this device deletes its own lock, resets the
                    // sync flags, tells the user to try again later, and abandons the pass with
                    // return.
                    mDriveServiceHelper.deleteFileForever(lockFileId)
                            .addOnSuccessListener(googleDriveFile -> {
                                if (dataSourceReading.isOpen()) {
                                    editor_sozluk.remove("lock_file_id");
                                    editor_sozluk.commit();
                                    syncListId = 0;
                                    if (progressDialog != null) progressDialog.dismiss();
                                    canStartSync = true;
                                    Toast_goster(getString(R.string.tryAgainLater));
                                } else {
                                    finishSync();
                                }
                            })
                            .addOnFailureListener(exception -> {
                                failureFunction(25, exception);
                            });
                    return;
                }
                // A lock newer than this device's loses and is simply dropped from the queue.
                filesToSave.remove(i);
                continue;
            } else if (f.getName().equals("account")){
                // The first account file seen is recorded as this device's account file and
                // removed from the queue.
                if (accountFileId.isEmpty()){
                    editor_sozluk.putString("account_file_id", f.getId());
                    editor_sozluk.commit();
                    filesToSave.remove(i);
                    accountFileId = f.getId();
                } else{
                    // An account file whose id differs from the stored one makes cleanSyncInfo
                    // wipe local sync data and restart the activity, which ends this pass.
                    if (!accountFileId.equals(f.getId())){
                        cleanSyncInfo();
                        return;
                    } else filesToSave.remove(i);
                }
                lockFileIdFound = true;
                continue;
            }
            i++;
        }

        // When no account file was among the changed files, one is created if no id is stored;
        // with an id stored, cleanSyncInfo runs instead.
        if (!lockFileIdFound){
            if (accountFileId.isEmpty()){
                createAccountFile();
            } else {
                cleanSyncInfo();
            }
            return;
        }
        // With nothing left to download, the sync goes straight to uploading; otherwise
        // manageDownloads applies the queue first.
        if (filesToSave.size() == 0){
            filesToSave = null;
            startUploading();
        } else manageDownloads();
    }

    /**
     * The new account file is added to filesToSave, and continueSync runs again, so it finds the
     * file, matches the id just stored, and sets lockFileIdFound.
     */
    void createAccountFile(){
        mDriveServiceHelper.createFile("account")
                .addOnSuccessListener(googleDriveFile -> {
                    if (dataSourceReading.isOpen()) {
                        editor_sozluk.putString("account_file_id", googleDriveFile.getId());
                        editor_sozluk.commit();
                        filesToSave.add(googleDriveFile);
                        continueSync();
                    } else {
                        finishSync();
                    }
                })
                .addOnFailureListener(exception -> {
                    failureFunction(26, exception);
                });
    }
    /**
     * Clears the sync markers in all four tables and every preference key starting with "version",
     * which covers the per-word-file versions and "version_drive_list". It then removes the stored
     * Drive ids, deletion sets and dates, closes the progress dialog, re-enables sync, and
     * restarts the activity so every in-memory field starts over.
     */
    void cleanSyncInfo(){
        dataSourceReading.cleanSyncInfo();
        dataSourceNotes.cleanSyncInfo();
        dataSourceWords.cleanSyncInfo();
        dataSourceLists.cleanSyncInfo();
        Map<String,?> keys = veri_sozluk.getAll();
        for(String key : keys.keySet()) {
            if (key.startsWith("version")) {
                editor_sozluk.remove(key);
            }
        }
        editor_sozluk.remove("last_sync_date");
        editor_sozluk.remove("deleted_lists");
        editor_sozluk.remove("version_drive_list");
        editor_sozluk.remove("last_sync");
        editor_sozluk.remove("account_file_id");
        editor_sozluk.remove("deleted_readings");
        editor_sozluk.remove("deleted_notes");
        editor_sozluk.remove("list_file_id");
        editor_sozluk.commit();
        version = 0;
        if (progressDialog != null )
            if (progressDialog.isShowing()) { progressDialog.dismiss(); progressDialog = null;}
        canStartSync = true;
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        return;
    }

    /**
     * Applies the head of the queue by its name: "r" for readings, "n" for notes, "lists" for the
     * list index, any name containing "w" for a word file, and anything else is skipped. Each
     * handler removes the head and calls back here, until the empty queue moves "last_sync"
     * forward to lastDate and starts the uploads.
     */
    void manageDownloads(){
        if (filesToSave.isEmpty()){
            DateTime last_sync = new DateTime(veri_sozluk.getString("last_sync", "2000-01-30T09:39:44.454Z"));
            if (last_sync.getValue() < lastDate.getValue()){
                editor_sozluk.putString("last_sync", lastDate.toStringRfc3339());
                editor_sozluk.commit();
            }
            startUploading();
        } else {
            File f = filesToSave.get(0);
            String fName = f.getName();
            if (fName.equals("r")) manageReading(f);
            else if (fName.equals("n")) manageNote(f);
            else if (fName.equals("lists")) manageList(f);
            else if (fName.contains("w")){
                // The list's Drive id comes after the first character. Example: "w3" gives 3. A
                // file whose list has no local row (id -1) is skipped through continueWords and
                // its content is not downloaded.
                if (dataSourceLists.getListByDriveId(
                        Integer.parseInt(fName.substring(1))).getId() == -1){
                    continueWords(f);
                } else manageWord(f);
            } else {
                filesToSave.remove(0);
                manageDownloads();
            }
        }
    }

    /**
     * Starred files are read as deleted remotely, so the local reading with that Drive id is
     * deleted. Otherwise the content is downloaded only when the local lookup has a sync value
     * above 0 and the id is not in "deleted_readings". Sync 1 overwrites the local title and
     * content; sync 2 looks for a local reading with the same title and content but no Drive id.
     */
    void manageReading(File f){
        if (f.getStarred()){
            dataSourceReading.deleteByDriveId(f.getId());
            filesToSave.remove(0);
            checkDate(f.getModifiedTime());
            manageDownloads();
        } else {
            final reading_obj reading = dataSourceReading.getReadingByDriveId(f.getId());
            deletedReadings = veri_sozluk.getStringSet("deleted_readings",
                    new HashSet<>());
            if (reading.getSync() > 0 && !deletedReadings.contains(f.getId())) {
                mDriveServiceHelper.readFileAsJSONArray(f.getId()).addOnSuccessListener(content -> {
                    if (dataSourceReading.isOpen()) {
                        if (reading.getSync() == 1) {
                            reading.setTitle(f.getDescription());
                            reading.setContent(content);
                            dataSourceReading.updateReadingSync(reading);
                        } else {
                            if (reading.getSync() == 2) {
                                reading_obj reading2 = dataSourceReading
                                        .getReadingByTitleAndContentNoDriveId(f.getDescription(),
                                                content);
                                // When the title-and-content lookup also returns sync 2, it is
                                // handled as "no local copy", and the file is added as a new
                                // reading with category 9. Otherwise the match found is linked to
                                // this Drive file.
                                if (reading2.getSync() == 2) {
                                    reading.setTitle(f.getDescription());
                                    reading.setContent(content);
                                    reading.setKat(9);
                                    reading.setDr_id(f.getId());
                                    reading.setSync(1);
                                    reading.setSort(f.getCreatedTime().getValue());
                                    dataSourceReading.addReadingAdvance(reading);
                                } else {
                                    reading2.setSync(1);
                                    reading2.setDr_id(f.getId());
                                    reading2.setSort(f.getCreatedTime().getValue());
                                    dataSourceReading.markSyncAndDriveId(reading2);
                                }
                            }
                        }
                        filesToSave.remove(0);
                        checkDate(f.getModifiedTime());
                        manageDownloads();
                    } else {
                        finishSync();
                    }
                }).addOnFailureListener(exception -> {
                    failureFunction(2, exception);
                });
            } else {
                // Readings with sync 0, or with an id waiting for deletion, skip the download but
                // still advance lastDate.
                filesToSave.remove(0);
                checkDate(f.getModifiedTime());
                manageDownloads();
            }
        }
    }

    /**
     * Works the same way as manageReading, but for notes: starred means deleted, sync 1
     * overwrites, sync 2 links a note with matching title and content or adds a new one, and the
     * creation time of the Drive file becomes the note's order.
     */
    void manageNote(File f){
        if (f.getStarred()){
            dataSourceNotes.deleteByDriveId(f.getId());
            filesToSave.remove(0);
            checkDate(f.getModifiedTime());
            manageDownloads();
        } else {
            final noteObj note = dataSourceNotes.getNoteByDriveId(f.getId());
            deletedNotes = veri_sozluk.getStringSet("deleted_notes",
                    new HashSet<>());
                if (note.getSync() > 0 && !deletedNotes.contains(f.getId())) {
                    mDriveServiceHelper.readFileAsJSONArray(f.getId()).addOnSuccessListener(content -> {
                        if (dataSourceReading.isOpen()) {
                            if (note.getSync() == 1) {
                                note.setTitle(f.getDescription());
                                note.setContent(content);
                                dataSourceNotes.updateNoteSync(note);
                            } else {
                                if (note.getSync() == 2) {
                                    noteObj noteObj2 = dataSourceNotes.getNoteByTitleAndContentNoDriveId(f.getDescription(), content);
                                    if (noteObj2.getSync() == 2) {
                                        note.setTitle(f.getDescription());
                                        note.setContent(content);
                                        note.setDr_id(f.getId());
                                        note.setSync(1);
                                        note.setOrder(f.getCreatedTime().getValue());
                                        dataSourceNotes.addNoteAdvance(note);
                                    } else {
                                        noteObj2.setOrder(f.getCreatedTime().getValue());
                                        noteObj2.setDr_id(f.getId());
                                        noteObj2.setSync(1);
                                        dataSourceNotes.markSyncAndDriveId(noteObj2);
                                    }
                                }
                            }
                            filesToSave.remove(0);
                            checkDate(f.getModifiedTime());
                            manageDownloads();
                        } else {
                            finishSync();
                        }
                    }).addOnFailureListener(exception -> {
                        failureFunction(3, exception);
                    });
                } else {
                    filesToSave.remove(0);
                    checkDate(f.getModifiedTime());
                    manageDownloads();
                }
        }
    }

    /**
     * The "lists" file stores rows of [driveId, name, version], where a negative version marks a
     * deleted list. The file's id is stored first when it differs from the saved one, because the
     * upload side reuses the id stored in "list_file_id".
     */
    void manageList(File f){
        String listFileId = veri_sozluk.getString("list_file_id", "");
        if (listFileId.isEmpty() || !listFileId.equals(f.getId())){
            listFileId = f.getId();
            editor_sozluk.putString("list_file_id", listFileId);
            editor_sozluk.commit();
        }
        mDriveServiceHelper.readFileAsJsonArrayList(listFileId).addOnSuccessListener(list -> {
            if (dataSourceReading.isOpen()) {
                // maxIndex holds the version from before the loop, so every row is compared with
                // the last applied version while version itself grows to the highest value seen.
                int maxIndex = version;
                deletedLists = veri_sozluk.getStringSet("deleted_lists", new HashSet<>());

                for (JSONArray array : list) {
                    try {
                        // Example: with version 4, row [2, "Verbs", 5] is applied because 5 > 4,
                        // row [3, "Old", -6] deletes local list 3 and its words because 6 > 4, and
                        // row [1, "A", 4] is ignored.
                        if (array.getInt(2) > maxIndex) {
                            if (array.getInt(2) > version) {
                                version = array.getInt(2);
                            }
                            list_obj list_obj = dataSourceLists.getListByDriveId(array.getInt(0));
                            // An unknown Drive id is linked to a local list with the same name, or
                            // added as a new list, unless that id is in "deleted_lists".
                            if (list_obj.getId() == -1) {
                                list_obj list_obj2 = dataSourceLists.getListByName(array.getString(1));
                                if (deletedLists.contains("" + array.getInt(0)))
                                    continue;

                                if (list_obj2.getId() == -1) {
                                    list_obj.setDr_id(array.getInt(0));
                                    list_obj.setList_name(array.get(1).toString());
                                    list_obj.setSync(1);
                                    dataSourceLists.addListAdvance(list_obj);
                                } else {
                                    list_obj2.setDr_id(array.getInt(0));
                                    list_obj2.setSync(1);
                                    dataSourceLists.markSyncAndDriveId(list_obj2);
                                }
                            } else {
                                // A known list is renamed from the file only when its sync value
                                // is 1. With another sync value it is marked as synced only when
                                // the names already match.
                                if (list_obj.getSync() == 1) {
                                    list_obj.setList_name(array.get(1).toString());
                                    dataSourceLists.updateListSync(list_obj);
                                } else if (list_obj.getList_name().equals(array.get(1).toString())) {
                                    dataSourceLists.updateListSync(list_obj);
                                }
                            }
                        } else if (array.getInt(2) * -1 > maxIndex) {
                            if (array.getInt(2) * -1 > version) {
                                version = array.getInt(2) * -1;
                            }
                            list_obj list_obj = dataSourceLists.getListByDriveId(array.getInt(0));
                            if (list_obj.getId() != -1) {
                                dataSourceLists.delete(list_obj);
                                dataSourceWords.delete_words_in_a_list(list_obj.getId());
                            }
                        }
                    } catch (Exception e) {
                        // A bad entry is reported, but the remaining entries are still applied and
                        // the sync still counts as running.
                        failureFunction(27, e);
                        canStartSync = false;
                    }
                }
                filesToSave.remove(0);
                // The raised version is saved, so the next download applies only rows with a
                // higher version.
                editor_sozluk.putInt("version_drive_list", version);
                editor_sozluk.commit();

                checkDate(f.getModifiedTime());
                manageDownloads();
            } else {
                finishSync();
            }
        }).addOnFailureListener(exception -> {
            failureFunction(4, exception);
        });
    }

    /**
     * Each word file holds rows of [word, definition, ezber, version], and a row's index is its
     * line number. Only rows newer than the per-file "version"+id preference (default -1, so
     * everything on the first download) are applied. The changes are collected into insert, update
     * and delete lists and written in one updateWordLists call.
     */
    void manageWord(File f){
        mDriveServiceHelper.readFileAsJsonArrayList(f.getId()).addOnSuccessListener(list -> {
            if (dataSourceReading.isOpen()) {
                int version = veri_sozluk.getInt("version" + f.getId(), -1);
                int lastVersion = -1;
                List<word_obj> updateWordList = new ArrayList<>();
                List<word_obj> insertWordList = new ArrayList<>();
                Set<Integer> deleteWordIdList = new HashSet<>();
                List<word_obj> wordList = dataSourceWords.getWordsByDriveId(f.getId());
                Set<Integer> deletedIntSet =
                        dataSourceWords.getDeletedWordsIntSet(f.getId());
                int listNumber = Integer.parseInt(f.getName()
                        .substring(1, f.getName().length()));
                // The list number from the file name is turned into a local list id, and a file
                // whose list is missing locally is skipped.
                int list_number_sql = dataSourceLists.getListByDriveId(listNumber).getId();
                if (list_number_sql == -1) {
                    continueWords(f);
                    return;
                }
                Map<String, word_obj> wordsInMap =
                        dataSourceWords.getWordsInMapByListNo(list_number_sql);
                // wordList is indexed by line, so a row index below this count refers to an
                // existing local word and a higher one is a new line.
                int totalElementNumberInWordList = wordList.size();
                int indice;
                for (indice = 0; indice < list.size(); indice++) {
                    try {
                        JSONArray array = list.get(indice);

                        if (array.getInt(3) > version) {
                            if (array.getInt(3) > lastVersion) lastVersion = array.getInt(3);
                            // Lines deleted locally are never overwritten. The local word is
                            // deleted only when the remote row also carries a negative ezber.
                            if (deletedIntSet.contains(indice)) {
                                if (indice < totalElementNumberInWordList &&
                                        array.getInt(2) < 0)
                                    deleteWordIdList.add(wordList.get(indice).getId());
                                continue;
                            }
                            int ezber = array.getInt(2);
                            if (ezber < 0) {
                                deleteWordIdList.add(wordList.get(indice).getId());
                            } else if (indice < totalElementNumberInWordList) {
                                word_obj liste = wordList.get(indice);
                                // Existing local words are overwritten only when their sync value
                                // is 1.
                                if (liste.getSync() == 1) {
                                    liste.setWord(array.getString(0));
                                    liste.setDef(array.getString(1));
                                    liste.setEzber(ezber);
                                    updateWordList.add(liste);
                                }
                            } else {
                                String word = array.getString(0);
                                word_obj word_obj2;
                                // A new line whose word and definition both match a local word in
                                // the same list is linked to it, and the map entry is removed so
                                // no second line can claim it; otherwise a new synced word is
                                // inserted at this line.
                                if (wordsInMap.containsKey(word) &&
                                        (word_obj2 = wordsInMap
                                                .get(word)).getDef()
                                        .equals(array.getString(1))) {
                                    word_obj2.setEzber(array.getInt(2));
                                    word_obj2.setLineNumber(indice);
                                    word_obj2.setDr_id(f.getId());
                                    word_obj2.setSort(f.getCreatedTime().getValue());
                                    word_obj2.setSync(1);
                                    updateWordList.add(word_obj2);
                                    wordsInMap.remove(word);
                                } else {
                                    insertWordList.add(new word_obj(0, list_number_sql, word,
                                            array.getString(1), ezber, 1, f.getId(), indice,
                                            f.getCreatedTime().getValue()));
                                }
                            }
                        }
                    } catch (Exception ignore) {}
                }
                dataSourceWords.updateWordLists(insertWordList, updateWordList,
                        deleteWordIdList);
                // The highest row version seen is stored so later downloads start after it.
                if (lastVersion > version){
                    editor_sozluk.putInt("version" + f.getId(), lastVersion);
                    editor_sozluk.commit();
                }
                continueWords(f);
            } else {
                finishSync();
            }
        }).addOnFailureListener(exception -> {
            failureFunction(5, exception);
        });
    }

    /**
     * Shared end of a word-file step. It pops the head, saves the current list version, advances
     * lastDate, and moves to the next file.
     */
    void continueWords(File f){
        filesToSave.remove(0);
        editor_sozluk.putInt("version_drive_list", version);
        editor_sozluk.commit();
        checkDate(f.getModifiedTime());
        manageDownloads();
    }

    void checkDate(DateTime dateTime){
        // Keeps the newest modified time among the downloaded files.
        if (lastDate.getValue() < dateTime.getValue()) lastDate = dateTime;
    }

    /**
     * The upload order is fixed: unsynchronized readings, deleted readings, notes, deleted notes,
     * lists, words, deleted words, and then endSync. Each step calls the next when its queue is
     * empty.
     */
    void startUploading(){
        unsynchronizedReadings = dataSourceReading.getAllUnsynchronizedReadings();
        uploadUnsynchronizedReadings();
    }

    void uploadUnsynchronizedReadings(){
        if (unsynchronizedReadings.isEmpty()){
            unsynchronizedReadings = null;
            deletedReadings = veri_sozluk.getStringSet("deleted_readings",
                    new HashSet<>());
            deleteReadings();
        } else {
            final reading_obj reading = unsynchronizedReadings.get(0);
            String drId = reading.getDr_id();
            // A reading with no Drive id gets a new "r" file with its title as the description. If
            // it was deleted locally during the upload, the new Drive id goes into
            // "deleted_readings", so deleteReadings removes it later in the same sync.
            if (drId.isEmpty()){
                mDriveServiceHelper.createFileWithNameContentAndDescription("r", reading.getTitle(),
                        reading.getContent()).addOnSuccessListener(googleDriveFile -> {
                    if (dataSourceReading.isOpen()) {
                        reading.setSort(googleDriveFile.getCreatedTime().getValue());
                        reading.setSync(1);
                        reading.setDr_id(googleDriveFile.getId());
                        if (dataSourceReading.exist(reading.getId())) {
                            dataSourceReading.markSyncAndDriveId(reading);
                        } else {
                            deletedReadings = veri_sozluk.getStringSet("deleted_readings",
                                    new HashSet<>());
                            deletedReadings.add(googleDriveFile.getId());
                            editor_sozluk.putStringSet("deleted_readings", deletedReadings);
                        }
                        // "last_sync" moves to each upload's modified time, so the next
                        // changed-files query starts after this device's own writes.
                        editor_sozluk.putString("last_sync",
                                googleDriveFile.getModifiedTime().toStringRfc3339());
                        editor_sozluk.commit();
                        unsynchronizedReadings.remove(0);
                        uploadUnsynchronizedReadings();
                    } else {
                        finishSync();
                    }
                }).addOnFailureListener(exception -> {
                    failureFunction(6, exception);
                });
            } else {
                mDriveServiceHelper.saveFileWithNameContentAndDescription(reading.getDr_id(), "r",
                        reading.getTitle(), reading.getContent()).addOnSuccessListener(googleDriveFile -> {
                    if (dataSourceReading.isOpen()) {
                        reading.setSync(1);
                        reading.setDr_id(googleDriveFile.getId());
                        dataSourceReading.markSyncAndDriveId(reading);
                        editor_sozluk.putString("last_sync",
                                googleDriveFile.getModifiedTime().toStringRfc3339());
                        editor_sozluk.commit();
                        unsynchronizedReadings.remove(0);
                        uploadUnsynchronizedReadings();
                    } else {
                        finishSync();
                    }
                }).addOnFailureListener(exception -> {
                    failureFunction(7, exception);
                });
            }
        }
    }
    /**
     * Deletes one id per round trip, taking the first one from the set's iterator. Each success
     * removes the id from the set, saves it, and calls this method again; an empty set moves on to
     * notes.
     */
    void deleteReadings(){
        if (deletedReadings.isEmpty()){
            deletedReadings = null;
            unsynchronizedNotes = dataSourceNotes.getAllUnsynchronizedNotes();
            uploadUnsynchronizedNotes();
        } else {
            final String drID = deletedReadings.iterator().next();
            mDriveServiceHelper.deleteFile("r", drID).addOnSuccessListener(googleDriveFile -> {
                if (dataSourceReading.isOpen()) {
                    editor_sozluk.putString("last_sync", googleDriveFile.getModifiedTime().toStringRfc3339());
                    deletedReadings.remove(drID);
                    editor_sozluk.putStringSet("deleted_readings", deletedReadings);
                    editor_sozluk.commit();
                    deleteReadings();
                } else {
                    finishSync();
                }
            }).addOnFailureListener(exception -> {
                failureFunction(8, exception);
            });
        }
    }
    /**
     * Mirrors uploadUnsynchronizedReadings for "n" files, using "deleted_notes" for notes that
     * disappear locally during their upload.
     */
    void uploadUnsynchronizedNotes(){
        if (unsynchronizedNotes.isEmpty()) {
            unsynchronizedNotes = null;
            deletedNotes = veri_sozluk.getStringSet("deleted_notes",
                    new HashSet<>());
            deleteNotes();
        } else {
            final noteObj note = unsynchronizedNotes.get(0);
            String drId = note.getDr_id();
            if (drId.isEmpty()) {
                mDriveServiceHelper.createFileWithNameContentAndDescription("n", note.getTitle(),
                        note.getContent()).addOnSuccessListener(googleDriveFile -> {
                    if (dataSourceReading.isOpen()) {
                        note.setSync(1);
                        note.setDr_id(googleDriveFile.getId());
                        note.setOrder(googleDriveFile.getCreatedTime().getValue());
                        if (dataSourceNotes.exist(note.getId())) {
                            dataSourceNotes.markSyncAndDriveId(note);
                        } else {
                            deletedNotes = veri_sozluk.getStringSet("deleted_notes",
                                    new HashSet<>());
                            deletedNotes.add(googleDriveFile.getId());
                            editor_sozluk.putStringSet("deleted_notes", deletedNotes);
                        }
                        editor_sozluk.putString("last_sync",
                                googleDriveFile.getModifiedTime().toStringRfc3339());
                        editor_sozluk.commit();
                        unsynchronizedNotes.remove(0);
                        uploadUnsynchronizedNotes();
                    } else {
                        finishSync();
                    }
                }).addOnFailureListener(exception -> {
                    failureFunction(9, exception);
                });
            } else {
                mDriveServiceHelper.saveFileWithNameContentAndDescription(note.getDr_id(), "n",
                        note.getTitle(), note.getContent()).addOnSuccessListener(googleDriveFile -> {
                    if (dataSourceReading.isOpen()) {
                        note.setSync(1);
                        note.setDr_id(googleDriveFile.getId());
                        dataSourceNotes.markSyncAndDriveId(note);
                        editor_sozluk.putString("last_sync",
                                googleDriveFile.getModifiedTime().toStringRfc3339());
                        editor_sozluk.commit();
                        unsynchronizedNotes.remove(0);
                        uploadUnsynchronizedNotes();
                    } else {
                        finishSync();
                    }
                }).addOnFailureListener(exception -> {
                    failureFunction(10, exception);
                });
            }
        }
    }
    /**
     * After the last pending note deletion, the unsynchronized lists are loaded and the list
     * upload starts.
     */
    void deleteNotes(){
        if (deletedNotes.isEmpty()){
            unsynchronizedLists = dataSourceLists.getAllUnsynchronizedLists();
            deletedNotes = null;
            uploadUnsynchronizedLists();
        } else {
            final String drID = deletedNotes.iterator().next();
            mDriveServiceHelper.deleteFile("n", drID).addOnSuccessListener(googleDriveFile -> {
                if (dataSourceReading.isOpen()) {
                    editor_sozluk.putString("last_sync", googleDriveFile.getModifiedTime().toStringRfc3339());
                    deletedNotes.remove(drID);
                    editor_sozluk.putStringSet("deleted_notes", deletedNotes);
                    editor_sozluk.commit();
                    deleteNotes();
                } else {
                    finishSync();
                }
            }).addOnFailureListener(exception -> {
                failureFunction(11, exception);
            });
        }
    }
    /**
     * Finds the "lists" file by name, or creates one if none exists, stores its id, and re-enters
     * uploadUnsynchronizedLists, which now has an id to read.
     */
    void getListsFileId(){

        mDriveServiceHelper.queryFilesForFilename("lists").addOnSuccessListener(fileList -> {
            if (dataSourceReading.isOpen()) {
                if (fileList.getFiles().isEmpty()) {
                    mDriveServiceHelper.createFile("lists").addOnSuccessListener(googleDriveFile -> {
                        if (dataSourceReading.isOpen()) {
                            editor_sozluk.putString("list_file_id", googleDriveFile.getId());
                            editor_sozluk.putString("last_sync",
                                    googleDriveFile.getModifiedTime().toStringRfc3339());
                            editor_sozluk.commit();
                            uploadUnsynchronizedLists();
                        } else {
                            finishSync();
                        }
                    }).addOnFailureListener(exception -> {
                        failureFunction(31, exception);
                    });
                } else {
                    editor_sozluk.putString("list_file_id", fileList.getFiles().get(0).getId());
                    editor_sozluk.commit();
                    uploadUnsynchronizedLists();
                }
            } else {
                finishSync();
            }
        }).addOnFailureListener(exception -> {
            failureFunction(12, exception);
        });
    }

    /**
     * Skips to words when no list changed and none was deleted. Otherwise it reads the whole list
     * file, updates it in memory, and writes it back under a version one higher than the stored
     * one.
     */
    void uploadUnsynchronizedLists(){
        deletedLists = veri_sozluk.getStringSet("deleted_lists", new HashSet<>());
        if (unsynchronizedLists.isEmpty() && deletedLists.isEmpty()){
            bigestListId = dataSourceLists.get_last_id();
            uploadUnsynchronizedWords();
        } else {
            String listFileId = veri_sozluk.getString("list_file_id", "");
            if (listFileId.isEmpty()) {
                getListsFileId();
            } else {
                mDriveServiceHelper.readFileAsJsonArrayList(listFileId).addOnSuccessListener(list -> {
                    if (dataSourceReading.isOpen()) {
                        int size = unsynchronizedLists.size(), listDrId;
                        version = veri_sozluk.getInt("version_drive_list", 0) + 1;
                        for (int i = 0; i < size; i++) {
                            JSONArray new_liste;
                            list_obj liste = unsynchronizedLists.get(i);
                            if ((listDrId = liste.getDr_id()) == -1) {
                                new_liste = new JSONArray();
                                // A list's Drive id is its row index. Example: a file with 3 rows
                                // gives a new list the id 3 and appends [3, name, v].
                                new_liste.put(list.size());
                                new_liste.put(liste.getList_name());
                                new_liste.put(version);
                                liste.setDr_id(list.size());
                                list.add(new_liste);
                            } else {
                                // An existing list's row is replaced at its own index, so every
                                // other list keeps its position and id.
                                list.remove(listDrId);
                                new_liste = new JSONArray();
                                new_liste.put(listDrId);
                                new_liste.put(liste.getList_name());
                                new_liste.put(version);
                                list.add(listDrId, new_liste);
                            }
                            liste.setSync(1);
                        }
                        for (String deletedList : deletedLists) {
                            int dr_id = Integer.parseInt(deletedList);
                            JSONArray oldList = list.get(dr_id);
                            JSONArray new_liste = new JSONArray();
                            try {
                                new_liste.put(oldList.get(0));
                                new_liste.put(oldList.get(1));
                                // A deleted list keeps its id and name, and its version is written
                                // negated, which manageList on other devices reads as a deletion.
                                new_liste.put(version * -1);
                                list.remove(dr_id);
                                list.add(dr_id, new_liste);
                            } catch (Exception ignore) {}
                        }
                        mDriveServiceHelper.saveFileFromJsonArrayList(listFileId, list, "").addOnSuccessListener(googleDriveFile -> {
                            if (dataSourceReading.isOpen()) {
                                // This new set replaces the old "deleted_lists", whose entries
                                // have just been written. It collects lists that vanished locally
                                // during the upload so they are marked deleted on the next sync.
                                Set<String> deletedLists = new HashSet<>();
                                for (list_obj liste : unsynchronizedLists) {
                                    if (dataSourceLists.exist(liste.getId())) {
                                        dataSourceLists.markSyncAndDriveId(liste);
                                    } else {
                                        deletedLists.add(liste.getDr_id() + "");
                                    }
                                }
                                editor_sozluk.putString("last_sync",
                                        googleDriveFile.getModifiedTime().toStringRfc3339());
                                editor_sozluk.putInt("version_drive_list", version);
                                editor_sozluk.putStringSet("deleted_lists", deletedLists);
                                editor_sozluk.commit();
                                bigestListId = dataSourceLists.get_last_id();
                                uploadUnsynchronizedWords();
                            } else {
                                finishSync();
                            }
                        }).addOnFailureListener(exception -> {
                            failureFunction(13, exception);
                        });
                    } else {
                        finishSync();
                    }
                }).addOnFailureListener(exception -> {
                    failureFunction(14, exception);
                });
            }
        }
    }

    /**
     * Walks local list ids from syncListId to bigestListId. The first list that has unsynchronized
     * words and a Drive id hands them to synchronizeGivenWordList and returns. When that finishes
     * it calls back here, and the cursor already points past that list. After the scan, deleted
     * words are pushed file by file through readAndUpdateWords with an empty word list, until none
     * remain.
     */
    void uploadUnsynchronizedWords(){
        for (; syncListId <= bigestListId; ) {
            final List<word_obj> wordList = dataSourceWords.getAllUnsynchronizedWordsInAList(syncListId);
            ++syncListId;
            if (wordList.size() == 0) continue;
            if (dataSourceLists.get_list_from_id(syncListId - 1).getDr_id() > -1) {
                synchronizeGivenWordList(wordList);
                return;
            }
        }

        List<word_obj> wordsToDelete = dataSourceWords.getDeletedWords("");
        if (!wordsToDelete.isEmpty()){
            readAndUpdateWords(wordsToDelete.get(0).getDr_id(), new ArrayList<>());
            return;
        }
        endSync();
    }

    /**
     * Deletes the lock and records the finish time as "dd.MM.yyyy HH:mm", the format that onCreate
     * parses for the interval check and the backup dialog shows.
     */
    void endSync(){
        mDriveServiceHelper.deleteFileForever(lockFileId).addOnSuccessListener(googleDriveFile -> {
            syncListId = 0;
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            editor_sozluk.putString("last_sync_date",sdf.format(cal.getTime()));
            editor_sozluk.remove("lock_file_id");
            editor_sozluk.commit();
            if (progressDialog != null) progressDialog.dismiss();
            canStartSync = true;
            toastShowCenter(getString(R.string.completedSync));
        }).addOnFailureListener(exception -> {
            failureFunction(23, exception);
        });
    }

    /**
     * Used when the activity closed mid-sync. It re-enables sync and tries to delete the lock,
     * ignoring the result.
     */
    void finishSync(){
        canStartSync = true;
        if (!lockFileId.isEmpty())
            mDriveServiceHelper.deleteFileForever(lockFileId)
                    .addOnSuccessListener(googleDriveFile -> {
                    })
                    .addOnFailureListener(exception -> {
                    });
    }

    /**
     * Handles the words of one list, keyed by the head word. A word with a Drive id has its file
     * updated. A word without one goes to the newest file named "w" plus the list's Drive id, or
     * to a new file when there is none or when the newest file's description starts with 100.
     */
    void synchronizeGivenWordList(List<word_obj> wordList){
        if (wordList.isEmpty()){
            uploadUnsynchronizedWords();
            return;
        }
        word_obj word = wordList.get(0);
        String dr_id = word.getDr_id();
        if (dr_id.isEmpty()){
            String fName = "w" + dataSourceLists.get_list_from_id(word.getList_no()).getDr_id();
            mDriveServiceHelper.queryFilesForFilename(fName)
                    .addOnSuccessListener(fileList -> {
                        if (dataSourceReading.isOpen()) {
                            File latest = new File();
                            // An early baseline time, so any existing file's creation time is
                            // later and becomes the latest file.
                            latest.setCreatedTime(new DateTime("2000-01-30T09:39:44.454Z"));
                            for (File f : fileList.getFiles()) {
                                if (f.getCreatedTime().getValue() > latest.getCreatedTime().getValue()) {
                                    latest = f.clone();
                                }
                            }
                            boolean createNew = fileList.getFiles().size() == 0;

                            try {
                                if (!createNew) {
                                    JSONArray jArray = new JSONArray(latest.getDescription());
                                    if (jArray.getInt(0)==100) createNew = true;
                                }
                            } catch (Exception e){
                                failureFunction(28, e);
                                // A description that cannot be parsed is reported, and the choice
                                // made so far is kept.
                                canStartSync = false;
                            }
                            if (createNew) {
                                createWordList(wordList, fName);
                            } else {
                                updateWordList(wordList, latest);
                            }
                        } else {
                            finishSync();
                        }
                    })
                    .addOnFailureListener(exception -> {
                        failureFunction(15, exception);
                    });
        } else {
            readAndUpdateWords(dr_id, wordList);
        }
    }
    void readAndUpdateWords(String dr_id, List<word_obj> wordList){
        mDriveServiceHelper.readFileAsJsonArrayList(dr_id).addOnSuccessListener(list -> {
            if (dataSourceReading.isOpen()) {
                Pair<List<word_obj>, Integer> pair = getWordsToSavedList(wordList, 100, -1);
                updateJsonArrayListCheckingWordList(list, pair.first, dr_id);
                Pair<List<word_obj>, Integer> pair2 = Pair.create(new ArrayList<>(), 0);
                if (list.size() < 100) {
                    pair2 = getWordsToSavedList(wordList, 100 - list.size(),
                            list.size(), "");
                    list.addAll(wordListToJSONArrayList(pair2.first, dr_id));
                }
                int kelimeSayisi = 0,ezberlenenSayisi = 0;
                try {
                    for (JSONArray array : list) {

                        int dogruMu = array.getInt(2);
                        if (dogruMu != -1) {
                            kelimeSayisi++;
                            if (dogruMu == 1) ezberlenenSayisi++;
                        }
                    }
                } catch (Exception ignore){ }
                // The description is [rows, rows not marked -1, rows with ezber 1];
                // synchronizeGivenWordList and updateWordList read it to decide capacity.
                JSONArray description = new JSONArray();
                description.put(list.size());
                description.put(kelimeSayisi);
                description.put(ezberlenenSayisi);
                Pair<List<word_obj>, Integer> finalPair = pair2;
                mDriveServiceHelper.saveFileFromJsonArrayList(dr_id, list, description.toString()).addOnSuccessListener(googleDriveFile -> {
                    if (dataSourceReading.isOpen()) {
                        // Both groups of words are marked as synced to this file, and the per-file
                        // version is raised to match the version written into the rows. The method
                        // then recurses with whatever words are left.
                        dataSourceWords.markAllElementsSyncAndDrId(pair.first,
                                googleDriveFile.getId(), googleDriveFile.getCreatedTime().getValue());
                        dataSourceWords.markAllElementsSyncAndDrId(finalPair.first,
                                googleDriveFile.getId(), googleDriveFile.getCreatedTime().getValue());
                        dataSourceWords.deleteWordsByDriveId(googleDriveFile.getId());
                        editor_sozluk.putString("last_sync", googleDriveFile.getModifiedTime().toStringRfc3339());
                        int version = veri_sozluk.getInt("version" + googleDriveFile.getId(), 0) + 1;
                        editor_sozluk.putInt("version" + googleDriveFile.getId(), version);
                        editor_sozluk.commit();
                        synchronizeGivenWordList(wordList);
                    } else {
                        finishSync();
                    }
                }).addOnFailureListener(exception -> {
                    failureFunction(16, exception);
                });
            } else {
                finishSync();
            }
        }).addOnFailureListener(exception -> {
            failureFunction(17, exception);
        });
    }

    void createWordList(List<word_obj> wordList, String fName){
        if (wordList.isEmpty()){
            uploadUnsynchronizedWords();
            return;
        }
        String new_dr_id = wordList.get(0).getDr_id();
        if (!new_dr_id.isEmpty()){
            synchronizeGivenWordList(wordList);
            return;
        }
        Pair<List<word_obj>, Integer> pair = getWordsToSavedList(wordList, 100, 0);
        List<JSONArray> listToSave = wordListToJSONArrayList(pair.first, "");
        JSONArray description = new JSONArray();
        description.put(listToSave.size());
        description.put(listToSave.size());
        description.put(pair.second);
        mDriveServiceHelper.createFileFromJsonArrayList(fName, description.toString(), listToSave)
                .addOnSuccessListener(googleDriveFile -> {
                    if (dataSourceReading.isOpen()) {
                        dataSourceWords.markAllElementsSyncAndDrId(pair.first, googleDriveFile.getId(),
                                googleDriveFile.getCreatedTime().getValue());
                        editor_sozluk.putString("last_sync", googleDriveFile.getModifiedTime().toStringRfc3339());
                        editor_sozluk.commit();
                        createWordList(wordList, fName);
                    } else {
                        finishSync();
                    }
                }).addOnFailureListener(exception -> {
                    failureFunction(18, exception);
                });
    }
    /**
     * Appends up to 100 minus count new words to an existing file, numbering them from the current
     * row count. It then updates the three description counters and hands any remaining words to
     * createWordList under the same name. Example: a count of 98 leaves room for 2 words.
     */
    void updateWordList(List<word_obj> wordList, File f){
        if (wordList.isEmpty()){
            uploadUnsynchronizedWords();
            return;
        }
        String new_dr_id = wordList.get(0).getDr_id();
        if (!new_dr_id.equals("")){
            synchronizeGivenWordList(wordList);
            return;
        }
        mDriveServiceHelper.readFileAsJsonArrayList(f.getId()).addOnSuccessListener(list -> {
            if (dataSourceReading.isOpen()) {
                int count, unknown, known;
                try {
                    JSONArray jsonArray = new JSONArray(f.getDescription());
                    count = jsonArray.getInt(0);
                    unknown = jsonArray.getInt(1);
                    known = jsonArray.getInt(2);
                    Pair<List<word_obj>, Integer> pair = getWordsToSavedList(wordList, 100 - count, list.size());
                    count = count + pair.first.size();
                    unknown = unknown + pair.first.size();
                    known = known + pair.second;
                    list.addAll(wordListToJSONArrayList(pair.first, f.getId()));
                    JSONArray description = new JSONArray();
                    description.put(count);
                    description.put(unknown);
                    description.put(known);
                    mDriveServiceHelper.saveFileFromJsonArrayList(f.getId(), list, description.toString()).addOnSuccessListener(googleDriveFile -> {
                        if (dataSourceReading.isOpen()) {
                            dataSourceWords.markAllElementsSyncAndDrId(pair.first, googleDriveFile.getId(),
                                    googleDriveFile.getCreatedTime().getValue());
                            editor_sozluk.putString("last_sync",
                                    googleDriveFile.getModifiedTime().toStringRfc3339());
                            int version = veri_sozluk.getInt("version" + googleDriveFile.getId(), 0) + 1;
                            editor_sozluk.putInt("version" + googleDriveFile.getId(), version);
                            editor_sozluk.commit();
                            createWordList(wordList, f.getName());
                        } else {
                            finishSync();
                        }
                    }).addOnFailureListener(exception -> {
                        failureFunction(19, exception);
                    });
                } catch (Exception e){
                    failureFunction(29, e);
                }
            } else {
                finishSync();
            }
        }).addOnFailureListener(exception -> {
            failureFunction(20, exception);
        });
    }

    /**
     * Replaces each given word's row at its line number with a row stamped with the file's next
     * version. For a named file, it also rewrites the rows of locally deleted words with ezber -1,
     * keeping their word and definition.
     */
    void updateJsonArrayListCheckingWordList(List<JSONArray> list, List<word_obj> wordList,
                                             String fId){
        int version = 0;
        if (!fId.isEmpty())
            version = veri_sozluk.getInt("version" + fId, 0) + 1;
        if (!wordList.isEmpty()){
            for (word_obj word : wordList){
                list.remove(word.getLineNumber());
                JSONArray array = new JSONArray();
                array.put(word.getWord());
                array.put(word.getDef());
                array.put(word.getEzber());
                array.put(version);
                list.add(word.getLineNumber(), array);
            }
        }
        if (!fId.isEmpty()){
            List<word_obj> wordsToDelete = dataSourceWords.getDeletedWords(fId);
            for (word_obj word : wordsToDelete){
                try {
                    int lineNumber = word.getLineNumber();
                    JSONArray oldWord = list.get(lineNumber);
                    JSONArray newWord = new JSONArray();
                    newWord.put(oldWord.get(0).toString());
                    newWord.put(oldWord.get(1).toString());
                    newWord.put(-1);
                    newWord.put(version);
                    list.remove(lineNumber);
                    list.add(lineNumber, newWord);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Moves up to limit words whose Drive id equals the first word's from wordList into a new
     * list. This changes the caller's list, and i advances only on a non-match because removal
     * shifts the next word into place. Consecutive line numbers are assigned unless lineNumber is
     * -1, and the second value counts words with ezber 1.
     */
    Pair<List<word_obj>,Integer> getWordsToSavedList(List<word_obj> wordList, int limit, int
            lineNumber){
        if (wordList.isEmpty()) return Pair.create(wordList, 0);
        int knownCount = 0;
        String fId = wordList.get(0).getDr_id();
        List<word_obj> listExtracted = new ArrayList<>();
        for (int i = 0; i < wordList.size() && listExtracted.size() < limit; ){
            word_obj word = wordList.get(i);
            if (word.getDr_id().equals(fId)){
                if (word.getEzber() == 1) knownCount++;
                if (lineNumber != -1) {
                    word.setLineNumber(lineNumber);
                    lineNumber++;
                }
                listExtracted.add(word);
                wordList.remove(i);
            } else {
                i++;
            }
        }
        return Pair.create(listExtracted, knownCount);
    }
    /**
     * Same extraction, but it matches the given fId instead of the first word's id;
     * readAndUpdateWords passes "" to collect words that have no file yet.
     */
    Pair<List<word_obj>, Integer> getWordsToSavedList(List<word_obj> wordList, int limit,
                                                      int lineNumber, String fId){
        if (wordList.isEmpty()) return Pair.create(wordList, 0);
        int knownCount = 0;
        List<word_obj> listExtracted = new ArrayList<>();
        for (int i = 0; i < wordList.size() && listExtracted.size() < limit; ){
            word_obj word = wordList.get(i);
            if (word.getDr_id().equals(fId)){
                if (word.getEzber() == 1) knownCount++;
                if (lineNumber != -1) {
                    word.setLineNumber(lineNumber);
                    lineNumber++;
                }
                listExtracted.add(word);
                wordList.remove(i);
            } else {
                i++;
            }
        }
        return Pair.create(listExtracted, knownCount);
    }
    /**
     * Converts words to rows of [word, definition, ezber, version], where version is the file's
     * stored version plus one, or 0 for a file not yet created.
     */
    List<JSONArray> wordListToJSONArrayList(List<word_obj> wordList, String fId){
        List<JSONArray> list = new ArrayList<>();
        int version = 0;
        if (!fId.isEmpty()) version = veri_sozluk.getInt("version" + fId, 0) + 1;
        for (int i = 0; i < wordList.size(); i++) {
            JSONArray array = new JSONArray();
            word_obj word = wordList.get(i);
            array.put(word.getWord());
            array.put(word.getDef());
            array.put(word.getEzber());
            array.put(version);
            list.add(array);
        }
        return list;
    }
    /**
     * Re-enables sync for any error. Code 21 with the dialog showing closes it with a try-again
     * toast. Other codes put "Error code: n" in the dialog title, and network errors (unknown host
     * or timeout) close it with a connection warning.
     */
    void failureFunction(int errorNo, Exception exception){
        canStartSync = true;
        if (progressDialog != null) {
            if (errorNo == 21 && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast_goster(getString(R.string.tryAgainLater));
            } else {
                progressDialog.setTitle("Error code: " + errorNo);
                progressDialog.setCancelable(true);
                if (exception.toString().contains("UnknownHostException") || exception.toString().contains("Timeout")) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        toastShowCenter(getString(R.string.internet_uyari));
                    }
                }
            }
        }
    }
    /**
     * Same cancel-and-replace behaviour as Toast_goster, with the toast centred horizontally.
     */
    void toastShowCenter(String toast_yaz) {
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), toast_yaz, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * With "exit_by_back_key" off, back first returns to page 0. On page 0 with at least two
     * searches, it removes the last one and runs the previous one again. Example: [a, b, c]
     * searches "b" and leaves [a, b]; fewer than two entries exits normally.
     */
    @Override
    public void onBackPressed() {
        boolean exitByBackKey = veri_sozluk.getBoolean("exit_by_back_key", true);
        if (exitByBackKey) super.onBackPressed();
        else {
            int page = viewPager.getCurrentItem();
            if (page != 0) viewPager.setCurrentItem(0);
            else if (tempHistory.size() < 2) super.onBackPressed();
            else {
                String search = tempHistory.get(tempHistory.size() - 2);
                tempHistory.remove(tempHistory.size() - 1);
                oneFragment.ara_ekle.setText(search);
                oneFragment.arama_resmi.setVisibility(View.VISIBLE);
                oneFragment.search_button.performClick();
            }
        }
    }
}
