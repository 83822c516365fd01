/*
 * Base for entries that write themselves at an offset and return the next offset.
 */
package unnamed;

public abstract class WritableEntry {
    public abstract int write(SendingBuffer pb, int offset);
}
