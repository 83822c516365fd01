/*
 * Tests Simple Connect sign-in, the list of announced servers, shortcuts and a session through a
 * peer connection, under Robolectric. The p2p provider takes its account and peers from system
 * properties. setUp gives them fresh values before each test and tearDown removes them after. A
 * peer entry is id|name|address|port, seen here as the saved server id "pc-1" and the list name
 * "PC1". Sign-in runs on a background task; the tests wait on it with get() and then idle the main
 * looper, so its result reaches the screen before they check.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DatabaseHelper;
import unnamed.DrawingEngine;
import unnamed.RdpClientEngine;
import unnamed.ServerInfo;
import unnamed.XrdpServer;

/**
 * Simple Connect against the provider stand-in (stubs/p2p), whose account and peers are set in
 * system properties.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleConnectTest {

	@Before
	public void setUp() {
		System.setProperty("p2p.user", "alice");
		System.setProperty("p2p.password", "secret");
		// One announced peer, so the server list shows exactly one row unless a test replaces this
		// value.
		System.setProperty("p2p.peers", "pc-1|PC1|127.0.0.1|3389");
	}

	@After
	public void tearDown() {
		// Cleared so that no account or peer from this class carries over to other test classes in
		// the same JVM.
		System.clearProperty("p2p.user");
		System.clearProperty("p2p.password");
		System.clearProperty("p2p.peers");
	}

	private static EzConnectSettingsActivity signIn(String user, String password) throws Exception {
		// setup() runs the whole lifecycle to resume, so the form fields exist and can be filled.
		EzConnectSettingsActivity activity = Robolectric.buildActivity(EzConnectSettingsActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username_edit)).setText(user);
		((EditText) activity.findViewById(R.id.password_edit)).setText(password);
		activity.findViewById(R.id.ok_button).performClick();
		// Blocks until the background sign-in ends; the idle that follows delivers its result,
		// such as closing the screen or showing the error.
		activity.connectionState.task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void turningOnSignsInAndStoresTheAccountOrShowsTheError() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		// A wrong password keeps the settings screen open with the error and stores no user name.
		EzConnectSettingsActivity wrong = signIn("alice", "wrong");
		assertFalse(wrong.isFinishing());
		assertEquals("Sign-in failed: wrong user name or password",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", app.getEzConnectUsername());

		EzConnectSettingsActivity right = signIn("alice", "secret");
		assertTrue(right.isFinishing());
		// The session code is 2 after signing in and 0 after turning off in turningOff…, the two
		// states these tests tell apart.
		assertEquals(2, app.getSession().code);
		assertTrue(app.isEzConnectEnabled());
		assertEquals("alice", app.getEzConnectUsername());
		assertEquals("secret", app.getEzConnectPassword());
	}

	private static String rowText(ListView list, int position) {
		// Builds the row straight from the adapter, so no layout pass is needed, and joins its two
		// lines with " / " as the expected strings do.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.first_line)).getText() + " / "
				+ ((TextView) row.findViewById(R.id.second_line)).getText();
	}

	@Test
	public void theListShowsAnnouncedServersAndSavesOne() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		app.saveEzConnectCredentials("alice", "secret");
		ActivityController<ServersActivity> controller = Robolectric.buildActivity(ServersActivity.class).setup();
		ServersActivity servers = controller.get();
		ListView list = servers.getListView();
		// One row, the peer from p2p.peers, before anything is saved.
		assertEquals(1, list.getCount());
		assertEquals("PC1 / Simple Connect  (Available)", rowText(list, 0));

		// Long press, Edit, type a user name, Save
		shadowOf(list).populateItems();
		// The child view exists only after populateItems(); the long press then opens the context
		// menu as a dialog.
		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Choosing Edit starts the parameters screen; its intent is taken from the shadow and
		// built by hand.
		Intent edit = shadowOf(servers).getNextStartedActivity();
		EzConnectServerParametersActivity editor =
				Robolectric.buildActivity(EzConnectServerParametersActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.server_user_name)).setText("bob");
		editor.findViewById(R.id.save_button).performClick();

		// Reads the database directly to check that Save wrote exactly one row, typed as an
		// EzConnectServer.
		DatabaseHelper helper = new DatabaseHelper(app, "main", null);
		ArrayList saved = ServerInfo.loadAll(helper.getReadableDatabase(), new HashMap());
		assertEquals(1, saved.size());
		EzConnectServer server = (EzConnectServer) saved.get(0);
		assertEquals("pc-1", server.ezConnectServerId);
		assertEquals("bob", server.userName);
		// Pausing and resuming makes the list reload, so the row shows the saved user name and the
		// "(Saved)" mark.
		controller.pause().resume();
		assertEquals("bob@PC1 / Simple Connect  (Saved) (Available)", rowText(list, 0));
	}

	private static MainActivity startShortcut(App app) throws Exception {
		// Marks the licence agreement accepted in the app's preferences before MainActivity is
		// built for the shortcut.
		app.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", 0).edit()
				.putBoolean("licenseAccepted", true).commit();
		// Saved first so that it has an id to put in the shortcut's extra.
		EzConnectServer server = new EzConnectServer("pc-1", "PC1");
		server.save(new DatabaseHelper(app, "main", null).getSession());
		Intent shortcut = new Intent(app, MainActivity.class)
				.putExtra("com.fenreto.android.rdpclient.extra.main_activity.extra_server_id", server.getId());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
		// setup() idles the main looper, so the task may have ended already
		if (main.state.connectTask != null)
			main.state.connectTask.get();
		// Delivers what the finished task posted, such as the session launch or the error dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void theShortcutSignsInThenConnects() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		app.saveEzConnectCredentials("alice", "secret");
		MainActivity main = startShortcut(app);
		// The started intent carries the session parameters as a serializable extra; the peer id
		// reaches them as ezConnectName.
		Intent session = shadowOf(main).getNextStartedActivity();
		assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
		SessionParameters parameters = (SessionParameters) session
				.getSerializableExtra("com.fenreto.android.rdpclient.extra.session_parameters");
		assertEquals("pc-1", parameters.ezConnectName);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theShortcutShowsTheSignInErrorAndOffersTheSettings() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		app.saveEzConnectCredentials("alice", "wrong");
		MainActivity main = startShortcut(app);
		// The failed sign-in turns Simple Connect off.
		assertFalse(app.isEzConnectEnabled());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sign-in failed: wrong user name or password", shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the settings for a result, which the shadow records instead of
		// launching.
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(EzConnectSettingsActivity.class.getName(), settings.getComponent().getClassName());
		// Signed in from the settings: the shortcut's server is connected to
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
		// RESULT_OK from the settings resumes the shortcut's connection without another sign-in
		// step here.
		assertEquals(SessionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void turningOffDisconnectsAndDropsTheAnnouncedServers() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		app.saveEzConnectCredentials("alice", "secret");
		ActivityController<ServersActivity> controller = Robolectric.buildActivity(ServersActivity.class).setup();
		assertEquals(1, controller.get().getListView().getCount());

		EzConnectSettingsActivity settings = Robolectric.buildActivity(EzConnectSettingsActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.enable_ez_connect_checkbox)).setChecked(false);
		// OK with the box unchecked turns Simple Connect off right away, with no background task
		// to wait for.
		settings.findViewById(R.id.ok_button).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(0, app.getSession().code);
		// Turning off also empties the provider's announced servers.
		assertTrue(app.getP2pProvider(false).getServers().isEmpty());
		assertFalse(app.isEzConnectEnabled());
		assertEquals("", app.getEzConnectUsername());

		controller.pause().resume();
		// After a refresh the list no longer shows the peer.
		assertEquals(0, controller.get().getListView().getCount());
	}

	@Test
	public void withoutAnAccountTheListStartsWithTheSignInErrorAndSimpleConnectOff() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		// Simple Connect is on when no account has been saved yet.
		assertTrue(app.isEzConnectEnabled());
		// With no credentials, building the list signs in and fails, showing the error and turning
		// Simple Connect off.
		ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sign-in failed: wrong user name or password", shadowOf(error).getMessage().toString());
		assertFalse(app.isEzConnectEnabled());
		// The positive button leads to the Simple Connect settings.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EzConnectSettingsActivity.class.getName(),
				shadowOf(servers).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBlankUserNameOrSimpleConnectOffStopsBeforeSigningIn() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		EzConnectSettingsActivity settings = Robolectric.buildActivity(EzConnectSettingsActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.username_edit)).setText("  ");
		// Whitespace-only counts as blank: it is rejected before any sign-in task is created.
		settings.findViewById(R.id.ok_button).performClick();
		assertNull(settings.connectionState.task);
		assertEquals("Please enter a user name",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		app.setEzConnectEnabled(false);
		startShortcut(app);
		// With Simple Connect off, the shortcut creates no provider, so getP2pProvider(false)
		// returns null.
		assertNull(app.getP2pProvider(false));
		assertEquals("Simple Connect, required to launch this shortcut, is not enabled. Proceed to modify the Simple Connect settings?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void tappingAnAnnouncedServerShowsXrdpsLoginScreenThroughThePeerConnectionUntilDisconnect() throws Exception {
		try (XrdpServer xrdp = XrdpServer.start("negotiate")) {
			// Overrides the peer from setUp so that the peer connection leads to xrdp's port.
			System.setProperty("p2p.peers", "pc-1|localhost|127.0.0.1|" + xrdp.port);
			((App) RuntimeEnvironment.getApplication()).saveEzConnectCredentials("alice", "secret");
			ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
			ListView list = servers.getListView();
			shadowOf(list).populateItems();
			// Tapping the announced row starts the session through the peer.
			list.performItemClick(list.getChildAt(0), 0, 0);
			Intent intent = shadowOf(servers).getNextStartedActivity();
			// Behind the licence check: created and started, not resumed
			ActivityController<SessionActivity> session =
					Robolectric.buildActivity(SessionActivity.class, intent).create().start();
			// The drawing engine's bitmap is private, so it is read by reflection.
			Field bitmap = DrawingEngine.class.getDeclaredField("bitmap");
			bitmap.setAccessible(true);
			// xrdp's login window: some 12 000 pixels of frame, fields and text
			int drawn = 0;
			// Polls up to 200 times, 50 ms apart, until at least 12000 non-zero pixels appear.
			for (int i = 0; i < 200 && drawn < 12000; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				Bitmap screen = (Bitmap) bitmap.get(SessionActivity.getRdpEngine(session.get()).displayHandler);
				// A bitmap not yet created gives an empty array, so the count stays 0 and the loop
				// goes on.
				int[] pixels = new int[screen == null ? 0 : screen.getWidth() * screen.getHeight()];
				if (screen != null)
					screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
				drawn = 0;
				for (int pixel : pixels)
					if (pixel != 0)
						drawn++;
			}
			assertTrue(drawn >= 12000);
			// Exactly one connection reaches xrdp through the peer.
			assertEquals(1, xrdp.openConnections());
			// "Disconnect" in the menu ends the screen and the peer connection
			shadowOf(session.get()).clickMenuItem(4);
			assertTrue(session.get().isFinishing());
			session.stop().destroy();
			// The screen closing must also close the peer connection, seen as xrdp's count going
			// back to 0.
			SessionActivityTest.waitFor(() -> xrdp.openConnections() == 0);
			// What the ending protocol thread reports reaches this screen, not the next test's
			Field thread = RdpClientEngine.class.getDeclaredField("protocolThread");
			thread.setAccessible(true);
			((Thread) thread.get(SessionActivity.getRdpEngine(session.get()))).join();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
