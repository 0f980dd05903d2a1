/*
 * Hosts the settings screen, where each toggle or spinner writes to the private preferences file
 * "dosya_sozluk" and updates the matching views at once. attachBaseContext reads the stored
 * language choice before any view exists, and onCreate reads the stored theme before inflating the
 * layout; both need a restart to change, so their handlers finish and relaunch the same intent.
 * The copy toggle starts or stops Clip_Service, and the heads-up and instant-translate rows are
 * enabled only while that service runs. Sign-out checks connectivity, launches the sign-in client
 * for a result, and then clears the stored account keys and ends the process.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.Locale;

public class Settings extends AppCompatActivity {
    /**
     * Theme code stored under "theme": 0 selects the dark style, any other value keeps the
     * manifest theme; the default is 1.
     */
    int theme=1;
    Toolbar toolbar;
    ActionBar actionBar;
    Button koyu_button,kopyala_button,headsup_button,instantlyButton,iletisim_button,degerlendir_button,paylas_button,logoutButton,exitByBackButton;
    CheckBox koyu_check,kopyala_check,headsup_check,instantlyCheck,exitByBackCheck;
    RelativeLayout headsup_relative,instantlyRelative;
    Spinner langSpinner;
    /**
     * Opened in updateBaseContextLocale and opened again in onCreate; both times it is the same
     * private file named by filename.
     */
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    GlobalUtils globalUtils;
    GoogleSignInClient client;
    /**
     * Preference file name shared by every read and write in this activity.
     */
    static final String filename="dosya_sozluk";
    /**
     * Request code passed to startActivityForResult in requestSignOut and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_OUT=2;
    /**
     * Public preference keys for the signed-in account; an empty or missing USER_MAIL value is
     * treated as signed out.
     */
    public static String USER_MAIL="USER_MAIL",USER_NAME_SURNAME="USER_NAME_SURNAME";
    /**
     * Mirrors "exit_by_back_key" so the button can flip it without re-reading preferences.
     */
    boolean exitByBack;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be swapped here, before the base context is attached, because resources
        // resolved later in onCreate use this context.
        super.attachBaseContext(updateBaseContextLocale(newBase));
        //newBase içeriğine göre bir base context yolluyoruz
    }

    /**
     * Maps the stored spinner position to a context. Position 0 keeps the system language; 1
     * forces English only when the system locale string contains "tr"; 2 forces Turkish only when
     * it does not. For example, a system locale "tr_TR" with position 1 gives an English context,
     * while "en_US" with position 1 returns the context unchanged.
     */
    private Context updateBaseContextLocale(Context context) {
        //Bu metod değişken context i yeni bir context e dönüştürmek için kullanılacak
        veri_sozluk=context.getSharedPreferences(filename,MODE_PRIVATE);
        // Read straight from preferences because this runs before onCreate, so no field holds the
        // choice yet.
        int which=veri_sozluk.getInt("lang_spinner",0);
        if(which==0) //eğer hiç bir şey yapmadıysak in a base context gönderdik
            return context;
        if(which==1){ //eğer kullanıcı ing seçeneğini seçtiyse
            // Any exception leaves the incoming context as it is, so a failed switch falls back to
            // the system language.
            try{
                if(Resources.getSystem().getConfiguration().locale.toString().contains("tr")){ //mevcut dil tr ise bak
                        Locale locale = Locale.ENGLISH; //locale yi değişkene verdik
                        Locale.setDefault(locale); //varsayılan locale yi ayarladık
                    // Above API 24 a new configuration context is returned; at 24 and below the
                    // existing resources are mutated in place and execution falls through to the
                    // final return.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) { //sdk versiyonu 24 ten büyük ise
                        return updateResourcesLocale(context, locale); //bir locale güncelle metedou kullanıldı
                    } else
                        context = updateResourcesLocaleLegacy(context, locale); //24 ve altı için
                }
            }catch (Exception e){

            }
        }
        else if(which==2){
            try{
                if(!Resources.getSystem().getConfiguration().locale.toString().contains("tr")){ //mevcut dil tr değilse bak
                        Locale locale = new Locale("tr","TR"); //locale yi değişkene verdik
                        Locale.setDefault(locale); //varsayılan locale yi ayarladık
                    // Same API split as the English branch: the newer path returns a fresh
                    // context, the legacy path changes the current one.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) { //sdk versiyonu 24 ten büyük ise
                        return updateResourcesLocale(context, locale); //bir locale güncelle metedou kullanıldı
                    } else
                        context = updateResourcesLocaleLegacy(context, locale); //24 ve altı için
                }
            }catch (Exception e){

            }
        }
        return context;
    }

    /**
     * The annotation matches the caller's check, which admits only SDK versions above N, that is
     * 25 and up.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1) //bu method yukarıda sadece 25 ve üstünde çağrılıyor
    private Context updateResourcesLocale(Context context,Locale locale){
        // Copies the current configuration so the original context's resources stay untouched;
        // only the returned context carries the new locale.
        Configuration configuration=new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
    /**
     * Writes the locale into the live Configuration object of these resources and pushes it back
     * with updateConfiguration; the same context is returned, now showing the new language.
     */
    private Context updateResourcesLocaleLegacy(Context context,Locale locale){
        Resources resources=context.getResources();
        Configuration configuration=resources.getConfiguration();
        configuration.locale=locale;
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         // Bundle daha önceki durumu geri yüklemek iyin kullanılıyor. Normalde memory ye atıyoruz fakat bu uzun süreli olmayacak
        veri_sozluk=getSharedPreferences(filename,MODE_PRIVATE);
        // Read before super.onCreate because setTheme only takes effect if it is called before the
        // views are inflated.
        theme=veri_sozluk.getInt("theme",1);
        if(theme==0)
            setTheme(R.style.MyDarkMaterialTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        editor_sozluk=veri_sozluk.edit();
        // Shared helper for toasts and locale changes used by several handlers below.
        globalUtils=new GlobalUtils(this);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar=getSupportActionBar();
        // Shows the up arrow; its click reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        koyu_button=findViewById(R.id.koyu_button);
        kopyala_button=findViewById(R.id.kopyala_button);
        headsup_button=findViewById(R.id.headsup_button);
        instantlyButton=findViewById(R.id.instantly_button);
        iletisim_button=findViewById(R.id.iletisim_button);
        degerlendir_button=findViewById(R.id.degerlendir_button);
        paylas_button=findViewById(R.id.paylas_button);
        logoutButton=findViewById(R.id.logout_buton);
        exitByBackButton=findViewById(R.id.exit_by_back_button);

        koyu_check=findViewById(R.id.koyu_check);
        kopyala_check=findViewById(R.id.kopyala_check);
        headsup_check=findViewById(R.id.headsup_check);
        instantlyCheck=findViewById(R.id.instantly_check);
        exitByBackCheck=findViewById(R.id.exit_by_back_check);

        headsup_relative=findViewById(R.id.headsup_relative);
        instantlyRelative=findViewById(R.id.instantly_relative);
        langSpinner=findViewById(R.id.lang_spinner);

        if(theme==0)  //according of theme
            koyu_check.setChecked(true);
        // The copy checkbox shows whether Clip_Service is really running, not a stored flag; the
        // dependent options read their stored values only in that case.
        if(servisCalisiyormu()) {
            kopyala_check.setChecked(true);
            if(veri_sozluk.getBoolean("headsup",true))
                headsup_check.setChecked(true);
            if(veri_sozluk.getBoolean("instantly_translate_key",false))
                instantlyCheck.setChecked(true);
        }else{
            // With the service stopped, both dependent rows are dimmed to a third of full opacity
            // and made non-clickable, the same state the copy button sets when it stops the
            // service.
            headsup_relative.setAlpha((float) 0.3333333333);
            instantlyRelative.setAlpha((float) 0.3333333333);
            headsup_button.setClickable(false);
            instantlyButton.setClickable(false);
            headsup_check.setClickable(false);
            instantlyCheck.setClickable(false);
        }
        // Above Android P, meaning API 29 and later, the copy section is hidden. The warning
        // dialog appears only if the stored flag says the service had been turned on, and the flag
        // is then cleared, so the dialog shows at most once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            if(veri_sozluk.getBoolean("service_calisiyormu",false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dikkat));
                builder.setMessage(getString(R.string.android_10_copy_warn));
                builder.setPositiveButton(getString(R.string.tamam), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            findViewById(R.id.copy_settings_linear).setVisibility(View.GONE);
            editor_sozluk.putBoolean("service_calisiyormu",false);
            editor_sozluk.apply();
        }

        // Defaults to true when the key has never been written.
        exitByBack=veri_sozluk.getBoolean("exit_by_back_key",true);
        exitByBackCheck.setChecked(exitByBack);
        exitByBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes synchronously with commit, then syncs the checkbox to the new value.
                exitByBack=!exitByBack; //ters çevirdik
                editor_sozluk.putBoolean("exit_by_back_key",exitByBack);
                editor_sozluk.commit();
                exitByBackCheck.setChecked(exitByBack);
            }
        });
        koyu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between 0 and 1 and stores the result. The activity is then finished and
                // relaunched with its own intent, so onCreate reads the new theme before
                // setContentView.
                if(theme==0){
                    theme=1;
                    editor_sozluk.putInt("theme",theme);
                    koyu_check.setChecked(false);
                    editor_sozluk.commit();
                }
                else{
                    theme=0;
                    editor_sozluk.putInt("theme",theme);
                    koyu_check.setChecked(true);
                    editor_sozluk.commit();
                }
                Intent intent=getIntent();
                finish();
                startActivity(intent);
            }
        });

        kopyala_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts on the running state reported by ActivityManager rather than on the
                // checkbox. Stopping also unchecks and locks both dependent rows; starting
                // restores their opacity and re-checks them from their stored values, defaulting
                // to true for heads-up and false for instant translation.
                if(servisCalisiyormu()){
                    Intent intent=new Intent(getApplicationContext(),Clip_Service.class);
                    stopService(intent);
                    kopyala_check.setChecked(false);
                    editor_sozluk.putBoolean("service_calisiyormu",false);
                    editor_sozluk.commit();
                    headsup_relative.setAlpha((float) 0.3333333333);
                    instantlyRelative.setAlpha((float) 0.3333333333);
                    headsup_check.setChecked(false);
                    instantlyCheck.setChecked(false);
                    headsup_button.setClickable(false);
                    instantlyButton.setClickable(false);
                    headsup_check.setClickable(false);
                    instantlyCheck.setClickable(false);
                }
                else{
                    Intent intent=new Intent(getApplicationContext(),Clip_Service.class);
                    startService(intent);
                    kopyala_check.setChecked(true);
                    editor_sozluk.putBoolean("service_calisiyormu",true);
                    editor_sozluk.commit();
                    headsup_relative.setAlpha(1);
                    instantlyRelative.setAlpha(1);
                    headsup_button.setClickable(true);
                    instantlyButton.setClickable(true);
                    if(veri_sozluk.getBoolean("headsup",true))
                        headsup_check.setChecked(true);
                    if(veri_sozluk.getBoolean("instantly_translate_key",false))
                        instantlyCheck.setChecked(true);
                }
            }
        });
        headsup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the copy service is off. Otherwise it flips the stored "headsup"
                // value, which defaults to true, and mirrors it on the checkbox.
                if(kopyala_check.isChecked()){
                    if(veri_sozluk.getBoolean("headsup",true)){
                        headsup_check.setChecked(false);
                        editor_sozluk.putBoolean("headsup",false);
                        editor_sozluk.commit();
                    }
                    else {
                        headsup_check.setChecked(true);
                        editor_sozluk.putBoolean("headsup",true);
                        editor_sozluk.commit();
                    }
                }
            }
        });
        instantlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the heads-up toggle but for "instantly_translate_key", whose
                // default is false.
                if(kopyala_check.isChecked()){
                    if(veri_sozluk.getBoolean("instantly_translate_key",false)){
                        instantlyCheck.setChecked(false);
                        editor_sozluk.putBoolean("instantly_translate_key",false);
                        editor_sozluk.commit();
                    }
                    else {
                        instantlyCheck.setChecked(true);
                        editor_sozluk.putBoolean("instantly_translate_key",true);
                        editor_sozluk.commit();
                    }
                }
            }
        });
        iletisim_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // ACTION_SENDTO with an empty mailto URI limits the chooser to mail apps;
                    // recipient and subject travel as extras. Any failure, such as no app able to
                    // handle the intent, is shown as a toast.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    startActivity(intent);
                }catch (Exception e){
                    globalUtils.showToast(e.toString());
                }
            }
        });
        degerlendir_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the app's store page with ACTION_VIEW; failures are ignored without
                    // feedback.
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sylavan.ingilizcekelimedefteri"));
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });
        paylas_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Shares the store link as plain text through a chooser titled with the share
                    // string.
                    Intent intent= new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.sylavan.ingilizcekelimedefteri");
                    startActivity(Intent.createChooser(intent,getString(R.string.paylas)));
                }catch (Exception e){
                    globalUtils.showToast(e.toString());
                }
            }
        });
        // Adapter positions line up with the stored "lang_spinner" codes read in
        // updateBaseContextLocale: 0 system, 1 English, 2 Turkish.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.lang_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langSpinner.setAdapter(adapter);
        // Selecting the stored position first means the initial selection callback carries a value
        // equal to the stored one, so the guard below ignores it and no restart loop starts.
        langSpinner.setSelection(veri_sozluk.getInt("lang_spinner",0));
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change is saved. A non-null configuration from globalUtils.setLocale
                // is handed to onConfigurationChanged, which restarts the activity; a null one
                // restarts it directly, so either way attachBaseContext runs again with the new
                // choice.
                if(veri_sozluk.getInt("lang_spinner",0)!=position){
                    editor_sozluk.putInt("lang_spinner",position);
                    editor_sozluk.apply();
                    Configuration configuration=globalUtils.setLocale(position,true);
                    if(configuration!=null)
                        onConfigurationChanged(configuration);
                    else{
                        Intent intent=getIntent();
                        finish();
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Without a stored mail address the logout row is dimmed and disabled; the click handler
        // also checks the address again before showing its confirmation dialog.
        if(veri_sozluk.getString(USER_MAIL,"").isEmpty()){//kullanıcı giriş yapmadıysa logout butonunu kapattık
            logoutButton.setClickable(false);
            findViewById(R.id.logout_relative).setAlpha((float) 0.3);
        }
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!veri_sozluk.getString(USER_MAIL,"").isEmpty()) { //kullanıcı giriş yaptığında logout butonu çalışacak
                    AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
                    builder.setTitle(getString(R.string.dikkat));
                    builder.setMessage(getString(R.string.logoutWarn));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestSignOut();
                        }
                    });
                    // The negative button has an empty listener, so choosing it only closes the
                    // dialog.
                    builder.setNegativeButton(getString(R.string.vazgec), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow is treated like the back key, and super still receives the item afterwards.
        if(item.getItemId()==android.R.id.home) //eğer toolbar daki geri (home) tuşuna bastıysa
            onBackPressed() ;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Compares each running service's class name with Clip_Service's fully qualified name, so the
     * answer reflects the system's actual state even if the stored flag disagrees.
     * Integer.MAX_VALUE asks for the complete list.
     */
    public boolean servisCalisiyormu(){ //servis çalışıyormu onunu bulduk
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Clip_Service.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    private void requestSignOut() {
        try {

            // Proceeds only when the active network exists and is connected or connecting;
            // otherwise a warning toast appears and nothing else happens.
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            boolean isConnected = false;
            if (networkInfo != null && networkInfo.isConnectedOrConnecting())
                isConnected = true;
            if (isConnected) {
                // The client is built with email and the app-data Drive scope and kept in the
                // client field, because onActivityResult calls signOut on this same instance.
                GoogleSignInOptions signInOptions =
                        new GoogleSignInOptions
                                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                                .build();
                client = GoogleSignIn.getClient(this, signInOptions);
                // The result is handled in onActivityResult().
                startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_OUT);
            } else {
                globalUtils.showToast(getString(R.string.internet_uyari));
            }
        } catch (Exception e) {
            // Any exception during setup is shown as a toast with a fixed code and the exception
            // text.
            globalUtils.showToast("code: " + 21 + "\n" + e.toString());
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE_SIGN_OUT) {
            // Runs only for this request code with RESULT_OK and non-null data; a cancelled flow
            // keeps the stored account. The keys are removed and the toast shown right away, while
            // process exit waits for signOut to complete and then 2000 ms more on the main looper,
            // giving the toast time on screen.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The process ends once the sign-out has finished and the toast has had its time.
                client.signOut().addOnCompleteListener(task -> new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 2000));
                editor_sozluk.remove(USER_MAIL);
                editor_sozluk.remove(USER_NAME_SURNAME);
                editor_sozluk.commit();
                globalUtils.showToast(getString(R.string.logoutToast));
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Also called directly by the language spinner. It applies the new configuration to the
        // base context's resources and then relaunches the activity with its own intent, so every
        // string reloads in the chosen language before the confirmation toast appears.
        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics()); //activite açılırken Locale si değişen bir sistemin resourcelarını güncelledik
        Intent intent=getIntent();
        finish();
        startActivity(intent);
        globalUtils.showToast(getString(R.string.toast_lang_change));
    }
}
