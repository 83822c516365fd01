package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenreto.android.rdpclient.trial.DirectServer;
import com.fenreto.android.rdpclient.trial.ServersActivity;
import com.fenreto.android.rdpclient.trial.SessionActivity;
import com.fenreto.rdplib.RdplibException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The virtual channels in sessions with xrdp logged in to an Xvnc display ({@link XrdpServer#startSession}),
 * each channel switched on by its setting of the saved server. The session screen is created and
 * started, not resumed: the licence check stays in force.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualChannelsTest {

	private static ActivityController<SessionActivity> open(XrdpServer xrdp, Consumer<DirectServer> settings) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_touchpad_mode_key", false).commit();
		DirectServer server = new DirectServer();
		server.host = "127.0.0.1";
		server.port = xrdp.port;
		server.securityLayerOption = 1;
		server.userName = "user";
		server.password = "secret";
		server.screenWidth = 800;
		server.screenHeight = 600;
		settings.accept(server);
		ServersActivity list = Robolectric.buildActivity(ServersActivity.class).create().get();
		DatabaseHelper helper = ServersActivity.getDatabaseHelper(list);
		server.save(helper.getSession());
		SQLiteDatabase db = helper.getReadableDatabase();
		for (Object saved : ServerInfo.loadAll(db, new HashMap()))
			if (((DirectServer) saved).port == server.port)
				((ServerInfo) saved).connect(list, db);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(SessionActivity.class, intent).create().start();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** Runs a command in the session's X display and returns what it printed. */
	private static String x(XrdpServer xrdp, String command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true);
		builder.environment().put("DISPLAY", xrdp.display);
		Process p = builder.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	private static String chansrvLog(XrdpServer xrdp) throws Exception {
		File log = new File(xrdp.home, "xrdp-chansrv." + xrdp.display.substring(1) + ".log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void clipboardTextGoesBothWays() throws Exception {
		try (XrdpServer xrdp = XrdpServer.startSession("rdp", "", "cliprdr=true")) {
			ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText("from the phone");
			ActivityController<SessionActivity> controller = open(xrdp, s -> s.enableClipboardRedirection = true);
			waitFor(() -> x(xrdp, "timeout 2 xclip -o -selection clipboard").equals("from the phone"));

			// xclip keeps the selection until the X server ends.
			x(xrdp, "printf 'from the remote side' | xclip -selection clipboard -quiet >/dev/null 2>&1 &");
			waitFor(() -> "from the remote side".equals(String.valueOf(clipboard.getText())));
			controller.stop().destroy();
		}
	}

	@Test
	public void driveListsReadsAndWritesTheSdCard() throws Exception {
		// The device shares the phone's /sdcard: a folder of this test's own in it.
		File folder = new File("/sdcard/channels" + System.nanoTime());
		boolean madeSdcard = new File("/sdcard").mkdir();
		try (XrdpServer xrdp = XrdpServer.startSession("rdp", "", "rdpdr=true")) {
			assertTrue(folder.mkdir());
			Files.write(new File(folder, "hello.txt").toPath(), "hello from the phone".getBytes(StandardCharsets.UTF_8));
			ActivityController<SessionActivity> controller = open(xrdp, s -> s.enableDiskRedirection = true);
			// chansrv mounts the client's drives in the session's home with FUSE.
			String remote = xrdp.home + "/thinclient_drives/SD Card/" + folder.getName();
			waitFor(() -> x(xrdp, "ls '" + remote + "'").equals("hello.txt\n"));
			assertEquals("hello from the phone", x(xrdp, "cat '" + remote + "/hello.txt'"));
			assertTrue(x(xrdp, "cat '" + remote + "/missing.txt'").contains("No such file or directory"));

			x(xrdp, "printf 'written remotely' > '" + remote + "/new.txt'");
			assertEquals("written remotely", new String(Files.readAllBytes(new File(folder, "new.txt").toPath()), StandardCharsets.UTF_8));
			controller.stop().destroy();
		} finally {
			for (File f : folder.exists() ? folder.listFiles() : new File[0])
				f.delete();
			folder.delete();
			if (madeSdcard)
				new File("/sdcard").delete();
		}
	}

	@Test
	public void soundReachesAudioTrackInTheFormatTheSettingsChoose() throws Exception {
		byte[] pcm = new byte[16384];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (byte) (i * 7);
		// xrdp offers 16-bit stereo PCM at 44100 and 22050 Hz. The defaults (dynamic quality,
		// mono) take the first one the device plays; high quality in stereo asks for 22050 Hz.
		int[][] settings = { { 3, 0, 44100 }, { 0, 1, 22050 } };
		for (int[] setting : settings) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("pref_sound_quality_key", "" + setting[0]).putString("pref_mono_stereo_key", "" + setting[1])
					.commit();
			List<Object[]> written = new CopyOnWriteArrayList<>();
			ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(new Object[] { data, format });
			ShadowAudioTrack.addAudioDataListener(listener);
			try (XrdpServer xrdp = XrdpServer.startSession("rdp", "", "rdpsnd=true")) {
				// Sound option 2: play on this device.
				ActivityController<SessionActivity> controller = open(xrdp, s -> s.soundOption = 2);
				waitFor(() -> chansrvLog(xrdp).contains("sound_process_training"));
				xrdp.playSound(pcm);
				ByteArrayOutputStream played = new ByteArrayOutputStream();
				waitFor(() -> {
					played.reset();
					for (Object[] w : written)
						played.write((byte[]) w[0]);
					return played.size() >= pcm.length;
				});
				assertArrayEquals(pcm, played.toByteArray());
				AudioFormat format = (AudioFormat) written.get(0)[1];
				assertEquals(setting[2], format.getSampleRate());
				assertEquals(2, format.getChannelCount());
				assertEquals(AudioFormat.ENCODING_PCM_16BIT, format.getEncoding());
				controller.stop().destroy();
			} finally {
				ShadowAudioTrack.removeAudioDataListener(listener);
			}
		}
	}

	/** Hands the channel one whole message from the server, as the engine's receive path does. */
	private static void feed(ChannelBase channel, int... bytes) throws Exception {
		byte[] message = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			message[i] = (byte) bytes[i];
		channel.receive(true, true, message.length, new ReceivingBuffer(message), 0, message.length);
	}

	@Test
	public void remoteAppStartsTheProgramsWindow() throws Exception {
		try (XrdpServer xrdp = XrdpServer.startSession("rdp", "", "rail=true")) {
			ActivityController<SessionActivity> controller = open(xrdp, s -> {
				s.useRail = true;
				s.railApplicationName = "xlogo";
			});
			waitFor(() -> chansrvLog(xrdp).contains("connection received"));
			// xrdp's chansrv sends its Handshake only after the client's Execute; the client waits
			// for the server's Handshake first, as [MS-RDPERP] orders them. The server's Handshake
			// is handed to the rail channel here; all that follows goes over the connection.
			RailChannel rail = SessionActivity.getRdpEngine(controller.get()).session.remoteApp.railChannel;
			feed(rail, 5, 0, 8, 0, 0xb0, 0x1d, 0, 0);
			waitFor(() -> x(xrdp, "xwininfo -root -tree").contains("xlogo"));
			// xrdp sends the window's orders; the session goes on.
			Thread.sleep(1000);
			assertEquals(1, xrdp.openConnections());

			// A failed start (Server Execute Result, status 5) is an error that gives the reason.
			String name = "nosuch";
			int[] result = new int[16 + 2 * name.length()];
			int[] head = { 0x80, 0, result.length, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 2 * name.length(), 0 };
			System.arraycopy(head, 0, result, 0, head.length);
			for (int i = 0; i < name.length(); i++)
				result[16 + 2 * i] = name.charAt(i);
			try {
				feed(rail, result);
				fail();
			} catch (RdplibException e) {
				assertEquals("The requested RemoteApp application or file path could not be found. Application name: nosuch",
						e.getMessage());
			}
			controller.stop().destroy();
		}
	}

	private static int countOf(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void multitouchChannelOpensOverTheDynamicChannel() throws Exception {
		// xrdp answers a client that supports version 1 only with an error and opens no dynamic
		// channel; it is left off here, and the server's requests are handed to the channel. xrdp
		// logs each message the client sends on it.
		try (XrdpServer xrdp = XrdpServer.startSession("rdp", "", "drdynvc=false")) {
			ActivityController<SessionActivity> controller = open(xrdp, s -> {
				s.soundOption = 0;
				s.enableClipboardRedirection = false;
				s.enableDiskRedirection = false;
			});
			SessionActivity activity = controller.get();
			waitFor(() -> chansrvLog(xrdp).contains("connection received"));
			// Without their settings the session asks for no clipboard, sound or RemoteApp channel.
			assertTrue(xrdp.log().contains("Adding channel: name rdpdr"));
			assertFalse(xrdp.log().matches("(?s).*name (cliprdr|rdpsnd|rail),.*"));
			String sent = "message for the disabled channel drdynvc";
			int before = countOf(xrdp.log(), sent);
			DynamicVirtualChannel drdynvc = SessionActivity.getRdpEngine(activity).dynamicChannels;
			// DYNVC_CAPS version 1; DYNVC_CREATE_REQ channel 3; RDPINPUT_SC_READY version 1.0.0 on it.
			feed(drdynvc, 0x50, 0, 1, 0);
			String name = "Microsoft::Windows::RDS::Input\0";
			int[] create = new int[2 + name.length()];
			create[0] = 0x10;
			create[1] = 3;
			for (int i = 0; i < name.length(); i++)
				create[2 + i] = name.charAt(i);
			feed(drdynvc, create);
			assertFalse(activity.isControlGranted());
			feed(drdynvc, 0x30, 3, 1, 0, 10, 0, 0, 0, 0, 0, 1, 0);
			assertTrue(activity.isControlGranted());
			// Caps response, create response, RDPINPUT_CS_READY.
			waitFor(() -> countOf(xrdp.log(), sent) == before + 3);

			// A tap now goes out as touch contacts: one frame down, one up.
			View view = ((ViewGroup) activity.findViewById(com.fenreto.android.rdpclient.trial.R.id.main_view_frame)).getChildAt(0);
			long t = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 300, 0));
			waitFor(() -> countOf(xrdp.log(), sent) == before + 5);

			// DYNVC_CLOSE of the channel ends touch remoting.
			feed(drdynvc, 0x40, 3);
			assertFalse(activity.isControlGranted());
			controller.stop().destroy();
		}
	}

	@Test
	public void microphoneChannelOpensWithFreeRdpShadowServer() throws Exception {
		// FreeRDP's shadow server takes version 1 and opens AUDIO_INPUT over the dynamic channel
		// (sharing the session's display; xrdp is not used).
		Set<AudioRecord> recorders = ConcurrentHashMap.newKeySet();
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(recorder -> {
			recorders.add(recorder);
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInShortArray(short[] samples, int offset, int count, boolean blocking) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return 0;
					}
					reads.incrementAndGet();
					return count;
				}
			};
		});
		try (XrdpServer xrdp = XrdpServer.startSession("rdp", "", "drdynvc=false")) {
			int port = xrdp.startShadow();
			ActivityController<SessionActivity> controller = open(xrdp, s -> {
				s.port = port;
				s.securityLayerOption = 2;
				s.userName = XrdpServer.SHADOW_USER;
				s.password = XrdpServer.SHADOW_PASSWORD;
				s.enableMicrophoneRedirection = true;
			});
			File log = new File(xrdp.home, "shadow.log");
			// The server got the client's open reply: version, formats and open went through.
			waitFor(() -> new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("AudinServerOpenResult"));
			// The phone records in the one format it takes, GSM 6.10 at up to 22050 Hz, and sends
			// a packet of 8 blocks after each read. (FreeRDP 2.11's server ends at the first one:
			// its GSM decoder takes one block a packet.)
			waitFor(() -> reads.get() > 0);
			assertEquals(1, recorders.size());
			AudioRecord recorder = recorders.iterator().next();
			assertEquals(22050, recorder.getSampleRate());
			assertEquals(1, recorder.getChannelCount());
			controller.stop().destroy();
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}
}
