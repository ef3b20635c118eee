/*
 * Robolectric tests for the setup screen, each driving a real MainActivity through its lifecycle
 * and then reading back the preferences, field text and errors, dialogs, toasts and started
 * intents. Tests share one preferences file, which they either seed directly or let the activity
 * write. They cover four paths: a first launch with defaults and a welcome dialog, saving valid or
 * invalid input, opening the stored address, and skipping the form on later launches unless the
 * reconfigure extra is set.
 */
package com.galrinia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file name and keys used throughout must match what MainActivity reads and writes, or
     * every preference assertion would see only defaults.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences("GalriNiaPedidosPrefs", Context.MODE_PRIVATE);

    /**
     * setup() drives the full create, start, resume and visible sequence, so the form and any
     * launch dialog exist when this returns.
     */
    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The extra tells MainActivity to show the form even when settings are already stored.
     */
    private Intent reconfigure() {
        return new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_RECONFIGURING, true);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fill(MainActivity activity, String url, String port, String name) {
        ((EditText) activity.findViewById(R.id.editUrl)).setText(url);
        ((EditText) activity.findViewById(R.id.editPort)).setText(port);
        ((EditText) activity.findViewById(R.id.editName)).setText(name);
    }

    /**
     * Seeds the state left by a completed setup: welcome seen, settings configured, endpoint parts
     * pedidos.local, 9000 and loja.
     */
    private void storeSettings() {
        prefs.edit().putBoolean("is_first_launch", false).putBoolean("settings_configured", true)
                .putString("url", "pedidos.local").putString("port", "9000").putString("name", "loja")
                .apply();
    }

    @Test
    public void firstLaunchShowsDefaultsAndWelcomeUntilOk() {
        // Resolves the manifest launcher entry, so the test also proves MainActivity is the app's
        // entry point.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = launch(launcher);

        assertEquals(BuildConfig.DEFAULT_URL, text(activity, R.id.editUrl));
        assertEquals(BuildConfig.DEFAULT_PORT, text(activity, R.id.editPort));
        assertEquals(BuildConfig.DEFAULT_NAME, text(activity, R.id.editName));
        assertEquals("http://servidor:8080/galrinia_mobile", text(activity, R.id.txtEndpoint));

        AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertFalse(shadowOf(welcome).isCancelable());
        assertEquals(context.getString(R.string.welcome_message),
                ((TextView) welcome.findViewById(android.R.id.message)).getText().toString());

        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the dismissal and the button's handler finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(welcome.isShowing());
        assertFalse(prefs.getBoolean("is_first_launch", true));

        // A second launch after OK must not show a new welcome, so the latest dialog is still the
        // first one.
        launch(launcher);
        assertEquals(welcome, ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveTrimsStoresAndOpensWebView() {
        MainActivity activity = launch(null);
        // Surrounding spaces check trimming, e.g. "  pedidos.local " is stored as "pedidos.local".
        fill(activity, "  pedidos.local ", " 9000 ", " loja  ");
        activity.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("pedidos.local", prefs.getString("url", null));
        assertEquals("9000", prefs.getString("port", null));
        assertEquals("loja", prefs.getString("name", null));
        assertTrue(prefs.getBoolean("settings_configured", false));
        assertEquals("http://pedidos.local:9000/loja", text(activity, R.id.txtEndpoint));
        assertEquals(context.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidInputSetsItsFieldErrorAndStoresNothing() {
        MainActivity activity = launch(null);
        // Each row holds url, port and name input, the field expected to carry the error, and that
        // error's string id; "99999999999" exceeds int range and must report invalid rather than
        // out of range.
        Object[][] cases = {
                {"", "8080", "loja", R.id.editUrl, R.string.error_url_empty},
                {"-bad-", "8080", "loja", R.id.editUrl, R.string.error_url_invalid},
                {"servidor", "", "loja", R.id.editPort, R.string.error_port_empty},
                {"servidor", "0", "loja", R.id.editPort, R.string.error_port_range},
                {"servidor", "70000", "loja", R.id.editPort, R.string.error_port_range},
                {"servidor", "80a", "loja", R.id.editPort, R.string.error_port_invalid},
                {"servidor", "99999999999", "loja", R.id.editPort, R.string.error_port_invalid},
                {"servidor", "8080", " ", R.id.editName, R.string.error_name_empty},
        };
        // One activity is reused, and each case overwrites all three fields so no earlier value
        // leaks in.
        for (Object[] c : cases) {
            fill(activity, (String) c[0], (String) c[1], (String) c[2]);
            activity.findViewById(R.id.btnSave).performClick();
            EditText field = activity.findViewById((Integer) c[3]);
            // The url:port message names the failing row; String.valueOf turns a missing error
            // into "null" so it fails as a mismatch.
            assertEquals(c[0] + ":" + c[1], context.getString((Integer) c[4]), String.valueOf(field.getError()));
        }
        // No failing case may write any preference or start the web view.
        assertTrue(prefs.getAll().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A valid numeric address saved after the errors shows earlier failures do not block a
        // later save.
        fill(activity, "127.0.0.1", "8080", "loja");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("127.0.0.1", prefs.getString("url", null));
    }

    @Test
    public void openUrlUsesStoredSettingsNotUnsavedEdits() {
        storeSettings();
        MainActivity activity = launch(reconfigure());
        // The edits are never saved, so the started URL must come from the seeded preferences.
        fill(activity, "outro", "1", "x");
        activity.findViewById(R.id.btnOpenUrl).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://pedidos.local:9000/loja", started.getStringExtra(WebViewActivity.EXTRA_URL));
    }

    @Test
    public void laterLaunchSkipsFormUnlessReconfiguring() {
        storeSettings();
        // Only create() is driven because, with stored settings, the activity starts the web view
        // and finishes without inflating the form.
        MainActivity skipped = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
        assertNull(skipped.findViewById(R.id.editUrl));

        MainActivity form = launch(reconfigure());
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("pedidos.local", text(form, R.id.editUrl));
        assertEquals("9000", text(form, R.id.editPort));
        assertEquals("loja", text(form, R.id.editName));
    }
}
