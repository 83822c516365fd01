/*
 * Writes Remote Assistance invitation files, hands them to RemoteAssistanceActivity through a
 * content: URI, and checks what the activity shows and does. A good invitation displays the
 * inviting user, the expiry time and the addresses. Its connect button asks for a password when
 * the invitation has a non-empty PassStub, and connects at once when it does not. The session that
 * follows reaches a local xrdp server. A malformed ticket instead shows an error dialog, and the
 * activity finishes when that dialog is dismissed.
 */
package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.XrdpServer;

/** Opening a Remote Assistance invitation file and connecting from it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssistanceActivityTest {

	@Before
	public void noSimpleConnect() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_enable_ez_connect_key", false).commit();
	}

	/** Writes an invitation file and opens it as another app would, through a content: URI. */
	private static RemoteAssistanceActivity open(String ticket, String passStub) throws Exception {
		// A real temporary file backs the stream, and its name becomes the last segment of the
		// URI.
		File file = File.createTempFile("invitation", ".msrcincident");
		// Only RCTICKET and PassStub vary between tests; DtStart and DtLength are fixed, so the
		// expected expiry text is constant.
		Files.write(file.toPath(), ("<?xml version=\"1.0\"?><UPLOADINFO TYPE=\"Escalated\"><UPLOADDATA USERNAME=\"alice\" RCTICKET=\""
				+ ticket + "\" RCTICKETENCRYPTED=\"1\" DtStart=\"1700000000\" DtLength=\"360\" PassStub=\"" + passStub
				+ "\" L=\"0\"/></UPLOADINFO>").getBytes(StandardCharsets.UTF_8));
		// A content: URI rather than a file path, matching how the activity receives an
		// ACTION_VIEW intent from another app.
		Uri uri = Uri.parse("content://downloads/" + file.getName());
		// The shadow content resolver returns this stream when the activity opens the URI.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(file));
		// Only create() runs; the tests show the invitation is parsed and any error dialog shown
		// during onCreate.
		return Robolectric.buildActivity(RemoteAssistanceActivity.class, new Intent(Intent.ACTION_VIEW, uri)).create().get();
	}

	private static String text(RemoteAssistanceActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void invitationShowsItsFieldsAndConnectsWithItsPassword() throws Exception {
		// The expiry is shown in the device's time zone
		TimeZone zone = TimeZone.getDefault();
		// The default time zone is fixed to UTC so the formatted expiry does not depend on the
		// machine running the tests; finally restores the old default.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try (XrdpServer xrdp = XrdpServer.start("rdp")) {
			// The ticket's address part holds the xrdp address and a second address joined by ';',
			// and the activity shows them one per line.
			RemoteAssistanceActivity activity = open("65538,1,127.0.0.1:" + xrdp.port + ";10.1.2.3,*,sid42,*,*,blob", "Xy9_2a");
			assertEquals("alice", text(activity, R.id.remote_user_name));
			// DtStart is in seconds and DtLength in minutes: 6 hours after 14 November 2023, 22:13:20 UTC.
			assertEquals("Nov 15, 2023, 4:13:20 AM", text(activity, R.id.expiration_time));
			assertEquals("127.0.0.1:" + xrdp.port + "\n10.1.2.3", text(activity, R.id.addresses));

			activity.findViewById(R.id.connect_button).performClick();
			// Because PassStub is non-empty, the connect click opens a password dialog instead of
			// connecting at once.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.password_edit)).setText("secret");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
			Intent session = shadowOf(activity).getNextStartedActivity();
			// The typed password is carried in the session parameters' listener.host field.
			assertEquals("secret", ((SessionParameters) session.getSerializableExtra(SessionActivity.EXTRA_SESSION_PARAMETERS)).listener.host);

			// Behind the licence check: created and started, not resumed. xrdp does not speak Remote
			// Assistance, so the session goes as far as asking for the remdesk channel and logging on.
			Robolectric.buildActivity(SessionActivity.class, session).create().start();
			// The logged directory is the sid42 field of the ticket; the logged user name is the
			// one the client uses, not the invitation's USERNAME.
			MainActivityRdpParametersTest.awaitLog(xrdp, "Adding channel: name remdesk", "Client supplied username: HelpAssistant",
					"Client supplied directory: sid42");
		} finally {
			// The default time zone is JVM-wide, so it is restored even if an assertion fails, or
			// it would leak into later tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void invitationWithoutPasswordConnectsAtOnce() throws Exception {
		// With an empty PassStub, no server is needed, because the started SessionActivity is
		// never built here.
		RemoteAssistanceActivity activity = open("65538,1,127.0.0.1:3390,*,sid42,*,*,blob", "");
		activity.findViewById(R.id.connect_button).performClick();
		// No password dialog appears; the click goes straight to SessionActivity.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.isFinishing());
		assertEquals(SessionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void malformedInvitationShowsItsErrorThenFinishes() throws Exception {
		// This ticket has one comma-separated field fewer than the tickets above, and the activity
		// rejects it.
		RemoteAssistanceActivity activity = open("65538,1,127.0.0.1:3390,*,sid42,*,blob", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.incorrect_ra_invitation), shadowOf(dialog).getMessage().toString());
		// For a bad invitation the details layout is not shown, only the error dialog.
		assertNull(activity.findViewById(R.id.connect_button));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// As with bad RdpParameters, the activity finishes only after the dialog's button is
		// handled on the main looper.
		assertTrue(activity.isFinishing());
	}
}
