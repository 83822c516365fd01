package unnamed;

/**
 * Licensing Error Message (LICENSE_ERROR_MESSAGE, [MS-RDPBCGR] 2.2.1.12.1.3): dwErrorCode,
 * dwStateTransition and the bbErrorInfo blob.
 */
public final class LicenseErrorMessage {
    public int errorCode = 0;
    public int stateTransition = 0;
    public BlobHeader blob = null;
}
