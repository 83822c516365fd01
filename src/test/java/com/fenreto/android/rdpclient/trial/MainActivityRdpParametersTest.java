/*
 * Drives MainActivity through an Intent that carries RdpParameters, as another app would, and
 * checks both outcomes. Valid parameters start a SessionActivity against a local xrdp server and
 * write nothing to the server database. Invalid ones show an error dialog, and the activity
 * finishes once that dialog is dismissed. Before each test the licence flag is stored, so the
 * agreement screen is skipped, and the simple-connect preference is switched off. awaitLog is also
 * used by the Remote Assistance tests.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenreto.android.rdpclient.api.RdpParameters;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DatabaseHelper;
import unnamed.ServerInfo;
import unnamed.XrdpServer;

/** Another app starts MainActivity with RdpParameters. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRdpParametersTest {

	@Before
	public void acceptLicence() {
		Context context = RuntimeEnvironment.getApplication();
		// This is the same preferences file and key that MainActivityTest shows the accept button
		// writing; with the flag true, MainActivity skips the agreement screen.
		context.getSharedPreferences("com.fenreto.androidrdpclient.preferences.application", Context.MODE_PRIVATE).edit().putBoolean("licenseAccepted", true).commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_enable_ez_connect_key", false).commit();
	}

	private static MainActivity launch(RdpParameters parameters) {
		// Only create() runs, not setup(), because the assertions are about what onCreate alone
		// decides: whether the activity finishes and which activity it starts.
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(RdpParameters.EXTRA_RDP_PARAMETERS, parameters)).create().get();
	}

	/** Idles the main looper until xrdp's log holds every line, for at most 10 s. */
	static void awaitLog(XrdpServer xrdp, String... lines) throws Exception {
		// The log starts empty, so the first loop check fails and at least one sleep, idle and
		// read round always runs.
		String log = "";
		// 100 rounds of 100 ms make the 10 s limit; the loop stops early as soon as every line is
		// present.
		for (int i = 0; i < 100 && !containsAll(log, lines); i++) {
			Thread.sleep(100);
			// Idling lets tasks posted to the main looper run between polls, since they are not
			// run otherwise.
			shadowOf(Looper.getMainLooper()).idle();
			log = xrdp.log();
		}
		// The log is passed as the failure message, so a timeout shows what xrdp did log.
		assertTrue(log, containsAll(log, lines));
	}

	private static boolean containsAll(String log, String... lines) {
		// With no lines given, the loop body never runs and the method returns true at once.
		for (String line : lines)
			if (!log.contains(line))
				return false;
		return true;
	}

	@Test
	public void goodParametersStartASessionWithoutStoringThem() throws Exception {
		try (XrdpServer xrdp = XrdpServer.start("rdp")) {
			RdpParameters parameters = new RdpParameters();
			parameters.serverAddresses = new String[] {"127.0.0.1:" + xrdp.port};
			parameters.username = "alice";
			parameters.domain = "corp";
			parameters.securityProtocol = 0;
			parameters.screenWidth = 800;
			parameters.screenHeight = 600;
			MainActivity main = launch(parameters);
			// MainActivity finishes itself during onCreate once it has handed the parameters on.
			assertTrue(main.isFinishing());
			Intent session = shadowOf(main).getNextStartedActivity();
			assertEquals(SessionActivity.class.getName(), session.getComponent().getClassName());
			// The "main" database must still hold no servers, because parameters from another app
			// are used for this session only.
			assertTrue(ServerInfo.loadAll(new DatabaseHelper(main, "main", null).getReadableDatabase(), new HashMap()).isEmpty());

			// Behind the licence check: created and started, not resumed.
			Robolectric.buildActivity(SessionActivity.class, session).create().start();
			// xrdp logs each of these when the client sends it, which shows the parameters reached
			// the server; the computer name is not set in the parameters.
			awaitLog(xrdp, "Client supplied domain: corp", "Client supplied username: alice", "Connected client computer name: ANDROID");
		}
	}

	@Test
	public void badParametersShowTheErrorThenFinish() {
		RdpParameters parameters = new RdpParameters();
		parameters.serverAddresses = new String[] {"no such host"};
		MainActivity main = launch(parameters);
		// The unparsable address is reported in a dialog shown during onCreate.
		assertEquals("Bad address fromat", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The same object is reused, with the address made valid and a color depth of 12 added, so
		// the depth is what gets rejected.
		parameters.serverAddresses = new String[] {"127.0.0.1"};
		parameters.colorDepth = 12;
		main = launch(parameters);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unsupported color depth value 12", shadowOf(dialog).getMessage().toString());
		// On this error nothing is started and the activity stays open; it waits for the dialog.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers the button callback through a Handler message, so the looper is
		// idled before checking isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
