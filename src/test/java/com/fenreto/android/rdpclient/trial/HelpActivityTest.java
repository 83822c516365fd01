/*
 * Opens help from server list menu item 8, then checks that the web view starts at the bundled
 * index. It then checks that the Back button and the Back key step back through followed pages,
 * and that Done finishes the screen. Robolectric's WebView shadow keeps no history, so follow
 * loads a URL, pushes it into the shadow's history and idles the main looper. The history checks
 * therefore depend on what the test pushes.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** What the web view does for a followed link; its shadow keeps no history of its own. */
    private static void follow(WebView page, String url) {
        page.loadUrl(url);
        shadowOf(page).pushEntryToHistory(url);
        // Lets anything posted on the main looper by the load run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpShowsItsIndexAndBackAndDoneWork() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_enable_ez_connect_key", false).commit();
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
        shadowOf(servers).clickMenuItem(8);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(servers).getNextStartedActivity()).setup().get();
        WebView page = (WebView) help.findViewById(R.id.help_contents);
        Button back = (Button) help.findViewById(R.id.back_button);
        assertEquals("file:///android_asset/html/index.html", shadowOf(page).getLastLoadedUrl());

        // A link followed inside the help enables Back, which returns to the index.
        shadowOf(page).pushEntryToHistory("file:///android_asset/html/index.html");
        // Reports the index as loaded to the web view's clients before any link is followed.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        follow(page, "file:///android_asset/html/third_party_licenses.txt");
        assertTrue(back.isEnabled());
        back.performClick();
        // After Back, the web view's original URL is the index again.
        assertEquals("file:///android_asset/html/index.html", page.getOriginalUrl());

        // The Back key steps back through the pages first and closes the help last.
        follow(page, "file:///android_asset/html/third_party_licenses.txt");
        // With a page in history, the Back key goes back instead of finishing the activity.
        help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(help.isFinishing());
        assertEquals("file:///android_asset/html/index.html", page.getOriginalUrl());

        // Done finishes the help even though there is still a page to go back to.
        help.findViewById(R.id.done_button).performClick();
        assertTrue(help.isFinishing());
    }
}
