package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The 20-byte RTS PDU header ([MS-RPCH] 2.2.3.6.1): the common connection-oriented header with
 * PTYPE 20, both PFC_FIRST_FRAG and PFC_LAST_FRAG, auth_length 0 and call_id 0, followed by the
 * RTS flags and the number of commands.
 */
public final class PduHeader4 {
	int length;
	int flags;
	int commandCount;

	public final void init() {
		length = 20;
		flags = 0;
		commandCount = 0;
	}

	/**
	 * Written backwards after the commands, so the fields go from the last to the first.
	 */
	public final int write(ByteWriter bw, int pos) {
		bw.writeShort(pos += 2, commandCount);
		bw.writeShort(pos += 2, flags);
		// call_id
		bw.writeInt(pos += 4, 0);
		// auth_length
		bw.writeShort(pos += 2, 0);
		bw.writeShort(pos += 2, length);
		pos = PduHeader3.INSTANCE.write(bw, pos);
		// PFC_FIRST_FRAG | PFC_LAST_FRAG
		bw.writeByte(++pos, 3);
		bw.writeByte(++pos, 0x14);
		// RPC version 5.0
		bw.writeByte(++pos, 0);
		bw.writeByte(++pos, 5);
		return pos;
	}

	public final void read(InputStream is) throws IOException {
		int major = is.read();
		int minor = is.read();
		int type = is.read();
		if (major != 5 || minor != 0 || type != 0x14) {
			throw new ParseException2("Invalid RTS PDU header: version " + major + "." + minor
					+ ", type " + type);
		}
		// PFC flags
		is.read();
		new PduHeader3().read(is);
		length = (int) RdpUtils.readLittleEndian(is, 2);
		// auth_length and call_id
		RdpUtils.readLittleEndian(is, 2);
		RdpUtils.readLittleEndian(is, 4);
		flags = (int) RdpUtils.readLittleEndian(is, 2);
		commandCount = (int) RdpUtils.readLittleEndian(is, 2);
	}
}
