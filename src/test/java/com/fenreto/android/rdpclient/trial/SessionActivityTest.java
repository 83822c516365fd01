package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DatabaseHelper;
import unnamed.DrawingEngine;
import unnamed.ServerInfo;
import unnamed.XrdpServer;

@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

	/**
	 * Saves a direct server, taps it in the server list and creates and starts the session screen
	 * that the tap opens, behind the licence check (not resumed).
	 */
	static ActivityController<SessionActivity> openSavedServer(int port, int securityLayerOption) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_touchpad_mode_key", false).putBoolean("pref_warn_ssl_cert_untrusted", true).commit();
		DirectServer server = new DirectServer();
		server.host = "127.0.0.1";
		server.port = port;
		server.securityLayerOption = securityLayerOption;
		server.screenWidth = 800;
		server.screenHeight = 600;
		server.save(new DatabaseHelper(RuntimeEnvironment.getApplication(), "main", null).getSession());
		ServersActivity list = Robolectric.buildActivity(ServersActivity.class).setup().get();
		ListView rows = list.getListView();
		for (int i = 0; i < rows.getCount(); i++)
			if (((ServerInfo) rows.getItemAtPosition(i)).getId() == server.getId())
				rows.performItemClick(rows.getChildAt(i), i, i);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(SessionActivity.class, intent).create().start();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(condition.call());
	}

	static int[] screen(SessionActivity activity) throws Exception {
		Field field = DrawingEngine.class.getDeclaredField("bitmap");
		field.setAccessible(true);
		Bitmap bitmap = (Bitmap) field.get(SessionActivity.getRdpEngine(activity).displayHandler);
		int[] pixels = new int[800 * 600];
		if (bitmap != null)
			bitmap.getPixels(pixels, 0, 800, 0, 0, 800, 600);
		return pixels;
	}

	static int changedPixels(int[] before, int[] after) {
		return changedPixels(before, after, 0, 600);
	}

	/** Pixels that differ in rows top to bottom - 1. */
	static int changedPixels(int[] before, int[] after, int top, int bottom) {
		int n = 0;
		for (int i = top * 800; i < bottom * 800; i++)
			if (before[i] != after[i])
				n++;
		return n;
	}

	static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void sessionShowsLoginScreenTakesKeyAndTapAndDisconnects() throws Exception {
		// Option 1: standard RDP security (RC4); option 2: TLS.
		String[] layers = { "rdp", "tls" };
		for (int option = 1; option <= 2; option++) {
			try (XrdpServer xrdp = XrdpServer.start(layers[option - 1])) {
				ActivityController<SessionActivity> controller = openSavedServer(xrdp.port, option);
				SessionActivity activity = controller.get();
				if (option == 2) {
					// xrdp's self-signed certificate: the warning, "allow once" as a person would.
					waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
							&& "Security warning".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
					((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
				}
				// xrdp's login screen: 44 256 pixels that are not black (Robolectric's default
				// graphics draw a filled rectangle's outline only; bitmaps, glyphs and patterns in full).
				waitFor(() -> changedPixels(new int[800 * 600], screen(activity)) > 40000);
				waitFor(() -> activity.isConnected());
				assertEquals(1, xrdp.openConnections());

				SessionView view = (SessionView) ((ViewGroup) activity.findViewById(R.id.main_view_frame)).getChildAt(0);
				// The view's size, as Android reports it when the surface is laid out.
				shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(0, 800, 600);
				// 'a' is typed into the focused user name box (rows 301-322), and only there.
				int[] before = screen(activity);
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
				view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
				waitFor(() -> changedPixels(before, screen(activity), 301, 323) > 10);
				int[] typed = screen(activity);
				assertEquals(changedPixels(before, typed), changedPixels(before, typed, 301, 323));

				// A tap on the password box (rows 327-348) gives it the focus.
				long t = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 440, 337, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 440, 337, 0));
				waitFor(() -> changedPixels(typed, screen(activity), 327, 349) > 10);

				// "Disconnect" in the menu; Android then stops and destroys the finished screen.
				shadowOf(activity).clickMenuItem(4);
				assertTrue(activity.isFinishing());
				controller.stop().destroy();
				waitFor(() -> xrdp.openConnections() == 0);
			}
		}
	}

	@Test
	public void closedPortShowsTheConnectionError() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ActivityController<SessionActivity> controller = openSavedServer(port, 1);
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("Unable to connect: Connection refused", dialogMessage());
		controller.stop().destroy();
	}
}
