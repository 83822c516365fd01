package unnamed;

/**
 * Creates the "AUDIO_INPUT" dynamic channel that sends the microphone to the server.
 */
public final class InputEventHandler extends DynVcChannelFactory {
  public InputEventHandler(PduUtil pduUtil) {
  }

  @Override
  public final String getName() {
    return "AUDIO_INPUT";
  }

  @Override
  public final DynVcChannel createChannel() {
    return new DecodeSession();
  }
}
