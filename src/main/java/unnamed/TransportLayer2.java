/*
 * Transport contract with open and close plus read and write that move data through a ByteBuffer.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface TransportLayer2
{
    void open() throws IOException, InterruptedException;

    void read(ByteBuffer buffer) throws IOException, InterruptedException;

    void close();

    void write(ByteBuffer buffer) throws IOException, InterruptedException;
}
