/*
 * Base for one clipboard capability record: reading its body, writing its body, and acting on the
 * clipboard channel.
 */
package unnamed;

public abstract class ClipboardCapability {
	public abstract int read(ReceivingBuffer reader, int offset);
	public abstract int write(SendingBuffer writer, int offset);
	public abstract void process(ClipboardChannel rdpChannel);
}
