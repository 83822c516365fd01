/*
 * Drives the client's connection security end to end under Robolectric against servers on the
 * local machine: ShadowServer for NLA, XrdpServer for TLS and RDP security, and LicensingRelay
 * placed between client and xrdp to record the licensing, auto-reconnect and redirection traffic.
 * Each test saves a server through the server list and builds the session screen from the intent
 * the list starts. It then answers the dialogs the connection raises until the session connects or
 * ends. The helpers sleep and idle the main looper in turns, because connecting happens on other
 * threads and reaches the screen only through posted messages. Accepted certificates and issued
 * licences outlive a session within a test, so clearing them goes through the settings screen.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DatabaseHelper;
import unnamed.LicensingRelay;
import unnamed.ServerInfo;
import unnamed.ShadowServer;
import unnamed.XrdpServer;

@RunWith(RobolectricTestRunner.class)
public class SessionSecurityTest {

	/**
	 * Saves a direct server, taps it in the server list and creates and starts the session screen
	 * it opens, behind the licence check (not resumed). Option 0: NLA, 1: RDP, 2: TLS.
	 */
	private static ActivityController<SessionActivity> open(String host, int port, int option, String user,
			String password, String domain) {
		// Written before the session screen is built, so every session here starts with touchpad
		// mode off whatever an earlier run stored.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_touchpad_mode_key", false).commit();
		DirectServer server = new DirectServer();
		server.host = host;
		server.port = port;
		server.securityLayerOption = option;
		server.screenWidth = 800;
		server.screenHeight = 600;
		server.userName = user;
		server.password = password;
		server.domain = domain;
		// The list activity serves two purposes: it supplies the database helper, and it launches
		// the connection the same way a tap in the list would.
		ServersActivity list = Robolectric.buildActivity(ServersActivity.class).create().get();
		DatabaseHelper helper = ServersActivity.getDatabaseHelper(list);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Emptying the table leaves the server saved next as the only row, which is why
		// loadAll(...).get(0) below is that server.
		db.delete("servers", null, null);
		server.save(helper.getSession());
		db = helper.getReadableDatabase();
		((ServerInfo) ServerInfo.loadAll(db, new HashMap()).get(0)).connect(list, db);
		// connect() starts SessionActivity through the list; the shadow records that intent
		// instead of launching it, so the test builds the screen itself.
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(SessionActivity.class, intent).create().start();
	}

	/**
	 * Polls up to 300 times with a 50 ms sleep, about 15 seconds, and idles the main looper each
	 * round so callbacks posted by the connection thread run. The final assertTrue fails the test
	 * if the condition never held.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** Waits for a dialog other than the progress dialog and returns it. */
	private static AlertDialog waitForDialog(Dialog previous) throws Exception {
		// ProgressDialog extends AlertDialog, so it needs its own exclusion. Skipping the previous
		// dialog means a dialog already answered cannot be returned again while the next one has
		// not yet appeared.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
				&& ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click handler posted, such as the next dialog or the reconnect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settings, the clearing item with the key, OK. */
	private static void clearInSettings(String key) {
		// setup() runs create through resume, so the preference list is laid out and its adapter
		// can be searched.
		ApplicationSettingsActivity settings = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
		ListView list = settings.getListView();
		Preference clear = settings.findPreference(key);
		// The row is found by identity with the Preference object rather than by a fixed position,
		// so the layout of the settings can change without breaking this.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == clear)
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		// Confirms the dialog that the clearing item opened; only after OK is the stored data
		// removed.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private static void close(ActivityController<SessionActivity> controller) {
		// Tears the session down fully before the next open() in the same test, so each connection
		// is separate on the server side.
		controller.stop().destroy();
	}

	@Test
	public void nlaConnectsWithTheRightPasswordAndShowsTheLogonErrorForAWrongOne() throws Exception {
		try (ShadowServer server = ShadowServer.start()) {
			ActivityController<SessionActivity> controller = open("127.0.0.1", server.port, 0, ShadowServer.USER,
					ShadowServer.PASSWORD, ShadowServer.DOMAIN);
			// First round: the right password connects with no dialog at all.
			waitFor(() -> controller.get().isConnected());
			close(controller);

			// Same server with a wrong password: the logon failure must come back as a dialog
			// instead of a connection.
			ActivityController<SessionActivity> wrong = open("127.0.0.1", server.port, 0, ShadowServer.USER,
					"wrong", ShadowServer.DOMAIN);
			AlertDialog dialog = waitForDialog(null);
			assertEquals(wrong.get().getString(R.string.logon_attempt_failed_dialog_message),
					String.valueOf(shadowOf(dialog).getMessage()));
			// OK asks for the credentials again, user and domain filled in; the right password connects.
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			// Passing the error dialog keeps waitForDialog from returning it again before the
			// credentials dialog shows.
			AlertDialog credentials = waitForDialog(dialog);
			assertEquals(ShadowServer.USER, ((EditText) credentials.findViewById(R.id.username_edit)).getText().toString());
			assertEquals(ShadowServer.DOMAIN, ((EditText) credentials.findViewById(R.id.domain_edit)).getText().toString());
			((EditText) credentials.findViewById(R.id.password_edit)).setText(ShadowServer.PASSWORD);
			press(credentials, DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> wrong.get().isConnected());
			close(wrong);
		}
	}

	@Test
	public void credentialsAreAskedWhenTheServerHasNoneAndUsed() throws Exception {
		try (ShadowServer server = ShadowServer.start()) {
			// Empty user, password and domain make the client ask for credentials before it logs
			// on.
			ActivityController<SessionActivity> controller = open("127.0.0.1", server.port, 0, "", "", "");
			AlertDialog dialog = waitForDialog(null);
			assertEquals(controller.get().getString(R.string.credentials_dialog_title),
					String.valueOf(shadowOf(dialog).getTitle()));
			((EditText) dialog.findViewById(R.id.domain_edit)).setText(ShadowServer.DOMAIN);
			((EditText) dialog.findViewById(R.id.username_edit)).setText(ShadowServer.USER);
			((EditText) dialog.findViewById(R.id.password_edit)).setText(ShadowServer.PASSWORD);
			press(dialog, DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> controller.get().isConnected());
			close(controller);
		}
	}

	/** The certificate prompt of a TLS connection to xrdp (CN=localhost), or null when none shows. */
	private static AlertDialog certificatePrompt(ActivityController<SessionActivity> controller) throws Exception {
		// No previous dialog to skip, and the first prompt of a connection is expected to carry
		// the untrusted-certificate warning.
		return certificatePrompt(controller, null, controller.get().getString(R.string.ssl_untrusted));
	}

	/** The next certificate prompt after the previous one, with the warning given. */
	private static AlertDialog certificatePrompt(ActivityController<SessionActivity> controller, Dialog previous,
			String warning) throws Exception {
		// Ends either when the session connects without asking or when a new AlertDialog with a
		// thumbprint view shows. The thumbprint view is what tells the certificate prompt apart
		// from other dialogs.
		waitFor(() -> controller.get().isConnected() || ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog() != previous
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.thumbprint) != null);
		// Connecting without a prompt yields null, which callers use to show that a certificate
		// was remembered.
		if (controller.get().isConnected())
			return null;
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The warning text tells the untrusted prompt apart from the host-name mismatch prompt,
		// both shown in the same layout.
		assertEquals(warning, ((TextView) dialog.findViewById(R.id.warning)).getText().toString());
		return dialog;
	}

	@Test
	public void untrustedCertificateAllowedAlwaysIsNotAskedAgainUntilCleared() throws Exception {
		// With the warning preference on, an unknown certificate must be prompted for.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_warn_ssl_cert_untrusted", true).commit();
		try (XrdpServer xrdp = XrdpServer.start("tls")) {
			// Option 2 is TLS. Connecting as localhost matches the certificate's CN, so only the
			// untrusted warning comes up.
			ActivityController<SessionActivity> controller = open("localhost", xrdp.port, 2, "", "", "");
			// The positive button allows the certificate always, so it is stored for the next
			// connection.
			press(certificatePrompt(controller), DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> controller.get().isConnected());
			close(controller);

			ActivityController<SessionActivity> again = open("localhost", xrdp.port, 2, "", "", "");
			// Same host and port: the stored certificate means no prompt, so certificatePrompt
			// sees the connection and returns null.
			assertEquals(null, certificatePrompt(again));
			close(again);

			clearInSettings("pref_clear_certificates");

			// Asked again; "allow once" connects but stores nothing, "do not allow" ends the session.
			ActivityController<SessionActivity> once = open("localhost", xrdp.port, 2, "", "", "");
			press(certificatePrompt(once), DialogInterface.BUTTON_NEUTRAL);
			waitFor(() -> once.get().isConnected());
			close(once);
			ActivityController<SessionActivity> refused = open("localhost", xrdp.port, 2, "", "", "");
			press(certificatePrompt(refused), DialogInterface.BUTTON_NEGATIVE);
			// Refusing finishes the screen without a connection ever being reported.
			assertTrue(refused.get().isFinishing());
			assertFalse(refused.get().isConnected());
			close(refused);
		}
	}

	@Test
	public void licenceIssuedIsStoredOfferedNextTimeAndClearedInTheSettings() throws Exception {
		// crypt_level=none lets the relay read and rewrite the licensing messages between the
		// client and xrdp in the clear.
		try (XrdpServer xrdp = XrdpServer.start("rdp", "crypt_level=none");
				LicensingRelay relay = new LicensingRelay(xrdp.port)) {
			// Three rounds. Round 0 gets a licence issued, round 1 offers the stored one, and
			// round 2, after the stored licences are cleared, asks for a new one.
			for (int i = 0; i < 3; i++) {
				if (i == 2)
					clearInSettings("pref_clear_licenses_key");
				// Option 1 is RDP security, the layer that carries the licensing exchange the
				// relay watches.
				ActivityController<SessionActivity> controller = open("127.0.0.1", relay.port, 1, "", "", "");
				waitFor(() -> controller.get().isConnected());
				close(controller);
				if (i == 0) {
					// New License Request, Platform Challenge Response; the licence is in the table.
					assertEquals(Arrays.asList(0x13, 0x15), relay.clientMessages);
					// Reads the licenses table directly, so the stored row is checked
					// independently of the client's own loading code.
					Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication(), "main", null).getReadableDatabase()
							.rawQuery("SELECT scope, company_name, product_id, license_info FROM licenses", null);
					assertTrue(row.moveToFirst());
					// Scope, company name and product id joined with spaces into one string to
					// compare at once.
					assertEquals("relay.test Relay A02", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
					assertArrayEquals(LicensingRelay.ISSUED, row.getBlob(3));
					assertFalse(row.moveToNext());
					row.close();
				}
			}
			// Next time the stored licence is offered (License Info); once cleared, a new one is asked for.
			assertEquals(Arrays.asList(0x13, 0x15, 0x12, 0x13, 0x15), relay.clientMessages);
			// The blob offered in round 1 must equal, byte for byte, the one the relay issued in
			// round 0.
			assertArrayEquals(LicensingRelay.ISSUED, relay.offered);

			// A licence server that refuses: its error is shown and the session ends.
			clearInSettings("pref_clear_licenses_key");
			relay.refusal = 8; // ERR_INVALID_CLIENT
			ActivityController<SessionActivity> refused = open("127.0.0.1", relay.port, 1, "", "", "");
			// The client turns the relay's error code into this message and shows it in a dialog
			// instead of connecting.
			assertEquals("License negotiation failed: invalid client, server's grace period has been exceeded",
					String.valueOf(shadowOf(waitForDialog(null)).getMessage()));
			close(refused);
		}
	}

	@Test
	public void droppedSessionReconnectsWithItsCookieAndFollowsARedirection() throws Exception {
		// the session is dropped as soon as it leaves the screen
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_disconnect_when_not_in_foreground_key", "0").commit();
		// The relay sits in front of xrdp so the test can see cookies, verifiers and session ids
		// the client sends on each connection.
		try (XrdpServer xrdp = XrdpServer.start("rdp", "crypt_level=none");
				LicensingRelay relay = new LicensingRelay(xrdp.port)) {
			relay.arcLogonId = 0x5a5a;
			ActivityController<SessionActivity> controller = open("127.0.0.1", relay.port, 1, "", "", "");
			// Waits until key setup has completed, so the client holds what it needs to reconnect
			// before the drop.
			waitFor(() -> SessionActivity.getRdpEngine(controller.get()).session.sessionKey != null);
			// With the preference set to "0", leaving the foreground drops the session.
			controller.pause().stop();
			// Waits until xrdp has seen the connection close, so the restart below really starts a
			// new connection.
			waitFor(() -> xrdp.openConnections() == 0);

			// Back on the screen it reconnects by itself with the auto-reconnect cookie, whose
			// verifier is HMAC-MD5 over the client random (zero at encryption level none).
			String redirection = "Cookie: msts=3640205228.15629.0000";
			// The relay sends these bytes in the redirection PDU; the CRLF ends the cookie line as
			// the client must send it back.
			relay.redirectCookie = (redirection + "\r\n").getBytes(StandardCharsets.US_ASCII);
			controller.restart();
			// Expected verifier: HMAC-MD5 keyed with the relay's ARC_RANDOM over 32 zero bytes,
			// the client random at encryption level none.
			Mac hmac = Mac.getInstance("HmacMD5");
			hmac.init(new SecretKeySpec(LicensingRelay.ARC_RANDOM, "HmacMD5"));
			waitFor(() -> relay.verifiers.size() > 0);
			assertArrayEquals(hmac.doFinal(new byte[32]), relay.verifiers.get(0));

			// The redirection PDU (load-balance info, session 7) makes it connect again with both.
			waitFor(() -> relay.cookies.size() == 3 && controller.get().isConnected());
			// The first two send an empty mstshash cookie; only the third presents the
			// load-balance cookie from the redirection.
			assertEquals(Arrays.asList("Cookie: mstshash=", "Cookie: mstshash=", redirection), relay.cookies);
			// The session id -1 is sent until the redirection supplies 7.
			assertEquals(Arrays.asList(-1, -1, 7), relay.sessionIds);
			close(controller);
		}
	}

	@Test
	public void hostNameNotInTheCertificateIsAskedForAndRemembered() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_warn_ssl_cert_untrusted", true).commit();
		// a certificate for CN=localhost alone, without subject alternative names
		File dir = Files.createTempDirectory("certificate").toFile();
		// Makes a self-signed RSA key and certificate valid for two days. Output goes to a file,
		// so a full pipe cannot block openssl.
		Process openssl = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2",
				"-subj", "/CN=localhost", "-keyout", dir + "/key.pem", "-out", dir + "/cert.pem").redirectErrorStream(true)
				.redirectOutput(new File(dir, "openssl.out")).start();
		// Exit code 0 means both PEM files were written before xrdp is told to use them.
		assertEquals(0, openssl.waitFor());
		// xrdp's TLS settings are given as newline-separated key=value lines.
		try (XrdpServer xrdp = XrdpServer.start("tls", "certificate=" + dir + "/cert.pem\nkey_file=" + dir + "/key.pem")) {
			// 127.0.0.1 is not the certificate's name: a second prompt says so.
			ActivityController<SessionActivity> controller = open("127.0.0.1", xrdp.port, 2, "", "", "");
			AlertDialog untrusted = certificatePrompt(controller);
			// Accepting the untrusted certificate is not enough here: the host-name check follows
			// as a separate prompt.
			press(untrusted, DialogInterface.BUTTON_POSITIVE);
			String mismatch = String.format(controller.get().getString(R.string.ssl_mismatch), "127.0.0.1");
			// The untrusted dialog is passed as previous, so the wait cannot match it again while
			// the mismatch prompt has not shown.
			press(certificatePrompt(controller, untrusted, mismatch), DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> controller.get().isConnected());
			close(controller);

			ActivityController<SessionActivity> again = open("127.0.0.1", xrdp.port, 2, "", "", "");
			assertEquals(null, certificatePrompt(again));
			close(again);
		}
	}
}
