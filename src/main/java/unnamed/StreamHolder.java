/*
 * Holds one CryptoParams reference, which stays null until something assigns it.
 */
package unnamed;

public final class StreamHolder
{
    public CryptoParams stream = null;
}
