/*
 * Controls the software keyboards shown over a main view: either the system input method, or a
 * secondary KeyboardView holding one of five XML layouts that are inflated on first use, chosen by
 * lastKeyboardId. That id and the current shortcut-page index are saved to the default shared
 * preferences. The constructor loads those saved choices, maps resource keycodes to fixed indices
 * 1 to 71, wires a shared action listener and a session reference into the emulator, then calls
 * rebuildKeyboardViews. The rebuild adapts the shortcut page to the current screen size, swaps
 * both KeyboardViews for new ones, and posts a delayed task carrying the previous modifier and
 * visibility states. show, hide and toggle use the primary view's visibility as the shown flag and
 * route to either the system input method or the secondary view, while modifier flags live in
 * modifierState and are mirrored to the keyboard emulator.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenreto.android.rdpclient.trial.R;

import java.util.HashMap;
import java.util.Map;

public final class SoftKeyboardController {

	/**
	 * Shortcut layout ids available per screen class; getKeyboardIds picks one array, and
	 * lastShortcutIndex is a position in it. Each shorter array is a prefix of the three-id one,
	 * so a position means the same id in all of them.
	 */
	private static final int[] singleModeIds = new int[] { 3 };
	private static final int[] twoModeIds = new int[] { 3, 4 };
	private static final int[] threeModeIds = new int[] { 3, 4, 5 };

	final Context context;
	final InputMethodManager inputMethodManager;
	private final View rootView;
	private final KeyboardView.OnKeyboardActionListener keyboardActionListener;
	/**
	 * Primary view whose visibility is the flag read by show, hide, toggle and
	 * isSoftKeyboardVisible, even when the system input method is what appears; replaced on every
	 * rebuildKeyboardViews.
	 */
	KeyboardView softKeyboardView;
	/**
	 * Shows the layout picked by lastKeyboardId when that id is 1 to 5; also replaced on every
	 * rebuild.
	 */
	KeyboardView secondaryKeyboardView;
	/**
	 * Holds the four modifier flags; while it is null every is...On getter reports false.
	 */
	ControlBarKeyboard modifierState;
	/**
	 * Layout cache, filled on first use in showSelectedKeyboard and set back to null by
	 * rebuildKeyboardViews.
	 */
	Keyboard specialKeyboard;
	Keyboard functionKeyboard;
	Keyboard shortcutKeyboard1;
	Keyboard shortcutKeyboard2;
	Keyboard shortcutKeyboard3;
	final ViewGroup topLayout;
	/**
	 * Delayed KeyboardLayoutTask from the latest rebuild, kept so that a newer rebuild can cancel
	 * it before it runs.
	 */
	private Runnable pendingRefreshTask;
	final KeyboardEmulator keyboardStateListener;
	/**
	 * Resource keycode to fixed index from 1 to 71, filled once in the constructor, where a
	 * repeated keycode throws.
	 */
	private Map keycodeToIndex = new HashMap();
	/**
	 * 0 is the system input method, 1 and 2 the special and function layouts, 3 to 5 the shortcut
	 * layouts; persisted by setLastKeyboardId.
	 */
	int lastKeyboardId;
	/**
	 * Position of the current shortcut page in the array from getKeyboardIds; persisted by
	 * setLastShortcutIndex.
	 */
	int lastShortcutIndex;
	final View anchorView;

	// Shows the layout selected by lastKeyboardId; 0 stands for the system input method.
	static void showSelectedKeyboard(SoftKeyboardController controller) {
		if (controller.lastKeyboardId == 0) {
			controller.hideSecondaryKeyboard();
		} else {
			// A non-zero id means the secondary view takes the place of the system input method,
			// so the latter is hidden first.
			controller.inputMethodManager.hideSoftInputFromWindow(controller.anchorView.getWindowToken(), 0);
			Keyboard keyboard;
			switch (controller.lastKeyboardId) {
			case 1: {
				// Each layout is inflated once and reused until rebuildKeyboardViews clears the
				// cache.
				if (controller.specialKeyboard == null) {
					controller.specialKeyboard = new Keyboard(controller.context, R.xml.special_keys);
				}
				keyboard = controller.specialKeyboard;
				break;
			}

			case 2: {
				if (controller.functionKeyboard == null) {
					controller.functionKeyboard = new Keyboard(controller.context, R.xml.function_keys);
				}
				keyboard = controller.functionKeyboard;
				break;
			}

			case 3: {
				if (controller.shortcutKeyboard1 == null) {
					controller.shortcutKeyboard1 = new Keyboard(controller.context, R.xml.shortcut_keys_1);
				}
				keyboard = controller.shortcutKeyboard1;
				break;
			}

			case 4: {
				if (controller.shortcutKeyboard2 == null) {
					controller.shortcutKeyboard2 = new Keyboard(controller.context, R.xml.shortcut_keys_2);
				}
				keyboard = controller.shortcutKeyboard2;
				break;
			}

			case 5: {
				if (controller.shortcutKeyboard3 == null) {
					controller.shortcutKeyboard3 = new Keyboard(controller.context, R.xml.shortcut_keys_3);
				}
				keyboard = controller.shortcutKeyboard3;
				break;
			}

			default: {
				keyboard = null;
				break;
			}

			}
			// Only the keyboard is swapped, and an id outside 1 to 5 leaves the view with none;
			// the secondary view's visibility is not touched here.
			controller.secondaryKeyboardView.setKeyboard(keyboard);
		}
	}

	// Releases all held modifier keys and redraws the keyboard if any of them was on.
	static void releaseModifiers(SoftKeyboardController controller) {
		// Set when at least one modifier was cleared, so keys are redrawn at most once after all
		// four checks.
		boolean changed = false;
		try {
			if (controller.isShiftOn()) {
				// Checks run in the fixed order shift, ctrl, alt, win; each flag is cleared before
				// the emulator is told, and a release is sent only for a key that was on.
				controller.modifierState.shiftKey.on = false;
				controller.keyboardStateListener.sendShift(false);
				changed = true;
			}
			if (controller.isCtrlOn()) {
				controller.modifierState.ctrlKey.on = false;
				controller.keyboardStateListener.sendCtrl(false);
				changed = true;
			}
			if (controller.isAltOn()) {
				controller.modifierState.altKey.on = false;
				controller.keyboardStateListener.sendAlt(false);
				changed = true;
			}
			if (controller.isWinOn()) {
				controller.modifierState.winKey.on = false;
				controller.keyboardStateListener.sendWin(false);
				changed = true;
			}
		} catch (Exception e) {
			// Failures from the emulator are rethrown unchecked; any modifier after the failing
			// one keeps its flag and gets no release.
			throw new RuntimeException(e);
		}
		if (changed) {
			controller.softKeyboardView.invalidateAllKeys();
		}
	}

	/**
	 * mainView must contain top_linear_layout, which later rebuilds use to detach old views; the
	 * views themselves come from the rebuildKeyboardViews call at the end.
	 */
	public SoftKeyboardController(Context context, View mainView, View anchorView, KeyboardEmulator keyboardStateListener) {
		this.context = context;
		this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.rootView = mainView;
		this.anchorView = anchorView;
		topLayout = (ViewGroup) rootView.findViewById(R.id.top_linear_layout);
		this.keyboardStateListener = keyboardStateListener;
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			// Both choices fall back to 0 when never saved, meaning the system input method and
			// the first shortcut page.
			this.lastKeyboardId = prefs.getInt("pref_last_software_keyboard_id", 0);
			this.lastShortcutIndex = prefs.getInt("pref_last_shortcut_keyboard_index", 0);
		}
		Resources resources = this.context.getResources();
		{
			// Each put must return null. A non-null previous value means two resource keycodes are
			// equal, and construction fails instead of letting the later index replace the earlier
			// one.
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_abc), 1) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_special), 2) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_function), 3) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_shortcuts), 4) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_shift), 5) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl), 6) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_alt), 7) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win), 8) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f1), 9) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f2), 10) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f3), 11) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f4), 12) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f5), 13) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f6), 14) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f7), 15) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f8), 16) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f9), 17) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f10), 18) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f11), 19) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_f12), 20) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_esc), 21) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_tab), 22) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_del), 23) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_home), 24) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_end), 25) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_page_up), 26) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_page_down), 27) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_prt_scn), 28) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_left_arrow), 29) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_up_arrow), 30) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_down_arrow), 31) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_right_arrow), 32) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_pause), 33) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ins), 34) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_enter), 35) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_space), 36) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_a), 37) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_c), 38) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_end), 39) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_f4), 40) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_home), 41) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_prtscn), 42) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_tab), 43) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_v), 44) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_x), 45) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_y), 46) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_z), 47) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_alt_del), 48) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_alt_v), 49) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_shft_tab), 50) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_ctrl_shft_esc), 51) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_alt_ent), 52) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_alt_f4), 53) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_alt_f6), 54) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_alt_prtscn), 55) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_alt_tab), 56) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_alt_shft_tab), 57) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_d), 58) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_e), 59) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_f), 60) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_f1), 61) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_l), 62) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_m), 63) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_pause), 64) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_r), 65) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_tab), 66) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_win_shft_tab), 67) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_shft_del), 68) != null) {
				throw new RuntimeException();
			}
			Integer putResult = (Integer) keycodeToIndex.put(resources.getInteger(R.integer.keycode_shft_f10), 69);
			if (putResult != null) {
				throw new RuntimeException();
			}
			if (putResult != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_shft_tab), 70) != null) {
				throw new RuntimeException();
			}
			if (keycodeToIndex.put(resources.getInteger(R.integer.keycode_alt_shft), 71) != null) {
				throw new RuntimeException();
			}
		}
		// If the saved id is a shortcut layout, its position is recomputed from the id and saved,
		// overriding the stored index; for id 4 the loop stops at position 1, and for ids 0 to 2
		// the stored index is kept.
		for (int threeModeIdIndex = 0; threeModeIdIndex < threeModeIds.length; threeModeIdIndex++) {
			if (threeModeIds[threeModeIdIndex] == this.lastKeyboardId) {
				setLastShortcutIndex(threeModeIdIndex);

				break;
			}
		}
		// One listener instance is shared by both KeyboardViews, including those made by later
		// rebuilds.
		keyboardActionListener = new KeyboardActionHandler(this);
		{
			// Gives the emulator a reference back to this controller.
			this.keyboardStateListener.sessionRef = new RdpSessionRef(this);
		}
		rebuildKeyboardViews();
	}

	/**
	 * Returns the fixed index for a resource keycode, for example 5 for the keycode_shift value; a
	 * keycode never registered throws instead of yielding a default.
	 */
	final int keycodeToIndex(int result) {
		Integer indexObj = ((Integer) this.keycodeToIndex.get(result));
		if (indexObj == null) {
			throw new RuntimeException();
		}
		int index = indexObj;
		return index;
	}

	/**
	 * Small and normal screens get three shortcut pages and large screens two; extra-large screens
	 * get one in landscape and two otherwise. An undefined size class throws.
	 */
	final int[] getKeyboardIds() {
		int[] ids;
		Configuration screenConfig = this.context.getResources().getConfiguration();
		switch (screenConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
			ids = threeModeIds;
			break;
		}

		case Configuration.SCREENLAYOUT_SIZE_LARGE: {
			ids = twoModeIds;
			break;
		}

		case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
			ids = screenConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? singleModeIds : twoModeIds;
			break;
		}

		default: {
			throw new RuntimeException();
		}

		}
		return ids;
	}

	/**
	 * commit writes synchronously, so the choice is stored before this returns.
	 */
	final void setLastKeyboardId(int lastKeyboardId) {
		this.lastKeyboardId = lastKeyboardId;
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("pref_last_software_keyboard_id", this.lastKeyboardId);
			editor.commit();
		}
	}

	/**
	 * Same synchronous persistence as setLastKeyboardId, under its own key.
	 */
	final void setLastShortcutIndex(int lastShortcutIndex) {
		this.lastShortcutIndex = lastShortcutIndex;
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("pref_last_shortcut_keyboard_index", this.lastShortcutIndex);
			editor.commit();
		}
	}

	/**
	 * True only for ids 3, 4 and 5.
	 */
	final boolean isShortcutKeyboard() {
		boolean shortcuts;
		switch (this.lastKeyboardId) {
		case 3:
		case 4:
		case 5: {
			shortcuts = true;
			break;
		}

		default: {
			shortcuts = false;
			break;
		}

		}
		return shortcuts;
	}

	/**
	 * Recreates both KeyboardViews and defers restoring the earlier state by 200 ms through a
	 * KeyboardLayoutTask.
	 */
	public final void rebuildKeyboardViews() {
		int[] keyboardIds = getKeyboardIds();
		if (isShortcutKeyboard()) {
			// An index saved on a screen with more pages is reset to the first page. For example,
			// moving from three pages at index 2 to one page sets the index to 0, so
			// lastKeyboardId becomes 3.
			if (lastShortcutIndex >= keyboardIds.length) {
				setLastShortcutIndex(0);
			}
			setLastKeyboardId(keyboardIds[lastShortcutIndex]);
		}
		// Dropping the cached layouts makes the next showSelectedKeyboard inflate them again.
		specialKeyboard = null;
		functionKeyboard = null;
		shortcutKeyboard1 = null;
		shortcutKeyboard2 = null;
		shortcutKeyboard3 = null;
		// Modifier states are read before the views are replaced. softKeyboardVisible holds the
		// shift state, not a visibility, and the task receives the four states in the order shift,
		// ctrl, alt, win.
		boolean softKeyboardVisible = isShiftOn();
		boolean ctrlKeyOn = isCtrlOn();
		boolean altKeyOn = isAltOn();
		boolean winKeyOn = isWinOn();
		boolean altOn;
		{
			// altOn records whether the old primary view was visible, for the task to use. The old
			// view is hidden before it leaves topLayout.
			if (softKeyboardView != null) {
				if (softKeyboardView.getVisibility() == View.VISIBLE) {
					altOn = true;
				} else {
					altOn = false;
				}
				if (altOn) {
					softKeyboardView.setVisibility(View.GONE);
				}
				topLayout.removeView(softKeyboardView);
			} else {
				altOn = false;
			}
			// The new views start hidden and are not added to topLayout in this method.
			softKeyboardView = new KeyboardView(context, null);
			softKeyboardView.setVisibility(View.GONE);
			softKeyboardView.setFocusable(true);
			softKeyboardView.setFocusableInTouchMode(true);
			softKeyboardView.setOnKeyboardActionListener(keyboardActionListener);
		}
		boolean softKeyboardKeyboardVisible;
		{
			// softKeyboardKeyboardVisible records the old secondary view's visibility in the same
			// way.
			if (secondaryKeyboardView != null) {
				if (secondaryKeyboardView.getVisibility() == View.VISIBLE) {
					softKeyboardKeyboardVisible = true;
				} else {
					softKeyboardKeyboardVisible = false;
				}
				if (softKeyboardKeyboardVisible) {
					secondaryKeyboardView.setVisibility(View.GONE);
				}
				topLayout.removeView(secondaryKeyboardView);
			} else {
				softKeyboardKeyboardVisible = false;
			}
			secondaryKeyboardView = new KeyboardView(context, null);
			secondaryKeyboardView.setVisibility(View.GONE);
			secondaryKeyboardView.setFocusable(true);
			secondaryKeyboardView.setFocusableInTouchMode(true);
			secondaryKeyboardView.setOnKeyboardActionListener(keyboardActionListener);
		}
		// Cancelling the earlier task means two quick rebuilds leave only the latest snapshot
		// posted.
		if (pendingRefreshTask != null) {
			anchorView.removeCallbacks(pendingRefreshTask);
			pendingRefreshTask = null;
		}
		pendingRefreshTask = new KeyboardLayoutTask(this, softKeyboardVisible, ctrlKeyOn, altKeyOn, winKeyOn, altOn, softKeyboardKeyboardVisible);
		// The task runs after 200 ms on the anchor view's UI message queue.
		anchorView.postDelayed(pendingRefreshTask, 200);
	}

	/**
	 * Each modifier getter returns false while modifierState is null.
	 */
	public final boolean isShiftOn() {
		boolean isShiftOn;
		if (modifierState != null) {
			isShiftOn = modifierState.shiftKey.on;
		} else {
			isShiftOn = false;
		}
		return isShiftOn;
	}

	public final boolean isCtrlOn() {
		boolean isCtrlOn;
		if (modifierState != null) {
			isCtrlOn = modifierState.ctrlKey.on;
		} else {
			isCtrlOn = false;
		}
		return isCtrlOn;
	}

	public final boolean isAltOn() {
		boolean isAltOn;
		if (modifierState != null) {
			isAltOn = modifierState.altKey.on;
		} else {
			isAltOn = false;
		}
		return isAltOn;
	}

	public final boolean isWinOn() {
		boolean isWinOn;
		if (modifierState != null) {
			isWinOn = modifierState.winKey.on;
		} else {
			isWinOn = false;
		}
		return isWinOn;
	}

	/**
	 * Needs softKeyboardView to exist, which holds once the constructor's rebuild has run.
	 */
	public final boolean isSoftKeyboardVisible() {
		boolean visible;
		visible = softKeyboardView.getVisibility() == View.VISIBLE ? true : false;
		return visible;
	}

	/**
	 * Does nothing if already shown. Otherwise it marks the primary view visible first, then
	 * brings up the system input method for id 0 or the secondary view for any other id.
	 */
	public final void show() {
		{
			if (!isSoftKeyboardVisible()) {
				{
					softKeyboardView.setVisibility(View.VISIBLE);
					if (lastKeyboardId == 0) {
						showSoftInput();
					} else {
						showSecondaryKeyboard();
					}
				}
			}
		}
	}

	/**
	 * Mirrors show; the branch follows lastKeyboardId as it is now, not the id that was current
	 * when the keyboard was shown.
	 */
	public final void hide() {
		{
			if (isSoftKeyboardVisible()) {
				softKeyboardView.setVisibility(View.GONE);
				if (lastKeyboardId == 0) {
					{
						inputMethodManager.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
					}
				} else {
					hideSecondaryKeyboard();
				}
			}
		}
	}

	/**
	 * Branches on the primary view's visibility, so two calls in a row return to the starting
	 * state.
	 */
	public final void toggle() {
		{
			if (isSoftKeyboardVisible()) {
				hide();
			} else {
				show();
			}
		}
	}

	final void hideSecondaryKeyboard() {
		{
			// Visibility is set only when it differs from the target; showSecondaryKeyboard
			// follows the same rule.
			if (secondaryKeyboardView.getVisibility() == View.VISIBLE) {
				secondaryKeyboardView.setVisibility(View.GONE);
			}
		}
	}

	final void showSecondaryKeyboard() {
		{
			if (secondaryKeyboardView.getVisibility() != View.VISIBLE) {
				secondaryKeyboardView.setVisibility(View.VISIBLE);
			}
		}
	}

	final void showSoftInput() {
		{
			// With a hardware keyboard present the user sees a short toast, but the forced show
			// request is still made.
			if (!isHardKeyboardHidden()) {
				Toast.makeText(context, "Can not activate a software input method while hardware keyboard is active", Toast.LENGTH_SHORT).show();
			}
			inputMethodManager.showSoftInput(anchorView, InputMethodManager.SHOW_FORCED);
		}
	}

	public final boolean isHardKeyboardHidden() {
		boolean isHidden;
		int hardKeyboardHidden = context.getResources().getConfiguration().hardKeyboardHidden;
		switch (hardKeyboardHidden) {
		// UNDEFINED counts as hidden; any other value, such as HARDKEYBOARDHIDDEN_NO, gives false.
		case Configuration.HARDKEYBOARDHIDDEN_YES:
		case Configuration.HARDKEYBOARDHIDDEN_UNDEFINED: {
			isHidden = true;
			break;
		}

		default: {
			isHidden = false;
			break;
		}

		}
		return isHidden;
	}
}
