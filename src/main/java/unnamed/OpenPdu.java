/*
 * Type-3 PDU that is only received. write returns 0 bytes. read decodes a fixed little-endian
 * layout in this order: frames per packet and initial format (32-bit each); then format tag and
 * channel count (16-bit); then sample rate and average byte rate (32-bit); then block alignment,
 * bits per sample and an extra-data size (16-bit). Only initialFormat is public. The other values
 * show up only in toString.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class OpenPdu extends Pdu {
  public int initialFormat;

  private int formatTag;
  private int framesPerPacket;
  private int numChannels;
  private int samplesPerSec;
  private int blockAlign;
  private int bitsPerSample;
  private int avgBytesPerSec;

  @Override
  public final int getType() {
    return 3;
  }

  @Override
  public final int write(SendingBuffer writer) {
    return 0;
  }

  @Override
  public final int read(ReceivingBuffer reader, int position) {
    framesPerPacket = reader.readIntLE(position);
    position += 4;

    initialFormat = reader.readIntLE(position);
    position += 4;

    formatTag = reader.readUShortLE(position);
    position += 2;

    numChannels = reader.readUShortLE(position);
    position += 2;

    samplesPerSec = reader.readIntLE(position);
    position += 4;

    avgBytesPerSec = reader.readIntLE(position);
    position += 4;

    blockAlign = reader.readUShortLE(position);
    position += 2;

    bitsPerSample = reader.readUShortLE(position);
    position += 2;

    // The extra data is skipped, not stored. For example, a size of 6 advances past the two size
    // bytes plus six more.
    int extraDataSize = reader.readUShortLE(position);
    position += 2;
    position += extraDataSize;
    return position;
  }

  @Override
  public final void accept(PduVisitor visitor) throws RdplibException, InterruptedException {
    visitor.visit(this);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("OpenPdu [mAvgBytesPerSec=");
    sb.append(avgBytesPerSec);
    sb.append(", mBitsPerSample=");
    sb.append(bitsPerSample);
    sb.append(", mBlockAlign=");
    sb.append(blockAlign);
    sb.append(", mFormatTag=");
    sb.append(formatTag);
    sb.append(", mFramesPerPacket=");
    sb.append(framesPerPacket);
    sb.append(", mInitialFormat=");
    sb.append(initialFormat);
    sb.append(", mNumChannels=");
    sb.append(numChannels);
    sb.append(", mSamplesPerSec=");
    sb.append(samplesPerSec);
    sb.append("]");
    return sb.toString();
  }
}
