/*
 * Command of type 0 carrying one 32-bit receive window. write puts the value behind the base
 * command's bytes, and read takes four little-endian bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ReceiveWindowSizeCommand extends Command {

    public int receiveWindowSize;

    @Override
    public final int write(ByteWriter buffer, int offset) {

        int result = offset;

        // size
        result += 4;
        // Offsets count from the buffer end, so moving 4 first reserves the value's slot; the base
        // command is then written in front of it.
        buffer.writeInt(result, this.receiveWindowSize);

        result = super.write(buffer, result);

        return result;
    }

    @Override
    public final void read(InputStream stream) throws IOException {

        // receive window size
        this.receiveWindowSize = (int) RdpUtils.readLittleEndian(stream, 4);
    }

    @Override
    public final int getType() {
        return 0;
    }
}
