/*
 * Shows a two-tab form (General and Advanced) for editing one remote desktop server entry held in
 * settings, and writes the edits back to the database. onCreate builds the tabs, finds every
 * widget, fills the spinners with coded items, loads each widget from settings, and only then
 * attaches the watchers and click listeners. Save and connect both run collectSettings, which
 * copies every widget back into settings and persists it. Connect then also opens the database and
 * connects. Both then finish the activity. The shared inputValid flag enables or disables both
 * buttons, and public static accessors let outside listener objects reach the private widgets.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.TabActivity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

import unnamed.SaveClickListener;
import unnamed.CheckedChangeListener;
import unnamed.DatabaseHelper;
import unnamed.DatabaseHelperCallback;
import unnamed.DatabaseSession;
import unnamed.HeightTextWatcher;
import unnamed.InputLocaleKey;
import unnamed.KeyboardLayout;
import unnamed.NameComparator;
import unnamed.RdpUtils;
import unnamed.ResolutionSpinnerListener;
import unnamed.SaveAndConnectClickListener;
import unnamed.SecurityOptionListener;
import unnamed.ServerInfo;
import unnamed.SpinnerItem;
import unnamed.UpdateTextWatcher;
import unnamed.WidthTextWatcher;

/**
 * The class is abstract, so a subclass is what actually runs. This class never assigns settings,
 * yet onCreate dereferences it while filling widgets, so settings must be non-null by the time
 * this onCreate reaches those reads.
 */
abstract public class ServerParametersActivity extends TabActivity {

    protected EditText serverAddressEdit;

    protected TextView gatewayLabel;
	
    public Spinner gatewaySpinner;
    
    public CheckBox useServerCredentialCheckBox;

    protected TextView serverAddressLabel;

    /**
     * Opened on the database named "main"; collectSettings and saveAndConnect each open a session
     * or database through it and close it again before returning.
     */
    protected DatabaseHelper databaseHelper;

    /**
     * The entry being edited: onCreate reads every stored value from it, collectSettings
     * overwrites its fields from the widgets, and onSaveInstanceState serializes it.
     */
    protected ServerInfo settings;

    private CheckBox clipboardRedirectionCheckBox;
    private CheckBox consoleCheckBox;
    private CheckBox diskRedirectionCheckBox;
    private EditText domainEdit;
    private EditText passwordEdit;
    private EditText descriptionEdit;
    private EditText userNameEdit;
    private Button saveButton;
    private Button connectButton;
    private EditText alternateShellEdit;
    private EditText workingDirEdit;
    private Spinner securityLayerSpinner;
    private View customScreenResolutionView;
    private Spinner screenResolutionSpinner;
    private Spinner keyboardLayoutSpinner;
    private EditText heightOnClick;
    private EditText widthOnClick;
    private Spinner colorDepthSpinner;
    private Spinner soundOptionSpinner;
    private CheckBox microphoneCheckBox;
    private Spinner networkSpeedSpinner;

    private CheckBox compressionCheckBox;
    private CheckBox disableCursorShadowCheckBox;
    private CheckBox disableCursorBlinkingCheckBox;
    private CheckBox disableFullWindowDragCheckBox;
    private CheckBox disableMenuAnimationsCheckBox;
    private CheckBox disableThemingCheckBox;
    private CheckBox disableWallpaperCheckBox;
    private CheckBox disableFontSmoothingCheckBox;
    private CheckBox swapMouseButtonsCheckBox;
    private CheckBox useRailCheckBox;
    private EditText railAppNameEdit;
    private EditText railWorkingDirEdit;
    private EditText railArgumentsEdit;
    private TextView railAppNameLabel;
    private TextView railWorkingDirLabel;
    private TextView railArgumentsLabel;
    /**
     * Cached result of updateInputValidity; isInputValid returns it, and updateButtonState uses it
     * to enable or disable Save and Connect together.
     */
    private boolean inputValid;
    private TabHost tabHost;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // While this screen is in front, the hardware volume keys adjust the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Defaults to the first tab (General) on a fresh start; when recreated, the index stored
        // by onSaveInstanceState under the same key is used instead.
        int current_tab = 0;

        if (savedInstanceState != null) {
        	current_tab =  savedInstanceState.getInt("com.fenreto.android.rdpclient.current_tab");
        }
        
        setContentView(R.layout.server_parameters);
        
        tabHost = getTabHost();

        tabHost.addTab(tabHost.newTabSpec("tab_general")
        		.setIndicator("General")
                .setContent(R.id.general_settings_view));
        tabHost.addTab(tabHost.newTabSpec("tab_advanced")
        		.setIndicator("Advanced")
                .setContent(R.id.advanced_settings_view));
        
        // Tabs are added before selecting, so a restored index of 0 or 1 refers to an existing
        // tab.
        tabHost.setCurrentTab(current_tab);

        databaseHelper = new DatabaseHelper(this, "main", new DatabaseHelperCallback(this));

        descriptionEdit = ((EditText) findViewById(R.id.server_description));
        userNameEdit = ((EditText) findViewById(R.id.server_user_name));
        passwordEdit = ((EditText) findViewById(R.id.server_password));
        domainEdit = ((EditText) findViewById(R.id.server_domain));

        screenResolutionSpinner = ((Spinner) findViewById(R.id.server_resolution));
        keyboardLayoutSpinner = ((Spinner) findViewById(R.id.server_keyboard_layout));
        customScreenResolutionView = findViewById(R.id.screen_resolution_custom_parameters);
        widthOnClick = ((EditText) findViewById(R.id.screen_resolution_width));
        heightOnClick = ((EditText) findViewById(R.id.screen_resolution_height));
        colorDepthSpinner = ((Spinner) findViewById(R.id.server_color_depth));
        consoleCheckBox = ((CheckBox) findViewById(R.id.connect_to_console_checkbox));
        networkSpeedSpinner = ((Spinner) findViewById(R.id.connection_speed_optimizaton_option_option));
        compressionCheckBox = ((CheckBox) findViewById(R.id.enable_compression_checkbox));
        disableCursorShadowCheckBox = ((CheckBox) findViewById(R.id.disable_cursor_shadow_checkbox));
        disableCursorBlinkingCheckBox = ((CheckBox) findViewById(R.id.disable_cursor_blinking_checkbox));
        disableFullWindowDragCheckBox = ((CheckBox) findViewById(R.id.disable_full_window_drag));
        disableMenuAnimationsCheckBox = ((CheckBox) findViewById(R.id.disable_menu_animations));
        disableThemingCheckBox = ((CheckBox) findViewById(R.id.disable_theming));
        disableWallpaperCheckBox = ((CheckBox) findViewById(R.id.disable_wallpaper));
        disableFontSmoothingCheckBox = ((CheckBox) findViewById(R.id.disable_font_smoothing));
        diskRedirectionCheckBox = ((CheckBox) findViewById(R.id.enable_disk_redirection));
        clipboardRedirectionCheckBox = ((CheckBox) findViewById(R.id.enable_clipboard_redirection));
        microphoneCheckBox = ((CheckBox) findViewById(R.id.enable_microphone_redirection));
        soundOptionSpinner = ((Spinner) findViewById(R.id.server_sound_option));
        saveButton = (Button) findViewById(R.id.save_button);
        connectButton = (Button) findViewById(R.id.connect_button);
        securityLayerSpinner = (Spinner)findViewById(R.id.server_security_layer_option);
        alternateShellEdit = ((EditText) findViewById(R.id.alternate_shel_edittext));
        workingDirEdit = ((EditText) findViewById(R.id.working_dir_textedit));
        swapMouseButtonsCheckBox = (CheckBox)findViewById(R.id.switch_left_right_mouse_buttons);
        useRailCheckBox = (CheckBox)findViewById(R.id.use_rail_checkbox);
        railAppNameLabel = (TextView)findViewById(R.id.rail_application_name_label_textview);
        railAppNameEdit = (EditText)findViewById(R.id.rail_application_name_textedit);
        railWorkingDirLabel = (TextView)findViewById(R.id.rail_working_dir_label_textview);
        railWorkingDirEdit = (EditText)findViewById(R.id.rail_working_dir_textedit);
        railArgumentsLabel = (TextView)findViewById(R.id.rail_arguments_label_textview);
        railArgumentsEdit = (EditText)findViewById(R.id.rail_arguments_textedit);
        serverAddressEdit = (EditText)findViewById(R.id.server_address);
        serverAddressLabel = (TextView)findViewById(R.id.server_address_label);
        gatewayLabel = (TextView)findViewById(R.id.gateway_label_id);
        gatewaySpinner = (Spinner)findViewById(R.id.gateway);
        useServerCredentialCheckBox = (CheckBox) findViewById(R.id.use_server_credential_for_gateway);

        // Each item pairs a numeric code with a label; the code, not the list position, is what
        // selectByValue matches. Code 100 stands for fitting the device screen (stored as 0x0),
        // 110 for a custom size, and the rest for the presets.
        SpinnerItem[] items = new SpinnerItem[] {
            new SpinnerItem(100, getString(R.string.server_resolution_fit_device_screen)),
            new SpinnerItem(110, getString(R.string.server_resolution_custom)),
            new SpinnerItem(200, getString(R.string.server_resolution_640x480)),
            new SpinnerItem(300, getString(R.string.server_resolution_720x480)),
            new SpinnerItem(400, getString(R.string.server_resolution_800x600)),
            new SpinnerItem(500, getString(R.string.server_resolution_1024x768)),
            new SpinnerItem(600, getString(R.string.server_resolution_1280x1024)),
            new SpinnerItem(620, getString(R.string.server_resolution_1440x900)),
            new SpinnerItem(630, getString(R.string.server_resolution_1400x1050)),
            new SpinnerItem(660, getString(R.string.server_resolution_1680x1050)),
            new SpinnerItem(700, getString(R.string.server_resolution_1600x1200)),
            new SpinnerItem(800, getString(R.string.server_resolution_1920x1080)), };

        ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        screenResolutionSpinner.setAdapter(adapter);
        screenResolutionSpinner
                .setOnItemSelectedListener(new ResolutionSpinnerListener(this));

        SpinnerItem[] colorDepthItems = new SpinnerItem[] {
                new SpinnerItem(100, getString(R.string.server_color_depth_8_bit)),
                new SpinnerItem(200, getString(R.string.server_color_depth_16_bit)),
                new SpinnerItem(300, getString(R.string.server_color_depth_24_bit)),
                new SpinnerItem(400, getString(R.string.server_color_depth_32_bit)), };

        ArrayAdapter<SpinnerItem> adapter2 = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, colorDepthItems);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorDepthSpinner.setAdapter(adapter2);

        // One InputLocaleKey is built per keyboard layout, then the adapter sorts them by
        // NameComparator before it is attached.
        KeyboardLayout[] layoutItems = KeyboardLayout.getAllLayouts();

        InputLocaleKey[] keyItems = new InputLocaleKey[layoutItems.length];

        for (int i = 0; i < layoutItems.length; i++) {
            keyItems[i] = new InputLocaleKey(layoutItems[i]);
        }

        ArrayAdapter<InputLocaleKey> adapter6 = new ArrayAdapter<InputLocaleKey>(this,
                android.R.layout.simple_spinner_item, keyItems);
        adapter6.sort(new NameComparator());
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        keyboardLayoutSpinner.setAdapter(adapter6);

        // Selection is by layout id, not by position, so it still finds the right row after the
        // sort above; this read of settings.inputLocale is the first dereference of settings.
        SpinnerItem.selectByValue(keyboardLayoutSpinner, KeyboardLayout.getLayout(settings.inputLocale)
                .getLayoutId());

        SpinnerItem[] soundOptionItems = new SpinnerItem[] {
                new SpinnerItem(0, getString(R.string.server_sound_option_do_not_play)),
                new SpinnerItem(1, getString(R.string.server_sound_option_play_on_remote)),
                new SpinnerItem(2, getString(R.string.server_sound_option_play_on_client)) };

        ArrayAdapter<SpinnerItem> adapter3 = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, soundOptionItems);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        soundOptionSpinner.setAdapter(adapter3);

        // The items are listed in the order 1, 0, 2, so a row's position differs from its stored
        // code; loading and saving both go through the code (selectByValue and the item's value),
        // never the index.
        SpinnerItem[] securityLayerItems = new SpinnerItem[] {
                new SpinnerItem(1, getString(R.string.security_layer_option_rdp)),
                new SpinnerItem(0, getString(R.string.security_layer_option_negotiate)),
                new SpinnerItem(2, getString(R.string.security_layer_option_ssl)), };

        ArrayAdapter<SpinnerItem> adapter5 = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, securityLayerItems);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securityLayerSpinner.setAdapter(adapter5);
        
        // Codes are 0, 2 and 3 with no 1; the selected item's value is stored verbatim in
        // settings.networkSpeedOption.
        SpinnerItem[] speedSettingsItems = new SpinnerItem[] {
            new SpinnerItem(0, getString(R.string.network_speed_option_mobile)),
            new SpinnerItem(2, getString(R.string.network_speed_option_wifi)),
            new SpinnerItem(3, getString(R.string.network_speed_option_custom)), };

        ArrayAdapter<SpinnerItem> adapter4 = new ArrayAdapter<SpinnerItem>(this,
                                             android.R.layout.simple_spinner_item, speedSettingsItems);
        
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        networkSpeedSpinner.setAdapter(adapter4);
        networkSpeedSpinner.setOnItemSelectedListener(new SecurityOptionListener(this));

        descriptionEdit.setText(settings.description);
        userNameEdit.setText(settings.userName);

        alternateShellEdit.setText(settings.alternateShell);
        workingDirEdit.setText(settings.workingDir);

        // With a master password the stored password is ciphertext and is decrypted only if the
        // master key is currently available; without one, the stored string is shown as is.
        if (App.getInstance(this).hasMasterPassword()) {
            SecretKey masterKey = App.getInstance(this).getMasterKey();
            if ( masterKey != null ) {
                // An empty stored password is left undecrypted and the field stays blank; if
                // decryption throws, the stack trace is printed and the field also stays blank.
                if ( settings.password.length() != 0 ) {
                    try {
                        String password = App.getInstance(this).decryptString(
                                settings.password, masterKey);
                        passwordEdit.setText(password);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GeneralSecurityException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            else {
                // Master password set but key not available: the field shows a hint and cannot
                // take focus, so the password cannot be edited here; collectSettings then leaves
                // settings.password unchanged.
                passwordEdit.setHint(getString(R.string.master_password_not_provided_hint));
                passwordEdit.setFocusable(false);
            }
        } else {
            passwordEdit.setText(settings.password);
        }

        domainEdit.setText(settings.domain);
        int screenResolutionMode;

        int width = settings.screenWidth;
        int height = settings.screenHeight;

        // Hidden first so that only the custom branch below makes the width and height fields
        // visible.
        customScreenResolutionView.setVisibility(View.GONE);

        // Map the stored size to a preset; any other size is shown as custom
        if ((width == 0) && (height == 0)) {
            screenResolutionMode = 100;
        } else if ((width == 640) && (height == 480)) {
            screenResolutionMode = 200;
        } else if ((width == 720) && (height == 480)) {
            screenResolutionMode = 300;
        } else if ((width == 800) && (height == 600)) {
            screenResolutionMode = 400;
        } else if ((width == 1024) && (height == 768)) {
            screenResolutionMode = 500;
        } else if ((width == 1280) && (height == 1024)) {
            screenResolutionMode = 600;
        } else if ((width == 1440) && (height == 900)) {
            screenResolutionMode = 620;
        } else if ((width == 1400) && (height == 1050)) {
            screenResolutionMode = 630;
        } else if ((width == 1680) && (height == 1050)) {
            screenResolutionMode = 660;
        } else if ((width == 1600) && (height == 1200)) {
            screenResolutionMode = 700;
        } else if ((width == 1920) && (height == 1080)) {
            screenResolutionMode = 800;
        } else {
            // Any pair not matching a preset, e.g. 1366x768 or 800x0, falls here: code 110 is
            // selected and the custom width and height fields are shown.
            screenResolutionMode = 110;
            customScreenResolutionView.setVisibility(View.VISIBLE);
        }

        // Selected by code, e.g. a stored 1024x768 gives mode 500 and selects the 1024x768 row
        // wherever it sits in the list.
        SpinnerItem.selectByValue(screenResolutionSpinner, screenResolutionMode);

        // Both fields are always filled, even for presets (0 and 0 for fit device screen), because
        // collectSettings reads the size from these two fields, not from the resolution spinner.
        widthOnClick.setText((new Integer(width)).toString());
        heightOnClick.setText((new Integer(height)).toString());

        // Color depth is stored as the item code (100 to 400), not as a bit count, so
        // settings.colorDepth must hold one of those codes to select a row.
        SpinnerItem.selectByValue(colorDepthSpinner, settings.colorDepth);

        SpinnerItem.selectByValue(soundOptionSpinner, settings.soundOption);
        SpinnerItem.selectByValue(securityLayerSpinner, settings.securityLayerOption);

        consoleCheckBox.setChecked(settings.connectToConsole);
        compressionCheckBox.setChecked(settings.enableCompression);
        disableCursorShadowCheckBox.setChecked(settings.disableCursorShadow);
        disableCursorBlinkingCheckBox.setChecked(settings.disableCursorBlinking);
        disableFullWindowDragCheckBox.setChecked(settings.disableFullWindowDrag);
        disableMenuAnimationsCheckBox.setChecked(settings.disableMenuAnimations);
        disableThemingCheckBox.setChecked(settings.disableTheming);
        disableWallpaperCheckBox.setChecked(settings.disableWallpaper);
        disableFontSmoothingCheckBox.setChecked(settings.disableFontSmoothing);
        diskRedirectionCheckBox.setChecked(settings.enableDiskRedirection);
        clipboardRedirectionCheckBox.setChecked(settings.enableClipboardRedirection);
        microphoneCheckBox.setChecked(settings.enableMicrophoneRedirection);

        SpinnerItem.selectByValue(networkSpeedSpinner, settings.networkSpeedOption);

        swapMouseButtonsCheckBox.setChecked(settings.switchLeftRightMouseButtons);

        useRailCheckBox.setChecked(settings.useRail);
        // Run after the checkbox is set so that the RAIL fields' visibility and the enabled state
        // of the shell fields match the loaded value.
        updateRailVisibility();
        railAppNameEdit.setText(settings.railApplicationName);
        // Needed here because the app name was just filled by setText, and the watcher that would
        // otherwise react to it is only attached at the end of onCreate.
        refreshValidation();
        railWorkingDirEdit.setText(settings.railWorkingDir);
        railArgumentsEdit.setText(settings.railArguments);

        // Watchers and listeners are attached only after every widget is filled, so loading the
        // stored values does not fire them.
        widthOnClick.addTextChangedListener(new WidthTextWatcher(this));

        heightOnClick.addTextChangedListener(new HeightTextWatcher(this));
      
        connectButton.setOnClickListener(new SaveAndConnectClickListener(this));

        saveButton.setOnClickListener(new SaveClickListener(this));

        useRailCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this));

        railAppNameEdit.addTextChangedListener(new UpdateTextWatcher(this));

    }

    /**
     * Trims the field text; an empty result gives 0.
     */
    private static int parseInteger(EditText editText) {
        int value = 0;
        String valueStr = editText.getText().toString().trim();

        if (valueStr.length() > 0) {
            // Integer.decode accepts a sign, hex and octal prefixes: "0x400" gives 1024, "010"
            // gives 8, "800" gives 800. Text such as "abc" throws NumberFormatException, which
            // propagates to the caller.
            value = Integer.decode(valueStr).intValue();
        }

        return value;
    }

    /**
     * Shows the three RAIL label/field pairs only when the RAIL checkbox is ticked.
     */
    private void updateRailVisibility() {
        boolean railMode = useRailCheckBox.isChecked();

        // The alternate shell and working directory fields are disabled in RAIL mode, but their
        // text is kept and still saved by collectSettings.
        alternateShellEdit.setEnabled(!railMode);
        workingDirEdit.setEnabled(!railMode);

        int railVisibility = railMode ? View.VISIBLE : View.GONE;

        railAppNameLabel.setVisibility(railVisibility);
        railAppNameEdit.setVisibility(railVisibility);
        railWorkingDirLabel.setVisibility(railVisibility);
        railWorkingDirEdit.setVisibility(railVisibility);
        railArgumentsLabel.setVisibility(railVisibility);
        railArgumentsEdit.setVisibility(railVisibility);

        // Validity depends on the checkbox state, so toggling RAIL must recompute it and then
        // refresh both buttons.
        updateInputValidity();
        updateButtonState();
    }

    /**
     * Input is valid unless RAIL is on and the application name is blank after trimming; e.g. RAIL
     * on with "   " gives false, and RAIL off is always valid.
     */
    private void updateInputValidity() {
        inputValid = true;
        if (useRailCheckBox.isChecked()) {
            String appName = railAppNameEdit.getText().toString().trim();
            inputValid = appName.length() > 0;
        }
    }

    private void refreshValidation() {
        updateInputValidity();
        updateButtonState();
    }

    /**
     * Protected and overridable, so a subclass can add its own conditions; updateButtonState is
     * final and always consults this method.
     */
    protected boolean isInputValid() {
        return inputValid;
    }

    /**
     * Both buttons share one state: either both are enabled or neither is.
     */
    protected final void updateButtonState() {
        boolean enabled = isInputValid();
        connectButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The whole settings object is stored, including any edits already copied into it.
        savedInstanceState.putSerializable("com.fenreto.android.rdpclient.server", settings);
        // The key must match the one onCreate reads with getInt, otherwise a recreated screen
        // reopens on the first tab.
        savedInstanceState.putSerializable("com.fenreto.android.rdpclient.current_tab", tabHost.getCurrentTab());
    }
    
    /**
     * Copies every widget back into settings, trimming text fields except the password, then saves
     * settings to the database. Save and connect both rely on this running first.
     */
    void collectSettings() {
        settings.description = descriptionEdit.getText().toString().trim();
        settings.userName = userNameEdit.getText().toString().trim();
        settings.alternateShell = alternateShellEdit.getText().toString().trim();
        settings.workingDir = workingDirEdit.getText().toString().trim();

        // Mirrors the load logic: with a master password and an available key, the typed password
        // is encrypted before storing; if encryption throws, settings.password keeps its previous
        // value.
        if (App.getInstance(this).hasMasterPassword()) {
            SecretKey masterKey = App.getInstance(this).getMasterKey();

            // With a master password but no key, nothing is assigned, so the stored ciphertext
            // survives unchanged even though the field was blank and locked.
            if ( masterKey != null ) {
                try {
                    String password = passwordEdit.getText().toString();
                    settings.password = App.getInstance(this).encryptString(password, masterKey);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (GeneralSecurityException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            // Without a master password the password is stored as typed, untrimmed.
            settings.password = passwordEdit.getText().toString();
        }

        settings.domain = domainEdit.getText().toString().trim();
        // Width and height come from the two text fields; a blank field stores 0, and a
        // non-numeric one throws before anything is saved.
        settings.screenWidth = parseInteger(widthOnClick);
        settings.screenHeight = parseInteger(heightOnClick);
        // Each spinner's selected item is cast to SpinnerItem and its value unboxed, so every
        // adapter must hold items with an Integer value.
        settings.colorDepth = (Integer) ((SpinnerItem) colorDepthSpinner.getSelectedItem()).value;
        settings.soundOption = (Integer) ((SpinnerItem) soundOptionSpinner.getSelectedItem()).value;
        settings.connectToConsole = consoleCheckBox.isChecked();
        settings.networkSpeedOption = (Integer) ((SpinnerItem) networkSpeedSpinner.getSelectedItem()).value;
        settings.enableCompression = compressionCheckBox.isChecked();
        settings.disableCursorShadow = disableCursorShadowCheckBox.isChecked();
        settings.disableCursorBlinking = disableCursorBlinkingCheckBox.isChecked();
        settings.disableFullWindowDrag = disableFullWindowDragCheckBox.isChecked();
        settings.disableMenuAnimations = disableMenuAnimationsCheckBox.isChecked();
        settings.disableTheming = disableThemingCheckBox.isChecked();
        settings.disableWallpaper = disableWallpaperCheckBox.isChecked();
        settings.disableFontSmoothing = disableFontSmoothingCheckBox.isChecked();
        settings.enableDiskRedirection = diskRedirectionCheckBox.isChecked();
        settings.enableClipboardRedirection = clipboardRedirectionCheckBox.isChecked();
        settings.enableMicrophoneRedirection = microphoneCheckBox.isChecked();
        settings.securityLayerOption = (Integer) ((SpinnerItem) securityLayerSpinner.getSelectedItem()).value;

        // The keyboard layout spinner holds InputLocaleKey items, which are read here through the
        // SpinnerItem cast and its value.
        settings.inputLocale = (Integer) ((SpinnerItem) keyboardLayoutSpinner.getSelectedItem()).value;
        settings.switchLeftRightMouseButtons = swapMouseButtonsCheckBox.isChecked();

        settings.useRail = useRailCheckBox.isChecked();
        settings.railApplicationName = railAppNameEdit.getText().toString().trim();
        settings.railWorkingDir = railWorkingDirEdit.getText().toString().trim();
        settings.railArguments = railArgumentsEdit.getText().toString().trim();

        // The save runs under DatabaseHelper.EMPTY_ARRAY. The database is closed in finally, even if save
        // throws.
        synchronized (DatabaseHelper.EMPTY_ARRAY) {
            // Each save opens a fresh session and closes its database in finally, so no connection
            // outlives this call.
            DatabaseSession session = databaseHelper.getSession();
            try {
                settings.save(session);
            } finally {
                session.database.close();
            }
        }
        
    }

    
    /**
     * If collectSettings throws, finish is skipped and the screen stays open with the user's
     * input.
     */
    public final void save() {

        collectSettings();

        finish();
    }

    /**
     * Settings are persisted first, with their own session already closed, before a separate
     * readable database is opened for the connection.
     */
    public final void saveAndConnect() {

        collectSettings();

        // Closed in finally even if connect throws; in that case finish below is skipped.
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        try {
            settings.connect(this, database);
        } finally {
            database.close();
        }
        // Reached only when both the save and connect return normally.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The item ids FIRST + 1 and FIRST + 2 must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, Menu.FIRST + 1, 0, R.string.help_action).setIcon(
                android.R.drawable.ic_menu_help);

        menu.add(Menu.NONE, Menu.FIRST + 2, 0, R.string.about_action).setIcon(
                android.R.drawable.ic_menu_info_details);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Help opens HelpActivity through an explicit class name with ACTION_VIEW; About shows a
        // dialog; any other id goes to the superclass.
        case Menu.FIRST + 1:
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(this, HelpActivity.class.getName());
            startActivity(intent);
            return true;
        case Menu.FIRST + 2:
            RdpUtils.showAboutDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Public wrapper around parseInteger with the same rules: blank gives 0, hex and octal
     * prefixes are decoded, and non-numeric text throws.
     */
    public static int readInteger(EditText editText)
    {
      return parseInteger(editText);
    }

    /**
     * These static accessors take the activity as a parameter and hand out its private widgets to
     * code outside this class, such as the listener objects created in onCreate.
     */
    public static Spinner getScreenResolutionSpinner(ServerParametersActivity activity)
    {
      return activity.screenResolutionSpinner;
    }
    
    public static EditText getWidthEdit(ServerParametersActivity activity)
    {
      return activity.widthOnClick;
    }
    
    public static EditText getHeightEdit(ServerParametersActivity activity)
    {
      return activity.heightOnClick;
    }
    
    public static View getCustomScreenResolutionView(ServerParametersActivity activity)
    {
      return activity.customScreenResolutionView;
    }
    
    public static Spinner getNetworkSpeedSpinner(ServerParametersActivity activity)
    {
      return activity.networkSpeedSpinner;
    }
    
    public static CheckBox getCompressionCheckBox(ServerParametersActivity activity)
    {
      return activity.compressionCheckBox;
    }
    
    public static CheckBox getDisableCursorShadowCheckBox(ServerParametersActivity activity)
    {
      return activity.disableCursorShadowCheckBox;
    }
    
    public static CheckBox getDisableCursorBlinkingCheckBox(ServerParametersActivity activity)
    {
      return activity.disableCursorBlinkingCheckBox;
    }
    
    public static CheckBox getDisableFullWindowDragCheckBox(ServerParametersActivity activity)
    {
      return activity.disableFullWindowDragCheckBox;
    }
    
    public static CheckBox getDisableMenuAnimationsCheckBox(ServerParametersActivity activity)
    {
      return activity.disableMenuAnimationsCheckBox;
    }
    
    public static CheckBox getDisableThemingCheckBox(ServerParametersActivity activity)
    {
      return activity.disableThemingCheckBox;
    }
    
    public static CheckBox getDisableWallpaperCheckBox(ServerParametersActivity activity)
    {
      return activity.disableWallpaperCheckBox;
    }
    
    public static CheckBox getDisableFontSmoothingCheckBox(ServerParametersActivity activity)
    {
      return activity.disableFontSmoothingCheckBox;
    }
    
    /**
     * Lets outside code rerun the RAIL visibility update, which also revalidates and refreshes the
     * buttons.
     */
    public static void callUpdateRailVisibility(ServerParametersActivity activity)
    {
      activity.updateRailVisibility();
    }
    
    /**
     * Recomputes validity and button state without touching field visibility.
     */
    public static void callRefreshValidation(ServerParametersActivity activity)
    {
      activity.refreshValidation();
    }
}
