/*
 * Handles the server's capability PDU. Each received capability set is processed against the
 * RdpdrChannel first. A ClientCapabilitiesPdu is then built from five new sets and sent back. The
 * general set copies the session's maxChunk and flagsMask, and its extended and special flags
 * depend on whether drives and printers are enabled.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.ArrayList;

public final class ClientCapabilityExchange extends CapabilitiesPdu
{
    @Override
    public final int getSize() {
        return 21328;
    }
    
    @Override
    public final void handle(final RdpdrChannel clientSession, final ReceivingBuffer packetReader, final int n) throws RdplibException, InterruptedException {
        // Every received set is processed before the reply is built, so the reply reads session
        // fields only after that processing.
        final CapabilitySet[] capabilitySets = this.capabilitySets;
        for (int i = 0; i < capabilitySets.length; ++i) {
            capabilitySets[i].process(clientSession);
        }
        final ClientCapabilitiesPdu clientCapabilitiesPdu = new ClientCapabilitiesPdu();
        final ArrayList<CapabilitySet> list = new ArrayList<CapabilitySet>();
        final GeneralCapabilitySet2 drawingOrderInfo = new GeneralCapabilitySet2();
        drawingOrderInfo.versionMajor = 1;
        drawingOrderInfo.maxCount = clientSession.maxChunk;
        drawingOrderInfo.flags = clientSession.flagsMask;
        // extendedFlags starts at 2, gains 1 when driveEnabled and always gains 4: with drives
        // enabled it ends as 7, otherwise as 6.
        drawingOrderInfo.extendedFlags = 2;
        final GeneralCapabilitySet2 drawingOrderInfo2 = drawingOrderInfo;
        drawingOrderInfo2.extendedFlags |= (clientSession.driveEnabled ? 1 : 0);
        final GeneralCapabilitySet2 drawingOrderInfo3 = drawingOrderInfo;
        drawingOrderInfo3.extendedFlags |= 0x4;
        // specialFlags is 1 when printerEnabled, otherwise 0.
        drawingOrderInfo.specialFlags = ((clientSession.printerEnabled ? 1 : 0) | 0x0);
        list.add(drawingOrderInfo);
        list.add(new InputCapabilitySet());
        list.add(new PointerCapabilitySet());
        list.add(new NoOpInfo());
        list.add(new BrushCapabilitySet());
        // The array keeps the list's insertion order: general, input, pointer, NoOpInfo, brush.
        clientCapabilitiesPdu.capabilitySets = list.toArray(new CapabilitySet[0]);
        clientSession.sendPacket(clientCapabilitiesPdu);
    }
}
