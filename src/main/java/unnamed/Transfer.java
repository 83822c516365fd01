/*
 * Callback through which RingBuffer.drainTo has a producer fill length bytes of the ring's array
 * starting at writePos.
 */
package unnamed;

import java.io.IOException;

interface Transfer {

    void transfer(int length) throws IOException;
}
