/*
 * Collects written bytes and, on flush, logs them as one error-level Log line under tag, then
 * clears the buffer.
 */
package unnamed;

import android.util.Log;

public final class LogcatOutputStream extends LogOutputStream {

	public LogcatOutputStream(String tag) {
		super(tag);
	}
	
	@Override
	public final void write(int oneByte) {
		buffer.write(oneByte);
	}

    @Override
    public final void flush() {
    	String str = new String(buffer.toByteArray());
    	Log.e(tag, str);
    	buffer.reset();
    }

}
