/*
 * Sets up the editor for an EzConnect server by choosing the server object before the shared
 * parameter screen is built, then hiding the address, gateway and server-credential controls. The
 * server comes from saved state when that holds one; otherwise it comes from the intent's server
 * extra, and otherwise from a copy of the clone extra. With neither extra, creation throws.
 */
package com.fenreto.android.rdpclient.trial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class EzConnectServerParametersActivity extends ServerParametersActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        if (savedInstanceState == null ||
            !savedInstanceState.containsKey("com.fenreto.android.rdpclient.server")) {

            final Intent intent = getIntent();

            server = (EzConnectServer) intent.getSerializableExtra("com.fenreto.android.rdpclient.server");
            if (server == null) {
                final EzConnectServer serverToClone =
                    (EzConnectServer) intent.getSerializableExtra("com.fenreto.android.rdpclient.server.to.clone");
                if (serverToClone == null) {
                    throw new RuntimeException();
                }
                server = (EzConnectServer) serverToClone.copy();
            }
        } else {
            server = (EzConnectServer) savedInstanceState.getSerializable("com.fenreto.android.rdpclient.server");
        }

        // settings is assigned before super.onCreate runs, and the visibility calls below come
        // only after it returns.
        settings = server;

        super.onCreate(savedInstanceState);

        // These rows are hidden on this screen, so the user cannot edit the address, gateway or
        // server-credential choice here.
        serverAddressEdit.setVisibility(View.GONE);
        serverAddressLabel.setVisibility(View.GONE);

        gatewayLabel.setVisibility(View.GONE);
        gatewaySpinner.setVisibility(View.GONE);

        useServerCredentialCheckBox.setVisibility(View.GONE);
    }

    private EzConnectServer server;
}
