/*
 * Implements a connection's security layer: a key exchange that derives MAC and cipher keys from a
 * client and a server random, per-packet MAC signing with in-place encryption and decryption, and
 * the licensing handshake that runs over the same channel. performKeyExchange must run first,
 * since it fills macKey, keyLength, sendKey and receiveKey, which sealPacket, receivePacket,
 * encrypt and decrypt all read. Incoming packets go through receivePacket, which checks and
 * decrypts them and then sends licensing messages to the handshake code, messages with flag 0x400
 * to ConnectionInfo parsing, and everything else to the connection. The send path and the receive
 * path each keep their own digest pair, cipher object and packet counter.
 */
package unnamed;

import android.content.ContentValues;

import com.fenreto.rdplib.RdplibException;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import junit.framework.Assert;

public final class LicenseSecurity {
	/**
	 * Read in receivePacket at encryption level 0 and during licensing, so it must be set through
	 * setLicenseContext before packets arrive.
	 */
	private LicenseSession licenseContext = null;

	/**
	 * Must be assigned before performKeyExchange or receivePacket run, because both read it
	 * without a null check.
	 */
	public RdpLayer connection = null;
	private McsConnection securitySettings = null;
	/**
	 * The first 16 bytes of the derived session key blob, used as the signing key; only its first
	 * keyLength bytes go into each MAC.
	 */
	private byte[] macKey = new byte[16];
	/**
	 * Set by performKeyExchange from the encryption method (8 or 16); stays 0 for methods the
	 * switch does not list.
	 */
	private int keyLength = 0;
	/**
	 * Packets processed since the last rekey on each direction; resetCounters zeroes both.
	 */
	private int encryptCount = 0;
	private int decryptCount = 0;
	/**
	 * 32 bytes generated in performKeyExchange and kept in its original byte order, because key
	 * derivation and computeHmac read it after the RSA step.
	 */
	private byte[] clientRandom = new byte[32];
	/**
	 * The keys produced directly by the exchange; these stay fixed and seed every later rekey.
	 */
	private byte[] sendKey = null;
	private byte[] receiveKey = null;
	/**
	 * The keys currently loaded into the ciphers, replaced on each rekey.
	 */
	private byte[] sendMacKey = null;
	private byte[] receiveMacKey = null;
	
	private SecureRandom random;
	/**
	 * The receive pair is also shared by key exchange and licensing hashing; every helper resets a
	 * digest before using it.
	 */
	private MessageDigest receiveSha1;
	private MessageDigest receiveMd5;
	private final MessageDigest sendSha1;
	private final MessageDigest sendMd5;
	/**
	 * Each cipher keeps its stream position across packets, so packets must be processed in the
	 * order they are sent or received.
	 */
	private ByteCopier sendCipher;
	private ByteCopier receiveCipher;
	
	/**
	 * Any failure to create a digest or cipher is rethrown unchanged through sneakyThrow, so the
	 * constructor declares no checked exceptions.
	 */
	public LicenseSecurity(McsConnection securitySettings) {
		try {
			this.securitySettings = securitySettings;
			
			random = new SecureRandom();
			
			receiveSha1 = MessageDigest.getInstance("SHA1");
			receiveMd5 = MessageDigest.getInstance("MD5");
			
			sendSha1 = MessageDigest.getInstance("SHA1");
			sendMd5 = MessageDigest.getInstance("MD5");
			
			sendCipher = DebugConfig.debugLogger.createRc4Algorithm();
			receiveCipher = DebugConfig.debugLogger.createRc4Algorithm();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * Zeroes both counters without rekeying, which moves the next rekey of each direction 4096
	 * packets away.
	 */
	public final void resetCounters(){
		encryptCount = 0;
		decryptCount = 0;
	}

	public final void encrypt(byte[] data, int pos, int lenght) {
		// the key is refreshed every 4096 packets
		if (4096 == encryptCount) {
			// The new key is computed from the fixed sendKey and the current sendMacKey, so each
			// rekey chains on the one before; for example the 4097th call rekeys first and then
			// encrypts, leaving the count at 1.
			sendMacKey = deriveMacKey(sendKey, sendMacKey, sendSha1, sendMd5);
			sendCipher.fill(sendMacKey, keyLength);
			encryptCount = 0;
		}

		// Source and destination are the same region, so the bytes are replaced in place.
		sendCipher.copyRegion(data, pos, data, pos, lenght);
		encryptCount++;
	}
	
	public final void decrypt(byte[] data, int pos, int lenght) {
		// the key is refreshed every 4096 packets
		if (4096 == decryptCount) {
			// Mirrors encrypt on the receive side; rekeying happens at the same packet counts as
			// on the sender, so the two cipher streams stay aligned.
			receiveMacKey = deriveMacKey(receiveKey, receiveMacKey, receiveSha1, receiveMd5);
			receiveCipher.fill(receiveMacKey, keyLength);
			decryptCount = 0;
		}

		receiveCipher.copyRegion(data, pos, data, pos, lenght);		
		decryptCount++;
	}

	public final void performKeyExchange() throws RdplibException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// At encryption level 0 no keys are exchanged, but the connection state check and
		// sendClientInfo below still run.
		if (0 != securitySettings.getEncryptionLevel()) {
			random.nextBytes(clientRandom);

			SendingBuffer writer = SendingBuffer.create();
			Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, securitySettings.getServerPublicKey());
			// The random is reversed before encryption and restored afterwards because the
			// derivations below read clientRandom in its original order; the ciphertext is
			// reversed too before it is written.
			RdpUtils.reverse(clientRandom);
			byte[] encyrptedClientRandom = cipher.doFinal(clientRandom);
			RdpUtils.reverse(clientRandom);
			RdpUtils.reverse(encyrptedClientRandom);
			// The buffer fills from its end toward its start: the encrypted random goes in first
			// with 8 bytes left behind it, then the 4-byte length in front of it counts those 8
			// bytes as well.
			int offset = 0;
			offset += encyrptedClientRandom.length + 8;
			writer.writeBytes(offset, encyrptedClientRandom);
			offset += 4;
			writer.writeIntLE(offset, encyrptedClientRandom.length + 8);
			// 513 is the flag set of the security header that precedes this message.
			offset = SecurityHeader.writeSecurityHeader(writer, offset, 513);
			// The same offset serves as both position and length, since the message starts at the
			// end of the buffer.
			securitySettings.writeSendDataRequest(securitySettings.getIoChannelId(), writer, offset, offset);

			byte[] masterSecret;
			byte[] sessionKeyBlob = new byte[48];
			byte[] inputData = new byte[48];

			// Method 16 stops here with an exception after the client random has already been
			// sent.
			if (16 == securitySettings.getEncryptionMethod()) {
				throw new RdplibException("The FIPS security level is not implemented");
			} else {
				byte[] serverRandom = securitySettings.getServerRandom();

				// The 48-byte input is the first 24 bytes of each random: client bytes 0–23, then
				// server bytes 24–47.
				System.arraycopy(clientRandom, 0, inputData, 0, 24);
				System.arraycopy(serverRandom, 0, inputData, 24, 24);

				// deriveKeyMaterial hashes the 48-byte input three times with prefixes of 1, 2 and
				// 3 bytes; the three calls below repeat that scheme with other prefixes on the
				// master secret to fill the 48-byte blob.
				masterSecret = deriveKeyMaterial(inputData, serverRandom, clientRandom);
				byte[] temp1 = { 0x58 };
				byte[] temp2 = { 0x59, 0x59 };
				byte[] temp3 = { 0x5a, 0x5a, 0x5a };

				byte[] output = deriveKeyBlock(masterSecret, temp1, serverRandom, clientRandom, receiveSha1, receiveMd5);
				System.arraycopy(output, 0, sessionKeyBlob, 0, 16);
				output = deriveKeyBlock(masterSecret, temp2, serverRandom, clientRandom, receiveSha1, receiveMd5);
				System.arraycopy(output, 0, sessionKeyBlob, 16, 16);
				output = deriveKeyBlock(masterSecret, temp3, serverRandom, clientRandom, receiveSha1, receiveMd5);
				System.arraycopy(output, 0, sessionKeyBlob, 32, 16);

				// Blob bytes 0–15 become macKey, bytes 16–31 seed receiveKey and bytes 32–47 seed
				// sendKey, each MD5-hashed with both randoms.
				System.arraycopy(sessionKeyBlob, 0, macKey, 0, 16);

				receiveKey = deriveSessionKey(sessionKeyBlob, 16, serverRandom, clientRandom, receiveMd5);
				sendKey = deriveSessionKey(sessionKeyBlob, 32, serverRandom, clientRandom, receiveMd5);

				// Methods 1 and 8 overwrite the leading bytes of all three keys and use 8 key
				// bytes; method 2 uses all 16; any other method leaves keyLength at 0.
				switch (securitySettings.getEncryptionMethod()) {
				case 1:
					applyKeyMarker(macKey);
					applyKeyMarker(receiveKey);
					applyKeyMarker(sendKey);
					keyLength = 8;
					break;
				case 2:
					keyLength = 16;
					break;
				case 8:
					macKey[0] = (byte) 209; // 0xd1
					receiveKey[0] = (byte) 209;
					sendKey[0] = (byte) 209;
					keyLength = 8;
					break;
				default:
					break;
				}

				// Copies are taken so that later rekeys replace receiveMacKey and sendMacKey while
				// receiveKey and sendKey keep their original values.
				receiveMacKey = new byte[16];
				System.arraycopy(receiveKey, 0, receiveMacKey, 0, 16);
				sendMacKey = new byte[16];
				System.arraycopy(sendKey, 0, sendMacKey, 0, 16);

				sendCipher.fill(sendMacKey, keyLength);
				receiveCipher.fill(receiveMacKey, keyLength);
			}
		}

		RdpLayer connection = this.connection;

		// Key exchange is allowed only once per connection, while it is still in its initial
		// state.
		if (ConnectionState.INITIAL != connection.state)
			throw new RuntimeException();

		connection.sendClientInfo();
		connection.state = ConnectionState.NEGOTIATION;
	}

	public final void sealPacket(int channelId, SendingBuffer writer, int headerOffset, int dataLength, int securityFlags) throws RdplibException, InterruptedException {
		// offsets count back from the end of the buffer
		int offset = headerOffset;
		switch (securitySettings.getEncryptionLevel()) {
		case 0:
			// At level 0 a header is written only if flag 0x80 or 0x40 is set; otherwise the data
			// goes out with no security header.
			if (0 != (securityFlags & 0x80) || 0 != (securityFlags & 0x40))
				offset = SecurityHeader.writeSecurityHeader(writer, offset, securityFlags);
			break;
		case 1:
		case 2:
		case 3:
			byte[] signature = new byte[8];
			byte[] array;
			
			array = writer.buffer.array();
			// The MAC is computed over the plaintext before it is encrypted, and only its first 8
			// of 16 bytes are kept as the signature.
			System.arraycopy(computeMacHash(macKey, keyLength, array, writer.buffer.capacity() - headerOffset, dataLength, sendSha1, sendMd5), 0, signature, 0, 8);

			encrypt(array, writer.buffer.capacity() - headerOffset, dataLength);
			offset += signature.length;
			writer.writeBytes(offset, signature);
			// Flag 8 is added to the caller's flags so the receiver knows the payload is encrypted
			// and signed.
			offset = SecurityHeader.writeSecurityHeader(writer, offset, securityFlags | 8);
			break;
		case 4:
			throw new RdplibException("The FIPS security level is not implemented");
		}
		// The length covers whatever was written in front of the data plus the data itself; with
		// no header at level 0, offset equals headerOffset and the length is just dataLength.
		securitySettings.writeSendDataRequest(channelId, writer, offset, offset - headerOffset + dataLength);
	}
	
	public final void receivePacket(ReceivingBuffer reader, int headerOffset, int lengthWithHeader, int messageChannelId) {
		try {
			SecurityHeader preambla = new SecurityHeader();
			int offset;

			// Levels without a case here leave offset at headerOffset and do no header parsing or
			// decryption.
			switch (securitySettings.getEncryptionLevel()) {
			case 0:
				// Until licensing completes, a level-0 packet with flag 0x80 keeps the offset past
				// its header; any other level-0 packet falls through to default and is read from
				// headerOffset.
				if (LicenseState.LICENSE_NEGOTIATIUON_COMPLETE != licenseContext.state) {
					offset = preambla.readSecurityHeader(reader, headerOffset);
					if (0 != (preambla.flags & 0x80))
						break;
				}
				// anything but a licensing packet is read from the original offset
			default:
				offset = headerOffset;
				break;
			case 1:
			case 2:
			case 3:
				offset = preambla.readSecurityHeader(reader, headerOffset);

				// A header with neither flag 8 nor flag 0x400 means the payload is plaintext, so
				// the MAC check is skipped.
				if (0 == (preambla.flags & 8) && 0 == (preambla.flags & 0x400))
					break;

				byte[] clientSignature = new byte[8];
				reader.readBytes(offset, clientSignature, clientSignature.length);
				offset += clientSignature.length;

				// Everything after the signature is decrypted; for example if the header and
				// signature took 12 bytes of a 100-byte packet, 88 bytes are decrypted.
				decrypt(reader.buffer.array(), offset, lengthWithHeader - (offset - headerOffset));
				byte[] serverSignature = new byte[8];
				{
					byte[] temp = new byte[8];
					byte[] array = reader.buffer.array();
					// The MAC is computed over the decrypted bytes, matching sealPacket, which
					// signs the plaintext before encrypting.
					array = computeMacHash(macKey, keyLength, array, offset, lengthWithHeader - (offset - headerOffset), receiveSha1, receiveMd5);
					System.arraycopy(array, 0, temp, 0, temp.length);
					System.arraycopy(temp, 0, serverSignature, 0, serverSignature.length);
				}

				// A mismatch throws, so a packet is never passed on with a failed signature.
				if (!Arrays.equals(clientSignature, serverSignature))
					throw new RdplibException("Wrong MAC value recieved from the server");
				break;
			case 4:
				throw new RdplibException("The FIPS security level is not implemented");
			}

			if (0 != (preambla.flags & 0x80)) { // licence handshake
				LicenseSession licencingContext = licenseContext;
				int lengthWithoutSecurityHeader = lengthWithHeader - (offset - headerOffset);
				int securityFlags = preambla.flags;

				int preambleOffset = offset;
				LicensePreamble preambla1 = new LicensePreamble();

				// Licensing preamble: one type byte, one byte read and ignored, then a 2-byte
				// little-endian message size that only the error case checks.
				preambla1.messageType = reader.readByte(offset);
				offset += 1;
				reader.readByte(offset);
				offset += 1;
				preambla1.messageSize = reader.readUShortLE(offset);
				offset += 2;

				switch (preambla1.messageType) {
				case 1: {
					LicenseRequestParser licenseRequest = new LicenseRequestParser();

					licenseRequest.decode(reader, offset, lengthWithoutSecurityHeader);

					boolean negotiated = false;
					// The server's list must contain algorithm 1, which is the RSA exchange this
					// code performs.
					for (int i = 0; i < licenseRequest.keyExchangeAlgs.length; i++) {
						if (1 == licenseRequest.keyExchangeAlgs[i]) {
							negotiated = true;
							break;
						}
					}

					if (!negotiated)
						throw new RdplibException("Licensing negotiation failed: RSA key exchange is not supported by the server");

					// A certificate inside the license request takes precedence over the public
					// key from the connection settings.
					if (null != licenseRequest.serverCert)
						licencingContext.serverPublicKey = licenseRequest.serverCert.publicKey;
					else
						licencingContext.serverPublicKey = licencingContext.context.securitySettings.getServerPublicKey();

					if (licencingContext.serverPublicKey == null)
						throw new RdplibException("Licensing negotiation failed: No RSA public key available");

					licencingContext.context.random.nextBytes(licencingContext.clientRandom);
					Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
					cipher.init(Cipher.ENCRYPT_MODE, licencingContext.serverPublicKey);
					RdpUtils.reverse(licencingContext.clientRandom);
					byte[] encyrptedClientRandom = cipher.doFinal(licencingContext.clientRandom);
					RdpUtils.reverse(licencingContext.clientRandom);
					RdpUtils.reverse(encyrptedClientRandom);

					// The field named serverRandom is filled by this client, so both randoms in
					// this exchange come from local randomness except the request's randomKey.
					licencingContext.context.random.nextBytes(licencingContext.serverRandom);
					byte[] userData = licenseRequest.randomKey;
					// Two rounds of deriveKeyMaterial produce the licensing master secret;
					// deriveKeyBlock reads 48 bytes of the first argument and 32 of each random,
					// so shorter arrays make the digest update throw.
					byte[] masterSecret = licencingContext.context.deriveKeyMaterial(licencingContext.clientRandom, userData, licencingContext.serverRandom);
					masterSecret = licencingContext.context.deriveKeyMaterial(masterSecret, licencingContext.serverRandom, userData);
					// Master secret bytes 0–15 become the licensing MAC key (licenseRequest) and
					// bytes 16–31, hashed with both randoms, become the licensing cipher key
					// (licenseResponse).
					licencingContext.licenseRequest = new byte[16];
					System.arraycopy(masterSecret, 0, licencingContext.licenseRequest, 0, 16);
					licencingContext.licenseResponse = deriveSessionKey(masterSecret, 16, userData, licencingContext.serverRandom, licencingContext.context.receiveMd5);
					// A stored license for this scope and product selects message 18, which
					// presents it; without one, message 19 is sent instead.
					byte[] result = licencingContext.store.queryLicense(licenseRequest.scopeList.scopes, licenseRequest.productInfo.version, licenseRequest.productInfo.companyName, licenseRequest.productInfo.productId);
					if (result != null) {
						SendingBuffer writer = SendingBuffer.create();
						// The block is written after 16 bytes reserved at the buffer's end, which
						// later hold its MAC; encryptedLength is the block's size alone.
						int offset2 = licencingContext.block.write(writer, 16);
						int encryptedLength = offset2 - 16;

						BlobHeader preambla4 = new BlobHeader();
						preambla4.blobType = 1;
						preambla4.blobLength = encryptedLength;
						offset2 = preambla4.encode(writer, offset2);

						// The MAC is taken over the plaintext block, then a fresh cipher keyed
						// with licenseResponse encrypts the block in place.
						writer.writeBytes(16, computeMacHash(licencingContext.licenseRequest, 16, writer.buffer.array(), writer.buffer.capacity() - (encryptedLength + 16), encryptedLength, licencingContext.context.receiveSha1, licencingContext.context.receiveMd5));

						ByteCopier rc4 = DebugConfig.debugLogger.createRc4Algorithm();
						rc4.fill(licencingContext.licenseResponse, 16);
						rc4.copyRegion(writer.buffer.array(), writer.buffer.capacity() - (encryptedLength + 16), writer.buffer.array(), writer.buffer.capacity() - (encryptedLength + 16), encryptedLength);

						offset2 += result.length;
						writer.writeBytes(offset2, result);

						preambla4.blobType = 1;
						preambla4.blobLength = result.length;
						// After the stored license, blob type 2 carries the encrypted client
						// random plus 8 trailing bytes, matching the key exchange layout.
						offset2 = preambla4.encode(writer, offset2) + (encyrptedClientRandom.length + 8);
						writer.writeBytes(offset2, encyrptedClientRandom);

						preambla4.blobType = 2;
						preambla4.blobLength = encyrptedClientRandom.length + 8;
						offset2 = preambla4.encode(writer, offset2) + licencingContext.serverRandom.length;
						writer.writeBytes(offset2, licencingContext.serverRandom);

						offset2 += 4;
						// Fields written last land first in the message: a 1, the block flags, the
						// random, and then the blobs.
						writer.writeIntLE(offset2, licencingContext.block.flags);
						offset2 += 4;
						writer.writeIntLE(offset2, 1);

						licencingContext.sendLicensePacket(writer, offset2, offset2, 18);
					} else {
						SendingBuffer writer = SendingBuffer.create();

						LicenseRecord preambla1_1 = new LicenseRecord();
						preambla1_1.scope = licencingContext.block.flags;
						preambla1_1.licenseInfo = licencingContext.serverRandom;
						preambla1_1.extraData = encyrptedClientRandom;
						preambla1_1.companyName = licencingContext.clientName;
						preambla1_1.productId = licencingContext.clientDomain;
						// Two string blobs are built from clientDomain (type 16) and clientName
						// (type 15); each blob length is the distance the string write advanced
						// the offset.
						int offset2 = RdpUtils.writeAsciiString(writer, preambla1_1.productId, 0);

						BlobHeader preambla3 = new BlobHeader();
						preambla3.blobType = 16;
						preambla3.blobLength = offset2;
						int offset1 = preambla3.encode(writer, offset2);

						offset2 = RdpUtils.writeAsciiString(writer, preambla1_1.companyName, offset1);

						preambla3.blobType = 15;
						preambla3.blobLength = offset2 - offset1;
						offset2 = preambla3.encode(writer, offset2) + (preambla1_1.extraData.length + 8);
						writer.writeBytes(offset2, preambla1_1.extraData);

						preambla3.blobType = 2;
						preambla3.blobLength = preambla1_1.extraData.length + 8;
						offset2 = preambla3.encode(writer, offset2) + 32;
						writer.writeBytes(offset2, preambla1_1.licenseInfo);

						offset2 += 4;
						writer.writeIntLE(offset2, preambla1_1.scope);

						offset2 += 4;
						writer.writeIntLE(offset2, 1);
						licencingContext.sendLicensePacket(writer, offset2, offset2, 19);
					}
					break;
				}
				case 3:
				case 4: {
					HashPair hashPair = new HashPair();

					BlobHeader blobHeader = new BlobHeader();
					offset = blobHeader.decode(reader, offset);
					// Each length read from the packet is checked against the bytes left before it
					// is used, so a bad length throws instead of reading past the data.
					checkLength(blobHeader.blobLength, headerOffset + lengthWithHeader - offset);
					hashPair.encryptedData = new byte[blobHeader.blobLength];
					reader.readBytes(offset, hashPair.encryptedData, blobHeader.blobLength);
					offset += blobHeader.blobLength;

					// The 16 bytes after the blob are the server's MAC over the decrypted blob.
					reader.readBytes(offset, hashPair.macSalt, 16);

					// The blob is decrypted in place with a fresh cipher keyed with
					// licenseResponse, so this decryption does not depend on earlier licensing
					// messages.
					ByteCopier output = DebugConfig.debugLogger.createRc4Algorithm();
					output.fill(licencingContext.licenseResponse, 16);
					output.copyRegion(hashPair.encryptedData, 0, hashPair.encryptedData, 0, hashPair.encryptedData.length);

					byte[] macHash = new byte[16];
					byte[] tmp = new byte[16];
					byte[] array = hashPair.encryptedData;
					array = computeMacHash(licencingContext.licenseRequest, 16, array, 0, array.length, licencingContext.context.receiveSha1, licencingContext.context.receiveMd5);
					System.arraycopy(array, 0, tmp, 0, tmp.length);
					System.arraycopy(tmp, 0, macHash, 0, macHash.length);
					if (!Arrays.equals(hashPair.macSalt, macHash))
						throw new RdplibException("Wrong MAC value recieved from the server in a license info packet");

					ReceivingBuffer reader_license = new ReceivingBuffer(hashPair.encryptedData);

					LicenseRequestInfo preambla2 = new LicenseRequestInfo();

					// Decrypted layout: a 4-byte version, then three length-prefixed strings and a
					// length-prefixed byte array.
					preambla2.version = reader_license.readIntLE(0);
					int userNameLength = reader_license.readIntLE(4);
					checkLength(userNameLength, hashPair.encryptedData.length - 8);
					// userNameLength − 1 drops the string's trailing terminator byte.
					preambla2.username = reader_license.readAnsiString(8, userNameLength - 1);

					int tmp2 = 8 + userNameLength;

					// For example, with userNameLength 6 this length field sits at offset 14 and
					// may be at most length − 18.
					int Length = reader_license.readIntLE(tmp2);
					checkLength(Length, hashPair.encryptedData.length - (tmp2 + 4));
					// Unicode lengths of 2 or less hold at most a terminator, so the name is taken
					// as empty; otherwise the 2-byte terminator is dropped.
					if (Length > 2)
						preambla2.hostname = reader_license.readUnicodeString(tmp2 + 4, Length - 2);
					else
						preambla2.hostname = "";

					tmp2 += 4 + Length;

					Length = reader_license.readIntLE(tmp2);
					checkLength(Length, hashPair.encryptedData.length - (tmp2 + 4));
					if (Length > 2)
						preambla2.domain = reader_license.readUnicodeString(tmp2 + 4, Length - 2);
					else
						preambla2.domain = "";

					tmp2 += 4 + Length;

					Length = reader_license.readIntLE(tmp2);
					checkLength(Length, hashPair.encryptedData.length - (tmp2 + 4));
					preambla2.hwid = new byte[Length];
					reader_license.readBytes(tmp2 + 4, preambla2.hwid, Length);

					LicenseStore store = licencingContext.store;

					String scope = preambla2.username;
					int version = preambla2.version;
					String companyName = preambla2.hostname;
					String productId = preambla2.domain;
					byte[] licenseInfo = preambla2.hwid;

					// Database writes are serialized on one shared lock object, and the session is
					// closed in finally even if the write or the assertion fails.
					synchronized (DatabaseHelper.EMPTY_ARRAY) {
						DatabaseSession session = store.dbHelper.getSession();
						try {
							ContentValues values = new ContentValues();
							values.put("scope", scope);
							values.put("version", version);
							values.put("company_name", companyName);
							values.put("product_id", productId);
							values.put("license_info", licenseInfo);
							// replace inserts the row or overwrites a row that conflicts with it,
							// so receiving the same license again does not add a duplicate.
							long newKey = session.database.replace("licenses", null, values);
							// Listeners are notified only outside a transaction.
							if ((null != DatabaseHelper.getStore(session.helper)) && !session.database.inTransaction())
								DatabaseHelper.getStore(session.helper).onDatabaseChanged();
							// replace returns -1 when the write fails, which fails this assertion.
							Assert.assertTrue(-1 != newKey);
						} finally {
							session.database.close();
						}
					}

					// Once this state is set, later level-0 packets skip security header parsing
					// in receivePacket.
					licencingContext.state = LicenseState.LICENSE_NEGOTIATIUON_COMPLETE;
					break;
				}
				case 2: {
					CryptoKeys cryptokeys = new CryptoKeys();

					BlobHeader preambla3 = new BlobHeader();
					// Four bytes after the preamble are skipped before the challenge blob is
					// decoded.
					offset = preambla3.decode(reader, offset + 4);
					checkLength(preambla3.blobLength, headerOffset + lengthWithHeader - offset);
					cryptokeys.macKey = new byte[preambla3.blobLength];
					reader.readBytes(offset, cryptokeys.macKey, preambla3.blobLength);

					offset += preambla3.blobLength;
					// The 16 bytes after the challenge are its MAC; the names macKey and encKey
					// here hold the challenge and its MAC.
					reader.readBytes(offset, cryptokeys.encKey, 16);

					{
						// The challenge is decrypted in place and its MAC is checked with the
						// licensing keys before any reply is built.
						ByteCopier output1 = DebugConfig.debugLogger.createRc4Algorithm();
						output1.fill(licencingContext.licenseResponse, 16);
						output1.copyRegion(cryptokeys.macKey, 0, cryptokeys.macKey, 0, cryptokeys.macKey.length);

						byte[] macHash1 = new byte[16];
						byte[] array1 = cryptokeys.macKey;
						array1 = computeMacHash(licencingContext.licenseRequest, 16, array1, 0, array1.length, licencingContext.context.receiveSha1, licencingContext.context.receiveMd5);
						byte[] tmp1 = new byte[16];
						System.arraycopy(array1, 0, tmp1, 0, tmp1.length);
						System.arraycopy(tmp1, 0, macHash1, 0, macHash1.length);

						if (!Arrays.equals(cryptokeys.encKey, macHash1))
							throw new RdplibException("Wrong MAC value recieved from the server in a licensing paltform challenge packet");
					}

					byte[] output = cryptokeys.macKey;

					SendingBuffer writer7 = SendingBuffer.create();
					// The block is written first at the buffer's end, and the response fields are
					// then written in front of it.
					int hwidLength = licencingContext.block.write(writer7, 0);
					int offset1 = hwidLength;

					ByteBlobInfo preambla2_1 = new ByteBlobInfo();
					preambla2_1.data = output;
					preambla2_1.type = 65280;
					preambla2_1.size = 3;

					// The response carries the decrypted challenge, its 2-byte length, the
					// constants 3, 65280 and 256, so responseLength is the challenge length plus
					// 8.
					offset1 += preambla2_1.data.length;
					writer7.writeBytes(offset1, preambla2_1.data);

					offset1 += 2;
					writer7.writeShortLE(offset1, preambla2_1.data.length);

					offset1 += 2;
					writer7.writeShortLE(offset1, preambla2_1.size);

					offset1 += 2;
					writer7.writeShortLE(offset1, preambla2_1.type);
					offset1 += 2;
					writer7.writeShortLE(offset1, 256);

					int responseLength = offset1 - hwidLength;

					{
						// One MAC covers the plaintext response and block together, which sit next
						// to each other at the buffer's end.
						byte[] signature1_1 = computeMacHash(licencingContext.licenseRequest, 16, writer7.buffer.array(), writer7.buffer.capacity() - offset1, hwidLength + responseLength, licencingContext.context.receiveSha1, licencingContext.context.receiveMd5);

						ByteCopier output12 = DebugConfig.debugLogger.createRc4Algorithm();
						output12.fill(licencingContext.licenseResponse, 16);
						output12.copyRegion(writer7.buffer.array(), writer7.buffer.capacity() - (hwidLength + responseLength), writer7.buffer.array(), writer7.buffer.capacity() - (hwidLength + responseLength), responseLength);
						// The cipher is rekeyed with the same key before the second region, so the
						// response and the block are each encrypted from the start of the key
						// stream.
						output12.fill(licencingContext.licenseResponse, 16);
						output12.copyRegion(writer7.buffer.array(), writer7.buffer.capacity() - hwidLength, writer7.buffer.array(), writer7.buffer.capacity() - hwidLength, hwidLength);

						SendingBuffer writer9 = SendingBuffer.create();

						// The reply is rebuilt in a second buffer: the 16-byte MAC at the end, the
						// encrypted block in front of it with a type-1 blob header, then the
						// encrypted response with its own type-1 blob header.
						int offset2_1 = signature1_1.length + 0;
						writer9.writeBytes(offset2_1, signature1_1);
						offset2_1 += hwidLength;
						writer9.writeBytesRange(offset2_1, writer7.buffer.array(), writer7.buffer.capacity() - hwidLength, hwidLength);

						BlobHeader preambla2_2 = new BlobHeader();

						preambla2_2.blobType = 1;
						preambla2_2.blobLength = hwidLength;
						offset2_1 = preambla2_2.encode(writer9, offset2_1) + responseLength;
						writer9.writeBytesRange(offset2_1, writer7.buffer.array(), writer7.buffer.capacity() - (hwidLength + responseLength), responseLength);

						preambla2_2.blobType = 1;
						preambla2_2.blobLength = responseLength;
						offset2_1 = preambla2_2.encode(writer9, offset2_1);
						licencingContext.sendLicensePacket(writer9, offset2_1, offset2_1, 21);
					}
					break;
				}
				case 255: {
					LicenseErrorMessage preambla2_2 = new LicenseErrorMessage();

					preambla2_2.errorCode = reader.readIntLE(offset);
					offset += 4;
					preambla2_2.stateTransition = reader.readIntLE(offset);
					offset += 4;

					preambla2_2.blob = new BlobHeader();
					offset = preambla2_2.blob.decode(reader, offset);
					offset += preambla2_2.blob.blobLength;

					// The message size from the preamble must equal the bytes read since the
					// preamble started, including the blob.
					if (preambla1.messageSize != offset - preambleOffset)
						throw new RdplibException("Incorrect message size in the licensing preamble");

					// An error blob must be empty or have type 4.
					if ((preambla2_2.blob.blobLength != 0) && (4 != preambla2_2.blob.blobType))
						throw new RdplibException("Incorrect licensing binary blob type for an ERROR_ALERT message: " + preambla2_2.blob.blobType);

					// Transition 1 always throws, with a message picked by error code; transition
					// 2 accepts only code 7 and finishes licensing without storing a license.
					switch (preambla2_2.stateTransition) {
					case 1:
						if (3 == preambla2_2.errorCode)
							throw new RdplibException("License negotiation failed: invalid MAC");
						else if (4 == preambla2_2.errorCode)
							throw new RdplibException("License negotiation failed: invalid scope");
						else if (6 == preambla2_2.errorCode)
							throw new RdplibException("License negotiation failed: the license server cannot be contacted");
						else if (8 == preambla2_2.errorCode)
							throw new RdplibException("License negotiation failed: invalid client, server's grace period has been exceeded");
						else if (11 == preambla2_2.errorCode)
							throw new RdplibException("License negotiation failed: invalid product id");
						else if (12 == preambla2_2.errorCode)
							throw new RdplibException("License negotiation failed: invalid message length");
						else
							throw new RdplibException("License negotiation failed: Unexpected error code" + preambla2_2.errorCode);

					case 2:
						if (7 != preambla2_2.errorCode)
							throw new RdplibException("Unexpected licensing error code recrived with ST_NO_TRANSITION :" + preambla2_2.errorCode);

						licencingContext.state = LicenseState.LICENSE_NEGOTIATIUON_COMPLETE;
						break;
					default:
						throw new RdplibException("Unexpected state transition during license negotiation:" + preambla2_2.stateTransition);
					}
					break;
				}
				default:
					throw new RdplibException("Unexpected licensing message type: " + preambla1.messageType);
				}

			} else if (0 != (preambla.flags & 0x400)) {
				// Packets with flag 0x400 are parsed as ConnectionInfo and handed to the
				// connection.
				RdpLayer connection = this.connection;	
				ConnectionInfo redir = new ConnectionInfo();
				redir.parse(reader, offset);
				connection.checkResult(redir);
			} else {
				// Other packets go on with the length left after any security header and
				// signature.
				connection.processPdu(reader, offset, lengthWithHeader - (offset - headerOffset), messageChannelId);
			}
		} catch (Throwable thrown) {
			// Checked exceptions from licensing, crypto and parsing leave through sneakyThrow
			// without being wrapped, so callers see the original exception type.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Rejects negative lengths and lengths greater than the bytes available; a length equal to
	 * available passes.
	 */
	private static void checkLength(int length, int available) throws RdplibException {
		if (length < 0 || length > available)
			throw new RdplibException("Invalid length in a licensing packet: " + length);
	}

	/**
	 * Concatenates three 16-byte deriveKeyBlock outputs, made with 1-, 2- and 3-byte prefixes,
	 * into 48 bytes; it shares the receive digests with the other derivation code.
	 */
	private byte[] deriveKeyMaterial(byte[] inputData, byte[] serverRandom, byte[] clientRandom) {
		byte[] temp1 = { 0x41 };
		byte[] temp2 = { 0x42, 0x42 };
		byte[] temp3 = { 0x43, 0x43, 0x43 };
		byte[] hmacKey48 = new byte[48];

		byte[] output = deriveKeyBlock(inputData, temp1, serverRandom, clientRandom, receiveSha1, receiveMd5);
		System.arraycopy(output, 0, hmacKey48, 0, 16);
		output = deriveKeyBlock(inputData, temp2, serverRandom, clientRandom, receiveSha1, receiveMd5);
		System.arraycopy(output, 0, hmacKey48, 16, 16);
		output = deriveKeyBlock(inputData, temp3, serverRandom, clientRandom, receiveSha1, receiveMd5);
		System.arraycopy(output, 0, hmacKey48, 32, 16);

		return hmacKey48;
	}

	/**
	 * Uses the send key and send digests, so a call between packets leaves the receive-side
	 * digests untouched.
	 */
	public final byte[] computeMac(byte[] sourceArray, int offset, int tmp1) {
		return computeMacHash(macKey, keyLength, sourceArray, offset, tmp1, sendSha1, sendMd5);
	}
	
	/**
	 * SHA-1 over key, 40-byte pad, 4-byte length and data, then MD5 over key, 48-byte pad and the
	 * SHA-1 digest, returning 16 bytes; packet callers keep 8 of them, licensing keeps all 16.
	 */
	private static byte[] computeMacHash(byte[] key, int keyLength, byte[] data, int offset, int length, MessageDigest sha1, MessageDigest md5) {
		byte[] mac = new byte[20];
		byte[] lengthBytes = new byte[4];
		// The length is stored little-endian: 300 (0x12C) becomes 2C 01 00 00.
		lengthBytes[3] = (byte)(length >> 24);
		lengthBytes[2] = (byte)(length >>> 16);
		lengthBytes[1] = (byte)(length >>> 8);
		lengthBytes[0] = (byte)length;
		
		// Both digests are reset first because they are shared between calls.
		sha1.reset();
		sha1.update(key, 0, keyLength);
		sha1.update(ipad, 0, ipad.length);
		sha1.update(lengthBytes, 0, lengthBytes.length);
		sha1.update(data, offset, length);
		
		md5.reset();
		md5.update(key, 0, keyLength);
		md5.update(opad, 0, opad.length);
		
		md5.update(sha1.digest(), 0, mac.length);
		
		return md5.digest();		
	}	
	
	/**
	 * SHA-1 over the prefix, 48 bytes of secret, 32 bytes of clientRandom and 32 of serverRandom,
	 * then MD5 over the secret and that digest; the result is 16 bytes.
	 */
	private static byte[] deriveKeyBlock(byte[] secret, byte[] prefix, byte[] serverRandom, byte[] clientRandom, MessageDigest sha1, MessageDigest md5) {
		sha1.reset();
		sha1.update(prefix, 0, prefix.length);
		sha1.update(secret, 0, 48);
		sha1.update(clientRandom, 0, 32);
		sha1.update(serverRandom, 0, 32);
		
		md5.reset();
		md5.update(secret, 0, 48);
		md5.update(sha1.digest(), 0, 20);
		
		return md5.digest();
	}
	
	/**
	 * MD5 over 16 bytes of secret starting at secretOffset, followed by 32 bytes of each random.
	 */
	private static byte[] deriveSessionKey(byte[] secret, int secretOffset, byte[] serverRandom, byte[] clientRandom, MessageDigest md5) {
		md5.reset();
		md5.update(secret, secretOffset, 16);
		md5.update(clientRandom, 0, 32);
		md5.update(serverRandom, 0, 32);
		
		return md5.digest();
	}
	
	/**
	 * Overwrites the first three key bytes; the array needs at least three bytes.
	 */
	private static void applyKeyMarker(byte[] key) {
		key[0] = (byte)0xd1;
		key[1] = 0x26;
		key[2] = (byte)0x9e;
	}
	
	/**
	 * HMAC-MD5 keyed with the session key over the 32-byte clientRandom, with the result's length
	 * field taken from the key's sequence number.
	 */
	public final SizedBytes computeHmac(SessionKey sessionKey) throws InvalidKeyException, NoSuchAlgorithmException {
		SizedBytes result = new SizedBytes();
		result.length = sessionKey.sequence;
		
		String transform = "HMacMD5";
		SecretKeySpec keySpec = new SecretKeySpec(sessionKey.sessionKey, 0, sessionKey.sessionKey.length, transform);
		Mac mac = Mac.getInstance(transform);
		mac.init(keySpec);
		
		result.data = mac.doFinal(clientRandom);
		
		return result;
	}

	/**
	 * The second parameter receives the current key, not a random: it is hashed with the original
	 * key and the pads, cut to keyLength bytes, then run through a cipher keyed with itself.
	 */
	private byte[] deriveMacKey(byte[] secret, byte[] serverRandom, MessageDigest sha1, MessageDigest md5) {
		sha1.reset();
		sha1.update(secret, 0, keyLength);
		sha1.update(ipad, 0, ipad.length);
		// Reads keyLength bytes from each key, so keyLength must not exceed their 16-byte size.
		sha1.update(serverRandom, 0, keyLength);

		md5.reset();
		md5.update(secret, 0, keyLength);
		md5.update(opad, 0, opad.length);

		md5.update(sha1.digest(), 0, 20);
		
		byte[] output = new byte[keyLength];
		System.arraycopy(md5.digest(), 0, output, 0, output.length);		
		
		ByteCopier rc4 = DebugConfig.debugLogger.createRc4Algorithm();
		rc4.fill(output, keyLength);
		
		byte[] result = new byte[keyLength];
		rc4.copyRegion(output, 0, result, 0, keyLength);
		
		// Methods 1 and 8 reapply to the new key the same leading bytes that performKeyExchange
		// set on the original keys.
		switch (securitySettings.getEncryptionMethod()) {
		case 1:
			applyKeyMarker(result);
			break;
		case 8:
			result[0] = (byte)0xd1;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * The 40-byte pad goes into the SHA-1 stage of computeMacHash and deriveMacKey.
	 */
	private static final byte[] ipad = new byte[] {
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36,
			0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36 };
	/**
	 * The 48-byte pad goes into the MD5 stage of those two methods.
	 */
	private static final byte[] opad = new byte[] {
			0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
			0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
			0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C,
			0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C, 0x5C };

	/**
	 * Each of these accessors passes straight through to the connection settings given to the
	 * constructor.
	 */
	public final int getChannelId() {
		return securitySettings.getIoChannelId();
	}

	public final int getEncryptionLevel() {
		return securitySettings.getEncryptionLevel();
	}

	public final int getUserChannelId() {
		return securitySettings.getUserChannelId();
	}

	public final void setLicenseContext(LicenseSession licenseContext) {
		this.licenseContext = licenseContext;
	}
	
	public final ClientInfo getServerSettings() {
		return securitySettings.getClientInfo();
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original Throwable is thrown as is; the
		// declared return type only lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
}
