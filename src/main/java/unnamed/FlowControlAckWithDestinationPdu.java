/*
 * Writes a flow-control ack PDU: the ack command, then the shared service-message command 3, then
 * a header sized from both.
 */
package unnamed;

import java.util.UUID;

public final class FlowControlAckWithDestinationPdu implements PduWriter
{
	private FlowControlAckCommand command = new FlowControlAckCommand();

	/**
	 * Callers pass availableWindow before bytesReceived.
	 */
	FlowControlAckWithDestinationPdu(UUID a2MirroredCookie, int availableWindow, int bytesReceived)
	{
		command.payloadBlock.uuid = a2MirroredCookie;
		command.bytesReceived = bytesReceived;
		command.availableWindow = availableWindow;
	}

	@Override
	public final int write(ByteWriter bw)
	{
		int pos = 0;
		pos = command.write(bw, pos);
		pos = ServiceMessageCommand.THREE.write(bw, pos);
		PduHeader4 header = new PduHeader4();
		header.init();
		// length is the byte count of both commands plus 20, and commandCount 2 matches the two
		// commands written above.
		header.length = pos + 20;
		header.commandCount = 2;
		header.flags = 2;
		pos = header.write(bw, pos);
		return pos;
	}

	@Override
	public final String toString()
	{
		return "FlowControlAckWithDestinationRtsPdu: mFlowControlAckCommand=" + command.toString();
	}
}
