/*
 * Outgoing type-2 reply to ChannelAttachPdu; it can only be written, since read and handle throw.
 */
package unnamed;

public final class ChannelOpenResponse extends ChannelPdu {
  public int channelId;
  public int flags;

  @Override
  public final int getType() {
    return 0x0002;
  }

  @Override
  public final int write(SendingBuffer buffer) {
    // Puts channelId at offset 2, 0x00010000 at 6 and flags at 10, and reports 10 bytes.
    buffer.writeShortLE(2, channelId);
    buffer.writeIntLE(10 - 4, 0x00010000);
    buffer.writeIntLE(10, flags);
    return 10;
  }

  @Override
  public final int read(ReceivingBuffer buffer, int index) {
    throw new RuntimeException();
  }

  @Override
  public final void handle(ChannelSession session) {
    throw new RuntimeException();
  }
}
