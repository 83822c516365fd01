/*
 * A connection entry identified by a simple-connect server id and name rather than by host and
 * port. Like DirectServer, it extends ServerInfo and supplies copying, a display label, database
 * values tagged type 1, a list-row view, ordering and launch methods. It adds an in-memory
 * available flag that markAvailable sets. connect passes only this server and the master-password
 * state to SessionActivity, with no gateway. connectWithOption opens
 * EzConnectServerParametersActivity using the same edit and clone keys that DirectServer uses.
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

import unnamed.ServerInfo;
import unnamed.TextViewPair;

public class EzConnectServer extends ServerInfo {

	@Override
	public Object clone() {
		// Delegates to copy, so a clone gets id -1 and keeps the available flag.
		return copy();
	}

	/**
	 * Written to the ezConnectServerId column; the name is stored beside it and serves as the
	 * label fallback and the sort key.
	 */
	public String ezConnectServerId;
	private String ezConnectServerName;

	/**
	 * Sets only these two fields; every inherited field is left as ServerInfo's no-argument
	 * constructor leaves it.
	 */
	public EzConnectServer(String ezConnectServerId, String ezConnectServerName) {
		this.ezConnectServerId = ezConnectServerId;
		this.ezConnectServerName = ezConnectServerName;
	}

	public EzConnectServer(long id, String description,
			String userName, String password, String domain, int colorDepth,
			int soundOption, boolean connectToConsole,
			int networkSpeedOption, boolean enableCompression,
			boolean disableCursorShadow, boolean disableCursorBlinking,
			boolean disableFullWindowDrag, boolean disableMenuAnimations,
			boolean disableTheming, boolean disableWallpaper,
			boolean enableDiskRedirection, boolean enableClipboardRedirection,
			int securityLayerOption, int screenWidth, int screenHeight, String alternateShell,
            String workingDir, int inputLocale, boolean switchLeftRightMouseButtons,
            boolean disableFontSmoothing, final boolean useRail, final String railApplicationName, 
            final String railWorkingDir, final String railArguments, 
            final boolean enableMicrophoneRedirection, String ezConnectServerId, String ezConnectServerName) {
		super(id, description, userName, password, domain, colorDepth, soundOption,
		        connectToConsole, networkSpeedOption, enableCompression,
		        disableCursorShadow, disableCursorBlinking, disableFullWindowDrag, disableMenuAnimations,                
		        disableTheming, disableWallpaper, enableDiskRedirection, enableClipboardRedirection, 
		        securityLayerOption, screenWidth, screenHeight, alternateShell, workingDir, inputLocale, 
		        switchLeftRightMouseButtons, disableFontSmoothing, useRail, railApplicationName,
                railWorkingDir, railArguments, enableMicrophoneRedirection);
		this.ezConnectServerId = ezConnectServerId;
		this.ezConnectServerName = ezConnectServerName;
	}

	/**
	 * Not included in toContentValues, so it is never stored; nothing here resets it to false once
	 * markAvailable has run.
	 */
	private boolean available;

	final public void markAvailable() {
		this.available = true;
	}

	public final boolean isAvailable() {
		return available;
	}

	@Override
	public final ServerInfo copy() {
		final EzConnectServer retVal = new EzConnectServer(
				-1L, description, userName,
				password, domain, colorDepth, soundOption,
				connectToConsole, networkSpeedOption,
				enableCompression, disableCursorShadow,
				disableCursorBlinking, disableFullWindowDrag,
				disableMenuAnimations, disableTheming,
				disableWallpaper, enableDiskRedirection,
				enableClipboardRedirection, securityLayerOption,
				screenWidth, screenHeight, alternateShell, workingDir, inputLocale, 
				switchLeftRightMouseButtons, disableFontSmoothing, useRail, railApplicationName,
                railWorkingDir, railArguments, enableMicrophoneRedirection,
				ezConnectServerId, ezConnectServerName);

		// Set after construction because no constructor takes the available flag.
		retVal.available = available;

		return retVal;
	}

	@Override
	public final String getTypeName() {
		// Same rule as DirectServer: the description wins; otherwise user@name when a user name is
		// set; otherwise the name. For example, an empty description, user bob and name PC1 give
		// bob@PC1.
		String postfix = ezConnectServerName;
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
	public final ContentValues toContentValues() {
		final ContentValues values = super.toContentValues();
		values.put("type", Integer.valueOf(1));
		values.put("ezConnectServerId", ezConnectServerId);
		values.put("ezConnectServerName", ezConnectServerName);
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

		TextViewPair view_cache = null;
        final Object tag = retVal.getTag();
        // The cached holder is reused only when the tag is a TextViewPair; a row recycled from a
        // DirectServer holds ServerTextViews, gets a new holder, and that holder replaces the tag.
        if (tag instanceof TextViewPair) {
        	view_cache = (TextViewPair) tag;
        }
        
        if (view_cache == null) {
            view_cache = new TextViewPair();
            view_cache.title = (TextView) retVal.findViewById(R.id.first_line);
            view_cache.summary = (TextView) retVal
            		.findViewById(R.id.second_line);
            retVal.setTag(view_cache);
        }
        
        view_cache.title.setText(getTypeName());
        // The literal ends with a space and each suffix begins with one, so a saved, available
        // server reads "Simple Connect  (Saved) (Available)" with a double space.
        view_cache.summary.setText("Simple Connect " 
            + (this.isSaved() ? " (Saved)": "") +
            (this.available ? " (Available)" : ""));
        // Made visible every time, because a recycled DirectServer row may have left this line
        // GONE.
        view_cache.summary.setVisibility(View.VISIBLE);
		return retVal;
	}

	@Override
	public final void connect(Activity activity, final SQLiteDatabase db) {
		final Intent intent = new Intent(activity,
				SessionActivity.class);
		// Unlike DirectServer, no gateway is loaded or passed; only this server and the
		// master-password state go into the session parameters.
		intent.putExtra("com.fenreto.android.rdpclient.extra.session_parameters", new SessionParameters(this,
				App.getInstance(activity).hasMasterPassword()));
		activity.startActivity(intent);
	}

	@Override
	public final void connectWithOption(final Activity activity, final boolean clone) {
		final Intent intent = new Intent(activity, EzConnectServerParametersActivity.class);

		final Bundle extras = new Bundle();
		if (!clone) {
		    // The edit key passes this server itself; the clone key asks the editing screen to
		    // work on a copy of it.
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

		if (newElement instanceof EzConnectServer) {
			final EzConnectServer newServer = (EzConnectServer) newElement;

			// Orders by server name, then user name; any other ServerInfo type makes this return
			// -1, which matches DirectServer returning 1 against this type.
			retVal = this.ezConnectServerName.compareTo(newServer.ezConnectServerName);
			if (retVal == 0) {
				retVal = this.userName.compareTo(newServer.userName);
			}
		} else {
			retVal = -1;
		}
		return retVal;
	}

}
