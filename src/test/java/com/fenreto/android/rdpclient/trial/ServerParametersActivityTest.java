/*
 * Exercises DirectServerParametersActivity for a new server, using ServersActivityTest's helpers
 * to type into fields, select spinner values and read stored servers. Save and Connect are enabled
 * only while the address parses and, with the RAIL checkbox on, a non-blank application name is
 * given. Save only stores the server. Connect stores it and starts SessionActivity with the host
 * and port split from the address. The resolution and connection-speed presets show, fill or lock
 * their dependent fields.
 */
package com.fenreto.android.rdpclient.trial;

import static com.fenreto.android.rdpclient.trial.ServersActivityTest.select;
import static com.fenreto.android.rdpclient.trial.ServersActivityTest.servers;
import static com.fenreto.android.rdpclient.trial.ServersActivityTest.text;
import static com.fenreto.android.rdpclient.trial.ServersActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerParametersActivityTest {

    /**
     * A fresh editor is built with setup() before each test;
     * saveOnlySavesAndConnectAlsoStartsTheSession replaces it to create a second server.
     */
    DirectServerParametersActivity editor;

    @Before
    public void newServer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("pref_enable_ez_connect_key", false).commit();
        // The editor is started without an intent, so it edits a new, empty server.
        editor = Robolectric.buildActivity(DirectServerParametersActivity.class).setup().get();
    }

    /**
     * Save and Connect are checked together; every case below expects them to agree.
     */
    void assertButtons(boolean enabled) {
        assertEquals(enabled, editor.findViewById(R.id.save_button).isEnabled());
        assertEquals(enabled, editor.findViewById(R.id.connect_button).isEnabled());
    }

    @Test
    public void buttonsEnabledOnlyForValidInput() {
        // An empty address starts with both buttons disabled.
        assertButtons(false);
        type(editor, R.id.server_address, "host.example:3389");
        assertButtons(true);
        // A space in the host or a non-numeric port disables both buttons, while a bare host with
        // no port is accepted.
        type(editor, R.id.server_address, "host example");
        assertButtons(false);
        type(editor, R.id.server_address, "host.example:port");
        assertButtons(false);
        type(editor, R.id.server_address, "host.example");
        CheckBox rail = (CheckBox) editor.findViewById(R.id.use_rail_checkbox);
        // Turning RAIL on shows the application-name field and makes it required; text made only
        // of spaces counts as missing.
        rail.setChecked(true);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rail_application_name_textedit).getVisibility());
        assertButtons(false);
        type(editor, R.id.rail_application_name_textedit, "  ");
        assertButtons(false);
        type(editor, R.id.rail_application_name_textedit, "calc");
        assertButtons(true);
        // With RAIL off again, an empty name no longer blocks the buttons.
        rail.setChecked(false);
        type(editor, R.id.rail_application_name_textedit, "");
        assertButtons(true);
    }

    @Test
    public void saveOnlySavesAndConnectAlsoStartsTheSession() {
        type(editor, R.id.server_address, "one.example");
        editor.findViewById(R.id.save_button).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
        // Save stores the server and starts nothing.
        assertEquals(1, servers().size());

        // A new editor is built for the second server, since Save finishes the editor, as
        // ServersActivityTest.addServer shows.
        editor = Robolectric.buildActivity(DirectServerParametersActivity.class).setup().get();
        type(editor, R.id.server_address, "two.example:3390");
        editor.findViewById(R.id.connect_button).performClick();
        // Connect also stores the server, giving two rows.
        assertEquals(2, servers().size());
        Intent session = shadowOf(editor).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
        SessionParameters parameters = (SessionParameters) session.getSerializableExtra("com.fenreto.android.rdpclient.extra.session_parameters");
        // The address typed as host:port is split into the host and port 3390 of the first server
        // entry.
        assertEquals("two.example", parameters.servers[0].host);
        assertEquals(3390, parameters.servers[0].port);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void presetsFillTheirFields() {
        View custom = editor.findViewById(R.id.screen_resolution_custom_parameters);
        // Resolution value 110 shows the custom width and height fields; 500 hides them and fills
        // in 1024 by 768.
        select(editor, R.id.server_resolution, 110);
        assertEquals(View.VISIBLE, custom.getVisibility());
        select(editor, R.id.server_resolution, 500);
        assertEquals(View.GONE, custom.getVisibility());
        assertEquals("1024", text(editor, R.id.screen_resolution_width));
        assertEquals("768", text(editor, R.id.screen_resolution_height));
        // A width of 5000 is above the supported maximum, and the toast names the limit, 4096.
        type(editor, R.id.screen_resolution_width, "5000");
        assertEquals(editor.getString(R.string.maximum_supported_width_message_fmt, 4096), ShadowToast.getTextOfLatestToast());

        CheckBox wallpaper = (CheckBox) editor.findViewById(R.id.disable_wallpaper);
        // Speed option 2 clears and locks the wallpaper box, option 0 checks and locks it, and
        // option 3 checks it and leaves it editable.
        select(editor, R.id.connection_speed_optimizaton_option_option, 2);
        assertFalse(wallpaper.isChecked());
        assertFalse(wallpaper.isEnabled());
        select(editor, R.id.connection_speed_optimizaton_option_option, 0);
        assertTrue(wallpaper.isChecked());
        assertFalse(wallpaper.isEnabled());
        select(editor, R.id.connection_speed_optimizaton_option_option, 3);
        assertTrue(wallpaper.isChecked());
        assertTrue(wallpaper.isEnabled());
    }
}
