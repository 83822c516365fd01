/*
 * Fixes a dispatcher's context name at construction and derives its payload from that name; label
 * is kept for subclasses.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class NamedDispatcher extends IoRequestDispatcher {

	public NamedDispatcher(String label, String name) {
		this.label = label;
		this.name = name;
	}
	
	protected final String label;
	private final String name;
	
    @Override
    protected final String getContextName() {
        return name;
    }
    @Override
    protected final byte[] getPayload() {
        try {
            byte[] asciiString = name.getBytes("ASCII");
            // Adds one zero byte, so the name "ABC" yields 4 bytes with the last one 0.
            byte[] string = new byte[asciiString.length+1];
            System.arraycopy(asciiString, 0, string, 0, asciiString.length);
            string[string.length-1] = 0; // null terminator
            return string;
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
