package unnamed;

/**
 * Client Core Data (TS_UD_CS_CORE, [MS-RDPBCGR] 2.2.1.3.2) as sent in the MCS Connect Initial.
 * Several names do not say what the field holds on the wire: version is the keyboard layout,
 * clientBuildNumber the keyboard type, maxBlockSize the number of function keys, clientAddress the
 * IME file name, connectionType the postBeta2ColorDepth, productId the supportedColorDepths,
 * connectionFlags the earlyCapabilityFlags and securityFlags the serverSelectedProtocol.
 */
public final class ClientInfo {
    public int securityFlags;
    public int desktopWidth;
    public int desktopHeight;
    public int colorSupport;
    public int version;
    public String clientName;
    public int clientBuildNumber;
    public int maxBlockSize;
    public String clientAddress;
    public int connectionType;
    public int productId;
    public int highColorDepth;
    public int connectionFlags;
    public String clientDigProductId;
}
