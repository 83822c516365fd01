package unnamed;

/**
 * One byte range of a lock request.
 */
public final class DeviceEntry
{
    long length;
    long offset;
}
