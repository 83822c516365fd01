package com.fenreto.android.rdpclient.trial;

import static com.fenreto.android.rdpclient.trial.SessionActivityTest.changedPixels;
import static com.fenreto.android.rdpclient.trial.SessionActivityTest.dialogMessage;
import static com.fenreto.android.rdpclient.trial.SessionActivityTest.screen;
import static com.fenreto.android.rdpclient.trial.SessionActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DatabaseHelper;
import unnamed.GatewayServer;
import unnamed.ServerInfo;
import unnamed.XrdpServer;

/** Sessions through the RD Gateway stand-in (stubs/gateway), which accepts user "bob", password "gatewaypw". */
@RunWith(RobolectricTestRunner.class)
public class GatewaySessionTest {

	/**
	 * Saves a gateway with these credentials and a direct server 127.0.0.1:port behind it, taps the
	 * server as the server list does and creates and starts the session screen it opens, behind
	 * the licence check (not resumed).
	 */
	private static ActivityController<SessionActivity> openThroughGateway(GatewayServer gatewayServer, String user,
			String password, String serverUser, String serverPassword, boolean useServerCredentials, int port) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_touchpad_mode_key", false).commit();
		ServersActivity list = Robolectric.buildActivity(ServersActivity.class).create().get();
		DatabaseHelper helper = ServersActivity.getDatabaseHelper(list);
		Gateway gateway = new Gateway();
		gateway.address = "127.0.0.1:" + gatewayServer.port;
		gateway.userName = user;
		gateway.password = password;
		gateway.save(helper.getSession());
		DirectServer server = new DirectServer();
		server.host = "127.0.0.1";
		server.port = port;
		server.userName = serverUser;
		server.password = serverPassword;
		server.domain = "LAB";
		server.securityLayerOption = 1;
		server.screenWidth = 800;
		server.screenHeight = 600;
		server.gatewayId = gateway.getId();
		server.useServerCredentialsForGateway = useServerCredentials;
		server.save(helper.getSession());
		SQLiteDatabase db = helper.getReadableDatabase();
		for (Object saved : ServerInfo.loadAll(db, new HashMap()))
			if (((ServerInfo) saved).getId() == server.getId())
				((ServerInfo) saved).connect(list, db);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(SessionActivity.class, intent).create().start();
	}

	/** Waits until the progress dialog has given way to another and returns that one's message. */
	private static String errorShown() throws Exception {
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return dialogMessage();
	}

	@Test
	public void sessionThroughGatewayShowsLoginScreen() throws Exception {
		try (XrdpServer xrdp = XrdpServer.start("rdp", "black=ff0000");
				GatewayServer gateway = GatewayServer.start("bob", "gatewaypw")) {
			// No server credentials, or xrdp would try to log on instead of showing its login window.
			ActivityController<SessionActivity> controller = openThroughGateway(gateway, "bob", "gatewaypw", "", "", false, xrdp.port);
			SessionActivity activity = controller.get();
			// The login window: 12 000 pixels of its frame, fields and text.
			waitFor(() -> changedPixels(new int[800 * 600], screen(activity)) > 12000);
			assertEquals(1, xrdp.openConnections());
			// NTLM on the IN and OUT channels' HTTP, then on the RPC bind
			assertEquals(Arrays.asList("\\bob", "\\bob", "\\bob"), gateway.accepted);
			controller.stop().destroy();
			waitFor(() -> xrdp.openConnections() == 0);
		}
	}

	@Test
	public void wrongGatewayCredentialsFailAndServerCredentialsAreSent() throws Exception {
		try (GatewayServer gateway = GatewayServer.start("bob", "gatewaypw")) {
			ActivityController<SessionActivity> controller = openThroughGateway(gateway, "bob", "wrong", "bob", "gatewaypw", false, 1);
			assertEquals("The logon to the gateway failed. Check your gateway user name, password and domain.", errorShown());
			assertEquals(0, gateway.accepted.size());
			controller.stop().destroy();

			// The server's domain, user and password replace the gateway's; nothing listens on port 1.
			controller = openThroughGateway(gateway, "nobody", "wrong", "bob", "gatewaypw", true, 1);
			assertEquals("The RD gateway failed to connect to the target server.", errorShown());
			assertEquals(Arrays.asList("LAB\\bob", "LAB\\bob", "LAB\\bob"), gateway.accepted);
			controller.stop().destroy();
		}
	}

	@Test
	public void gatewayRefusalsShowTheirMessages() throws Exception {
		try (GatewayServer gateway = GatewayServer.start("bob", "gatewaypw")) {
			gateway.createTunnelResult = 0x800759E6;
			ActivityController<SessionActivity> controller = openThroughGateway(gateway, "bob", "gatewaypw", "", "", false, 1);
			assertEquals("The RD gateway reached the maximum connections allowed.", errorShown());
			controller.stop().destroy();

			gateway.createTunnelResult = 0;
			gateway.authorizeResult = 0x800759F8;
			controller = openThroughGateway(gateway, "bob", "gatewaypw", "", "", false, 1);
			assertEquals("RD gateway: user does not have access to connect.", errorShown());
			controller.stop().destroy();

			gateway.authorizeResult = 0;
			gateway.createChannelResult = 0x800759DA;
			controller = openThroughGateway(gateway, "bob", "gatewaypw", "", "", false, 1);
			assertEquals("The RD gateway denied access due to Resource Authorization Policy.", errorShown());
			controller.stop().destroy();
		}
	}
}
