/*
 * Pairs a length with a BitmapData buffer created at construction.
 */
package unnamed;

public final class UpdateBuffer
{
    int length;
    BitmapData buffer;

    public UpdateBuffer()
    {
        this.buffer = new BitmapData();
    }
}
