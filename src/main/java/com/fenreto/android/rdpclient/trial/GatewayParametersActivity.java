/*
 * Edits one gateway and stores it. onCreate takes the gateway from saved state or the intent's
 * gateway extra; failing both, it makes a copy of the clone extra or a new gateway and marks it
 * isNew. It then fills the fields, decrypting the password with the master key when a master
 * password is set, or locking the field when that key is not available. validateAddress runs once
 * at start and again on each address change, and it enables Save only for a non-empty address that
 * NetworkAddress accepts. saveGateway copies the fields back, encrypts the password when needed,
 * inserts or updates under a lock and returns the gateway to the caller.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

import unnamed.DatabaseHelper;
import unnamed.DatabaseHelperCallback;
import unnamed.DatabaseSession;
import unnamed.RdpUtils;
import unnamed.GatewayTextWatcher;
import unnamed.GatewayParametersClickListener;
import unnamed.NetworkAddress;

/**
 * Creates or edits a gateway. On save it returns the stored gateway, with its id, under
 * "com.fenreto.android.rdpclient.gateway".
 */
public class GatewayParametersActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null ||
            !savedInstanceState.containsKey("com.fenreto.android.rdpclient.gateway")) {

            final Intent intent = getIntent();

            // When this extra is present an existing stored gateway is being edited, and isNew
            // stays false.
            this.gateway = (Gateway) intent.getSerializableExtra("com.fenreto.android.rdpclient.gateway");

            if (this.gateway == null) {
                final Gateway gatewayToClone =
                    (Gateway) intent.getSerializableExtra("com.fenreto.android.rdpclient.gateway.to.clone");
                if (gatewayToClone != null) {
                    this.gateway = gatewayToClone.copy();
                } else {
                    this.gateway = new Gateway();
                }

                // Both a copy and a new Gateway have id -1, so they must be inserted rather than
                // updated.
                this.isNew = true;
            }
        } else {
            this.gateway = (Gateway) savedInstanceState.getSerializable("com.fenreto.android.rdpclient.gateway");
            // isNew is restored along with the gateway, so saving after a restart still picks
            // insert or update correctly.
            this.isNew = savedInstanceState.getBoolean("com.fenreto.android.rdpclient.gateway_is_new");
        }

        setContentView(R.layout.gateway_parameters);

        this.dbHelper =
            new DatabaseHelper(
                this,
                "main",
                new DatabaseHelperCallback(this));

        this.descriptionEdit = (EditText) findViewById(R.id.gateway_description);
        this.addressEdit = (EditText) findViewById(R.id.gateway_address);
        this.userNameEdit = (EditText) findViewById(R.id.gateway_user_name);
        this.passwordEdit = (EditText) findViewById(R.id.gateway_password);
        this.domainEdit = (EditText) findViewById(R.id.gateway_domain);
        this.saveButton = (Button) findViewById(R.id.save_button);

        this.descriptionEdit.setText(this.gateway.description);
        this.addressEdit.setText(this.gateway.address);
        this.userNameEdit.setText(this.gateway.userName);

        // There are three cases. Without a master password the stored string is shown as is. With
        // one and its key available, the password is decrypted. With one but no key, the field is
        // left blank with a hint and cannot take focus.
        if (App.getInstance(this).hasMasterPassword()) {
            // Show the decrypted password, if the master key was provided.
            final SecretKey masterKey = App.getInstance(this).getMasterKey();
            if (masterKey != null) {
                // An empty stored password is not decrypted, and the field stays empty.
                if (this.gateway.password.length() != 0) {
                    try {
                        final String decryptedPassword = App.getInstance(this).decryptString(
                            this.gateway.password,
                            masterKey);
                        this.passwordEdit.setText(decryptedPassword);
                    } catch (IOException e) {
                        // If decryption fails the stack trace is printed and the password field
                        // stays empty.
                        e.printStackTrace();
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Block password editing until it's provided.
                this.passwordEdit.setHint(getString(R.string.master_password_not_provided_hint));
                this.passwordEdit.setFocusable(false);
            }
        } else {
            this.passwordEdit.setText(this.gateway.password);
        }
        this.domainEdit.setText(this.gateway.domain);

        // Runs before the watcher is attached so that Save starts in the right state; a new
        // gateway with an empty address starts with Save disabled.
        validateAddress();
        this.addressEdit.addTextChangedListener(
            new GatewayTextWatcher(this));

        this.saveButton.setOnClickListener(
            new GatewayParametersClickListener(this));
    }

    /**
     * Static entry point that lets GatewayTextWatcher rerun validation on each edit.
     */
    public static void revalidate(
        final GatewayParametersActivity activity)
    {
        activity.validateAddress();
    }

    private void validateAddress()
    {
        try {

            // The text is trimmed, so "  host " is checked as "host" and an address of only spaces
            // counts as empty.
            final String address = this.addressEdit.getText().toString().trim();
            if (address.length() > 0) {
                // Parsing throws for an invalid address.
                new NetworkAddress(address);
                // Only an address that passed validation is written into the gateway. saveGateway
                // never reads addressEdit, so the address saved is the last valid one.
                gateway.address = address;
                this.valid = true;
            } else {
                this.valid = false;
            }


        } catch (Exception e) {
            this.valid = false;
        }

        this.saveButton.setEnabled(this.valid);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.fenreto.android.rdpclient.gateway", this.gateway);
        // isNew is stored as a boxed Boolean through putSerializable, and onCreate reads it back
        // with getBoolean.
        outState.putSerializable("com.fenreto.android.rdpclient.gateway_is_new", this.isNew);
    }

    private EditText descriptionEdit;
    private EditText addressEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText domainEdit;
    private Button saveButton;

	/**
	 * Called from GatewayParametersClickListener, the Save button's listener. Save is enabled only
	 * while the address is valid.
	 */
	public final void saveGateway()
	{
	    this.gateway.description = this.descriptionEdit.getText().toString().trim();
	    this.gateway.userName = this.userNameEdit.getText().toString().trim();

	    // Encrypt the password prior to saving.
        if (App.getInstance(this).hasMasterPassword()) {
            final SecretKey masterKey = App.getInstance(this).getMasterKey();
            if (masterKey != null) {
                try {
                    this.gateway.password = App.getInstance(this).encryptString(
                        this.passwordEdit.getText().toString(),
                        masterKey);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Unlike the other fields, the password is not trimmed, so any leading or trailing
            // spaces are kept.
            this.gateway.password = this.passwordEdit.getText().toString();
        }

	    this.gateway.domain = this.domainEdit.getText().toString().trim();

	    // Save the gateway.
	    synchronized(DatabaseHelper.EMPTY_ARRAY) {
	        // DatabaseHelper.EMPTY_ARRAY serializes database access. The database is closed even if
	        // insert or update throws.
	        final DatabaseSession session = this.dbHelper.getSession();
	        try {
                if (this.isNew) {
                    this.gateway.insert(session);
                    // isNew is cleared after the insert so that a repeated save updates the row
                    // instead of inserting a second one.
                    this.isNew = false;
                } else {
                    this.gateway.update(session);
                }
            } finally {
                session.database.close();
            }
        }

        // The result carries the gateway together with the id that insert assigned.
        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("com.fenreto.android.rdpclient.gateway", this.gateway);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        finish();
	}

	private DatabaseHelper dbHelper;
	private Gateway gateway;
	private boolean valid = true;
    private boolean isNew = false;

	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
	    super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE,
                2,
                Menu.NONE,
                R.string.help_action)
                .setIcon(android.R.drawable.ic_menu_help);
        menu.add(Menu.NONE,
                3,
                Menu.NONE,
                R.string.about_action)
                .setIcon(android.R.drawable.ic_menu_info_details);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        // The item ids match the ones added in onCreateOptionsMenu: 2 opens HelpActivity and 3
        // shows the about dialog.
        case 2:
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName(this, HelpActivity.class.getName());
                startActivity(intent);
            }
            break;
        case 3:
            RdpUtils.showAboutDialog(this);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
