/*
 * Runs one remote desktop session on screen. onCreate reads the session parameters, either from
 * the launching intent or, when recreated, from the saved state along with a saved session key. It
 * builds the transport, decoders and channels and the RdpClientEngine, then links the engine to a
 * SessionView picked by API level and to a DrawingEngine that paints on that view's surface. The
 * engine reports back through the ClientCallbacks methods, which show or dismiss progress, error,
 * certificate and credential dialogs, and postTask moves work onto the view's redrawHandler.
 * Static accessors at the end let listener and runnable classes read and set private state for
 * chat, shared control and credentials.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenreto.rdplib.bitmap.NativeLegacyBitmapDecoder;
import com.fenreto.rdplib.bitmap.NativeRdp6BitmapDecoder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.SecretKey;

import unnamed.DatabaseHelperCallback;
import unnamed.RdpUtils;
import unnamed.KeyboardEmulator;
import unnamed.RdpKeyHandler;
import unnamed.ButtonControllerGroup;
import unnamed.MouseButtonsController;
import unnamed.MouseEventHandler;
import unnamed.SessionErrorRunnable;
import unnamed.SessionCloseClickListener;
import unnamed.SessionCloseCancelListener;
import unnamed.SessionCloseButtonListener;
import unnamed.SessionCredentialsListener;
import unnamed.SessionCancelListener;
import unnamed.SessionOkListener;
import unnamed.SessionSaveSettingsListener;
import unnamed.SessionConnectionFactory;
import unnamed.SessionCancelExitListener;
import unnamed.SessionDismissListener;
import unnamed.SessionCancelListener2;
import unnamed.SessionDismissClickListener;
import unnamed.SessionFinishOnClickListener;
import unnamed.SessionToggleClickListener;
import unnamed.SessionCloseRunnable;
import unnamed.RdpConnectionFactory;
import unnamed.SessionSendTextListener;
import unnamed.SessionWebViewClient;
import unnamed.SessionWebBackListener;
import unnamed.SessionHideClickListener;
import unnamed.SessionFinishOnCancelListener;
import unnamed.SessionFinishOnBackListener;
import unnamed.SessionExitClickListener;
import unnamed.SessionTrialCheckRunnable;
import unnamed.SessionCancelExitListener2;
import unnamed.SessionOkExitListener;
import unnamed.SessionP2pFactory;
import unnamed.SessionCertificateAcceptListener;
import unnamed.SessionCertificatePermanentListener;
import unnamed.SoftKeyboardController;
import unnamed.MouseButtonHandler;
import unnamed.CertificateVerifier;
import unnamed.CertificateError;
import unnamed.SessionKey;
import unnamed.ZeroPadding;
import unnamed.CredentialBlock;
import unnamed.ClientCallbacks;
import unnamed.NetworkAddress;
import unnamed.RdpClientEngine;
import unnamed.SendingBuffer;
import unnamed.SecurityLayer;
import unnamed.SecurityHandler;
import unnamed.PduUtil;
import unnamed.BitmapDecoder;
import unnamed.RleBitmapDecoder;
import unnamed.PlanarBitmapDecoder;
import unnamed.ClipboardHolder;
import unnamed.IoRequestDispatcher;
import unnamed.ControlContext;
import unnamed.LicenseStore;
import unnamed.SoundDevices;
import unnamed.AudioOutput;
import unnamed.ChannelContext;
import unnamed.RemoteControlEndCommand;
import unnamed.RemoteControlStartCommand;
import unnamed.ControlChannel2;
import unnamed.ControlState;
import unnamed.SessionActivityRef;
import unnamed.ChannelRegistry;
import unnamed.ClipboardTextHandler;
import unnamed.SessionActivityHolder;
import unnamed.SslStore;
import unnamed.ChannelConfig;
import unnamed.TpktLayer;
import unnamed.RpcRequestChannel;
import unnamed.DrawingEngine;
import org.bouncycastle.util.encoders.Hex;

public class SessionActivity extends Activity implements ClientCallbacks {

	public static final String EXTRA_SESSION_PARAMETERS = "com.fenreto.android.rdpclient.extra.session_parameters";
	private static final String BUNDLE_SESSION_PARAMETERS = "com.fenreto.android.rdpclient.session_parameters";
	private static final String BUNDLE_SARP = "com.fenreto.android.rdpclient.sarp";
	private static final int DIALOG_OUT_OF_MEMORY_ID = 1;
	private static final int DIALOG_MESSAGE_ID = 2;
	private static final int DIALOG_ENTER_CREDENTIALS_ID = 3;
	private static final int DIALOG_TSG_ENTER_CREDENTIALS_ID = 4;
	private static final int DIALOG_DISCONNECTED_ID = 5;
	private static final int DIALOG_TSG_LOGON_FAILED_ID = 6;
	private static final int DIALOG_CONFIRM_FINISH_ID = 7;
	private static final int DIALOG_TOUCH_MODE_ID = 8;
	
	private static final int KEYBOARD_MENU_ITEM = 10;
	private static final int TOUCH_MODE_MENU_ITEM = 11;
	
	
	/**
	 * Changed only through setControlGranted and read through isControlGranted; nothing else
	 * inside the class assigns it.
	 */
	private boolean controlGranted;
	
	private SessionParameters sessionParameters;
	private String savedPassword;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Created with the activity, so it already exists when it is passed as one of the engine's
	 * constructor arguments in onCreate.
	 */
	ChannelRegistry callbacks = new ChannelRegistry();
	/**
	 * Stays null or is reset to null when onCreate fails with a security or out-of-memory error;
	 * onStart, onStop, onDestroy, onSaveInstanceState and isConnected check it for null before
	 * use.
	 */
	private RdpClientEngine rdpEngine;
	
	private SessionView sessionView;
	/**
	 * Index of the checked choice in the touch-mode dialog: 0 is the touchpad entry of
	 * touchModeNames and 1 the touchscreen entry, as set from the menu handler or
	 * setTouchInterfaceMode.
	 */
	private int touchInterfaceMode;
	/**
	 * Text for the DIALOG_MESSAGE_ID dialog; onPrepareDialog applies it each time that cached
	 * dialog is shown, so setDialogMessage must be called before showing it.
	 */
	private String dialogMessage;
	/**
	 * Kept so that onStop can dismiss the error dialog when the activity stops.
	 */
	private AlertDialog errorDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "Entering SessionActivity.onCreate");
		super.onCreate(savedInstanceState);
		
		// Both entries must be filled before the touch-mode dialog is built, because
		// onCreateDialog passes this array as its choices; the order must match
		// touchInterfaceMode's 0 and 1.
		touchModeNames[0] = getString(R.string.touchpad_touchinterface_mode_name);
		touchModeNames[1] = getString(R.string.touchscreen_touchinterface_mode_name);
	
		ViewConfiguration.get(this);
		
		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// With no stored preference, the unspecified value lets the system choose the orientation.
		int orientation = RdpUtils.getIntPreference(preferences, "pref_screen_orientation_key", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setRequestedOrientation(orientation);

		
		fullscreenEnabled = preferences.getBoolean("pref_fullscreen_mode_key", false);
		// The current field values, both true, serve as defaults, so with no stored preference the
		// auto soft keyboard and the disconnect prompt stay on.
		autoSoftKeyboard = preferences.getBoolean("pref_auto_soft_keyboard_key", autoSoftKeyboard);
		promptBeforeDisconnect = preferences.getBoolean("pref_prompt_before_disconnect_key", promptBeforeDisconnect);

		// Adds the fullscreen flag before the content view is set; showChatWindow later clears it
		// and hideChatWindow reapplies it.
		applyFullscreenFlag();
		
		// Null on a fresh start; only a restored instance state supplies a key, which is then
		// handed to the engine constructor.
		SessionKey sessionKey = null;

		
		try {
			// A non-null bundle means the activity is being recreated, so both values come from
			// what onSaveInstanceState stored rather than from the intent.
			if (savedInstanceState != null) {
				if (App.debugLogging) Log.v("FenretoRDPClient", "SessionActivity.onCreate - restoring from savedInstanceState");
				sessionParameters = (SessionParameters)savedInstanceState.getSerializable(BUNDLE_SESSION_PARAMETERS);
				sessionKey = (SessionKey)savedInstanceState.getSerializable(BUNDLE_SARP);
			} else {
				sessionParameters = (SessionParameters)getIntent().getSerializableExtra(EXTRA_SESSION_PARAMETERS);
			}
			
			// delay before the session is closed while the activity is in the background
			int disconnectMode = RdpUtils.getIntPreference(preferences, "pref_disconnect_when_not_in_foreground_key", 1000);
			// Maps the stored code to what onStop does. For example, code 20 gives 300 seconds,
			// which onStop posts as a 300000 ms delay. Code 0 gives a zero delay, meaning an
			// immediate interrupt. Code 1000, the default, and any unknown code keep the session
			// running in the background.
			switch (disconnectMode) {
			case 0:
				disconnectWhenBackground = true;
				disconnectDelaySeconds = 0;
				break;
			case 10:
				disconnectWhenBackground = true;
				disconnectDelaySeconds = 60;
				break;
			case 20:
				disconnectWhenBackground = true;
				disconnectDelaySeconds = 300;
				break;
			case 40:
				disconnectWhenBackground = true;
				disconnectDelaySeconds = 1800;
				break;
			case 50:
				disconnectWhenBackground = true;
				disconnectDelaySeconds = 3600;
				break;
			case 1000:
				disconnectWhenBackground = false;
				break;
			default:
				Log.e("FenretoRDPClient", "Unexpected PREF_DISCONNECT_WHEN_NOT_IN_FOREGROUND_KEY value" + disconnectMode);
				disconnectWhenBackground = false;
				break;
			}
			
			// The certificate store is made only when this preference is on. Otherwise sslHandler
			// stays null, and null is what each TpktLayer below receives.
			if (preferences.getBoolean("pref_warn_ssl_cert_untrusted", false)) {
				sslHandler = new SslStore(this);
				sslHandler.initTrustManagers();
			}
			
			String password;
			// Auto-reconnect sessions keep both passwords encrypted under the app's master key;
			// other sessions carry them as plain strings in the parameters.
			if (sessionParameters.autoReconnect) {
				App app = App.getInstance(this);
				SecretKey masterKey = app.getMasterKey();
				// Without a master key nothing can be decrypted, so both the session password and
				// the gateway password become empty strings.
				if (masterKey != null) {
					if (sessionParameters.password.length() != 0) {
						try {
							// An IOException from decryption is wrapped in a RuntimeException,
							// which the RuntimeException handler at the end of onCreate rethrows,
							// so onCreate ends with that exception.
							password = App.getInstance(this).decryptString(sessionParameters.password, masterKey);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}				
					} else {
						password = "";
					}
					
					// savedPassword holds the gateway password. It is null when no gateway is
					// used, and is read and replaced through getSavedPassword() and setSavedPassword().
					if (sessionParameters.gatewayEnabled) {
						if (sessionParameters.gatewayPassword.length() > 0) {
							try {
								savedPassword = App.getInstance(this).decryptString(sessionParameters.gatewayPassword, masterKey);
							} catch (IOException e) {
								throw new RuntimeException(e);
							}				
						} else {
							savedPassword = "";
						}
					} else {
						savedPassword = null;
					}
				} else {
					password = "";
					savedPassword = "";
				}
			} else {
				password = sessionParameters.password;					
				savedPassword = sessionParameters.gatewayPassword;
			}
			
			TpktLayer socket;
			// A gateway takes precedence over ezConnect, and a direct connection factory is used
			// when neither is set; all three transports share the same sslHandler.
			if (sessionParameters.gatewayEnabled) {
				socket = new TpktLayer(new RdpConnectionFactory(this), sslHandler);
			} else if (sessionParameters.ezConnect) {
				socket = new TpktLayer(new SessionP2pFactory(this), sslHandler);
			} else {
				socket = new TpktLayer(new SessionConnectionFactory(this), sslHandler);
			}
			
			// The handler taken from the input locale is kept on the emulator, and its getId()
			// value is later passed to the engine constructor.
			inputState = new KeyboardEmulator();
			inputState.keyHandler = sessionParameters.inputLocale;
			IoRequestDispatcher[] devices = null;
			// The SD card device is created only when diskRedirection is set. Otherwise null is
			// passed to the engine.
			if (sessionParameters.diskRedirection) {
				// The single device maps the local path "/sdcard" under the display name "SD
				// Card".
				devices = new IoRequestDispatcher[] { new RpcRequestChannel("/sdcard", "SD Card") };
			}

			NetworkAddress[] servers = sessionParameters.servers;
			String username = sessionParameters.username;
			String domain = sessionParameters.domain;
			String alternateShell = sessionParameters.alternateShell;
			String workingDirectory = sessionParameters.workingDirectory;
			int color = sessionParameters.colorDepth;
			int width = sessionParameters.screenWidth;
			int height = sessionParameters.screenHeight;
			
			LicenseStore licenseStore = new LicenseStore(getApplicationContext());
			
			SecurityLayer compression = null;
			// Left null unless compression is enabled, and passed to the engine as is.
			if (sessionParameters.compressionEnabled) {
				compression = new SecurityLayer(new SecurityHandler());
			}
			
			AudioOutput remoteApp = null;
			// Built from the remote program, working directory and arguments only when
			// remoteAppEnabled is set; otherwise null goes to the engine.
			if (sessionParameters.remoteAppEnabled) {
				remoteApp = new AudioOutput(sessionParameters.remoteProgram, sessionParameters.remoteWorkingDirectory, sessionParameters.remoteArguments);				
			}
			
			PduUtil microphone = null;

			if (sessionParameters.microphoneRedirection) {
				microphone = new PduUtil();
			}
			
			BitmapDecoder bitmapHandler;
			// When App.isNotTelevision() is true, the decoder wraps the two native decoder
			// classes; otherwise it wraps the RleBitmapDecoder and PlanarBitmapDecoder pair.
			if (App.isNotTelevision())
			     bitmapHandler = new BitmapDecoder(new NativeLegacyBitmapDecoder(), new NativeRdp6BitmapDecoder());
			else bitmapHandler = new BitmapDecoder(new RleBitmapDecoder(), new PlanarBitmapDecoder());
			
			TimeZone tz = TimeZone.getDefault();
			// The offset is taken for the current instant, so any daylight saving now in effect is
			// included, and the sign is flipped. UTC+2 gives 7200000 ms, which is 120 minutes,
			// stored as -120; UTC-5 gives -300 minutes, stored as 300.
			long tzOffsetInMillis = tz.getOffset(System.currentTimeMillis());
			int tzOffsetInMinutes = -((int) (tzOffsetInMillis / (60 * 1000)));
			CredentialBlock clientInfoHandler = new CredentialBlock();
			clientInfoHandler.flags = tzOffsetInMinutes;
			clientInfoHandler.first = new ZeroPadding();
			clientInfoHandler.firstName = "";
			clientInfoHandler.second = new ZeroPadding();
			clientInfoHandler.secondName = "";

			ChannelContext rdpdr = null;
			// Both of these objects exist only for listener sessions; ordinary sessions pass null
			// for each.
			if (this.sessionParameters.listener != null) {
				rdpdr = new ChannelContext(this);
			}
			SessionActivityHolder sound = null;
			if (this.sessionParameters.listener != null) {
				sound = new SessionActivityHolder(this);
			}
			// Unlike the optional channels around it, this holder is always created, wrapping the
			// system clipboard service.
			ClipboardHolder cliprdr = new ClipboardHolder((ClipboardManager) getSystemService(CLIPBOARD_SERVICE));
			ChannelConfig rdpsnd = null;
			// Only soundEnabled creates this config. The preference defaults are 3 and 0.
			if (sessionParameters.soundEnabled) {
				rdpsnd = new ChannelConfig();
				rdpsnd.provider = new SoundDevices();
				// With no stored preferences, the sound config gets 3 for minVersion and 0 for
				// flags.
				rdpsnd.minVersion = RdpUtils.getIntPreference(preferences, "pref_sound_quality_key", 3);
				rdpsnd.flags = RdpUtils.getIntPreference(preferences, "pref_mono_stereo_key", 0);
			}
			
			// The constructor takes its arguments by position, mostly the locals prepared above,
			// several of which are null when their feature is off. A fresh ControlContext and
			// SessionActivityRef wrapping this activity are passed alongside the callbacks
			// registry.
			rdpEngine = new RdpClientEngine(this, servers, socket, "ANDROID", username, domain, password, alternateShell, workingDirectory, color, width, height, licenseStore, getHardwareId(), compression, inputState.keyHandler.getId(), clientInfoHandler, sessionKey, sessionParameters.remoteConsoleAudio, sessionParameters.connectToConsole, sessionParameters.disableCursorShadow, sessionParameters.disableCursorBlinking, sessionParameters.disableFullWindowDrag, sessionParameters.disableMenuAnimations, sessionParameters.disableTheming, sessionParameters.disableWallpaper, sessionParameters.disableFontSmoothing, sessionParameters.clipboardRedirection, rdpsnd, devices, cliprdr, sessionParameters.securityEnabled, sessionParameters.securityProtocol, sessionParameters.listener, rdpdr, sound, sessionParameters.swapMouseButtons, bitmapHandler, remoteApp, microphone, new ControlContext(this), callbacks, new SessionActivityRef(this));
			disconnectRunnable = new SessionCloseRunnable(this);
			// The transport was built before the engine existed, so the engine is linked back into
			// it only after construction.
			socket.socket = rdpEngine;

			// The reference is weak, so the keyboard state alone does not keep the engine
			// reachable.
			inputState.keyboardState.sessionRef = new WeakReference<RdpClientEngine>(rdpEngine);
			// One DrawingEngine serves both as the engine's displayHandler and as the session
			// viewport; it gets its drawing surface later, once the session view exists.
			DrawingEngine render = new DrawingEngine(rdpEngine);
			rdpEngine.displayHandler = render;
			rdpEngine.session.viewport = render;
	
			// Removes the window background so that nothing is drawn beneath the session view.
			getWindow().setBackgroundDrawable(null);
			
			ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.session, null);
			ViewGroup mainViewFrame = (ViewGroup)root.findViewById(R.id.main_view_frame);
			
			// Mouse buttons emulators
			ButtonControllerGroup buttonsEmulator = new ButtonControllerGroup(rdpEngine);
			
			// Build.VERSION.SDK is a string decoded to an int. For example "13" fails the 14 test
			// and passes the 12 test, which selects SessionViewApiLevel12.
			boolean apiLevel14CanBeLoaded = Integer.decode(Build.VERSION.SDK).intValue() >= 14;
			boolean apiLevel12CanBeLoaded = Integer.decode(Build.VERSION.SDK).intValue() >= 12;
			
			// Only the level-14 view gets a physical mouse controller, and it joins the group
			// first, before the touchscreen, keyboard and trackball controllers that every view
			// gets.
			if (apiLevel14CanBeLoaded) {		
				SessionViewApiLevel14 apiLevel14View = new SessionViewApiLevel14(this);
				sessionView = apiLevel14View;
				
				MouseEventHandler physicalMouseEmulator = new MouseEventHandler();	
				buttonsEmulator.addController(physicalMouseEmulator);
				apiLevel14View.setPhysicalMouseMouseEmulator(physicalMouseEmulator);
			}
			else if (apiLevel12CanBeLoaded)
				sessionView = new SessionViewApiLevel12(this);
			else
				sessionView = new SessionView(this);
			
			// Touchscreen emulator
			MouseButtonsController touchscreenEmulator = new MouseButtonsController();
			buttonsEmulator.addController(touchscreenEmulator);
			sessionView.setTouchscreenMouseButtonsEmulator(touchscreenEmulator);
			
			// Keyboard emulator
			RdpKeyHandler keyboardEmulator = new RdpKeyHandler();
			buttonsEmulator.addController(keyboardEmulator);
			sessionView.setKeyboardMouseButtonsEmulator(keyboardEmulator);
			
			// Trackball emulator
			MouseButtonHandler trackballEmulator = new MouseButtonHandler();
			buttonsEmulator.addController(trackballEmulator);
			sessionView.setTrackballMouseButtonsEmulator(trackballEmulator);			
			
			// Index 0 places the session view beneath any other children of the frame, so those
			// children draw on top of it.
			mainViewFrame.addView(sessionView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			

			// The findViewById lookups that follow, such as for the chat window, need this content
			// view to be set first.
			setContentView(root);
			
			
			toolbarController = new SoftKeyboardController(getApplicationContext(), root, sessionView, inputState);
			
			chatWindow = (View)findViewById(R.id.chat_messages_window);
			// The chat window starts hidden; showChatWindow, hideChatWindow and the chat menu item
			// change it afterwards.
			chatWindow.setVisibility(View.GONE);
		    
		    sessionView.setRdpEngine(rdpEngine);
		    
			boolean inertiaMotionEnabled = preferences.getBoolean("pref_pointer_animation_key", true);
			sessionView.inertiaEnabled = inertiaMotionEnabled;
			
			sessionView.setKeyboardEmulator(inputState);
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			sessionView.setScreenDensity(metrics.density);
			
			// Both sensitivity factors default to 1 when no preference is stored.
			float pointerSensitivityAdjustment = preferences.getFloat("pref_pointer_sensitivity", 1f);
			sessionView.setPointerSesitivityAdjustmentFactor(pointerSensitivityAdjustment);			
			
			float zoomSensitivityAdjustment = preferences.getFloat("pref_zoom_sensitivity", 1f);
			sessionView.setZoomSensitivityAdjustmentFactor(zoomSensitivityAdjustment);			

			// The renderer made earlier can only be given its surface now that sessionView exists.
			render.setSurface(sessionView.surfaceHolder);
		
			// Listener sessions always start with touchpad mode off. The preference, which
			// defaults to the small-screen check, applies here only to other sessions; listener
			// sessions get it later through showShareControlGranted.
			applyTouchpadMode(sessionParameters.listener == null && preferences.getBoolean("pref_touchpad_mode_key", App.getInstance(this).isSmallScreen()));
		
			// The chat widgets are looked up only for listener sessions, so chatAdapter,
			// chatListView, chatInput and sendButton stay null otherwise.
			if (sessionParameters.listener != null) {
				chatAdapter = new ArrayAdapter<String>(this, R.layout.ra_chat_message);
				chatListView = (ListView)findViewById(R.id.chat_messages_list_view);
				chatListView.setAdapter(chatAdapter);
				
				chatInput = (EditText)findViewById(R.id.edit_text_out);
				sendButton = (Button)findViewById(R.id.button_send);
				sendButton.setOnClickListener(new SessionSendTextListener(this));
			}

			sessionView.requestRedraw();
		} catch (RuntimeException e) {
			// Runtime exceptions, including the wrapped decryption failures above, propagate out
			// of onCreate.
			throw e;
		} catch (GeneralSecurityException e) {
			// With the engine cleared, onStart, onStop and onDestroy skip it, while the error
			// dialog shows the security message.
			rdpEngine = null;
			showErrorDialog(R.string.connection_closed_dialog_title, getString(R.string.security_init_failed_error_message_fmt, e.getMessage()));
		} catch (OutOfMemoryError e) {
			rdpEngine = null;
			// onResumed dismisses any progress dialog and shows the out-of-memory dialog.
			onResumed();
			e.printStackTrace();
		} catch (Exception e) {
			// rdpEngine is not cleared here, so it may still be set if the exception came after
			// the engine was constructed.
			showErrorDialog(R.string.connection_closed_dialog_title, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Needs both rdpEngine and sessionView to be set; following the cursor on the renderer and
	 * touchpad mode on the view are switched together.
	 */
	private void applyTouchpadMode(boolean enable) {
		rdpEngine.displayHandler.followCursor = enable;
		sessionView.setTouchpadMode(enable);
	}

	/**
	 * Filled with localized names in onCreate and used as the choices of the touch-mode dialog.
	 */
	private String[] touchModeNames = {null, null};
	
	/**
	 * Only ever adds the fullscreen flag, and only when the preference is on; clearing it is left
	 * to showChatWindow.
	 */
	private void applyFullscreenFlag() {
		if (fullscreenEnabled) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
		}
	}

	/**
	 * Clears fullscreen while chat is visible, whatever the preference says; hideChatWindow
	 * restores it only when fullscreenEnabled is set.
	 */
	private void showChatWindow() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags &= ~ WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		chatWindow.setVisibility(View.VISIBLE);
	}
	
	private void hideChatWindow() {
		chatWindow.setVisibility(View.GONE);
		applyFullscreenFlag();
	}
	
	/**
	 * A tracked, uncanceled Back is handled in priority order. First the help view goes back in
	 * its page history, or hides when there is none. Next an open chat window is hidden. Last, the
	 * disconnect confirmation is shown. If none applies, including when promptBeforeDisconnect is
	 * off, the default handling runs.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean processed = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
				if (helpWebView.canGoBack()) {
					helpWebView.goBack();
				} else {
					helpView.setVisibility(View.GONE);
				}
				processed = true;
			}
			if (!processed && chatWindow != null && chatWindow.getVisibility() == View.VISIBLE) {
				hideChatWindow();
				processed = true;
			}
			if (!processed && promptBeforeDisconnect) {
				showDialog(DIALOG_CONFIRM_FINISH_ID);
				processed = true;
			}
		}
		if (!processed) {
			processed = super.onKeyUp(keyCode, event);
		}
		return processed;
	}
	
	/**
	 * Returns whether the soft keyboard was visible; it is hidden only in that case.
	 */
	public final boolean dismissToolbarIfShown() {
		boolean hidden;
		if (hidden = toolbarController.isSoftKeyboardVisible()) {
			toolbarController.hide();
		}
		return hidden;
	}
	
	public final void finishSession() {
		finish();
	}
	
	/**
	 * The chat widgets and adapter are set only for listener sessions in onCreate.
	 */
	private ArrayAdapter chatAdapter;
	private ListView chatListView;
	private EditText chatInput;
	private Button sendButton;
	

	private SharedPreferences preferences;
	
	private boolean fullscreenEnabled = false;
	/**
	 * Inflated on the first help menu selection, together with helpWebView; both stay null until
	 * then.
	 */
	private View helpView;
	private WebView helpWebView;
	private View chatWindow;
	
	private KeyboardEmulator inputState;
	private SoftKeyboardController toolbarController;
	/**
	 * Null unless the untrusted-certificate warning preference is on; it is passed to every
	 * transport and exposed through getSslHandler.
	 */
	private CertificateVerifier sslHandler;
	
	/**
	 * Menu item ids only need to be unique among menu items. Some share numbers with dialog ids,
	 * such as 6, 7 and 8, which does not clash because menus and dialogs are looked up separately.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The keyboard and touch-mode items are never hidden by onPrepareOptionsMenu; only the
		// three remote-assistance items are.
		menu.add(Menu.NONE, KEYBOARD_MENU_ITEM, Menu.NONE, "Keyboard");
		menu.add(Menu.NONE, TOUCH_MODE_MENU_ITEM, Menu.NONE, "Touch Mode");
		menu.add(Menu.NONE, TOUCH_MODE_REQUEST_CONTROL, Menu.NONE, R.string.request_control_menu_item);
		menu.add(Menu.NONE, TOUCH_MODE_STOP_SHARING, Menu.NONE, R.string.stop_sharing_menu_item);
		menu.add(Menu.NONE, TOUCH_MODE_RA_CHAT, Menu.NONE, R.string.ra_chat_menu_item);
		menu.add(Menu.NONE, DISCONNECT_MENU_ITEM, Menu.NONE, R.string.disconnect_action).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(Menu.NONE, HELP_MENU_ITEM, Menu.NONE, R.string.help_action).setIcon(android.R.drawable.ic_menu_help);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem requestMenuItem = menu.findItem(TOUCH_MODE_REQUEST_CONTROL);
		boolean requestEnabled = false;
		// Remote-assistance items appear only for listener sessions whose engine has a
		// remoteAssistanceChannel.
		// Request control needs an open channel without being the controller, stop needs
		// controller status, and chat needs an open channel.
		if (sessionParameters.listener != null) {
			if (rdpEngine.remoteAssistanceChannel != null) {
				requestEnabled = rdpEngine.remoteAssistanceChannel.settingsChannel.isActive() && !rdpEngine.remoteAssistanceChannel.isController();
			}
		}
		requestMenuItem.setVisible(requestEnabled);

		MenuItem stopMenuItem = menu.findItem(TOUCH_MODE_STOP_SHARING);
		boolean stopEnabled = false;
		if (sessionParameters.listener != null) {
			if (rdpEngine.remoteAssistanceChannel != null) {
				stopEnabled = rdpEngine.remoteAssistanceChannel.isController();
			}
		}
		stopMenuItem.setVisible(stopEnabled);

		MenuItem chatMenuItem = menu.findItem(TOUCH_MODE_RA_CHAT);
		boolean chatEnabled = false;
		if (sessionParameters.listener != null) {
			if (rdpEngine.remoteAssistanceChannel != null) {
				chatEnabled = rdpEngine.remoteAssistanceChannel.settingsChannel.isActive();
			}
		}
		chatMenuItem.setVisible(chatEnabled);
		
		return true;
	}	

	public final void showKeyboard() {
		toolbarController.toggle();
	}
	
	private static final int TOUCH_MODE_REQUEST_CONTROL = 6;
	private static final int TOUCH_MODE_STOP_SHARING = 7;
	private static final int TOUCH_MODE_RA_CHAT = 8;
	
	private static final int DISCONNECT_MENU_ITEM = 4;
	private static final int HELP_MENU_ITEM = 5;
	
	/**
	 * Each listed id returns true; ids not listed go to the default handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case DISCONNECT_MENU_ITEM:
			finish();
			break;
		case HELP_MENU_ITEM:
			// The first selection inflates the help layout into session_frame and loads the
			// bundled index page. Later selections only toggle its visibility.
			if (helpView == null) {
				helpView = LayoutInflater.from(this).inflate(R.layout.help, null);
				((ViewGroup)findViewById(R.id.session_frame)).addView(helpView);
				helpWebView = (WebView)findViewById(R.id.help_contents);
				Button back = (Button)findViewById(R.id.back_button);
				
				Button done = (Button)findViewById(R.id.done_button);
				helpWebView.setWebViewClient(new SessionWebViewClient(this, back));
				helpWebView.loadUrl("file:///android_asset/html/index.html");
				back.setOnClickListener(new SessionWebBackListener(this));
				done.setOnClickListener(new SessionHideClickListener(this));
				helpView.setVisibility(View.VISIBLE);
			} else if (helpView.getVisibility() != View.VISIBLE) {
				helpView.setVisibility(View.VISIBLE);
			} else {
				helpView.setVisibility(View.GONE);
			}
			break;
		case KEYBOARD_MENU_ITEM:
			showKeyboard();
			break;
		case TOUCH_MODE_REQUEST_CONTROL:
			try {
				// Any exception here, for example from an absent channel, is only printed, and the
				// item still counts as handled.
				ControlChannel2 controlChannel = rdpEngine.remoteAssistanceChannel.controlChannel;

				// The start command is sent only from INITIAL and the state moves to
				// REQUEST_CONTROL_SENT, so repeated taps do not send it again.
				if (controlChannel.state == ControlState.INITIAL) {
					controlChannel.send(new RemoteControlStartCommand());
					controlChannel.state = ControlState.REQUEST_CONTROL_SENT;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case TOUCH_MODE_STOP_SHARING:
			try {
				// Touchpad mode is switched off before the state check, so this happens even when
				// control was never held.
				applyTouchpadMode(false);
				ControlChannel2 controlChannel = rdpEngine.remoteAssistanceChannel.controlChannel;

				if (controlChannel.state == ControlState.CONTROLLING) {
					controlChannel.send(new RemoteControlEndCommand());
					controlChannel.state = ControlState.INITIAL;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case TOUCH_MODE_RA_CHAT:
			if (chatWindow.getVisibility() != View.VISIBLE) {
				showChatWindow();
			} else {
				hideChatWindow();
			}
			break;
		case TOUCH_MODE_MENU_ITEM:
			// removeDialog drops the cached dialog, so onCreateDialog rebuilds it with the current
			// touchInterfaceMode checked. A touchpad view maps to 0 and a touchscreen view to 1.
			removeDialog(DIALOG_TOUCH_MODE_ID);
			boolean mode = sessionView.getTouchpadMode();
			touchInterfaceMode = mode ? 0 : 1;
			showDialog(DIALOG_TOUCH_MODE_ID);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Seconds before onStop's posted disconnect runs; with disconnectWhenBackground set, 0 means
	 * the protocol thread is interrupted at once.
	 */
	private int disconnectDelaySeconds = 0;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// reset keyboard layout
		super.onConfigurationChanged(newConfig);
		toolbarController.rebuildKeyboardViews();
	}
	
	/**
	 * Returns a 16-byte id kept in this activity's private preferences as two longs. The first
	 * call fills it from SHA1PRNG, stores it, sets the valid flag and calls
	 * DatabaseHelperCallback. Later calls rebuild the same bytes from the stored longs.
	 */
	private byte[] getHardwareId() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		boolean valid = settings.getBoolean("hardwareIdValid", false);
		byte[] id = new byte[16];
		ByteBuffer temp = ByteBuffer.wrap(id);
		
		
		if (valid) {
			// Each putLong writes big-endian into id through the wrapping buffer: first bytes 0 to
			// 7, then bytes 8 to 15.
			temp.putLong(settings.getLong("hardwareId1", 0));
			temp.putLong(settings.getLong("hardwareId2", 0));
		} else {
			SecureRandom random;
			try {
				random = SecureRandom.getInstance("SHA1PRNG");
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}

			random.setSeed(System.currentTimeMillis());
			random.nextBytes(id);
		
			
			SharedPreferences.Editor ed = settings.edit();
			ed.putBoolean("hardwareIdValid", true);
			// The buffer position is still 0 because nextBytes wrote to the array directly, so
			// these two reads return bytes 0 to 7 and 8 to 15, the same layout the valid branch
			// reads back.
			ed.putLong("hardwareId1", temp.getLong());
			ed.putLong("hardwareId2", temp.getLong());
			ed.commit();
			
			new DatabaseHelperCallback(this).onDatabaseChanged();
		}
		return id;
	}
	
	private boolean disconnectWhenBackground = false;
	
	/**
	 * Created in onCreate; onStop posts it with a delay, and onRestart and onDestroy remove it.
	 */
	private Runnable disconnectRunnable;
	
	/**
	 * A cached pool: each onResume submits one SessionTrialCheckRunnable, which reuses an idle
	 * thread or starts a new one.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	
	/**
	 * Kept so that onStop can dismiss an open certificate warning.
	 */
	private AlertDialog sslDialog;

	/**
	 * Engine callbacks are queued on sessionView's redrawHandler and run in posting order on that
	 * handler's thread; sessionView must already be set.
	 */
	@Override
	public final void postTask(Runnable runnable) {
		sessionView.redrawHandler.post(runnable);
	}

	/**
	 * Clears the connecting progress dialog and shows a toast when SSL is in use. Listener
	 * sessions then immediately show a new progress dialog while waiting for the remote user's
	 * permission.
	 */
	@Override
	public final void setConnected(boolean ssl) {
		dismissProgressDialog();
		if (ssl) {
			Toast.makeText(getApplicationContext(), R.string.ssl_secirity_is_used, Toast.LENGTH_SHORT).show();
		}
		if (sessionParameters.listener != null) {
			showProgressDialog(getString(R.string.ra_waiting_remote_user_permission));
		}
	}
	
	/**
	 * Any previous dialog is dismissed first, so at most one is referenced. Back cancels the
	 * dialog and triggers SessionFinishOnCancelListener; touches outside it do nothing.
	 */
	private void showProgressDialog(String item) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(item);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new SessionFinishOnCancelListener(this));
		progressDialog.setOwnerActivity(this);
		progressDialog.show();
	}
	
	@Override
	public final void onConnected() {
		showProgressDialog(getString(R.string.connection_progress_dialog_message));
	}

	/**
	 * The reference is cleared only when the dialog was showing; a dialog that is not showing
	 * stays referenced until the next showProgressDialog replaces it.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Replaces any progress dialog; errorDialog keeps a reference so onStop can dismiss it.
	 */
	public final void showErrorDialog(int title, String message) {
		dismissProgressDialog();
		errorDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).
				setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, 
						new SessionExitClickListener(this)).
						setOnCancelListener(new SessionFinishOnBackListener(this)).create();
		errorDialog.setOwnerActivity(this);
		errorDialog.show();
	}

	@Override
	public final void showMessage(String message) {
		showErrorDialog(R.string.connection_closed_dialog_title, message);
	}
	
	/**
	 * startIfReady is called each time the activity becomes visible; when setup failed and
	 * rdpEngine is null, nothing is started.
	 */
	@Override
	protected void onStart() {
		if (rdpEngine != null) {
			rdpEngine.startIfReady();
		}
		super.onStart();
	}
	
	/**
	 * Cancels a disconnect that onStop posted with a delay, so returning before the delay ends
	 * keeps the session.
	 */
	@Override
	protected void onRestart() {
		if (sessionView != null) {
			sessionView.redrawHandler.removeCallbacks(disconnectRunnable);
		}
		super.onRestart();
	}

	private boolean paused = false;

	/**
	 * The trial check runs on the executor rather than on the calling thread, and paused is
	 * cleared first so isPaused reports false to it.
	 */
	@Override
	protected void onResume() {
		paused = false;
		executor.execute(new SessionTrialCheckRunnable(this));
		super.onResume();
	}
	
	private boolean autoSoftKeyboard = true;
	private boolean promptBeforeDisconnect = true;
	
	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}
	
	/**
	 * Dialogs are dismissed, then the background disconnect is applied. With a 60-second delay,
	 * the runnable is posted for 60000 ms, and onRestart removes it if the user comes back sooner.
	 */
	@Override
	protected void onStop() {
		dismissProgressDialog();
		
		if (sslDialog != null && sslDialog.isShowing()) {
			sslDialog.dismiss();
			sslDialog = null;
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
			errorDialog = null;
		}
		
		if (disconnectWhenBackground && rdpEngine != null && sessionView != null) {
			if (disconnectDelaySeconds <= 0) {
				rdpEngine.interruptProtocolThread();
			} else {
				sessionView.redrawHandler.postDelayed(disconnectRunnable, disconnectDelaySeconds * 1000);
			}
		}
		super.onStop();
	}
	
	/**
	 * Unlike onStop, this interrupts the protocol thread whatever the background preference is,
	 * after removing any pending delayed disconnect.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (sessionView != null) {
			sessionView.redrawHandler.removeCallbacks(disconnectRunnable);
		}
		if (rdpEngine != null) {
			rdpEngine.interruptProtocolThread();
		}
	}

	/**
	 * The session key is saved only when an engine exists and holds one; onCreate reads it back
	 * under BUNDLE_SARP.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(BUNDLE_SESSION_PARAMETERS, sessionParameters);
		if (rdpEngine != null) {
			SessionKey sessionKey = rdpEngine.session.sessionKey;
			if (sessionKey != null) {
				outState.putSerializable(BUNDLE_SARP, sessionKey);
			}
		}		
	}
	
	@Override
	public final void onResumed() {
		dismissProgressDialog();
		showDialog(DIALOG_OUT_OF_MEMORY_ID);
	}

	/**
	 * Builds the warning from the first certificate in the chain: subject and issuer names,
	 * validity dates, a SHA-1 thumbprint and a warning row chosen by the error type. Any progress
	 * dialog is dismissed before the warning is shown, and it is kept in sslDialog so onStop can
	 * close it.
	 */
	@Override
	public final void onServerError(CertificateError error) {
		X509Certificate memory = error.certificateChain[0];
		SslCertificate card = new SslCertificate(memory);
		
		String fingerprint = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// The digest covers the certificate's encoded form. If hashing fails, fingerprint
			// stays null and the thumbprint field is left unset.
			digest.update(memory.getEncoded());
			fingerprint = new String(Hex.encode(digest.digest()));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		
		View root = LayoutInflater.from(this).inflate(R.layout.ssl_certificate, null);
		SslCertificate.DName to = card.getIssuedTo();
		
		if (to != null) {
			((TextView)root.findViewById(R.id.to_common)).setText(to.getCName());
			((TextView)root.findViewById(R.id.to_org)).setText(to.getOName());
			((TextView)root.findViewById(R.id.to_org_unit)).setText(to.getUName());
		}
		SslCertificate.DName by = card.getIssuedBy();
		if (by != null) {
			((TextView)root.findViewById(R.id.by_common)).setText(by.getCName());
			((TextView)root.findViewById(R.id.by_org)).setText(by.getOName());
			((TextView)root.findViewById(R.id.by_org_unit)).setText(by.getUName());
		}
		
		String oldDate = card.getValidNotBefore();
		String date = formatCertificateDate(oldDate);
		((TextView)root.findViewById(R.id.issued_on)).setText(date);

		String oldDate2 = card.getValidNotAfter();
		String date2 = formatCertificateDate(oldDate2);
		((TextView)root.findViewById(R.id.expires_on)).setText(date2);
		
		if (fingerprint != null) {
			((TextView)root.findViewById(R.id.thumbprint)).setText(fingerprint);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout group = (LinearLayout)root.findViewById(R.id.warning_placeholder);
		
		// Only UNTRUSTED and HOSTNAME_MISMATCH add a warning row; other error types show the
		// certificate details alone.
		switch (error.errorType) {
		case UNTRUSTED:
			LinearLayout warning = (LinearLayout)inflater.inflate(R.layout.ssl_warning, null);
			((TextView)warning.findViewById(R.id.warning)).setText(R.string.ssl_untrusted);
			group.addView(warning);
			break;
		case HOSTNAME_MISMATCH:
			LinearLayout warning2 = (LinearLayout)inflater.inflate(R.layout.ssl_warning, null);
			((TextView)warning2.findViewById(R.id.warning)).setText(String.format(getString(R.string.ssl_mismatch), error.hostname));
			group.addView(warning2);
			break;
		default:
			break;
		}
		dismissProgressDialog();

		// The positive and neutral buttons pass the error and certificate to their listeners,
		// while the negative button and cancel use listeners that get only this activity.
		sslDialog = new AlertDialog.
		Builder(this).
		setTitle("Security warning").
		setIcon(android.R.drawable.ic_dialog_alert).
		setView(root).
		setPositiveButton(R.string.ssl_allow, new SessionCertificatePermanentListener(this, error, memory)).
		setNeutralButton(R.string.ssl_temporally_allow, new SessionCertificateAcceptListener(this, error, memory)).
		setNegativeButton(R.string.ssl_do_not_allow, new SessionOkExitListener(this)).
		setOnCancelListener(new SessionCancelExitListener2(this)).
		show();
	}
	
	/**
	 * Parses the text with the default DateFormat and reformats it in the user's date format. Text
	 * that cannot be parsed is returned unchanged, and null becomes an empty string.
	 */
	private String formatCertificateDate(String date) {
		String date2 = null;			
		if (date != null) {
			DateFormat defaultFormat = DateFormat.getInstance();
			Date parsedDate = null;
			try {
				parsedDate = defaultFormat.parse(date);
			} catch (ParseException e) {
				// ignored
			}
			if (parsedDate != null) {
				date2 = android.text.format.DateFormat.getDateFormat(this).format(parsedDate);
			}
		}
		if (date2 != null) {
			date = date2;
		} else if (date == null) {
			date = "";
		}
		return date;
	}
	
	/**
	 * Reports the engine's inputEnabled flag, and false while there is no engine.
	 */
	public boolean isConnected() {
		return rdpEngine != null ? rdpEngine.inputEnabled : false;
	}
	
	@Override
	public final void showDialog2(String message) {
		postTask(new SessionErrorRunnable(this, message));
	}
	
	/**
	 * When the activity is already finishing, no dialog is shown.
	 */
	@Override
	public final void onDisconnected() {
		if (!isFinishing()) {
			dismissProgressDialog();
			showDialog(DIALOG_DISCONNECTED_ID);
		}
	}
	
	public final void showTsgLogonFailedDialog() {
		if (!isFinishing()) {
			dismissProgressDialog();
			showDialog(DIALOG_TSG_LOGON_FAILED_ID);
		}
	}
	
	/**
	 * Shows the session credentials dialog unless the activity is finishing.
	 */
	@Override
	public final void onClosed() {
		if (!isFinishing()) {
			dismissProgressDialog();
			showDialog(DIALOG_ENTER_CREDENTIALS_ID);
		}
	}
	
	/**
	 * showDialog calls this once per id and caches the result until removeDialog, so values that
	 * change between showings must be set in onPrepareDialog. Unknown ids return null.
	 */
	@Override 
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
        case DIALOG_MESSAGE_ID:
        	// Created with an empty message so that onPrepareDialog has a message to replace each
        	// time the dialog is shown.
        	result = new AlertDialog.Builder(this).
            setTitle("Attention").
            setIcon(android.R.drawable.ic_dialog_info).
            setMessage("").
            setPositiveButton(android.R.string.ok, null).create();
        	break;
        case DIALOG_OUT_OF_MEMORY_ID:
        	result = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).
        	setTitle(R.string.dialog_out_of_memory_title).setMessage(R.string.dialog_out_of_memory_message).
            setPositiveButton(android.R.string.ok, new SessionCloseClickListener(this)).create();
        	break;
        case DIALOG_ENTER_CREDENTIALS_ID:
			View root = LayoutInflater.from(this).inflate(R.layout.credentials_dialog_view, null);
			final EditText domainEdit = (EditText)root.findViewById(R.id.domain_edit);
			final EditText usernameEdit = (EditText)root.findViewById(R.id.username_edit);
			final EditText passwordEdit = (EditText)root.findViewById(R.id.password_edit);
        	
			// Domain and username are filled from the session parameters as they were when the
			// cached dialog was first built, and the password is left blank.
			domainEdit.setText(sessionParameters.domain);
			usernameEdit.setText(sessionParameters.username);
			
			result = 
        	new AlertDialog.Builder(this).
        		setTitle(R.string.credentials_dialog_title).setView(root).setPositiveButton(android.R.string.ok, 
        	    new SessionCredentialsListener(this, domainEdit, usernameEdit, passwordEdit)).
        	setNegativeButton(android.R.string.cancel, new SessionCloseButtonListener(this)).
            setOnCancelListener(new SessionCloseCancelListener(this)).create();
        break;
        case DIALOG_TSG_ENTER_CREDENTIALS_ID:
			View root2 = LayoutInflater.from(this).inflate(R.layout.credentials_dialog_view, null);
			final EditText domainEdit2 = (EditText)root2.findViewById(R.id.domain_edit);
			final EditText usernameEdit2 = (EditText)root2.findViewById(R.id.username_edit);
			final EditText passwordEdit2 = (EditText)root2.findViewById(R.id.password_edit);
        	
			// The gateway variant fills its fields from the gateway domain and username instead of
			// the session ones.
			domainEdit2.setText(sessionParameters.gatewayDomain);
			usernameEdit2.setText(sessionParameters.gatewayUsername);
			
			result = 
        	new AlertDialog.Builder(this).
        		setTitle(R.string.tsg_credentials_dialog_title).setView(root2).setPositiveButton(android.R.string.ok, 
        	    new SessionSaveSettingsListener(this, domainEdit2, usernameEdit2, passwordEdit2)).
        	setNegativeButton(android.R.string.cancel, new SessionOkListener(this)).
            setOnCancelListener(new SessionCancelListener(this)).create();
        break;
        case DIALOG_DISCONNECTED_ID:
        	result = 
        			new AlertDialog.Builder(this)
        			.setTitle(R.string.logon_attempt_failed_dialog_title)
        			.setIcon(android.R.drawable.ic_dialog_alert)
            		.setMessage(R.string.logon_attempt_failed_dialog_message)
            		.setPositiveButton(android.R.string.ok, new SessionDismissClickListener(this))
            		.setOnCancelListener(new SessionCancelListener2(this)).create();
            break;
        case DIALOG_TSG_LOGON_FAILED_ID:
        	result = 
        			new AlertDialog.Builder(this)
        			.setTitle(R.string.tsg_logon_attempt_failed_dialog_title)
        			.setIcon(android.R.drawable.ic_dialog_alert)
            		.setMessage(R.string.tsg_logon_attempt_failed_dialog_message)
            		.setPositiveButton(android.R.string.ok, new SessionDismissListener(this))
                    .setOnCancelListener(new SessionCancelExitListener(this)).create();
            break;
        case DIALOG_CONFIRM_FINISH_ID:
        	result = 
        			new AlertDialog.Builder(this)
        			.setMessage(R.string.disconnect_current_session_message)
        			.setPositiveButton(android.R.string.ok, new SessionFinishOnClickListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        	break;
        case DIALOG_TOUCH_MODE_ID:
        	// The checked item comes from touchInterfaceMode, which the menu handler sets just
        	// before it rebuilds this dialog.
        	result = new AlertDialog.Builder(this)
        	.setSingleChoiceItems(touchModeNames, touchInterfaceMode, new SessionToggleClickListener(this))
        	.create();
        	break;
        default:
            result = null;
        }
        return result;
    }

	@Override 
	protected void onPrepareDialog(int id, Dialog dialog) {
	    switch (id) {
	    case DIALOG_MESSAGE_ID:
	    	AlertDialog alertDialog = (AlertDialog)dialog; 
	        alertDialog.setMessage(dialogMessage);
	        break;
	    }
	}	

	public boolean isControlGranted() {
		return controlGranted;
	}
	
	public static int getKeyboardItemId() {
		return KEYBOARD_MENU_ITEM;
	}

	
	/**
	 * Static accessors from here on give other classes access to private fields and methods; each
	 * setter returns the value it stores.
	 */
	public static int setTouchInterfaceMode(SessionActivity activity, int i) {
		activity.touchInterfaceMode = i;
		return i;
	}

	public static SessionParameters getSessionParameters(SessionActivity activity) {
		return activity.sessionParameters;
	}

	/**
	 * Prefixes the listener's client name. If chat is hidden, it opens the chat window, which also
	 * clears fullscreen, and shows a toast. Needs chatAdapter, so it works only in listener
	 * sessions.
	 */
	public static void addRemoteChatMessage(SessionActivity activity, String str) {
		activity.chatAdapter.add((new StringBuilder()).append(activity.sessionParameters.listener.clientName).append(": ").append(str).toString());
        if (activity.chatWindow.getVisibility() != View.VISIBLE)
        {
            activity.showChatWindow();
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ra_received_message_notification), Toast.LENGTH_SHORT).show();
        }
	}

	public static boolean setControlGranted(SessionActivity activity, boolean flag) {
		activity.controlGranted = flag;
		return flag;
	}

	public static String getSavedPassword(SessionActivity activity) {
		return activity.savedPassword;
	}

	/**
	 * Sends the text over the shared channel when a remote-assistance channel exists. The local
	 * echo "Me: " is added after the send attempt either way.
	 */
	public static void sendChatMessage(SessionActivity activity, String str) {
		try {
			RdpClientEngine session = activity.rdpEngine;
			
            if (session.remoteAssistanceChannel != null)
            {
                ClipboardTextHandler inputSession = session.remoteAssistanceChannel.sharedChannel;
                SendingBuffer buf = SendingBuffer.create();                
                // The returned size of the written field is passed to sendMessage as both of its
                // size arguments.
                final int fSize = RdpUtils.writeUnicodeField(buf, str);
				inputSession.session.sendMessage("70", buf, fSize, fSize);
            }
			// The local echo is added even when there is no remoteAssistanceChannel. Any exception is
			// logged only, and in that case nothing is added.
			activity.chatAdapter.add((new StringBuilder()).append("Me: ").append(str).toString());
		} catch (Exception e) {
			Log.e("FenretoRDPClient", "Failed to send RA chat message", e);
		}
	}

	public static void setTouchpadMode(SessionActivity activity, boolean flag) {
		activity.applyTouchpadMode(flag);
	}

	public static CertificateVerifier getSslHandler(SessionActivity activity) {
		return activity.sslHandler;
	}

	public static String setDialogMessage(SessionActivity activity, String str) {
		activity.dialogMessage = str;
		return str;
	}

	public static String setSavedPassword(SessionActivity activity, String str) {
		activity.savedPassword = str;
		return str;
	}

	public static void dismissProgress(SessionActivity activity) {
		activity.dismissProgressDialog();
	}

	/**
	 * Turns touchpad mode back on from the preference, with the small-screen check as default,
	 * which onCreate skipped for listener sessions, then names the client in a toast.
	 */
	public static void showShareControlGranted(SessionActivity activity) {
        activity.applyTouchpadMode(activity.preferences.getBoolean("pref_touchpad_mode_key", App.getInstance(activity).isSmallScreen()));
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.share_control_permission_granted_message_fmt, ((Object [])(new Object[] {
            activity.sessionParameters.listener.clientName
        }))), Toast.LENGTH_SHORT).show();
	}

	public static void showSystemSettingsBlocked(SessionActivity activity) {
		Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.system_settings_dont_permite_share_control), Toast.LENGTH_SHORT).show();
	}

	public static void showShareControlDenied(SessionActivity activity) {
		Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.share_control_permission_denied_message_fmt, ((Object [])(new Object[] {
            activity.sessionParameters.listener.clientName
        }))), Toast.LENGTH_SHORT).show();
	}

	/**
	 * This method and showShareControlEnded do the same thing: they switch touchpad mode off and
	 * show the same stopped message.
	 */
	public static void showShareControlStopped(SessionActivity activity) {
		activity.applyTouchpadMode(false);
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.share_control_stopped_fmt, ((Object [])(new Object[] {
            activity.sessionParameters.listener.clientName
        }))), Toast.LENGTH_SHORT).show();
	}

	public static void showShareControlEnded(SessionActivity activity) {
		activity.applyTouchpadMode(false);
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.share_control_stopped_fmt, ((Object [])(new Object[] {
            activity.sessionParameters.listener.clientName
        }))), Toast.LENGTH_SHORT).show();
	}

	public static boolean isAutoSoftKeyboard(SessionActivity activity) {
		return activity.autoSoftKeyboard;
	}

	public static SoftKeyboardController getToolbarController(SessionActivity activity) {
		return activity.toolbarController;
	}

	public static RdpClientEngine getRdpEngine(SessionActivity activity) {
		return activity.rdpEngine;
	}

	public static EditText getChatInput(SessionActivity activity) {
		return activity.chatInput;
	}

	public static WebView getHelpWebView(SessionActivity activity) {
		return activity.helpWebView;
	}

	public static View getHelpView(SessionActivity activity) {
		return activity.helpView;
	}

	/**
	 * Set true by onPause and false by onResume.
	 */
	public static boolean isPaused(SessionActivity activity) {
		return activity.paused;
	}

	public static void hideProgressDialog(SessionActivity activity) {
		activity.dismissProgressDialog();
	}

	/**
	 * Does nothing while finishing; otherwise it replaces any progress dialog with the gateway
	 * credentials dialog.
	 */
	public static void showTsgCredentialsDialog(SessionActivity activity) {
       if (activity.isFinishing())
            return;
        activity.dismissProgressDialog();
        activity.showDialog(DIALOG_TSG_ENTER_CREDENTIALS_ID);
	}

	public static int getTouchInterfaceMode(SessionActivity activity) {
		return activity.touchInterfaceMode;
	}
}
