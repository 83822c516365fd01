package unnamed;

/**
 * Huffman table of the 294 LiteralOrEosOrCopyOffset codes of RDP 6.0 bulk compression
 * ([MS-RDPEGDI] 3.1.8.1.4.1): 0-255 literals, 256 end of stream, 257-288 copy offsets, 289-292
 * the offset cache. The codes are the canonical codes of the HuffLengthLEC lengths, read least
 * significant bit first.
 */
public final class FixedLengthTable implements HuffmanTable
{
	private final int[] codeLengths;
	private final int[] symbols;

	/**
	 * The byte argument is ignored.
	 */
	public FixedLengthTable(byte unused)
	{
		codeLengths = new int[]{
				6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8,
				8, 8, 9, 8, 9, 9, 9, 9, 8, 8, 9, 9, 9, 9, 9, 9,
				8, 9, 9, 10, 9, 9, 9, 9, 9, 9, 9, 10, 9, 10, 10, 10,
				9, 9, 10, 9, 10, 9, 10, 9, 9, 9, 10, 10, 9, 10, 9, 9,
				8, 9, 9, 9, 9, 10, 10, 10, 9, 9, 10, 10, 10, 10, 10, 10,
				9, 9, 10, 10, 10, 10, 10, 10, 10, 9, 10, 10, 10, 10, 10, 10,
				8, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
				9, 10, 10, 10, 10, 10, 10, 10, 9, 10, 10, 10, 10, 10, 10, 9,
				7, 9, 9, 10, 9, 10, 10, 10, 9, 10, 10, 10, 10, 10, 10, 10,
				9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
				10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 13, 10, 10, 10, 10,
				10, 10, 11, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
				9, 10, 10, 10, 10, 10, 9, 10, 10, 10, 10, 10, 9, 10, 10, 10,
				9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
				9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 9, 10,
				8, 9, 9, 10, 9, 10, 10, 10, 9, 10, 10, 10, 9, 9, 8, 7,
				13, 13, 7, 7, 10, 7, 7, 6, 6, 6, 6, 5, 6, 6, 6, 5,
				6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
				8, 5, 6, 7, 7, 13};
		symbols = new int[1 << 13];
		java.util.Arrays.fill(symbols, -1);
		// canonical codes: by length, then by symbol; each code is stored bit-reversed
		int code = 0;
		for (int length = 1; length <= 13; length++)
		{
			for (int symbol = 0; symbol < codeLengths.length; symbol++)
			{
				if (codeLengths[symbol] != length)
					continue;
				int reversed = 0;
				for (int bit = 0; bit < length; bit++)
				{
					if ((code & (1 << bit)) != 0)
						reversed |= 1 << (length - 1 - bit);
				}
				symbols[reversed] = symbol;
				code++;
			}
			code <<= 1;
		}
	}

	@Override
	public final int minLength()
	{
		return 5;
	}

	@Override
	public final int maxLength()
	{
		return 13;
	}

	@Override
	public final int codeLengthOf(int code)
	{
		return codeLengths[code];
	}

	@Override
	public final int symbolFor(int bits)
	{
		return symbols[bits];
	}
}
