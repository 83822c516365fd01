/*
 * Robolectric checks of the application settings screen, opened the way a user does: through menu
 * item 7 of the server list, with pref_enable_ez_connect_key cleared first. Helpers click a
 * preference's row in the ListView, press dialog buttons and search a dialog's view tree. Each one
 * idles the main looper, so posted work and new dialogs exist before the assertions run. The
 * checks compare shown values with the defaults the reading code uses. They also verify what each
 * change stores in the shared preferences or removes from the "main" database, and which input App
 * rejects.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DatabaseHelper;
import unnamed.RdpUtils;

/**
 * Robolectric runs the Android classes on the JVM. shadowOf gives access to the controls used
 * below: menu clicks, started intents, list dialog items and looper idling.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingsActivityTest {

    private Context app;
    private SharedPreferences prefs;
    private ApplicationSettingsActivity settings;

    /**
     * Runs before each test, so every test starts from a freshly built server list and settings
     * activity.
     */
    @Before
    public void openFromServerList() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes at once, so the value is in place before the server list activity below is
        // set up.
        prefs.edit().putBoolean("pref_enable_ez_connect_key", false).commit();
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
        // The click only records the intent the server list starts. The next statement builds the
        // settings activity from that intent.
        shadowOf(servers).clickMenuItem(7);
        settings = Robolectric.buildActivity(ApplicationSettingsActivity.class,
                shadowOf(servers).getNextStartedActivity()).setup().get();
    }

    /** Clicks a preference in the settings list, as a person does, and returns the dialog it opens. */
    private AlertDialog click(String key) {
        ListView list = settings.getListView();
        Preference preference = settings.findPreference(key);
        // Rows are matched by identity against the adapter's items. A key with no row in this list
        // ends in the AssertionError below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // A null view is enough for performItemClick to run the list's item click listener
                // as a tap would.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                // Returns the latest dialog even when the click opened none. For checkbox rows the
                // result can be stale or null, and the callers ignore it.
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        throw new AssertionError(key + " is not listed");
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that includes the root and returns the first view of the given type, or
     * null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Each call makes a new helper on the database named "main". Rows inserted through it are
     * counted again after the settings act.
     */
    private SQLiteDatabase mainDb() {
        return new DatabaseHelper(app, "main", null).getWritableDatabase();
    }

    /**
     * Each checkbox must first show the default its reading code uses, and one click must store
     * the opposite. The fallback passed to getBoolean is that same default, so nothing stored also
     * fails the check.
     */
    @Test
    public void settingsShowWhatTheCodeReadsAndStoreWhatIsChanged() {
        // key, and the default of the code that reads it
        Object[][] checkBoxes = {
            { "pref_ignore_bad_xmpp_ssl_certificate_key", false }, { "pref_backup_to_cloud_key", false },
            { "pref_touchpad_mode_key", App.getInstance(app).isSmallScreen() },
            { "pref_keep_screen_on_while_in_session_key", false }, { "pref_fullscreen_mode_key", false },
            { "pref_auto_soft_keyboard_key", true }, { "pref_prompt_before_disconnect_key", true },
            { "pref_pointer_animation_key", true }, { "pref_metro_touch_remoting_key", true },
            { "pref_disable_pinch_zoom_key", false }, { "pref_process_set_composing_text_key", false },
            { "pref_use_null_input_type_key", false }, { "pref_warn_ssl_cert_untrusted", false } };
        for (Object[] c : checkBoxes) {
            String key = (String) c[0];
            boolean codeDefault = (Boolean) c[1];
            assertEquals(key, codeDefault, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
            click(key);
            assertEquals(key, !codeDefault, prefs.getBoolean(key, codeDefault));
        }

        // key, default of the code, the entry picked and the value the code then reads
        Object[][] lists = {
            { "pref_screen_orientation_key", -1, 1, 0 }, { "pref_disconnect_when_not_in_foreground_key", 1000, 2, 20 },
            { "pref_sound_quality_key", 3, 3, 2 }, { "pref_mono_stereo_key", 0, 1, 1 } };
        for (Object[] l : lists) {
            String key = (String) l[0];
            // Nothing is stored yet, so the read returns the given default; for the disconnect key
            // that is 1000. Entry index and value differ: picking entry 2 there must read 20, and
            // entry 3 of the sound quality list must read 2.
            assertEquals(key, l[1], RdpUtils.getIntPreference(prefs, key, (Integer) l[1]));
            shadowOf(click(key)).clickOnItem((Integer) l[2]);
            // Idles so the choice made in the list dialog is stored before the read below.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(key, l[3], RdpUtils.getIntPreference(prefs, key, (Integer) l[1]));
        }
    }

    /**
     * With nothing stored, the slider starts at 50. Moving it to 75 and confirming must store √5 ≈
     * 2.23607, within 1e-5. Reopening must turn that float back into 75, so the stored value and
     * the progress must convert both ways.
     */
    @Test
    public void sensitivitySliderStoresItsLogarithmicValue() {
        AlertDialog dialog = click("pref_pointer_sensitivity");
        SeekBar slider = find(dialog.getWindow().getDecorView(), SeekBar.class);
        assertEquals(50, slider.getProgress());
        slider.setProgress(75);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Math.sqrt(5), prefs.getFloat("pref_pointer_sensitivity", 1f), 1e-5);
        dialog = click("pref_pointer_sensitivity");
        assertEquals(75, find(dialog.getWindow().getDecorView(), SeekBar.class).getProgress());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        dialog = click("pref_zoom_sensitivity");
        slider = find(dialog.getWindow().getDecorView(), SeekBar.class);
        // Cancelling after moving the zoom slider must leave the key absent, so this dialog stores
        // only on the positive button.
        slider.setProgress(0);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.contains("pref_zoom_sensitivity"));
    }

    @Test
    public void clearCertificatesDeletesTheStoredOnes() {
        SQLiteDatabase db = mainDb();
        ContentValues blob = new ContentValues();
        blob.put("data", new byte[] { 1 });
        db.insert("ssl_certificates", null, blob);
        db.insert("host_exceptions", null, blob);

        // Cancelling keeps the certificate row. Only confirming empties both ssl_certificates and
        // host_exceptions.
        press(click("pref_clear_certificates"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "ssl_certificates"));

        press(click("pref_clear_certificates"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "ssl_certificates"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "host_exceptions"));
    }

    @Test
    public void clearLicencesDeletesTheClientLicencesAndTheHardwareId() {
        SQLiteDatabase db = mainDb();
        ContentValues licence = new ContentValues();
        licence.put("scope", "server");
        licence.put("version", 1);
        licence.put("company_name", "c");
        licence.put("product_id", "p");
        licence.put("license_info", new byte[] { 1 });
        db.insert("licenses", null, licence);
        SharedPreferences sessionPrefs = app.getSharedPreferences("SessionActivity", Context.MODE_PRIVATE);
        // Seeds the flag that clearing must reset. The read at the end falls back to true, so
        // false there means the flag was written as false.
        sessionPrefs.edit().putBoolean("hardwareIdValid", true).commit();

        press(click("pref_clear_licenses_key"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "licenses"));
        assertFalse(sessionPrefs.getBoolean("hardwareIdValid", true));
    }

    /**
     * Each checkbox stores its choice as soon as it is clicked, with no confirm step. The
     * ask-after-time box stores 600.
     */
    @Test
    public void masterPasswordPanelStoresItsChoicesAndReachesTheHiddenCrypto() {
        AlertDialog panel = click("pref_master_password");
        ((CheckBox) panel.findViewById(R.id.master_password_on_startup)).performClick();
        ((CheckBox) panel.findViewById(R.id.master_password_ask_after_time_period)).performClick();
        assertTrue(prefs.getBoolean("18DJF-4748T-6G9DN-01FG4-NT3YU", false));
        assertEquals(600, prefs.getInt("AH756-N3BS7-90876-35377-RT456", 0));

        panel.findViewById(R.id.change_master_password_button).performClick();
        AlertDialog setPassword = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) setPassword.findViewById(R.id.master_password_edit)).setText("one");
        ((EditText) setPassword.findViewById(R.id.confirm_master_password_edit)).setText("two");
        press(setPassword, DialogInterface.BUTTON_POSITIVE);
        // Mismatched entries open a separate message dialog. Dismissing it must make the
        // set-password dialog the latest again, so the user can retry in it.
        AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(setPassword, mismatch);
        press(mismatch, DialogInterface.BUTTON_POSITIVE);
        assertSame(setPassword, ShadowAlertDialog.getLatestAlertDialog());

        // The salt and the algorithm names are hidden (empty), so setting a password fails in
        // App and nothing is stored.
        ((EditText) setPassword.findViewById(R.id.master_password_edit)).setText("secret");
        ((EditText) setPassword.findViewById(R.id.confirm_master_password_edit)).setText("secret");
        // Matching entries reach App's password setup, which throws with this exact message. The
        // next line checks that no master password was kept.
        assertEquals("the salt parameter must not be empty", assertThrows(IllegalArgumentException.class,
                () -> press(setPassword, DialogInterface.BUTTON_POSITIVE)).getMessage());
        assertFalse(App.getInstance(app).hasMasterPassword());
    }

    @Test
    public void changingAStoredMasterPasswordAsksForTheOldOneFirst() {
        // A stored verification row makes the change button first ask for the current password.
        // Submitting that password reaches the same exception from App.
        ContentValues verifier = new ContentValues();
        verifier.put("encrypted_password_verification_phrase", "AAAA");
        mainDb().insert("master_password", null, verifier);

        click("pref_master_password").findViewById(R.id.change_master_password_button).performClick();
        AlertDialog oldPassword = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) oldPassword.findViewById(R.id.password_edit)).setText("secret");
        assertEquals("the salt parameter must not be empty", assertThrows(IllegalArgumentException.class,
                () -> press(oldPassword, DialogInterface.BUTTON_POSITIVE)).getMessage());
    }

    /**
     * A host:port entry is split into host and port. An unparsable entry is reported with its
     * text, and the previous value stays stored. Blank input stores the default address resource.
     */
    @Test
    public void xmppServerAddressIsCheckedBeforeItIsStored() {
        EditTextPreference address = (EditTextPreference) settings.findPreference("pref_xmpp_server_address_key");
        AlertDialog dialog = click("pref_xmpp_server_address_key");
        address.getEditText().setText("sc.example.org:5223");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("sc.example.org", App.getInstance(app).getXmppServerAddress().host);
        assertEquals(5223, App.getInstance(app).getXmppServerAddress().port);

        dialog = click("pref_xmpp_server_address_key");
        address.getEditText().setText("not an address");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bad server address format: not an address", shadowOf(message).getMessage().toString());
        // The earlier value survives, so a bad address is refused before anything is written.
        assertEquals("sc.example.org:5223", prefs.getString("pref_xmpp_server_address_key", null));

        dialog = click("pref_xmpp_server_address_key");
        // Whitespace-only input is not rejected; it resets the key to the default address string.
        address.getEditText().setText("  ");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.default_xmpp_server_address),
                prefs.getString("pref_xmpp_server_address_key", null));
    }
}
