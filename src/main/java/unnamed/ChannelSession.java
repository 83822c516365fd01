/*
 * Input dynamic channel: onData reads a type and length header, builds the matching PDU and lets
 * it handle itself; sendPdu frames outgoing PDUs, and close unregisters the session and withdraws
 * granted control.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;
import com.fenreto.rdplib.RdplibException;

public final class ChannelSession extends DynVcChannel {
  ChannelRegistry registry;
  int channelId2;
  boolean suspended;
  SessionActivityRef activity;

  public ChannelSession(
      ChannelRegistry registry,
      int channelVersion,
      SessionActivityRef activity) {
    this.registry = registry;
    // The version passed in is kept as channelId2 and echoed in ChannelOpenResponse.
    this.channelId2 = channelVersion;
    this.activity = activity;
  }

  @Override
  protected final void onData(ReceivingBuffer buffer, int offset)
      throws RdplibException, InterruptedException {
    int index = offset;
    int type = buffer.readUShortLE(index); index += 2;
    // payload length, not used
    buffer.readIntLE(index); index += 4;
    ChannelPdu pdu = null;
    // Only types 1, 4 and 5 map to a PDU.
    switch (type){
      case 0x0001:
        pdu = new ChannelAttachPdu();
        break;
      case 0x0004:
        pdu = new ChannelSuspendPdu();
        break;
      case 0x0005:
        pdu = new ChannelResumePdu();
        break;
    }
    pdu.read(buffer, index);
    pdu.handle(this);
  }

  @Override
  public final void close() {
    // Locks the set that sendInputFrames iterates, so removal waits for any send in progress.
    synchronized (this.registry.channels) {
      this.registry.channels.remove(this);
    }
    if (null != this.activity) {
      SessionActivity.setControlGranted(this.activity.activity, false);
    }
  }

  final void sendPdu(ChannelPdu pdu)
      throws RdplibException, InterruptedException {
    // Write content first
    SendingBuffer buffer = SendingBuffer.create();
    // For ChannelOpenResponse, 10 payload bytes plus 4 give 14; the value 16 is written at 14,
    // then the type at 16, and 16 goes to writeHeader.
    int dvcPayloadLength = pdu.write(buffer) + 4;
    buffer.writeIntLE(dvcPayloadLength, dvcPayloadLength + 2);
    dvcPayloadLength += 2;
    buffer.writeShortLE(dvcPayloadLength, pdu.getType());
    // Write header
    writeHeader(buffer, dvcPayloadLength, dvcPayloadLength);
  }
}
