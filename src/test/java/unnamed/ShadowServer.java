package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: FreeRDP's shadow server from Debian (freerdp2-shadow-x11) sharing a new Xvfb display,
 * on 127.0.0.1 and a free port, with NLA only ({@code /sec:nla}) and one NTLM account in a SAM file
 * made by winpr-hash (winpr-utils). Its self-signed certificate is made in {@link #dir}, its HOME.
 * Use try-with-resources.
 */
public final class ShadowServer implements AutoCloseable {
	public static final String USER = "tester", PASSWORD = "secret", DOMAIN = "TESTDOM";
	public final int port;
	public final File dir;
	private final Process xvfb;
	private Process shadow;

	private ShadowServer(File dir, Process xvfb, int port) {
		this.dir = dir;
		this.xvfb = xvfb;
		this.port = port;
	}

	public static ShadowServer start() throws Exception {
		// Now and then freerdp-shadow-cli cannot open the display that Xvfb has just announced;
		// a new Xvfb is tried then, three times at most.
		for (int attempt = 1; ; attempt++) {
			try {
				return startOnce();
			} catch (IOException e) {
				if (attempt == 3 || !e.getMessage().contains("failed to open display"))
					throw e;
			}
		}
	}

	private static ShadowServer startOnce() throws Exception {
		File dir = Files.createTempDirectory("shadow").toFile();
		Process hash = new ProcessBuilder("winpr-hash", "-u", USER, "-p", PASSWORD, "-d", DOMAIN, "-f", "sam")
				.redirectOutput(new File(dir, "sam")).start();
		if (hash.waitFor() != 0)
			throw new IOException("winpr-hash failed");
		// Xvfb picks a free display and writes its number to the pipe given by -displayfd 1.
		Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "800x600x24", "-nolisten", "tcp")
				.redirectError(new File(dir, "xvfb.log")).start();
		String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream(), StandardCharsets.US_ASCII)).readLine();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ShadowServer server = new ShadowServer(dir, xvfb, port);
		ProcessBuilder builder = new ProcessBuilder("freerdp-shadow-cli", "/port:" + port, "/bind-address:127.0.0.1",
				"/sec:nla", "/sam-file:" + new File(dir, "sam")).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "shadow.log"));
		builder.environment().put("DISPLAY", ":" + display);
		builder.environment().put("HOME", dir.getPath());
		server.shadow = builder.start();
		for (int i = 0; ; i++) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 1000);
				return server;
			} catch (IOException e) {
				if (i == 100 || !server.shadow.isAlive()) {
					String log = new String(Files.readAllBytes(new File(dir, "shadow.log").toPath()), StandardCharsets.UTF_8);
					server.close();
					throw new IOException("the shadow server did not start: " + log, e);
				}
				Thread.sleep(100);
			}
		}
	}

	@Override
	public void close() throws InterruptedException {
		if (shadow != null) {
			shadow.destroy();
			shadow.waitFor();
		}
		xvfb.destroy();
		xvfb.waitFor();
	}
}
