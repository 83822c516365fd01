/*
 * Builds and drives an RDP client session. The constructor chains the transport, connection and
 * fast-path layer objects into one another and assembles the virtual channel list. The other
 * methods start the protocol thread, forward key and pointer input, and turn failures into UI
 * tasks. Errors from the protocol thread are stored by reportException and later turned into a
 * posted task by reportCurrentException. Every such task reaches the caller through
 * ClientCallbacks.postTask, and each clears inputEnabled; startProtocolThread sets threadStarted
 * again.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

public final class RdpClientEngine
{
    public final ClientCallbacks listener;
    public final RdpLayer session;
    public NetworkAddress[] addresses;
    public final RdpConnection protocolCore;
    /**
     * Gates sendKey. ClearPendingTask, ReportErrorTask, RestartProtocolTask and the Protocol*Task
     * classes all reset it to false.
     */
    public boolean inputEnabled = false;
    /**
     * Null until assigned from outside. scaleX, scaleY, setPaused, sendMouseButton and
     * resizeDisplay dereference it, so it must be set before any of them is called.
     */
    public ViewportController displayHandler = null;
    public RemoteAssistanceChannel remoteAssistanceChannel;
    public boolean reconnectPending;
    public boolean closing;
    final McsConnection pipeline;
    final TpktLayer connectionState;
    final LicenseSecurity channelLayer;
    final SoundChannel soundChannel;
    final LicenseSession securityHandler;
    public final boolean swapMouseButtons;

    private final FastPathUpdateProcessor commandDispatcher;
    DynamicVirtualChannel dynamicChannels;
    /**
     * Replaced under threadLock; startProtocolThread waits for the previous thread to finish
     * before starting the next one.
     */
    private Thread protocolThread = null;
    private Object threadLock = new Object();
    private final Object exceptionLock = new Object();
    /**
     * Set when a thread starts. ReportErrorTask and ProtocolResumeTask act only while it is true
     * and then clear it, so of several queued reports only the first reaches the listener.
     */
    public boolean threadStarted = false;
    /**
     * Latest unreported error, guarded by exceptionLock; a later reportException overwrites an
     * earlier one that has not yet been taken.
     */
    Exception pendingException;

    public RdpClientEngine(ClientCallbacks listener, NetworkAddress[] addresses, TpktLayer transport, String clientName,
            String username, String domain, String password, String alternateShell, String workingDirectory,
            int colorDepth, int desktopWidth, int desktopHeight, LicenseStore licenseStore, byte[] licenseBlob,
            SecurityLayer controlConfig, int clientBuild, CredentialBlock credentialBlock, SessionKey sessionKey,
            boolean remoteConsoleAudio, boolean connectToConsole, boolean disableCursorShadow, boolean disableCursorSettings,
            boolean disableFullWindowDrag, boolean disableMenuAnimations, boolean disableTheming,
            boolean disableWallpaper, boolean disableFontSmoothing,
            boolean clipboardRedirection, ChannelConfig soundConfig, IoRequestDispatcher[] dispatchers,
            ClipboardHolder clipboardHolder, boolean requireTls, int securityFlags, ConnectionSettings connectionSettings,
            ChannelContext sessionHolder, SessionActivityHolder activityHolder, boolean swapMouseButtons,
            BitmapDecoder bitmapDecoder, AudioOutput audioOutput, PduUtil pduUtil, ControlContext controlContext,
            ChannelRegistry channelRegistry, SessionActivityRef activityRef) {
        this.listener = listener;
        this.addresses = addresses;
        this.connectionState = transport;
        // The restart, end and suspend tasks are held by RdpConnection, and each changes this
        // engine's flags when it runs.
        RestartProtocolTask restartProtocolTask = new RestartProtocolTask(this);
        ProtocolEndTask protocolEndTask = new ProtocolEndTask(this);
        ProtocolSuspendTask protocolSuspendTask = new ProtocolSuspendTask(this);
        this.protocolCore = new RdpConnection(this.connectionState, restartProtocolTask, protocolEndTask, protocolSuspendTask, requireTls, securityFlags, username, password, domain, clientName);
        // Each layer gets the next one as its listener once that layer exists: TpktLayer to
        // RdpConnection, to McsConnection, to LicenseSecurity. FastPathUpdateProcessor becomes the
        // TpktLayer's transport.
        this.connectionState.listener = this.protocolCore;
        this.pipeline = new McsConnection(this.protocolCore, clientBuild, connectToConsole);
        this.protocolCore.setListener(this.pipeline);
        this.channelLayer = new LicenseSecurity(this.pipeline);
        this.commandDispatcher = new FastPathUpdateProcessor(this.channelLayer, controlConfig, this.connectionState);
        this.connectionState.transport = this.commandDispatcher;
        this.pipeline.setListener(this.channelLayer);
        this.session = new RdpLayer(this, this.channelLayer, this.commandDispatcher, controlConfig, clientBuild,
                credentialBlock, sessionKey, remoteConsoleAudio, disableCursorShadow, disableCursorSettings,
                disableFullWindowDrag, disableMenuAnimations, disableTheming, disableWallpaper, disableFontSmoothing,
                bitmapDecoder, audioOutput);
        this.channelLayer.connection = this.session;
        // The dispatcher holds the session only weakly; the engine's final session field keeps it
        // reachable.
        this.commandDispatcher.listener = new WeakReference<>(this.session);
        // The RailChannel is created on audioOutput first, so that the same instance can be added
        // to the channel list below.
        if (audioOutput != null)
            audioOutput.railChannel = new RailChannel(this.session, controlConfig, audioOutput);
        // Channel order: RdpdrChannel always first, then SoundChannel if soundConfig is given,
        // RailChannel if audioOutput is given, DynamicVirtualChannel always, ClipboardChannel if
        // enabled, RemoteAssistanceChannel if settings are given, and ControlChannel always last.
        // With no optional inputs the array has three entries.
        ArrayList<ChannelBase> virtualChannels = new ArrayList<>();
        virtualChannels.add(new RdpdrChannel(this.session, controlConfig, dispatchers));
        if (soundConfig != null) {
            this.soundChannel = new SoundChannel(this.session, controlConfig, soundConfig);
            virtualChannels.add(this.soundChannel);
        } else {
            this.soundChannel = null;
        }
        if (audioOutput != null)
            virtualChannels.add(audioOutput.railChannel);
        this.dynamicChannels = new DynamicVirtualChannel(this.session, controlConfig);
        // Dynamic sub-channels are added only for a non-null pduUtil or channelRegistry.
        if (pduUtil != null)
            this.dynamicChannels.addChannel(new InputEventHandler(pduUtil));
        if (channelRegistry != null)
            this.dynamicChannels.addChannel(new InputChannelFactory(channelRegistry, activityRef));
        virtualChannels.add(this.dynamicChannels);
        if (clipboardRedirection)
            virtualChannels.add(new ClipboardChannel(this.session, controlConfig, clipboardHolder));
        if (connectionSettings != null) {
            this.remoteAssistanceChannel = new RemoteAssistanceChannel(this.session, controlConfig, connectionSettings, sessionHolder,
                    activityHolder);
            virtualChannels.add(this.remoteAssistanceChannel);
        }
        virtualChannels.add(new ControlChannel(this.session, controlConfig, controlContext));
        this.pipeline.channels = virtualChannels.toArray(new ChannelBase[0]);
        // The pipeline and the session share one array instance.
        this.session.channels = this.pipeline.channels;
        this.pipeline.colorDepth = colorDepth;
        this.pipeline.clientName = clientName;
        this.securityHandler = new LicenseSession(this.channelLayer, licenseStore, licenseBlob);
        {
            this.securityHandler.clientDomain = domain;
            // The license session takes the client name just stored on the pipeline.
            this.securityHandler.clientName = this.pipeline.clientName;
            this.channelLayer.setLicenseContext(this.securityHandler);
        }
        this.session.userName = username;
        this.session.domain = domain;
        this.session.password = password;
        this.session.alternateShell = alternateShell;
        this.session.workingDirectory = workingDirectory;
        // A non-positive width or height leaves the pipeline's existing value; resizeDisplay fills
        // in the size later when either dimension is 0.
        if (desktopWidth > 0)
            this.pipeline.desktopWidth = desktopWidth;
        if (desktopHeight > 0)
            this.pipeline.desktopHeight = desktopHeight;
        this.swapMouseButtons = swapMouseButtons;
    }

    /**
     * The surface size is always updated. The desktop size is taken from the view only while
     * either pipeline dimension is 0: with width 0 and height 768, a call with 1280x800 sets both
     * to 1280x800 and tries to start. Once both are nonzero, later calls leave the desktop size
     * alone.
     */
    public final void resizeDisplay(int width, int height) {
        this.displayHandler.setSurfaceSize(width, height);
        if ((pipeline.desktopWidth == 0) || (pipeline.desktopHeight == 0)) {
            pipeline.desktopWidth = width;
            pipeline.desktopHeight = height;
            startIfReady();
        }
    }


    /**
     * Does nothing if a thread is already marked started or either desktop dimension is not
     * positive. onConnected fires before the thread starts.
     */
    public final void startIfReady() {
        if (threadStarted)
            return;
        if ((pipeline.desktopWidth <= 0) || (pipeline.desktopHeight <= 0))
            return;
        listener.onConnected();
        startProtocolThread();
    }

    /**
     * Holds threadLock throughout, so concurrent callers run one after another. An interrupt
     * during join is printed and the join is retried, so this blocks until the old thread has
     * ended. threadStarted is set only after start.
     */
    public final void startProtocolThread() {
        synchronized (threadLock) {
            if (protocolThread != null) {
                boolean waiting = true;
                while (waiting) {
                    try {
                        protocolThread.join();
                        waiting = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            protocolThread = new ProtocolThread(this);
            protocolThread.start();
            threadStarted = true;
        }
        return;
    }

    /**
     * Only requests interruption: it neither waits nor drops the thread reference, so the next
     * startProtocolThread joins that thread.
     */
    public final void interruptProtocolThread() {
        if (DebugConfig.debugEnabled)
            System.out.println("Entering RdpClientEngine.interruptProtocolThread");
        if (protocolThread != null)
            protocolThread.interrupt();
        threadStarted = false;
    }

    /**
     * The exception's own callback takes precedence over showing its message.
     */
    final void reportRdpException(RdplibException e) {
        if (e.callback != null) {
            postTask(e.callback);
        } else {
            reportMessage(e.getMessage());
        }
    }

    final void reportMessage(String message) {
        postTask(new ReportErrorTask(this, message));
    }

    /**
     * A certificate error recorded on the transport's owner leads to posting ReconnectRunnable
     * with that error; without one, only the SSL message is reported.
     */
    final void reportSslException(SSLException e) {
        TpktLayer transport = this.connectionState;
        CertificateError error;
        if (transport.owner != null) {
            error = transport.owner.lastError;
        } else {
            error = null;
        }
        if (error != null) {
            postTask(new ReconnectRunnable(this, error));
        } else {
            reportMessage(e.getMessage());
        }
    }

    /**
     * The pending exception is read and cleared at once, so a second call posts ClearPendingTask.
     * SSLException is checked before RdplibException.
     */
    public final void reportCurrentException() {
        Exception exception = takePendingException();
        if (exception != null) {
            if (exception instanceof SSLException) {
                reportSslException((SSLException) exception);
            } else if (exception instanceof RdplibException) {
                reportRdpException((RdplibException) exception);
            } else {
                reportMessage(exception.getMessage());
            }
        } else {
            postTask(new ClearPendingTask(this));
        }
    }

    final void postTask(Runnable runnable) {
        listener.postTask(runnable);
    }

    /**
     * Example: ch 0x41 becomes 0x41 | 0x200 = 0x241, while ch -3 becomes (-3 & 255) | 0x300 =
     * 0x3FD. With fast path the code goes in a CacheCapability's totalSize with the cell fields
     * zeroed; otherwise it goes in an ExtendedPduWrapper.
     */
    public final void sendKey(int ch) throws RdplibException, InterruptedException {
        if (!inputEnabled)
            return;
        RdpLayer ctx = session;
        int flags = ch < 0 ? 768 : 512;
        ch = (ch & 255) | flags;
        if (ctx.fastPathEnabled) {
            CacheCapability inputEvent = new CacheCapability();
            inputEvent.cellCount = 0;
            inputEvent.cellSize = 0;
            inputEvent.totalSize = ch;
            ctx.sendDataBlock(inputEvent);
        } else {
            ctx.sendPdu(new ExtendedPduWrapper(0, 0, ch));
        }
    }

    public final void setPaused(boolean value) {
        displayHandler.moveViewport(value);
    }

    /**
     * View coordinates are converted to desktop coordinates first. setPosition reports whether the
     * position changed, and only then is the tracker's listener paused.
     */
    public final void sendMouseEvent(int x, int y) {
        CursorTracker posTracker = session.cursor;
        boolean posChanged = posTracker.setPosition(scaleX(x), scaleY(y));
        if (posChanged)
            posTracker.listener.setPaused(true);
    }

    /**
     * Stores the error for reportCurrentException and interrupts the protocol thread, if one
     * exists, to wake it.
     */
    public final void reportException(Exception exception) {
        if (DebugConfig.debugEnabled)
            System.out.println("Entering RdpClientEngine.reportException()");
        exception.printStackTrace(System.err);
        synchronized (exceptionLock) {
            pendingException = exception;
        }
        if (protocolThread != null)
            protocolThread.interrupt();
    }

    /**
     * Atomic read-and-clear under exceptionLock, so each stored exception is returned once.
     */
    final Exception takePendingException() {
        Exception result;
        synchronized (exceptionLock) {
            result = pendingException;
            pendingException = null;
        }
        return result;
    }

    public final int scaleX(int x) {
        return displayHandler.toDesktopX(x);
    }

    public final int scaleY(int y) {
        return displayHandler.toDesktopY(y);
    }

    public final void sendMouseButton(int button, int flags) {
        displayHandler.scrollTo(button, flags);
    }
}
