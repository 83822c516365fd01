package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test helper: a relay on 127.0.0.1 in front of an RDP server that uses standard RDP security at
 * encryption level none (xrdp with crypt_level=none), so every PDU it passes is plain. xrdp and the
 * shadow server issue no client licence, so the relay plays the licence server of [MS-RDPELE] in
 * their place: it replaces the server's License Request with its own (RSA key, scope, product), and
 * answers a New License Request with a Platform Challenge and the Platform Challenge Response with a
 * New License; a License Info goes on to the server, which accepts it. Once a session runs it can
 * also send a server redirection PDU with a load-balance cookie and an auto-reconnect cookie, and it
 * records what the client sends back. One client connection at a time.
 */
public final class LicensingRelay implements AutoCloseable {
	public static final byte[] ISSUED = "licence issued by the relay".getBytes(StandardCharsets.US_ASCII);
	private static final String SCOPE = "relay.test", COMPANY = "Relay", PRODUCT = "A02";
	private static final int VERSION = 0x00060001;

	public final int port;
	/** Licensing message types the client sent, in order, and the X.224 requests' routing cookies. */
	public final List<Integer> clientMessages = Collections.synchronizedList(new ArrayList<>());
	public final List<String> cookies = Collections.synchronizedList(new ArrayList<>());
	/** The licence a License Info offered. */
	public volatile byte[] offered;
	/** The redirected session id in each Client Core Data's cluster block, -1 when absent. */
	public final List<Integer> sessionIds = Collections.synchronizedList(new ArrayList<>());
	/** The security verifiers of the auto-reconnect cookies ([MS-RDPBCGR] 2.2.4.3) clients sent. */
	public final List<byte[]> verifiers = Collections.synchronizedList(new ArrayList<>());
	/** When set, sent once as the load-balance info of a redirection PDU after an update. */
	public volatile byte[] redirectCookie;
	/** When not 0, a New License Request is refused with an Error Alert of this code (ST_TOTAL_ABORT). */
	public volatile int refusal;
	/** When not 0, each session gets an auto-reconnect cookie with this logon id after an update. */
	public volatile int arcLogonId;
	public static final byte[] ARC_RANDOM = "arc random bits!".getBytes(StandardCharsets.US_ASCII);
	private final int target;
	private final ServerSocket server;
	private final KeyPair key;
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());

	public LicensingRelay(int target) throws Exception {
		this.target = target;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(512);
		key = generator.generateKeyPair();
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		Thread accept = new Thread(() -> {
			try {
				while (true)
					relay(server.accept());
			} catch (IOException e) {
				// closed
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	private void relay(Socket client) throws IOException {
		Socket rdp = new Socket("127.0.0.1", target);
		sockets.add(client);
		sockets.add(rdp);
		Session session = new Session(client.getOutputStream(), rdp.getOutputStream());
		pump(client.getInputStream(), rdp, session, true);
		pump(rdp.getInputStream(), client, session, false);
	}

	private void pump(InputStream from, Socket to, Session session, boolean fromClient) {
		Thread thread = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(from);
				while (true) {
					// a TPKT packet (version 3) or a fast-path PDU, each with its length
					byte[] head = new byte[4];
					in.readFully(head, 0, 2);
					int length;
					if (head[0] == 3) {
						in.readFully(head, 2, 2);
						length = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
					} else if ((head[1] & 0x80) != 0) {
						in.readFully(head, 2, 1);
						length = ((head[1] & 0x7f) << 8) | (head[2] & 0xff);
					} else {
						length = head[1] & 0xff;
					}
					int headLength = head[0] == 3 ? 4 : (head[1] & 0x80) != 0 ? 3 : 2;
					byte[] pdu = Arrays.copyOf(head, length);
					in.readFully(pdu, headLength, length - headLength);
					if (fromClient ? session.fromClient(pdu) : session.fromServer(pdu)) {
						synchronized (session) {
							(fromClient ? session.rdp : session.client).write(pdu);
						}
					}
				}
			} catch (Exception e) {
				try {
					to.close();
				} catch (IOException ignored) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** The licensing state of one connection. */
	private final class Session {
		final OutputStream client, rdp;
		final byte[] serverRandom = new byte[32];
		byte[] macKey, encryptionKey, heldRequest, mcsHeader;
		volatile boolean licensing;
		boolean dropAlert, updated;
		int shareId;

		Session(OutputStream client, OutputStream rdp) {
			this.client = client;
			this.rdp = rdp;
			Arrays.fill(serverRandom, (byte) 7);
		}

		/** Returns whether the PDU goes on to the server. */
		boolean fromClient(byte[] pdu) throws Exception {
			if (pdu[0] == 3 && (pdu[5] & 0xff) == 0xe0) {
				// X.224 Connection Request: the routing cookie ends with CR LF
				String text = new String(pdu, 11, pdu.length - 11, StandardCharsets.ISO_8859_1);
				cookies.add(text.contains("\r\n") ? text.substring(0, text.indexOf("\r\n")) : "");
			}
			int cluster = indexOf(pdu, new byte[] { 4, (byte) 0xc0, 12, 0 });
			if (pdu[0] == 3 && pdu[7] == 0x7f && cluster > 0) {
				ByteBuffer block = ByteBuffer.wrap(pdu, cluster + 4, 8).order(ByteOrder.LITTLE_ENDIAN);
				sessionIds.add((block.getInt() & 2) != 0 ? block.getInt() : -1);
			}
			int arc = indexOf(pdu, join(le(28), le(1), le(arcLogonId)));
			if (arcLogonId != 0 && arc > 0)
				verifiers.add(Arrays.copyOfRange(pdu, arc + 12, arc + 28));
			int at = licensing(pdu, 0x64);
			if (at < 0 || !licensing)
				return true;
			ByteBuffer message = ByteBuffer.wrap(pdu, at + 4, pdu.length - at - 4).order(ByteOrder.LITTLE_ENDIAN);
			int type = pdu[at] & 0xff;
			clientMessages.add(type);
			if (type == 0x13 && refusal != 0) {
				sendLicensing(0xff, join(le(refusal), le(1), blobOf(4, new byte[0])));
				return false;
			}
			if (type == 0x13) { // New License Request: keys, then a Platform Challenge
				message.getInt();
				message.getInt();
				byte[] clientRandom = new byte[32];
				message.get(clientRandom);
				deriveKeys(clientRandom, blob(message));
				heldRequest = pdu;
				sendLicensing(0x02, join(new byte[4], encrypted(0xffff, "challenge".getBytes(StandardCharsets.US_ASCII))));
				return false;
			}
			if (type == 0x15) { // Platform Challenge Response: the licence, then xrdp's own licensing
				ByteArrayOutputStream info = new ByteArrayOutputStream();
				info.write(le(VERSION));
				info.write(le(SCOPE.length() + 1));
				info.write((SCOPE + "\0").getBytes(StandardCharsets.US_ASCII));
				for (String text : new String[] { COMPANY, PRODUCT }) {
					info.write(le(text.length() * 2 + 2));
					info.write((text + "\0").getBytes(StandardCharsets.UTF_16LE));
				}
				info.write(le(ISSUED.length));
				info.write(ISSUED);
				sendLicensing(0x03, encrypted(9, info.toByteArray()));
				dropAlert = true;
				licensing = false;
				synchronized (this) {
					rdp.write(heldRequest);
				}
				return false;
			}
			if (type == 0x12) { // License Info
				message.position(message.position() + 40);
				blob(message);
				offered = blob(message);
				licensing = false;
			}
			return true;
		}

		boolean fromServer(byte[] pdu) throws Exception {
			int at = licensing(pdu, 0x68);
			if (at >= 0 && (pdu[at] & 0xff) == 0x01 && mcsHeader == null) { // License Request: the relay's own
				licensing = true;
				mcsHeader = Arrays.copyOfRange(pdu, 7, 13);
				RSAPublicKey publicKey = (RSAPublicKey) key.getPublic();
				byte[] modulus = littleEndian(publicKey.getModulus(), 64);
				ByteBuffer certificate = ByteBuffer.allocate(4 + 4 + 4 + 4 + 20 + 64 + 8 + 4 + 72).order(ByteOrder.LITTLE_ENDIAN);
				certificate.putInt(1).putInt(1).putInt(1).putShort((short) 6).putShort((short) (20 + 64 + 8));
				certificate.putInt(0x31415352).putInt(64 + 8).putInt(512).putInt(63);
				certificate.put(littleEndian(publicKey.getPublicExponent(), 4)).put(modulus).put(new byte[8]);
				certificate.putShort((short) 8).putShort((short) 72).put(new byte[72]);
				ByteArrayOutputStream request = new ByteArrayOutputStream();
				request.write(serverRandom);
				request.write(le(VERSION));
				for (String text : new String[] { COMPANY, PRODUCT }) {
					request.write(le(text.length() * 2 + 2));
					request.write((text + "\0").getBytes(StandardCharsets.UTF_16LE));
				}
				request.write(blobOf(13, le(1)));
				request.write(blobOf(3, certificate.array()));
				request.write(le(1));
				request.write(blobOf(14, (SCOPE + "\0").getBytes(StandardCharsets.US_ASCII)));
				sendLicensing(0x01, request.toByteArray());
				return false;
			}
			if (at >= 0 && (pdu[at] & 0xff) == 0xff && dropAlert) {
				dropAlert = false;
				return false;
			}
			int data = data(pdu, 0x68);
			if (data > 0 && pdu[data + 2] == 0x11) // Demand Active
				shareId = ByteBuffer.wrap(pdu, data + 6, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (pdu[0] != 3 && mcsHeader != null && !updated) {
				// after the first fast-path update
				updated = true;
				byte[] cookie = redirectCookie;
				redirectCookie = null;
				if (cookie != null) { // Server Redirection PDU with load-balance info only
					ByteBuffer redirection = ByteBuffer.allocate(6 + 2 + 12 + 4 + cookie.length).order(ByteOrder.LITTLE_ENDIAN);
					redirection.putShort((short) redirection.capacity()).putShort((short) 0x1a).putShort((short) 1002)
							.putShort((short) 0).putShort((short) 0x400).putShort((short) (redirection.capacity() - 8))
							.putInt(7).putInt(2).putInt(cookie.length).put(cookie);
					send(redirection.array());
				}
				if (arcLogonId != 0) { // Save Session Info PDU, logon extended info with the cookie
					ByteBuffer info = ByteBuffer.allocate(18 + 4 + 6 + 4 + 28 + 570).order(ByteOrder.LITTLE_ENDIAN);
					info.putShort((short) info.capacity()).putShort((short) 0x17).putShort((short) 1002).putInt(shareId)
							.put((byte) 0).put((byte) 1).putShort((short) (info.capacity() - 14)).put((byte) 38).put((byte) 0)
							.putShort((short) 0).putInt(3).putShort((short) (6 + 4 + 28)).putInt(1).putInt(28).putInt(28)
							.putInt(1).putInt(arcLogonId).put(ARC_RANDOM);
					send(info.array());
				}
			}
			return true;
		}

		/** Offset of the licensing preamble in an MCS send-data PDU of the given type, or -1. */
		int licensing(byte[] pdu, int mcsType) {
			int at = data(pdu, mcsType);
			return at > 0 && (pdu[at] & 0x80) != 0 ? at + 4 : -1;
		}

		/** Offset of the data in an MCS send-data PDU of the given type, or -1. */
		int data(byte[] pdu, int mcsType) {
			if (pdu[0] != 3 || pdu.length < 22 || (pdu[5] & 0xff) != 0xf0 || (pdu[7] & 0xff) != mcsType)
				return -1;
			return 13 + ((pdu[13] & 0x80) != 0 ? 2 : 1);
		}

		void deriveKeys(byte[] clientRandom, byte[] encryptedPremaster) throws Exception {
			byte[] reversed = Arrays.copyOf(encryptedPremaster, 64);
			reverse(reversed);
			RSAPrivateKey privateKey = (RSAPrivateKey) key.getPrivate();
			byte[] premaster = littleEndian(new BigInteger(1, reversed).modPow(privateKey.getPrivateExponent(),
					privateKey.getModulus()), 48);
			byte[] master = saltedHashes(premaster, clientRandom, serverRandom);
			byte[] keyBlob = saltedHashes(master, serverRandom, clientRandom);
			macKey = Arrays.copyOf(keyBlob, 16);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(keyBlob, 16, 16);
			md5.update(clientRandom);
			encryptionKey = md5.digest(serverRandom);
		}

		/** A blob of the type with the RC4-encrypted data, then the MAC of the plain data. */
		byte[] encrypted(int type, byte[] data) throws Exception {
			Cipher rc4 = Cipher.getInstance("ARCFOUR");
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey, "ARCFOUR"));
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1"), md5 = MessageDigest.getInstance("MD5");
			sha1.update(macKey);
			sha1.update(fill(40, 0x36));
			sha1.update(le(data.length));
			md5.update(macKey);
			md5.update(fill(48, 0x5c));
			return join(blobOf(type, rc4.doFinal(data)), md5.digest(sha1.digest(data)));
		}

		void sendLicensing(int type, byte[] message) throws IOException {
			send(join(new byte[] { (byte) 0x80, 0, 0, 0, (byte) type, 3 }, le16(message.length + 4), message));
		}

		/** Sends data to the client in an MCS Send Data Indication like the server's own. */
		void send(byte[] data) throws IOException {
			byte[] header = { 3, 0, 0, 0, 2, (byte) 0xf0, (byte) 0x80, 0x68, mcsHeader[1], mcsHeader[2], mcsHeader[3],
					mcsHeader[4], 0x70, (byte) (0x80 | (data.length >> 8)), (byte) data.length };
			byte[] pdu = join(header, data);
			pdu[2] = (byte) (pdu.length >> 8);
			pdu[3] = (byte) pdu.length;
			synchronized (this) {
				client.write(pdu);
			}
		}
	}

	private static byte[] saltedHashes(byte[] secret, byte[] first, byte[] second) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 1; i <= 3; i++) {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1"), md5 = MessageDigest.getInstance("MD5");
			sha1.update(fill(i, 'A' + i - 1));
			sha1.update(secret);
			sha1.update(first);
			md5.update(secret);
			out.write(md5.digest(sha1.digest(second)));
		}
		return out.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
				return i;
		return -1;
	}

	private static byte[] blob(ByteBuffer in) {
		in.getShort();
		byte[] data = new byte[in.getShort() & 0xffff];
		in.get(data);
		return data;
	}

	private static byte[] blobOf(int type, byte[] data) {
		return join(le16(type), le16(data.length), data);
	}

	private static byte[] littleEndian(BigInteger value, int length) {
		byte[] big = value.toByteArray();
		byte[] result = new byte[length];
		for (int i = 0; i < Math.min(length, big.length); i++)
			result[i] = big[big.length - 1 - i];
		return result;
	}

	private static void reverse(byte[] data) {
		for (int i = 0; i < data.length / 2; i++) {
			byte b = data[i];
			data[i] = data[data.length - 1 - i];
			data[data.length - 1 - i] = b;
		}
	}

	private static byte[] fill(int length, int value) {
		byte[] data = new byte[length];
		Arrays.fill(data, (byte) value);
		return data;
	}

	private static byte[] le(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	private static byte[] le16(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	@Override
	public void close() throws IOException {
		server.close();
		synchronized (sockets) {
			for (Socket socket : sockets)
				socket.close();
		}
	}
}
