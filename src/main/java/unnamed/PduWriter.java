package unnamed;

/**
 * An RTS PDU written backwards into a ByteWriter; returns the PDU size.
 */
public interface PduWriter {
	int write(ByteWriter buffer);
}
