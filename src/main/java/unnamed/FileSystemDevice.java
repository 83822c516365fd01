/*
 * Serves file requests against local storage. create resolves a client name under an optional base
 * path, keeps the result as rootFile, and opens a RandomAccessFile when read or write access is
 * asked. Later calls to read, write, query, rename or mark for deletion work on that same file.
 * close releases it and deletes it when delete-on-close or delete-pending is set. Each operation
 * returns 0 on success or a negative status int. Directory listings keep a filtered child array
 * and a cursor between calls.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class FileSystemDevice
{
    /**
     * Opened only when create asks for read or write access on a non-directory; read and write
     * fail while it is null.
     */
    private RandomAccessFile openFile;
    protected File rootFile;
    /**
     * Snapshot taken when a search pattern arrives; childIndex is the next entry to return from
     * it.
     */
    private File[] children;
    private int childIndex;
    /**
     * Set from create option 0x1000; it makes close delete the file, as deletePending also does.
     */
    private boolean deleteOnClose;
    /**
     * Set by setDeleteOnClose and cleared by close.
     */
    private boolean deletePending;
    /**
     * Stored with backslashes turned into slashes. When null or empty, names are used as given and
     * isWithinBase accepts every path.
     */
    private String basePath;
    
    public FileSystemDevice() {
    }
    
    public FileSystemDevice(final String basePath) {
        this();
        this.basePath = basePath.replace('\\', '/');
    }
    
    public final int create(final CreateRequest createRequest) {
        // The name is concatenated rather than joined: base /sdcard and name \dir\a.txt give
        // /sdcard/dir/a.txt.
        this.rootFile = new File((this.basePath == null ? "" : this.basePath) + createRequest.fileName.replace('\\', '/'));
        // A path that resolves outside the base fails before anything on disk is touched. Clearing
        // deleteOnClose keeps a later close from deleting that path on this flag.
        if (!this.isWithinBase(this.rootFile)) {
            this.deleteOnClose = false;
            return -1073741790;
        }
        int n = 0;
        // Every failure sets n and leaves this labelled block early; success falls through with n
        // still 0.
        Label_0158: {
            // Requests carrying option bit 0x2000 or 0x100000 are refused with -1073741811.
            if ((createRequest.createOptions & 0x2000) == 0x0 && (createRequest.createOptions & 0x100000) == 0x0) {
                final boolean exists = this.rootFile.exists();
                final boolean b = exists && this.rootFile.isDirectory();
                // An existing directory opened with option bit 0x40 is refused with -1073741638.
                if (!b || (createRequest.createOptions & 0x40) == 0x0) {
                    // The target is treated as a directory when it already is one or option bit
                    // 0x1 is set, and as a plain file otherwise.
                    final boolean b2 = b || (createRequest.createOptions & 0x1) != 0x0;
                    this.deleteOnClose = ((createRequest.createOptions & 0x1000) != 0x0);
                    // Delete-on-close on an existing file that cannot be written is refused with
                    // -1073741535.
                    if (!this.deleteOnClose || !exists || this.rootFile.canWrite()) {
                        boolean b3 = false;
                        // shareMode decides what happens to an existing target and whether b3 asks
                        // for creation. Modes 0 and 5 delete and recreate, 1 requires the target
                        // to exist, 2 requires it to be missing, 3 creates it only if missing, and
                        // 4 requires it to exist and then recreates it. Values outside 0 to 5
                        // neither check nor create.
                        switch (createRequest.shareMode) {
                            case 0: {
                                if (exists) {
                                    this.rootFile.delete();
                                }
                                b3 = true;
                                break;
                            }
                            case 1: {
                                if (!exists) {
                                    n = -1073741809;
                                    break Label_0158;
                                }
                                break;
                            }
                            case 2: {
                                if (exists) {
                                    n = -1073741771;
                                    break Label_0158;
                                }
                                b3 = true;
                                break;
                            }
                            case 3: {
                                if (!exists) {
                                    b3 = true;
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                if (!exists) {
                                    n = -1073741809;
                                    break Label_0158;
                                }
                                this.rootFile.delete();
                                b3 = true;
                                break;
                            }
                            case 5: {
                                if (exists) {
                                    this.rootFile.delete();
                                }
                                b3 = true;
                                break;
                            }
                        }
                        if (b2) {
                            // A failed mkdir gives -1073741823; a directory never gets a
                            // RandomAccessFile.
                            if (b3 && !this.rootFile.mkdir()) {
                                n = -1073741823;
                            }
                        }
                        else {
                            if (b3) {
                                try {
                                    // createNewFile returns false when the file already exists or
                                    // cannot be made, which gives -1073741823.
                                    if (!this.rootFile.createNewFile()) {
                                        n = -1073741823;
                                        break Label_0158;
                                    }
                                }
                                catch (final IOException ex) {
                                    ex.printStackTrace();
                                    n = -1073741809;
                                    break Label_0158;
                                }
                            }
                            // b4 selects read access from desiredAccess bits 0x10000000,
                            // 0x80000000 (Integer.MIN_VALUE) or 0x1. b5 selects write access from
                            // 0x10000000, 0x40000000, 0x2 or 0x4.
                            final boolean b4 = (createRequest.desiredAccess & 0x10000000) != 0x0 || (createRequest.desiredAccess & Integer.MIN_VALUE) != 0x0 || (createRequest.desiredAccess & 0x1) != 0x0;
                            final boolean b5 = (createRequest.desiredAccess & 0x10000000) != 0x0 || (createRequest.desiredAccess & 0x40000000) != 0x0 || (createRequest.desiredAccess & 0x2) != 0x0 || (createRequest.desiredAccess & 0x4) != 0x0;
                            // With neither kind of access no RandomAccessFile is opened, so later
                            // read and write calls return -1073741808.
                            if (b4 || b5) {
                                String s = "r";
                                if (b5) {
                                    // Write access to a non-writable file is refused with
                                    // -1073741790 before any open.
                                    if (!this.rootFile.canWrite()) {
                                        n = -1073741790;
                                        break Label_0158;
                                    }
                                    s = "r" + "w";
                                    // Options 0x2 or 0x8 change the mode to rws, so each write
                                    // reaches the device together with its metadata.
                                    if ((createRequest.createOptions & 0x2) != 0x0 || (createRequest.createOptions & 0x8) != 0x0) {
                                        s += "s";
                                    }
                                }
                                try {
                                    this.openFile = new RandomAccessFile(this.rootFile, s);
                                }
                                catch (FileNotFoundException ex2) {
                                    // A failed open leaves openFile null and returns -1073741809.
                                    n = -1073741809;
                                }
                            }
                        }
                    }
                    else {
                        n = -1073741535;
                    }
                }
                else {
                    n = -1073741638;
                }
            }
            else {
                n = -1073741811;
            }
        }
        return n;
    }
    
    /**
     * Needs a rootFile set by an earlier create, because it reads rootFile straight away.
     */
    public final void close() {
        if (this.rootFile.isDirectory()) {
            // A flagged directory is removed only when empty; a non-empty one is kept without
            // reporting anything.
            if ((this.deleteOnClose || this.deletePending) && this.rootFile.list().length == 0) {
                this.rootFile.delete();
            }
        }
        else {
            // The stream is closed before any delete, so the file is no longer held open when it
            // is removed.
            if (this.openFile != null) {
                try {
                    this.openFile.close();
                    this.openFile = null;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (this.deleteOnClose || this.deletePending) {
                this.rootFile.delete();
            }
        }
        // Clearing rootFile and deletePending leaves the object ready for the next create.
        this.rootFile = null;
        this.deletePending = false;
    }
    
    // Java milliseconds since 1970 to 100-ns intervals since 1601
    private static long toFileTime(final long n) {
        // At the Unix epoch, 0 ms becomes 116444736000000000.
        return (n + 11644473600000L) * 10000L;
    }
    
    /**
     * Returns one entry per call from a listing of rootFile. A non-null pattern rebuilds the
     * listing and resets the cursor, and a null pattern continues the previous listing.
     */
    public final int nextDirectoryEntry(final DirectoryQueryRequest directoryQueryRequest, final QueryDirectoryResponse queryDirectoryResponse) {
        if (directoryQueryRequest.searchPattern != null) {
            String s = directoryQueryRequest.searchPattern.replace('\\', '/');
            // Only the text after the last slash is matched. A lone slash turns the regex into ^$,
            // which no file name matches.
            int beginIndex = s.lastIndexOf(47);
            if (beginIndex >= 0) {
                if (s.length() == 1) {
                    s = "";
                }
                else {
                    ++beginIndex;
                    s = s.substring(beginIndex);
                }
            }
            // Regex metacharacters are escaped, then * becomes .+ and ? becomes a dot: *.txt
            // becomes ^.+\.txt$, so * needs at least one character. The dot is escaped before * is
            // replaced, so the dot inside .+ stays unescaped.
            final String string = "^" + s.replace("(", "\\(").replace("[", "\\[").replace("{", "\\{").replace("^", "\\^").replace("-", "\\-").replace("$", "\\$").replace("|", "\\|").replace("]", "\\]").replace("}", "\\}").replace(")", "\\)").replace("+", "\\+").replace(".", "\\.").replace("*", ".+").replace('?', '.') + "$";
            this.children = this.rootFile.listFiles(new PatternFilenameFilter(string));
            this.childIndex = 0;
        }
        int n;
        // -2147483642 comes back when there is no listing or it is used up; listFiles yields null
        // when rootFile is not a directory.
        if (this.children == null || this.childIndex >= this.children.length) {
            n = -2147483642;
        }
        else {
            // The cursor advances before the class is checked, so an unsupported class still uses
            // up that entry.
            final File file = this.children[this.childIndex++];
            switch (directoryQueryRequest.fileInfoClass) {
                default: {
                    n = -1073741811;
                    break;
                }
                // Classes 1, 2 and 3 fill the same fields: all four timestamps take the
                // modification time and both sizes take the length.
                case 1: {
                    final NamedRecordWithSize directoryInfo = new NamedRecordWithSize();
                    final long fileTime = toFileTime(file.lastModified());
                    directoryInfo.lastWriteTime = fileTime;
                    directoryInfo.lastAccessTime = fileTime;
                    directoryInfo.creationTime = fileTime;
                    directoryInfo.changeTime = directoryInfo.creationTime;
                    directoryInfo.endOfFile = file.length();
                    directoryInfo.allocationSize = directoryInfo.endOfFile;
                    directoryInfo.attributes = fileAttributes(file);
                    directoryInfo.name = file.getName();
                    queryDirectoryResponse.body = directoryInfo;
                    n = 0;
                    break;
                }
                case 3: {
                    final NamedRecordWithTimes bothDirectoryInfo = new NamedRecordWithTimes();
                    final long fileTime2 = toFileTime(file.lastModified());
                    bothDirectoryInfo.lastWriteTime = fileTime2;
                    bothDirectoryInfo.lastAccessTime = fileTime2;
                    bothDirectoryInfo.creationTime = fileTime2;
                    bothDirectoryInfo.changeTime = bothDirectoryInfo.creationTime;
                    bothDirectoryInfo.endOfFile = file.length();
                    bothDirectoryInfo.allocationSize = bothDirectoryInfo.endOfFile;
                    bothDirectoryInfo.attributes = fileAttributes(file);
                    bothDirectoryInfo.name = file.getName();
                    queryDirectoryResponse.body = bothDirectoryInfo;
                    n = 0;
                    break;
                }
                case 2: {
                    final NamedRecordWithDates fullDirectoryInfo = new NamedRecordWithDates();
                    final long fileTime3 = toFileTime(file.lastModified());
                    fullDirectoryInfo.lastWriteTime = fileTime3;
                    fullDirectoryInfo.lastAccessTime = fileTime3;
                    fullDirectoryInfo.creationTime = fileTime3;
                    fullDirectoryInfo.changeTime = fullDirectoryInfo.creationTime;
                    fullDirectoryInfo.endOfFile = file.length();
                    fullDirectoryInfo.allocationSize = fullDirectoryInfo.endOfFile;
                    fullDirectoryInfo.attributes = fileAttributes(file);
                    fullDirectoryInfo.name = file.getName();
                    queryDirectoryResponse.body = fullDirectoryInfo;
                    n = 0;
                    break;
                }
                // Class 12 carries only the name.
                case 12: {
                    final UnicodeStringBlock fileNameInfoData = new UnicodeStringBlock();
                    fileNameInfoData.text = file.getName();
                    queryDirectoryResponse.body = fileNameInfoData;
                    n = 0;
                    break;
                }
            }
        }
        return n;
    }
    
    /**
     * Unknown classes are logged and return -1073741811 with no body; known classes return 0.
     */
    public final int queryVolumeInformation(final QueryVolumeRequest queryVolumeRequest, final QueryVolumeResponse queryVolumeResponse) {
        int n = 0;
        switch (queryVolumeRequest.fileInfoClass) {
            default: {
                System.err.println("Unsupported FsInformationClass in QueryVolumeInformationRequest" + queryVolumeRequest.fileInfoClass);
                n = -1073741811;
                break;
            }
            case 1: {
                final NamedLongValue volumeInfoData = new NamedLongValue();
                // Reads rootFile's modification time, so create must have run first.
                volumeInfoData.creationTime = toFileTime(this.rootFile.lastModified());
                volumeInfoData.name = "ANDROIDSDCARD";
                queryVolumeResponse.body = volumeInfoData;
                break;
            }
            case 3: {
                queryVolumeResponse.body = this.getVolumeInfo();
                break;
            }
            // Class 4 sets only count, to 7.
            case 4: {
                final IntBlock8 volumeSizeInfoData = new IntBlock8();
                volumeSizeInfoData.count = 7;
                queryVolumeResponse.body = volumeSizeInfoData;
                break;
            }
            case 5: {
                final NamedPairRecord volumeAttributeInfoData = new NamedPairRecord();
                volumeAttributeInfoData.minor = 3;
                volumeAttributeInfoData.major = 255;
                volumeAttributeInfoData.name = "";
                queryVolumeResponse.body = volumeAttributeInfoData;
                break;
            }
            // Classes 3 and 7 take their records from the subclass.
            case 7: {
                queryVolumeResponse.body = this.getFileSystemInfo();
                break;
            }
        }
        return n;
    }
    
    /**
     * Answers information class 4, 5 or 35 about rootFile; any other class is logged and returns
     * -1073741811 with no payload.
     */
    public final int queryInformation(final QueryInformationRequest queryInformationRequest, final QueryInformationResponse queryInformationResponse) {
        int n = 0;
        switch (queryInformationRequest.fileInfoClass) {
            default: {
                System.err.println("Unexpected fsInformationClass in QueryInformationResponse" + queryInformationRequest.fileInfoClass);
                n = -1073741811;
                break;
            }
            case 5: {
                final ServerCapabilityFlags payload = new ServerCapabilityFlags();
                // The length fills both timestamp and deadline, level is 1, active mirrors
                // deletePending, and enabled tells whether rootFile is a directory.
                payload.timestamp = this.rootFile.length();
                payload.deadline = payload.timestamp;
                payload.level = 1;
                payload.active = this.deletePending;
                payload.enabled = this.rootFile.isDirectory();
                queryInformationResponse.payload = payload;
                break;
            }
            case 35: {
                final SingleIntBlock payload2 = new SingleIntBlock();
                payload2.count = fileAttributes(this.rootFile);
                queryInformationResponse.payload = payload2;
                break;
            }
            case 4: {
                final LongFieldsBlock payload3 = new LongFieldsBlock();
                // All four times take the modification time, and status holds the attribute bits
                // from fileAttributes.
                final long fileTime = toFileTime(this.rootFile.lastModified());
                payload3.changeTime = fileTime;
                payload3.writeTime = fileTime;
                payload3.accessTime = fileTime;
                payload3.createTime = fileTime;
                payload3.status = fileAttributes(this.rootFile);
                queryInformationResponse.payload = payload3;
                break;
            }
        }
        return n;
    }
    
    /**
     * Only rootFile's modification time can change, and the result is always 0.
     */
    public final int setInformation(final LongFieldsBlock fileSetInfoData) {
        final int status = fileSetInfoData.status;
        // The later of createTime and accessTime, counting only positive values, becomes the new
        // modification time; when neither is positive nothing changes.
        final long n = (fileSetInfoData.createTime > 0L) ? fileSetInfoData.createTime : 0L;
        long accessTime = n;
        if (fileSetInfoData.accessTime > 0L) {
            accessTime = n;
            if (fileSetInfoData.accessTime > n) {
                accessTime = fileSetInfoData.accessTime;
            }
        }
        if (accessTime > 0L) {
            // Reverses toFileTime: 116444736000000000 becomes 0 ms.
            this.rootFile.setLastModified(accessTime / 10000L - 11644473600000L);
        }
        return 0;
    }
    
    public final int renameFile(final UnicodeNameField renameRequest) {
        // Like create, the new name has its backslashes turned into slashes and loses the
        // trailing NUL the length counts, then it is joined to the base and checked against it.
        String name = renameRequest.name.replace('\\', '/');
        final int terminator = name.indexOf(0);
        if (terminator >= 0) {
            name = name.substring(0, terminator);
        }
        final File target = new File((this.basePath == null ? "" : this.basePath) + name);
        if (!this.isWithinBase(target)) {
            return -1073741790;
        }
        // renameTo can fail, for example across file systems, and that failure returns the same
        // -1073741790 as a target outside the base.
        return this.rootFile.renameTo(target) ? 0 : -1073741790;
    }
    
    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test.
     */
    private boolean isWithinBase(final File file) {
        if (this.basePath == null || this.basePath.length() == 0) {
            return true;
        }
        try {
            String base = new File(this.basePath).getCanonicalPath();
            final String path = file.getCanonicalPath();
            if (path.equals(base)) {
                return true;
            }
            // The added separator keeps /sdcard2 from passing as inside /sdcard.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return path.startsWith(base);
        }
        catch (IOException ex) {
            // Any error while resolving a path counts as outside the base.
            return false;
        }
    }
    
    /**
     * Reads up to n2 bytes at file offset n into array, starting at index n3. The count goes into
     * array2[0], and end of file is reported as 0.
     */
    public final int read(final long n, final int n2, final byte[] array, final int n3, final int[] array2) {
        int n4 = 0;
        try {
            // Directories, and files opened without any access, fail with -1073741808.
            if (this.rootFile.isDirectory() || this.openFile == null) {
                n4 = -1073741808;
            }
            else {
                this.openFile.seek(n);
                array2[0] = this.openFile.read(array, n3, n2);
                if (array2[0] < 0) {
                    array2[0] = 0;
                }
            }
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            n4 = -1073741811;
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
            n4 = -1073741811;
        }
        return n4;
    }
    
    /**
     * Writes n2 bytes from array, starting at index n3, to file offset n; writing past the end
     * grows the file.
     */
    public final int write(final long n, final int n2, final byte[] array, final int n3) {
        int n4 = 0;
        try {
            if (this.rootFile.isDirectory() || this.openFile == null) {
                n4 = -1073741808;
            }
            else {
                this.openFile.seek(n);
                this.openFile.write(array, n3, n2);
            }
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
            n4 = -1073741811;
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
            n4 = -1073741811;
        }
        return n4;
    }
    
    /**
     * Only marks rootFile for removal at close. A non-empty directory gives -1073741567 and a
     * non-writable file gives -1073741535.
     */
    public final int setDeleteOnClose() {
        int n;
        if (this.rootFile.isDirectory()) {
            if (this.rootFile.list().length > 0) {
                n = -1073741567;
            }
            else {
                this.deletePending = true;
                n = 0;
            }
        }
        else if (!this.rootFile.canWrite()) {
            n = -1073741535;
        }
        else {
            this.deletePending = true;
            n = 0;
        }
        return n;
    }
    
    /**
     * ORs 16 for a directory, 2 for hidden and 1 for not writable, so a hidden read-only file
     * gives 3; with none of these it returns 128.
     */
    private static int fileAttributes(final File file) {
        int n = 0;
        if (file.isDirectory()) {
            n = 16;
        }
        int n2 = 0;
        if (file.isHidden()) {
            n2 = 2;
        }
        int n3 = 0;
        if (!file.canWrite()) {
            n3 = 1;
        }
        final int n4 = n | n2 | n3;
        if (n4 == 0) {
            return 128;
        }
        return n4;
    }
    
    /**
     * Subclass hooks that supply the records for queryVolumeInformation classes 7 and 3.
     */
    protected abstract FiveFieldRecord getFileSystemInfo();
    
    protected abstract FourFieldRecord getVolumeInfo();
}
