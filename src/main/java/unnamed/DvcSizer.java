/*
 * Abstract hook that measures against a SendingBuffer at a given int position and returns an int
 * result.
 */
package unnamed;

public abstract class DvcSizer
{
    public abstract int measure(final SendingBuffer p0, final int p1);
}
