package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * The "AUDIO_INPUT" dynamic channel. It answers the version and the formats, and once the server
 * opens the device it records through a FormatHandler, which hands each encoded packet back here
 * to go out as an incoming-data message followed by the data message.
 */
public final class DecodeSession extends DynVcChannel implements PduVisitor {
  private AudioFormat[] formats = new AudioFormat[0];
  private FormatHandler handler;

  @Override
  protected final void onData(ReceivingBuffer buffer, int pduOffset) throws RdplibException, InterruptedException {
    int type = buffer.readByte(pduOffset);
    Pdu pdu;
    switch (type) {
    case 1:
      pdu = new VersionPdu((byte) 0);
      break;
    case 2:
      pdu = new FormatsPdu();
      break;
    case 3:
      pdu = new OpenPdu();
      break;
    case 7:
      pdu = new FormatChangePdu();
      break;
    default:
      System.err.println("AUDIO_INPUT: unexpected message " + type);
      return;
    }
    pdu.read(buffer, pduOffset + 1);
    if (DebugConfig.debugEnabled)
      System.out.println("AUDIO_INPUT: received " + pdu);
    pdu.accept(this);
  }

  final void sendPdu(Pdu pdu) throws RdplibException, InterruptedException {
    SendingBuffer buffer = SendingBuffer.create();
    int length = pdu.write(buffer);
    buffer.writeByte(++length, pdu.getType());
    writeHeader(buffer, length, length);
  }

  /**
   * Called by the recording handler with one encoded packet.
   */
  final synchronized void sendPacket(byte[] data, int length) throws RdplibException, InterruptedException {
    sendPdu(new ClosePdu());
    sendPdu(new RawPdu(data, length));
  }

  @Override
  public final void visit(VersionPdu pdu) throws RdplibException, InterruptedException {
    sendPdu(new VersionPdu());
  }

  @Override
  public final void visit(FormatsPdu pdu) throws RdplibException, InterruptedException {
    this.formats = PduUtil.filterSupportedFormats(pdu.sndFormats);
    sendPdu(new FormatsPdu(this.formats));
  }

  @Override
  public final void visit(OpenPdu pdu) throws RdplibException, InterruptedException {
    // the initial format is confirmed before the open reply
    sendPdu(new FormatChangePdu(pdu.initialFormat));
    sendPdu(new ParamPdu(0));
    startRecording(pdu.initialFormat);
  }

  @Override
  public final void visit(FormatChangePdu pdu) throws RdplibException, InterruptedException {
    sendPdu(new FormatChangePdu(pdu.newFormat));
    startRecording(pdu.newFormat);
  }

  private void startRecording(int formatIndex) {
    stopRecording();
    if (formatIndex < 0 || formatIndex >= this.formats.length) {
      System.err.println("AUDIO_INPUT: format index out of range: " + formatIndex);
      return;
    }
    this.handler = PduUtil.createPdu(this.formats[formatIndex], this);
    this.handler.start();
  }

  private void stopRecording() {
    if (this.handler != null) {
      this.handler.stop();
      this.handler = null;
    }
  }

  @Override
  public final void close() {
    stopRecording();
  }
}
