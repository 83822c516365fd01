package unnamed;

/**
 * p_result_t ([C706] 12.6.3.1): the server's answer to one proposed presentation context. 0 in
 * ackResult means accepted.
 */
public final class ContextResult implements PduElement {
	int ackResult;
	int ackReason;
	final SyntaxIdentifier transferSyntax = new SyntaxIdentifier();

	@Override
	public final void read(RpcBuffer buffer) {
		ackResult = buffer.readShort();
		ackReason = buffer.readShort();
		transferSyntax.read(buffer);
	}

	@Override
	public final void write(RpcBuffer buffer) {
		throw new RuntimeException();
	}
}
