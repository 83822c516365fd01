package unnamed;

import android.os.StatFs;

/**
 * The file system device over a base path (the SD card). Volume sizes come from StatFs of that
 * path, one block counted as one sector of one allocation unit.
 */
public final class NamedFileSystemDevice extends FileSystemDevice
{
    private final String basePath;

    public NamedFileSystemDevice(String basePath)
    {
        super(basePath);
        this.basePath = basePath;
    }

    /**
     * FileFsSizeInformation: total units, available units, sectors per unit, bytes per sector.
     */
    @Override
    protected final FourFieldRecord getVolumeInfo()
    {
        StatFs stat = new StatFs(this.basePath);
        FourFieldRecord record = new FourFieldRecord();
        record.length = (long) stat.getBlockCount();
        record.offset = (long) stat.getAvailableBlocks();
        record.kind = 1;
        record.index = stat.getBlockSize();
        return record;
    }

    /**
     * FileFsFullSizeInformation: total units, units available to the caller, free units, sectors
     * per unit, bytes per sector.
     */
    @Override
    protected final FiveFieldRecord getFileSystemInfo()
    {
        StatFs stat = new StatFs(this.basePath);
        FiveFieldRecord record = new FiveFieldRecord();
        record.length = (long) stat.getBlockCount();
        record.endOffset = (long) stat.getAvailableBlocks();
        record.startOffset = (long) stat.getFreeBlocks();
        record.kind = 1;
        record.index = stat.getBlockSize();
        return record;
    }
}
