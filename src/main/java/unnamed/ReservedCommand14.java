/*
 * Command of type 14 with no payload: write emits only the base command bytes, and read consumes
 * nothing.
 */
package unnamed;

import java.io.InputStream;

public final class ReservedCommand14 extends Command {

    @Override
    public final int write(ByteWriter buffer, int offset) {
        return super.write(buffer, offset);
    }

    @Override
    public final void read(InputStream stream) {
        return;
    }

    @Override
    public final int getType() {
        return 14;
    }
}
