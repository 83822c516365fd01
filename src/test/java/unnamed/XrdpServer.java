package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: Debian's xrdp (package xrdp) on 127.0.0.1, on a free port, with its own xrdp.ini
 * and log in a new temporary folder. Its login screen is drawn over RDP by xrdp itself, so no
 * sesman is needed until a login is tried.
 * <ul>
 * <li>{@code XrdpServer.start("rdp")}: standard RDP security (RC4, crypt_level high);
 * {@code "tls"}: TLS with a self-signed certificate for localhost and 127.0.0.1 made here with openssl;
 * {@code "negotiate"}: both, chosen by the client's request.</li>
 * <li>{@code start(layer, extra)} appends {@code extra} (lines such as "max_bpp=16") to [Globals].</li>
 * <li>{@link #port}, {@link #dir} (cert.pem, key.pem, xrdp.ini, xrdp.log), {@link #log()},
 * {@link #openConnections()}.</li>
 * <li>{@link #close()} stops it; use try-with-resources.</li>
 * <li>{@code startSession(layer, extra, channels)}: a logged-in session instead of the login
 * screen: Xvnc (tigervnc-standalone-server) on a free display {@link #display} and xrdp's
 * chansrv for it; xrdp logs any user straight into that display. {@code channels} are the
 * [Channels] lines, e.g. "cliprdr=true".</li>
 * </ul>
 * xrdp reads its RSA keys for standard security and its keymaps from /etc/xrdp. start() turns
 * drdynvc off: xrdp 0.9 takes DVC capability versions 2 and 3 only and drops a client that
 * answers 1, as this one does.
 */
public final class XrdpServer implements AutoCloseable {
	public final int port;
	public final File dir;
	private final Process process;
	/** X display of the session (startSession), e.g. ":57"; null without one. */
	public String display;
	/** HOME of the session: chansrv's log and its FUSE mount thinclient_drives (redirected drives). */
	public File home;
	private Process[] session = {};

	private XrdpServer(int port, File dir, Process process) {
		this.port = port;
		this.dir = dir;
		this.process = process;
	}

	public static XrdpServer startSession(String securityLayer, String extra, String channels) throws Exception {
		int n = 50;
		while (new File("/tmp/.X" + n + "-lock").exists() || new File("/tmp/.X11-unix/X" + n).exists())
			n++;
		int vncPort = freePort();
		File home = Files.createTempDirectory("xsession").toFile();
		Process x = new ProcessBuilder("Xvnc", ":" + n, "-rfbport", "" + vncPort, "-SecurityTypes", "None", "-localhost",
				"-geometry", "800x600", "-depth", "24", "-nolisten", "tcp").redirectErrorStream(true)
				.redirectOutput(new File(home, "xvnc.log")).start();
		while (!new File("/tmp/.X11-unix/X" + n).exists() && x.isAlive())
			Thread.sleep(50);
		new File("/run/xrdp/sockdir").mkdirs();
		ProcessBuilder chansrv = new ProcessBuilder("xrdp-chansrv").redirectErrorStream(true)
				.redirectOutput(new File(home, "chansrv.out"));
		chansrv.environment().put("DISPLAY", ":" + n);
		chansrv.environment().put("HOME", home.getPath());
		chansrv.environment().put("CHANSRV_LOG_PATH", home.getPath());
		Process c = chansrv.start();
		while (!new File("/run/xrdp/sockdir/xrdp_chansrv_socket_" + n).exists() && c.isAlive())
			Thread.sleep(50);
		XrdpServer server = start(securityLayer, extra + "\nautorun=Session\n[Session]\nname=Session\nlib=libvnc.so\n"
				+ "ip=127.0.0.1\nport=" + vncPort + "\nusername=na\npassword=na\nchansrvport=DISPLAY(" + n + ")", channels);
		server.display = ":" + n;
		server.home = home;
		server.session = new Process[] { c, x };
		return server;
	}

	/** The account {@link #startShadow} logs in with. */
	public static final String SHADOW_USER = "rdptest", SHADOW_PASSWORD = "Rdp-test-1";

	/**
	 * Starts FreeRDP's shadow server (freerdp2-shadow-x11) for the session's display on 127.0.0.1
	 * and a free port, its log in {@link #home}/shadow.log, and returns the port. It logs in local
	 * accounts through PAM: {@link #SHADOW_USER} is made here when missing.
	 */
	public int startShadow() throws Exception {
		if (new ProcessBuilder("id", SHADOW_USER).start().waitFor() != 0)
			run(home, "useradd", "-M", "-s", "/usr/sbin/nologin", SHADOW_USER);
		Process password = new ProcessBuilder("chpasswd").start();
		password.getOutputStream().write((SHADOW_USER + ":" + SHADOW_PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
		password.getOutputStream().close();
		password.waitFor();
		int port = freePort();
		ProcessBuilder shadow = new ProcessBuilder("freerdp-shadow-cli", "/port:" + port, "/bind-address:127.0.0.1")
				.redirectErrorStream(true).redirectOutput(new File(home, "shadow.log"));
		shadow.environment().put("DISPLAY", display);
		Process p = shadow.start();
		session = new Process[] { p, session[0], session[1] };
		for (int i = 0; ; i++) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
				return port;
			} catch (IOException e) {
				if (i == 100 || !p.isAlive())
					throw new IOException("freerdp-shadow-cli did not start", e);
				Thread.sleep(100);
			}
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static XrdpServer start(String securityLayer) throws Exception {
		return start(securityLayer, "");
	}

	public static XrdpServer start(String securityLayer, String extra) throws Exception {
		return start(securityLayer, extra, "drdynvc=false");
	}

	private static XrdpServer start(String securityLayer, String extra, String channels) throws Exception {
		File dir = Files.createTempDirectory("xrdp").toFile();
		if (!securityLayer.equals("rdp")) {
			run(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj",
					"/CN=localhost", "-addext", "subjectAltName=DNS:localhost,IP:127.0.0.1", "-keyout", "key.pem", "-out", "cert.pem");
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String ini = "[Globals]\nport=tcp://127.0.0.1:" + port + "\nfork=false\nsecurity_layer=" + securityLayer
				+ "\ncrypt_level=high\ncertificate=" + dir + "/cert.pem\nkey_file=" + dir + "/key.pem\n"
				+ "ssl_protocols=TLSv1.2, TLSv1.3\nallow_channels=true\nbitmap_cache=true\n"
				+ "bitmap_compression=true\nbulk_compression=false\nmax_bpp=24\nnew_cursors=true\nuse_fastpath=both\n"
				+ extra + "\n[Channels]\n" + channels + "\n[Logging]\nLogFile=" + dir + "/xrdp.log\nLogLevel=DEBUG\nEnableSyslog=false\n"
				+ "EnableConsole=false\n[Xorg]\nname=Xorg\nlib=libxup.so\nusername=ask\npassword=ask\n"
				+ "ip=127.0.0.1\nport=-1\ncode=20\n";
		File config = new File(dir, "xrdp.ini");
		Files.write(config.toPath(), ini.getBytes(StandardCharsets.UTF_8));
		Process process = new ProcessBuilder("xrdp", "--nodaemon", "--config", config.getPath())
				.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "xrdp.out")).start();
		XrdpServer server = new XrdpServer(port, dir, process);
		for (int i = 0; ; i++) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
				return server;
			} catch (IOException e) {
				if (i == 100 || !process.isAlive()) {
					server.close();
					throw new IOException("xrdp did not start: " + server.log(), e);
				}
				Thread.sleep(100);
			}
		}
	}

	/** Client connections xrdp holds open now (ESTABLISHED sockets on its port, from /proc/net/tcp). */
	public int openConnections() throws IOException {
		int n = 0;
		for (String line : Files.readAllLines(new File("/proc/net/tcp").toPath())) {
			String[] f = line.trim().split("\\s+");
			if (f[1].endsWith(String.format(":%04X", port)) && f[3].equals("01"))
				n++;
		}
		return n;
	}

	/**
	 * Plays 16-bit 44100 Hz stereo PCM in the session as the PulseAudio sink of xrdp would (Debian
	 * has no package of it): a message {id 0 = data, 1 = close; size with this 8-byte header} on
	 * chansrv's audio socket, which appears once the client has opened rdpsnd.
	 */
	public void playSound(byte[] pcm) throws Exception {
		File socket = new File("/run/xrdp/sockdir/xrdp_chansrv_audio_out_socket_" + display.substring(1));
		for (int i = 0; i < 200 && !socket.exists(); i++)
			Thread.sleep(50);
		try (java.nio.channels.SocketChannel c = java.nio.channels.SocketChannel
				.open(java.net.UnixDomainSocketAddress.of(socket.toPath()))) {
			java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(pcm.length + 16).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			b.putInt(0).putInt(pcm.length + 8).put(pcm).putInt(1).putInt(8).flip();
			while (b.hasRemaining())
				c.write(b);
			Thread.sleep(500);
		}
	}

	/** xrdp's log so far. */
	public String log() throws IOException {
		File log = new File(dir, "xrdp.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
		for (Process p : session) {
			p.destroy();
			p.waitFor();
		}
	}

	private static void run(File dir, String... command) throws Exception {
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "openssl.out")).start();
		if (p.waitFor() != 0)
			throw new IOException(String.join(" ", command) + " failed");
	}
}
