/*
 * Robolectric tests that drive the Settings and About screens through their real views and check
 * the results in three places: the "dosya_sozluk" preferences, the intents and services the
 * activities start or stop, and the dialogs and toasts they show. Several tests follow a restart
 * by building a new activity from the intent the finishing one started, and then read the new
 * activity's views. That shows what the user would see after the restart. The prefs field opens
 * the same private file the screens write, so a value read right after a click is what the screen
 * saved.
 */
package com.sylavan.ingilizcekelimedefteri;

import static com.sylavan.ingilizcekelimedefteri.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.sylavan.ingilizcekelimedefteri.activities.About_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The Settings screen and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The store page that both the rate action and the share action must carry, so one constant
     * checks both.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.sylavan.ingilizcekelimedefteri";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("dosya_sozluk", Context.MODE_PRIVATE);

    /**
     * Menu item, Settings, dark theme, back to MainActivity: the whole path is replayed so the
     * colour check at the end covers the theme MainActivity applies after restarting itself.
     */
    @Test
    public void darkThemeRestartsMainActivityInTheDarkTheme() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.setting);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // Resolving through the package manager proves that the menu's intent reaches the Settings
        // activity declared in the manifest, not just any intent.
        assertEquals(Settings.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // Pausing and stopping main here lets main.restart() below replay the user's return to it,
        // which is when it notices the changed theme and relaunches itself.
        main.pause().stop();
        Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
        settings.findViewById(R.id.koyu_button).performClick();
        // The default of 1 makes the check fail if nothing was written; the dark button stores 0
        // under "theme".
        assertEquals(0, prefs.getInt("theme", 1));
        assertTrue(settings.isFinishing());
        // Settings finished and started a fresh copy of itself; building that copy shows the dark
        // box ticked after the relaunch.
        Settings again = Robolectric.buildActivity(Settings.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.koyu_check)).isChecked());

        main.restart();
        assertTrue(main.get().isFinishing());
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // Comparing the resolved colorPrimary with the dark primary colour proves that the
        // relaunched MainActivity took the dark theme, not only that the preference changed.
        assertEquals(ContextCompat.getColor(app, R.color.primary_dark), colorPrimary(dark));
    }

    @Test
    public void choosingTurkishRestartsSettingsInTurkishAndSystemTakesEffectOnTheAppsRestart() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("Dark theme", text(settings, R.id.koyu_button));
        ((Spinner) settings.findViewById(R.id.lang_spinner)).setSelection(2);
        // The spinner reports a selection through the message queue, so the test idles before
        // reading the stored index.
        idle();
        // The default 0 differs from the expected 2, so a missing write is caught.
        assertEquals(2, prefs.getInt("lang_spinner", 0));
        Settings turkish = Robolectric.buildActivity(Settings.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Koyu tema", text(turkish, R.id.koyu_button));
        // An About screen built after the change also comes up in Turkish, so the language choice
        // reaches other activities, not just Settings.
        assertEquals("Sürüm 2.7.3", text(Robolectric.buildActivity(About_Activity.class).setup().get(), R.id.version_info));

        ((Spinner) turkish.findViewById(R.id.lang_spinner)).setSelection(0);
        // Going back to index 0 (the system language) does not relaunch Settings. It finishes
        // Settings and shows a toast saying the change applies when the app restarts.
        idle();
        assertEquals(0, prefs.getInt("lang_spinner", 2));
        assertTrue(turkish.isFinishing());
        // The expected text is read from the Turkish activity's own resources, so the check holds
        // whatever the translation says.
        assertEquals(turkish.getString(R.string.toast_lang_change), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The qualifier runs the test with a Turkish device locale, so the labels start in Turkish
     * before any choice is made.
     */
    @Test
    @Config(qualifiers = "tr-rTR")
    public void choosingEnglishOnATurkishPhoneRestartsSettingsInEnglish() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("Koyu tema", text(settings, R.id.koyu_button));
        ((Spinner) settings.findViewById(R.id.lang_spinner)).setSelection(1);
        idle();
        Settings english = Robolectric.buildActivity(Settings.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Dark theme", text(english, R.id.koyu_button));
        assertEquals("Version 2.7.3", text(Robolectric.buildActivity(About_Activity.class).setup().get(), R.id.version_info));
    }

    /**
     * A saved "service_calisiyormu" of true makes Settings show a one-time warning, hide the copy
     * options and clear the flag. Because the flag is then false, a second Settings shows no
     * warning.
     */
    @Test
    public void fromAndroid10OnTheCopySearchOptionsAreHiddenAfterAOneTimeWarning() {
        prefs.edit().putBoolean("service_calisiyormu", true).commit();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        AlertDialog warn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.android_10_copy_warn), ((TextView) warn.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.copy_settings_linear).getVisibility());
        assertFalse(prefs.getBoolean("service_calisiyormu", true));

        // Resetting the shadow drops the first dialog, so a null latest dialog after the rebuild
        // means no new warning appeared.
        ShadowDialog.reset();
        Robolectric.buildActivity(Settings.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theCopySearchSwitchStartsAndStopsTheServiceAndItsOptionsWorkOnlyWhileItIsOn() {
        // What the (on Android 10 and later hidden) buttons do on earlier versions.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        CheckBox copy = settings.findViewById(R.id.kopyala_check), headsUp = settings.findViewById(R.id.headsup_check),
                instantly = settings.findViewById(R.id.instantly_check);
        // Before the copy service is on, the instant-translate button changes neither its box nor
        // its preference.
        settings.findViewById(R.id.instantly_button).performClick();
        assertFalse(instantly.isChecked());
        assertFalse(prefs.getBoolean("instantly_translate_key", false));

        settings.findViewById(R.id.kopyala_button).performClick();
        // Turning the copy search on starts Clip_Service and ticks the heads-up box by default
        // along with the service flag.
        assertEquals(Clip_Service.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
        assertTrue(copy.isChecked() && headsUp.isChecked() && prefs.getBoolean("service_calisiyormu", false));
        settings.findViewById(R.id.headsup_button).performClick();
        settings.findViewById(R.id.instantly_button).performClick();
        assertFalse(headsUp.isChecked() || prefs.getBoolean("headsup", true));
        assertTrue(instantly.isChecked() && prefs.getBoolean("instantly_translate_key", false));

        // To decide whether to stop the service, Settings asks ActivityManager which services are
        // running. Robolectric reports none unless told, so Clip_Service is listed before the
        // second click.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Clip_Service.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        settings.findViewById(R.id.kopyala_button).performClick();
        assertEquals(Clip_Service.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        assertFalse(copy.isChecked() || headsUp.isChecked() || instantly.isChecked());
        assertFalse(prefs.getBoolean("service_calisiyormu", true));
        // Turning the service off unticks all three boxes, but the instant-translate preference
        // stays true.
        assertTrue(prefs.getBoolean("instantly_translate_key", false));
    }

    @Test
    public void backExitsTheAppOnlyWhileExitOnBackIsOn() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Exit-on-back starts ticked; one click turns both the box and "exit_by_back_key" off.
        assertTrue(((CheckBox) settings.findViewById(R.id.exit_by_back_check)).isChecked());
        settings.findViewById(R.id.exit_by_back_button).performClick();
        assertFalse(((CheckBox) settings.findViewById(R.id.exit_by_back_check)).isChecked());
        assertFalse(prefs.getBoolean("exit_by_back_key", true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // From page 2 with the option off, back returns the pager to page 0 and keeps the activity
        // open.
        pager.setCurrentItem(2);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());

        // The same MainActivity instance finishes once the key is true, so it reads the preference
        // on each back press, not only at creation.
        prefs.edit().putBoolean("exit_by_back_key", true).commit();
        pager.setCurrentItem(2);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void contactRateAndShareSendTheirIntents() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // The contact button builds a mailto SENDTO intent with the support address as the first
        // EXTRA_EMAIL entry.
        settings.findViewById(R.id.iletisim_button).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        settings.findViewById(R.id.degerlendir_button).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE_PAGE, rate.getDataString());

        settings.findViewById(R.id.paylas_button).performClick();
        // Share is wrapped in a chooser, so the SEND intent with the store page is read back out
        // of EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsItsVersion() {
        // The custom action resolves to About_Activity only if the manifest declares a matching
        // intent filter, which this check confirms. The version label then appears in the default
        // English.
        Intent about = new Intent("com.sylavan.ingilizcekelimedefteri.ABOUT");
        assertEquals(About_Activity.class.getName(), app.getPackageManager().resolveActivity(about, 0).activityInfo.name);
        assertEquals("Version 2.7.3", text(Robolectric.buildActivity(About_Activity.class, about).setup().get(), R.id.version_info));
    }

    /**
     * Reads a TextView's text by id; any view that is not a TextView raises a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int colorPrimary(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so a colorPrimary given as a reference to a colour resource comes
        // back as the final colour int in value.data.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
