/*
 * A mutable int, starting at zero, that callers can share and update in place.
 */
package unnamed;

public final class IndexHolder
{
   int value = 0;
}
