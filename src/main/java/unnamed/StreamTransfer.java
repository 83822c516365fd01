/*
 * Transfer that reads from an input stream straight into the ring's array at writePos. It loops
 * over short reads until length bytes arrive or the ring closes, and EOF closes the ring.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

final class StreamTransfer implements Transfer {

    private RingBuffer ring;

    private final InputStream input;

    StreamTransfer(RingBuffer ring, InputStream input) {
        this.ring = ring;
        this.input = input;
    }

    @Override
    public final void transfer(int length) throws IOException {

        int left = length;
        while (left > 0 && !this.ring.isClosed()) {

            // length - left counts the bytes already read in this call: with length 500, after a
            // 200-byte read, the next read continues at writePos + 200 for 300 bytes.
            int read = this.input.read(this.ring.data, this.ring.writePos + (length - left), left);
            if (read < 0) {
                this.ring.close();
            } else {
                left -= read;
            }
        }
    }

}
