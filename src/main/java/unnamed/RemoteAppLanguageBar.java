/*
 * Reads and writes the window list capability body, and turns its first field into the session's
 * RemoteApp switch.
 */
package unnamed;

/**
 * Window list capability set (type 24): WndSupportLevel, NumIconCaches, NumIconCacheEntries.
 */
public final class RemoteAppLanguageBar extends Segment {
  public int state;
  public int flags;
  public int options;

  @Override
  public final int getCapabilityType() {
    return 24;
  }

  @Override
  public final int writeTo(SendingBuffer r2, int i) {
    // Written back to front, so options comes first here and state last, mirroring readFrom: 7
    // bytes.
    i += 2;
    r2.writeShortLE(i, options);
    i += 1;
    r2.writeByte(i, flags);
    i += 4;
    r2.writeIntLE(i, state);
    return i;
  }

  @Override
  public final int readFrom(ReceivingBuffer buffer, int offset, int length) {
    state = buffer.readIntLE(offset);
    offset += 4;
    flags = buffer.readByte(offset);
    offset += 1;
    options = buffer.readUShortLE(offset);
    offset += 2;
    return offset;
  }

  @Override
  public final void apply(RdpLayer session) {
    // Any nonzero state enables RemoteApp, whatever its level.
    session.remoteAppEnabled = state != 0;
  }
}
