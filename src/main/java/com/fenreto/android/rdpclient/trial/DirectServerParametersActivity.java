/*
 * Editing screen for a DirectServer, built on ServerParametersActivity. onCreate chooses the
 * server to edit from saved state, from the intent, from a copy of a server to clone, or as a new
 * blank one, and only then calls super.onCreate. It fills the gateway spinner with a create-new
 * option, a none option and every stored gateway, and wires address edits and gateway selection to
 * listeners that receive this activity. Address text is parsed into host and port, and the result
 * feeds isInputValid. A gateway created elsewhere comes back through onActivityResult, where it is
 * added to the spinner and selected.
 */
package com.fenreto.android.rdpclient.trial;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import unnamed.CreateNewGatewayOption;
import unnamed.GatewayOption;
import unnamed.IdentifiedItem;
import unnamed.NetworkAddress;
import unnamed.NoneGatewayOption;
import unnamed.ServerParamsTextWatcher;
import unnamed.ServerTypeSelectedListener;

public class DirectServerParametersActivity extends ServerParametersActivity {

    private DirectServer directServer;

    /**
     * Holds the IdentifiedItem options shown in the spinner; onActivityResult appends newly
     * created gateways to it.
     */
    private ArrayAdapter gatewayAdapter;

    /**
     * Result of the last address parse; it starts true and is combined with the base class's check
     * in isInputValid.
     */
    private boolean inputValid = true;

    /**
     * Re-parses the address field of the given activity.
     */
    public static void onAddressChanged(DirectServerParametersActivity activity) {
        activity.parseAddressInput();
    }

    public static DirectServer getDirectServer(DirectServerParametersActivity activity) {
        return activity.directServer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is checked first, and the intent is used only when the saved state lacks the
        // server key.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.fenreto.android.rdpclient.server")) {
            directServer = (DirectServer) savedInstanceState.getSerializable("com.fenreto.android.rdpclient.server");
        } else {
            final Intent intent = getIntent();
            directServer = (DirectServer) intent.getSerializableExtra("com.fenreto.android.rdpclient.server");
            if (directServer == null) {
                final DirectServer serverToCopy = (DirectServer) intent
                        .getSerializableExtra("com.fenreto.android.rdpclient.server.to.clone");
                if (serverToCopy != null) {
                    // copy gives the duplicate id -1 and leaves the cloned server unchanged.
                    directServer = (DirectServer) serverToCopy.copy();
                } else {
                    directServer = new DirectServer();
                }
            }
        }
        // The base class's settings field points at the same object, so edits made here and by the
        // base class land on one server.
        settings = directServer;

        super.onCreate(savedInstanceState);

        final ArrayList<Gateway> gatewayList;
        // The database is closed in finally even if loadAll throws.
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        try {
            gatewayList = Gateway.loadAll(db);
        } finally {
            db.close();
        }

        final ArrayList<IdentifiedItem> option_list = new ArrayList<IdentifiedItem>();
        // Spinner order is fixed: create-new first, none second, then the stored gateways in the
        // order loadAll returned them.
        option_list.add(new CreateNewGatewayOption(this, (byte) 0));
        option_list.add(new NoneGatewayOption(this));

        for (final Gateway gateway : gatewayList) {
            option_list.add(new GatewayOption(this, gateway));
        }

        gatewayAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, option_list);
        gatewayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gatewaySpinner.setAdapter(gatewayAdapter);

        // Filled before the text watcher is added at the end of onCreate, so this setText does not
        // reach ServerParamsTextWatcher.
        serverAddressEdit.setText(new NetworkAddress(
                directServer.host, directServer.port).toString());

        // Called directly to set the initial validity, because the watcher is not yet attached.
        parseAddressInput();

        IdentifiedItem.selectById(gatewaySpinner, directServer.gatewayId);
        useServerCredentialCheckBox
        .setChecked(directServer.useServerCredentialsForGateway);
        // The shared-credentials checkbox is usable only when a gateway id other than 0 is set.
        useServerCredentialCheckBox.setEnabled(directServer.gatewayId != 0);

        serverAddressEdit.addTextChangedListener(new ServerParamsTextWatcher(this));
        gatewaySpinner.setOnItemSelectedListener(new ServerTypeSelectedListener(this));
    }

    private void parseAddressInput() {
        try {
            final String hostnameText = serverAddressEdit.getText()
                    .toString().trim();

            // Empty text after trimming, or any exception from NetworkAddress, marks the input
            // invalid and leaves the previous host and port in place.
            if (hostnameText.length() > 0) {
                final NetworkAddress netAddress = new NetworkAddress(hostnameText);
                directServer.host = netAddress.host;
                directServer.port = netAddress.port;
                inputValid = true;
            } else {
                inputValid = false;				
            }
        } catch (Exception e) {
            inputValid = false;
        }
        // Runs on every path, so the button state always follows the latest validity.
        updateButtonState();		
    }

    @Override
    protected final boolean isInputValid() {
        boolean valid = inputValid;
        // Short-circuits: when the address is invalid, the base class's check is not consulted.
        valid = valid && super.isInputValid();
        return valid;
    }

    @Override
    final void collectSettings() {
        // Taken from the option selected at save time, whichever of the create-new, none or
        // gateway options it is.
        directServer.gatewayId = ((IdentifiedItem) gatewaySpinner
                .getSelectedItem()).getId();
        directServer
        .useServerCredentialsForGateway = useServerCredentialCheckBox.isChecked();

        super.collectSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled; any other result is ignored, and data is
        // expected to carry the gateway extra.
        if (requestCode == 1
                && resultCode == RESULT_OK) {
            final Gateway newGateway = (Gateway) data
                    .getSerializableExtra("com.fenreto.android.rdpclient.gateway");
            gatewayAdapter.add(new GatewayOption(
                    this, newGateway));
            // The new gateway's id is stored first, so that selectById can then select the option
            // just added.
            directServer.gatewayId = newGateway.getId();
            IdentifiedItem.selectById(gatewaySpinner, directServer.gatewayId);
        }
    }


}
