/*
 * Expands compressed bitmap payloads into a history buffer that persists across calls, then
 * returns that whole buffer and reports where the new output starts and how long it is through
 * historyOffset[0] and length2[0]. Header flags choose the path: an optional MppcDecoder pass
 * comes first, then either a raw copy or a table of back-references into history mixed with
 * literal bytes.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.Arrays;

final public class BitmapDecompressor implements BulkDecoder {
	private int historyPos;
	private final byte[] history;
	private final MppcDecoder bulkCompressor;
	
	public BitmapDecompressor(MppcDecoder bulkCompressor) {
		historyPos = 0;
		history = new byte[2097144];
		this.bulkCompressor = bulkCompressor;
	}
	
	@Override final public void reset() {
		historyPos = 0;
		Arrays.fill(history, (byte)0);
	}
	
	@Override final public byte[] decompress(byte[] data, int offset, int length, boolean standardDecompress, int[] historyOffset, int[] length2) throws RdplibException {
		int headByte1 = data[offset++] & 0xff;
		int headByte2 = data[offset++] & 0xff;
		int dataLength = length - 2;
		// Both flags set means the payload is bulk-compressed. The MppcDecoder returns its own
		// array and reports where the expanded bytes sit through the one-element arrays, which
		// then replace data, offset and dataLength. Bit 0x80 of the second byte resets that
		// decoder first.
		if ((headByte1 & 0x10) != 0 && (headByte2 & 0x20) != 0) {
            if ((headByte2 & 0x80) != 0)
                bulkCompressor.reset();
            
            int[] hlocaloff = new int[1];
            int[] hloclen = new int[1];
            data = bulkCompressor.decompress(data, offset, dataLength, 1, (headByte2 & 0x40) != 0, hlocaloff, hloclen);
            offset = hlocaloff[0];
            dataLength = hloclen[0];
        }
        checkRange(offset, dataLength, data.length);
        
        if ((headByte1 & 0x4) != 0)
            historyPos = 0;
        
        historyOffset[0] = historyPos;
        
        if ((headByte1 & 0x2) != 0) {
            checkRange(historyPos, dataLength, history.length);
            System.arraycopy(data, offset, history, historyPos, dataLength);
            historyPos += dataLength;
        }
        else {
            int srcOffset = 0;
            int srcEnd = offset + dataLength;
            
            // Bit 0x1 means a copy table follows: a 2-byte little-endian count, then that many
            // 8-byte entries of copyLength, dumpLength and dumpOffset, then the literal bytes.
            if ((headByte1 & 0x1) != 0) {
                int tablePos = offset;
                checkRange(tablePos, 2, srcEnd);
                int numberOfCopies = (data[tablePos++] & 0xff) | (data[tablePos++] & 0xff) << 8;
                checkRange(tablePos, numberOfCopies << 3, srcEnd);
                //The literal data follows the table of 8-byte copy entries
                offset = tablePos + (numberOfCopies << 3);
                	
            	for (int i = 0; i < numberOfCopies; i++) {
            		int copyLength = (data[tablePos++] & 0xff) | (data[tablePos++] & 0xff) << 8;
            		int dumpLength = (data[tablePos++] & 0xff) | (data[tablePos++] & 0xff) << 8;
            		int dumpOffset = (data[tablePos++] & 0xff) | (data[tablePos++] & 0xff) << 8 | (data[tablePos++] & 0xff) << 16 | (data[tablePos++] & 0xff) << 24;
            		// dumpLength counts output bytes from the start of this call, so the part not
            		// yet produced is copied from the literals first. For example, a value of 10
            		// after 4 bytes of output copies 6 literal bytes before the back-reference.
            		dumpLength -= (historyPos - historyOffset[0]);
            		if (dumpLength < 0)
            			throw new RuntimeException();
            		if (dumpLength > 0) {
            			checkRange(offset + srcOffset, dumpLength, srcEnd);
            			checkRange(historyPos, dumpLength, history.length);
                		System.arraycopy(data, offset + srcOffset, history, historyPos, dumpLength);
                		historyPos += dumpLength;
                		srcOffset += dumpLength;
            		}
            		
            		checkRange(dumpOffset, copyLength, history.length);
            		checkRange(historyPos, copyLength, history.length);
            		
            		//Overlapping source and destination: copy byte by byte
            		if (dumpOffset + copyLength >= historyPos && dumpOffset <= historyPos)
            		{
            			// A source one byte behind the destination repeats a single byte:
            			// dumpOffset 99, historyPos 100 and copyLength 5 fill positions 100 to 104
            			// with history[99]. Other overlaps copy forward so that bytes written
            			// earlier in the copy are read again, which System.arraycopy would not do
            			// because it copies as if through a temporary array.
            			if (historyPos == dumpOffset + 1)
                            Arrays.fill(history, historyPos, historyPos + copyLength, history[dumpOffset]);
                        else
                            for (int j = 0; j < copyLength; ++j)
                    			history[historyPos + j] = history[dumpOffset + j];
            		}
            		else
            			System.arraycopy(history, dumpOffset, history, historyPos, copyLength);
            		historyPos += copyLength;
            	}
            }
            int remaining = srcEnd - (offset + srcOffset);
            if (remaining > 0) {
            	checkRange(historyPos, remaining, history.length);
            	System.arraycopy(data, offset + srcOffset, history, historyPos, remaining);
                historyPos += remaining;
            }
        }
        
        if (length2 != null)
            length2[0] = historyPos - historyOffset[0];
        
        return history;
	}
	
	/**
	 * Tests start > limit - count rather than start + count > limit, so a huge start cannot
	 * overflow to a negative sum and slip past the check.
	 */
	private static void checkRange(int start, int count, int limit) throws RdplibException {
		if (start < 0 || count < 0 || start > limit - count)
			throw new RdplibException("Invalid compressed bitmap data");
	}
}
