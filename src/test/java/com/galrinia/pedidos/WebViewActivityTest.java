/*
 * Robolectric tests for the web view screen that check which address it loads, the web settings it
 * enables and how Back behaves. open builds the activity with an optional URL extra and returns
 * its WebView for the shadow to inspect. Without an extra or with a blank one, the address comes
 * from the stored host, port and name, or from the defaults when nothing is stored.
 */
package com.galrinia.pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private WebView open(String extraUrl) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // A null argument leaves the extra absent instead of storing a null string.
        if (extraUrl != null) {
            intent.putExtra(WebViewActivity.EXTRA_URL, extraUrl);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webView);
    }

    @Test
    public void loadsStoredAddressWithJavaScriptAndDomStorage() {
        WebView webView = open(null);
        // Nothing is stored in this test, so the default endpoint is loaded.
        assertEquals("http://servidor:8080/galrinia_mobile", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void nonBlankExtraReplacesStoredAddressAndBlankFallsBack() {
        context.getSharedPreferences("GalriNiaPedidosPrefs", Context.MODE_PRIVATE).edit()
                .putString("url", "pedidos.local").putString("port", "9000").putString("name", "loja").apply();
        assertEquals("http://outro:1/x", shadowOf(open("  http://outro:1/x ")).getLastLoadedUrl());
        assertEquals("http://pedidos.local:9000/loja", shadowOf(open("   ")).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInHistoryThenFinishes() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // With history available, Back must call goBack once and keep the activity open.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        // The count stays at 1, proving that without history Back finishes instead of calling
        // goBack again.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
