/*
 * Writes a presentation context element in this order: context id, count of transfer syntaxes, a
 * reserved zero byte, the abstract syntax, then each transfer syntax. Reading is not supported and
 * always throws.
 */
package unnamed;

import java.util.UUID;

/**
 * p_cont_elem_t ([C706] 12.6.3.1): a presentation context offering the abstract syntax with one
 * transfer syntax, NDR 2.0.
 */
public final class TransferSyntaxList implements PduElement {
	/**
	 * One instance is shared by every list, so it must not be modified.
	 */
	static final SyntaxIdentifier NDR = new SyntaxIdentifier(
			UUID.fromString("8a885d04-1ceb-11c9-9fe8-08002b104860"), 2, 0);

	int contextId;
	final SyntaxIdentifier abstractSyntax;
	final SyntaxIdentifier[] transferSyntaxes;

	public TransferSyntaxList(SyntaxIdentifier abstractSyntax) {
		this.abstractSyntax = abstractSyntax;
		this.transferSyntaxes = new SyntaxIdentifier[] { NDR };
	}

	@Override
	public final void read(RpcBuffer buffer) {
		throw new RuntimeException();
	}

	@Override
	public final void write(RpcBuffer buffer) {
		buffer.writeShort(contextId);
		// Always 1, since the array is fixed to the single NDR entry in the constructor.
		buffer.writeByte(transferSyntaxes.length);
		// reserved
		buffer.writeByte(0);
		abstractSyntax.write(buffer);
		for (SyntaxIdentifier transferSyntax : transferSyntaxes) {
			transferSyntax.write(buffer);
		}
	}
}
