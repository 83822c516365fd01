/*
 * Declares writeTo, which serializes a record into a SendingBuffer and returns an offset.
 */
package unnamed;

public interface Writable {
	int writeTo(SendingBuffer buffer);
}
