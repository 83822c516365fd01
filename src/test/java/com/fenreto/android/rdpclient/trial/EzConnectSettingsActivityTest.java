/*
 * Follows the path from server list menu item 7 to the application settings, clicks the Simple
 * Connect preference row, and opens the screen that row starts. In that screen, checking the
 * enable box must turn on the user name and password fields. Cancel must then finish the screen
 * and leave the app's saved Simple Connect state untouched, even after text was typed.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EzConnectSettingsActivityTest {

    @Test
    public void opensFromTheSettingsAndCancelChangesNothing() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Starting with Simple Connect off means the checkbox opens unchecked and its fields
        // disabled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_ez_connect_key", false).commit();
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
        shadowOf(servers).clickMenuItem(7);
        ApplicationSettingsActivity settings = Robolectric.buildActivity(ApplicationSettingsActivity.class,
                shadowOf(servers).getNextStartedActivity()).setup().get();
        ListView list = settings.getListView();
        Preference simpleConnect = settings.findPreference("simple_connect_settings_preference_screen");
        // Preference rows are found by comparing each adapter item with the Preference object
        // itself, because performItemClick needs a position. If no row matches, nothing is clicked
        // and the intent on the next line is null.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == simpleConnect)
                list.performItemClick(null, i, i);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(EzConnectSettingsActivity.class.getName(), intent.getComponent().getClassName());

        EzConnectSettingsActivity ezConnect = Robolectric.buildActivity(EzConnectSettingsActivity.class, intent).setup().get();
        CheckBox enable = (CheckBox) ezConnect.findViewById(R.id.enable_ez_connect_checkbox);
        EditText user = (EditText) ezConnect.findViewById(R.id.username_edit);
        assertFalse(enable.isChecked());
        assertFalse(user.isEnabled());
        enable.performClick();
        assertTrue(user.isEnabled());
        assertTrue(ezConnect.findViewById(R.id.password_edit).isEnabled());
        // The typed name exists only in the field; the cancel below must discard it.
        user.setText("alice");

        ezConnect.findViewById(R.id.cancel_button).performClick();
        assertTrue(ezConnect.isFinishing());
        // The app's getters report saved state, so false and "" show that nothing was stored.
        assertFalse(app.isEzConnectEnabled());
        assertEquals("", app.getEzConnectUsername());
    }
}
