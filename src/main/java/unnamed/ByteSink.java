package unnamed;

/**
 * Receives the stub data of the replies to an asynchronous RPC call: writeBytes for every
 * fragment but the last, writeBytesLength for the data of the last fragment and writeInt for the
 * return code that ends the call.
 */
public interface ByteSink {
	void writeBytes(byte[] bytes);

	void writeBytesLength(byte[] bytes, int length);

	void writeInt(int value);
}
