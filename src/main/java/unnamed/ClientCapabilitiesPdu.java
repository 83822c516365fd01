/*
 * Capabilities PDU whose getSize value becomes the component header's packet id when it is
 * written.
 */
package unnamed;

public final class ClientCapabilitiesPdu extends CapabilitiesPdu {
	@Override
	public final int getSize() {
		return 17232;
	}
}
