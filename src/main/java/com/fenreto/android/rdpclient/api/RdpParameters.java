package com.fenreto.android.rdpclient.api;

import java.io.Serializable;

/**
 * Connection settings another app passes to MainActivity under EXTRA_RDP_PARAMETERS, to connect
 * without storing anything. The defaults pass the checks of SessionParameters.
 */
public class RdpParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String EXTRA_RDP_PARAMETERS = "com.fenreto.android.rdpclient.api.rdp-parameters";

    /**
     * The server addresses, each "host" or "host:port" (3389 when no port is given).
     */
    public String[] serverAddresses = new String[0];
    public String username = "";
    public String domain = "";
    public String password = "";
    /**
     * At most 4096 x 2048.
     */
    public int screenWidth = 1280;
    public int screenHeight = 1024;
    /**
     * Keyboard layout id, 1033 is US English.
     */
    public int inputLocale = 1033;
    public boolean redirectClipboard = false;
    public boolean redirectPrinters = false;
    public boolean redirectSerialPorts = false;
    public boolean redirectSmartCards = false;
    public boolean redirectPorts = false;
    public boolean redirectCameras = false;
    public boolean desktopComposition = true;
    public boolean persistentBitmapCache = false;
    public String alternateShell = "";
    public String workingDirectory = "";
    /**
     * 8, 15, 16, 24 or 32 bits.
     */
    public int colorDepth = 16;
    /**
     * 0 standard RDP security, 1 TLS, 2 negotiate.
     */
    public int securityProtocol = 2;
}
