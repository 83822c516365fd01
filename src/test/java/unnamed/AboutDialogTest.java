/*
 * Opens the server list, clicks the options item with id 9 and checks the HTML handed to the about
 * dialog's web view, which must carry the version and the not-activated state.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenreto.android.rdpclient.trial.ServersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    /**
     * Depth-first walk of the view tree that returns the first WebView met, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aboutShowsTheVersionAndTheActivationState() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_enable_ez_connect_key", false).commit();
        // The same preference, committed the same way as in the trial tests, is set before the
        // list screen is set up.
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
        shadowOf(servers).clickMenuItem(9);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The page is read from the last loadDataWithBaseURL call the shadow recorded, not from a
        // rendered view.
        String page = shadowOf(findWebView(about.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data;
        // The "<" after the version makes the match end at a tag, so a version such as 1.0.1 would
        // not pass.
        assertTrue(page, page.contains("Version 1.0<"));
        assertTrue(page, page.contains("(Not activated)"));
    }
}
