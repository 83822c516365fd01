package com.fenreto.android.rdpclient.trial;

import com.fenreto.android.rdpclient.api.RdpParameters;
import com.fenreto.rdplib.RdplibException;

import java.io.Serializable;

import unnamed.ServerInfo;
import unnamed.NetworkAddress;
import unnamed.KeyboardLayout;
import unnamed.KeyboardLayoutUs;
import unnamed.ConnectionSettings;

/**
 * Plain bag of session settings; the field defaults are exactly what the no-argument constructor
 * leaves in place.
 */
public class SessionParameters implements Serializable {
    public NetworkAddress[] servers = null;
    /**
     * Connection timeout in milliseconds, so 30000 is 30 seconds.
     */
    public int timeoutMillis = 30000;
    public String username = "";
    public String domain = "";
    public boolean autoReconnect = false;
    public String password = "";
    public String alternateShell = "";
    public String workingDirectory = "";
    public int screenWidth = 1280;
    public int screenHeight = 1024;
    public int colorDepth = 16;
    public boolean compressionEnabled = false;
    public boolean bitmapCacheEnabled = false;
    /**
     * securityProtocol and securityEnabled are always set as a pair by the constructors: only
     * protocol 2 goes with securityEnabled true.
     */
    public int securityProtocol = 2;
    public boolean securityEnabled = true;
    public boolean redirectDrives = false;
    public boolean enableAudio = false;
    public boolean redirectClipboard = false;
    public boolean redirectPrinters = false;
    public boolean redirectSerialPorts = false;
    public boolean redirectSmartCards = false;
    public boolean redirectPorts = false;
    public boolean redirectCameras = false;
    public boolean desktopComposition = true;
    public boolean showWallpaper = false;
    public boolean persistentBitmapCache = false;
    public boolean themes = false;
    public ConnectionSettings listener = null;
    public String gatewayHost;
    public String gatewayDomain;
    public String gatewayUsername;
    public String gatewayPassword;
    public KeyboardLayout inputLocale = null;
    public boolean autoLogon = false;
    /**
     * Package-private, unlike its neighbours; it becomes true only when a gateway is passed to
     * initFromServer.
     */
    boolean gatewayEnabled = false;
    public boolean reconnectEnabled = false;
    public String remoteProgram = "";
    public String clientName = "";
    public String keyboardLayoutName = "";
    public boolean ezConnect = false;
    public String ezConnectName;

    public SessionParameters() {
    }

    /**
     * Validating constructor: any value out of range throws RdplibException. Audio, drive
     * redirection, wallpaper, themes, compression, bitmap cache and autoLogon are forced to fixed
     * values whatever the input holds.
     */
    public SessionParameters(RdpParameters parameters) throws RdplibException {
        String[] serverAddresses = parameters.serverAddresses;
        servers = new NetworkAddress[serverAddresses.length];

        for (int i = 0, itemIndex = 0; i < serverAddresses.length; i++, itemIndex++) {
            servers[itemIndex] = new NetworkAddress(serverAddresses[i]);
        }

        // As in initFromServer, the username field holds the domain and the domain field the user
        // name.
        username = parameters.domain;
        domain = parameters.username;
        password = parameters.password;
        autoReconnect = false;
        // Only the upper bound is checked and the limit itself is accepted: 4096 passes, 4097
        // throws.
        if (parameters.screenWidth <= 4096) {
            screenWidth = parameters.screenWidth;
        } else {
            throw new RdplibException("Screen width must not exceed 4096");
        }
        if (parameters.screenHeight <= 2048) {
            screenHeight = parameters.screenHeight;
        } else {
            throw new RdplibException("Screen height must not exceed 2048");
        }
        enableAudio = true;
        redirectDrives = false;
        // getLayout yields null for a locale it does not know, and that is rejected here, so this
        // constructor never finishes with a null inputLocale.
        inputLocale = KeyboardLayout.getLayout(parameters.inputLocale);
        if (inputLocale == null) {
            throw new RdplibException("Unsupported input locale value " + parameters.inputLocale);
        }
        redirectClipboard = parameters.redirectClipboard;
        redirectPrinters = parameters.redirectPrinters;
        redirectSerialPorts = parameters.redirectSerialPorts;
        redirectSmartCards = parameters.redirectSmartCards;
        redirectPorts = parameters.redirectPorts;
        redirectCameras = parameters.redirectCameras;
        desktopComposition = parameters.desktopComposition;
        showWallpaper = false;
        persistentBitmapCache = parameters.persistentBitmapCache;
        themes = false;
        alternateShell = parameters.alternateShell;
        workingDirectory = parameters.workingDirectory;
        // Accepted depths pass through unchanged; 15 is accepted here although initFromServer
        // never produces it.
        switch (parameters.colorDepth) {
            case 8:
                colorDepth = 8;
                break;
            case 15:
                colorDepth = 15;
                break;
            case 16:
                colorDepth = 16;
                break;
            case 24:
                colorDepth = 24;
                break;
            case 32:
                colorDepth = 32;
                break;
            default:
                throw new RdplibException("Unsupported color depth value " + parameters.colorDepth);
        }
        compressionEnabled = false;
        bitmapCacheEnabled = false;
        // Protocols 0 and 1 both turn securityEnabled off; only 2 turns it on.
        switch (parameters.securityProtocol) {
            case 0:
                securityProtocol = 0;
                securityEnabled = false;
                break;
            case 1:
                securityProtocol = 1;
                securityEnabled = false;
                break;
            case 2:
                securityProtocol = 2;
                securityEnabled = true;
                break;
            default:
                throw new RdplibException("Unsupported security protocol value " + parameters.securityProtocol);
        }
        autoLogon = false;
    }

    /**
     * servers always holds exactly one address, built from the host and port of the given server.
     */
    public SessionParameters(DirectServer server, Gateway gateway, boolean autoReconnect) {
        servers = new NetworkAddress[1];
        servers[0] = new NetworkAddress(server.host, server.port);
        initFromServer(server, gateway, autoReconnect);
    }

    /**
     * servers stays null on this path; ezConnectName identifies the server instead.
     */
    public SessionParameters(EzConnectServer ezConnectServer, boolean autoReconnect) {
        ezConnect = true;
        ezConnectName = ezConnectServer.ezConnectServerId;
        initFromServer(ezConnectServer, null, autoReconnect);
    }

    /**
     * Shared setup for both server constructors; the gateway may be null.
     */
    private void initFromServer(ServerInfo server, Gateway gateway, boolean autoReconnect) {
        showWallpaper = server.enableDiskRedirection;
        username = server.domain;
        domain = server.userName;
        screenWidth = server.screenWidth;
        screenHeight = server.screenHeight;
        enableAudio = server.enableCompression;
        redirectDrives = server.connectToConsole;
        // This is overwritten by the getLayout lookup near the end of the method, and the lookup
        // result is what is kept.
        inputLocale = new KeyboardLayoutUs();
        redirectClipboard = server.disableCursorShadow;
        redirectPrinters = server.disableCursorBlinking;
        redirectSerialPorts = server.disableFullWindowDrag;
        redirectSmartCards = server.disableMenuAnimations;
        redirectPorts = server.disableTheming;
        redirectCameras = server.disableWallpaper;
        desktopComposition = server.disableFontSmoothing;
        persistentBitmapCache = server.enableClipboardRedirection;
        themes = server.enableMicrophoneRedirection;
        password = server.password;
        this.autoReconnect = autoReconnect;
        alternateShell = server.alternateShell;
        workingDirectory = server.workingDir;

        // Codes 100, 200, 300 and 400 give 8, 16, 24 and 32 bits. Any other code falls back to 16,
        // so unlike the RdpParameters constructor nothing throws here.
        switch (server.colorDepth) {
            case 100:
                colorDepth = 8;
                break;
            case 200:
                colorDepth = 16;
                break;
            case 300:
                colorDepth = 24;
                break;
            case 400:
                colorDepth = 32;
                break;
            default:
                colorDepth = 16;
                break;
        }

        // 2 turns on only the bitmap cache, 1 only compression, and every other value turns both
        // off.
        switch (server.soundOption) {
            case 2:
                compressionEnabled = false;
                bitmapCacheEnabled = true;
                break;
            case 1:
                compressionEnabled = true;
                bitmapCacheEnabled = false;
                break;
            case 0:
                compressionEnabled = false;
                bitmapCacheEnabled = false;
                break;
            default:
                compressionEnabled = false;
                bitmapCacheEnabled = false;
                break;
        }

        // 2 maps to protocol 1 and 1 maps to protocol 0. Everything else, including 0, maps to
        // protocol 2 with security enabled.
        switch (server.securityLayerOption) {
            case 2:
                securityProtocol = 1;
                securityEnabled = false;
                break;
            case 1:
                securityProtocol = 0;
                securityEnabled = false;
                break;
            default:
                securityProtocol = 2;
                securityEnabled = true;
                break;
        }

        listener = null;

        // Without a gateway, gatewayEnabled stays false and the gateway strings stay null.
        if (gateway != null) {
            gatewayEnabled = true;
            gatewayHost = gateway.address;
            gatewayUsername = gateway.userName;
            gatewayPassword = gateway.password;
            gatewayDomain = gateway.domain;
        }
        inputLocale = KeyboardLayout.getLayout(server.inputLocale);
        autoLogon = server.switchLeftRightMouseButtons;
        reconnectEnabled = server.useRail;
        remoteProgram = server.railApplicationName;
        clientName = server.railWorkingDir;
        keyboardLayoutName = server.railArguments;
    }
}
