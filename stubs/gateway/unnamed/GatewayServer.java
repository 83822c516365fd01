/*
 * A stand-in RD Gateway for tests, written from the client's code (TsgTransportLayer, TsgProvider,
 * RpcHttpTransport, In/OutChannel, RpcConnection, NtlmSession), not a real gateway. It listens with
 * TLS on 127.0.0.1 (port) and speaks what the client sends and checks: RPC_IN_DATA and
 * RPC_OUT_DATA with NTLM authentication over HTTP, the RTS setup (CONN/B1, A1, A3, C2, flow control
 * acknowledgements), the RPC bind with NTLM and signed responses, and the TSG calls CreateTunnel,
 * AuthorizeTunnel, CreateChannel, SetupReceivePipe, SendToServer, CloseChannel and CloseTunnel. The
 * channel's bytes are relayed to the TCP target the client names (xrdp on loopback). Only the
 * user and password given to start pass NTLM; the HRESULTs of the tunnel, authorization
 * and channel calls can be set to make the gateway refuse them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public final class GatewayServer implements AutoCloseable {
	public final int port;
	/** HRESULTs answered to TsProxyCreateTunnel, TsProxyAuthorizeTunnel and TsProxyCreateChannel. */
	public volatile int createTunnelResult, authorizeResult, createChannelResult;
	/** "DOMAIN\\user" of every NTLM authentication that passed, HTTP and RPC. */
	public final List<String> accepted = Collections.synchronizedList(new ArrayList<>());
	private final String user, password;
	private final ServerSocket server;
	private final List<Socket> sockets = new ArrayList<>();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	private static final byte[] S2C_SIGN = "session key to server-to-client signing key magic constant\0".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] S2C_SEAL = "session key to server-to-client sealing key magic constant\0".getBytes(StandardCharsets.US_ASCII);
	private static final int WINDOW = 65536;

	/** One virtual connection: the OUT stream, the RPC NTLM keys and the channel to the target. */
	private static final class Session {
		OutputStream out;
		byte[] inCookie = new byte[16], challenge, signKey;
		RC4Engine seal;
		int sequence, received, acked, pipeCall;
		Socket target;
		final Map<Integer, ByteArrayOutputStream> calls = new HashMap<>();
	}

	private GatewayServer(String user, String password, ServerSocket server) {
		this.user = user;
		this.password = password;
		this.server = server;
		this.port = server.getLocalPort();
	}

	/** Starts a gateway that accepts this user name (any case, any domain) and password. */
	public static GatewayServer start(String user, String password) throws Exception {
		File dir = Files.createTempDirectory("gateway").toFile();
		File store = new File(dir, "gateway.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "gateway",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore",
				store.getPath(), "-storepass", "gateway", "-keypass", "gateway").redirectErrorStream(true)
				.redirectOutput(new File(dir, "keytool.out")).start();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, "gateway".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "gateway".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		GatewayServer gateway = new GatewayServer(user, password,
				tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1")));
		thread(() -> {
			while (true) {
				Socket s = gateway.server.accept();
				gateway.track(s);
				thread(() -> gateway.serveHttp(s));
			}
		});
		return gateway;
	}

	@Override
	public void close() throws IOException {
		server.close();
		synchronized (sockets) {
			for (Socket s : sockets)
				s.close();
		}
	}

	private interface Body {
		void run() throws Exception;
	}

	private static void thread(Body body) {
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				if (!(e instanceof IOException))
					e.printStackTrace();
			}
		}, "gateway stand-in");
		t.setDaemon(true);
		t.start();
	}

	private void track(Socket s) {
		synchronized (sockets) {
			sockets.add(s);
		}
	}

	// HTTP: NTLM on each connection, then the IN or OUT channel request

	private void serveHttp(Socket socket) throws Exception {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		byte[] challenge = null;
		boolean authenticated = false;
		while (true) {
			Map<String, String> request = readHeader(in);
			String auth = request.get("authorization");
			if (authenticated && auth == null) {
				if (request.get("").startsWith("RPC_IN_DATA"))
					serveIn(socket, new DataInputStream(in));
				else
					serveOut(socket, new DataInputStream(in), Integer.parseInt(request.get("content-length")));
				return;
			}
			String reply = "WWW-Authenticate: NTLM\r\n";
			if (auth != null && auth.startsWith("NTLM ")) {
				byte[] message = Base64.getDecoder().decode(auth.substring(5).trim());
				if (message[8] == 1) {
					challenge = new byte[8];
					random.nextBytes(challenge);
					reply = "WWW-Authenticate: NTLM " + Base64.getEncoder().encodeToString(challengeMessage(challenge)) + "\r\n";
				} else if (message[8] == 3 && challenge != null && verify(message, challenge) != null) {
					authenticated = true;
					reply = null;
				}
			}
			String status = reply == null ? "200 OK\r\n" : "401 Unauthorized\r\n" + reply;
			out.write(("HTTP/1.1 " + status + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
	}

	/** The request line under "" and the headers under their lower-case names. */
	private static Map<String, String> readHeader(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<>();
		while (true) {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != '\n'; ) {
				if (c < 0)
					throw new IOException("closed");
				if (c != '\r')
					line.write(c);
			}
			String text = line.toString("US-ASCII");
			if (text.isEmpty())
				return headers;
			int colon = text.indexOf(':');
			if (headers.isEmpty())
				headers.put("", text);
			else
				headers.put(text.substring(0, colon).trim().toLowerCase(), text.substring(colon + 1).trim());
		}
	}

	// RTS: the OUT channel takes CONN/A1 and answers CONN/A3 and CONN/C2; the IN channel starts with CONN/B1

	private Session session(byte[] pdu) {
		return sessions.computeIfAbsent(Arrays.toString(Arrays.copyOfRange(pdu, 32, 48)), k -> new Session());
	}

	private void serveOut(Socket socket, DataInputStream in, int length) throws Exception {
		byte[] a1 = new byte[length];
		in.readFully(a1);
		Session session = session(a1);
		OutputStream out = socket.getOutputStream();
		out.write("HTTP/1.1 200 Success\r\nContent-Type: application/rpc\r\nContent-Length: 1073741824\r\n\r\n"
				.getBytes(StandardCharsets.US_ASCII));
		out.flush();
		Thread.sleep(100);
		synchronized (session) {
			session.out = out;
			// CONN/A3: ConnectionTimeout; CONN/C2: Version, ReceiveWindowSize, ConnectionTimeout
			out.write(rts(0, 1, 2, 120000));
			out.write(rts(0, 3, 6, 1, 0, WINDOW, 2, 120000));
			out.flush();
		}
		while (in.read() >= 0) {
			// nothing more comes on the OUT channel
		}
	}

	/** An RTS PDU: flags, the number of commands, then the commands' words. */
	private static byte[] rts(int flags, int count, int... words) {
		ByteBuffer b = ByteBuffer.allocate(20 + words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		header(b, 0x14, 3, b.capacity(), 0, 0);
		b.position(16);
		b.putShort((short) flags).putShort((short) count);
		for (int w : words)
			b.putInt(w);
		return b.array();
	}

	private static void header(ByteBuffer b, int type, int flags, int length, int authLength, int callId) {
		b.put(0, new byte[] { 5, 0, (byte) type, (byte) flags, 0x10, 0, 0, 0 });
		b.putShort(8, (short) length).putShort(10, (short) authLength).putInt(12, callId);
	}

	private void serveIn(Socket socket, DataInputStream in) throws Exception {
		Session session = null;
		while (true) {
			byte[] pdu = new byte[10];
			in.readFully(pdu);
			pdu = Arrays.copyOf(pdu, u16(pdu, 8));
			in.readFully(pdu, 10, pdu.length - 10);
			if (session == null) {
				session = session(pdu);
				System.arraycopy(pdu, 52, session.inCookie, 0, 16);
			} else if (pdu[2] != 0x14) {
				rpc(session, pdu);
			}
		}
	}

	// RPC: bind with NTLM, then the TSG calls

	private void rpc(Session s, byte[] pdu) throws Exception {
		synchronized (s) {
			s.received += pdu.length;
			if (s.received - s.acked >= WINDOW / 2) {
				// FlowControlAck: BytesReceived, AvailableWindow, the IN channel cookie
				ByteBuffer ack = ByteBuffer.wrap(rts(2, 1, 1, s.received, WINDOW, 0, 0, 0, 0)).order(ByteOrder.LITTLE_ENDIAN);
				ack.position(32);
				ack.put(s.inCookie);
				s.out.write(ack.array());
				s.out.flush();
				s.acked = s.received;
			}
		}
		int authLength = u16(pdu, 10), callId = u32(pdu, 12);
		byte[] authValue = Arrays.copyOfRange(pdu, pdu.length - authLength, pdu.length);
		if (pdu[2] == 11) {
			// bind_ack: max_xmit, max_recv, assoc group, no secondary address, one accepted NDR context
			s.challenge = new byte[8];
			random.nextBytes(s.challenge);
			ByteBuffer b = buffer();
			b.putShort((short) 4088).putShort((short) 4088).putInt(0x12345).putShort((short) 0).putShort((short) 0);
			b.putInt(1).putShort((short) 0).putShort((short) 0);
			b.put(new byte[] { 4, 0x5d, (byte) 0x88, (byte) 0x8a, (byte) 0xeb, 0x1c, (byte) 0xc9, 0x11, (byte) 0x9f, (byte) 0xe8, 8, 0, 0x2b, 0x10, 0x48, 0x60 }).putInt(2);
			b.put(new byte[] { 10, 5, 0, 0 }).putInt(1).put(challengeMessage(s.challenge));
			header(b, 12, 0x13, b.position(), 52, callId);
			synchronized (s) {
				s.out.write(b.array(), 0, b.position());
				s.out.flush();
			}
			return;
		}
		if (pdu[2] == 16) {
			byte[] key = verify(authValue, s.challenge);
			if (key == null) {
				s.out.close();
				return;
			}
			s.signKey = md5(key, S2C_SIGN);
			s.seal = new RC4Engine();
			s.seal.init(true, new KeyParameter(md5(key, S2C_SEAL)));
			return;
		}
		// request: gather the fragments' stubs, answer when the last one is in
		int trailer = pdu.length - authLength - 8;
		ByteArrayOutputStream stub = s.calls.computeIfAbsent(callId, k -> new ByteArrayOutputStream());
		stub.write(pdu, 24, trailer - 24 - (pdu[trailer + 2] & 0xff));
		if ((pdu[3] & 2) == 0)
			return;
		s.calls.remove(callId);
		answer(s, callId, u16(pdu, 22), ByteBuffer.wrap(stub.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
	}

	private void answer(Session s, int callId, int opnum, ByteBuffer request) throws Exception {
		ByteBuffer b = buffer();
		b.position(24);
		switch (opnum) {
		case 1: // TsProxyCreateTunnel: TSG_PACKET_QUARENC_RESPONSE with version 1.1 and NAP capability
			if (createTunnelResult == 0) {
				b.putInt(1).putInt(0x4552).putInt(0x4552).putInt(1).putInt(0).putInt(0).putInt(0).put(uuid()).putInt(1);
				b.putShort((short) 0x5452).putShort((short) 0x5643).putInt(1).putInt(1).putShort((short) 1)
						.putShort((short) 1).putShort((short) 0).putShort((short) 0).putInt(1).putInt(1).putInt(1).putInt(1);
				b.putInt(0).put(uuid()).putInt(1);
			} else {
				b.put(new byte[28]);
			}
			b.putInt(createTunnelResult);
			break;
		case 2: // TsProxyAuthorizeTunnel: TSG_PACKET_RESPONSE without data
			if (authorizeResult == 0)
				b.putInt(1).putInt(0x5052).putInt(0x5052).putInt(1).putInt(0x5152).put(new byte[44]);
			else
				b.putInt(0);
			b.putInt(authorizeResult);
			break;
		case 4: // TsProxyCreateChannel: connect to the first resource name at the port
			int result = createChannelResult;
			if (result == 0) {
				int port = request.getInt(36) >>> 16, length = request.getInt(56);
				String host = new String(request.array(), 60, length * 2 - 2, StandardCharsets.UTF_16LE);
				try {
					s.target = new Socket(host, port);
					track(s.target);
				} catch (IOException e) {
					result = 0x800759DD;
				}
			}
			b.putInt(0).put(result == 0 ? uuid() : new byte[16]).putInt(1).putInt(result);
			break;
		case 8: // TsProxySetupReceivePipe: the target's bytes go back as responses to this call
			s.pipeCall = callId;
			thread(() -> relay(s));
			return;
		case 9: // TsProxySendToServer: one buffer after the context and the big-endian lengths
			request.order(ByteOrder.BIG_ENDIAN);
			s.target.getOutputStream().write(request.array(), 32, request.getInt(28));
			b.putInt(0);
			break;
		default: // TsProxyCloseChannel, TsProxyCloseTunnel
			if (opnum == 6 && s.target != null)
				s.target.close();
			b.put(new byte[24]);
		}
		send(s, 3, callId, b);
	}

	private void relay(Session s) throws Exception {
		byte[] data = new byte[4000];
		int flags = 1;
		try {
			for (int n; (n = s.target.getInputStream().read(data)) > 0; flags = 0) {
				ByteBuffer b = buffer();
				b.position(24);
				b.put(data, 0, n);
				send(s, flags, s.pipeCall, b);
			}
		} catch (IOException e) {
			// closed by CloseChannel
		}
		ByteBuffer b = buffer();
		b.position(24);
		b.putInt(0);
		send(s, 2, s.pipeCall, b);
	}

	/**
	 * Completes the response in b (stub from 24 to its position): header, alloc_hint, padding, the
	 * sec_trailer and the NTLM signature with the next sequence number; sends it on OUT.
	 */
	private void send(Session s, int flags, int callId, ByteBuffer b) throws Exception {
		synchronized (s) {
			b.putInt(16, b.position() - 24);
			int pad = (4 - b.position() % 4) % 4;
			b.put(new byte[pad]).put(new byte[] { 10, 5, (byte) pad, 0 }).putInt(1);
			header(b, 2, flags, b.position() + 16, 16, callId);
			byte[] sequence = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(s.sequence).array();
			byte[] checksum = hmac(s.signKey, sequence, Arrays.copyOf(b.array(), b.position()));
			s.seal.processBytes(checksum, 0, 8, checksum, 0);
			b.putInt(1).put(checksum, 0, 8).putInt(s.sequence++);
			s.out.write(b.array(), 0, b.position());
			s.out.flush();
		}
	}

	private static ByteBuffer buffer() {
		ByteBuffer b = ByteBuffer.allocate(4200).order(ByteOrder.LITTLE_ENDIAN);
		b.position(16);
		return b;
	}

	private byte[] uuid() {
		byte[] u = new byte[16];
		random.nextBytes(u);
		return u;
	}

	// NTLM ([MS-NLMP]): the server side of what NtlmSession does

	private static byte[] challengeMessage(byte[] challenge) {
		ByteBuffer b = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
		// no target name; flags UNICODE, NTLM, SIGN, ESS, TARGET_INFO, 128, KEY_EXCH; target info: MsvAvEOL
		b.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2).putShort((short) 0).putShort((short) 0).putInt(48);
		b.putInt(0x60880211).put(challenge).putLong(0).putShort((short) 4).putShort((short) 4).putInt(48).putInt(0);
		return b.array();
	}

	/**
	 * Checks an AUTHENTICATE message against the gateway's user and password; returns the exported
	 * session key, or null.
	 */
	private byte[] verify(byte[] message, byte[] challenge) {
		ByteBuffer b = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
		byte[] nt = field(b, 20), domain = field(b, 28), name = field(b, 36), key = field(b, 52);
		String userName = new String(name, StandardCharsets.UTF_16LE);
		String domainName = new String(domain, StandardCharsets.UTF_16LE);
		MD4Digest md4 = new MD4Digest();
		byte[] pw = password.getBytes(StandardCharsets.UTF_16LE), hash = new byte[16];
		md4.update(pw, 0, pw.length);
		md4.doFinal(hash, 0);
		byte[] owf = hmac(hash, (userName.toUpperCase() + domainName).getBytes(StandardCharsets.UTF_16LE));
		byte[] proof = hmac(owf, challenge, Arrays.copyOfRange(nt, Math.min(16, nt.length), nt.length));
		if (!userName.equalsIgnoreCase(user) || !Arrays.equals(proof, Arrays.copyOf(nt, 16)))
			return null;
		accepted.add(domainName + "\\" + userName);
		RC4Engine rc4 = new RC4Engine();
		rc4.init(false, new KeyParameter(hmac(owf, proof)));
		byte[] exported = new byte[16];
		rc4.processBytes(key, 0, 16, exported, 0);
		return exported;
	}

	private static byte[] field(ByteBuffer b, int offset) {
		return Arrays.copyOfRange(b.array(), b.getInt(offset + 4), b.getInt(offset + 4) + u16(b.array(), offset));
	}

	private static byte[] hmac(byte[] key, byte[]... parts) {
		HMac mac = new HMac(new MD5Digest());
		mac.init(new KeyParameter(key));
		for (byte[] p : parts)
			mac.update(p, 0, p.length);
		byte[] out = new byte[16];
		mac.doFinal(out, 0);
		return out;
	}

	private static byte[] md5(byte[] a, byte[] b) {
		MD5Digest md5 = new MD5Digest();
		md5.update(a, 0, a.length);
		md5.update(b, 0, b.length);
		byte[] out = new byte[16];
		md5.doFinal(out, 0);
		return out;
	}

	private static int u16(byte[] b, int offset) {
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8;
	}

	private static int u32(byte[] b, int offset) {
		return u16(b, offset) | u16(b, offset + 2) << 16;
	}
}
