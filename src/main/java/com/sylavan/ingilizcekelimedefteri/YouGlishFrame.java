/*
 * Shows a YouGlish widget for a word passed in through the intent, inside an embedded WebView.
 * onCreate picks the theme from the shared preferences file, builds the activity and then calls
 * setUpFrame. setUpFrame checks the network, builds a small HTML snippet around the URL-encoded
 * keyword and loads it. On any failure it shows a toast and closes the activity. Back presses step
 * through the WebView history before leaving the screen.
 */
package com.sylavan.ingilizcekelimedefteri;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

public class YouGlishFrame extends AppCompatActivity {
    ConnectivityManager cm;
    NetworkInfo activeNetwork;
    WebView webView;
    Toast toast;
    SharedPreferences veri_sozluk;
    SharedPreferences.Editor editor_sozluk;
    static final String filename = "dosya_sozluk";
    ProgressDialog progressDialog;
    /**
     * Stored value 0 selects the dark style and 1 the light one; any other value leaves the theme
     * the manifest gives.
     */
    int theme = 1;
    Context context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        veri_sozluk = getSharedPreferences(filename, Context.MODE_PRIVATE);

        theme = veri_sozluk.getInt("theme", 1);

        // setTheme has to run before super.onCreate and setContentView, or the views are inflated
        // with the old theme.
        if(theme == 0){
            setTheme(R.style.MyWindowDarkThemeYouglish);
        }else if(theme == 1){
            setTheme(R.style.MyWindowThemeYouglish);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.youglish);
        // An empty toast is created here so Toast_goster can always cancel the previous one
        // without a null check.
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.yukleniyor));

        setUpFrame();
    }

    void setUpFrame(){
        webView = findViewById(R.id.youglish_webview);

        // Enable Javascript in WebView.
        WebSettings settings = webView.getSettings();
        // The loaded HTML pulls in an external script asynchronously, so JavaScript and DOM
        // storage must be on for the widget to render.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.162 Safari/537.36");

        // With a plain WebViewClient set, links and redirects stay inside this WebView instead of
        // opening an outside browser.
        WebViewClient webViewClient = new WebViewClient();
        webView.setWebViewClient(webViewClient);

        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is up, so the null test comes first.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if(isConnected) {
            Intent intent = getIntent();
            try {
                // Encoding keeps the keyword from breaking the data-query attribute, for example
                // "look up" becomes "look+up". Missing extras or a null keyword throw here and
                // fall into the catch below.
                String searchKeyword = URLEncoder.encode(intent.getExtras().getString("keyword"), "utf-8");

                // getBoolean defaults to false, so an absent "langbool" gives "turkish".
                String language_eng = (intent.getExtras().getBoolean("langbool")) ? "english" : "turkish";
                final String htmlContent = "<a id=\"yg-widget-0\" class=\"youglish-widget\" data-query=\""+ searchKeyword +"\" data-lang=\""+language_eng+"\" data-components=\"8287\" data-rest-mode=\"1\"  rel=\"nofollow\" href=\"https://youglish.com\">Visit YouGlish.com</a>\n" +
                        "<script async src=\"https://youglish.com/public/emb/widget.js\" charset=\"utf-8\"></script>";

                webView.loadData(htmlContent, "text/html", "UTF-8");

            }catch (Exception e){
                // Any exception while building or loading the page ends the activity after a
                // message.
                Toast_goster(getString(R.string.hata_oldu));
                finish();
            }
        }else{
            Toast_goster(getString(R.string.internet_uyari));
            finish();
        }
    }

    //Toast gösterilir
    void Toast_goster(String metin){
        // Cancelling first replaces the visible message instead of queuing toasts one after
        // another.
        toast.cancel();
        toast = Toast.makeText(getApplicationContext(), metin, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity is still being torn down.
        webView.destroy();
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page in the WebView while it has history, and only then leaves
        // the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
