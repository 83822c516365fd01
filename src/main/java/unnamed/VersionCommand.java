package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Command type 8 carrying a length-prefixed opaque body.
 */
public final class VersionCommand extends Command {

    private int dataLength;

    @Override
    public final int write(ByteWriter buffer, int offset) {

        int result = offset;

        result = this.dataLength + result;

        buffer.reserve(result);

        // data length
        result += 4;
        buffer.writeInt(result, this.dataLength);

        result = super.write(buffer, result);

        return result;
    }

    @Override
    public final void read(InputStream stream) throws IOException {

        // length
        this.dataLength = (int) RdpUtils.readLittleEndian(stream, 4);

        // The body is skipped, not kept.
        stream.skip(this.dataLength);
    }

    @Override
    public final int getType() {
        return 8;
    }


}
