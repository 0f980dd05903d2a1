/*
 * Builds the about screen and applies the language chosen in the app's settings. attachBaseContext
 * runs before onCreate and swaps in a context whose locale may be forced to English or Turkish.
 * onCreate applies the dark theme when it is stored, sets the toolbar as the action bar with an up
 * arrow and prints the version text. The up arrow is routed to the normal back behaviour.
 */
package com.sylavan.ingilizcekelimedefteri.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sylavan.ingilizcekelimedefteri.R;

import java.util.Locale;

public class About_Activity extends AppCompatActivity {
    //Dil ayarı
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Returns the context unchanged unless a stored choice differs from the phone language. Value
     * 0 keeps the system language. On a phone whose locale string contains "tr", only 1 forces
     * English. On any other phone, only 2 forces Turkish. Example: a phone on "tr_TR" with choice
     * 2 gets a null locale and the original context.
     */
    private Context updateBaseContextLocale(Context context) {

        // The activity is not attached yet at this point, so the preferences are read through the
        // context that is passed in.
        veri_sozluk = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        int lang = veri_sozluk.getInt("lang_spinner", 0);

        if(lang == 0)return context;

        try{
            Locale locale;
            String phoneLang = Resources.getSystem().getConfiguration().locale.toString();
            if (phoneLang.contains("tr")) {//Telefonun dili türkçe
                locale = (lang ==1) ? Locale.ENGLISH:null;
            } else {//Telefonun dili türkçe değil
                locale = (lang ==2) ? new Locale("tr", "TR"):null;

            }
            if(locale == null)return context;

            // setDefault changes the default Locale for the whole process, which also affects
            // formatting done outside these resources.
            Locale.setDefault(locale);

            // Above API 24, a new configuration context is returned. Otherwise the legacy path
            // changes the existing Resources in place and hands back the same context.
            if (Build.VERSION.SDK_INT > 24) {
                return updateResourcesLocale(context, locale);
            }
            return updateResourcesLocaleLegacy(context, locale);

        }catch (Exception e){
            return context;
        }
    }
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // The configuration is copied so the original context's resources keep their own settings.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The legacy path writes straight into the Resources' live configuration object, which
        // updateConfiguration then applies.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    Context context;
    Toolbar toolbar;
    Toast toast;
    ActionBar actionBar;
    //Dosya ile ilgili
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    static final String filename = "dosya_sozluk";
    /**
     * The 0 here is replaced in onCreate, where a missing key reads as 1.
     */
    int theme = 0;

    TextView versionInfoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        veri_sozluk = getSharedPreferences(filename, Context.MODE_PRIVATE);
        theme = veri_sozluk.getInt("theme",1);
        // Only the dark style is set explicitly; otherwise the manifest theme stays. It must come
        // before super.onCreate to take effect.
        if(theme == 0)setTheme(R.style.MyDarkMaterialTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        context = this;
        //Üst bar ayarları
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar set just above, so the up arrow appears on it.
        actionBar.setDisplayHomeAsUpEnabled(true);
        //Toast ayarı
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        versionInfoTextView = findViewById(R.id.version_info);
        // The resource string is used as a format pattern and the fixed version literal is put
        // into it.
        versionInfoTextView.setText(String.format(getString(R.string.version), "2.7.3"));
    }

    //Toast gösterilir
    void Toast_goster(String metin){
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), metin, Toast.LENGTH_SHORT);
        toast.show();
    }

    //Geri çıkış
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item runs the same path as the back button, and the result from the
        // superclass is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
