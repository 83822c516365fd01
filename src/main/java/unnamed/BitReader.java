/*
 * Reads a byte range as a least-significant-bit-first stream; readBits only peeks at the next bits
 * and skipBits consumes them, so callers pair the two calls. The bit position never passes the
 * limit of length times 8.
 */
package unnamed;

final class BitReader {

	private int bitPos;
	final private int bitLimit;
	final private byte[] input;
	final private int inputOffset;

	final public int readBits(int numBits)
	{
		// Near the end fewer bits come back: with 3 bits left, asking for 9 reads only those 3.
		numBits = Math.min(numBits, bitLimit - bitPos);
		int valueRead = 0;
		int fromByte = bitPos >>> 3;
		int consumed = bitPos % 8;
		int remaining = 8 - consumed;
		if (remaining >= numBits)
		{
			valueRead = (input[fromByte + inputOffset] >> consumed) & bitMasks[numBits];
		}
		else
		{
			// Example: bitPos 5 and numBits 6 take the top 3 bits of byte 0; end position 11 then
			// gives toByte 1 and bitsLeft 3, so the low 3 bits of byte 1 land above them.
			valueRead = (input[fromByte + inputOffset] >> consumed) & bitMasks[remaining];
			int fromBits = remaining;
			int bitPos = this.bitPos + numBits;
			int toByte = bitPos >>> 3;
			int bitsLeft = bitPos % 8;
			for (int currentByte = fromByte + 1; currentByte < toByte; currentByte++)
			{
				valueRead = valueRead | ((input[currentByte + inputOffset] & bitMasks[8]) << fromBits);
				fromBits += 8;
			}
			if (bitsLeft > 0)
			{
				valueRead = valueRead | ((input[toByte + inputOffset] & bitMasks[bitsLeft]) << fromBits);
			}
		}
		return valueRead;
	}

	final void skipBits(int numBits)
	{
		bitPos = Math.min(bitPos + numBits, bitLimit);
	}

	final boolean isAtEnd()
	{
		return bitPos >= bitLimit;
	}

	/**
	 * bitMasks[n] keeps the low n bits, for n from 0 to 32.
	 */
	public static final int[] bitMasks = new int[]{0, 1, 3, 7,
			15, 31, 63, 127, 255, 512 - 1, 1024 - 1,
			2048 - 1, 4096 - 1, 8192 - 1, 16384 - 1, 32767, 65535,
			131071, 262143, 524287, 1048575, 2097151,
			4194304 - 1, 8388608 - 1, 16777216 - 1, 33554431, 67108863,
			134217727, 268435455, 536870911, 1073741823,
			2147483647, -1};

	BitReader(byte[] inputBuffer, int offset, int length)
	{
		bitPos = 0;
		bitLimit = length << 3;
		input = inputBuffer;
		inputOffset = offset;
	}
}
