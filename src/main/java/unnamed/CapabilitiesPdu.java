/*
 * Reads a counted list of capability sets, keeping only the types it knows, and writes its sets
 * back out followed by their count and a component header. parseLength fills capabilitySets, which
 * write then relies on, so capabilitySets must be parsed or assigned before write is called.
 */
package unnamed;

import java.util.Arrays;

public abstract class CapabilitiesPdu extends IrpHandler {
	CapabilitySet[] capabilitySets;

	@Override
	public int parseLength(final ReceivingBuffer reader, int offset) {
		final int capabilityCount = reader.readUShortLE(offset);
		capabilitySets = new CapabilitySet[capabilityCount];
		offset += 4; // count and padding
		CapabilitySet capability;
		// known counts the recognised sets; unknown types take no slot, so the array is trimmed to
		// this count after the loop.
		int known = 0;
		for (int i = 0; i < capabilityCount; ++i) {
			final IndexedCapabilityHeader cacCapabilityHeader = new IndexedCapabilityHeader();
			cacCapabilityHeader.type = reader.readUShortLE(offset);
			offset += 2;
			cacCapabilityHeader.length = reader.readUShortLE(offset);
			offset += 2;
			cacCapabilityHeader.value = reader.readIntLE(offset);
			offset += 4;

			// Types 1 to 5 map to set classes, and any other type yields null and is skipped; for
			// example, types 1, 7 and 2 keep two sets.
			switch (cacCapabilityHeader.type) {
			case 1:
				GeneralCapabilitySet2 n;
				n = new GeneralCapabilitySet2();
				n.version = cacCapabilityHeader.value;
				capability = n;
				break;
			case 2:
				capability = new InputCapabilitySet();
				break;
			case 3:
				capability = new PointerCapabilitySet();
				break;		
			case 4:
				capability = new NoOpInfo();
				break;
			case 5:
				capability = new BrushCapabilitySet();
				break;
			default:
				capability = null;
			}
			if (capability != null) {
				capabilitySets[known++] = capability;
				capability.read(reader, offset);
			}
			// The header's length includes its own 8 bytes, so this moves to the next set whatever
			// the set's read returns.
			offset += cacCapabilityHeader.length - 8;
		}
		if (known < capabilityCount)
			capabilitySets = Arrays.copyOf(capabilitySets, known);
		return offset;
	}

	@Override
	public int write(final SendingBuffer writer) {
		int offset = 0;
		// Sets are written from last to first, each call returning the offset the next write
		// starts from; the count follows them after 2 pad bytes.
		for (int i = capabilitySets.length - 1; i >= 0; --i)
			offset = capabilitySets[i].write(writer, offset);
		offset += 2; // pad
		offset += 2;
		writer.writeShortLE(offset, capabilitySets.length);
		
		final ComponentHeader componentHeader = new ComponentHeader();
		componentHeader.componentType = 17522;
		// The packet id is whatever the subclass returns from getSize.
		componentHeader.packetId = getSize();
		return componentHeader.encode(writer, offset);
	}
}
