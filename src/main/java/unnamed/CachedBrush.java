/*
 * Pairs a brush value with its origin position; both start as null.
 */
package unnamed;

public final class CachedBrush
{
    SessionKey brush = null;
    PositionPair origin = null;
}
