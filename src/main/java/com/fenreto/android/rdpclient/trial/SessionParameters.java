/*
 * Holds the settings for one remote desktop session as public mutable fields with defaults, and
 * implements Serializable. Three constructors fill it from different sources: one copies an
 * RdpParameters object and rejects out-of-range values with RdplibException, one takes a
 * DirectServer plus an optional Gateway, and one takes an EzConnectServer. The last two share
 * initFromServer, which turns the stored server profile's coded options for color depth, sound and
 * security layer into the values the session uses. The direct-server constructor fills servers
 * before calling initFromServer, while the ez-connect one leaves servers null and sets ezConnect
 * and ezConnectName instead.
 */
package com.fenreto.android.rdpclient.trial;

import com.fenreto.android.rdpclient.api.RdpParameters;
import com.fenreto.rdplib.RdplibException;

import java.io.Serializable;

import unnamed.ServerInfo;
import unnamed.NetworkAddress;
import unnamed.KeyboardLayout;
import unnamed.KeyboardLayoutUs;
import unnamed.ConnectionSettings;

public class SessionParameters implements Serializable {
    /**
     * Stays null after the no-argument and ez-connect constructors; the other two put one entry
     * per target address in it.
     */
    public NetworkAddress[] servers = null;
    /**
     * No constructor here changes it, so every instance starts at 30000 ms, which is 30 seconds.
     */
    public int timeoutMillis = 30000;
    public String domain = "";
    public String username = "";
    public boolean autoReconnect = false;
    public String password = "";
    public String alternateShell = "";
    public String workingDirectory = "";
    public int screenWidth = 1280;
    public int screenHeight = 1024;
    public int colorDepth = 16;
    public boolean remoteConsoleAudio = false;
    public boolean soundEnabled = false;
    /**
     * Always set together with securityEnabled: code 2 goes with true, and codes 0 and 1 go with
     * false, in both mapping constructors.
     */
    public int securityProtocol = 2;
    public boolean securityEnabled = true;
    public boolean connectToConsole = false;
    public boolean compressionEnabled = false;
    public boolean disableCursorShadow = false;
    public boolean disableCursorBlinking = false;
    public boolean disableFullWindowDrag = false;
    public boolean disableMenuAnimations = false;
    public boolean disableTheming = false;
    public boolean disableWallpaper = false;
    public boolean disableFontSmoothing = true;
    public boolean diskRedirection = false;
    public boolean clipboardRedirection = false;
    public boolean microphoneRedirection = false;
    /**
     * initFromServer resets this to null; the RdpParameters constructor leaves the default null.
     */
    public ConnectionSettings listener = null;
    /**
     * The four gateway strings are set only when initFromServer receives a non-null Gateway;
     * otherwise they stay null.
     */
    public String gatewayHost;
    public String gatewayDomain;
    public String gatewayUsername;
    public String gatewayPassword;
    public KeyboardLayout inputLocale = null;
    public boolean swapMouseButtons = false;
    /**
     * Package-private, and true only after initFromServer runs with a non-null Gateway.
     */
    boolean gatewayEnabled = false;
    public boolean remoteAppEnabled = false;
    public String remoteProgram = "";
    public String remoteWorkingDirectory = "";
    public String remoteArguments = "";
    public boolean ezConnect = false;
    /**
     * Set only by the ez-connect constructor, from the server's ezConnectServerId.
     */
    public String ezConnectName;

    /**
     * Keeps every field default, so servers, listener, inputLocale and the gateway strings are
     * null.
     */
    public SessionParameters() {
    }

    /**
     * Validating constructor: any value out of range throws RdplibException. Compression, the
     * console session, disk and microphone redirection, sound and swapped mouse buttons are forced
     * to fixed values whatever the input holds.
     */
    public SessionParameters(RdpParameters parameters) throws RdplibException {
        String[] serverAddresses = parameters.serverAddresses;
        servers = new NetworkAddress[serverAddresses.length];

        // Builds one NetworkAddress per address string in the same order; an empty address array
        // gives an empty servers array.
        for (int i = 0, itemIndex = 0; i < serverAddresses.length; i++, itemIndex++) {
            servers[itemIndex] = new NetworkAddress(serverAddresses[i]);
        }

        domain = parameters.domain;
        username = parameters.username;
        password = parameters.password;
        autoReconnect = false;
        // Only an upper limit is checked: a width of 4096 is accepted and 4097 throws. Height
        // follows the same rule with 2048.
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
        compressionEnabled = true;
        connectToConsole = false;
        // getLayout returns null for a value it does not support, and that case is turned into an
        // exception here.
        inputLocale = KeyboardLayout.getLayout(parameters.inputLocale);
        if (inputLocale == null) {
            throw new RdplibException("Unsupported input locale value " + parameters.inputLocale);
        }
        disableCursorShadow = parameters.redirectClipboard;
        disableCursorBlinking = parameters.redirectPrinters;
        disableFullWindowDrag = parameters.redirectSerialPorts;
        disableMenuAnimations = parameters.redirectSmartCards;
        disableTheming = parameters.redirectPorts;
        disableWallpaper = parameters.redirectCameras;
        disableFontSmoothing = parameters.desktopComposition;
        diskRedirection = false;
        clipboardRedirection = parameters.persistentBitmapCache;
        microphoneRedirection = false;
        alternateShell = parameters.alternateShell;
        workingDirectory = parameters.workingDirectory;
        // The depth is copied unchanged, but only 8, 15, 16, 24 and 32 are accepted; a value such
        // as 12 throws.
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
        remoteConsoleAudio = false;
        soundEnabled = false;
        // Protocol codes 0, 1 and 2 are stored as they are, and any other code throws.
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
        swapMouseButtons = false;
    }

    /**
     * Connects to a single address built from the server's host and port; the gateway may be null.
     */
    public SessionParameters(DirectServer server, Gateway gateway, boolean autoReconnect) {
        servers = new NetworkAddress[1];
        servers[0] = new NetworkAddress(server.host, server.port);
        initFromServer(server, gateway, autoReconnect);
    }

    /**
     * servers stays null on this path; the connection target is carried by ezConnectName.
     */
    public SessionParameters(EzConnectServer ezConnectServer, boolean autoReconnect) {
        ezConnect = true;
        ezConnectName = ezConnectServer.ezConnectServerId;
        initFromServer(ezConnectServer, null, autoReconnect);
    }

    /**
     * Overwrites almost every field from the stored server profile. Shared by both profile-based
     * constructors, so anything it sets applies to direct and ez-connect sessions alike.
     */
    private void initFromServer(ServerInfo server, Gateway gateway, boolean autoReconnect) {
        diskRedirection = server.enableDiskRedirection;
        domain = server.domain;
        username = server.userName;
        screenWidth = server.screenWidth;
        screenHeight = server.screenHeight;
        compressionEnabled = server.enableCompression;
        connectToConsole = server.connectToConsole;
        inputLocale = new KeyboardLayoutUs();
        disableCursorShadow = server.disableCursorShadow;
        disableCursorBlinking = server.disableCursorBlinking;
        disableFullWindowDrag = server.disableFullWindowDrag;
        disableMenuAnimations = server.disableMenuAnimations;
        disableTheming = server.disableTheming;
        disableWallpaper = server.disableWallpaper;
        disableFontSmoothing = server.disableFontSmoothing;
        clipboardRedirection = server.enableClipboardRedirection;
        microphoneRedirection = server.enableMicrophoneRedirection;
        password = server.password;
        this.autoReconnect = autoReconnect;
        alternateShell = server.alternateShell;
        workingDirectory = server.workingDir;

        // The profile stores depth as codes 100, 200, 300 and 400, which become 8, 16, 24 and 32
        // bits; for example 300 gives 24. Any other code falls back to 16, so 15 bits is never
        // chosen on this path.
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

        // 2 plays sound on this device, 1 leaves it at the remote computer, and every other value
        // turns both off.
        switch (server.soundOption) {
            case 2:
                remoteConsoleAudio = false;
                soundEnabled = true;
                break;
            case 1:
                remoteConsoleAudio = true;
                soundEnabled = false;
                break;
            case 0:
                remoteConsoleAudio = false;
                soundEnabled = false;
                break;
            default:
                remoteConsoleAudio = false;
                soundEnabled = false;
                break;
        }

        // The profile option is not the protocol code itself: option 2 gives protocol 1, option 1
        // gives protocol 0, and any other value, including 0, gives protocol 2 with
        // securityEnabled on.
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

        // Without a gateway, gatewayEnabled keeps its default of false.
        if (gateway != null) {
            gatewayEnabled = true;
            gatewayHost = gateway.address;
            gatewayUsername = gateway.userName;
            gatewayPassword = gateway.password;
            gatewayDomain = gateway.domain;
        }
        inputLocale = KeyboardLayout.getLayout(server.inputLocale);
        swapMouseButtons = server.switchLeftRightMouseButtons;
        // The rail fields of the profile supply the remote application flag, program, working
        // directory and arguments.
        remoteAppEnabled = server.useRail;
        remoteProgram = server.railApplicationName;
        remoteWorkingDirectory = server.railWorkingDir;
        remoteArguments = server.railArguments;
    }
}
