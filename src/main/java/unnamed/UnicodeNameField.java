/*
 * Reads a new name as a length-prefixed unicode string and hands itself to
 * FileSystemDevice.renameFile in accept.
 */
package unnamed;

public final class UnicodeNameField implements PacketElement {
    String name;

    @Override
    public int encode(SendingBuffer buf) {
        throw new RuntimeException();
    }

    @Override
    public int decode(ReceivingBuffer buf, int pos) {
        pos += 2;
        int l = buf.readIntLE(pos);

        pos += 4;
        // A zero or negative length gives an empty name and leaves pos right after the length
        // field.
        if(l>0)
        {
            name = buf.readUnicodeString(pos, l);
            pos+=l;
        }
        else
        {
            name = "";
        }
        return pos;
    }

    @Override
    public int accept(FileSystemDevice device) {
        return device.renameFile(this);
    }

}
