/*
 * A connection entry for an RDP host given by host name and port, optionally reached through a
 * gateway referenced by id. It extends ServerInfo with address and gateway fields and supplies the
 * type-specific behaviour: copying, a display label, database values tagged type 0, a list-row
 * view, ordering, and launching either a session or the editing screen. connect loads the gateway
 * from the database; when useServerCredentialsForGateway is set, it gives the gateway this
 * server's domain, user and password before passing both to SessionActivity. connectWithOption
 * puts this object in the intent for editing, under a different key when it is to be cloned.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.NetworkAddress;
import unnamed.ServerInfo;
import unnamed.ServerTextViews;

public class DirectServer extends ServerInfo {
	
	@Override
	public Object clone() {
		// Delegates to copy, so a clone gets id -1 rather than this object's id.
		return copy();
	}
	
    public String host = "";
    /**
     * The port the RDP server listens on, <code>3389</code> by default.
     */
    public int port = 3389;

    /**
     * Zero means no gateway; the parameters screen disables the shared-credentials checkbox while
     * this is 0.
     */
    public long gatewayId = 0;
    /**
     * When true, connect overwrites the loaded gateway's domain, user name and password with this
     * server's.
     */
    public boolean useServerCredentialsForGateway = true;
    
    public DirectServer() {
    }

    public DirectServer(long id, String description, String host, int port,
    		    String userName, String password, String domain,
    			int colorDepth, int soundOption, boolean connectToConsole,
    			int networkSpeedOption, boolean enableCompression, boolean disableCursorShadow,
    			boolean disableCursorBlinking, boolean disableFullWindowDrag , boolean disableMenuAnimations,
    			boolean disableTheming, boolean disableWallpaper, boolean enableDiskRedirection,
    			boolean enableClipboardRedirection, int securityLayerOption,
    			int screenWidth, int screenHeight, long gatewayId,
    			boolean useServerCredentialsForGateway, String alternateShell,
    			String workingDir, int inputLocale, boolean switchLeftRightMouseButtons,
    			boolean disableFontSmoothing, final boolean useRail, final String railApplicationName, 
                final String railWorkingDir, final String railArguments,
                final boolean enableMicrophoneRedirection) {
        super(id, description, userName, password, domain, colorDepth, soundOption, connectToConsole,
                             networkSpeedOption, enableCompression, disableCursorShadow, disableCursorBlinking, disableFullWindowDrag, disableMenuAnimations,
                             disableTheming, disableWallpaper, enableDiskRedirection, enableClipboardRedirection, securityLayerOption, 
                             screenWidth, screenHeight, alternateShell, workingDir, inputLocale, switchLeftRightMouseButtons, disableFontSmoothing,
                             useRail, railApplicationName, railWorkingDir, railArguments, enableMicrophoneRedirection);

        this.host = host;
        this.port = port;

        this.gatewayId = gatewayId;
        this.useServerCredentialsForGateway = useServerCredentialsForGateway;
    }
	
	@Override
    public final ServerInfo copy() {
        // The copy has id -1, and every other field carries over.
        return new DirectServer(-1L, description, host, port, userName, 
        		password, domain, colorDepth, soundOption, connectToConsole, networkSpeedOption,
        		enableCompression, disableCursorShadow, disableCursorBlinking, disableFullWindowDrag,
        		disableMenuAnimations, disableTheming, disableWallpaper,
        		enableDiskRedirection, enableClipboardRedirection,
        		securityLayerOption, screenWidth, screenHeight, gatewayId, 
                                  useServerCredentialsForGateway, alternateShell, workingDir, inputLocale, 
                                  switchLeftRightMouseButtons, disableFontSmoothing, useRail, railApplicationName,
                                  railWorkingDir, railArguments, enableMicrophoneRedirection);
    }
	
    /**
     * Picks the label: the description if it is non-empty; otherwise user@address when a user name
     * is set; otherwise the address alone. For example, an empty description, user name bob and
     * address string A give bob@A.
     */
    private String applyUserPrefix(String postfix) {
        if (description.length() == 0) {
            if (userName.length() != 0) {
                postfix = userName + "@" + postfix;
            }
        } else {
            postfix = description;
        }
        return postfix;
    }
	
	@Override
	public final String getTypeName() {
        return applyUserPrefix(new NetworkAddress(host, port)
                .toString());
    }
	
	@Override
	public final ContentValues toContentValues() {
		final ContentValues values = super.toContentValues();
		// Type 0 marks a direct server; EzConnectServer writes 1 in the same column.
		values.put("type", Integer.valueOf(0));
		values.put("host", host);
		values.put("port", Integer.valueOf(port));
		values.put("gateway_id", Long.valueOf(gatewayId));
		// The boolean is stored as the integer 1 or 0.
		values.put("useServerCredentialsForGateway", Integer.valueOf(useServerCredentialsForGateway ? 1 : 0));
		return values;
	}

	@Override
	public final View createView(Activity activity, View convertView, final ViewGroup parent) {
		View retVal;
		if (convertView == null) {
			retVal = activity.getLayoutInflater().inflate(R.layout.servers_item,
					parent, false);
		} else {
			retVal = convertView;
		}

		// Reuses the text views cached in the tag; a recycled row whose tag is of another type
		// gets a new holder, which replaces that tag.
		final Object tag = retVal.getTag();
		ServerTextViews textViews = tag instanceof ServerTextViews ? (ServerTextViews) tag : null;
		if (textViews == null) {
			textViews = new ServerTextViews();
			textViews.primaryView = (TextView) retVal
					.findViewById(R.id.first_line);
			textViews.secondaryView = (TextView) retVal
					.findViewById(R.id.second_line);
			retVal.setTag(textViews);
		}

		final String address = new NetworkAddress(host, port).toString();
        final String primaryText = applyUserPrefix(address);
        textViews.primaryView.setText(primaryText);
        textViews.secondaryView.setText(address);
        // The second line is hidden whenever the label already contains the address, as it does
        // unless a description is set, so the address is not shown twice.
        if (primaryText.contains(address)) {
        	textViews.secondaryView.setVisibility(View.GONE);
        } else {
        	textViews.secondaryView.setVisibility(View.VISIBLE);
        }

		return retVal;
	}

	@Override
	public final void connect(Activity activity, final SQLiteDatabase db) {
		// When loadById returns null, no credentials are copied and null goes into the session
		// parameters.
		final Gateway gateway = Gateway.loadById(db, gatewayId);
		if (gateway != null && useServerCredentialsForGateway) {
			// Only the in-memory gateway object handed to the session is changed here.
			gateway.domain = domain;
			gateway.userName = userName;
			gateway.password = password;
		}

		final Intent intent = new Intent(activity,
				SessionActivity.class);
		intent.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", new SessionParameters(this,
				gateway, App.getInstance(activity).hasMasterPassword()));
		activity.startActivity(intent);
	}

	@Override
	public final void connectWithOption(Activity activity, final boolean clone) {
		final Intent intent = new Intent(activity, DirectServerParametersActivity.class);

		final Bundle extras = new Bundle();
		// The edit key passes this server itself; the clone key makes
		// DirectServerParametersActivity edit a copy of it instead.
		if (!clone) {
		    extras.putSerializable("com.fenreto.android.rdpclient.server", this);
		} else {
		    extras.putSerializable("com.fenreto.android.rdpclient.server.to.clone", this);
		}
		intent.putExtras(extras);

		activity.startActivity(intent);
	}


	@Override
	public final int compareWith(final ServerInfo newElement) {
		int retVal;

		if (newElement instanceof DirectServer) {
			final DirectServer newServer = (DirectServer) newElement;

			retVal = this.host.compareTo(newServer.host);
			if (retVal == 0) {
				if (this.port != newServer.port) {
					retVal = this.port - newServer.port;
				} else {
					retVal = this.userName.compareTo(newServer.userName);
				}
			}
		} else {
			retVal = 1;
		}
		return retVal;
	}

}
