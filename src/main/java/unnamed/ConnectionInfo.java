/*
 * Parses an incoming record whose header holds a type that must be 1024, a total length, a
 * sequence number and a flag word, followed by optional length-prefixed fields. Each set flag bit
 * means one field is present. Fields are read in a fixed order, and the running offset after one
 * field is where the next one starts. Some strings are kept in public fields, and others are read
 * only to step past them.
 */
package unnamed;

public final class ConnectionInfo {
    public String title = null;
    public byte[] data = null;
    public String name = null;
    public String[] items = null;
    private byte[] signature;
    public String domain = null;
    public boolean compressed;

    public int sequence;

    public final int parse(ReceivingBuffer input, int offset)
    {
        int start = offset;
        int type = input.readUShortLE(offset);
        offset += 2;

        if (1024 != type)
        {
            // Any other type aborts parsing with an unchecked exception before any further field
            // is read.
            throw new RuntimeException();
        }

        // length
        int len = input.readUShortLE(offset);
        offset += 2;

        sequence = input.readIntLE(offset);
        offset += 4;

        // flags
        int flags = input.readIntLE(offset);
        offset += 4;

        this.compressed = (flags & 0x80) != 0;

        if ((flags & 1) != 0) {
            int str_len = input.readIntLE(offset);
            offset += 4;

            // Each string field is a 4-byte length followed by that many bytes. readUnicodeString
            // is given the length minus two, while the offset still advances by the full length.
            this.title = input.readUnicodeString(offset, str_len - 2);

            offset += str_len;
        }

        if ((flags & 2) != 0) {
            int data_len = input.readIntLE(offset);
            offset += 4;

            this.data = new byte[data_len];
            input.readBytes(offset, this.data, data_len);

            offset += data_len;
        }

        // the next three strings are read and ignored
        if ((flags & 4) != 0) {
            int name_len = input.readIntLE(offset);
            offset += 4;

            input.readUnicodeString(offset, name_len - 2);
            offset += name_len;
        }


        if ((flags & 8) != 0) {
            int program_len = input.readIntLE(offset);
            offset += 4;

            input.readUnicodeString(offset, program_len - 2);
            offset += program_len;

        }

        if ((flags & 0x10) != 0) {
            int dom_len = input.readIntLE(offset);
            offset += 4;

            input.readUnicodeString(offset, dom_len - 2);
            offset += dom_len;
        }

        if ((flags & 0x100) != 0) {
            int username_len = input.readIntLE(offset);
            offset += 4;

            this.name = input.readUnicodeString(offset,
                    username_len - 2);
            offset += username_len;
        }

        if ((flags & 0x200) != 0) {
            int domain_len = input.readIntLE(offset);
            offset += 4;

            this.domain = input.readUnicodeString(offset,
                    domain_len - 2);
            offset += domain_len;
        }


        if ((flags & 0x1000) != 0) {
            int signature_len = input.readIntLE(offset);
            offset += 4;

            this.signature = new byte[signature_len];
            input.readBytes(offset, this.signature, signature_len);
            offset += signature_len;
        }


        if ((flags & 0x800) != 0) {
            // A 4-byte value before the item count is skipped. Each item is then its own
            // length-prefixed string.
            input.readIntLE(offset);
            offset += 4;

            int b_len = input.readIntLE(offset);
            offset += 4;
            this.items = new String[b_len];

            for (int i = 0; i < b_len; i++)
            {
                int e_len = input.readIntLE(offset);
                offset += 4;
                this.items[i] = input.readUnicodeString(offset,
                        e_len - 2);
                offset += e_len;

            }
        }
        // The result comes from the header length, not from how far the fields were read, so any
        // trailing bytes are skipped. For example, start 10 and length 100 return 110 whatever the
        // flags were.
        return start + len;
    }

}
