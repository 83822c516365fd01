package unnamed;

/**
 * Licensing preamble (LICENSE_PREAMBLE, [MS-RDPBCGR] 2.2.1.12.1.1): bMsgType, flags, wMsgSize.
 */
public final class LicensePreamble {
    public int messageType = 0;
    public int messageSize = 0;
}
