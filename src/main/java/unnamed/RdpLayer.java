/*
 * Runs the share layer of an RDP client session: sendClientInfo builds the logon packet, sendPdu
 * and sendDataBlock send input once the session runs, and processPdu parses each incoming
 * slow-path payload. Outgoing packets are assembled back to front in a SendingBuffer. Share data
 * and share control headers are prepended before LicenseSecurity seals them. An incoming control
 * type 6 moves state to NEGOTIATION, a Demand Active is answered with a capability confirm and
 * follow-up PDUs, and data type 40 makes the state RUNNING. Drawing orders decode into per-type
 * state objects that keep values between orders, then draw through the viewport using the caches
 * held here.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public final class RdpLayer {
	/**
	 * Of the fields from here through colorPointer, only colorDepth is assigned in this class, by
	 * processBitmapUpdate. The rest are read only after the server's capability segments have been
	 * handed this object through apply. remoteAppSupported and remoteAppEnabled then decide
	 * whether a RemoteApp session may go on.
	 */
	boolean remoteAppSupported;
	boolean remoteAppEnabled;
	/**
	 * Must be set before the first PDU that draws or resizes: the pduType2 31 handler, every
	 * drawing order, bitmap update and pointer update call it without a null check.
	 */
	public ViewportController viewport = null;
	/**
	 * Zero until a Demand Active is answered; from then on it holds the server's share id, which
	 * writeShareDataHeader copies into every share data header, including the follow-up PDUs sent
	 * right after the confirm.
	 */
	private int shareId = 0;
	/**
	 * Source id taken from the latest Demand Active and sent back as the confirm's originatorId.
	 */
	private int serverChannelId = 0;
	int desktopWidth = 0;
	int desktopHeight = 0;
	int colorDepth = 0;
	boolean fastPathOutput = false;
	boolean longCredentials = false;
	boolean autoReconnect = false;
	boolean encryptionSupported = false;
	boolean suppressOutput = false;
	boolean updateCapability = false;
	boolean fastPathInput = false;
	boolean compression = false;
	boolean largePointer = false;
	boolean desktopComposition = false;
	/**
	 * Picks the input path in sendLeftButton and sendRightButton: true sends through
	 * sendDataBlock, false through sendPdu. It also turns on bits 8 and 32 of the confirm's
	 * BrushCacheOrder flagBits.
	 */
	public boolean fastPathEnabled = false;
	/**
	 * Adds bit 16 to the same BrushCacheOrder flagBits in the capability confirm.
	 */
	public boolean colorPointer = false;
	boolean pendingStop = false;
	/**
	 * These order state objects stay null until a pduType2 31 data PDU arrives, which recreates
	 * all of them, so processDrawingOrder relies on that PDU coming first. They keep each field's
	 * last value because an order carries only the fields flagged in its field bits, and delta
	 * coordinates are read relative to the stored value.
	 */
	private OrderFieldState orderFieldState = null;
	private MultiOrderState multiOrderState = null;
	private ChannelState channelState = null;
	private OrderStateHolder orderStateHolder = null;
	private DrawOrderFieldSet drawOrderFields = null;
	private OrderDecoder orderDecoder = null;
	private SessionCounters sessionCounters = null;
	private MemBltOrderData memBlt = null;
	private MemBltOrderData memBltWithBrush = null;
	private GlyphOrderBase glyphOrderBase = null;
	private GlyphOrder glyphOrder = null;
	private PrimaryOrderState primaryOrderState = null;
	private OrderState orderState = null;
	private FastGlyphOrder fastGlyphOrder = null;
	/**
	 * Type of the current primary order. It persists across orders and changes only when a primary
	 * order has control bit 8, so an order without that bit reuses the previous type; it starts at
	 * 1 and returns to 1 whenever the order state is reset.
	 */
	private int primaryOrderType = 1;
	/**
	 * Holds the order clip bounds in shiftState, ctrlState, altState and winState as left, top,
	 * right and bottom, kept between orders so that a primary order with control bit 32 reuses
	 * them.
	 */
	private ModifierStateSet modifierState = null;
	/**
	 * Pointer cache of 32 slots indexed by the cache index in pointer updates. The same length is
	 * advertised as pointerCacheSize in the capability confirm, and the color and new pointer
	 * handlers reject indexes outside it.
	 */
	private PixelDecoder[] pixelDecoders = new PixelDecoder[32];
	/**
	 * The pointer to show, or null for none. The pointer handlers and clearPointer are its only
	 * writers, and each write is followed by viewport.invalidate.
	 */
	public volatile PixelDecoder currentDecoder = null;
	/**
	 * 256 colors as 0xRRGGBB ints, replaced as a whole by processPalette and used to turn palette
	 * indexes into colors for 8-bit bitmaps and order colors.
	 */
	private int[] palette = new int[256];
	/**
	 * When non-null, sendClientInfo sends an HMAC of this key instead of domain, user name and
	 * password. It is filled from a logon info type 3 with bit 1 set, and cleared by pduType2 31,
	 * by pduType2 50 and by a type 3 without that bit.
	 */
	public volatile SessionKey sessionKey = null;
	/**
	 * Static virtual channels; processPdu walks this array for any channel id other than the
	 * security channel's, so it must be set before such data arrives.
	 */
	ChannelBase[] channels = null;
	String domain = "";
	String userName = "";
	String password = "";
	public String alternateShell = "";
	public String workingDirectory = "";
	/**
	 * INITIAL until a control type 6 PDU sets NEGOTIATION, then RUNNING on data type 40. A Demand
	 * Active is accepted only in NEGOTIATION, and sendPdu and sendDataBlock do nothing unless
	 * RUNNING.
	 */
	public volatile ConnectionState state = ConnectionState.INITIAL;
	public final RdpClientEngine client;
	private LicenseSecurity security;
	final FastPathUpdateProcessor fastPath;
	final SecurityLayer securityLayer;
	private final int codePage;
	private final CredentialBlock extendedInfo;
	/**
	 * Caches are fixed at construction: three bitmap caches of 600, 600 and 2048 entries, ten
	 * glyph caches, 64 brushes and 6 color tables. The bitmap and glyph arrays are also handed to
	 * capability segments of the confirm, so what is advertised comes from what is allocated.
	 */
	private BitmapCacheInfo[] bitmapCaches;
	private GlyphCacheTable glyphCacheTable;
	private GlyphCache[] glyphCaches;
	private RdpBrush[] brushCache;
	private ColorTable[] colorTableCache;
	private boolean remoteConsoleAudio;
	private int performanceFlags;
	private final BitmapDecoder bitmapDecoder;
	/**
	 * Non-null means a RemoteApp session: sendClientInfo then sets bit 0x8000 and blanks shell and
	 * directory, and the Demand Active handler requires server support and appends the two
	 * RemoteApp segments.
	 */
	final AudioOutput remoteApp;
	public final CursorTracker cursor;

	/**
	 * Keeps the collaborators, allocates the caches and folds the seven display options into
	 * performanceFlags; nothing is sent until sendClientInfo is called.
	 */
	RdpLayer(RdpClientEngine client,
			 LicenseSecurity security,
			 FastPathUpdateProcessor fastPath,
			 SecurityLayer securityLayer,
			 int codePage,
			 CredentialBlock extendedInfo,
			 SessionKey sessionKey,
			 boolean remoteConsoleAudio,
			 boolean disableCursorShadow,
			 boolean disableCursorSettings,
			 boolean disableFullWindowDrag,
			 boolean disableMenuAnimations,
			 boolean disableTheming,
			 boolean disableWallpaper,
			 boolean disableFontSmoothing,
			 BitmapDecoder bitmapDecoder,
			 AudioOutput remoteAppSettings) {
		this.client = client;
		this.security = security;
		this.fastPath = fastPath;
		this.securityLayer = securityLayer;
		this.codePage = codePage;
		this.extendedInfo = extendedInfo;
		this.bitmapCaches = new BitmapCacheInfo[3];
		this.bitmapCaches[0] = new BitmapCacheInfo(600);
		this.bitmapCaches[1] = new BitmapCacheInfo(600);
		this.bitmapCaches[2] = new BitmapCacheInfo(2048);
		this.glyphCacheTable = new GlyphCacheTable();
		this.glyphCaches = new GlyphCache[10];
		// Cache id n in glyph orders selects glyphCaches[n]; ids of 10 or more are rejected by
		// processGlyphCacheOrder and processGlyphIndexOrder.
		this.glyphCaches[0] = new GlyphCache(254, 4);
		this.glyphCaches[1] = new GlyphCache(254, 4);
		this.glyphCaches[2] = new GlyphCache(254, 8);
		this.glyphCaches[3] = new GlyphCache(254, 8);
		this.glyphCaches[4] = new GlyphCache(254, 16);
		this.glyphCaches[5] = new GlyphCache(254, 32);
		this.glyphCaches[6] = new GlyphCache(254, 64);
		this.glyphCaches[7] = new GlyphCache(254, 128);
		this.glyphCaches[8] = new GlyphCache(254, 256);
		this.glyphCaches[9] = new GlyphCache(64, 256);
		this.brushCache = new RdpBrush[64];
		this.colorTableCache = new ColorTable[6];
		this.sessionKey = sessionKey;
		this.remoteConsoleAudio = remoteConsoleAudio;
		// Each disable option sets its own bit, except font smoothing, which is inverted: bit 128
		// is set when smoothing is allowed. With only disableWallpaper and disableTheming true,
		// the flags come to 1 | 8 | 128 = 137.
		this.performanceFlags = disableCursorShadow ? 32 : 0;
		this.performanceFlags |= (disableCursorSettings ? 64 : 0);
		this.performanceFlags |= (disableFullWindowDrag ? 2 : 0);
		this.performanceFlags |= (disableMenuAnimations ? 4 : 0);
		this.performanceFlags |= (disableTheming ? 8 : 0);
		this.performanceFlags |= (disableWallpaper ? 1 : 0);
		this.performanceFlags |= (disableFontSmoothing ? 0 : 128);
		this.bitmapDecoder = bitmapDecoder;
		this.remoteApp = remoteAppSettings;
		this.cursor = new CursorTracker(this.client);
	}

	/**
	 * Builds and seals the client info packet: it picks the flag bits, then either the credentials
	 * or, with a saved session key, an HMAC of that key, and writes the fields. It runs again
	 * whenever a pduType2 50 arrives, after sessionKey has been cleared.
	 */
	public final void sendClientInfo()
			throws RdplibException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException {
		SendingBuffer out = SendingBuffer.create();
		InfoPacket info = new InfoPacket();
		info.codePage = this.codePage;
		info.flags = 0;
		// The bits in this group are set on every call; 0x680 is added only when a securityLayer
		// exists, the same object processPdu uses to decompress share data.
		info.flags |= 1;
		info.flags |= 0x20000;
		info.flags |= 2;
		info.flags |= 0x10;
		info.flags |= 0x20;
		if(this.securityLayer != null) {
			info.flags |= 0x680;
		}

		// remoteConsoleAudio adds bit 8192.
		info.flags |= (this.remoteConsoleAudio ? 8192 : 0);
		info.flags |= 0x100;
		info.flags |= 0x4000;
		// Bit 0x8000 is the flag the 4339 disconnect message in processPdu names; in that mode the
		// shell and working directory are sent empty whatever alternateShell and workingDirectory
		// hold.
		if(this.remoteApp != null) {
			info.flags |= 0x8000;
			info.alternateShell = "";
			info.workingDir = "";
		} else {
			info.alternateShell = this.alternateShell;
			info.workingDir = this.workingDirectory;
		}

		info.flags |= 0x200000;
		info.performanceFlags = this.performanceFlags;
		info.extendedInfo = this.extendedInfo;
		// Without a session key the credentials go in as plain strings. A password over 15 or 255
		// characters only prints a warning and is still sent; bit 8 is set only when the password
		// is not empty.
		if(this.sessionKey == null) {
			if(this.password.length() > 255) {
				System.out.println("Password length exceeds 255 characters");
			} else if(this.password.length() > 15) {
				System.out.println("Password length exceeds 15 characters");
			}

			info.domain = this.domain;
			info.userName = this.userName;
			info.password = this.password;
			if(this.password.length() > 0) {
				info.flags |= 8;
			}
		} else {
			// With a session key the domain, user name and password are not set here; the security
			// blob takes their place.
			info.securityBlob = this.security.computeHmac(this.sessionKey);
		}

		// Offsets count back from the end of the buffer: sendDataBlock passes capacity - pos as
		// the start to computeMac, so the written bytes end at the buffer's end and each later
		// write lands in front of the earlier ones. The packet is therefore assembled last field
		// first, with pos as the distance from the end.
		int pos = 4;
		// The blob block goes at the tail: its bytes, its length, a constant 1 and a running
		// length, each written in front of the last.
		if(info.securityBlob != null) {
			SizedBytes blob = info.securityBlob;
			pos = blob.data.length + 4;
			out.writeBytes(pos, blob.data);
			pos += 4;
			out.writeIntLE(pos, blob.length);
			pos += 4;
			out.writeIntLE(pos, 1);
			pos += 4;
			out.writeIntLE(pos, pos - 4);
		}

		// extraLength counts everything written past the initial 4; with no security blob pos is
		// still 4, so it is 0.
		int extraLength = pos - 4;
		pos += 2;
		out.writeShortLE(pos, extraLength);
		pos += 4;
		out.writeIntLE(pos, info.performanceFlags);
		pos += 4;
		out.writeIntLE(pos, 0);
		CredentialBlock ext = info.extendedInfo;
		pos += 4;
		out.writeIntLE(pos, 0);
		// Each name is written into a fixed field of 64 as RdpUtils.writeUnicodeFixed sizes it,
		// after zero padding, so the layout does not change with the names' lengths.
		pos = ZeroPadding.writeZeroPadding(out, pos);
		pos = RdpUtils.writeUnicodeFixed(out, ext.firstName, pos, 64) + 4;
		out.writeIntLE(pos, 0);
		pos = ZeroPadding.writeZeroPadding(out, pos);
		pos = RdpUtils.writeUnicodeFixed(out, ext.secondName, pos, 64) + 4;
		out.writeIntLE(pos, ext.flags);
		pos += 2;
		out.writeShortLE(pos, 0);
		pos += 2;
		out.writeShortLE(pos, 0);
		pos += 2;
		out.writeShortLE(pos, 2);
		// Bit 0x10 in flags picks the string encoding: when set, strings are UTF-16 and each
		// length is the character count shifted left once, in bytes, so a 5-character user name
		// gives 10; otherwise ASCII with character counts. Strings go in from working directory to
		// domain and then their lengths, so the wire order is code page, flags, lengths from
		// domain to working directory, then the strings in that order, as the 4372 message lists.
		if((info.flags & 0x10) != 0) {
			pos = RdpUtils.writeUnicodeString(out, info.workingDir, pos, true);
			pos = RdpUtils.writeUnicodeString(out, info.alternateShell, pos, true);
			pos = RdpUtils.writeUnicodeString(out, info.password, pos, true);
			pos = RdpUtils.writeUnicodeString(out, info.userName, pos, true);
			pos = RdpUtils.writeUnicodeString(out, info.domain, pos, true) + 2;
			out.writeShortLE(pos, info.workingDir.length() << 1);
			pos += 2;
			out.writeShortLE(pos, info.alternateShell.length() << 1);
			pos += 2;
			out.writeShortLE(pos, info.password.length() << 1);
			pos += 2;
			out.writeShortLE(pos, info.userName.length() << 1);
			pos += 2;
			out.writeShortLE(pos, info.domain.length() << 1);
		} else {
			pos = RdpUtils.writeAsciiString(out, info.workingDir, pos);
			pos = RdpUtils.writeAsciiString(out, info.alternateShell, pos);
			pos = RdpUtils.writeAsciiString(out, info.password, pos);
			pos = RdpUtils.writeAsciiString(out, info.userName, pos);
			pos = RdpUtils.writeAsciiString(out, info.domain, pos) + 2;
			out.writeShortLE(pos, info.workingDir.length());
			pos += 2;
			out.writeShortLE(pos, info.alternateShell.length());
			pos += 2;
			out.writeShortLE(pos, info.password.length());
			pos += 2;
			out.writeShortLE(pos, info.userName.length());
			pos += 2;
			out.writeShortLE(pos, info.domain.length());
		}

		// Flags and code page are written last, so they lead the packet.
		pos += 4;
		out.writeIntLE(pos, info.flags);
		pos += 4;
		out.writeIntLE(pos, info.codePage);
		// Sealed on the security channel with flag 64 through sealPacket directly rather than
		// through encryptAndSend.
		this.security.sealPacket(this.security.getChannelId(), out, pos, pos, 64);
	}

	/**
	 * Sends one entry as a share data PDU of type 28 with flags 0. Outside RUNNING the entry is
	 * dropped without an error, so input given before the session runs is lost rather than
	 * deferred.
	 */
	public final void sendPdu(WritableEntry entry) throws RdplibException, InterruptedException {
		if(ConnectionState.RUNNING == this.state) {
			SendingBuffer out = SendingBuffer.create();
			EntryList list = new EntryList();
			list.entries = new WritableEntry[]{entry};
			int pos;
			// writeAll returns the length of the written entries, which is both where the data
			// header starts and the payload total it adds to.
			this.writeShareDataHeader(out, (pos = list.writeAll(out)), pos, 28, 0);
		}
	}

	/**
	 * Sends one block of fast-path input without share headers. In front of the measured block it
	 * builds its own header: a first byte with the event count and action bits, one or two length
	 * bytes, and for encryption levels 1 to 3 an 8-byte MAC.
	 */
	public final void sendDataBlock(DvcSizer sizer) throws RdplibException, InterruptedException {
		if(ConnectionState.RUNNING == this.state) {
			DvcSizer[] sizers = new DvcSizer[]{sizer};
			// The session and sink come from the FastPathUpdateProcessor's holders, not from this
			// object's own security field.
			FastPathUpdateProcessor processor = this.fastPath;
			LicenseSecurity sec = processor.session.get();
			TpktLayer tpkt = processor.updateSink.get();
			SendingBuffer out = SendingBuffer.create();
			int pos = 0;

			// Sizers are measured last to first because each measure prepends, which leaves the
			// first sizer first on the wire.
			for(int i = sizers.length - 1; i >= 0; --i) {
				pos = sizers[i].measure(out, pos);
			}

			PacketBuffer packet = new PacketBuffer();
			packet.length = sizers.length;
			// Levels 1 to 3 take the first 8 bytes of the MAC over the plaintext and then encrypt
			// the payload in place; the MAC has to be computed first because it covers the
			// unencrypted bytes. Action bit 2 in packet.offset marks the packet encrypted. Level 4
			// throws, and any other level sends in clear.
			switch(sec.getEncryptionLevel()) {
			case 1:
			case 2:
			case 3:
				packet.data = new byte[8];
				System.arraycopy(sec.computeMac(out.buffer.array(), out.buffer.capacity() - pos, pos), 0, packet.data, 0, 8);
				sec.encrypt(out.buffer.array(), out.buffer.capacity() - pos, pos);
				packet.offset = 2;
				break;
			case 4:
				throw new RdplibException("The FIPS security level is not implemented");
			default:
				break;
			}

			// From here packet.flags holds the payload length.
			packet.flags = pos;
			int headerByte;
			int headerPos;
			// Up to 15 events fit in bits 2 to 5 of the first byte; a larger count gets its own
			// byte and the first byte's count field becomes 0.
			if(packet.length > 15) {
				headerPos = pos + 1;
				out.writeByte(headerPos, packet.length);
				headerByte = 0;
			} else {
				headerByte = packet.length;
				headerPos = pos;
			}

			if((packet.offset & 2) != 0) {
				if(packet.data.length != 8) {
					throw new RuntimeException();
				}

				headerPos += 8;
				out.writeBytes(headerPos, packet.data);
			}

			// The length covers payload, signature, any count byte, the first byte and the length
			// bytes. Up to 127 it takes one byte; above that a second byte is added, the length
			// recomputed to include it, and the top bit of the leading byte set. Example: a
			// 200-byte encrypted payload gives 210, then 211, sent as 0x80 followed by 0xD3.
			int length = packet.flags + (headerPos - pos) + 2;
			if(length > 127) {
				++headerPos;
				length = packet.flags + (headerPos - pos) + 2;
				out.writeByte(headerPos, length & 255);
			}

			++headerPos;
			out.writeByte(headerPos, length > 127 ? (length & 0x7f00) >> 8 | 0x80 : length);
			int first = headerPos + 1;
			// The event count sits in bits 2 to 5 and the action bits in 6 and 7: one unencrypted
			// event gives 1 << 2 = 4, one encrypted event 4 | 0x80 = 0x84.
			out.writeByte(first, (headerByte & 15) << 2 | (packet.offset & 3) << 6);
			tpkt.enqueue(out, first, first);
		}
	}

	/**
	 * Synchronized on this object, so packets sealed through the share headers go to sealPacket
	 * one at a time; level is the channel id sealPacket receives.
	 */
	final synchronized void encryptAndSend(int level, SendingBuffer out, int start, int end, int flags)
			throws RdplibException, InterruptedException {
		this.security.sealPacket(level, out, start, end, flags);
	}

	/**
	 * Prepends the share control header: the user channel id as source, the PDU type with bit 16
	 * added, and a total length that includes these 6 bytes, then seals the packet on the security
	 * channel. Type 7 becomes 0x17, and a 40-byte body gives a length of 46.
	 */
	private void writeShareControlHeader(SendingBuffer out, int start, int total, int pduType, int flags)
			throws RdplibException, InterruptedException {
		int pos = start + 2;
		out.writeShortLE(pos, this.security.getUserChannelId());
		pos += 2;
		out.writeShortLE(pos, pduType & 15 | 16);
		pos += 2;
		int totalLength = total + (pos - start);
		out.writeShortLE(pos, totalLength);
		this.encryptAndSend(this.security.getChannelId(), out, pos, totalLength, flags);
	}

	/**
	 * Prepends a share data header with the share id, pad, a length field, pduType2 and zero
	 * compression fields, then passes everything to writeShareControlHeader as type 7. The length
	 * field gets total + 4 and the control length comes to total + 18; with start 4 and total 4
	 * they are 8 and 22.
	 */
	private void writeShareDataHeader(SendingBuffer out, int start, int total, int pduType, int flags)
			throws RdplibException, InterruptedException {
		ShareHeader header = new ShareHeader();
		header.shareId = this.shareId;
		header.pad = 1;
		header.pduType2 = pduType;
		header.compressedType = 0;
		header.compressedLength = 0;
		int pos = start + 2;
		out.writeShortLE(pos, header.compressedLength);
		pos += 1;
		out.writeByte(pos, header.compressedType);
		pos += 1;
		out.writeByte(pos, header.pduType2);
		pos += 2;
		out.writeShortLE(pos, pos - start + total - 2);
		pos += 1;
		out.writeByte(pos, header.pad);
		pos += 1 + 4;
		out.writeIntLE(pos, header.shareId);
		this.writeShareControlHeader(out, pos, total + (pos - start), 7, flags);
	}

	/**
	 * Handles one slow-path payload of length bytes at start. Data on any channel other than the
	 * security channel goes to the matching virtual channel; data on the security channel may hold
	 * several share control PDUs back to back, each handled in turn until length is used up.
	 */
	public final void processPdu(ReceivingBuffer in, int start, int length, int channel) throws RdplibException, InterruptedException,
			InvalidKeyException, NoSuchAlgorithmException {
		if(this.security.getChannelId() != channel) {
			boolean handled = false;

			// The first channel whose id matches takes the data; if none matches, an exception is
			// thrown, even for an empty payload.
			for(int index = 0; index < this.channels.length; ++index) {
				if(this.channels[index].channelId != channel) {
					continue;
				}

				ChannelBase target = this.channels[index];
				ChannelPduHeader header = new ChannelPduHeader();
				// The channel header is a 4-byte total length and 4-byte flags before the data.
				// Flag 0x800000 resets the channel's decompressor, 0x200000 means compressed with
				// the type in bits 16 to 19 and 0x400000 as flush, and bits 1 and 2 go on as first
				// and last. Flags 0x00210003 mean compressed type 1, both first and last.
				header.length = in.readIntLE(start);
				header.flags = in.readIntLE(start + 4);
				int dataOffset = start + 4 + 4;
				int dataLength = length - (dataOffset - start);
				// A header with no data after it still counts as handled, but nothing is
				// delivered.
				if(dataLength > 0) {
					// One-element arrays let decompress replace offset and length with ones into
					// the decompressed array; uncompressed data keeps the original offsets into
					// in.
					int[] offsetsArr = new int[]{dataOffset};
					int[] lengthArr = new int[]{dataLength};
					if((header.flags & 0x800000) != 0) {
						target.decoder.reset();
					}

					ReceivingBuffer bufToRead;
					if((header.flags & 0x200000) != 0) {
						boolean flush = (header.flags & 0x400000) != 0;
						int compressionType = header.flags >> 16 & 15;
						bufToRead = ReceivingBuffer.wrap(target.decoder.decompress(in.buffer.array(), dataOffset, dataLength, compressionType, flush, offsetsArr, lengthArr));
					} else {
						bufToRead = in;
					}

					target.receive((header.flags & 1) != 0, (header.flags & 2) != 0, header.length, bufToRead, offsetsArr[0], lengthArr[0]);
				}

				handled = true;
				break;
			}

			if(!handled) {
				throw new RdplibException("Virtual channel PDU was not handled, channel ID: " + channel);
			}
			return;
		}

		int pduStart = start;
		// Each PDU starts with its total length, which also advances pduStart; a length of exactly
		// 32768 marks an 8-byte record that is skipped unparsed.
		while(pduStart < start + length) {
			int totalLength = in.readUShortLE(pduStart);
			int pos = pduStart + 2;
			if(totalLength == 32768) {
				pduStart += 8;
				continue;
			}

			int pduType = in.readUShortLE(pos);
			pos += 2;
			int ctlType = pduType & 15;
			int sourceId;
			// The source id is read only when the PDU is long enough to hold it, otherwise it is
			// 0.
			if(pos < pduStart + totalLength) {
				sourceId = in.readUShortLE(pos);
				pos += 2;
			} else {
				sourceId = 0;
			}

			switch(ctlType) {
			// Demand Active, accepted only in NEGOTIATION: it records the source id, reads the
			// share id, checks the source descriptor, parses and applies the capability segments,
			// then answers with the confirm and the follow-up PDUs, all within this call.
			case 1:
				this.serverChannelId = sourceId;
				if(ConnectionState.NEGOTIATION == this.state) {
					CapabilityConfirm confirm = new CapabilityConfirm();
					confirm.shareId = in.readIntLE(pos);
					int offset = pos + 4;
					in.readUShortLE(offset);
					offset += 2;
					in.readUShortLE(offset);
					offset += 2;
					// ByteBuffer.order sets the byte order of the shared buffer itself, and that
					// setting stays after this read.
					int sourceDesc = in.buffer.order(ByteOrder.BIG_ENDIAN).getInt(offset);
					offset += 4;
					// "RDP\0"
					if(sourceDesc != 1380208640) {
						throw new RdplibException("recieved incorrect source descriptor in Demand Active PDU: " + sourceDesc);
					}

					confirm.count = in.readUShortLE(offset);
					offset += 2;
					confirm.segments = new SegmentRef[confirm.count];
					int segmentOffset = offset + 2;

					// Each segment is a 2-byte type and a 2-byte length that counts those 4 bytes;
					// a length of 24 leaves 20 data bytes and the next segment starts right after
					// them. Types with no class here get a null segment and are skipped, but still
					// advance the offset.
					for(int i = 0; i < confirm.count; ++i) {
						confirm.segments[i] = new SegmentRef();
						SegmentRef ref = confirm.segments[i];
						int segType = in.readUShortLE(segmentOffset);
						segmentOffset += 2;
						int segLength = in.readUShortLE(segmentOffset);
						int dataOffset = segmentOffset + 2;
						Segment segment;
						switch(segType) {
						case 1:
							segment = new GeneralCapabilitySet();
							break;
						case 2:
							segment = new GeneralCapability();
							break;
						case 3:
							segment = new OrderCapability();
							break;
						case 8:
							segment = new PointerCapability();
							break;
						case 13:
							segment = new BrushCacheOrder();
							break;
						case 18:
							segment = new BitmapCacheRev2Capability();
							break;
						case 20:
							segment = new ValueCapability();
							break;
						case 23:
							segment = new RemoteAppCapability();
							break;
						case 24:
							segment = new RemoteAppLanguageBar();
							break;
						case 26:
							segment = new Int32Capability();
							break;
						case 27:
							segment = new FlagCapability();
							break;
						default:
							segment = null;
							break;
						}

						ref.segment = segment;
						if(ref.segment != null) {
							ref.segment.readFrom(in, dataOffset, segLength - 4);
						}

						segmentOffset = dataOffset + (segLength - 4);
					}

					// Segments are applied only after all have been parsed, in arrival order; null
					// ones are skipped.
					for(int i = 0; i < confirm.segments.length; ++i) {
						if(confirm.segments[i].segment != null) {
							confirm.segments[i].segment.apply(this);
						}
					}

					// With RemoteApp configured, the session cannot go on unless applying the
					// segments set both remoteAppSupported and remoteAppEnabled.
					if(this.remoteApp != null && (!this.remoteAppSupported || !this.remoteAppEnabled)) {
						throw new RdplibException("The server does not support RemoteApp");
					}

					// shareId must be stored before any share data header below is written, since
					// writeShareDataHeader copies this.shareId.
					this.shareId = confirm.shareId;
					SendingBuffer out = SendingBuffer.create();
					SegmentWriter writer = new SegmentWriter();
					writer.originatorId = this.serverChannelId;
					writer.shareId = this.shareId;
					writer.segments.add(new SegmentRef(new EmptyOrder()));
					ValueCapability rev2Cap = new ValueCapability();
					rev2Cap.value = this.securityLayer != null ? 1 : 0;
					writer.segments.add(new SegmentRef(rev2Cap));
					writer.segments.add(new SegmentRef(new ZeroPaddedCapability()));
					GlyphCapabilitySet segment = new GlyphCapabilitySet(this.glyphCaches, this.glyphCacheTable);
					segment.fragAttributes = 3;
					writer.segments.add(new SegmentRef(segment));
					IntegerOrderField rev1Cap = new IntegerOrderField();
					rev1Cap.value = 2;
					writer.segments.add(new SegmentRef(rev1Cap));
					BrushCacheOrder brushSegment = new BrushCacheOrder();
					// The brush segment's origins, width and label come from the LicenseSecurity
					// server settings, and flagBits starts at 1; with only fastPathEnabled true it
					// is 1 | 8 | 32 = 41.
					ClientInfo clientInfo = this.security.getServerSettings();
					brushSegment.flagBits = 1;
					brushSegment.flagBits |= (this.desktopComposition ? 4 : 0);
					brushSegment.flagBits |= (this.fastPathEnabled ? 8 : 0);
					brushSegment.flagBits |= (this.fastPathEnabled ? 32 : 0);
					brushSegment.flagBits |= (this.colorPointer ? 16 : 0);
					brushSegment.originY = clientInfo.version;
					brushSegment.height = 0;
					brushSegment.originX = clientInfo.clientBuildNumber;
					brushSegment.width = clientInfo.maxBlockSize;
					brushSegment.label = clientInfo.clientAddress;
					writer.segments.add(new SegmentRef(brushSegment));
					// pointerCacheSize is the pixelDecoders length, 32.
					int cacheSize = this.pixelDecoders.length;
					PointerCapability pointerCaps = new PointerCapability();
					pointerCaps.colorPointerFlag = 1;
					pointerCaps.colorPointerCacheSize = 0;
					pointerCaps.pointerCacheSize = cacheSize;
					writer.segments.add(new SegmentRef(pointerCaps));
					BitmapCacheCapability rev2Segment = new BitmapCacheCapability(this.bitmapCaches);
					rev2Segment.flags = 2;
					writer.segments.add(new SegmentRef(rev2Segment));
					OrderCapability drawGroupCaps = new OrderCapability();
					// Sets the orderSupport entries this client enables; index 4 copies index 3,
					// so it is also 1.
					drawGroupCaps.orderSupport[0] = 1;
					drawGroupCaps.orderSupport[1] = 1;
					drawGroupCaps.orderSupport[2] = 1;
					drawGroupCaps.orderSupport[3] = 1;
					drawGroupCaps.orderSupport[4] = drawGroupCaps.orderSupport[3];
					drawGroupCaps.orderSupport[8] = 1;
					drawGroupCaps.orderSupport[11] = 1;
					drawGroupCaps.orderSupport[18] = 1;
					drawGroupCaps.orderSupport[19] = 1;
					drawGroupCaps.orderSupport[22] = 1;
					drawGroupCaps.orderSupport[24] = 1;
					drawGroupCaps.orderFlags = 106;
					drawGroupCaps.pageFlags = 1252;
					writer.segments.add(new SegmentRef(drawGroupCaps));
					GeneralCapability encodingFlags = new GeneralCapability();
					// desktopWidth, desktopHeight and colorDepth go into fields named
					// compressionLevel, compressionType and protocolVersion. extraFlags packs
					// largePointer as 8, compression as 4 and fastPathInput as 2, so all three
					// true give 14.
					encodingFlags.compressionLevel = this.desktopWidth;
					encodingFlags.compressionType = this.desktopHeight;
					encodingFlags.protocolVersion = this.colorDepth;
					encodingFlags.updateCapabilityFlag = this.updateCapability;
					encodingFlags.extraFlags = (this.largePointer ? 8 : 0) | (this.compression ? 4 : 0) | (this.fastPathInput ? 2 : 0);
					writer.segments.add(new SegmentRef(encodingFlags));
					GeneralCapabilitySet generalCaps = new GeneralCapabilitySet();
					// Bit 1024 is always set and the others follow their fields; fastPathOutput
					// and autoReconnect alone give 1 | 1024 | 4 = 1029.
					generalCaps.extraFlags = (this.fastPathOutput ? 1 : 0) | 1024 | (this.longCredentials ? 2 : 0) | (this.autoReconnect ? 4 : 0)
							| (this.encryptionSupported ? 8 : 0) | (this.suppressOutput ? 16 : 0);
					writer.segments.add(new SegmentRef(generalCaps));
					// The fragment size advertised is the one FastPathUpdateProcessor holds.
					writer.segments.add(new SegmentRef(new Int32Capability(this.fastPath.fragmentSize)));
					writer.segments.add(new SegmentRef(new FlagCapability((byte)0)));
					// The two RemoteApp segments are added only when remoteApp is set, taking
					// their flags and bar settings from it.
					if(this.remoteApp != null) {
						AudioOutput remoteApp = this.remoteApp;
						RemoteAppCapability railCaps = new RemoteAppCapability();
						railCaps.supported = true;
						railCaps.flags = remoteApp.remoteAppFlags;
						writer.segments.add(new SegmentRef(railCaps));
						remoteApp = this.remoteApp;
						RemoteAppLanguageBar windowCaps = new RemoteAppLanguageBar();
						windowCaps.state = remoteApp.barState;
						windowCaps.flags = remoteApp.barFlags;
						windowCaps.options = remoteApp.barOptions;
						writer.segments.add(new SegmentRef(windowCaps));
					}

					int writtenLength;
					// The confirm goes out as share control type 3 with flags 48; writeSegments
					// returns the length written, used as both start and total.
					this.writeShareControlHeader(out, (writtenLength = writer.writeSegments(out)), writtenLength, 3, 48);
					// The follow-up PDUs go out at once in this order: type 31, two type 20 PDUs
					// with ids 4 then 1, type 28 and type 39. They use writeShareDataHeader
					// directly because sendPdu drops everything until state is RUNNING, which only
					// happens later on data type 40.
					SendingBuffer out1 = SendingBuffer.create();
					// The short at offset 4 is written last and so leads: on the wire the value 1
					// comes before the user channel id.
					out1.writeShortLE(2, this.security.getUserChannelId());
					out1.writeShortLE(4, 1);
					this.writeShareDataHeader(out1, 4, 4, 31, 32);
					SendingBuffer out2 = SendingBuffer.create();
					HeaderWriter writer1 = new HeaderWriter();
					writer1.id = 4;
					writer1.count = 0;
					writer1.size = 0;
					writer1.writeHeader(out2);
					this.writeShareDataHeader(out2, 8, 8, 20, 0);
					SendingBuffer out3 = SendingBuffer.create();
					HeaderWriter writer2 = new HeaderWriter();
					writer2.id = 1;
					writer2.count = 0;
					writer2.size = 0;
					writer2.writeHeader(out3);
					this.writeShareDataHeader(out3, 8, 8, 20, 0);
					SendingBuffer out5 = SendingBuffer.create();
					WritableEntry[] entries = new WritableEntry[1];
					// reconnectPending adds 4 and closing adds 2; both true give 6.
					int capsFlag = this.client.reconnectPending ? 4 : 0;
					int numFlag = this.client.closing ? 2 : 0;
					entries[0] = new FixedLengthField(capsFlag | numFlag);
					EntryList list = new EntryList();
					list.entries = entries;
					int entriesLength;
					this.writeShareDataHeader(out5, (entriesLength = list.writeAll(out5)), entriesLength, 28, 0);
					SendingBuffer out6 = SendingBuffer.create();
					IndexHolder fontHolder = new IndexHolder();
					fontHolder.value = 3;
					// Written back to front, so the four shorts appear on the wire as 0, 0, 3, 50.
					out6.writeShortLE(2, 50);
					out6.writeShortLE(4, fontHolder.value);
					out6.writeShortLE(6, 0);
					out6.writeShortLE(8, 0);
					this.writeShareDataHeader(out6, 8, 8, 39, 0);
				} else {
					throw new RdplibException(
							"A Demand Active PDU received from server outside of a capabilty exchange sequence.");
				}
				break;
			// This control type's effect here is to move state to NEGOTIATION, which a following
			// Demand Active requires.
			case 6: {
				int remaining = totalLength - (pos - pduStart);
				if(pos < pos + remaining) {
					int offset = pos + 4;
					if(offset < remaining + pos) {
						in.readUShortLE(offset);
					}
				}

				this.state = ConnectionState.NEGOTIATION;
				break;
			}
			// Share data PDU: share id, a skipped byte, pad, uncompressed length, pduType2,
			// compression type and compressed length. With a source id present, the payload starts
			// 18 bytes after pduStart.
			case 7: {
				ShareHeader shareHeader = new ShareHeader();
				shareHeader.shareId = in.readIntLE(pos);
				int offset = pos + 4 + 1;
				shareHeader.pad = in.readByte(offset);
				offset += 1;
				shareHeader.uncompressedLength = in.readUShortLE(offset);
				offset += 2;
				shareHeader.pduType2 = in.readByte(offset);
				offset += 1;
				shareHeader.compressedType = in.readByte(offset);
				offset += 1;
				shareHeader.compressedLength = in.readUShortLE(offset);
				offset += 2;
				int[] offsetArr = new int[]{offset};
				// Compression type bit 128 resets the securityLayer decompressor first, bit 32
				// marks the payload compressed with its type in the low 4 bits, and bit 64
				// flushes. The decompressed size must equal the uncompressed length minus the
				// header bytes: with 100 and an 18-byte header, exactly 82 bytes are expected.
				if((shareHeader.compressedType & 128) != 0) {
					this.securityLayer.reset();
				}

				ReceivingBuffer bufToRead;
				if((shareHeader.compressedType & 32) != 0) {
					int compressionType = shareHeader.compressedType & 15;
					boolean flush = (shareHeader.compressedType & 64) != 0;
					int[] lengthArr = new int[]{0};
					byte[] decompressed = this.securityLayer.decompress(in.buffer.array(), offset, totalLength - (offset - pduStart), compressionType, flush, offsetArr, lengthArr);
					if(lengthArr[0] != shareHeader.uncompressedLength - (offset - pduStart)) {
						throw new RdplibException("Decompression failed, actual length of the decompressed data + " + lengthArr[0]
								+ " does not match expected " + (shareHeader.uncompressedLength - (offset - pduStart)));
					}

					bufToRead = ReceivingBuffer.wrap(decompressed);
				} else {
					bufToRead = in;
				}

				// From here bufToRead and offsetArr[0] point at the payload, whether in the
				// decompressed array or in the original buffer.
				switch(shareHeader.pduType2) {
				case 2: {
					int dataOffset = offsetArr[0];
					int updateType = bufToRead.readUShortLE(dataOffset);
					dataOffset += 2;
					switch(updateType) {
					// Update type 0 goes to drawing orders, 1 to bitmap rectangles and 2 to the
					// palette; 3 is accepted and ignored, and any other type throws.
					case 0:
						this.processOrders(bufToRead, dataOffset);
						break;
					case 1:
						this.processBitmapUpdate(bufToRead, dataOffset);
						break;
					case 2:
						this.processPalette(bufToRead, dataOffset);
						break;
					case 3:
						break;
					default:
						throw new RdplibException("Unrecognized RDP update type: " + updateType);
					}
					break;
				}
				case 20: {
					int dataOffset = offsetArr[0];
					HeaderWriter control = new HeaderWriter();
					control.id = bufToRead.readUShortLE(dataOffset);
					dataOffset += 2;
					control.count = bufToRead.readUShortLE(dataOffset);
					control.size = bufToRead.readIntLE(dataOffset + 2);
					break;
				}
				// A 2-byte type and 2 skipped bytes precede the pointer body. Type 1 clears the
				// pointer only for a value of 0 and ignores others; types 3, 6, 7 and 8 go to the
				// position, color, cached and new pointer handlers, and any other type throws.
				case 27: {
					int dataOffset = offsetArr[0];
					int messageType = bufToRead.readUShortLE(dataOffset);
					dataOffset += 2 + 2;
					switch(messageType) {
					case 1:
						switch(bufToRead.readIntLE(dataOffset)) {
						case 0:
							this.clearPointer();
							break;
						default:
							break;
						}
						break;
					case 3:
						this.processPointerPosition(bufToRead, dataOffset);
						break;
					case 6:
						this.processColorPointer(bufToRead, dataOffset);
						break;
					case 7:
						this.processCachedPointer(bufToRead, dataOffset);
						break;
					case 8:
						this.processNewPointer(bufToRead, dataOffset);
						break;
					default:
						throw new RdplibException("Unsupported pointer update type: " + messageType);
					}
					break;
				}
				// Type 31 from the server resets decoding for the session: every order state
				// object is recreated, so delta fields start afresh, and primaryOrderType returns
				// to 1. The viewport and cursor take the desktop size and sessionKey is cleared; a
				// message type other than 1 only logs.
				case 31: {
					int dataOffset = offsetArr[0];
					int messageType = bufToRead.readUShortLE(dataOffset);
					dataOffset += 2;
					if(1 != messageType) {
						System.err.println("Received unexpected T.128 PDU type: " + messageType + ", but will continue");
					}

					this.orderFieldState = new OrderFieldState();
					this.multiOrderState = new MultiOrderState();
					this.channelState = new ChannelState();
					this.orderStateHolder = new OrderStateHolder();
					this.drawOrderFields = new DrawOrderFieldSet();
					this.orderDecoder = new OrderDecoder();
					this.sessionCounters = new SessionCounters();
					this.memBlt = new MemBltOrderData(null);
					this.memBltWithBrush = new MemBltOrderData(new BrushInfo());
					this.glyphOrderBase = new GlyphOrderBase();
					this.glyphOrder = new GlyphOrder();
					this.primaryOrderState = new PrimaryOrderState();
					this.orderState = new OrderState();
					this.fastGlyphOrder = new FastGlyphOrder();
					this.primaryOrderType = 1;
					this.modifierState = new ModifierStateSet();
					int width = this.desktopWidth;
					int height = this.desktopHeight;
					this.viewport.moveCursor(width, height);
					CursorTracker cursor = this.cursor;
					cursor.width = width;
					cursor.height = height;
					// The cursor's own coordinates go through setPosition again once width and
					// height have changed.
					cursor.setPosition(cursor.cursorX, cursor.cursorY);
					this.sessionKey = null;
					break;
				}
				case 34:
					System.out.println("Received not supported Play Sound PDU");
					break;
				case 37:
					System.out.println("Received Shutdown Request PDU");
					break;
				// Logon info: a 4-byte info type, then its body; types other than 0, 1 and 3 are
				// ignored.
				case 38: {
					int dataOffset = offsetArr[0];
					int infoType = bufToRead.readIntLE(dataOffset);
					dataOffset += 4;
					switch(infoType) {
					// Type 0 uses fixed fields of 52 and 512 bytes. Names are read only when
					// longer than their 2-byte terminator, capped to the field size, and the
					// offset always moves by the full field; a cbDomain of 10 reads 8 bytes.
					case 0: {
						int cbDomain = bufToRead.readIntLE(dataOffset);
						dataOffset += 4;
						if(cbDomain > 2) {
							bufToRead.readUnicodeString(dataOffset, Math.min(cbDomain, 52) - 2);
						}

						dataOffset += 52;
						int cbUserName = bufToRead.readIntLE(dataOffset);
						dataOffset += 4;
						if(cbUserName > 2) {
							bufToRead.readUnicodeString(dataOffset, Math.min(cbUserName, 512) - 2);
						}

						dataOffset += 512;
						bufToRead.readIntLE(dataOffset);
						break;
					}
					// Type 1 must carry version 1; after fixed fields, the domain and user name
					// follow 558 bytes on, sized by their own length fields.
					case 1: {
						int version = bufToRead.readUShortLE(dataOffset);
						dataOffset += 2;
						if(1 != version) {
							throw new RdplibException("TS_LOGON_INFO_VERSION_2 structure reveived with unsupported version: " + version);
						}

						dataOffset += 4;
						bufToRead.readIntLE(dataOffset);
						dataOffset += 4;
						int cbDomain = bufToRead.readIntLE(dataOffset);
						dataOffset += 4;
						int cbUserName = bufToRead.readIntLE(dataOffset);
						dataOffset += 4 + 558;
						if(cbDomain > 2) {
							bufToRead.readUnicodeString(dataOffset, cbDomain - 2);
						}

						dataOffset += cbDomain;
						if(cbUserName > 2) {
							bufToRead.readUnicodeString(dataOffset, cbUserName - 2);
						}
						break;
					}
					// Type 3: flag bit 1 brings a packet whose two length fields must both be 28
					// and whose version must be 1, and its sequence and 16-byte key become the
					// session key; flag bit 2 brings a notification type and data that are
					// printed.
					case 3: {
						LogonResult result = new LogonResult();
						dataOffset += 2;
						int errorsFlags = bufToRead.readIntLE(dataOffset);
						dataOffset += 4;
						if((errorsFlags & 1) != 0) {
							int errorTypeAndLenght = bufToRead.readIntLE(dataOffset);
							dataOffset += 4;
							int sessionKeyBlobLen = bufToRead.readIntLE(dataOffset);
							dataOffset += 4;
							if(sessionKeyBlobLen != errorTypeAndLenght || sessionKeyBlobLen != 28) {
								throw new RdplibException("The ARC_SC_PRIVATE_PACKET structure has incorrect length.");
							}

							int version = bufToRead.readIntLE(dataOffset);
							dataOffset += 4;
							if(version != 1) {
								throw new RdplibException("ARC_SC_PRIVATE_PACKET structure has unsupported version: " + version);
							}

							result.sessionKey = new SessionKey();
							result.sessionKey.sequence = bufToRead.readIntLE(dataOffset);
							dataOffset += 4;
							bufToRead.readBytes(dataOffset, result.sessionKey.sessionKey, 16);
							dataOffset += 16;
						}

						if((errorsFlags & 2) != 0) {
							result.errorInfo = new LogonErrorInfo();
							result.errorInfo.notificationType = bufToRead.readIntLE(dataOffset);
							dataOffset += 4;
							result.errorInfo.notificationData = bufToRead.readIntLE(dataOffset);
						}

						// sessionKey is replaced even when bit 1 was clear, so a type 3 without
						// the packet leaves it null and the next client info sends credentials.
						this.sessionKey = result.sessionKey;
						if(result.errorInfo != null) {
							System.out.println("TS_LOGON_ERRORS_INFO received with ErrorNotificationType="
									+ result.errorInfo.notificationType + ", ErrorNotificationData=" + result.errorInfo.notificationData);
						}
						break;
					}
					default:
						break;
					}
					break;
				}
				// Only here does state become RUNNING, after which sendPdu and sendDataBlock send;
				// a NegotiationRunnable is posted to the client.
				case 40:
					this.state = ConnectionState.RUNNING;
					this.client.postTask(new NegotiationRunnable(this));
					break;
				case 41:
					System.out.println("Received Set Keyboard Indicators PDU");
					break;
				case 45:
					System.out.println("Received Set Keyboard IME Status PDU");
					break;
				// Error code 0 is ignored; any other value ends processing with an exception
				// carrying its text, and codes without text give their hex value, so 4660 yields
				// "Error code: 0x1234".
				case 47: {
					int error = bufToRead.readIntLE(offsetArr[0]);
					if(error > 0) {
						String errorMsg;
						switch(error) {
						case 1:
							errorMsg = "The disconnection was initiated by an administrative tool on the server in another session.";
							break;
						case 2:
							errorMsg = "The disconnection was due to a forced logoff initiated by an administrative tool on the server in another session.";
							break;
						case 3:
							errorMsg = "The idle session limit timer on the server has elapsed.";
							break;
						case 4:
							errorMsg = "The active session limit timer on the server has elapsed.";
							break;
						case 5:
							errorMsg = "Another user connected to the server, forcing the disconnection of the current connection.";
							break;
						case 6:
							errorMsg = "The server ran out of available memory resources.";
							break;
						case 7:
							errorMsg = "The server denied the connection.";
							break;
						case 9:
							errorMsg = "The user cannot connect to the server due to insufficient access privileges.";
							break;
						case 10:
							errorMsg = "The server does not accept saved user credentials and requires that the user enter their credentials for each connection.";
							break;
						case 11:
							errorMsg = "The disconnection was initiated by an administrative tool on the server running in the user's session.";
							break;
						case 256:
							errorMsg = "An internal error has occurred in the Terminal Services licensing component.";
							break;
						case 257:
							errorMsg = " A Terminal Server License Server ([MS-RDPELE] section 1.1) could not be found to provide a license.";
							break;
						case 258:
							errorMsg = "There are no Client Access Licenses ([MS-RDPELE] section 1.1) available for the target remote computer.";
							break;
						case 259:
							errorMsg = "The remote computer received an invalid licensing message from the client.";
							break;
						case 260:
							errorMsg = "The Client Access License ([MS-RDPELE] section 1.1) stored by the client has been modified.";
							break;
						case 261:
							errorMsg = "The Client Access License ([MS-RDPELE] section 1.1) stored by the client is in an invalid format";
							break;
						case 262:
							errorMsg = "Network problems have caused the licensing protocol ([MS-RDPELE] section 1.3.3 ) to be terminated.";
							break;
						case 263:
							errorMsg = "The client prematurely ended the licensing protocol ([MS-RDPELE] section 1.3.3).";
							break;
						case 264:
							errorMsg = "A licensing message ([MS-RDPELE] sections 2.2 and 5.1) was incorrectly encrypted.";
							break;
						case 265:
							errorMsg = "The Client Access License ([MS-RDPELE] section 1.1) stored by the client could not be upgraded or renewed.";
							break;
						case 266:
							errorMsg = "The remote computer is not licensed to accept remote connections RDP specific codes";
							break;
						case 768:
							errorMsg = "Remote Assistance session is already in progress.";
							break;
						case 4297:
							errorMsg = "Unknown pduType2 field in a received Share Data Header (section 2.2.8.1.1.1.2).";
							break;
						case 4298:
							errorMsg = "Unknown pduType field in a received Share Control Header (section 2.2.8.1.1.1.1).";
							break;
						case 4299:
							errorMsg = "An out-of-sequence Slow-Path Data PDU (section 2.2.8.1.1.1.1) has been received.";
							break;
						case 4301:
							errorMsg = "An out-of-sequence Slow-Path Non-Data PDU (section 2.2.8.1.1.1.1) has been received.";
							break;
						case 4302:
							errorMsg = "A Control PDU (sections 2.2.1.15 and 2.2.1.16) has been received with an invalid action field.";
							break;
						case 4303:
							errorMsg = "One of the following has occured:\n-A Slow-Path Input Event (section 2.2.8.1.1.3.1.1) has been received with an invalid messageType field. \n-A Fast-Path Input Event (section 2.2.8.1.2.2) has been received with an invalid eventCode field.";
							break;
						case 4304:
							errorMsg = "One of the following has occured:\n-A Slow-Path Mouse Event (section 2.2.8.1.1.3.1.1.3) or Extended Mouse Event (section 2.2.8.1.1.3.1.1.4) has been received with an invalid pointerFlags field. \n-A Fast-Path Mouse Event (section 2.2.8.1.2.2.3) or Fast-Path Extended Mouse Event (section 2.2.8.1.2.2.4) has been received with an invalid pointerFlags field. ";
							break;
						case 4305:
							errorMsg = "An invalid Refresh Rect PDU (section 2.2.11.2) has been received.";
							break;
						case 4306:
							errorMsg = "The server failed to construct the GCC Conference Create Response user data (section 2.2.1.4).";
							break;
						case 4307:
							errorMsg = "Processing during the Channel Connection phase of the RDP Connection Sequence (section 1.3.1.1) has failed.";
							break;
						case 4308:
							errorMsg = "A Confirm Active PDU (section 2.2.1.13.2) was received from the client with an invalid shareId field.";
							break;
						case 4309:
							errorMsg = "A Confirm Active PDU (section 2.2.1.13.2) was received from the client with an invalid originatorId field.";
							break;
						case 4314:
							errorMsg = "There is not enough data to process a Persistent Key List PDU (section 2.2.1.17).";
							break;
						case 4315:
							errorMsg = "A Persistent Key List PDU (section 2.2.1.17) marked as PERSIST_PDU_FIRST (0x01) was received after the reception of a prior Persistent Key List PDU also marked as PERSIST_PDU_FIRST.";
							break;
						case 4316:
							errorMsg = "A Persistent Key List PDU (section 2.2.1.17) was received which specified a total number of bitmap cache entries larger than 262144.";
							break;
						case 4317:
							errorMsg = "A Persistent Key List PDU (section 2.2.1.17) was received which specified an invalid total number of keys for a bitmap cache (the umber of entries that can be stored within each bitmap cache is specified in the Revision 1 or 2 Bitmap Cache Capability Set (section 2.2.7.1.4) that is sent from client to server). ";
							break;
						case 4318:
							errorMsg = "There is not enough data to process Input Event PDU Data (section 2.2.8.1.1.3.1) or a Fast-Path Input Event PDU (section 2.2.8.1.2). ";
							break;
						case 4319:
							errorMsg = "There is not enough data to process the shareDataHeader, NumInfoBlocks, Pad1 and Pad2 fields of the Bitmap Cache Error PDU Data ([MS-RDPEGDI] section 2.2.2.3.1.1). ";
							break;
						case 4320:
							errorMsg = "One of the following has occured:\n-The dataSignature field of the Fast-Path Input Event PDU (section 2.2.8.1.2) does not contain enough data. \n-The fipsInformation and dataSignature fields of the Fast-Path Input Event PDU (section 2.2.8.1.2) do not contain enough data. ";
							break;
						case 4321:
							errorMsg = "One of the following has occured:\n-There is not enough data in the Client Network Data\t(section 2.2.1.3.4) to read the virtual channel configuration data. \n-There is not enough data to read a complete Channel PDU Header (section 2.2.6.1.1). ";
							break;
						case 4322:
							errorMsg = "One of the following has occured:\n-There is not enough data to process Control PDU Data (section 2.2.1.15.1). \n-There is not enough data to read a complete Share Control Header (section 2.2.8.1.1.1.1). \n-There is not enough data to read a complete Share Data Header (section 2.2.8.1.1.1.2) of a Slow-Path Data PDU (section 2.2.8.1.1.1.1). \n-There is not enough data to process Font List PDU Data (section 2.2.1.18.1).";
							break;
						case 4323:
							errorMsg = "One of the following has occured:\n-There is not enough data to process Suppress Output PDU Data (section 2.2.11.3.1). \n-The allowDisplayUpdates field of the Suppress Output PDU Data (section 2.2.11.3.1) is invalid. ";
							break;
						case 4325:
							errorMsg = "One of the following has occured:\n-There is not enough data to read the shareControlHeader, shareId, originatorId, lengthSourceDescriptor and lengthCombinedCapabilities fields of the Confirm Active PDU Data (section 2.2.1.13.2.1). \n-There is not enough data to read the sourceDescriptor, numberCapabilities, pad2Octets and capabilitySets fields of the Confirm Active PDU Data (section 2.2.1.13.2.1). ";
							break;
						case 4327:
							errorMsg = "There is not enough data to read the capabilitySetType and the lengthCapability fields in a received Capability Set (section 2.2.1.13.1.1.1). ";
							break;
						case 4328:
							errorMsg = "A Capability Set (section 2.2.1.13.1.1.1) has been received with a lengthCapability field that is greater than the total length of the data received. ";
							break;
						case 4329:
							errorMsg = "One of the following has occured:\n-Both the colorPointerCacheSize and pointerCacheSize fields in the Pointer Capability Set (section 2.2.7.1.5) are both set to zero. \n-The pointerCacheSize field in the Pointer Capability Set (section 2.2.7.1.5) is not present, and the colorPointerCacheSize field is set to zero. ";
							break;
						case 4330:
							errorMsg = "The capabilities received from the client in the Confirm Active PDU (section 2.2.1.13.2) were not accepted by the server. ";
							break;
						case 4332:
							errorMsg = "An error occurred while using the bulk compressor (section 3.1.8 and [MS-RDPEGDI] section 3.1.8) to decompress a Virtual Channel PDU (section 2.2.6.1) ";
							break;
						case 4333:
							errorMsg = "An invalid bulk compression package was specified in the flags field of the Channel PDU Header (section 2.2.6.1.1). ";
							break;
						case 4335:
							errorMsg = "An invalid MCS channel ID was specified in the mcsPdu field of the Virtual Channel PDU (section 2.2.6.1). ";
							break;
						case 4336:
							errorMsg = "The client requested more than the maximum allowed 31 static virtual channels in the Client Network Data (section 2.2.1.3.4). ";
							break;
						case 4339:
							errorMsg = "The INFO_RAIL flag (0x00008000) MUST be set in the flags field of the Info Packet (section 2.2.1.11.1.1) as the target remote session has been created to host remote applications.";
							break;
						case 4340:
							errorMsg = "The client sent a Persistent Key List PDU (section 2.2.1.17) without including the prerequisite Revision 2 Bitmap Cache Capability Set (section 2.2.7.1.4.2) in the Confirm Active PDU (section 2.2.1.13.2). ";
							break;
						case 4341:
							errorMsg = "The NumInfoBlocks field in the Bitmap Cache Error PDU Data is inconsistent with the amount of data in the Info field ([MS-RDPEGDI] section 2.2.2.3.1.1).";
							break;
						case 4342:
							errorMsg = "There is not enough data to process an Offscreen Bitmap Cache Error PDU ([MS-RDPEGDI] section 2.2.2.3.2).";
							break;
						case 4343:
							errorMsg = "There is not enough data to process a DrawNineGrid Cache Error PDU ([MS-RDPEGDI] section 2.2.2.3.3).";
							break;
						case 4344:
							errorMsg = "There is not enough data to process a GDI+ Error PDU ([MS-RDPEGDI] section 2.2.2.3.4).";
							break;
						case 4369:
							errorMsg = "There is not enough data to read a Basic Security Header (section 2.2.8.1.1.2.1).";
							break;
						case 4370:
							errorMsg = "There is not enough data to read a Non-FIPS Security Header (section 2.2.8.1.1.2.2) or FIPS Security Header (section 2.2.8.1.1.2.3).";
							break;
						case 4371:
							errorMsg = "There is not enough data to read the basicSecurityHeader and length fields of the Security Exchange PDU Data (section 2.2.1.10.1). ";
							break;
						case 4372:
							errorMsg = "There is not enough data to read the CodePage, flags, cbDomain, cbUserName, cbPassword, cbAlternateShell, cbWorkingDir, Domain, UserName, Password, AlternateShell, and WorkingDir fields in the Info Packet (section 2.2.1.11.1.1).";
							break;
						case 4373:
							errorMsg = "There is not enough data to read the CodePage, flags, cbDomain, cbUserName, cbPassword, cbAlternateShell, and cbWorkingDir fields in the Info Packet (section 2.2.1.11.1.1). ";
							break;
						case 4374:
							errorMsg = "There is not enough data to read the clientAddressFamily and cbClientAddress fields in the Extended Info Packet (section 2.2.1.11.1.1.1). ";
							break;
						case 4375:
							errorMsg = "There is not enough data to read the cbClientAddress field in the Extended Info Packet (section 2.2.1.11.1.1.1). ";
							break;
						case 4376:
							errorMsg = "There is not enough data to read the cbClientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1). ";
							break;
						case 4377:
							errorMsg = "There is not enough data to read the clientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4378:
							errorMsg = "There is not enough data to read the clientTimeZone field in the Extended Info Packet (section 2.2.1.11.1.1.1). ";
							break;
						case 4379:
							errorMsg = "There is not enough data to read the clientSessionId field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4380:
							errorMsg = "There is not enough data to read the performanceFlags field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4381:
							errorMsg = "There is not enough data to read the cbAutoReconnectLen field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4382:
							errorMsg = "There is not enough data to read the autoReconnectCookie field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4383:
							errorMsg = "The cbAutoReconnectLen field in the Extended Info Packet (section 2.2.1.11.1.1.1) contains a value which is larger than the maximum allowed length of \t128 bytes.";
							break;
						case 4384:
							errorMsg = "There is not enough data to read the clientAddressFamily and cbClientAddress fields in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4385:
							errorMsg = "There is not enough data to read the clientAddress field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4386:
							errorMsg = "There is not enough data to read the cbClientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4387:
							errorMsg = "There is not enough data to read the clientDir field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4388:
							errorMsg = "There is not enough data to read the clientTimeZone field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4389:
							errorMsg = "There is not enough data to read the clientSessionId field in the Extended Info Packet (section 2.2.1.11.1.1.1).";
							break;
						case 4390:
							errorMsg = "There is not enough data to read the Client Info PDU Data (section 2.2.1.11.1). ";
							break;
						case 4497:
							errorMsg = "An attempt to update the session keys while using Standard RDP Security mechanisms (section 5.3.7) failed.";
							break;
						case 4498:
							errorMsg = "One of the following has occured:\n-Decryption using Standard RDP Security mechanisms (section 5.3.6) failed. \n-Session key creation using Standard RDP Security mechanisms (section 5.3.5) failed.";
							break;
						case 4499:
							errorMsg = "Encryption using Standard RDP Security mechanisms (section 5.3.6) failed. ";
							break;
						case 4500:
							errorMsg = "Failed to find a usable Encryption Method (section 5.3.2) in the encryptionMethods  field of the Client Security Data (section 2.2.1.4.3).";
							break;
						case 4501:
							errorMsg = "Unencrypted data was encountered in a protocol stream which is meant to be encrypted with Standard RDP Security mechanisms (section 5.3.6).";
							break;
						default:
							errorMsg = "Error code: 0x" + Integer.toHexString(error);
							break;
						}

						throw new RdplibException(errorMsg);
					}
					break;
				}
				// The server asks for credentials again: sessionKey is cleared first so
				// sendClientInfo sends domain, user name and password instead of the HMAC.
				case 50:
					this.sessionKey = null;
					this.sendClientInfo();
					break;
				default:
					throw new RdplibException("Unrecognized data PDU type: " + shareHeader.pduType2);
				}
				break;
			}
			// Control type 10 is parsed into a ConnectionInfo starting 2 bytes past the source id
			// and handed to checkResult.
			case 10: {
				ConnectionInfo info = new ConnectionInfo();
				info.parse(in, pos + 2);
				this.checkResult(info);
				break;
			}
			default:
				throw new RdplibException("Unrecognized RDP PDU type: " + ctlType);
			}

			// Checked between PDUs so a long run can be stopped; Thread.interrupted clears the
			// flag before the exception is thrown.
			if(Thread.interrupted()) {
				throw new InterruptedException();
			}

			pduStart += totalLength;
		}
	}

	/**
	 * Turns a ConnectionInfo whose compressed field is false into an RdplibException carrying a
	 * ServerRedirectRunnable for the client; when it is true nothing happens.
	 */
	public final void checkResult(ConnectionInfo info) throws RdplibException {
		if(!info.compressed) {
			throw new RdplibException(new ServerRedirectRunnable(Objects.requireNonNull(this.client), info));
		}
	}

	/**
	 * Reads the order count after 2 skipped bytes, skips 4 more, then decodes that many orders
	 * back to back, each returning the offset where the next begins.
	 */
	private int processOrders(ReceivingBuffer in, int offset) throws RdplibException {
		offset += 2;
		int count = in.readUShortLE(offset);
		offset += 2 + 2;

		for(int i = 0; i < count; ++i) {
			offset = this.processDrawingOrder(in, offset);
		}

		return offset;
	}

	/**
	 * Decodes one drawing order at start and returns the offset after it. The low 2 bits of the
	 * control byte choose the class: 1 primary, 2 alternate secondary with its type in bits 2 to
	 * 7, 3 secondary; 0 throws.
	 */
	public final int processDrawingOrder(ReceivingBuffer in, int start) throws RdplibException {
		int controlFlags = in.readByte(start);
		int pos = start + 1;
		switch(controlFlags & 3) {
		case 1: {
			if((controlFlags & 8) != 0) {
				this.primaryOrderType = in.readByte(pos);
				++pos;
			}

			int fieldBytes;
			// Each primary type has a fixed number of field-flag bytes: 1, 2 or 3; an unknown type
			// throws.
			switch(this.primaryOrderType) {
			case 0:
			case 2:
			case 7:
			case 8:
			case 10:
			case 11:
			case 15:
			case 20:
			case 22:
			case 25:
				fieldBytes = 1;
				break;
			case 1:
			case 9:
			case 21:
			case 13:
			case 16:
			case 17:
			case 18:
			case 19:
			case 24:
			case 26:
				fieldBytes = 2;
				break;
			case 14:
			case 27:
				fieldBytes = 3;
				break;
			default:
				throw new RdplibException("Received primary drawing order with unrecognized type: " + this.primaryOrderType);
			}

			// Control bits 6 and 7 say how many trailing field bytes were left out as zero; the
			// rest are read little-endian. A 2-byte type with control 0x40 reads one byte, so 0x35
			// gives fields 0x0035.
			int length = fieldBytes - (controlFlags >> 6 & 3);
			int fields = 0;

			for(int i = 0; i < length; ++i) {
				fields |= in.readByte(pos) << (i << 3);
				++pos;
			}

			// Without bit 4 the clip is the whole desktop. With bit 4 and no bit 32 a bounds byte
			// follows: per edge, a low-nibble bit reads an absolute value and the matching
			// high-nibble bit a delta; bit 32 reuses the stored bounds. Right and bottom are
			// inclusive, hence + 1, and a clip missing the desktop collapses to an empty rectangle
			// so nothing draws.
			Rect2 orderClipRect = new Rect2(0, 0, this.desktopWidth, this.desktopHeight);
			if((controlFlags & 4) != 0) {
				if((controlFlags & 32) == 0) {
					ModifierStateSet clip = this.modifierState;
					int boundsFlags = in.readByte(pos);
					++pos;
					if((boundsFlags & 17) != 0) {
						pos = clip.shiftState.readCoord(in, pos, (boundsFlags & 16) != 0);
					}

					if((boundsFlags & 34) != 0) {
						pos = clip.ctrlState.readCoord(in, pos, (boundsFlags & 32) != 0);
					}

					if((boundsFlags & 68) != 0) {
						pos = clip.altState.readCoord(in, pos, (boundsFlags & 64) != 0);
					}

					if((boundsFlags & 136) != 0) {
						pos = clip.winState.readCoord(in, pos, (boundsFlags & 128) != 0);
					}
				}

				if(!orderClipRect.intersectBounds(this.modifierState.shiftState.value, this.modifierState.ctrlState.value,
						this.modifierState.altState.value + 1, this.modifierState.winState.value + 1)) {
					orderClipRect.bottom = 0;
					orderClipRect.top = 0;
					orderClipRect.right = 0;
					orderClipRect.left = 0;
				}
			}

			// Control bit 16 makes coordinate fields deltas from their stored values.
			boolean delta = (controlFlags & 16) != 0;
			switch(this.primaryOrderType) {
			// Bits 0 to 3 are x, y, width and height and bit 4 a single byte; the rectangle runs
			// from x, y to x + width, y + height and draws only where it meets the clip.
			case 0: {
				OrderStateHolder state5 = this.orderStateHolder;
				if(RdpUtils.isBitSet(fields, 0)) {
					pos = state5.primaryBuffer.readCoord(in, pos, delta);
				}

				if(RdpUtils.isBitSet(fields, 1)) {
					pos = state5.secondaryBuffer.readCoord(in, pos, delta);
				}

				if(RdpUtils.isBitSet(fields, 2)) {
					pos = state5.tertiaryBuffer.readCoord(in, pos, delta);
				}

				if(RdpUtils.isBitSet(fields, 3)) {
					pos = state5.quaternaryBuffer.readCoord(in, pos, delta);
				}

				if(RdpUtils.isBitSet(fields, 4)) {
					state5.bufferIndex = in.readByte(pos);
					++pos;
				}

				Rect2 bounds = new Rect2(this.orderStateHolder.primaryBuffer.value, this.orderStateHolder.secondaryBuffer.value,
						this.orderStateHolder.primaryBuffer.value + this.orderStateHolder.tertiaryBuffer.value,
						this.orderStateHolder.secondaryBuffer.value + this.orderStateHolder.quaternaryBuffer.value);
				if(bounds.intersect(orderClipRect)) {
					this.viewport.drawPattern(this.orderStateHolder.bufferIndex, null, 0, null, bounds);
				}
				break;
			}
			// The same rectangle fields come first; deltaState then reads the brush fields,
			// advancing the shared bit counter in count1.
			case 1: {
				MultiOrderState state9 = this.multiOrderState;
				int[] count1 = new int[]{0};
				if(MultiOrderState.isBitSet(fields, count1[0]++)) {
					pos = state9.boundsFields.readCoord(in, pos, delta);
				}

				if(MultiOrderState.isBitSet(fields, count1[0]++)) {
					pos = state9.colorFields.readCoord(in, pos, delta);
				}

				if(MultiOrderState.isBitSet(fields, count1[0]++)) {
					pos = state9.brushFields.readCoord(in, pos, delta);
				}

				if(MultiOrderState.isBitSet(fields, count1[0]++)) {
					pos = state9.coordFields.readCoord(in, pos, delta);
				}

				if(MultiOrderState.isBitSet(fields, count1[0]++)) {
					state9.flags = in.readByte(pos);
					++pos;
				}

				pos = state9.deltaState.readFields(in, pos, fields, count1);
				Rect2 bounds = new Rect2(this.multiOrderState.boundsFields.value, this.multiOrderState.colorFields.value,
						this.multiOrderState.boundsFields.value + this.multiOrderState.brushFields.value,
						this.multiOrderState.colorFields.value + this.multiOrderState.coordFields.value);
				if(!bounds.intersect(orderClipRect)) {
					break;
				}

				// createBrush may take a pattern from brushCache, filled by secondary brush
				// orders.
				PatternOps brush2 = this.multiOrderState.deltaState.createBrush(this.colorDepth, this.palette, this.brushCache);
				this.viewport.drawPattern(this.multiOrderState.flags, null, 0, brush2, bounds);
				break;
			}
			// When clipping moves the left or top edge in, the source point moves by the same
			// amount: destination x 100 clipped to 120 with source x 40 reads from 60.
			case 2: {
				ChannelState state8 = this.channelState;
				if(ChannelState.isBitSet(fields, 0)) {
					pos = state8.pendingA.readCoord(in, pos, delta);
				}

				if(ChannelState.isBitSet(fields, 1)) {
					pos = state8.pendingB.readCoord(in, pos, delta);
				}

				if(ChannelState.isBitSet(fields, 2)) {
					pos = state8.pendingC.readCoord(in, pos, delta);
				}

				if(ChannelState.isBitSet(fields, 3)) {
					pos = state8.pendingD.readCoord(in, pos, delta);
				}

				if(ChannelState.isBitSet(fields, 4)) {
					state8.count = in.readByte(pos);
					++pos;
				}

				if(ChannelState.isBitSet(fields, 5)) {
					pos = state8.pendingE.readCoord(in, pos, delta);
				}

				if(ChannelState.isBitSet(fields, 6)) {
					pos = state8.pendingF.readCoord(in, pos, delta);
				}

				Rect2 bounds = new Rect2(this.channelState.pendingA.value, this.channelState.pendingB.value,
						this.channelState.pendingA.value + this.channelState.pendingC.value,
						this.channelState.pendingB.value + this.channelState.pendingD.value);
				if(bounds.intersect(orderClipRect)) {
					int sourceX = this.channelState.pendingE.value + bounds.left - this.channelState.pendingA.value;
					int sourceY = this.channelState.pendingF.value + bounds.top - this.channelState.pendingB.value;
					this.viewport.fillRect(this.channelState.count, sourceX, sourceY, bounds);
				}
				break;
			}
			// Bits 0, 5, 7 and 8 only skip bytes; bit 9 reads a color that convertPixel turns into
			// one value using colorDepth and the palette. The whole clip rectangle goes to
			// drawBitmap.
			case 9: {
				DrawOrderFieldSet state7 = this.drawOrderFields;
				if(DrawOrderFieldSet.isBitSet(fields, 0)) {
					pos += 2;
				}

				if(DrawOrderFieldSet.isBitSet(fields, 1)) {
					pos = state7.coordFields.readCoord(in, pos, delta);
				}

				if(DrawOrderFieldSet.isBitSet(fields, 2)) {
					pos = state7.colorFields.readCoord(in, pos, delta);
				}

				if(DrawOrderFieldSet.isBitSet(fields, 3)) {
					pos = state7.sizeFields.readCoord(in, pos, delta);
				}

				if(DrawOrderFieldSet.isBitSet(fields, 4)) {
					pos = state7.brushFields.readCoord(in, pos, delta);
				}

				if(DrawOrderFieldSet.isBitSet(fields, 5)) {
					pos += 3;
				}

				if(DrawOrderFieldSet.isBitSet(fields, 6)) {
					state7.fieldFlags = in.readByte(pos);
					++pos;
				}

				if(DrawOrderFieldSet.isBitSet(fields, 7)) {
					++pos;
				}

				if(DrawOrderFieldSet.isBitSet(fields, 8)) {
					++pos;
				}

				pos = DrawOrderFieldSet.isBitSet(fields, 9) ? state7.extraFields.read(in, pos) : pos;
				int color = RdpUtils.convertPixel((byte)this.drawOrderFields.extraFields.redOrPaletteIndex, (byte)this.drawOrderFields.extraFields.green,
						(byte)this.drawOrderFields.extraFields.blue, this.colorDepth, this.palette);
				this.viewport.drawBitmap(this.drawOrderFields.fieldFlags, this.drawOrderFields.coordFields.value,
						this.drawOrderFields.colorFields.value, this.drawOrderFields.sizeFields.value, this.drawOrderFields.brushFields.value,
						color, orderClipRect);
				break;
			}
			// Rectangle fields, then three single-byte color fields converted with convertPixel;
			// nothing draws when the rectangle misses the clip.
			case 10: {
				OrderFieldState state6 = this.orderFieldState;
				if(OrderFieldState.isBitSet(fields, 0)) {
					pos = state6.boundsFields.readCoord(in, pos, delta);
				}

				if(OrderFieldState.isBitSet(fields, 1)) {
					pos = state6.colorFields.readCoord(in, pos, delta);
				}

				if(OrderFieldState.isBitSet(fields, 2)) {
					pos = state6.brushFields.readCoord(in, pos, delta);
				}

				if(OrderFieldState.isBitSet(fields, 3)) {
					pos = state6.coordFields.readCoord(in, pos, delta);
				}

				if(OrderFieldState.isBitSet(fields, 4)) {
					state6.boundsFlags = in.readByte(pos);
					++pos;
				}

				if(OrderFieldState.isBitSet(fields, 5)) {
					state6.colorFlags = in.readByte(pos);
					++pos;
				}

				if(OrderFieldState.isBitSet(fields, 6)) {
					state6.brushFlags = in.readByte(pos);
					++pos;
				}

				Rect2 bounds = new Rect2(this.orderFieldState.boundsFields.value, this.orderFieldState.colorFields.value,
						this.orderFieldState.boundsFields.value + this.orderFieldState.brushFields.value,
						this.orderFieldState.colorFields.value + this.orderFieldState.coordFields.value);
				if(!bounds.intersect(orderClipRect)) {
					break;
				}

				int color = RdpUtils.convertPixel((byte)this.orderFieldState.boundsFlags, (byte)this.orderFieldState.colorFlags,
						(byte)this.orderFieldState.brushFlags, this.colorDepth, this.palette);
				this.viewport.fillArea(bounds, color);
				break;
			}
			// Save Bitmap order: bit 0 is a 4-byte value and bits 1 to 4 inclusive left, top,
			// right and bottom, so 10 to 19 gives a width of 10. The operation byte 0 or 1 picks
			// drawScreenBlit or copyScreenArea; anything else throws.
			case 11: {
				SessionCounters state4 = this.sessionCounters;
				if(RdpUtils.isBitSet(fields, 0)) {
					state4.timestamp = in.readIntLE(pos);
					pos += 4;
				}

				if(RdpUtils.isBitSet(fields, 1)) {
					pos = state4.pendingA.readCoord(in, pos, delta);
				}

				if(RdpUtils.isBitSet(fields, 2)) {
					pos = state4.pendingB.readCoord(in, pos, delta);
				}

				if(RdpUtils.isBitSet(fields, 3)) {
					pos = state4.pendingC.readCoord(in, pos, delta);
				}

				if(RdpUtils.isBitSet(fields, 4)) {
					pos = state4.pendingD.readCoord(in, pos, delta);
				}

				if(RdpUtils.isBitSet(fields, 5)) {
					state4.count = in.readByte(pos);
					++pos;
				}

				int width = this.sessionCounters.pendingC.value - this.sessionCounters.pendingA.value + 1;
				int height = this.sessionCounters.pendingD.value - this.sessionCounters.pendingB.value + 1;
				switch(this.sessionCounters.count) {
				case 0:
					this.viewport.drawScreenBlit(this.sessionCounters.timestamp, this.sessionCounters.pendingA.value,
							this.sessionCounters.pendingB.value, width, height);
					break;
				case 1:
					this.viewport.copyScreenArea(this.sessionCounters.timestamp, this.sessionCounters.pendingA.value,
							this.sessionCounters.pendingB.value, width, height);
					break;
				default:
					throw new RdplibException("Received unexpected operation code in the Save Bitmap Order: " + this.sessionCounters.count);
				}
				break;
			}
			// Types 13 and 14 share one decoder and differ only in the brush fields that
			// memBltWithBrush carries.
			case 13:
				pos = this.processCacheBitmapOrder(in, pos, delta, fields, orderClipRect, this.memBlt);
				break;
			case 14:
				pos = this.processCacheBitmapOrder(in, pos, delta, fields, orderClipRect, this.memBltWithBrush);
				break;
			case 18:
				pos = this.processMultiOpaqueRectOrder(in, pos, delta, fields, orderClipRect);
				break;
			case 19:
				pos = this.glyphOrderBase.readFields(in, pos, delta, fields);
				this.glyphOrderBase.processGlyphOrder(this.viewport, this.glyphCaches, this.glyphCacheTable, this.colorDepth, this.palette,
						orderClipRect);
				break;
			// The fields are read before the order is refused with an exception.
			case 20:
				this.orderDecoder.readFields(in, pos, delta, fields);
				throw new RuntimeException("Polygon SC Order is not supported");
			case 22:
				pos = this.processCacheBitmapV3(in, pos, delta, fields, orderClipRect);
				break;
			case 24:
				pos = this.fastGlyphOrder.readFields(in, pos, delta, fields);
				this.fastGlyphOrder.processGlyphOrder(this.viewport, this.glyphCaches, this.glyphCacheTable, this.colorDepth, this.palette,
						orderClipRect);
				break;
			case 27:
				pos = this.glyphOrder.readFields(in, pos, fields);
				this.glyphOrder.draw(this.viewport, this.glyphCaches, this.glyphCacheTable, this.colorDepth, this.palette, orderClipRect);
				break;
			default:
				System.err.println("Unsupported primary order type: " + this.primaryOrderType);
				throw new RuntimeException();
			}
			break;
		}
		// Alternate secondary orders: types 0 to 10 are refused and only type 11 is decoded.
		case 2: {
			int orderType = controlFlags >> 2 & 63;
			switch(orderType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				throw new RdplibException("Alternate secondary order type " + orderType + " is not supported");
			// Window orders: a 2-byte size that counts the control byte, then 4-byte fieldsPresent
			// whose high bits pick the kind: 0x1000000 window, 0x2000000 notification icon,
			// 0x4000000 desktop, otherwise it throws. Orders are parsed and only logged, and only
			// when DebugConfig.debugEnabled.
			case 11: {
				int orderStart = pos;
				int orderSize = in.readUShortLE(pos);
				pos += 2;
				int fieldsPresent = in.readIntLE(pos);
				pos += 4;
				if((0x1000000 & fieldsPresent) != 0) {
					int windowId = in.readIntLE(pos);
					pos += 4;
					// For a window, 0x40000000 means an icon, 0x80000000 a cached icon, 0x20000000
					// a deletion, and none of these a new or changed window.
					if((0x40000000 & fieldsPresent) != 0) {
						IconWindowOrder iconOrder = new IconWindowOrder();
						iconOrder.isBigIcon = (fieldsPresent & 0x2000) != 0;
						iconOrder.iconInfo = new IconInfo();
						pos = iconOrder.iconInfo.readIconInfo(in, pos);
						if(DebugConfig.debugEnabled) {
							System.out.println("RailEngine.process IconWindowWndAltSecOrder: order=" + iconOrder);
						}
					} else if((0x80000000 & fieldsPresent) != 0) {
						CachedIconWindowOrder cachedIconOrder = new CachedIconWindowOrder();
						cachedIconOrder.isBigIcon = (fieldsPresent & 0x2000) != 0;
						cachedIconOrder.cachedIcon = new CachedIcon();
						pos = cachedIconOrder.cachedIcon.read(in, pos);
						if(DebugConfig.debugEnabled) {
							System.out.println("RailEngine.process CachedIconWindowWndAltSecOrder: order=" + cachedIconOrder);
						}
					} else if((0x20000000 & fieldsPresent) != 0) {
						if(DebugConfig.debugEnabled) {
							System.out.println("RailEngine.onWindowDeleted: windowId=" + windowId);
						}
					} else {
						NewOrExistingWindowOrder windowOrder = new NewOrExistingWindowOrder();
						pos = windowOrder.readFields(in, pos, fieldsPresent);
						if(DebugConfig.debugEnabled) {
							System.out.println("RailEngine.process NewOrExistingWindowWndAltSecOrder: order=" + windowOrder);
						}
					}
				} else if((0x2000000 & fieldsPresent) != 0) {
					int windowId = in.readIntLE(pos);
					pos += 4;
					int notificationIconId = in.readIntLE(pos);
					pos += 4;
					if((0x20000000 & fieldsPresent) != 0) {
						if(DebugConfig.debugEnabled) {
							System.out.println("RailEngine.onNotificationIconDeleted: windowId=" + windowId + ", notificationIconId="
									+ notificationIconId);
						}
					} else {
						NewOrExistingNotifyOrder notifyState = new NewOrExistingNotifyOrder();
						notifyState.isNewWindow = (0x10000000 & fieldsPresent) != 0;
						// Notification fields follow in a fixed order, each only with its bit:
						// version 8, tooltip 1, info tip 2, state 4, then icon and cached icon;
						// text lengths are in bytes.
						if((fieldsPresent & 8) != 0) {
							notifyState.version = in.readIntLE(pos);
							pos += 4;
						}

						if((fieldsPresent & 1) != 0) {
							int textLength = in.readUShortLE(pos);
							pos += 2;
							notifyState.toolTip = in.readUnicodeString(pos, textLength);
							pos += textLength;
						}

						if((fieldsPresent & 2) != 0) {
							notifyState.infoTipTimeout = in.readIntLE(pos);
							pos += 4;
							notifyState.infoTipFlags = in.readIntLE(pos);
							pos += 4;
							int textLength = in.readUShortLE(pos);
							pos += 2;
							notifyState.infoTipText = in.readUnicodeString(pos, textLength);
							pos += textLength;
							int titleLength = in.readUShortLE(pos);
							pos += 2;
							notifyState.infoTipTitle = in.readUnicodeString(pos, titleLength);
							pos += titleLength;
						}

						if((fieldsPresent & 4) != 0) {
							notifyState.state = in.readIntLE(pos);
							pos += 4;
						}

						if((0x40000000 & fieldsPresent) != 0) {
							notifyState.icon = new IconInfo();
							pos = notifyState.icon.readIconInfo(in, pos);
						}

						if((0x80000000 & fieldsPresent) != 0) {
							notifyState.cachedIcon = new CachedIcon();
							pos = notifyState.cachedIcon.read(in, pos);
						}

						if(DebugConfig.debugEnabled) {
							System.out.println("RailEngine.process NewOrExistingNotifyWndAltSecOrder: order=" + notifyState);
						}
					}
				} else {
					if((0x4000000 & fieldsPresent) == 0) {
						System.err.println("RdpLayer.parseWndAltSecOrder: unexpected fieldsPresentFlags value:" + fieldsPresent);
						throw new RuntimeException();
					}

					if((fieldsPresent & 1) != 0) {
						if(DebugConfig.debugEnabled) {
							System.out.println("RailEngine.onDesktopNotMonitored");
						}
					} else {
						DesktopWindowOrder desktopState = new DesktopWindowOrder();
						pos = desktopState.readFields(in, pos, fieldsPresent);
						if(DebugConfig.debugEnabled) {
							System.out.println("RailEngine.process DesktopWndAltSecOrder: order=" + desktopState);
						}
					}
				}

				// Bytes consumed must equal the size minus the control byte: a size of 11 means 10
				// bytes after it, otherwise the order throws.
				if(orderSize - 1 != pos - orderStart) {
					throw new RuntimeException();
				}
				break;
			}
			default:
				throw new RdplibException("Unrecognized alternate secondaty order: " + orderType);
			}
			break;
		}
		// Secondary orders: a 2-byte length, 2 bytes of extra flags handed to the handlers, and a
		// type byte.
		case 3: {
			IntTriple triple = new IntTriple();
			triple.first = in.readUShortLE(pos) + 13;
			pos += 2;
			triple.second = in.readUShortLE(pos);
			pos += 2;
			triple.third = in.readByte(pos);
			++pos;
			switch(triple.third) {
			case 0:
				throw new RdplibException("Bitmap cache revision 1 is not supported");
			case 1:
				pos = this.processColorTableCache(in, pos);
				break;
			case 2:
				throw new RdplibException("Bitmap cache revision 1 is not supported");
			case 3:
				// Bit 0x20 of the extra flags picks the glyph format whose cache id and count sit
				// in the flags. Flags 0x0325 give 0x32 & 15 & 2 = 2, so processGlyphIndexOrder
				// reads 3 glyphs into cache 5.
				if((triple.second >> 4 & 15 & 2) != 0) {
					pos = this.processGlyphIndexOrder(in, pos, triple.second);
					break;
				}
				pos = this.processGlyphCacheOrder(in, pos, triple.second);
				break;
			case 4:
				pos = this.processBitmapCacheOrder(in, pos, false, triple.second);
				break;
			case 5:
				pos = this.processBitmapCacheOrder(in, pos, true, triple.second);
				break;
			case 7: {
				// Brush: index, format, width, height, one skipped byte, data length, then the
				// data that RdpBrush takes from the backing array; indexes of 64 or more are
				// rejected.
				RectInfo brush = new RectInfo();
				brush.index = in.readByte(pos);
				++pos;
				brush.format = in.readByte(pos);
				++pos;
				brush.width = in.readByte(pos);
				++pos;
				brush.height = in.readByte(pos);
				pos += 1 + 1;
				brush.length = in.readByte(pos);
				++pos;
				if(brush.index >= this.brushCache.length) {
					throw new RdplibException("Incorrect brush cache index");
				}

				this.brushCache[brush.index] = new RdpBrush(brush.format, brush.width, brush.height, in.buffer.array(), pos, brush.length);
				pos = brush.length + pos;
				break;
			}
			default:
				throw new RdplibException("Received secondary drawing order with unrecognized type: " + triple.third);
			}
			break;
		}
		default:
			throw new RdplibException("Drawing order with unrecognozed control flags: " + (controlFlags & 3));
		}

		return pos;
	}

	/**
	 * Decodes a CACHE_BITMAP_REV2_ORDER into a cache slot. Flag 2 adds an 8-byte value that is
	 * skipped, flag 1 makes the bitmap square, and the length's first byte carries an extra-byte
	 * count in its top 2 bits: 0x41 then 0x20 give 0x0120, 288 bytes.
	 */
	private int processBitmapCacheOrder(ReceivingBuffer in, int start, boolean compressed, int flags) throws RdplibException {
		CacheBitmapRev2Header header = new CacheBitmapRev2Header(flags);
		if((header.flags & 2) != 0) {
			in.readLongLE(start);
			start += 8;
		}

		int pos = header.width.read(in, start);
		if((header.flags & 1) != 0) {
			header.height.value = header.width.value;
		} else {
			pos = header.height.read(in, pos);
		}

		IntHolder bitmapLength = header.bitmapLength;
		bitmapLength.value = in.readByte(pos);
		++pos;
		int extraBytes = (bitmapLength.value & 192) >> 6;
		bitmapLength.value &= 63;

		for(int i = 0; i < extraBytes; ++i) {
			bitmapLength.value <<= 8;
			bitmapLength.value |= in.readByte(pos);
			++pos;
		}

		int dataStart = header.cacheIndex.read(in, pos);
		// The cache id comes from the flags through the header constructor and must index
		// bitmapCaches.
		if(this.bitmapCaches == null || header.cacheId >= this.bitmapCaches.length) {
			throw new RdplibException("Incorrect cacheId  in CACHE_BITMAP_REV2_ORDER");
		}

		PaletteHeader chunkHeader;
		// Compressed data carries a PaletteHeader unless flag 8 is set; its size, not the bitmap
		// length, then sets where the order ends.
		if(compressed && (header.flags & 8) == 0) {
			chunkHeader = new PaletteHeader();
			dataStart = chunkHeader.readHeader(in, dataStart);
		} else {
			chunkHeader = null;
		}

		int width = header.width.value;
		int height = header.height.value;
		int[] colors = new int[width * height];
		int decodedEnd;
		if(compressed) {
			decodedEnd = this.bitmapDecoder.decodeCompressedBitmap(in.buffer.array(), dataStart, width, height, this.colorDepth, null, colors);
		} else {
			decodedEnd = this.bitmapDecoder.decodeUncompressedBitmap(in.buffer.array(), dataStart, width, height, this.colorDepth, null, colors);
		}

		int end;
		if(chunkHeader != null) {
			end = chunkHeader.size + dataStart;
		} else {
			end = header.bitmapLength.value + dataStart;
		}

		// A gap between the decoder's end and the expected end is only logged; parsing continues
		// from the expected end.
		if(decodedEnd != end) {
			System.err.print("RdpLayer.parseCacheBitmapRev2: Mismatch of offset after bitmap parsing, expected=" + end + ", actual=" + decodedEnd);
		}

		BitmapCacheInfo col = this.bitmapCaches[header.cacheId];
		int depth = this.colorDepth;
		int cacheIndex = header.cacheIndex.value;
		// Flag 16 stores the bitmap in singleEntry instead of a numbered slot, and a MemBlt with
		// cache index 32767 reads it back. Each entry keeps the pixels, the color depth at decode
		// time as mode, and the width as its row stride in offset.
		boolean noCacheFlag = (header.flags & 16) != 0;
		if(!noCacheFlag) {
			if(cacheIndex < 0 || cacheIndex >= col.entries.length) {
				throw new RdplibException("Incorrect cacheIndex in CACHE_BITMAP_REV2_ORDER: " + cacheIndex);
			}

			if(col.entries[cacheIndex] == null) {
				col.entries[cacheIndex] = new PixelTransform();
			}

			col.entries[cacheIndex].pixels = colors;
			col.entries[cacheIndex].mode = depth;
			col.entries[cacheIndex].offset = width;
		} else {
			if(col.singleEntry == null) {
				col.singleEntry = new PixelTransform();
			}

			col.singleEntry.pixels = colors;
			col.singleEntry.mode = depth;
			col.singleEntry.offset = width;
		}

		return end;
	}

	/**
	 * Reads a cache id byte and a glyph count byte, then that many BitmapHeaderV1 glyphs into the
	 * cache. With flag 0x10, 2 bytes per glyph follow and are skipped, so 3 glyphs skip 6 bytes.
	 */
	private int processGlyphCacheOrder(ReceivingBuffer in, int start, int flags) throws RdplibException {
		int pos = start;
		int cacheId = in.readByte(start);
		++pos;
		if(cacheId >= this.glyphCaches.length) {
			throw new RdplibException("Out of bounds glyph cache id:" + cacheId);
		} else {
			GlyphCache cache = this.glyphCaches[cacheId];
			int glyphsCount = in.readByte(pos);
			++pos;

			for(int i = 0; i < glyphsCount; ++i) {
				BitmapHeaderV1 glyphDecoder = new BitmapHeaderV1();
				pos = glyphDecoder.readHeader(in, pos);
				cache.put(glyphDecoder);
			}

			if((flags >> 4 & 15 & 1) != 0) {
				pos += glyphsCount << 1;
			}

			return pos;
		}
	}

	/**
	 * Like processGlyphCacheOrder, but the cache id (low 4 bits) and count (bits 8 to 15) come
	 * from the flags and glyphs use BitmapHeaderV2.
	 */
	private int processGlyphIndexOrder(ReceivingBuffer in, int offset, int flags) throws RdplibException {
		int cacheId = flags & 15;
		if(cacheId >= this.glyphCaches.length) {
			throw new RdplibException("Out of bounds glyph cache id:" + cacheId);
		} else {
			GlyphCache cache = this.glyphCaches[cacheId];
			int glyphsCount = flags >> 8 & 255;

			for(int i = 0; i < glyphsCount; ++i) {
				BitmapHeaderV2 glyph = new BitmapHeaderV2();
				offset = glyph.readHeader(in, offset);
				cache.put(glyph);
			}

			if((flags >> 4 & 15 & 1) != 0) {
				offset += glyphsCount << 1;
			}

			return offset;
		}
	}

	/**
	 * Caches one color table: an index byte, a count that must be 256, then 4 bytes per color
	 * whose first three form b0 | b1 << 8 | b2 << 16 while the fourth is skipped; 0x10, 0x20, 0x30
	 * give 0x302010.
	 */
	private int processColorTableCache(ReceivingBuffer in, int offset) throws RdplibException {
		int cacheIndex = in.readByte(offset);
		offset += 1;
		int colors = in.readUShortLE(offset);
		offset += 2;
		if(256 != colors) {
			throw new RdplibException("Incorrect number of entries in the color table being cached");
		} else if(cacheIndex >= this.colorTableCache.length) {
			throw new RdplibException("Incorrect color table cache index");
		} else {
			ColorTable cache = this.colorTableCache[cacheIndex];
			if(cache == null) {
				cache = new ColorTable();
				this.colorTableCache[cacheIndex] = cache;
			}

			for(int i = 0; i < cache.colors.length; ++i) {
				cache.colors[i] = in.readByte(offset);
				++offset;
				cache.colors[i] = cache.colors[i] | in.readByte(offset) << 8;
				++offset;
				cache.colors[i] = cache.colors[i] | in.readByte(offset) << 16;
				offset += 1 + 1;
			}

			return offset;
		}
	}

	/**
	 * Decodes a MemBlt-style order into the given state object and copies cached pixels to the
	 * viewport. Field bits are consumed in sequence through counter, so the brush fields of
	 * memBltWithBrush take bits between ySrc and cacheIndex and move where the cacheIndex bit
	 * sits.
	 */
	private int processCacheBitmapOrder(ReceivingBuffer in, int offset, boolean delta, int flags, Rect2 rect, MemBltOrderData order) throws RdplibException {
		int[] counter = new int[]{0};
		if(RdpUtils.isBitSet(flags, counter[0]++)) {
			order.cacheId = in.readByte(offset);
			offset += 1;
			order.colorTableIndex = in.readByte(offset);
			offset += 1;
		}

		if(RdpUtils.isBitSet(flags, counter[0]++)) {
			offset = order.left.readCoord(in, offset, delta);
		}

		if(RdpUtils.isBitSet(flags, counter[0]++)) {
			offset = order.top.readCoord(in, offset, delta);
		}

		if(RdpUtils.isBitSet(flags, counter[0]++)) {
			offset = order.width.readCoord(in, offset, delta);
		}

		if(RdpUtils.isBitSet(flags, counter[0]++)) {
			offset = order.height.readCoord(in, offset, delta);
		}

		if(RdpUtils.isBitSet(flags, counter[0]++)) {
			order.rop3 = in.readByte(offset);
			offset += 1;
		}

		if(RdpUtils.isBitSet(flags, counter[0]++)) {
			offset = order.xSrc.readCoord(in, offset, delta);
		}

		if(RdpUtils.isBitSet(flags, counter[0]++)) {
			offset = order.ySrc.readCoord(in, offset, delta);
		}

		if(order.brushInfo != null) {
			offset = order.brushInfo.readFields(in, offset, flags, counter);
		}

		if(RdpUtils.isBitSet(flags, counter[0]++)) {
			order.cacheIndex = in.readUShortLE(offset);
			offset += 2;
		}

		Rect2 bounds = new Rect2(order.left.value, order.top.value, order.left.value + order.width.value, order.top.value + order.height.value);
		// Nothing is looked up when the rectangle misses the clip; cache id 255 and unknown ids
		// throw, and an empty entry is logged and skipped.
		if(!bounds.intersect(rect)) {
			return offset;
		} else if(order.cacheId == 255) {
			throw new RdplibException("Offscreen bitmap cache is not implemented");
		} else if(order.cacheId >= this.bitmapCaches.length) {
			throw new RdplibException("Incorrect bitmap cache id: " + order.cacheId);
		} else {
			BitmapCacheInfo cache = this.bitmapCaches[order.cacheId];
			PixelTransform entry;
			if(order.cacheIndex == 32767) {
				entry = cache.singleEntry;
			} else {
				if(order.cacheIndex >= cache.entries.length) {
					throw new RdplibException("Failed to get bitmap cache entry, index out of upper bound ");
				}

				entry = cache.entries[order.cacheIndex];
			}

			if(entry == null) {
				System.err.println("RdpLayer.parseOrderMemBlt: bitmap cache entry is null, cache id=" + order.cacheId + ", cache index=" + order.cacheIndex);
			} else {
				int[] table = null;
				// Entries decoded at depth 8 are mapped through the cached color table named by
				// colorTableIndex.
				boolean isPalletized = 8 == entry.mode;
				if(isPalletized) {
					if(order.colorTableIndex >= this.colorTableCache.length) {
						throw new RdplibException("Incorrect color table index");
					}

					table = this.colorTableCache[order.colorTableIndex].colors;
				}

				// The source point shifts with any clipping of the left and top edges.
				int sourceX = order.xSrc.value + (bounds.left - order.left.value);
				int sourceY = order.ySrc.value + (bounds.top - order.top.value);
				int[] pixels = entry.transform(table);
				int start;
				// When the entry's stride equals the drawn width, the whole array goes through
				// with a row start offset; otherwise the visible window is copied row by row.
				// Stride 64, a 10 by 5 area and source 3, 2: row i comes from (2 + i) * 64 + 3,
				// ten values each, into a 50-value array.
				if(entry.offset == bounds.width()) {
					start = sourceY * entry.offset;
				} else {
					int newWidth = bounds.width();
					int newHeight = bounds.height();
					int[] newPixels = new int[newWidth * newHeight];
					start = 0;

					for(int i = 0; i < newHeight; ++i) {
						System.arraycopy(pixels, (sourceY + i) * entry.offset + sourceX, newPixels, newWidth * i, newWidth);
					}

					pixels = newPixels;
				}

				PatternOps brush = order.brushInfo != null ? order.brushInfo.createBrush(this.colorDepth, table, this.brushCache) : null;
				this.viewport.drawPattern(order.rop3, pixels, start, brush, bounds);
			}

			return offset;
		}
	}

	/**
	 * Multi-rectangle fill: bits 0 to 3 are an outer rectangle, bits 4 to 6 the three color bytes,
	 * bit 7 the rectangle count and bit 8 the encoded rectangles. Every rectangle in brushInfo is
	 * filled with the one color where it meets the clip, including rectangles from an earlier
	 * order when bit 8 is absent.
	 */
	private int processMultiOpaqueRectOrder(ReceivingBuffer in, int start, boolean delta, int flags, Rect2 rect) throws RdplibException {
		int pos = start;
		PrimaryOrderState state = this.primaryOrderState;
		if(RdpUtils.isBitSet(flags, 0)) {
			pos = state.coordFields.readCoord(in, pos, delta);
		}

		if(RdpUtils.isBitSet(flags, 1)) {
			pos = state.colorFields.readCoord(in, pos, delta);
		}

		if(RdpUtils.isBitSet(flags, 2)) {
			pos = state.brushFields.readCoord(in, pos, delta);
		}

		if(RdpUtils.isBitSet(flags, 3)) {
			pos = state.extraFields.readCoord(in, pos, delta);
		}

		if(RdpUtils.isBitSet(flags, 4)) {
			state.colorTableIndex = in.readByte(pos);
			++pos;
		}

		if(RdpUtils.isBitSet(flags, 5)) {
			state.cacheFlags = in.readByte(pos);
			++pos;
		}

		if(RdpUtils.isBitSet(flags, 6)) {
			state.cacheIndex = in.readByte(pos);
			++pos;
		}

		if(RdpUtils.isBitSet(flags, 7)) {
			state.cacheSize = in.readByte(pos);
			++pos;
		}

		if(RdpUtils.isBitSet(flags, 8)) {
			// SizedIntField(2) reads a length and returns where the zero-bits bytes start.
			int zeroBitsStart = new SizedIntField(2).read(in, pos);
			state.brushInfo = new PixelBuffer(state.cacheSize);
			PixelBuffer totalX = state.brushInfo;
			// buffer.length / 4 is the rectangle count, and each rectangle uses 4 bits, two
			// rectangles per byte: 3 rectangles need (3 + 1) / 2 = 2 bytes.
			int zeroBitsLength = (totalX.buffer.length / 4 + 1) / 2;
			// the coordinate deltas follow the zero-bits bytes
			pos = zeroBitsStart + zeroBitsLength;
			int[] values = new int[1];
			int writeOffset = 0;

			for(int i = 0; i < zeroBitsLength; ++i) {
				int controlByte = in.readByte(zeroBitsStart + i);

				for(int j = 0; j < 8 && writeOffset < totalX.buffer.length; ++writeOffset, ++j) {
					// Each value starts as the same field of the previous rectangle, 0 for the
					// first. A clear bit, read from the top bit down, means a value follows: left
					// and top add it as a delta, width and height take it as is. Previous left 10
					// and a delta of 5 give 15.
					totalX.buffer[writeOffset] = writeOffset < 4 ? 0 : totalX.buffer[writeOffset - 4];
					if((1 << 7 - j & controlByte) == 0) {
						values[0] = 0;
						pos = RdpUtils.readCompressedInt(in, pos, values);
						if(writeOffset % 4 <= 1) {
							totalX.buffer[writeOffset] += values[0];
						} else {
							totalX.buffer[writeOffset] = values[0];
						}
					}
				}
			}
		}

		int color = RdpUtils.convertPixel((byte)this.primaryOrderState.colorTableIndex, (byte)this.primaryOrderState.cacheFlags,
				(byte)this.primaryOrderState.cacheIndex, this.colorDepth, this.palette);
		Rect2 bounds = new Rect2();

		for(int i = 0; i < this.primaryOrderState.brushInfo.buffer.length / 4; ++i) {
			bounds.left = this.primaryOrderState.brushInfo.buffer[i << 2];
			bounds.top = this.primaryOrderState.brushInfo.buffer[(i << 2) + 1];
			bounds.right = bounds.left + this.primaryOrderState.brushInfo.buffer[(i << 2) + 2];
			bounds.bottom = bounds.top + this.primaryOrderState.brushInfo.buffer[(i << 2) + 3];
			if(!bounds.intersect(rect)) {
				continue;
			}

			this.viewport.fillArea(bounds, color);
		}

		return pos;
	}

	/**
	 * Decodes a list of bitmap rectangles and hands each to the viewport with the continuation
	 * flag the decoder sets. Each rectangle's bpp overwrites colorDepth, which every later order
	 * uses for colors. Compressed data without flag 1024 has a PaletteHeader whose size sets the
	 * end, otherwise dataLength does; a mismatch with the decoder's end is only logged.
	 */
	public final int processBitmapUpdate(ReceivingBuffer in, int start) throws RdplibException {
		int numUpdates = in.readUShortLE(start);
		int pos = start + 2;

		for(int i = 0; i < numUpdates; ++i) {
			BitmapUpdateBlock bmpud = new BitmapUpdateBlock();
			bmpud.left = in.readUShortLE(pos);
			pos += 2;
			bmpud.top = in.readUShortLE(pos);
			pos += 2;
			bmpud.right = in.readUShortLE(pos);
			pos += 2;
			bmpud.bottom = in.readUShortLE(pos);
			pos += 2;
			bmpud.width = in.readUShortLE(pos);
			pos += 2;
			bmpud.height = in.readUShortLE(pos);
			pos += 2;
			bmpud.bpp = in.readUShortLE(pos);
			pos += 2;
			int flags = in.readUShortLE(pos);
			pos += 2;
			bmpud.compressed = (flags & 1) != 0;
			bmpud.dataLength = in.readUShortLE(pos);
			pos += 2;
			if(bmpud.compressed && (flags & 1024) == 0) {
				bmpud.paletteHeader = new PaletteHeader();
				pos = bmpud.paletteHeader.readHeader(in, pos);
			}

			this.colorDepth = bmpud.bpp;
			int[] colors = new int[bmpud.width * bmpud.height];
			boolean[] continuation = new boolean[]{false};
			int decodedEnd;
			if(bmpud.compressed) {
				decodedEnd = this.bitmapDecoder.decodeCompressedBitmap(in.buffer.array(), pos, bmpud.width, bmpud.height, this.colorDepth, continuation, colors);
			} else {
				decodedEnd = this.bitmapDecoder.decodeUncompressedBitmap(in.buffer.array(), pos, bmpud.width, bmpud.height, this.colorDepth, continuation, colors);
			}

			if(bmpud.paletteHeader != null) {
				pos = bmpud.paletteHeader.size + pos;
			} else {
				pos = bmpud.dataLength + pos;
			}

			if(decodedEnd != pos) {
				System.err.print("RdpLayer.parseBitmapUpdate: Mismatch of offset after bitmap parsing, expected=" + pos + ", actual=" + decodedEnd);
			}

			// At depth 8 the decoded values are palette indexes, mapped to colors in place.
			if(8 == this.colorDepth) {
				RdpUtils.applyPalette(this.palette, colors, colors);
			}

			this.viewport.putPixels(colors, bmpud, continuation[0]);
		}

		return pos;
	}

	/**
	 * Replaces the palette: 2 skipped bytes, a count that must be 256, then 3 bytes per color
	 * packed as red << 16 | green << 8 | blue, so 0x12, 0x34, 0x56 give 0x123456.
	 */
	public final int processPalette(ReceivingBuffer in, int start) throws RdplibException {
		int pos = start + 2;
		int colors = in.readIntLE(pos);
		pos += 4;
		if(this.palette.length != colors) {
			throw new RdplibException("Incorrect number of collors in a palette: " + colors);
		} else {
			for(int i = 0; i < this.palette.length; ++i) {
				int red = in.readByte(pos);
				++pos;
				int green = in.readByte(pos);
				++pos;
				int blue = in.readByte(pos);
				++pos;
				this.palette[i] = red << 16 | green << 8 | blue;
			}

			return pos;
		}
	}

	/**
	 * Reads a pointer bitmap, checks its cache index against the 32 slots, decodes it at a fixed
	 * 24 bits per pixel into that slot's PixelDecoder, creating it on first use, and makes it
	 * current.
	 */
	public final int processColorPointer(ReceivingBuffer in, int start) throws RdplibException {
		BitmapData bmpdat = new BitmapData();
		int pos = bmpdat.readBitmap(in, start);
		if(bmpdat.bitmapFlags < 0 || bmpdat.bitmapFlags >= this.pixelDecoders.length) {
			throw new RdplibException("Incorrect pointer cache index: " + bmpdat.bitmapFlags);
		}

		PixelDecoder decoder = this.pixelDecoders[bmpdat.bitmapFlags];
		if(decoder == null) {
			decoder = new PixelDecoder();
			this.pixelDecoders[bmpdat.bitmapFlags] = decoder;
		}

		decoder.decodePixels(bmpdat, 24, this.palette);
		this.currentDecoder = decoder;
		this.viewport.invalidate();
		return pos;
	}

	/**
	 * Same as processColorPointer except that the depth comes from a leading 2-byte field.
	 */
	public final int processNewPointer(ReceivingBuffer in, int start) throws RdplibException {
		UpdateBuffer cbmp = new UpdateBuffer();
		cbmp.length = in.readUShortLE(start);
		int pos = cbmp.buffer.readBitmap(in, start + 2);
		if(cbmp.buffer.bitmapFlags < 0 || cbmp.buffer.bitmapFlags >= this.pixelDecoders.length) {
			throw new RdplibException("Incorrect pointer cache index: " + cbmp.buffer.bitmapFlags);
		}

		PixelDecoder decoder = this.pixelDecoders[cbmp.buffer.bitmapFlags];
		if(decoder == null) {
			decoder = new PixelDecoder();
			this.pixelDecoders[cbmp.buffer.bitmapFlags] = decoder;
		}

		decoder.decodePixels(cbmp.buffer, cbmp.length, this.palette);
		this.currentDecoder = decoder;
		this.viewport.invalidate();
		return pos;
	}

	/**
	 * An index outside the cache, or an empty slot, sets the pointer to null instead of throwing.
	 */
	public final int processCachedPointer(ReceivingBuffer in, int start) {
		int cacheIndex = in.readUShortLE(start);
		this.currentDecoder = cacheIndex >= 0 && cacheIndex < this.pixelDecoders.length ? this.pixelDecoders[cacheIndex] : null;
		this.viewport.invalidate();
		return start + 2;
	}

	public final void clearPointer() {
		this.currentDecoder = null;
		this.viewport.invalidate();
	}

	/**
	 * Decodes a line-list order: bits 0 and 1 are a start point, bit 2 a byte passed to
	 * drawBitmap, bit 3 skips 2 bytes, bit 4 a color, bit 5 the point count and bit 6 the encoded
	 * points. Each decoded pair is added to the start point and joined to the previous point:
	 * start 10, 10 with pairs 5, 0 and 5, 5 draws 10,10 to 15,10 and 15,10 to 15,15.
	 */
	private int processCacheBitmapV3(ReceivingBuffer in, int offset, boolean delta, int flags, Rect2 rect) throws RdplibException {
		int pos = offset;
		OrderState state = this.orderState;
		if(RdpUtils.isBitSet(flags, 0)) {
			pos = state.primary.readCoord(in, pos, delta);
		}

		if(RdpUtils.isBitSet(flags, 1)) {
			pos = state.secondary.readCoord(in, pos, delta);
		}

		if(RdpUtils.isBitSet(flags, 2)) {
			state.flags = in.readByte(pos);
			++pos;
		}

		if(RdpUtils.isBitSet(flags, 3)) {
			pos += 2;
		}

		if(RdpUtils.isBitSet(flags, 4)) {
			pos = state.extra.read(in, pos);
		}

		if(RdpUtils.isBitSet(flags, 5)) {
			state.count = in.readByte(pos);
			++pos;
		}

		if(RdpUtils.isBitSet(flags, 6)) {
			// encCellsLen holds the encoded byte count, and pos skips that many bytes whatever
			// decodeRuns reads.
			SizedIntField encCellsLen = new SizedIntField(1);
			int dataStart = encCellsLen.read(in, pos);
			state.table = new ColorRunDecoder(state.count);
			state.table.decodeRuns(in, dataStart);
			pos = dataStart + encCellsLen.value;
		}

		int color = RdpUtils.convertPixel((byte)this.orderState.extra.redOrPaletteIndex, (byte)this.orderState.extra.green, (byte)this.orderState.extra.blue, this.colorDepth, this.palette);
		int previousX = this.orderState.primary.value;
		int previousY = this.orderState.secondary.value;

		for(int i = 0; i < this.orderState.table.values.length; i += 2) {
			int currX = this.orderState.primary.value + this.orderState.table.values[i];
			int currY = this.orderState.secondary.value + this.orderState.table.values[i + 1];
			this.viewport.drawBitmap(this.orderState.flags, previousX, previousY, currX, currY, color, rect);
			previousY = currY;
			previousX = currX;
		}

		return pos;
	}

	/**
	 * Moves the cursor to the server's position; when setPosition returns true the viewport is
	 * moved as well.
	 */
	public final int processPointerPosition(ReceivingBuffer in, int offset) {
		ShortPair pointerSaveOrder = new ShortPair();
		int pos = pointerSaveOrder.read(in, offset);
		if(this.cursor.setPosition(pointerSaveOrder.first, pointerSaveOrder.second)) {
			this.viewport.moveViewport(false);
		}

		return pos;
	}

	/**
	 * Sends a left button event at the cursor: bit 0x1000 marks the button and 0x8000 a press, so
	 * down sends 0x9000 and up 0x1000. Fast path packs x, y and flags into CacheCapability fields,
	 * otherwise an ExtendedPduWrapper goes through sendPdu; either path sends nothing unless
	 * RUNNING.
	 */
	public final void sendLeftButton(boolean down) throws RdplibException, InterruptedException {
		Point point = this.cursor.getPosition();
		int flags = (down ? 32768 : 0) | 4096;
		if(this.fastPathEnabled) {
			CacheCapability header = new CacheCapability();
			header.cellSize = point.x;
			header.cellCount = point.y;
			header.totalSize = flags;
			this.sendDataBlock(header);
		} else {
			this.sendPdu(new ExtendedPduWrapper(point.x, point.y, flags));
		}

	}

	/**
	 * Same as sendLeftButton with button bit 0x2000, so a press sends 0xA000.
	 */
	public final void sendRightButton(boolean down) throws RdplibException, InterruptedException {
		Point point = this.cursor.getPosition();
		int flags = (down ? 32768 : 0) | 8192;
		if(this.fastPathEnabled) {
			CacheCapability header = new CacheCapability();
			header.cellSize = point.x;
			header.cellCount = point.y;
			header.totalSize = flags;
			this.sendDataBlock(header);
		} else {
			this.sendPdu(new ExtendedPduWrapper(point.x, point.y, flags));
		}

	}
}
