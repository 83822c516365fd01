package unnamed;

public final class ClosePdu extends Pdu {
  @Override
  public final int getType() {
    return 5;
  }

  @Override
  public final int write(PacketWriter writer) {
    return 0;
  }

  @Override
  public final int read(PacketReader reader, int position) {
    throw new RuntimeException();
  }

  @Override
  public final void accept(PduVisitor visitor) {
    throw new RuntimeException();
  }
}
