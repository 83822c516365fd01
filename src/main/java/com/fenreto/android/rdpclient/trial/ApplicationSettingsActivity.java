/*
 * Settings screen built from a preference XML resource, together with the dialogs that its
 * preferences open. onCreate stores the touchpad-mode default once and removes the simple-connect
 * screen on non-handheld devices. It then attaches listener objects to the master-password,
 * clear-certificates, clear-licenses and server-address preferences. Dialogs are built by id in
 * onCreateDialog. The message dialog, id 5, shows whatever text was last stored through
 * setPendingMessage, which onPrepareDialog copies in before each display. onPause notifies a
 * database callback each time the screen leaves the foreground.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import unnamed.ActivateCodeClickListener;
import unnamed.ClearLicenseActionListener;
import unnamed.ClearTextClickListener;
import unnamed.ClearTextOnCancelListener;
import unnamed.ClearTextsOnCancelListener;
import unnamed.ClearTextsOnClickListener;
import unnamed.DatabaseHelperCallback;
import unnamed.ActivationClickListener;
import unnamed.HostnamePreferenceChangeListener;
import unnamed.MasterPasswordClickListener;
import unnamed.PasswordsMismatchClickListener;
import unnamed.ShowLicenseDialogClickListener;
import unnamed.TrialResetActionListener;

public class ApplicationSettingsActivity extends PreferenceActivity {

    /**
     * Text for dialog 5, null until setPendingMessage runs; it must be set before showDialog(5),
     * because onPrepareDialog reads it at display time.
     */
    private String pendingMessage;

    /**
     * Sets the message shown by the message dialog.
     */
    public static String setPendingMessage(ApplicationSettingsActivity activity, String message) {
        activity.pendingMessage = message;
        return message;
    }

    public final App getApp() {
        return App.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 

        //Set the default touchpad mode once
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);        
        // Written only when the key is absent, so a value already stored is never overwritten; the
        // default is true on small screens and false otherwise.
        if (!prefs.contains("pref_touchpad_mode_key")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_touchpad_mode_key", getApp().isSmallScreen());
            // commit writes synchronously and returns a success flag, which is ignored here.
            editor.commit();
        }

        // Must run before the findPreference calls below; for a key not yet inflated they would
        // return null and the casts would lead to a NullPointerException.
        addPreferencesFromResource(R.xml.application_settings);
        // On devices that are not handhelds, the simple-connect settings screen is taken out of
        // the general category.
        if (!App.isHandheld()) {
            ((PreferenceCategory) findPreference("category_general_settings"))
                    .removePreference((PreferenceScreen) findPreference("simple_connect_settings_preference_screen"));
        }

        ((MasterPasswordPreference) findPreference("pref_master_password"))
                .setOnChangeButtonClickListener(new ActivationClickListener(this));

        ((SimpleDialogPreference) findPreference("pref_clear_certificates"))
                .setOnPositiveButtonClickListener(new TrialResetActionListener(this));

        ((SimpleDialogPreference) findPreference("pref_clear_licenses_key"))
                .setOnPositiveButtonClickListener(new ClearLicenseActionListener(this));


        final EditTextPreference xmppServerAddressNamePref = (EditTextPreference) findPreference("pref_xmpp_server_address_key");

        xmppServerAddressNamePref.setOnPreferenceChangeListener(new HostnamePreferenceChangeListener(this));		
    }

    @Override
    protected void onPause() {
        // A new callback is created on every pause, and onDatabaseChanged runs before
        // super.onPause.
        final DatabaseHelperCallback databaseHelperCallback = new DatabaseHelperCallback(this);
        databaseHelperCallback.onDatabaseChanged();
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 5: //message alert dialog
            ((AlertDialog) dialog).setMessage(pendingMessage);
            break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1: //dialog_set_master_password
            final LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null root because the view becomes the dialog's content through
            // setView.
            final View view = inflater.inflate(R.layout.dialog_set_master_password_view, null); 
            final EditText editText = (EditText) view.findViewById(R.id.master_password_edit);
            final EditText confirmEditText = (EditText) view.findViewById(R.id.confirm_master_password_edit);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_replace_master_password_title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, new MasterPasswordClickListener(this, editText, confirmEditText))
            .setNegativeButton(android.R.string.cancel, new ClearTextsOnClickListener(editText, confirmEditText))
            .setOnCancelListener(new ClearTextsOnCancelListener(editText, confirmEditText))
            .create();
            break;
        case 2: //dialog_password_mismatch
            dialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.passwords_do_not_match)
            .setPositiveButton(android.R.string.ok, new PasswordsMismatchClickListener(this))
            .create(); 
            break;
        case 3: //master_password_entry_dialog
            final LayoutInflater inflater2 = LayoutInflater.from(this);
            final View passwordView = inflater2.inflate(R.layout.alert_dialog_master_password_entry, null); 
            final EditText passwordEntry = (EditText) passwordView.findViewById(R.id.password_edit);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.dialog_old_master_password_entry_title)
            .setView(passwordView)
            .setPositiveButton(android.R.string.ok, new ActivateCodeClickListener(this, passwordEntry))
            .setNegativeButton(android.R.string.cancel, new ClearTextClickListener(passwordEntry))
            .setOnCancelListener(new ClearTextOnCancelListener(passwordEntry))
            .create();
            break;
        case 4: //dialog_incorrect_master_password
            dialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.alert_incorrect_master_password)
            .setPositiveButton(android.R.string.ok, new ShowLicenseDialogClickListener(this))
            .create(); 
            break;
        case 5: //message alert dialog
            dialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage("")
            .setPositiveButton(android.R.string.ok, null)
            .create();
            break;
        }
        return dialog;
    }

}
