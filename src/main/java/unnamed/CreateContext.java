/*
 * Serializes one named entry by advancing the offset by each field's width before writing that
 * field, and returns the total width consumed.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class CreateContext {
    
    String name;
    public int fileAttributes, shareAccess;
    byte[] contextData;
    
    public final int writeTo(SendingBuffer buffer, int offset) {
        // The total advance is contextData.length + 20, so a 5-byte payload returns 25; the name
        // gets an 8-byte field but at most 8 ASCII bytes.
        offset+=contextData.length;
        buffer.writeBytes(offset, contextData);
        offset+=4;
        buffer.writeIntLE(offset, contextData.length);
        offset+=8;
        byte[] chars;
        try {
            chars = name.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        buffer.writeBytesRange(offset, chars, 0, Math.min(8, chars.length));
        offset+=4;
        buffer.writeIntLE(offset, fileAttributes);
        offset+=4;
        buffer.writeIntLE(offset, shareAccess);
        return offset;
    }
}
