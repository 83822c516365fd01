/*
 * Outgoing type-3 PDU that carries input frames and is sent once per channel by ChannelRegistry;
 * read and handle throw, so it can only be sent.
 */
package unnamed;

public final class InputEventPdu extends ChannelPdu {
  public int flags;
  InputFrame[] frames;

  @Override
  public final int getType() {
    return 0x0003;
  }

  @Override
  public final int write(SendingBuffer buffer) {
    // Each field writer takes the running index and returns it advanced; frames and events are
    // walked from last to first.
    int index = 0;
    for (int i = this.frames.length - 1; i >= 0; i--) {
      InputFrame frame = this.frames[i];
      for (int j = frame.events.length - 1; j >= 0; j--) {
        BitmapCacheEntry evt = frame.events[j];
        if (0 != (evt.flags & 0x04)) {
          // A length outside 0..65000 aborts the whole write with a RuntimeException.
          if (evt.length < 0 || evt.length > 65000) {
            throw new RuntimeException();
          }
          index = (new VarIntEncoder(evt.length)).writeVariableLength(buffer, index);
        }
        if (0 != (evt.flags & 0x02)) {
          index = (new VarIntEncoder(0)).writeVariableLength(buffer, index);
        }
        if (0 != (evt.flags & 0x01)) {
          // Flag 0x01 adds four SignedVarIntField values built with no arguments.
          index = new SignedVarIntField().write(buffer, index);
          index = new SignedVarIntField().write(buffer, index);
          index = new SignedVarIntField().write(buffer, index);
          index = new SignedVarIntField().write(buffer, index);
        }
        index = (new VarIntEncoder(evt.index)).writeVariableLength(buffer, index);
        index = (new PackedInt(evt.y)).write(buffer, index);
        index = (new PackedInt(evt.x)).write(buffer, index);
        index = (new VarUIntField(evt.flags)).write(buffer, index);

        if (evt.code > 255) {
          throw new RuntimeException();
        }
        // The pre-increment moves the index past the single code byte; codes above 255 were
        // rejected just above.
        buffer.writeByte(++index, evt.code);
      }
      // One frame holding one event with flags 0 yields index, y, x, flags, code, timestamp, event
      // count 1, then frame count 1 and the PDU flags.
      index = (new PackedLong(frame.timestamp)).write(buffer, index);
      index = (new VarUIntField(frame.events.length)).write(buffer, index);
    }
    index = (new VarUIntField(this.frames.length)).write(buffer, index);
    index = (new VarIntEncoder(this.flags)).writeVariableLength(buffer, index);
    return index;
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
