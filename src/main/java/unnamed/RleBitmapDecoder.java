/*
 * Decodes bottom-up bitmaps, compressed or uncompressed, into an int array of width*height pixels,
 * starting at the last row and moving up. The compressed form is a stream of commands. Each
 * command starts with a byte whose high bits choose an opcode and whose low bits, or the bytes
 * after it, give a run length. Background commands copy the row decoded just before. Foreground
 * commands XOR that row with the current fill color, or write the fill color on the first row. All
 * progress lives in fields, so one instance decodes one bitmap at a time. Every write goes through
 * nextRow, which moves up a row once the current one is full.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.Arrays;

public final class RleBitmapDecoder implements PixelDecoder2 {
  private int[] pixels = null;
  private int width = 0;
  private int height = 0;
  private int bitsPerPixel = 0;
  private int bytesPerPixel = 0;
  /**
   * Index in pixels of the start of the current row. It begins at width*(height-1) and falls by
   * width for each row finished.
   */
  private int rowOffset = 0;
  /**
   * Column within the current row. It may equal width, meaning the row is full and the next write
   * moves up first.
   */
  private int pixelIndex = 0;
  /**
   * Start of the row finished just before the current one, or -1 while the first decoded (bottom)
   * row is being filled. Background and XOR writes read the pixel above from here.
   */
  private int prevRowOffset = -1;
  private int opcode = -1;
  /**
   * Opcode of the previous command. fillRun checks it to spot back-to-back background runs.
   */
  private int lastOpcode = -1;
  /**
   * Foreground color. It starts as white for each bitmap and stays in effect across commands until
   * an opcode that reads a fill value replaces it.
   */
  private int fillValue = 0;
  /**
   * Scratch colors written by readFirstValue and readSecondValue.
   */
  private int firstValue = 0;
  private int secondValue = 0;
  private int whitePixel;

  @Override
  public final int decodeCompressed(byte[] input, int inputOffset, int width, int height, int bitsPerPixel, int[] outputPixels) throws RdplibException {
    this.pixels = outputPixels;
    this.width = width;
    this.height = height;
    this.bitsPerPixel = bitsPerPixel;
    // Rounds up to whole bytes, so 15 or 16 bits take 2 bytes and 24 bits take 3.
    this.bytesPerPixel = (bitsPerPixel + 7) / 8;

    // rows are stored bottom-up: start at the last row
    rowOffset = this.width * (this.height - 1);
    pixelIndex = 0;
    prevRowOffset = -1;
    opcode = -1;
    lastOpcode = -1;
    firstValue = 0;
    secondValue = 0;

    // White is 0xFF for 8-bit palette data and 0xFFFFFF otherwise. It serves as both the starting
    // fill color and the color for opcode 253.
    if (8 == bitsPerPixel) {
      whitePixel = fillValue = 0xFF;
    } else {
      whitePixel = fillValue = 0xFFFFFF;
    }

    int leadingByte;
    do {
      leadingByte = 0xff & input[inputOffset++];
      // A leading byte below 0xC0 has bits 7-5 in the range 0..5, which give the opcode. Bits 4-0
      // give the run length.
      if (0xC0 != (leadingByte & 0xC0)) {
        // 3-bit opcode with 5-bit run length
        opcode = (leadingByte >> 5) & 7;
        int runLength = leadingByte & 0x1F;
        if (runLength > 0) {
          switch (opcode) {
          case 0:
            fillRun(runLength);
            break;
          case 1:
            fillSolid(runLength);
            break;
          case 2:
            // Here the run length counts groups of 8 pixels, so a length of 2 means 16 pixels read
            // as bits from 2 input bytes.
            inputOffset = copyLiteralBytes(input, inputOffset, runLength << 3);
            break;
          case 3:
            inputOffset = readFirstValue(input, inputOffset);
            fillConstant(firstValue, runLength);
            break;
          case 4:
            inputOffset = readValues(input, inputOffset, runLength);
            break;
          // Opcode 5 writes no pixels and consumes no further input.
          case 5:
            break;

          default:
            throw new RdplibException("Unrecognized 3-bit opcode encountered while decompressing a bitmap: " + opcode);
          }
        } else {
          // A zero run length means the next byte holds the length. Opcodes 0, 1, 3 and 4 add 32,
          // so the bytes 0x00 0x05 give a background run of 37 pixels.
          runLength = 0xff & input[inputOffset++];
          switch (opcode) {
          case 0:
            fillRun(runLength + 32);
            break;
          case 1:
            fillSolid(runLength + 32);
            break;
          case 2:
            // The literal opcode adds 1 instead of 32, so a length byte of 0x0F gives 16 pixels.
            inputOffset = copyLiteralBytes(input, inputOffset, runLength + 1);
            break;
          case 3:
            inputOffset = readFirstValue(input, inputOffset);
            runLength += 32;
            fillConstant(firstValue, runLength);
            break;
          case 4:
            inputOffset = readValues(input, inputOffset, runLength + 32);
            break;
          case 5:
            break;

          default:
            throw new RdplibException("Unrecognized 3-bit opcode encountered  in  mega run while decompressing a bitmap: " + opcode);
          }
        }
      } else if (0xF0 != (leadingByte & 0xF0)) {
        // 4-bit opcode with 4-bit run length
        opcode = (leadingByte >> 4) & 0xF;
        int runLength = leadingByte & 0xF;
        if (runLength > 0) {
          switch (opcode) {
          case 12:
            // The fill value read here stays in effect for later foreground commands as well.
            inputOffset = readFillValue(input, inputOffset);
            fillSolid(runLength);
            break;
          case 13:
            inputOffset = readFillValue(input, inputOffset);
            inputOffset = copyLiteralBytes(input, inputOffset, runLength << 3);
            break;
          case 14:
            inputOffset = readFirstValue(input, inputOffset);
            inputOffset = readSecondValue(input, inputOffset);
            // runLength counts pairs, so the run covers twice that many pixels.
            fillAlternating(firstValue, secondValue, runLength);
            break;

          default:
            throw new RdplibException("Unrecognized 4-bit opcode encountered while decompressing a bitmap: " + opcode);
          }
        } else {
          // A zero nibble takes the length from the next byte, adding 16, or adding 1 for literal
          // bits.
          runLength = 0xff & input[inputOffset++];
          switch (opcode) {
          case 12:
            inputOffset = readFillValue(input, inputOffset);
            fillSolid(runLength + 16);
            break;
          case 13:
            inputOffset = readFillValue(input, inputOffset);
            inputOffset = copyLiteralBytes(input, inputOffset, runLength + 1);
            break;
          case 14:
            inputOffset = readFirstValue(input, inputOffset);
            inputOffset = readSecondValue(input, inputOffset);
            fillAlternating(firstValue, secondValue, runLength + 16);
            break;

          default:
            throw new RdplibException("Unrecognized 4-bit opcode encountered  in  mega run while decompressing a bitmap: " + opcode);
          }
        }
      } else {
        // 8-bit opcode, run length (if any) follows as 16-bit little endian
        opcode = leadingByte;
        int runLength;
        switch (opcode) {
        // Every opcode here that has a length reads it as two little-endian bytes, so 0x10 0x01
        // gives 272. None of them adds an offset.
        case 248:
          runLength = 0xff & input[inputOffset++];
          runLength |= (0xff & input[inputOffset++]) << 8;
          inputOffset = readFirstValue(input, inputOffset);
          inputOffset = readSecondValue(input, inputOffset);
          fillAlternating(firstValue, secondValue, runLength);
          break;
        case 249:
          // Opcodes 249 to 252 write 8 pixels from a fixed bit pattern, lowest bit first. With 3,
          // pixels 0 and 1 get the foreground color and the other six get background.
          writeBitPattern(3, 8);
          break;
        case 250:
          writeBitPattern(5, 8);
          break;
        case 251:
          writeBitPattern(7, 8);
          break;
        case 252:
          writeBitPattern(15, 8);
          break;
        case 253:
          // nextRow runs first, so a single pixel that follows a full row lands at the start of
          // the next row up.
          nextRow();
          pixels[rowOffset + pixelIndex] = whitePixel;
          ++pixelIndex;
          break;
        case 254:
          nextRow();
          pixels[rowOffset + pixelIndex] = 0;
          ++pixelIndex;
          break;
        case 247:
          runLength = 0xff & input[inputOffset++];
          runLength |= (0xff & input[inputOffset++]) << 8;
          inputOffset = readFillValue(input, inputOffset);
          inputOffset = copyLiteralBytes(input, inputOffset, runLength);
          break;
        case 246:
          runLength = 0xff & input[inputOffset++];
          runLength |= (0xff & input[inputOffset++]) << 8;
          inputOffset = readFillValue(input, inputOffset);
          fillSolid(runLength);
          break;
        case 244:
          runLength = 0xff & input[inputOffset++];
          runLength |= (0xff & input[inputOffset++]) << 8;
          inputOffset = readValues(input, inputOffset, runLength);
          break;
        case 245:
          // Opcode 245 writes no pixels and consumes no further input.
          break;
        case 240:
          runLength = 0xff & input[inputOffset++];
          runLength |= (0xff & input[inputOffset++]) << 8;
          fillRun(runLength);
          break;
        case 241:
          runLength = 0xff & input[inputOffset++];
          runLength |= (0xff & input[inputOffset++]) << 8;
          fillSolid(runLength);
          break;
        case 242:
          runLength = 0xff & input[inputOffset++];
          runLength |= (0xff & input[inputOffset++]) << 8;
          inputOffset = copyLiteralBytes(input, inputOffset, runLength);
          break;
        case 243:
          runLength = 0xff & input[inputOffset++];
          runLength |= (0xff & input[inputOffset++]) << 8;
          inputOffset = readFirstValue(input, inputOffset);
          fillConstant(firstValue, runLength);
          break;

        default:
          throw new RdplibException("Received unknown 8-bit opcode=" + opcode + ", while de-compression a bitmap");
        }
      }
      // Saved after each command so the next background run can tell whether it directly follows
      // another one.
      lastOpcode = opcode;
    } while (rowOffset > 0 || pixelIndex < this.width);

    if (rowOffset != 0)
      throw new RuntimeException();

    if (this.width != pixelIndex)
      throw new RuntimeException();

    // Offset just past the last byte consumed, so the caller knows where the bitmap's data ended.
    return inputOffset;
  }

  /**
   * Sets fillValue and returns the new input offset. 8-bit data is a single raw byte. Deeper data
   * goes through RdpUtils.convertPixelAt and advances by bytesPerPixel.
   */
  private int readFillValue(byte[] input, int inputOffset) throws RdplibException {
    int result;
    if (8 == bitsPerPixel) {
      fillValue = 0xff & input[inputOffset++];
      result = inputOffset;
    } else {
      fillValue = RdpUtils.convertPixelAt(input, inputOffset, bitsPerPixel);
      result = inputOffset + bytesPerPixel;
    }
    return result;
  }

  /**
   * Same as readFillValue but stores into firstValue. readValues and decodeUncompressed also use
   * it to read every plain pixel.
   */
  private int readFirstValue(byte[] input, int inputOffset) throws RdplibException {
    int result;
    if (8 == bitsPerPixel) {
      firstValue = 0xff & input[inputOffset++];
      result = inputOffset;
    } else {
      firstValue = RdpUtils.convertPixelAt(input, inputOffset, bitsPerPixel);
      result = inputOffset + bytesPerPixel;
    }
    return result;
  }

  /**
   * Same as readFirstValue but stores into secondValue, for the second color of an alternating
   * run.
   */
  private int readSecondValue(byte[] input, int inputOffset) throws RdplibException {
    int result;
    if (8 == bitsPerPixel) {
      secondValue = 0xff & input[inputOffset++];
      result = inputOffset;
    } else {
      secondValue = RdpUtils.convertPixelAt(input, inputOffset, bitsPerPixel);
      result = inputOffset + bytesPerPixel;
    }
    return result;
  }

  /**
   * Moves up a row only when the current one is full, so every writer can call it before each
   * chunk. The finished row becomes prevRowOffset. Moving above the top row throws.
   */
  private void nextRow() {
    if (pixelIndex >= width) {
      pixelIndex = 0;
      prevRowOffset = rowOffset;
      rowOffset -= width;
      if (rowOffset < 0)
        throw new RuntimeException();
    }
  }

  /**
   * Background run: each pixel is copied from the row decoded before, or set to 0 on the first
   * row.
   */
  private void fillRun(int count) {
    // Sampled before nextRow can move up, so it reflects the row the previous command was writing.
    boolean firstLine = prevRowOffset < 0;
    nextRow();

    // consecutive background runs are separated by a single fill-colored pixel
    if ((opcode == 0 || opcode == 240) && (lastOpcode == 0 || lastOpcode == 240) && (pixelIndex != 0 || !firstLine)) {
      if (prevRowOffset < 0) {
        pixels[rowOffset + pixelIndex] = fillValue;
      } else {
        pixels[rowOffset + pixelIndex] = pixels[prevRowOffset + pixelIndex] ^ fillValue;
      }
      // For example, two opcode-0 commands in a row on a later row: the second one's first pixel
      // becomes above ^ fillValue, and one fewer pixel is copied.
      pixelIndex += 1;
      count--;
    }
    // Runs are split at row ends. With width 10, pixelIndex 7 and count 5, three pixels finish
    // this row and two start the next.
    while (count > 0) {
      nextRow();

      int runLength = width - pixelIndex;
      if (runLength > count) {
        runLength = count;
      }
      if (prevRowOffset < 0) {
        Arrays.fill(pixels, rowOffset + pixelIndex, rowOffset + pixelIndex + runLength, 0);
      } else {
        System.arraycopy(pixels, prevRowOffset + pixelIndex, pixels, rowOffset + pixelIndex, runLength);
      }
      pixelIndex += runLength;

      count -= runLength;
    }
  }

  /**
   * Foreground run: the fill color on the first row, otherwise the pixel above XOR the fill color.
   * With the pixel above at 0 and a fill of 0xFFFFFF, every pixel becomes 0xFFFFFF.
   */
  private void fillSolid(int count) {
    while (count > 0) {
      nextRow();

      int runLength = width - pixelIndex;
      if (runLength > count) {
        runLength = count;
      }
      if (prevRowOffset < 0) {
        Arrays.fill(pixels, rowOffset + pixelIndex, rowOffset + pixelIndex + runLength, fillValue);
      } else {
        for (int i = 0; i < runLength; i++) {
          pixels[rowOffset + pixelIndex + i] = pixels[prevRowOffset + pixelIndex + i] ^ fillValue;
        }
      }
      pixelIndex += runLength;

      count -= runLength;
    }
  }

  /**
   * Writes n pixels at one bit each, using whole input bytes and then a partial byte for the rest.
   * For n = 10 that is one full byte plus 2 bits of a second, so 2 bytes are consumed.
   */
  private int copyLiteralBytes(byte[] input, int inputOffset, int n) {
    int byteCount = n / 8;
    int bitCount = n % 8;

    for (int i = 0; i < byteCount; i++) {
      writeBitPattern(0xff & input[inputOffset++], 8);
    }
    if (bitCount > 0) {
      writeBitPattern(0xff & input[inputOffset++], bitCount);
    }
    return inputOffset;
  }

  /**
   * Writes count pixels (at most 8 from every caller) from bitPattern, lowest bit first. A set bit
   * gives a foreground pixel and a clear bit a background pixel. bitmask lives outside the loop,
   * so the bit order carries on across a row wrap.
   */
  private void writeBitPattern(int bitPattern, int count) {
    int bitmask = 1;
    while (count > 0) {
      nextRow();

      int runLength = width - pixelIndex;
      if (runLength > count) {
        runLength = count;
      }
      for (int i = 0; i < runLength; i++) {
        if ((bitPattern & bitmask) != 0) {
          if (prevRowOffset < 0) {
            pixels[rowOffset + pixelIndex] = fillValue;
          } else {
            pixels[rowOffset + pixelIndex] = pixels[prevRowOffset + pixelIndex] ^ fillValue;
          }

        } else if (prevRowOffset < 0) {
          pixels[rowOffset + pixelIndex] = 0;
        } else {
          pixels[rowOffset + pixelIndex] = pixels[prevRowOffset + pixelIndex];
        }
        pixelIndex += 1;
        bitmask <<= 1;
      }

      count -= runLength;
    }
  }

  /**
   * Writes the given color as-is, ignoring the row above.
   */
  private void fillConstant(int constantValue, int count) {
    while (count > 0) {
      nextRow();

      int runLength = width - pixelIndex;
      if (runLength > count) {
        runLength = count;
      }
      Arrays.fill(pixels, rowOffset + pixelIndex, rowOffset + pixelIndex + runLength, constantValue);
      pixelIndex += runLength;

      count -= runLength;
    }
  }

  /**
   * n is a count of pairs, so n = 3 writes A B A B A B. isFirstValue carries across row wraps, so
   * the alternation continues unbroken.
   */
  private void fillAlternating(int value1, int value2, int n) {
    n <<= 1;

    boolean isFirstValue = true;
    while (n > 0) {
      nextRow();

      int runLength = width - pixelIndex;
      if (runLength > n) {
        runLength = n;
      }
      int runOffset = rowOffset + pixelIndex;
      for (int i = 0; i < runLength; i++) {
        pixels[runOffset + i] = isFirstValue ? value1 : value2;
        isFirstValue = !isFirstValue;
      }
      pixelIndex += runLength;

      n -= runLength;
    }
  }

  /**
   * Reads one color from input for each of count pixels and returns the advanced offset. It
   * overwrites firstValue along the way.
   */
  private int readValues(byte[] input, int inputOffset, int count) throws RdplibException {
    while (count > 0) {
      nextRow();

      int runLength = width - pixelIndex;
      if (runLength > count) {
        runLength = count;
      }
      int runOffset = rowOffset + pixelIndex;
      for (int i = 0; i < runLength; i++) {
        inputOffset = readFirstValue(input, inputOffset);
        pixels[runOffset + i] = firstValue;
      }

      pixelIndex += runLength;
      count -= runLength;
    }

    return inputOffset;
  }

  @Override
  public final int decodeUncompressed(byte[] input, int inputOffset, int width, int height, int bitsPerPixel, int[] outputPixels) throws RdplibException {
    this.pixels = outputPixels;
    this.width = width;
    this.height = height;
    this.bitsPerPixel = bitsPerPixel;
    this.bytesPerPixel = (bitsPerPixel + 7) / 8;

    rowOffset = this.width * (this.height - 1);
    pixelIndex = 0;
    firstValue = 0;

    for (int i = 0; i < this.pixels.length; i++) {
      nextRow();

      // 8-bit data is stored as the raw unsigned byte. Deeper pixels are converted through
      // readFirstValue.
      if (8 == this.bitsPerPixel) {
        pixels[rowOffset + pixelIndex] = 0xff & input[inputOffset++];
      } else {
        inputOffset = readFirstValue(input, inputOffset);
        pixels[rowOffset + pixelIndex] = firstValue;
      }
      pixelIndex++;
    }

    return inputOffset;
  }
}
