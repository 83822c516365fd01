/*
 * Declares filling a byte array and copying a region between two byte arrays.
 */
package unnamed;

public abstract interface ByteCopier
{
    void fill(byte[] paramArrayOfByte, int paramInt);

    void copyRegion(byte[] paramArrayOfByte1, int paramInt1, byte[] paramArrayOfByte2, int paramInt2, int paramInt3);
}
