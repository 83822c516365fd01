/*
 * Translates Android key, touch and trackball input on this surface into remote-session input, and
 * passes surface size changes to the session engine. Key events go first to the keyboard emulator
 * and then to the keyboard mouse-button handler. Touch events take one of two paths. With touch
 * remoting on, no touchpad mode and control granted, raw contacts are packed into input frames for
 * `activity.callbacks`, except for a local scroll started near a clipped edge. Otherwise the
 * finger count drives local gestures: one finger moves or drags, two fingers pinch or scroll, and
 * three-finger swipes open the keyboard or end the session. Finger IDs, focus baselines and fling
 * velocities persist as fields across events, and the engine is only reached through a weak
 * reference that may be empty.
 */
package com.fenreto.android.rdpclient.trial;

import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.CharacterPickerDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

import junit.framework.Assert;

import unnamed.BitmapCacheEntry;
import unnamed.CharacterPickListener;
import unnamed.GestureState;
import unnamed.GestureType;
import unnamed.InputDeviceCompat;
import unnamed.InputFrame;
import unnamed.KeyEventDeviceCompat;
import unnamed.KeyboardEmulator;
import unnamed.MotionEventHelper;
import unnamed.MouseButtonHandler;
import unnamed.MouseButtonsController;
import unnamed.RdpClientEngine;
import unnamed.RdpInputConnection;
import unnamed.RdpKeyHandler;
import unnamed.RedrawHandler;
import unnamed.Rect2;
import unnamed.ScrollMode;
import unnamed.ScrollPosition;
import unnamed.SessionViewUpdateTask;
import unnamed.ThreeFingerTouchGesture;
import unnamed.TouchGestureDetector;
import unnamed.TouchState;
import unnamed.TouchscreenMouseListener;
import unnamed.TwoFingerTouchGesture;
import unnamed.ZoomListener;

public class SessionView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Event codes stored in each contact's `index` field of the frames built below. The in-range
	 * flag is OR'd into every contact's flags in the remoting path.
	 */
	private static final int TS_CONTACT_FLAG_INRANGE = 4;
	private static final int TS_INPUT_EVENT_BUTTONDOWN = 25;
	private static final int TS_INPUT_EVENT_BUTTONUP = 4;
	private static final int TS_INPUT_EVENT_MOVE = 26;
	private static final int TS_INPUT_EVENT_CANCEL = 36;
	
	/**
	 * Fling velocity in pixels per second, stored on finger lift and worn down by
	 * `applyScrollInertia`. Writing zero through `setPendingScroll` stops any running inertia.
	 */
	private float pendingScrollX = 0;
	private float pendingScrollY = 0;	
	/**
	 * Surface size remembered when `surfaceChanged` runs before an engine is set.
	 * `flushPendingSurfaceSize` applies it later, using `scrollX` as width and `scrollY` as
	 * height.
	 */
	private ScrollPosition pendingSurfaceSize = null;
	private boolean surfaceReady = false;
	private float screenDensity = 1.0f;	
	/**
	 * Only read inside `updatePointerSensitivity`, so assigning it directly has no effect until
	 * `refreshPointerSensitivity` or one of the sensitivity setters runs.
	 */
	public double sensitivityScale = 1.0;
	private float pointerSensitivityAdjustment = 1.0f;	
	private float zoomSensitivityAdjustment = 1.0f;
	/**
	 * Scaled trackball motion not yet applied. Each axis builds up until its magnitude exceeds 1,
	 * then it is applied and reset.
	 */
	private float trackballAccumX = 0;
	private float trackballAccumY = 0;
	
	private float lastX, lastY;
	/**
	 * `Double.MIN_VALUE` acts as a "no distance yet" sentinel. The pinch code uses a scale of 1
	 * until a larger distance has been recorded.
	 */
	private double lastPinchDistance = Double.MIN_VALUE;
	private float lastSecondPointerX, lastSecondPointerY;
	private float scrollFocusX, scrollFocusY;
	private double startPointerDistance = Double.MIN_VALUE;
	private float startFocusX, startFocusY;
	private float downX, downY;
	private float thirdPointerX,thirdPointerY;
	private boolean vScrollTriggered;
	private boolean hScrollTriggered;
	private GestureType twoPointerGesture = GestureType.INITIAL;
	private GestureState threePointerGesture = GestureState.INITIAL; 
	private final int touchSlop;
	/**
	 * The squared slop lets move checks compare squared distances without taking a square root.
	 */
	private final int touchSlopSquared;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private VelocityTracker velocityTracker;
	/**
	 * Stylus flings must be eight times faster than the platform minimum to count, and may reach
	 * three times the platform maximum.
	 */
	private final int fastFlingThreshold;
	private final int fastFlingMaxVelocity;
	/**
	 * Remoting-path state. It leaves INITIAL only while a local desktop scroll is running, and
	 * returns there on lift or cancel.
	 */
	private ScrollMode touchState = ScrollMode.INITIAL;
	private final boolean metroTouchRemoting;
	/**
	 * True while the remote contact opened for a local scroll is still down. It is cleared once
	 * that contact is released or cancelled, so release or cancel is sent only once.
	 */
	private boolean localScrollActive;
	private int surfaceWidth, surfaceHeight;
	/**
	 * Distance in pixels from each surface edge within which a touch-down starts a local scroll
	 * instead of a remote contact, if the display is clipped on that side.
	 */
	private final int edgeScrollMargin;
	
	/**
	 * When set, every new touch or trackball event zeroes any pending fling, and single-finger
	 * input is fed to a velocity tracker.
	 */
	public boolean inertiaEnabled = false;
	 
	public final SurfaceHolder surfaceHolder;
	/**
	 * Read with `get()` at each use. Every path returns or skips its work when the engine has been
	 * collected.
	 */
	public WeakReference<RdpClientEngine> rdpEngineRef;
	
	private MouseButtonsController touchscreenMouseButtons;
	private RdpKeyHandler keyboardMouseButtons;
	private MouseButtonHandler trackballMouseButtons;
	private KeyboardEmulator keyboardEmulator;

	private boolean touchpadMode;
	
	private final boolean useNullInputType;
	private final boolean disablePinchZoom;
	private final boolean processSetComposingText;
	private final int deviceModel;
	private final TouchGestureDetector oneFingerGesture;
	private final TouchGestureDetector twoFingerGesture;
	private final TouchGestureDetector threeFingerGesture;

	/**
	 * Pointer IDs in the order the fingers went down. When a finger lifts, the later IDs shift
	 * down one slot, so `fingerOneId` is always the oldest finger still on the screen.
	 */
	private int fingerOneId, fingerTwoId, fingerThreeId, fingerFourId;
	/**
	 * Counter exposed only through the static accessors; `nextEventSequence` is the only place
	 * that changes it.
	 */
	private long eventSequence;
	
	private float pointerMoveSensitivity;
	
	private final SessionActivity activity;
	
	/**
	 * Receives the delayed empty messages posted by `requestRedraw`.
	 */
	public Handler redrawHandler = new RedrawHandler(this);
	
	/**
	 * Static accessors give code that holds a reference to this view access to its private state.
	 */
	public static MouseButtonsController getTouchscreenMouseButtons(SessionView view) {
		return view.touchscreenMouseButtons;
	}
	
	public static SessionActivity getSessionActivity(SessionView view) {
		return view.activity;
	}
	
	public static boolean isSurfaceReady(SessionView view) {
		return view.surfaceReady;
	}
	
	public static long getEventSequence(SessionView view) {
		return view.eventSequence;
	}
	
	/**
	 * Pre-increments, so starting from zero the first call returns 1 and the stored value matches
	 * the returned one.
	 */
	public static long nextEventSequence(SessionView view) {
		return ++view.eventSequence;
	}
	
	public static KeyboardEmulator getKeyboardEmulator(SessionView view) {
		return view.keyboardEmulator;
	}
	
	public static void refreshPointerSensitivity(SessionView view) {
		view.updatePointerSensitivity();
	}
	
	public static boolean isProcessSetComposingText(SessionView view) {
		return view.processSetComposingText;
	}
	
	public SessionView(SessionActivity activity) {
		super(activity);
		this.activity = activity;
		
		// Slop and fling limits come from the platform's scaled configuration, so they are already
		// in pixels for this display.
		final ViewConfiguration viewConfiguration = ViewConfiguration.get(activity);
		touchSlop = viewConfiguration.getScaledTouchSlop();
		touchSlopSquared = touchSlop * touchSlop;
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        // Higher fling thresholds, used for stylus input
        fastFlingThreshold = minFlingVelocity * 8;
        fastFlingMaxVelocity = maxFlingVelocity * 3;

		setFocusable(true);
	    setFocusableInTouchMode(true);
	    
		// Preferences are read once here, so later changes to these settings do not reach an
		// existing view.
		setKeepScreenOn(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_keep_screen_on_while_in_session_key", false));
		
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		
		// Runs with the default field values: sensitivity scale 1, density 1 and adjustment 1 give
		// a starting sensitivity of 1.
		updatePointerSensitivity();
		
		processSetComposingText = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_process_set_composing_text_key", false);
		Log.i("RemoteSessionApp", "SessionView.SessionView: mProcessSetComposingText=" + processSetComposingText);
		
		useNullInputType = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_use_null_input_type_key", false);
		Log.i("RemoteSessionApp", "SessionView.SessionView: mUseNullInputType=" + useNullInputType);
		disablePinchZoom = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_disable_pinch_zoom_key", false);
		deviceModel = App.getDeviceType();

        // One gesture detector per finger count, each given the same slop. The three-finger one
        // has dragging and long-press turned off just below.
        oneFingerGesture = new SessionViewUpdateTask(this, viewConfiguration.getScaledTouchSlop());
        twoFingerGesture = new TwoFingerTouchGesture(this, viewConfiguration.getScaledTouchSlop());
        threeFingerGesture = new ThreeFingerTouchGesture(this, viewConfiguration.getScaledTouchSlop());
        threeFingerGesture.dragEnabled = false;
		threeFingerGesture.longPressEnabled = false;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Example: at density 2 on a 1080 by 1920 screen, the smaller side is 2160. The first
        // candidate is min(60, 1080) = 60 and the cap is 160. max(2160 / 15 = 144, 60) = 144, and
        // min(144, 160) gives a margin of 144.
        float displayMinSide = Math.min(displayMetrics.heightPixels * displayMetrics.density,
                displayMetrics.widthPixels * displayMetrics.density);
        float edgeScrollMargin1 = Math.min(30.0f * displayMetrics.density, displayMinSide / 2.0f);
        float edgeScrollMargin2 = 80.0f * displayMetrics.density;
        edgeScrollMargin = Math.round(Math.min(Math.max(displayMinSide / 15.0f, edgeScrollMargin1), edgeScrollMargin2));

        // Unlike the other switches read here, touch remoting defaults to on when the preference
        // is absent.
        metroTouchRemoting = PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("pref_metro_touch_remoting_key", true);
	} 
	
	public boolean getTouchpadMode() {
		return touchpadMode;
	}


	public void setTouchpadMode(boolean touchpadMode) {
		this.touchpadMode = touchpadMode;
	}


	/**
	 * Mouse mode is on in touchpad mode, or while the trackball handler reports its left button
	 * held. Touch moves then drive the session cursor instead of sending positions or offsets.
	 */
	public final boolean isMouseModeActive() {
		return touchpadMode || (trackballMouseButtons != null && trackballMouseButtons.leftDown);		
	}
	
	public void setScreenDensity(float density) {
		this.screenDensity = density;
		updatePointerSensitivity();
	}
	
	public void setPointerSesitivityAdjustmentFactor(float pointerSensitivityAdjustment) {
		this.pointerSensitivityAdjustment = pointerSensitivityAdjustment;
		updatePointerSensitivity();
	}
	
	/**
	 * Only the pinch branch reads this; it does not change pointer sensitivity.
	 */
	public void setZoomSensitivityAdjustmentFactor(float zoomSensitivityAdjustment) {
		this.zoomSensitivityAdjustment = zoomSensitivityAdjustment;
	}

	private float getPointerMoveSensitivity() {
		return pointerMoveSensitivity;
	}

	private void updatePointerSensitivity() {
		// Example: adjustment 1, scale 4 and density 2 give 1 / (2 × 2) = 0.25, so a 40-pixel
		// finger move becomes 10 units.
		this.pointerMoveSensitivity = pointerSensitivityAdjustment / (float)(Math.sqrt(sensitivityScale) * screenDensity);
	}

	public final void requestRedraw() {
		// Posts message 0 with a 20 ms delay instead of drawing directly; `RedrawHandler` decides
		// what happens when it arrives.
		redrawHandler.sendEmptyMessageDelayed(0, 20);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (App.debugLogging) {
			Log.v("RemoteSessionApp", "SessionView.onKeyDown event=" + event);
		}
		
		// The keyboard emulator gets the first try. If it does not consume the key, the keyboard
		// mouse-button handler gets it. Any exception is printed and whatever `processed` held at
		// that moment is returned.
		boolean processed = false;
		try {
			if (keyboardEmulator != null){
				final int unicodeChar =event.getUnicodeChar();
				// Private-use character that opens the symbol picker
				if (0xEF01 == unicodeChar) { 
					processed = true;
					final CharacterPickListener listener = new CharacterPickListener(this);
					// The picker offers a fixed set of symbol characters. `CharacterPickListener`
					// receives the chosen one, and the key is reported as handled so nothing else
					// sees it.
					final CharacterPickerDialog dialog = new CharacterPickerDialog(this.getContext(), 
							  this,
							  listener,
							  "\u2026\u00A5\u2022\u00AE\u00A9\u00B1[]{}\\|",
							  true);
					dialog.show();  
				}
				else {
					// The device is looked up through a compat helper and may be null. In that
					// case no key character map is passed on, and the skip check treats the device
					// as matching.
					final Object inputDevice = KeyEventDeviceCompat.getDevice(event); 
					if (shouldSkipKey(keyCode, inputDevice)) {
						return false;
					}
					KeyCharacterMap keyCharacterMap = null;
					if (inputDevice != null) {
						keyCharacterMap = InputDeviceCompat.getKeyCharacterMap(inputDevice);
					}
					// Passes `true` as the press flag; `onKeyUp` makes the same call with `false`,
					// so the emulator sees matched down and up pairs.
					processed = keyboardEmulator.onKeyEvent(event.getKeyCode(), event.getScanCode(), unicodeChar, true,
							event.getFlags(), event.getRepeatCount(), keyCharacterMap, inputDevice);
				}
			}
			else {
				processed = false;
			}

			if (!processed && keyboardMouseButtons != null) {
				processed = keyboardMouseButtons.handleKeyEvent(event, true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			
		return processed;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (App.debugLogging) {
			Log.v("RemoteSessionApp", "SessionView.onKeyUp event=" + event);
		}
		
		boolean processed = false;
		try {
			if (keyboardEmulator != null){
				final int unicodeChar =event.getUnicodeChar();
				// The key-up of the picker character is consumed with no further action, matching
				// the key-down that opened the dialog.
				if (0xEF01 == unicodeChar) {
					processed = true;
				}
				else {
					final Object inputDevice = KeyEventDeviceCompat.getDevice(event); 
					// Returning here also skips the keyboard mouse-button fallback, so the key
					// goes back to the platform unhandled.
					if (shouldSkipKey(keyCode, inputDevice)) {
						return false;
					}
					KeyCharacterMap keyCharacterMap = null;
					if (inputDevice != null) {
						keyCharacterMap = InputDeviceCompat.getKeyCharacterMap(inputDevice);
					}
					processed = keyboardEmulator.onKeyEvent(event.getKeyCode(), event.getScanCode(), unicodeChar, false,
							event.getFlags(), event.getRepeatCount(), keyCharacterMap, inputDevice);
				}
			}
			else {
				processed = false;
			}

			if (!processed && keyboardMouseButtons != null) {
				processed = keyboardMouseButtons.handleKeyEvent(event, false);		
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			
		return processed;
	}

	private boolean shouldSkipKey(int keyCode, Object inputDevice)
			throws IllegalAccessException, InvocationTargetException {
		// Skips only key codes 112 and 114, only on device type 3, and only when the device is
		// unknown or reports keyboard type 1.
		return 3 == deviceModel &&
				(112 == keyCode || 114 == keyCode) &&
				(inputDevice == null || 1 == InputDeviceCompat.getKeyboardType(inputDevice));
	}
	
	private static int scaleToRemoteRange(float v) {
		// Maps a 0 to 1 pressure onto 0 to 65000. Example: 0.5 becomes 32500, and 1.2 gives 78000,
		// which is capped at 65000. Only the upper end is capped.
		final int vInt = (int)Math.round(v * 65000.0);
		return vInt <= 65000 ? vInt : 65000;  
	}
	
	private void sendPointerEvent(int x, int y, int pointerCode) {
		// Builds a single frame holding one contact with id 0 and timestamp 0, used for the remote
		// contact that brackets a local desktop scroll.
		final InputFrame[] frames = new InputFrame[1];
		frames[0] = new InputFrame();
		frames[0].timestamp = 0;
		frames[0].events = new BitmapCacheEntry[1];
		frames[0].events[0] = new BitmapCacheEntry();
		frames[0].events[0].code = 0;
		frames[0].events[0].x = x;
		frames[0].events[0].y = y;
		frames[0].events[0].index = pointerCode;
		activity.callbacks.sendInputFrames(frames, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (App.debugLogging) {
			Log.v("RemoteSessionApp", "SessionView.onTouchEvent: timestamp=" + System.currentTimeMillis() + ", event=" + event.toString());
		}
		
		// Without an engine the event is reported unhandled, so the platform can route it
		// elsewhere.
		final RdpClientEngine engine = (RdpClientEngine)rdpEngineRef.get();
		if (engine == null) {
			return false;
		}
		
    	// Taking focus on touch keeps key and input-method events routed to this view.
    	requestFocus();
    	    	
		final int action =event.getActionMasked();
		final int pointerCount = event.getPointerCount();
		int x = Math.round(event.getX());
		int y = Math.round(event.getY());
		
		try {
			// The remoting path sends raw contacts to the remote side. Touchpad mode, or a session
			// without granted control, falls through to local gesture handling.
			if (metroTouchRemoting && !getTouchpadMode() && activity.isControlGranted()) {
				// Metro Touch Remoting			
							
				// Limit the number of simultaneous contacts
				if (pointerCount > SessionActivity.getKeyboardItemId()) {
					// Throwing here abandons the whole event: the catch at the end of the method
					// prints it and the method still returns true.
					throw new RuntimeException();
				}

				switch (touchState) {
				case INITIAL:

					switch (action) {
					case MotionEvent.ACTION_DOWN: {
						// A new touch stops any fling still in progress.
						if (inertiaEnabled) {
							setPendingScroll(0.0f, 0.0f);
						}

						Rect2 displayClipRect = new Rect2();
						Rect2 coreClipRect = new Rect2();										
						// Fills both rectangles from the display handler. The comparisons below
						// treat the display rectangle lying inside the core rectangle on a side as
						// that side being clipped.
						engine.displayHandler.copyRects(displayClipRect, coreClipRect);

						boolean clippedLeft = displayClipRect.left > coreClipRect.left;
						boolean clippedTop = displayClipRect.top > coreClipRect.top;
						boolean clippedRight = displayClipRect.right < coreClipRect.right;
						boolean clippedBottom = displayClipRect.bottom < coreClipRect.bottom;

						// Example: with a 144-pixel margin on a 1080-wide surface clipped on the
						// right, a touch at x = 950 is at least 1080 − 144 = 936, so it starts a
						// local scroll. A touch at x = 900 does not.
						if (((clippedLeft && x < edgeScrollMargin) || (clippedRight && x >= surfaceWidth - edgeScrollMargin)) || 
							((clippedTop && y < edgeScrollMargin) || (clippedBottom && y >= surfaceHeight  - edgeScrollMargin))) {
							// The remote contact still goes down at the touch point, so a tap in
							// the margin can reach the remote side; moving past the slop cancels
							// it further on.
							touchState = ScrollMode.LOCAL_DESKTOP_SCROLL;
							localScrollActive = true;
							// Start local desktop scroll
							sendPointerEvent(
									engine.scaleX(x), 
									engine.scaleY(y), 
									TS_INPUT_EVENT_BUTTONDOWN);

							downX = x;
							downY = y;
							lastX = downX;
							lastY = downY;

							// The tracker is only created when inertia is enabled. An existing
							// tracker is still fed, so a later fling can be measured.
							if (inertiaEnabled && velocityTracker == null) {
								velocityTracker = VelocityTracker.obtain();
							}
							if (velocityTracker != null) {
								velocityTracker.addMovement(event);
							}
							break;
						}
					}
					// A touch-down outside the edge margins reaches this shared block by falling
					// through, and is sent as a single button-down contact.
					case MotionEvent.ACTION_UP: 
					case MotionEvent.ACTION_CANCEL: {
						// Down, up and cancel of the primary pointer must come with exactly one
						// pointer; otherwise the event is abandoned through the catch.
						if (pointerCount > 1) {
							throw new RuntimeException();
						}
						InputFrame[] frames = new InputFrame[1];
						frames[0] = new InputFrame();
						frames[0].timestamp = 0;
						final long eventTime = event.getEventTime();
						frames[0].events = new BitmapCacheEntry[1];
						frames[0].events[0] = new BitmapCacheEntry();
						frames[0].events[0].code = event.getPointerId(0);
						frames[0].events[0].x = engine.scaleX(Math.round(event.getX()));
						frames[0].events[0].y = engine.scaleY(Math.round(event.getY()));
						frames[0].events[0].length = scaleToRemoteRange(event.getPressure());
						frames[0].events[0].flags |= TS_CONTACT_FLAG_INRANGE;
						switch (action) {
						case MotionEvent.ACTION_DOWN: frames[0].events[0].index = TS_INPUT_EVENT_BUTTONDOWN; break;
						case MotionEvent.ACTION_UP: frames[0].events[0].index = TS_INPUT_EVENT_BUTTONUP; break;
						case MotionEvent.ACTION_CANCEL: frames[0].events[0].index = TS_INPUT_EVENT_CANCEL; break;
						}
											
						// Event times share the uptime clock, so this is how long ago the event
						// happened; it is passed along with the frames.
						final long deltaTimeMillis = SystemClock.uptimeMillis() - eventTime;
						activity.callbacks.sendInputFrames(frames, (int)deltaTimeMillis);
					}
					break;
					
				// One frame is sent per batched historical sample plus one for the current sample,
				// so the remote side sees every intermediate position and not just the latest.
				case MotionEvent.ACTION_MOVE:
					{
						int count = event.getHistorySize();
						InputFrame[] frames = new InputFrame[count+1];

						long prevTimeMillis = 0L;
						boolean firstEvent = true;
						long firstEventTime = event.getEventTime();
						for (int j = 0; j < count; ++j) {
							frames[j] = new InputFrame();
							final long eventTime = event.getHistoricalEventTime(j);
							if (firstEvent) {
								frames[j].timestamp = 0;
								firstEvent = false;
								firstEventTime = eventTime;
							}
							else {
								// The first frame has timestamp 0. Later frames carry the gap from
								// the previous sample, converted from milliseconds to microseconds
								// by the factor 1000.
								frames[j].timestamp = (eventTime - prevTimeMillis) * 1000L;
							}

							frames[j].events = new BitmapCacheEntry[pointerCount];
							for (int i = 0; i < pointerCount; ++i) {

								frames[j].events[i] = new BitmapCacheEntry();
								frames[j].events[i].code = event.getPointerId(i);
								frames[j].events[i].x = engine.scaleX(Math.round(event.getHistoricalX(i, j)));
								frames[j].events[i].y = engine.scaleY(Math.round(event.getHistoricalY(i, j)));
								frames[j].events[i].length = scaleToRemoteRange(event.getHistoricalPressure(i, j));
								frames[j].events[i].flags |= TS_CONTACT_FLAG_INRANGE;
								frames[j].events[i].index = TS_INPUT_EVENT_MOVE;
							}
							prevTimeMillis = eventTime;
						}

						// With no history, this current-sample frame is the first and gets
						// timestamp 0. Otherwise it is timed from the last historical sample.
						frames[count] = new InputFrame();
						if (firstEvent) {
							frames[count].timestamp = 0;
						}
						else {
							final long eventTime = event.getEventTime();
							frames[count].timestamp = (eventTime - prevTimeMillis) * 1000L;				
						}
						frames[count].events = new BitmapCacheEntry[pointerCount];
						for (int i = 0; i < pointerCount; ++i) {

							frames[count].events[i] = new BitmapCacheEntry();
							frames[count].events[i].code = event.getPointerId(i);
							frames[count].events[i].x = engine.scaleX(Math.round(event.getX(i)));
							frames[count].events[i].y = engine.scaleY(Math.round(event.getY(i)));
							frames[count].events[i].length = scaleToRemoteRange(event.getPressure(i));
							frames[count].events[i].flags |= TS_CONTACT_FLAG_INRANGE;
							frames[count].events[i].index = TS_INPUT_EVENT_MOVE;
						}

						// With history, the age is measured from the oldest batched sample, not
						// from the current one.
						final long deltaTimeMillis = SystemClock.uptimeMillis() - firstEventTime;
						activity.callbacks.sendInputFrames(frames, (int)deltaTimeMillis);
					}
					break;
				// Only the pointer at the action index gets down or up; every other contact in the
				// same frame is reported as a move, so all contacts stay in one frame.
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_POINTER_UP: {

					final long eventTime = event.getEventTime();

					final int activePointerIndex = event.getActionIndex();
					InputFrame[] frames = new InputFrame[1];
					frames[0] = new InputFrame();
					frames[0].timestamp = 0;
					frames[0].events = new BitmapCacheEntry[pointerCount];
					for (int i = 0; i < pointerCount; ++i) {

						frames[0].events[i] = new BitmapCacheEntry();
						frames[0].events[i].code = event.getPointerId(i);
						frames[0].events[i].x = engine.scaleX(Math.round(event.getX(i)));
						frames[0].events[i].y = engine.scaleY(Math.round(event.getY(i)));
						frames[0].events[i].length = scaleToRemoteRange(event.getPressure(i));
						frames[0].events[i].flags |= TS_CONTACT_FLAG_INRANGE;
						if (activePointerIndex == i) {
							switch (action) {
							case MotionEvent.ACTION_POINTER_DOWN: frames[0].events[i].index = TS_INPUT_EVENT_BUTTONDOWN; break;
							case MotionEvent.ACTION_POINTER_UP: frames[0].events[i].index = TS_INPUT_EVENT_BUTTONUP; break;
							}
						}
						else {
							frames[0].events[i].index = TS_INPUT_EVENT_MOVE;
						}
					}

					final long deltaTimeMillis = SystemClock.uptimeMillis() - eventTime;
					activity.callbacks.sendInputFrames(frames, (int)deltaTimeMillis);
				}
				break;
				}
				break;
				case LOCAL_DESKTOP_SCROLL:
					// Events with more than one pointer are ignored while a local scroll runs.
					if (1 == pointerCount) {
						// Give the fling velocity tracker the event
						if (velocityTracker != null) {
							velocityTracker.addMovement(event);
						}

						switch (action) { 

						case MotionEvent.ACTION_UP:
							touchState = ScrollMode.INITIAL;
							// If the contact never moved past the slop, it is released at the lift
							// point, so an edge tap still completes as a down-up pair on the
							// remote side.
							if (localScrollActive) {
								localScrollActive = false;
								// Stop local desktop scroll
								sendPointerEvent(
										engine.scaleX(x), 
										engine.scaleY(y), 
										TS_INPUT_EVENT_BUTTONUP);
							}

							// If going fast enough, 
							// initiate inertial scrolling animation. 
							if (velocityTracker != null) {
								// Example: with a platform minimum of 50 px/s, a finger fling
								// needs more than 50 px/s on either axis, while a stylus fling
								// needs more than 400.
								final int flingVelocityThreshold;
								final int flingMaxVelocity;
								switch (MotionEventHelper.getToolType(event)) {
								case MotionEvent.TOOL_TYPE_STYLUS:
									flingVelocityThreshold = fastFlingThreshold;
									flingMaxVelocity = fastFlingMaxVelocity;
									break;
								default:
									flingVelocityThreshold = minFlingVelocity;
									flingMaxVelocity = maxFlingVelocity;
									break;
								}

								// Velocity is in pixels per second because of the 1000 ms unit,
								// clamped to the chosen maximum.
								velocityTracker.computeCurrentVelocity(1000, flingMaxVelocity);
								final float yVelocity = velocityTracker.getYVelocity();
								final float xVelocity = velocityTracker.getXVelocity();
								if (Math.abs(yVelocity) > flingVelocityThreshold || Math.abs(xVelocity) > flingVelocityThreshold) {
									setPendingScroll(xVelocity, yVelocity);
								}
							}
							break;

						case MotionEvent.ACTION_CANCEL:
							touchState = ScrollMode.INITIAL;
							if (localScrollActive) {
								localScrollActive = false;
								// Stop local desktop scroll
								sendPointerEvent(
										engine.scaleX(x), 
										engine.scaleY(y), 
										TS_INPUT_EVENT_CANCEL);
							}
							break;								

						case MotionEvent.ACTION_MOVE: {
							final float dx = x - lastX;
							final float dy = y - lastY;
							lastX = x;
							lastY = y;
							if (localScrollActive) {
								final float mx = x - downX;
								final float my = y - downY;
								final float distToDownSq = mx * mx + my * my;
								// Once the finger moves past the slop from its down point, the
								// remote contact is cancelled once, and the gesture continues as a
								// pure local scroll.
								if (distToDownSq > touchSlopSquared) {
									localScrollActive = false;
									// Cancel the contact once it moves beyond the touch slop
									sendPointerEvent(
											engine.scaleX(x), 
											engine.scaleY(y), 
											TS_INPUT_EVENT_CANCEL);
								}
							}
							// Every move, before or after the slop is crossed, sends the negated
							// movement since the last event, scaled by pointer sensitivity.
							engine.sendMouseButton(-Math.round(dx * getPointerMoveSensitivity()), 
									-Math.round(dy * getPointerMoveSensitivity()));
						}
						break;

						}
					}
					break;

				}	
				

			}
			else if (action == MotionEvent.ACTION_CANCEL) {
				oneFingerGesture.setState(TouchState.INITIAL);
				return true;
			}						
			else {
				// The platform's pointer count includes the finger being added on pointer-down and
				// the finger leaving on pointer-up. So case 2 sees the second finger arrive and
				// then one of two leave, and case 3 likewise for the third.
				switch (pointerCount) {
				case 1:
					// With inertia on, every single-finger event stops the current fling and makes
					// sure a velocity tracker exists.
					if (inertiaEnabled) {
						setPendingScroll(0.0f, 0.0f);
						if (velocityTracker == null) {
							velocityTracker = VelocityTracker.obtain();
						}
					}
					if (velocityTracker != null) {
						velocityTracker.addMovement(event);
					}
					switch (action) { 
					case MotionEvent.ACTION_DOWN:
						// Records the first finger's ID, so multi-finger cases can find it by ID
						// even after its index changes.
						fingerOneId = event.getPointerId(0);
						downX = x;
						downY = y;
						lastX = x;
						lastY = y;
						oneFingerGesture.touchDown(x, y);
						break;
					// A fast enough lift becomes a fling: the detector is reset so no click
					// results, and the velocity is stored as pending scroll. A slower lift goes to
					// the detector as a normal touch-up.
					case MotionEvent.ACTION_UP: {

						final int flingVelocityThreshold;
						final int flingMaxVelocity;
						switch (MotionEventHelper.getToolType(event)) {
						case MotionEvent.TOOL_TYPE_STYLUS:
							flingVelocityThreshold = fastFlingThreshold;
							flingMaxVelocity = fastFlingMaxVelocity;
							break;
						default:
							flingVelocityThreshold = minFlingVelocity;
							flingMaxVelocity = maxFlingVelocity;
							break;
						}
						float yVelocity = 0f;
						float xVelocity = 0f;

						if (velocityTracker != null) {
							velocityTracker.computeCurrentVelocity(1000, flingMaxVelocity);
							yVelocity = velocityTracker.getYVelocity();
							xVelocity = velocityTracker.getXVelocity();
						}

						if (velocityTracker != null && (Math.abs(yVelocity) > flingVelocityThreshold || Math.abs(xVelocity) > flingVelocityThreshold)) {
							oneFingerGesture.setState(TouchState.INITIAL);
							setPendingScroll(xVelocity, yVelocity);
						}
						else {
							oneFingerGesture.touchUp();								
						}
					}
					break;
					case MotionEvent.ACTION_MOVE:
					{
						// `dx` and `dy` are measured from the down point for the slop test, while
						// `dxCurr` and `dyCurr` are the step since the last event, used for
						// movement.
						float dx = x - downX;
						float dy = y - downY;
						float dxCurr = x - lastX;
						float dyCurr = y - lastY;
						lastX = x; lastY = y;
						// While dragging, mouse mode moves the cursor by the scaled step.
						// Otherwise the absolute touch position is sent.
						if (oneFingerGesture.isDragging()) {
							if (isMouseModeActive()) {
								engine.session.cursor.moveBy(dxCurr * getPointerMoveSensitivity(), dyCurr * getPointerMoveSensitivity());
							}
							else {
								engine.sendMouseEvent(Math.round(x), Math.round(y));
							}
						}
						else {
							// While a double click may still follow, moves are ignored, so a small
							// wobble between taps neither moves the cursor nor scrolls.
							if (!oneFingerGesture.isPossibleDoubleClick()) {
								final float distSquare = dx * dx + dy * dy;
								// Passing the slop resets the detector, so this touch can no
								// longer become a click. The step is still applied on this event
								// either way.
								if (distSquare > touchSlopSquared) {
									oneFingerGesture.setState(TouchState.INITIAL);
								}								

								final RdpClientEngine curEngine = (RdpClientEngine)rdpEngineRef.get();
								if (curEngine != null) {
									if (isMouseModeActive()) {
										curEngine.session.cursor.moveBy(dxCurr * getPointerMoveSensitivity(), dyCurr * getPointerMoveSensitivity());
									}
									else {
										curEngine.sendMouseButton(-Math.round(dxCurr * getPointerMoveSensitivity()), -Math.round(dyCurr * getPointerMoveSensitivity()));
									}
								}

							}
						}
					}
					break;
					}
					break;
				case 2:	
					switch (action) {
					case MotionEvent.ACTION_POINTER_DOWN:
						{
							// Baselines for the two-finger gesture are the finger distance and
							// midpoint at the moment the second finger lands; classification below
							// compares against them.
							final int secondPointerIndex = event.getActionIndex();
							fingerTwoId = event.getPointerId(secondPointerIndex);
							final int firstPointerIndex = event.findPointerIndex(fingerOneId);
							final float firstPointerX= event.getX(firstPointerIndex);
							final float firstPointerY= event.getY(firstPointerIndex);
							final float secondPointerX= event.getX(secondPointerIndex);
							final float secondPointerY= event.getY(secondPointerIndex);	
							final float dx = secondPointerX - firstPointerX;	
							final float dy = secondPointerY - firstPointerY;
							// A second finger ends any one-finger gesture, so the first finger's
							// tap or drag cannot fire afterwards.
							oneFingerGesture.setState(TouchState.INITIAL);
							twoPointerGesture = GestureType.INITIAL;
							startPointerDistance = Math.sqrt(dx * dx + dy * dy);
							startFocusX = (firstPointerX + secondPointerX) / 2.0f;
							startFocusY = (firstPointerY + secondPointerY) / 2.0f;
							lastSecondPointerX = secondPointerX;
							lastSecondPointerY = secondPointerY;
							twoFingerGesture.touchDown(secondPointerX, secondPointerY);
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						{
							twoPointerGesture = GestureType.INITIAL;
							twoFingerGesture.touchUp();
							// If the first finger lifted, the second becomes the first. Its
							// position becomes the new down and last point, so one-finger moves
							// continue from where it is instead of jumping.
							final int upPointerId = event.getPointerId(event.getActionIndex());
							if (fingerOneId == upPointerId) {
								fingerOneId = fingerTwoId;
								final int downPointerIndex = event.findPointerIndex(fingerOneId);
								downX = event.getX(downPointerIndex);
								downY = event.getY(downPointerIndex);
								lastX = downX;
								lastY = downY;

								// Restarting the tracker drops samples from the lifted finger, so
								// a later single-finger lift measures only the remaining finger.
								if (velocityTracker != null) {
									velocityTracker.recycle();
									velocityTracker = VelocityTracker.obtain();
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						{
							// Pointers are found by stored ID, not by index, because indexes shift
							// when other fingers come and go.
							final int firstPointerIndex = event.findPointerIndex(fingerOneId);
							final float firstPointerX = event.getX(firstPointerIndex);
							final float firstPointerY = event.getY(firstPointerIndex);
							final int secondPointerIndex = event.findPointerIndex(fingerTwoId);
							final float secondPointerX= event.getX(secondPointerIndex);
							final float secondPointerY= event.getY(secondPointerIndex);	
							final float dx = secondPointerX - firstPointerX;	
							final float dy = secondPointerY - firstPointerY;
							final float focusX = (firstPointerX + secondPointerX) / 2.0f;
							final float focusY = (firstPointerY + secondPointerY) / 2.0f; 

							// A two-finger drag follows the second finger: in mouse mode by its
							// step, otherwise by its absolute position.
							if (twoFingerGesture.isDragging()) {		
								if (isMouseModeActive()) {
									final float dxCurr = secondPointerX - lastSecondPointerX;
									final float dyCurr = secondPointerY - lastSecondPointerY;
									engine.session.cursor.moveBy(dxCurr * getPointerMoveSensitivity(), dyCurr * getPointerMoveSensitivity());
									lastSecondPointerX = secondPointerX;
									lastSecondPointerY = secondPointerY; 
								}
								else {
									engine.sendMouseEvent(Math.round(secondPointerX), Math.round(secondPointerY));
								}
							}
							else {
								if (!twoFingerGesture.isPossibleDoubleClick()) {
									switch (twoPointerGesture) {
									case INITIAL:
										{
											// The gesture stays INITIAL until the distance change,
											// when pinch zoom is on, or either midpoint shift
											// reaches the slop.
											final double currentPointerDistance = Math.sqrt(dx * dx + dy * dy);
											final double dPointerDistance = Math.abs(currentPointerDistance - startPointerDistance);
											final float dFocusX = Math.abs(focusX - startFocusX);
											final float dFocusY = Math.abs(focusY - startFocusY);
											// Example with slop 16: a distance change of 20 with
											// shifts of 5 and 3 is PINCH; a change of 20 with
											// shifts of 25 and 3 is H_SCROLL. With pinch disabled,
											// the larger midpoint shift picks V_SCROLL or
											// H_SCROLL, and ties go to vertical.
											if ((isPinchZoomEnabled() && dPointerDistance >= touchSlop) || dFocusX >= touchSlop || dFocusY >= touchSlop) {
												if (isPinchZoomEnabled() && dPointerDistance >= dFocusY) {
													if (dPointerDistance >= dFocusX) {
														twoPointerGesture = GestureType.PINCH;
													}
													else {
														twoPointerGesture = GestureType.H_SCROLL;
													}
												}
												else {
													if (dFocusY >= dFocusX) {
														twoPointerGesture = GestureType.V_SCROLL;
													}
													else {
														twoPointerGesture = GestureType.H_SCROLL;
													}
												}
											}
											// Once a gesture is chosen, the detector is reset so
											// the two-finger touch cannot also end as a click.
											if (GestureType.INITIAL != twoPointerGesture && !twoFingerGesture.isPossibleDoubleClick() && !twoFingerGesture.isDragging()) {
												twoFingerGesture.setState(TouchState.INITIAL);
											}
											// Seeding the last distance and midpoint here means
											// the first PINCH or scroll event works on the change
											// since classification, not since touch-down.
											lastPinchDistance = currentPointerDistance;
											scrollFocusX = focusX;
											scrollFocusY = focusY;
										}
										break;
									case PINCH:
										{	
											final double curPinchDistance = Math.sqrt(dx * dx + dy * dy);
											final float dFocusX = focusX - scrollFocusX;
											final float dFocusY = focusY - scrollFocusY;
											final float scale;
											// The ratio is against the previous event, so zoom is
											// applied in steps. Example: a distance going from 200
											// to 220 gives a scale of 1.1.
											if (Double.compare(lastPinchDistance, Double.MIN_VALUE) > 0) {
												scale = (float)(curPinchDistance / lastPinchDistance);
											}
											else {
												scale = 1.0f;
											}
											final RdpClientEngine curEngine = (RdpClientEngine)rdpEngineRef.get();
											if (curEngine != null) {
												// The adjustment scales only the change from 1.
												// Example: scale 1.1 with adjustment 0.5 gives 1.05;
												// adjustment 0 always gives 1.
												final float adjustedScale = (scale - 1.0f) * zoomSensitivityAdjustment + 1.0f; 
												// Midpoint movement during a pinch is sent like a
												// one-finger pan, so zooming and panning can happen
												// in the same gesture.
												curEngine.sendMouseButton(-Math.round(dFocusX * getPointerMoveSensitivity()), -Math.round(dFocusY * getPointerMoveSensitivity())); 
												final float focalPointX = curEngine.scaleX(Math.round(focusX));
												final float focalPointY = curEngine.scaleY(Math.round(focusY));
												curEngine.displayHandler.setZoom(adjustedScale);
											}
											lastPinchDistance = curPinchDistance;
											scrollFocusX = focusX;
											scrollFocusY = focusY;
										}
										break;
									case V_SCROLL:
										// `verticalScroll` returns 0 below the slop, so the
										// midpoint baseline stays put and small moves build up
										// until one is large enough to send.
										scrollFocusY += verticalScroll(scrollFocusY, focusY);
										break;
									case H_SCROLL:
										scrollFocusX += horizontalScroll(scrollFocusX, focusX);
										break;
									}
								}
							}
						}
						break;
					}
					break;
				case 3:
					switch (action) {
					case MotionEvent.ACTION_POINTER_DOWN:
						{
							// The third finger's landing sets the three-finger baseline: the
							// centroid of all three, plus the third finger's own position for
							// drags.
							final int thirdPointerIndex = event.getActionIndex();
							fingerThreeId = event.getPointerId(thirdPointerIndex);
							final int firstPointerIndex = event.findPointerIndex(fingerOneId);
							final int secondPointerIndex = event.findPointerIndex(fingerTwoId);
							final float firstPointerX = event.getX(firstPointerIndex);
							final float firstPointerY = event.getY(firstPointerIndex);
							final float secondPointerX= event.getX(secondPointerIndex);
							final float secondPointerY= event.getY(secondPointerIndex);
							final float thirdPointerX = event.getX(thirdPointerIndex);
							final float thirdPointerY = event.getY(thirdPointerIndex);							
							// Resetting the two-finger detector keeps the earlier two-finger touch
							// from finishing as a click.
							twoFingerGesture.setState(TouchState.INITIAL);
							threePointerGesture = GestureState.INITIAL;
							startFocusX = (firstPointerX + (secondPointerX + thirdPointerX)) / 3.0f;
							startFocusY = (firstPointerY + (secondPointerY + thirdPointerY)) / 3.0f;
							this.thirdPointerX = thirdPointerX;
							this.thirdPointerY = thirdPointerY;
							threeFingerGesture.touchDown(thirdPointerX, thirdPointerY);
							// Each swipe action can fire at most once per three-finger touch; the
							// flags are cleared only when a third finger lands.
							vScrollTriggered = false;
							hScrollTriggered = false;
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						{
							threePointerGesture = GestureState.INITIAL;
							threeFingerGesture.touchUp();
							// Lifting one of three fingers shifts the IDs down. If the third
							// finger lifted, no shift is needed and the two-finger baseline is
							// left as it was.
							final int upPointerId = event.getPointerId(event.getActionIndex());
							boolean updatedFingers = false;
							if (fingerOneId == upPointerId) {
								fingerOneId = fingerTwoId;
								fingerTwoId = fingerThreeId;
								updatedFingers = true;
							}
							else if (fingerTwoId == upPointerId) {
								fingerTwoId = fingerThreeId;
								updatedFingers = true;
							}

							// The remaining pair gets a fresh two-finger baseline and
							// classification, so the two-finger code doesn't compare against
							// positions from before the third finger.
							if (updatedFingers) {
								final int firstPointerIndex = event.findPointerIndex(fingerOneId);
								final int secondPointerIndex = event.findPointerIndex(fingerTwoId);
								final float firstPointerX = event.getX(firstPointerIndex);
								final float secondPointerX= event.getX(secondPointerIndex);
								final float firstPointerY = event.getY(firstPointerIndex);
								final float secondPointerY= event.getY(secondPointerIndex);
								final float dx = secondPointerX - firstPointerX;	
								final float dy = secondPointerY - firstPointerY;	
								startPointerDistance = Math.sqrt(dx * dx + dy * dy);
								startFocusX = (firstPointerX + secondPointerX) / 2.0f;
								startFocusY = (firstPointerY + secondPointerY) / 2.0f;
								lastSecondPointerX = secondPointerX;
								lastSecondPointerY = secondPointerY;
								twoPointerGesture = GestureType.INITIAL;
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						{
							final int firstPointerIndex = event.findPointerIndex(fingerOneId);
							final float firstPointerX = event.getX(firstPointerIndex);
							final float firstPointerY = event.getY(firstPointerIndex);
							final int secondPointerIndex = event.findPointerIndex(fingerTwoId);
							final float secondPointerX= event.getX(secondPointerIndex);
							final float secondPointerY= event.getY(secondPointerIndex);
							final int thirdPointerIndex = event.findPointerIndex(fingerThreeId);
							final float thirdPointerX = event.getX(thirdPointerIndex);
							final float thirdPointerY = event.getY(thirdPointerIndex);
							// The centroid of the three fingers is the focus for three-finger
							// gesture classification.
							final float focusX = (firstPointerX + (secondPointerX + thirdPointerX)) / 3.0f;
							final float focusY = (firstPointerY + (secondPointerY + thirdPointerY)) / 3.0f; 

							// A three-finger drag follows the third finger, in the same way the
							// two-finger drag follows the second.
							if (threeFingerGesture.isDragging()) {		
								if (isMouseModeActive()) {
									final float dxCurr = thirdPointerX - this.thirdPointerX;
									final float dyCurr = thirdPointerY - this.thirdPointerY;
									engine.session.cursor.moveBy(dxCurr * getPointerMoveSensitivity(), dyCurr * getPointerMoveSensitivity());
									this.thirdPointerX = thirdPointerX;
									this.thirdPointerY = thirdPointerY; 
								}
								else {
									engine.sendMouseEvent(Math.round(thirdPointerX), Math.round(thirdPointerY));
								}
							}							
							else if (!threeFingerGesture.isPossibleDoubleClick()) {
								switch (threePointerGesture) {
								case INITIAL:
									{
										final float dFocusX = Math.abs(focusX - startFocusX);
										final float dFocusY = Math.abs(focusY - startFocusY);
										// Three-finger gestures are only V_SCROLL or H_SCROLL,
										// chosen by the larger centroid shift once either reaches
										// the slop; ties go to vertical.
										if (dFocusX >= touchSlop || dFocusY >= touchSlop) {
											if (dFocusY >= dFocusX) {
												threePointerGesture = GestureState.V_SCROLL;
											}
											else {
												threePointerGesture = GestureState.H_SCROLL;
											}
										}
										if (GestureState.INITIAL != threePointerGesture && !threeFingerGesture.isPossibleDoubleClick() && !threeFingerGesture.isDragging()) {
											threeFingerGesture.setState(TouchState.INITIAL); 
										}
										scrollFocusX = focusX;
										scrollFocusY = focusY;
									}
									break;
								case V_SCROLL:
									{
										final float dFocusY = focusY - scrollFocusY;
										if (App.debugLogging) {
											Log.v("RemoteSessionApp", "onThreePointerVScroll, dFocusY=" + dFocusY);											
										}
										float totalDiff = focusY - startFocusY;
										// Fires when the total vertical travel since the third
										// finger landed exceeds three slops, for example 48 pixels
										// with slop 16. Only a downward swipe shows the keyboard,
										// but either direction uses up the trigger.
										if (!vScrollTriggered && Math.abs(totalDiff) > touchSlop * 3) {
											vScrollTriggered = true;
											if (totalDiff > 0) {
												activity.showKeyboard();
											}
										}

										scrollFocusY += dFocusY;
									}
									break;
								case H_SCROLL:
									{
										final float dFocusX = focusX - scrollFocusX;
										if (App.debugLogging) {
											Log.v("RemoteSessionApp", "onThreePointerHScroll, dFocusX=" + dFocusX);											
										}
										
										float totalDiff = focusX - startFocusX;
										// Same rule horizontally: past three slops a rightward
										// swipe calls `finishSession`, and a leftward one only
										// uses up the trigger.
										if (!hScrollTriggered && Math.abs(totalDiff) > touchSlop * 3) {
											hScrollTriggered = true;
											if (totalDiff > 0) {
												activity.finishSession();
											}
										}

										scrollFocusX += dFocusX;
									}
									break;
								}
							}
						}
						break;
					}
					break;
				case 4:
					switch (action) {
					case MotionEvent.ACTION_POINTER_DOWN:
						{
							// Four fingers only record the fourth ID, so a finger can be handed
							// down when another lifts; no four-finger move is handled.
							final int fourthPointerIndex = event.getActionIndex();
							fingerFourId = event.getPointerId(fourthPointerIndex);
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						{
							final int upPointerId = event.getPointerId(event.getActionIndex());

							// The IDs shift down below the lifted finger. The three-finger
							// baseline is then rebuilt from the remaining fingers and the gesture
							// goes back to INITIAL.
							boolean pointTransitioned = false;
							if (fingerOneId == upPointerId) {
								fingerOneId = fingerTwoId;
								fingerTwoId = fingerThreeId;
								fingerThreeId = fingerFourId;
								pointTransitioned = true;
							}
							else if (fingerTwoId == upPointerId) {
								fingerTwoId = fingerThreeId;
								fingerThreeId = fingerFourId;
								pointTransitioned = true;
							}
							else if (fingerThreeId == upPointerId) {
								fingerThreeId = fingerFourId;
								pointTransitioned = true;
							}
							if (pointTransitioned) {
								final int firstPointerIndex = event.findPointerIndex(fingerOneId);
								final float firstPointerX = event.getX(firstPointerIndex);
								final float firstPointerY = event.getY(firstPointerIndex);
								final int secondPointerIndex = event.findPointerIndex(fingerTwoId);
								final float secondPointerX= event.getX(secondPointerIndex);
								final float secondPointerY= event.getY(secondPointerIndex);
								final int thirdPointerIndex = event.findPointerIndex(fingerThreeId);
								final float thirdPointerX = event.getX(thirdPointerIndex);
								final float thirdPointerY = event.getY(thirdPointerIndex);
								startFocusX = (firstPointerX + (secondPointerX + thirdPointerX)) / 3.0f;
								startFocusY = (firstPointerY + (secondPointerY + thirdPointerY)) / 3.0f;
								this.thirdPointerX = thirdPointerX;
								this.thirdPointerY = thirdPointerY;
								threePointerGesture = GestureState.INITIAL;
							}
						}
						break;
					}

				}
			}
		}
		catch (Exception e) {
			// Intentional aborts and any failure in the handlers end here. The event is still
			// reported as consumed.
			e.printStackTrace();
		}

		return true;
	}

	private boolean isPinchZoomEnabled() {
		return !disablePinchZoom;
	}

	private float verticalScroll(float prevFocusY, float curFocusY) {
		final float dFocusY = curFocusY - prevFocusY;
		// Moves no larger than the slop send nothing and return 0, so the caller keeps its
		// baseline and the movement accumulates.
		if (Math.abs(dFocusY) <= touchSlop) {
			return 0f;
		}
		
		final RdpClientEngine curEngine = (RdpClientEngine)rdpEngineRef.get();
		if (curEngine != null) {
			try {
				// The value sent is the scaled movement shifted left one bit. Example: a 40-pixel
				// move at sensitivity 0.25 rounds to 10 and sends 20.
				curEngine.sendKey(Math.round(dFocusY * getPointerMoveSensitivity()) << 1);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dFocusY;
	}

	private float horizontalScroll(float prevFocusX, float curFocusX) {
		final float dFocusX = curFocusX - prevFocusX;
		final int focusDeltaX = Math.round(dFocusX);
		// Each step of `scrollEdge` pixels sends one key press. Example: slop 16 at sensitivity
		// 0.25 gives 64, so a 150-pixel move gives 150 / 64 = 2 steps.
		final int scrollEdge = Math.round(touchSlop / getPointerMoveSensitivity());
		final int sign = focusDeltaX / scrollEdge;
		if (sign == 0) {
			return 0f;
		}

		try {
			for (int i = 0; i < Math.abs(sign); ++i) {
				// Positive movement sends left-key press and release pairs, and negative movement
				// sends right-key pairs, one pair per step.
				if (sign > 0) {			
					keyboardEmulator.sendLeft(true);
					keyboardEmulator.sendLeft(false);
				}
				else {
					keyboardEmulator.sendRight(true);
					keyboardEmulator.sendRight(false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Returns only the part that was used up. In the example, 150 − (150 % 64) = 128, so the
		// caller's baseline moves by 128 and the remaining 22 pixels carry over.
		return dFocusX - focusDeltaX % scrollEdge;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (inertiaEnabled) {
			setPendingScroll(0.0f, 0.0f);
		}
		
		try {
			RdpClientEngine curEngine = (RdpClientEngine)rdpEngineRef.get();
			if (curEngine != null) {
				// Trackball deltas are small fractions, so they are multiplied by 20 before
				// accumulating. Example: two events of 0.03 give 0.6, then 1.2, and only the
				// second moves the cursor by 1.2.
				final float DELTA_SCALE = 20;
				final int action = event.getAction();
				// Cancel skips cursor movement but still goes to the trackball button handler
				// below.
				if (MotionEvent.ACTION_CANCEL != action) {
					Assert.assertTrue(MotionEvent.ACTION_DOWN == action 
							|| MotionEvent.ACTION_UP == action
							|| MotionEvent.ACTION_MOVE == action); 
					trackballAccumX += event.getX() * DELTA_SCALE;
					trackballAccumY += event.getY() * DELTA_SCALE;
					float dx, dy;
					if (trackballAccumX > 1.0 || trackballAccumX < -1.0) {
						dx = trackballAccumX;
						trackballAccumX = 0;
					}
					else {
						dx = 0;
					}
					if (trackballAccumY > 1.0 || trackballAccumY < -1.0) {
						dy = trackballAccumY;
						trackballAccumY = 0;
					}
					else {
						dy = 0;
					}

					curEngine.session.cursor.moveBy(dx, dy);			
				}
			}

			// The button handler sees every trackball event, and its left-button state controls
			// `isMouseModeActive`.
			if (trackballMouseButtons != null) {
				trackballMouseButtons.handleMotionEvent(event);
			}
		}
		catch (RdplibException e) {
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}

		return true;

	}
	
	/**
	 * Zero on both axes stops inertia; nonzero values are velocities that `applyScrollInertia`
	 * will wear down.
	 */
	final void setPendingScroll(float pendingScrollX, float pendingScrollY) {
		this.pendingScrollX = pendingScrollX;
		this.pendingScrollY = pendingScrollY;		
	}
	
	/**
	 * Each call moves both pending velocities 24 closer to zero, stopping at zero, then applies 2%
	 * of what remains. Example: 1000 becomes 976 and moves 19.52 before sensitivity, so repeated
	 * calls give a shrinking glide.
	 */
	public final void applyScrollInertia() {
		float applyDeltaX = 0;
		if (pendingScrollX > 0) {
			pendingScrollX -= 24.0f;
			if (pendingScrollX < 0) {
				pendingScrollX = 0;
			}
		}
		else {
			pendingScrollX += 24.0f;
			if (pendingScrollX > 0) {
				pendingScrollX = 0;
			}
		}

		if (pendingScrollY > 0) {
			pendingScrollY -= 24.0f;
			if (pendingScrollY < 0) {
				pendingScrollY = 0;
			}
		}
		else {
			pendingScrollY += 24.0f;
			if (pendingScrollY > 0) {
				pendingScrollY = 0;
			}
		}

		float applyDeltaY = 0;
		boolean applyScroll = false;
		// Once both axes reach zero, nothing is sent, so extra calls after the glide ends do no
		// work.
		if (Math.abs(pendingScrollX) > 0) {
			applyScroll = true;
			applyDeltaX = pendingScrollX * 0.020f;
		}
		if (Math.abs(pendingScrollY) > 0) {
			applyScroll = true;
			applyDeltaY = pendingScrollY * 0.020f;
		}

		if (applyScroll) {
			// Apply inertial scroll
			if (isMouseModeActive()) {
				final RdpClientEngine engine = (RdpClientEngine)rdpEngineRef.get();
				if (engine != null) {									
					engine.session.cursor.moveBy(applyDeltaX * getPointerMoveSensitivity(), applyDeltaY * getPointerMoveSensitivity());
				}
			}
			else {
				final RdpClientEngine engine = (RdpClientEngine)rdpEngineRef.get();
				if (engine != null) {
					engine.sendMouseButton(-Math.round(applyDeltaX * getPointerMoveSensitivity()), 
							-Math.round(applyDeltaY * getPointerMoveSensitivity()));
				}															
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The size is stored first because the edge-margin test reads it even when no engine
		// exists yet.
		surfaceWidth = width;
		surfaceHeight = height;
		RdpClientEngine engine = (RdpClientEngine)rdpEngineRef.get();
		if (engine != null) {
			engine.resizeDisplay(width, height);
		}
		else {
			// Only the latest size is kept; a later change before the engine arrives replaces it.
			pendingSurfaceSize = new ScrollPosition();
			pendingSurfaceSize.scrollX = width;
			pendingSurfaceSize.scrollY = height;
		}		
	}

	public final void flushPendingSurfaceSize() {
		// The stored size is cleared even when the engine is still missing, so a size is applied
		// at most once.
		if (pendingSurfaceSize != null) {
			RdpClientEngine engine = (RdpClientEngine)rdpEngineRef.get();
			if (engine != null) {
				engine.resizeDisplay(pendingSurfaceSize.scrollX, pendingSurfaceSize.scrollY);
			}
			pendingSurfaceSize = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A redraw is queued as soon as the surface exists; the flag lets other code check the
		// surface through `isSurfaceReady`.
		surfaceReady = true;		
		requestRedraw();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}	
	
	public void setKeyboardEmulator(KeyboardEmulator keyboardEmulator) {
		this.keyboardEmulator = keyboardEmulator;
	}		
	
	public void setTouchscreenMouseButtonsEmulator(MouseButtonsController touchscreenMouseButtons) {
		this.touchscreenMouseButtons = touchscreenMouseButtons;
		// The controller must not be null, because its listener is replaced right away with one
		// bound to this view.
		this.touchscreenMouseButtons.listener = new TouchscreenMouseListener(this);
	}
	
	public void setKeyboardMouseButtonsEmulator(RdpKeyHandler keyboardMouseButtons) {
		this.keyboardMouseButtons = keyboardMouseButtons;
	}

	public void setTrackballMouseButtonsEmulator(MouseButtonHandler trackballMouseButtons) {
		this.trackballMouseButtons = trackballMouseButtons; 		
	}
	
	public void setRdpEngine(RdpClientEngine rdpEngine) {
		// Holding the engine weakly means this view does not keep it alive. The engine's display
		// handler gets a zoom listener bound to this view.
		rdpEngineRef = new WeakReference<RdpClientEngine>(rdpEngine);
		final ZoomListener listener = new ZoomListener(this);
		rdpEngine.displayHandler.scaleListener = listener;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Keeps the input method from switching to a full-screen extract editor.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		// Device types 1 and 2, or the null-input-type preference, make the input method send raw
		// key events. Other devices get a text field type with auto-complete.
		if (!useNullInputType) {
			switch (App.getDeviceType()) {
			case 1: 
				Log.i("RemoteSessionApp", "SessionView.onCreateInputConnection: running on SE X10");
				outAttrs.inputType = InputType.TYPE_NULL; 
				break; 
			case 2: 
				Log.i("RemoteSessionApp", "SessionView.onCreateInputConnection: running on SE Xperia Arc");
				outAttrs.inputType = InputType.TYPE_NULL; 
				break; 
			default:  
				outAttrs.inputType =
					InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE; 
				break;
			}
		}
		else {
			outAttrs.inputType = InputType.TYPE_NULL;			
		}
		// The same view is passed both as the target view and as the owner.
		return new RdpInputConnection(this, this);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back-key press, with no repeats, may close the toolbar; if no toolbar was
		// shown, the key goes through the normal pre-IME handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if (activity.dismissToolbarIfShown()) {
				ret = true;
			}
		}
		if (!ret) {
			return super.onKeyPreIme(keyCode, event);
		}
		return ret;
	}
	
}
