/*
 * Walks a buffer holding one or more fast path updates. It first decrypts the buffer through the
 * license session when needed, then decompresses each update through the security layer and
 * dispatches it to the drawing listener. Fragmented updates are copied into a reassembly buffer
 * that persists across calls in fragmentBuffer and fragmentOffset, and are dispatched only once
 * the last fragment arrives. The listener field must be assigned before processFastPath runs,
 * because the constructor leaves it null. fragmentSize must also cover a whole reassembled update
 * before a first fragment arrives.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.lang.ref.WeakReference;

/*
 * This adapter implements processing of Fast Path updates. Update data is
 * eventually passed to the appropriate RdpLayer method to produce drawing commands.
 * Fragmentation is processed here.
 */
public final class FastPathUpdateProcessor {
	/**
	 * Reader over fragmentBuffer, replaced only when that buffer is reallocated.
	 */
	private ReceivingBuffer fragmentReader;
	private byte[] fragmentBuffer;
	/**
	 * Capacity given to the reassembly buffer when a first fragment arrives; appendFragment throws
	 * if the fragments add up to more than this.
	 */
	public int fragmentSize = 0;
	public WeakReference<LicenseSecurity> session;
	public WeakReference<RdpLayer> listener;
	public final WeakReference<TpktLayer> updateSink;
	private final WeakReference securityLayer;
	/**
	 * Bytes appended since the last first fragment, which becomes the length of the reassembled
	 * update.
	 */
	private int fragmentOffset = 0;

	public FastPathUpdateProcessor(final LicenseSecurity session,
			final SecurityLayer securityLayer,
			final TpktLayer updateSink) {
		this.session = new WeakReference(session);
		this.securityLayer = new WeakReference(securityLayer);
		this.updateSink = new WeakReference(updateSink);
	}

	/*
	 * Each update starts with a header byte holding the update code, the
	 * fragmentation state and whether a compression flags byte follows.
	 */
	public final void processFastPath(ReceivingBuffer reader, int updateOffset, final int updateLength, final boolean encrypted)
			throws RdplibException, InterruptedException {
		final LicenseSecurity session = (LicenseSecurity) this.session.get();
		final RdpLayer listener = (RdpLayer) this.listener.get();
		final SecurityLayer securityLayer = (SecurityLayer) this.securityLayer.get();
		if (4 == session.getEncryptionLevel()) // FIPS
			throw new RdplibException("FIPS level encryption is not currently supported.");
		// An encrypted update begins with an 8-byte signature that is skipped and not decrypted;
		// with updateOffset 100 and updateLength 50, the 42 bytes from 108 are decrypted in place.
		final int signatureLength = 8;
		int headerOffset;
		if (encrypted) {
			headerOffset = updateOffset + signatureLength;
			session.decrypt(reader.buffer.array(), headerOffset, updateLength - (headerOffset - updateOffset));
		} else {
			headerOffset = updateOffset;
		}
		// Updates are handled back to back until headerOffset reaches updateOffset + updateLength,
		// the end of the whole buffer including any signature.
		do {
			final FastPathUpdateHeader destructableFph = new FastPathUpdateHeader();
			// For example, header byte 0x21 gives update code 1 and fragmentation 2, and since its
			// top two bits are 0, no compression byte follows.
			final int updateHeader = reader.readByte(headerOffset++);
			destructableFph.updateCode = updateHeader & 0x0F;
			destructableFph.fragmentation = (updateHeader >> 4) & 0x03;
			// A compression flags byte is present
			if ((updateHeader >> 6) == 2) {
				destructableFph.compression = reader.readByte(headerOffset++);
			}
			destructableFph.size = reader.readUShortLE(headerOffset);
			final int dataOffset = headerOffset + 2;
			ReceivingBuffer subReader;
			// These one-element arrays let decompress report where the decompressed data starts
			// and how long it is.
			final int[] dataOffsets = { dataOffset }, dataLengths = { destructableFph.size };
			byte[] data = reader.buffer.array();
			// Flag 0x80 resets the decompressor before this update; 0x20 marks compressed data
			// whose type is in the low four bits, and 0x40 asks decompress to flush.
			if ((destructableFph.compression & 0x80) != 0) {
				securityLayer.flushDecompressor();
			}
			if ((destructableFph.compression & 0x20) != 0) {
				final int CompressionType = destructableFph.compression & 0xf;
				final boolean shouldFlush = (destructableFph.compression & 0x40) != 0;
				data = securityLayer.decompress(data, dataOffset, destructableFph.size,
						CompressionType, shouldFlush, dataOffsets, dataLengths);
				// Unfragmented compressed data is read through a wrapper over the returned array;
				// fragments are copied from data instead, so the reader chosen for them is not
				// used.
				if (destructableFph.fragmentation == 0) {
					subReader = ReceivingBuffer.wrap(data);
				} else
					subReader = reader;
			} else
				subReader = reader;
			// Case 1 falls through into default so the reassembled update is dispatched like a
			// single one; case 2 resets the reassembly buffer and falls through into case 3's
			// append.
			switch (destructableFph.fragmentation) {
			case 1: // last fragment
				appendFragment(data, dataOffsets[0], dataLengths[0]);
				// Process the reassembled update.
				subReader = fragmentReader;
				dataOffsets[0] = 0;
				dataLengths[0] = fragmentOffset;
			default:
				final int updateType;
				switch (destructableFph.updateCode) {
				case 0: // orders
					// Each drawing order returns the offset of the next, so orders are parsed
					// strictly in sequence, with an interrupt check after every order.
					int orderCount = subReader.readUShortLE(dataOffsets[0]);
					int orderOffset = (dataOffsets[0] += 2);
					for (int od = 0; od < orderCount; ++od) {
						orderOffset = listener.processDrawingOrder(subReader, orderOffset);
						// Thread.interrupted clears the interrupt flag as it reports it, and the
						// thrown exception carries the interruption to the caller.
						if (Thread.interrupted())
							throw new java.lang.InterruptedException();
					}
					break;
				case 1: // bitmap
					final int structureType = subReader.readUShortLE(dataOffsets[0]);
					dataOffsets[0] += 2;
					if (structureType == 1)
						listener.processBitmapUpdate(subReader, dataOffsets[0]);
					else
						throw new RdplibException("Incorrect update type in fast path bitmap update.");
					break;
				case 2: // palette
					updateType = subReader.readUShortLE(dataOffsets[0]);
					dataOffsets[0] += 2;
					if (updateType == 2)
						listener.processPalette(subReader, dataOffsets[0]);
					else
						throw new RdplibException("Incorrect update type in fast path palette update.");
					break;
				// Codes 3 and 6 are accepted and ignored; unknown codes are only logged, and the
				// loop moves on to the next update.
				case 3:
				case 6:
					break;
				case 5:
					listener.clearPointer();
					break;
				case 8:
					listener.processPointerPosition(subReader, dataOffsets[0]);
					break;
				case 9:
					listener.processColorPointer(subReader, dataOffsets[0]);
					break;
				case 10:
					listener.processCachedPointer(subReader, dataOffsets[0]);
					break;
				case 11:
					listener.processNewPointer(subReader, dataOffsets[0]);
					break;
				default:
					System.err.println("Unrecognized Fast Path Update code: 0x" + Integer.toHexString(destructableFph.updateCode));
				}
				// The next header follows this update's bytes in the original buffer, using the
				// size from the header rather than any decompressed or reassembled length.
				headerOffset = dataOffset + destructableFph.size;
				if (Thread.interrupted())
					throw new java.lang.InterruptedException();
				break;
			case 2: // first fragment
				// The buffer is reused when its length already equals fragmentSize; otherwise it
				// is reallocated along with a new reader.
				if (null == fragmentBuffer || fragmentBuffer.length != fragmentSize) {
					fragmentBuffer = new byte[fragmentSize];
					fragmentReader = ReceivingBuffer.wrap(fragmentBuffer);
				}
				fragmentOffset = 0;
			case 3: // next fragment
				appendFragment(data, dataOffsets[0], dataLengths[0]);
				headerOffset = dataOffset + destructableFph.size;
				break;
			}
		} while (updateOffset + updateLength > headerOffset);
	}

	private void appendFragment(final byte[] data, final int offset, final int length)
			throws RdplibException {
		// Before copying, rejects a missing buffer, negative values, a slice running past the end
		// of data, or more bytes than the reassembly buffer has left.
		if (null == fragmentBuffer || offset < 0 || length < 0
				|| length > data.length - offset
				|| length > fragmentBuffer.length - fragmentOffset)
			throw new RdplibException("Fast path fragment exceeds the reassembly buffer.");
		System.arraycopy(data, offset, fragmentBuffer, fragmentOffset, length);
		fragmentOffset += length;
	}
}
