/*
 * Collects a server host, port and path name, checks them, stores them in private
 * SharedPreferences and then opens WebViewActivity. On creation it reads two stored flags: once
 * the welcome dialog has been acknowledged and settings have been saved, it skips its own screen
 * and goes straight to the web view, unless the launching intent carries the reconfigure extra.
 * Otherwise it fills the fields from stored values or BuildConfig defaults, shows a preview of the
 * endpoint and may show a one-time welcome dialog. Saving runs validateInputs first, then writes
 * the values and the configured flag before launching the web view.
 */
package com.galrinia.pedidos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity principal que solicita ao usuário as informações da URL de configuração.
 * Na primeira execução, exibe uma mensagem de boas-vindas. Nas demais, se já
 * configurado, vai diretamente para a WebView.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * When this key is absent it reads as true, so the welcome dialog keeps appearing until its OK
     * button stores false.
     */
    private static final String KEY_FIRST_LAUNCH = "is_first_launch";
    /**
     * Only saveSettings sets this key to true. Together with the first-launch flag, it decides
     * whether onCreate bypasses the form.
     */
    private static final String KEY_SETTINGS_CONFIGURED = "settings_configured";
    /**
     * WebViewActivity uses the same file name and key strings, so both read the same stored
     * values. Changing them on only one side breaks the hand-off.
     */
    private static final String PREFS_NAME = "GalriNiaPedidosPrefs";
    private static final String KEY_URL = "url";
    private static final String KEY_PORT = "port";
    private static final String KEY_NAME = "name";
    /**
     * Both bounds are inclusive. For example, 0 and 65536 are rejected and 8080 passes.
     */
    private static final int MIN_PORT = 1;
    private static final int MAX_PORT = 65535;

    /**
     * Boolean extra that forces the form to show even when settings are already stored.
     */
    public static final String EXTRA_RECONFIGURING = "extra_reconfiguring";

    private EditText editUrl;
    private EditText editPort;
    private EditText editName;
    private TextView txtEndpoint;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        boolean isFirstLaunch = sharedPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
        Intent intent = getIntent();
        boolean forcedReconfigure = intent != null && intent.getBooleanExtra(EXTRA_RECONFIGURING, false);

        // This path returns before the layout is inflated, so no field is touched. finish() keeps
        // this activity from staying beneath the web view.
        if (!isFirstLaunch && isUrlConfigured() && !forcedReconfigure) {
            launchWebView();
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        editUrl = findViewById(R.id.editUrl);
        editPort = findViewById(R.id.editPort);
        editName = findViewById(R.id.editName);
        txtEndpoint = findViewById(R.id.txtEndpoint);
        Button btnSave = findViewById(R.id.btnSave);
        Button btnOpenUrl = findViewById(R.id.btnOpenUrl);

        // The order matters: loadSettings must fill the fields before updateEndpointDisplay reads
        // them.
        loadSettings();
        updateEndpointDisplay();
        checkFirstLaunch();

        // When validation fails, nothing is saved and the failing field shows an error and takes
        // focus.
        btnSave.setOnClickListener(v -> {
            if (validateInputs()) {
                saveSettings();
                updateEndpointDisplay();
                Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
                launchWebView();
                finish();
            }
        });

        // The URL comes from stored preferences, not from the current field text, so unsaved edits
        // do not appear in it.
        btnOpenUrl.setOnClickListener(v -> {
            String url = getEndpointUrl();
            Intent webviewIntent = new Intent(this, WebViewActivity.class);
            webviewIntent.putExtra(WebViewActivity.EXTRA_URL, url);
            startActivity(webviewIntent);
        });
    }

    private boolean isUrlConfigured() {
        return sharedPreferences.getBoolean(KEY_SETTINGS_CONFIGURED, false);
    }

    private void launchWebView() {
        Intent intent = new Intent(this, WebViewActivity.class);
        startActivity(intent);
    }

    private void checkFirstLaunch() {
        boolean isFirstLaunch = sharedPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
        if (isFirstLaunch) {
            // The dialog cannot be cancelled, so only its OK button clears the first-launch flag.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.welcome_title)
                    .setMessage(R.string.welcome_message)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(KEY_FIRST_LAUNCH, false);
                        editor.apply();
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Checks run in this order: host empty, host shape, port empty, port numeric and in range,
     * name empty. Only the first failure is reported. For example, port "abc" throws
     * NumberFormatException and gets the invalid-port error, while "70000" gets the range error.
     */
    private boolean validateInputs() {
        String url = editUrl.getText().toString().trim();
        String portText = editPort.getText().toString().trim();
        String name = editName.getText().toString().trim();

        if (TextUtils.isEmpty(url)) {
            editUrl.setError(getString(R.string.error_url_empty));
            editUrl.requestFocus();
            return false;
        }

        if (!isValidHostname(url)) {
            editUrl.setError(getString(R.string.error_url_invalid));
            editUrl.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(portText)) {
            editPort.setError(getString(R.string.error_port_empty));
            editPort.requestFocus();
            return false;
        }

        try {
            int port = Integer.parseInt(portText);
            if (port < MIN_PORT || port > MAX_PORT) {
                editPort.setError(getString(R.string.error_port_range));
                editPort.requestFocus();
                return false;
            }
        } catch (NumberFormatException e) {
            editPort.setError(getString(R.string.error_port_invalid));
            editPort.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(name)) {
            editName.setError(getString(R.string.error_name_empty));
            editName.requestFocus();
            return false;
        }

        return true;
    }

    private boolean isValidHostname(String hostname) {
        if (Patterns.IP_ADDRESS.matcher(hostname).matches()) {
            return true;
        }

        String hostnamePattern = "^[a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?)*$";
        return hostname.matches(hostnamePattern);
    }

    /**
     * Missing keys fall back to BuildConfig, so a fresh install shows servidor, 8080 and
     * galrinia_mobile.
     */
    private void loadSettings() {
        String savedUrl = sharedPreferences.getString(KEY_URL, BuildConfig.DEFAULT_URL);
        String savedPort = sharedPreferences.getString(KEY_PORT, BuildConfig.DEFAULT_PORT);
        String savedName = sharedPreferences.getString(KEY_NAME, BuildConfig.DEFAULT_NAME);

        editUrl.setText(savedUrl);
        editPort.setText(savedPort);
        editName.setText(savedName);
    }

    /**
     * Values are trimmed exactly as validateInputs checked them, and the configured flag is
     * written in the same batch. apply() commits asynchronously.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_URL, editUrl.getText().toString().trim());
        editor.putString(KEY_PORT, editPort.getText().toString().trim());
        editor.putString(KEY_NAME, editName.getText().toString().trim());
        editor.putBoolean(KEY_SETTINGS_CONFIGURED, true);
        editor.apply();
    }

    private void updateEndpointDisplay() {
        String url = editUrl.getText().toString().trim();
        String port = editPort.getText().toString().trim();
        String name = editName.getText().toString().trim();

        String endpoint = "http://" + url + ":" + port + "/" + name;
        txtEndpoint.setText(endpoint);
    }

    /**
     * Uses the same format as WebViewActivity.getConfiguredUrl, built from stored values with
     * BuildConfig defaults.
     */
    public String getEndpointUrl() {
        String url = sharedPreferences.getString(KEY_URL, BuildConfig.DEFAULT_URL);
        String port = sharedPreferences.getString(KEY_PORT, BuildConfig.DEFAULT_PORT);
        String name = sharedPreferences.getString(KEY_NAME, BuildConfig.DEFAULT_NAME);

        return "http://" + url + ":" + port + "/" + name;
    }
}
