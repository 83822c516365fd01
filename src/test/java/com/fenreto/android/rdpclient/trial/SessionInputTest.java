package com.fenreto.android.rdpclient.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DatabaseHelper;
import unnamed.Point;
import unnamed.ServerInfo;
import unnamed.XrdpServer;

/**
 * Keyboard, touch and menus of the session screen, checked against xrdp's login window: its OK
 * button (or Enter) makes xrdp hand the user name it decoded from our scancodes (with the client's
 * keyboard layout) to Debian's xrdp-sesman, whose refusal xrdp logs as "login failed for user NAME".
 */
@RunWith(RobolectricTestRunner.class)
public class SessionInputTest {
	private static Process sesman;

	/**
	 * xrdp-sesman on the port xrdp asks (3350, from /etc/xrdp/sesman.ini), with its own log. While
	 * another run holds the port, sesman exits at once and is started again.
	 */
	@BeforeClass
	public static void startSesman() throws Exception {
		File dir = Files.createTempDirectory("sesman").toFile();
		String ini = new String(Files.readAllBytes(new File("/etc/xrdp/sesman.ini").toPath()))
				.replaceAll("(?m)^ListenAddress=.*", "ListenAddress=0.0.0.0")
				.replaceAll("(?m)^LogFile=.*", "LogFile=" + dir + "/sesman.log")
				.replaceAll("(?m)^EnableSyslog=.*", "EnableSyslog=false");
		Files.write(new File(dir, "sesman.ini").toPath(), ini.getBytes());
		for (int i = 0; i < 120 && (sesman == null || !sesman.isAlive()); i++) {
			sesman = new ProcessBuilder("xrdp-sesman", "--nodaemon", "--config", dir + "/sesman.ini")
					.redirectErrorStream(true).redirectOutput(new File(dir, "sesman.out")).start();
			Thread.sleep(1000);
		}
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", 3350)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@AfterClass
	public static void stopSesman() throws Exception {
		sesman.destroy();
		sesman.waitFor();
	}

	private static ActivityController<SessionActivity> open(int port, int inputLocale, boolean swapButtons)
			throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_touchpad_mode_key", false).putBoolean("pref_prompt_before_disconnect_key", true)
				.commit();
		DirectServer server = new DirectServer();
		server.host = "127.0.0.1";
		server.port = port;
		server.securityLayerOption = 1;
		server.screenWidth = 800;
		server.screenHeight = 600;
		server.inputLocale = inputLocale;
		server.switchLeftRightMouseButtons = swapButtons;
		ServersActivity list = Robolectric.buildActivity(ServersActivity.class).create().get();
		DatabaseHelper helper = ServersActivity.getDatabaseHelper(list);
		server.save(helper.getSession());
		SQLiteDatabase db = helper.getReadableDatabase();
		for (Object saved : ServerInfo.loadAll(db, new HashMap()))
			if (((DirectServer) saved).port == port)
				((ServerInfo) saved).connect(list, db);
		Intent intent = shadowOf(list).getNextStartedActivity();
		ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, intent)
				.create().start();
		waitFor(() -> SessionActivity.getRdpEngine(controller.get()).inputEnabled);
		// Attached to its window (not resumed), so that the views run what is posted to them, and
		// its surface sized as the platform does.
		controller.visible();
		SessionView view = sessionView(controller.get());
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, view.getWidth(), view.getHeight());
		settle();
		return controller;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** Runs what the keyboard controller posts (it lays its views out 200 ms later). */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The user name xrdp's login window sent to sesman (after Enter). */
	private static String loginName(XrdpServer xrdp) throws Exception {
		Pattern p = Pattern.compile("login failed for user (.*)");
		waitFor(() -> p.matcher(xrdp.log()).find());
		Matcher m = p.matcher(xrdp.log());
		m.find();
		return m.group(1);
	}

	private static SessionView sessionView(SessionActivity activity) {
		return (SessionView) ((ViewGroup) activity.findViewById(R.id.main_view_frame)).getChildAt(0);
	}

	private static void type(View view, int... keyCodes) {
		for (int keyCode : keyCodes) {
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	/** Control bar (first) or page view (last) of the soft keyboard, as the layout holds them. */
	private static KeyboardView keyboardView(SessionActivity activity, boolean controlBar) {
		ViewGroup top = (ViewGroup) activity.findViewById(R.id.top_linear_layout);
		return (KeyboardView) top.getChildAt(controlBar ? 0 : top.getChildCount() - 1);
	}

	/** Touches the key with this label as a finger does. */
	private static void tap(KeyboardView view, String label) {
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (label.equals(String.valueOf(key.label))) {
				float x = view.getPaddingLeft() + key.x + key.width / 2f;
				float y = view.getPaddingTop() + key.y + key.height / 2f;
				long t = SystemClock.uptimeMillis();
				view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no key " + label);
	}

	/**
	 * The Keyboard menu item shows the control bar; its page keys show the function, special and
	 * shortcut pages. "abc", Left, Left, Del, Home, sticky Shift for one key ("Xy"), End, Ctrl+Z,
	 * Home, Ctrl+Alt+Del, Win+R give xrdp's user name field "ryacz".
	 */
	@Test
	public void softKeyboardPagesStickyModifiersAndShortcutsReachTheServer() throws Exception {
		try (XrdpServer xrdp = XrdpServer.start("rdp")) {
			ActivityController<SessionActivity> controller = open(xrdp.port, 0x409, false);
			SessionActivity activity = controller.get();
			shadowOf(activity).clickMenuItem(10);
			settle();
			assertEquals(View.VISIBLE, keyboardView(activity, true).getVisibility());

			// Every page key rebuilds both keyboard views.
			tap(keyboardView(activity, true), "Fn");
			settle();
			Keyboard.Key f12 = keyboardView(activity, false).getKeyboard().getKeys().get(11);
			assertEquals("F12", String.valueOf(f12.label));
			type(sessionView(activity), KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_C);
			tap(keyboardView(activity, true), "Special");
			settle();
			KeyboardView page = keyboardView(activity, false);
			assertEquals(View.VISIBLE, page.getVisibility());
			tap(page, "←");
			tap(page, "←");
			tap(page, "Del");
			tap(page, "Home");
			tap(keyboardView(activity, true), "Shift");
			type(sessionView(activity), KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y);
			tap(page, "End");
			tap(keyboardView(activity, true), "Shortcuts");
			settle();
			tap(keyboardView(activity, false), "Ctrl+Z");
			// Shortcut pages 1 to 3 on a normal screen: Ctrl+Alt+Del deletes at the caret, Alt+Tab
			// goes to the password field and Alt+Shift+Tab back.
			tap(keyboardView(activity, true), "Special");
			settle();
			tap(keyboardView(activity, false), "Home");
			tap(keyboardView(activity, true), "Shortcuts");
			settle();
			tap(keyboardView(activity, false), "Ctrl+Alt+Del");
			tap(keyboardView(activity, true), "Shortcuts");
			settle();
			tap(keyboardView(activity, false), "Alt+Tab");
			type(sessionView(activity), KeyEvent.KEYCODE_Q);
			tap(keyboardView(activity, false), "Alt+Shift+Tab");
			tap(keyboardView(activity, true), "Shortcuts");
			settle();
			tap(keyboardView(activity, false), "Win+R");
			tap(keyboardView(activity, true), "Special");
			settle();
			tap(keyboardView(activity, false), "Enter");
			assertEquals("ryacz", loginName(xrdp));
			controller.stop().destroy();
		}
	}

	/**
	 * Keys and IME text (and its backspace) go by character through the layout of the saved server,
	 * which is also the layout xrdp is told to decode with.
	 */
	@Test
	public void textTypesThroughTheServerKeyboardLayout() throws Exception {
		String[][] cases = { { "407", "zy\u00df@\u00fc" }, { "40c", "zyaq1\u00e9" }, { "409", "zy@|" } };
		for (String[] c : cases) {
			try (XrdpServer xrdp = XrdpServer.start("rdp")) {
				ActivityController<SessionActivity> controller = open(xrdp.port, Integer.parseInt(c[0], 16), false);
				SessionActivity activity = controller.get();
				type(sessionView(activity), KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_Y);
				InputConnection ime = sessionView(activity).onCreateInputConnection(new EditorInfo());
				ime.commitText(c[1].substring(2) + "x", 1);
				ime.deleteSurroundingText(1, 0);
				type(sessionView(activity), KeyEvent.KEYCODE_ENTER);
				assertTrue(xrdp.log().contains(String.format("keylayout:[0x%08X]", Integer.parseInt(c[0], 16))));
				assertEquals(c[1], loginName(xrdp));
				controller.stop().destroy();
			}
		}
		// xrdp has no keymap for these layouts and reads their keys as US ones: Hebrew's backslash,
		// bet, zayin and samekh are the keys of \, c, z and x, Canadian French's colon and
		// Turkish Q's plus are Shift with the keys of ; and 4.
		String[][] usKeys = { { "40d", "\\\u05d1\u05d6\u05e1", "\\czx" }, { "1009", ":", ":" }, { "41f", "+", "$" } };
		for (String[] c : usKeys) {
			try (XrdpServer xrdp = XrdpServer.start("rdp")) {
				ActivityController<SessionActivity> controller = open(xrdp.port, Integer.parseInt(c[0], 16), false);
				sessionView(controller.get()).onCreateInputConnection(new EditorInfo()).commitText(c[1], 1);
				type(sessionView(controller.get()), KeyEvent.KEYCODE_ENTER);
				assertEquals(c[2], loginName(xrdp));
				controller.stop().destroy();
			}
		}
	}

	/**
	 * One finger: down, moves, up, at these view points, a second apart (too slow for a fling);
	 * held 300 ms after the down when hold is set.
	 */
	private static void finger(View view, boolean hold, float... points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, action, points[i], points[i + 1], 0));
			if (i == 0 && hold)
				settle();
		}
	}

	/**
	 * Two fingers on a horizontal line through (x, y), moving from one distance apart to another
	 * while their middle moves right by shift.
	 */
	private static void fingers(View view, float x, float y, float from, float to, float shift) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		long t = SystemClock.uptimeMillis();
		for (int step = 0; step <= 12; step++) {
			float progress = Math.max(0, Math.min(10, step - 1)) / 10f;
			float d = from + (to - from) * progress;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = x + shift * progress - d / 2;
			at[1].x = x + shift * progress + d / 2;
			at[0].y = at[1].y = y;
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8
					: step == 12 ? MotionEvent.ACTION_POINTER_UP | 1 << 8 : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, action, step == 0 ? 1 : 2, fingers, at, 0, 0,
					1, 1, 0, 0, 0, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x + shift - to / 2, y, 0));
		settle();
	}

	/**
	 * Touchpad mode: moves the pointer onto this desktop point with finger moves, which move it by
	 * their own length times a sensitivity, measured on the way.
	 */
	private static void steer(View view, unnamed.CursorTracker pointer, int x, int y) {
		float speed = 1;
		for (int i = 0; i < 10 && !pointer.getPosition().equals(new Point(x, y)); i++) {
			Point p = pointer.getPosition();
			float dx = (x - p.x) / speed, dy = (y - p.y) / speed;
			finger(view, false, 300, 300, 360 + dx, 300 + dy, 300 + dx, 300 + dy, 300 + dx, 300 + dy);
			Point q = pointer.getPosition();
			if (i == 0)
				speed = (q.x - p.x) / dx;
		}
		assertEquals(new Point(x, y), pointer.getPosition());
	}

	private static void back(SessionActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view point showing this desktop point. */
	private static float[] at(SessionActivity activity, int x, int y) {
		unnamed.ViewportController viewport = SessionActivity.getRdpEngine(activity).displayHandler;
		return new float[] { (float) ((x - viewport.toDesktopX(0)) * viewport.zoom),
				(float) ((y - viewport.toDesktopY(0)) * viewport.zoom) };
	}

	/**
	 * Touchscreen: a two-finger swipe moves the caret; a tap and hold on the login window's title
	 * bar drags the window 100 left and 50 up, then a tap on its OK button logs in; then a pinch
	 * zooms in and a finger pans. Touchpad (from the Touch Mode menu), buttons swapped: finger
	 * moves steer the pointer onto OK, and a long press anywhere clicks where it is. Then the help
	 * menu item and the disconnect prompt on Back.
	 */
	@Test
	public void touchClicksDragsAndTouchpadMovesThePointer() throws Exception {
		// A screen on which the desktop fits at zoom 1.
		RuntimeEnvironment.setQualifiers("w900dp-h800dp");
		try (XrdpServer xrdp = XrdpServer.start("rdp")) {
			ActivityController<SessionActivity> controller = open(xrdp.port, 0x409, false);
			SessionActivity activity = controller.get();
			SessionView view = sessionView(activity);
			type(view, KeyEvent.KEYCODE_M);
			// Two fingers swiped right are Left arrow presses: the caret goes before the "m".
			fingers(view, 200, 500, 100, 100, 600);
			type(view, KeyEvent.KEYCODE_N);
			float[] from = at(activity, 400, 136), to = at(activity, 300, 86);
			finger(view, false, from[0], from[1], from[0], from[1]);
			finger(view, true, from[0], from[1], (from[0] + to[0]) / 2, (from[1] + to[1]) / 2, to[0], to[1],
					to[0], to[1]);
			settle();
			float[] ok = at(activity, 317, 390);
			finger(view, false, ok[0], ok[1], ok[0], ok[1]);
			settle();
			assertEquals("nm", loginName(xrdp));

			unnamed.ViewportController viewport = SessionActivity.getRdpEngine(activity).displayHandler;
			fingers(view, 400, 300, 100, 300, 0);
			assertTrue(viewport.zoom > 1.5);
			int left = viewport.toDesktopX(0), top = viewport.toDesktopY(0);
			finger(view, false, 300, 300, 200, 250, 100, 200, 100, 200);
			assertTrue(viewport.toDesktopX(0) > left && viewport.toDesktopY(0) > top);
			controller.stop().destroy();
		}
		try (XrdpServer xrdp = XrdpServer.start("rdp")) {
			ActivityController<SessionActivity> controller = open(xrdp.port, 0x409, true);
			SessionActivity activity = controller.get();
			SessionView view = sessionView(activity);
			type(view, KeyEvent.KEYCODE_P);
			shadowOf(activity).clickMenuItem(11);
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			steer(view, SessionActivity.getRdpEngine(activity).session.cursor, 417, 440);
			// A long press is the right button, here swapped to the left one by the server's setting.
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 50, 50, 0));
			assertEquals("p", loginName(xrdp));

			// Help from the menu; Back closes it, then asks before it disconnects.
			shadowOf(activity).clickMenuItem(5);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.help_contents).getVisibility());
			back(activity);
			assertFalse(activity.findViewById(R.id.help_contents).isShown());
			back(activity);
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(activity.getString(R.string.disconnect_current_session_message),
					shadowOf(prompt).getMessage());
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
			controller.stop().destroy();
			waitFor(() -> xrdp.openConnections() == 0);
		}
	}
}
