/*
 * Holds a byte array copied out of a request body.
 */
package unnamed;

public final class DataBuffer {
    byte[] data;
}
