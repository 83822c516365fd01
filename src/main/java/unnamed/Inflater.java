/*
 * Decodes a compressed bit stream into a 65536-byte history window using two fixed prefix-code
 * tables. Each decompress call reads symbols until symbol 256. Symbols below 256 are literal
 * bytes, 257 to 288 build a new back distance, and 289 and up reuse one of four recent distances.
 * Every match then decodes a length from the second table and copies earlier window bytes forward.
 * The output position and recent distances persist across calls until reset.
 */
package unnamed;

import java.util.Arrays;

public final class Inflater implements BulkDecoder {

	private static final FixedLengthTable lengthTree;
	private static final FixedDistanceTable distTree;

	static
	{
		lengthTree = new FixedLengthTable((byte) 0);
		distTree = new FixedDistanceTable();
	}

	public Inflater() {
	    recentDistances = new int[4];
	    window = new byte[65536];
	    savedWindow = new byte[32768];
	    outPos = 0;
	}
	private int outPos;
    /**
     * Holds the last four distances, newest at index 0.
     */
    private final int [] recentDistances;
	private final byte [] window;
	private final byte [] savedWindow;
	private static int [] lengthExtraBits = new int[] {
		0,
		0,
		0,
		0,
		1,
		1,
		2,
		2,
		3,
		3,
		4,
		4,
		5,
		5,
		6,
		6,
		7,
		7,
		8,
		8,
		9,
		9,
		10,
		10,
		11,
		11,
		12,
		12,
		13,
		13,
		14,
		14,
		15
	};
	private static int [] lengthBase = new int[] {
		1,
		2,
		3,
		4,
		5,
		7,
		9,
		13,
		17,
		25,
		33,
		49,
		65,
		97,
		129,
		193,
		257,
		385,
		513,
		769,
		1025,
		1537,
		2049,
		3073,
		4097,
		6145,
		8193,
		12289,
		16385,
		24577,
		32769,
		49153,
		65537
	};
	private static int [] distExtraBits = new int[] {
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		1,
		1,
		1,
		1,
		2,
		2,
		2,
		2,
		3,
		3,
		3,
		3,
		4,
		4,
		4,
		4,
		6,
		6,
		8,
		8,
		14,
		14
	};
	private static int [] distBase = new int[] {
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		9,
		10,
		12,
		14,
		16,
		18,
		22,
		26,
		30,
		34,
		42,
		50,
		58,
		66,
		82,
		98,
		114,
		130,
		194,
		258,
		514,
		2,
		2
	};

	/**
	 * Peeks maxLength bits and tries prefixes from the shortest up, taking the first whose
	 * symbol's own code length equals the prefix length, then consumes that many bits. Example
	 * with the distance table and low bits 0001: the 2-bit and 3-bit prefixes both give 1, which
	 * is symbol 0 with length 4, so they fail, and the 4-bit prefix matches.
	 */
	private static final int decodeSymbol(HuffmanTable t, BitReader input)
	{
		int maxLength = t.maxLength();
		int bitBuffer = input.readBits(maxLength);
		int code = -1;
		int i = t.minLength();
		for (; i <= maxLength; i++)
		{
			int readCode = bitBuffer & BitReader.bitMasks[i];
			code = t.symbolFor(readCode);
			if (code >= 0 && t.codeLengthOf(code) == i)
			{
				break;
			}
		}
		if (code < 0)
		{
			throw new RuntimeException();
		}
		input.skipBits(i);
		return code;
	}

	@Override
	public final void reset() {
    	outPos = 0;
    	Arrays.fill(window, (byte)0);
    	Arrays.fill(recentDistances, 0);
    }
	
    @Override
    final public byte[] decompress(byte[] buffer, int position, int length, boolean residueInConstantBuffer, int[] start, int[] totalRead) {
        
    	// Slides the last 32768 output bytes to the window start through savedWindow so that
    	// matches can still reach them; at least 32768 bytes must already have been produced.
    	if (residueInConstantBuffer) {
            if (outPos < 32768)
                throw new RuntimeException();
            System.arraycopy(window, outPos-32768, savedWindow, 0, 32768);
            System.arraycopy(savedWindow, 0, window, 0, 32768);
            outPos = 32768;
        }
        // Callers read this call's output from start[0] in the returned window.
        start[0] = outPos;
        BitReader inputStream = new BitReader(buffer, position, length);
        int readSymbol;
        while (true) {
            readSymbol = decodeSymbol(lengthTree, inputStream);
            if (readSymbol == 256) {
                break;
            }
            // After any symbol other than 256 the input must still hold bits, so the stream has to
            // close with symbol 256.
            if (inputStream.isAtEnd())
            {
                throw new RuntimeException();
            }
            if (readSymbol < 256) {
                window[outPos++] = (byte)readSymbol;
                continue;
            }
            int copyDistance;
            if (readSymbol < 289) {
                readSymbol -= 257;
                int copyLength1 = lengthBase[readSymbol];
                int readBits = lengthExtraBits[readSymbol];
                if (inputStream.isAtEnd())
                {
                    throw new RuntimeException();
                }
                copyDistance = inputStream.readBits(readBits);
                // readBits only peeks, so skipBits consumes the extra bits.
                inputStream.skipBits(readBits);
                // Example: symbol 261 is index 4, with base 5 and 1 extra bit; an extra value of 1
                // gives 5 + 1 - 1 = 5.
                copyLength1 += copyDistance - 1;
                for (int h = recentDistances.length-1; h >0; h--) {
                	recentDistances[h] = recentDistances[h-1];
                }
                recentDistances[0] = copyLength1;
                copyDistance = copyLength1;
            }
            else
            {
                // Moves the chosen history slot to the front by swapping it with the old front.
                int distanceCode = readSymbol - 289;
            	int t = recentDistances[distanceCode];
                recentDistances[distanceCode] = recentDistances[0];
                recentDistances[0] = t;
                copyDistance = t;
            }
            if (inputStream.isAtEnd())
            {
                throw new RuntimeException();
            }
            int distanceSymbol = decodeSymbol(distTree, inputStream);
            int copyDistance1 = distBase[distanceSymbol];
            int i = distExtraBits[distanceSymbol];
            if (inputStream.isAtEnd())
            {
                throw new RuntimeException();
            }
            int extra = inputStream.readBits(i);
            inputStream.skipBits(i);
            copyDistance1 += extra;
            int copyFrom = outPos - copyDistance;
            // Masking wraps a negative start into the window, so outPos 10 and distance 20 give
            // 65526.
            copyFrom = copyFrom & window.length-1;
            if (copyFrom+copyDistance1 < outPos || copyFrom > outPos) { // distinct
                System.arraycopy(window, copyFrom, window, outPos, copyDistance1);
            }
            else if (outPos == copyFrom+1) { // same
                Arrays.fill(window, outPos, outPos+copyDistance1, window[copyFrom]);
            }
            else { // overlap
                // Copying forward byte by byte lets an overlapping run repeat bytes it has just
                // written, which arraycopy would not do.
                for (int h = 0; h < copyDistance1; h++) {
                    window[outPos+h] = window[copyFrom+h];
                }
            }
            outPos+=copyDistance1;
        }
        if (totalRead != null) {
            totalRead[0] = outPos-start[0];
        }
        return window;
    }
}
