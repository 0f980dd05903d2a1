/*
 * Bundles UI helpers bound to one Context: showing and hiding the soft keyboard, a toast that
 * replaces the one before it, a network check, applying a preferred language to the app's
 * resources, and opening the search screen. The Toast and ConnectivityManager are created once in
 * the constructor and reused by later calls.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

public class GlobalUtils {

    Context context;
    /**
     * Holds the last shown toast so showToast can cancel it; the constructor seeds it with an
     * empty toast so the first cancel has something to act on.
     */
    Toast toast;
    ConnectivityManager cm;

    public GlobalUtils(Context context) {
        this.context = context;
        toast = Toast.makeText(context.getApplicationContext(),"",Toast.LENGTH_SHORT);
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Failures such as a missing input service are swallowed, so a keyboard call never throws to
     * its caller.
     */
    public void showKeyboard(EditText editText) {
        try {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {
        }

    }

    public void hideKeyboard(EditText editText) {
        try {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    public void showKeyboardWithRunnable(final EditText editText) {
        editText.requestFocus();
        // Posting queues the keyboard request behind requestFocus, so the keyboard is asked for
        // after the focus change rather than in the same step.
        editText.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(editText);
            }
        });
    }

    public void showToast(String text) {
        toast.cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public boolean getInternetAvailability() {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null and therefore false; a network that is still connecting
        // already counts as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * prefLang 1 forces English on a device whose locale string contains tr, and prefLang 2 forces
     * tr_TR elsewhere; other combinations need no override. For example, system en_US with
     * prefLang 2 gives tr_TR, while system tr_TR with prefLang 2 needs nothing. When
     * isAppRestarted is set and there is no override, the system locale is applied, which undoes
     * any earlier override. Returns null when nothing was applied or an exception was swallowed.
     */
    public Configuration setLocale(int prefLang, boolean isAppRestarted) {
        Configuration conf = null;
        if (prefLang != 0 || isAppRestarted) {
            try {
                Locale defaultSystemLocale = Resources.getSystem().getConfiguration().locale;
                Locale oneTimeLocale = null;
                if (defaultSystemLocale.toString().contains("tr")) {//device is in turkish
                    if (prefLang == 1)//lang is set to english
                        oneTimeLocale = Locale.ENGLISH;
                } else {//device is not in turkish
                    if (prefLang == 2)//lang is set to turkish
                        oneTimeLocale = new Locale("tr", "TR");
                }
                if (isAppRestarted && oneTimeLocale == null)//no override needed, fall back to the system locale
                    oneTimeLocale = defaultSystemLocale;
                if (oneTimeLocale != null) {
                    Locale.setDefault(oneTimeLocale);
                    Resources res = context.getApplicationContext().getResources();
                    if (Build.VERSION.SDK_INT > 16) {
                        conf = res.getConfiguration();
                        conf.setLocale(oneTimeLocale);
                    } else {
                        conf = res.getConfiguration();
                        conf.locale = oneTimeLocale;
                    }
                    // Above API 23 the resources are updated in place only on a non-restart call;
                    // on restart the change is reported only through the returned conf.
                    if (Build.VERSION.SDK_INT > 23) {
                        context.getApplicationContext().createConfigurationContext(conf);
                        if (!isAppRestarted)
                            res.updateConfiguration(conf, res.getDisplayMetrics());
                    } else {
                        res.updateConfiguration(conf, res.getDisplayMetrics());
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return conf;
    }

    /**
     * Blank or whitespace-only text is ignored; otherwise the trimmed term is passed to
     * DialogSearchActivity under the searched_term extra.
     */
    public void searchText(String strText) {
        if (strText.trim().isEmpty())
            return;
        Intent intent = new Intent(context, DialogSearchActivity.class);
        intent.putExtra("searched_term", strText.trim());
        context.startActivity(intent);
    }
}
