/*
 * Writes text as UTF-16LE bytes followed by their byte length and two zero 32-bit values, and
 * returns the total: "ab" gives 4 + 12 = 16.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class UnicodeStringBlock implements Writable {
    String text;

    @Override
    public final int writeTo(SendingBuffer buf) {

        // load bytes from text string
        byte bytes[] = null;
        try {
            bytes = text.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e1) {
            throw new RuntimeException(e1);
        }

        int off = bytes.length + 0;
        buf.writeBytes(off, bytes);

        // string size
        off += 4;
        buf.writeIntLE(off, bytes.length);

        off += 4;
        buf.writeIntLE(off, 0);

        off += 4;
        buf.writeIntLE(off, 0);

        return off;
    }
}
