/*
 * Decodes a 32-bit bitmap into dst as packed int pixels. Without RLE, it converts raw 4-byte
 * pixels. With RLE, it reads a format byte and up to four byte planes, raw or run-length coded,
 * and ORs them into the alpha, luma and two chroma byte positions of each pixel. It then stretches
 * subsampled chroma back to full size and, when the shift is non-zero, turns luma and chroma into
 * RGB. It returns the source offset just past the bitmap.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.Arrays;

public final class PlanarBitmapDecoder implements Rle32Decoder {
	@Override
	public final int decode(boolean useRle, byte[] src, int srcOffset, int width, int height,
			boolean[] hasAlpha, int[] dst) throws RdplibException {
		if (!useRle) {
			// The first source row goes to the last row of dst; with width 4 and height 3, writing
			// starts at index 8, and the loop ends once the row start drops below 0.
			int dstRowStart = width * (height - 1), dstIndex = 0;
			do {
				dst[dstRowStart + dstIndex] = RdpUtils.convertPixelAt(src, srcOffset, 32);
				srcOffset += 4;
				dstIndex++;
				if (dstIndex >= width) {
					dstIndex = 0;
					dstRowStart -= width;
				}
			} while (dstRowStart >= 0);
			if (null != hasAlpha)
				hasAlpha[0] = true;
		} else {
			// Format byte: bits 0-2 hold the chroma shift, 0x08 marks subsampled chroma, 0x10
			// marks RLE planes, and 0x20 means no alpha plane, in which case alpha is filled with
			// 0xff.
			srcOffset++;
			final int formatHeader = src[srcOffset - 1] & 0xff;
			final int shift = formatHeader & 0x7;
			if (shift > 7)
				throw new RuntimeException();
			final boolean subsampledChroma = (formatHeader & 0x08) != 0;
			final boolean rlePlanes = (formatHeader & 0x10) != 0;
			final boolean allOnesAlpha = (formatHeader & 0x20) != 0;
			final int planePixelCount, width2, height2;
			if (subsampledChroma) {
				// Subsampled sizes round up: width 5 and height 3 give 3 by 2, so each chroma
				// plane has 6 samples.
				width2 = (width + 1) / 2;
				height2 = (height + 1) / 2;
				planePixelCount = width2 * height2;
			} else {
				planePixelCount = width * height;
				width2 = width;
				height2 = height;
			}
			// Planes are ORed into dst, so when an alpha plane is read, the first width*height
			// entries of dst must start at zero; only the fill on the other path clears them.
			if (rlePlanes) {
				if (!allOnesAlpha)
					srcOffset = decodeRle(src, srcOffset, width, height, 24, dst);
				else
					Arrays.fill(dst, 0, width * height, 0xff << 24);
				// Chroma planes use the subsampled size and land packed at the start of dst, with
				// a row stride of width2.
				srcOffset = decodeRle(src, srcOffset, width, height, 16, dst);
				srcOffset = decodeRle(src, srcOffset, width2, height2, 8,  dst);
				srcOffset = decodeRle(src, srcOffset, width2, height2, 0,  dst);
			} else {
				if (!allOnesAlpha)
					srcOffset = unpackBytes(src, srcOffset, width * height, 24, dst);
				else
					Arrays.fill(dst, 0, width * height, 0xff << 24);
				// Luma plane at full size, then the two chroma planes.
				srcOffset = unpackBytes(src, srcOffset, width * height, 16, dst);
				srcOffset = unpackBytes(src, srcOffset, planePixelCount, 8,  dst);
				srcOffset = unpackBytes(src, srcOffset, planePixelCount, 0,  dst);
			}
			// Now, based on subsampledChroma, upscale the chroma planes as necessary.
			if (subsampledChroma) {
				// Walking from the last packed sample backward, every write lands at or above the
				// index being read, so chroma not yet read is never overwritten; only the low 16
				// bits change, so alpha and luma are kept.
				final int width2x2 = width * 2;
				int srcRedRow = width2 * (height2 - 1);
				int dstRedRow = width * (height - 1);
				while (srcRedRow >= 0) {
					for (int srcIndex = width2 - 1; srcIndex >= 0; --srcIndex) {
						final int cb = dst[srcRedRow + srcIndex] & 0xffff;
						final int dstIndex = srcIndex * 2;
						// Each chroma sample covers a 2x2 block of pixels.
						int dstRedOffset = dstRedRow + dstIndex;
						dst[dstRedOffset] &= ~0xffff;
						dst[dstRedOffset] |= cb;
						// With an odd width, the last sample covers a single column, and with an
						// odd height, the last pass has no second row; these checks skip the
						// missing pixels.
						if (dstIndex + 1 < width) {
							dstRedOffset = dstRedRow + dstIndex + 1;
							dst[dstRedOffset] &= ~0xffff;
							dst[dstRedOffset] |= cb;
						}
						final int prevDstRedRow = dstRedRow - width;
						if (prevDstRedRow >= 0) {
							dstRedOffset = prevDstRedRow + dstIndex;
							dst[dstRedOffset] &= ~0xffff;
							dst[dstRedOffset] |= cb;
							if (dstIndex + 1 < width) {
								dstRedOffset = prevDstRedRow + dstIndex + 1;
								dst[dstRedOffset] &= ~0xffff;
								dst[dstRedOffset] |= cb;
							}
						}
					}
					srcRedRow -= width2;
					dstRedRow -= width2x2;
				}
			}
			/* Convert the luma and chroma planes to RGB. */
			if (shift > 0) {
				for (int i = 0; i < width * height; ++i) {
					final int Y = (dst[i] >>> 16) & 0xff;
					// Chroma is shifted up by shift - 1 and its low eight bits are read as signed;
					// with shift 2, byte 0x50 becomes 0xA0 and so -96.
					final int cb0 = ((dst[i] >>> 8) & 0xff) << (shift - 1);
					final int cb = (cb0 & 0x80) != 0 ? (cb0 & 0x7f) - 128 : cb0;
					final int cr0 = (dst[i] & 0xff) << (shift - 1);
					final int cr = (cr0 & 0x80) != 0 ? (cr0 & 0x7f) - 128 : cr0;
					// Each result is clamped to 0-255 and replaces the low 24 bits, leaving alpha
					// untouched.
					int R = Y + cb - cr;
					if (R < 0) R = 0;
					if (R > 255) R = 255;
					int G = Y + cr;
					if (G < 0) G = 0;
					if (G > 255) G = 255;
					int B = Y - cr - cb;
					if (B < 0) B = 0;
					if (B > 255) B = 255;
					dst[i] &= ~0xffffff;
					dst[i] |= R << 16;
					dst[i] |= G << 8;
					dst[i] |= B;
				}
			}
			if (null != hasAlpha)
				hasAlpha[0] = true;
		}
		return srcOffset;
	}
	/*
	 * Decodes one RLE plane into dst at the given bit shift. Rows are stored
	 * bottom-up; every row after the first holds deltas to the row before.
	 */
	final private static int decodeRle(final byte[] src, int srcOffset,
			final int tw, final int th, final int shift, final int[] dst) {
		// rowDeltas holds the previous row's decoded values and is updated in place as each row is
		// rebuilt.
		int dstRowStart = tw * (th - 1), dstIndex = 0, rowIndex = 0;
		final int[] rowDeltas = new int[tw];
		int currentValue = 0;
		int currentDelta = 0;
		while (true) {
			// Control byte: the low nibble is the run and the high nibble the raw count, but run
			// codes 1 and 2 turn the high nibble into a run of 16-31 or 32-47 with no raw bytes.
			// For example, 0x23 is 2 raw bytes then a run of 3, and 0x31 is a run of 19.
			final int fom = src[srcOffset++] & 0xff;
			int runLength = fom & 15;
			int rawBytes = (fom >>> 4) & 15;
			switch (runLength) {
			case 1: // Regular Run
				runLength = rawBytes + 16;
				rawBytes = 0;
				break;
			case 2: // MEGA Regular Run
				runLength = rawBytes + 32;
				rawBytes = 0;
				break;
			}
			// A segment may not cross a row end, so each row is completed exactly before the next
			// one starts.
			if (rawBytes + runLength > tw - dstIndex)
				throw new RuntimeException("Planar RLE segment exceeds the row width.");
			for (int i = 0; i < rawBytes; i++) {
				if (rowIndex == 0) {
					rowDeltas[dstIndex] = currentValue = src[srcOffset++] & 0xff;
				} else {
					final int xv = src[srcOffset++] & 0xff;
					// Odd bytes encode negative deltas: 5 gives 255 - 2 = 253, which is -3 modulo
					// 256, while 4 gives +2.
					currentDelta = (xv & 1) != 0 ? 255 - (xv >>> 1) : xv >>> 1;
					rowDeltas[dstIndex] += currentDelta;
					rowDeltas[dstIndex] &= 0xff;
				}
				dst[dstRowStart + dstIndex] |= rowDeltas[dstIndex] << shift;
				dstIndex++;
			}
			if (runLength > 0) {
				// In the first row, a run repeats the last raw value, or 0 at the start of the
				// row; later rows repeat the last delta.
				if (rowIndex == 0) {
					for (int i = 0; i < runLength; i++) {
						rowDeltas[dstIndex] = currentValue;
						dst[dstRowStart + dstIndex] |= rowDeltas[dstIndex] << shift;
						dstIndex++;
					}
				} else {
					for (int i = 0; i < runLength; i++) {
						rowDeltas[dstIndex] += currentDelta;
						rowDeltas[dstIndex] &= 0xff;
						dst[dstRowStart + dstIndex] |= rowDeltas[dstIndex] << shift;
						dstIndex++;
					}
				}
			}
			// The run value and delta reset at the end of every row.
			if (dstIndex >= tw) {
				dstIndex = 0;
				dstRowStart -= tw;
				rowIndex++;
				currentValue = 0;
				currentDelta = 0;
			}
			if (rowIndex >= th) {
				break;
			}
		}

		return srcOffset;
	}

	/**
	 * ORs pixelCount bytes into dst from index 0 in source order, without flipping rows.
	 */
	private static int unpackBytes(final byte[] src, int srcOffset, final int pixelCount,
			final int shift, final int[] dst) {
		for (int i = 0; i < pixelCount; i++)
			dst[i] |= (src[srcOffset++] & 0xff) << shift;
		return srcOffset;
	}
}
