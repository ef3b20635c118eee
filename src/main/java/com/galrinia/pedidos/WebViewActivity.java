/*
 * Shows a server page in a WebView with JavaScript, DOM storage and pinch zoom enabled, with the
 * on-screen zoom buttons hidden. The address is built from the host, port and name that
 * MainActivity stored in the shared preferences file. If the launching intent carries a non-blank
 * EXTRA_URL, the trimmed extra is loaded instead. Back presses step through the WebView's history
 * first and leave the activity only when there is no earlier page.
 */
package com.galrinia.pedidos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity que carrega a URL salva em uma WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "GalriNiaPedidosPrefs";
    private static final String KEY_URL = "url";
    private static final String KEY_PORT = "port";
    private static final String KEY_NAME = "name";
    public static final String EXTRA_URL = "extra_url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        String url = getConfiguredUrl();
        Intent intent = getIntent();
        // A null or blank extra is ignored, so the stored address still loads.
        if (intent != null && intent.hasExtra(EXTRA_URL)) {
            String extraUrl = intent.getStringExtra(EXTRA_URL);
            if (extraUrl != null && !extraUrl.trim().isEmpty()) {
                url = extraUrl.trim();
            }
        }

        webView.loadUrl(url);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Disabling this callback before re-dispatching lets the dispatcher fall
                    // through to the default back handling instead of calling this callback again.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    private String getConfiguredUrl() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String url = settings.getString(KEY_URL, BuildConfig.DEFAULT_URL);
        String port = settings.getString(KEY_PORT, BuildConfig.DEFAULT_PORT);
        String name = settings.getString(KEY_NAME, BuildConfig.DEFAULT_NAME);

        return "http://" + url + ":" + port + "/" + name;
    }
}
