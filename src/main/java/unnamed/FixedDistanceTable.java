/*
 * Fixed prefix-code table whose codes are matched least-significant bit first. symbolFor maps a
 * bit pattern to a symbol from 0 to 31, or to -1, and codeLengthOf gives that symbol's code
 * length, which Inflater.decodeSymbol compares with the prefix length it tried.
 */
package unnamed;

public final class FixedDistanceTable implements HuffmanTable
{

	public FixedDistanceTable()
	{
		codeLengths = new int[]{4, 2, 3, 4, 3, 4, 4, 5,
				4, 5, 5, 6, 6, 7, 7, 8, 7, 8, 8,
				9, 9, 8, 9, 9, 9, 9, 9, 9, 9, 9,
				9, 9};
	}

	private final int[] codeLengths;

	@Override
	public final int minLength()
	{
		return 2;
	}

	@Override
	public final int maxLength()
	{
		return 9;
	}

	@Override
	public final int codeLengthOf(int code)
	{
		return codeLengths[code];
	}

	@Override
	public final int symbolFor(int bits)
	{
		// Patterns are matched on the low bits read, so a 2-bit prefix 00 gives symbol 1, whose
		// length of 2 confirms it.
		switch (bits)
		{
			case 0x0:
				return 1;

			case 0x1:
				return 0;
			case 0x2:
				return 2;
			case 0x3:
				return 8;
			case 0x5:
				return 5;
			case 0x6:
				return 4;
			case 0x7:
				return 10;

			case 0x9:
				return 3;
			case 0xB:
				return 7;
			case 0xD:
				return 6;
			case 0xF:
				return 13;
			case 0x1F:
				return 18;
			case 0x17:
				return 11;
			case 0x1B:
				return 9;
			case 0x3F:
				return 24;
			case 0x2F:
				return 16;
			case 0x37:
				return 12;
			case 0x4F:
				return 14;
			case 0x7F:
				return 28;
			case 0x5F:
				return 19;
			case 0x6F:
				return 15;
			case 0x9F:
				return 21;
			case 0xBF:
				return 26;
			case 0xDF:
				return 22;
			case 0xEF:
				return 17;
			case 0xFF:
				return 30;
			case 0x13F:
				return 25;
			case 0x15F:
				return 20;
			case 0x17F:
				return 29;
			case 0x1BF:
				return 27;
			case 0x1DF:
				return 23;
			case 0x1FF:
				return 31;
		}
		return -1;
	}
}
