/*
 * Abstract output stream base that keeps a byte buffer and a tag for subclasses, which supply the
 * write methods.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public abstract class LogOutputStream extends OutputStream {

    protected final ByteArrayOutputStream buffer;

    /**
     * Unlike the buffer, the tag is not final, so subclasses may change it after construction.
     */
    protected String tag;

    public LogOutputStream(String tag) {
		this.buffer = new ByteArrayOutputStream();
		this.tag = tag;
	}
}
