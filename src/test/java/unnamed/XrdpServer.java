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
 * </ul>
 * xrdp reads its RSA keys for standard security and its keymaps from /etc/xrdp.
 */
public final class XrdpServer implements AutoCloseable {
	public final int port;
	public final File dir;
	private final Process process;

	private XrdpServer(int port, File dir, Process process) {
		this.port = port;
		this.dir = dir;
		this.process = process;
	}

	public static XrdpServer start(String securityLayer) throws Exception {
		return start(securityLayer, "");
	}

	public static XrdpServer start(String securityLayer, String extra) throws Exception {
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
				+ extra + "\n[Channels]\ndrdynvc=false\n[Logging]\nLogFile=" + dir + "/xrdp.log\nLogLevel=DEBUG\nEnableSyslog=false\n"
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

	/** xrdp's log so far. */
	public String log() throws IOException {
		File log = new File(dir, "xrdp.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	private static void run(File dir, String... command) throws Exception {
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "openssl.out")).start();
		if (p.waitFor() != 0)
			throw new IOException(String.join(" ", command) + " failed");
	}
}
