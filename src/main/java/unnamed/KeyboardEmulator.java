/*
 * Turns Android key events into key presses and releases on an RdpKeyboard state object.
 * onKeyEvent tries three routes in order. First is a switch on the Android key code for keys
 * mapped on every keyboard type. Second is a key-code switch used only when the device reports a
 * full keyboard. Last is the event's Unicode value, handed to the KeyboardLayout or sent raw. The
 * public send methods press single keys directly, and after a non-modifier key is released
 * notifyChanged hands the session to SoftKeyboardController.releaseModifiers.
 */
package unnamed;

import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.rdplib.RdplibException;

import java.lang.reflect.InvocationTargetException;

public final class KeyboardEmulator {

  /**
   * Receives characters not matched by key code, through sendKeyChar and sendShiftedKeyChar. It
   * starts null, so it must be assigned before onKeyEvent reaches the character stage and before
   * sendKeyTap is called, or those calls throw NullPointerException.
   */
  public KeyboardLayout keyHandler = null;
  /**
   * Every route in this class ends in one of this object's setters or in its sendPause or
   * sendUnicode calls.
   */
  public RdpKeyboard keyboardState = new RdpKeyboard();
  /**
   * Optional link to the session; while it is null, notifyChanged does nothing.
   */
  RdpSessionRef sessionRef;

  /**
   * Returns whether any route produced input for the event. A later route runs only if handled is
   * still false, except the full-keyboard switch, which covers key codes disjoint from the first
   * switch. Example: Ctrl held and 'é' (233) typed on a non-full keyboard matches neither switch.
   * If sendKeyChar returns false, sendUnicode(233) runs on the down event.
   */
  public final boolean onKeyEvent(int keyCode, int scanCode, int unicode, boolean down,
      int metaState, int repeatCount, KeyCharacterMap keyCharacterMap, Object androidInputDevice)
      throws RdplibException, IllegalAccessException, InterruptedException,
      InvocationTargetException {
    // Stays false unless a route consumes the event; each stage below reads it to decide whether
    // to try.
    boolean handled = false;

    // Keys that are mapped the same way on every keyboard type
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        {
          // With bit 0x400 of metaState set, Back is consumed and reports true, but no key is
          // sent.
          if ((metaState & 0x400) == 0) {
            // Left Shift held or no input device skips the device test, so Back falls through with
            // handled false.
            if ((metaState & KeyEvent.META_SHIFT_LEFT_ON) == 0 && androidInputDevice != null) {
              // Back key with scan code 158 from an Asus keyboard acts as Escape
              String deviceName = InputDeviceCompat.getName(androidInputDevice);
              // Both the device-name test, which ignores case, and scan code 158 must match; then
              // Back presses or releases Escape with the event.
              if (deviceName != null && deviceName.toLowerCase().contains("asus")
                  && 158 == scanCode) {
                keyboardState.setEscape(down);
                handled = true;
                break;
              }
            }
            // Leaving handled false lets the character stage below try the event.
            handled = false;
            break;
          }
          handled = true;
          break;
        }

      case KeyEvent.KEYCODE_DPAD_UP:
        keyboardState.setUp(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_DPAD_DOWN:
        keyboardState.setDown(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_DPAD_LEFT:
        keyboardState.setLeft(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_DPAD_RIGHT:
        keyboardState.setRight(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_ENTER:
        keyboardState.setEnter(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_DEL:
        keyboardState.setBackspace(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_PAGE_UP:
        // Cases that call a send method also get a release notification inside that method.
        sendPageUp(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_PAGE_DOWN:
        sendPageDown(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_ESCAPE:
        keyboardState.setEscape(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_FORWARD_DEL:
        sendDelete(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_CTRL_LEFT:
        // Auto-repeated down events carry a nonzero repeatCount, so a held Ctrl is pressed only
        // once. The event is still marked handled so repeats do not fall into the character stage.
        if (repeatCount == 0)
          keyboardState.setLeftCtrl(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_CTRL_RIGHT:
        if (repeatCount == 0)
          keyboardState.setRightCtrl(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_SCROLL_LOCK:
        keyboardState.setScrollLock(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_META_LEFT:
        if (repeatCount == 0)
          keyboardState.setLeftWin(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_META_RIGHT:
        if (repeatCount == 0)
          keyboardState.setRightWin(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_SYSRQ:
        keyboardState.setPrintScreen(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_BREAK:
        // Pause is sent as one action on the down event; the up event is consumed with nothing
        // sent.
        if (down)
          keyboardState.sendPause();
        handled = true;
        break;

      case KeyEvent.KEYCODE_MOVE_HOME:
        sendHome(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_MOVE_END:
        sendEnd(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_INSERT:
        sendInsert(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F1:
        sendF1(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F2:
        sendF2(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F3:
        sendF3(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F4:
        sendF4(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F5:
        sendF5(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F6:
        sendF6(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F7:
        sendF7(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F8:
        sendF8(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F9:
        sendF9(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F10:
        sendF10(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F11:
        sendF11(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_F12:
        sendF12(down);
        handled = true;
        break;

      case KeyEvent.KEYCODE_NUM_LOCK:
        // The second argument is true for auto-repeated events; unlike the modifier keys, repeats
        // are not filtered here but passed on with that flag.
        keyboardState.setNumLock(down, repeatCount > 0);
        handled = true;
        break;

      default:
        handled = false;
        break;
    }

    // Keys mapped directly only on a full physical keyboard
    if (keyCharacterMap != null) {
      int physicalKeyboardType = keyCharacterMap.getKeyboardType();
      if (App.debugLogging) {
        Log.v("RemoteClientApp", "IbmEnhKeyboardEmulator.onAndroidKeyEvent keyboardType="
            + physicalKeyboardType);
      }
      // Any other type, such as a numeric or predictive keyboard, leaves these keys to the
      // character route.
      boolean isPhysicalEnhKeyboard = physicalKeyboardType == KeyCharacterMap.FULL;
      if (isPhysicalEnhKeyboard) {
        // A match here never overrides an earlier result, and no match leaves handled as the first
        // switch set it.
        switch (keyCode) {
          case KeyEvent.KEYCODE_0:
            keyboardState.setDigit0(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_1:
            keyboardState.setDigit1(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_2:
            keyboardState.setDigit2(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_3:
            keyboardState.setDigit3(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_4:
            keyboardState.setDigit4(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_5:
            keyboardState.setDigit5(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_6:
            keyboardState.setDigit6(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_7:
            keyboardState.setDigit7(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_8:
            keyboardState.setDigit8(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_9:
            keyboardState.setDigit9(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_A:
            keyboardState.setA(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_B:
            keyboardState.setB(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_C:
            keyboardState.setC(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_D:
            keyboardState.setD(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_E:
            keyboardState.setE(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_F:
            keyboardState.setF(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_G:
            keyboardState.setG(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_H:
            keyboardState.setH(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_I:
            keyboardState.setI(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_J:
            keyboardState.setJ(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_K:
            keyboardState.setK(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_L:
            keyboardState.setL(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_M:
            keyboardState.setM(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_N:
            keyboardState.setN(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_O:
            keyboardState.setO(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_P:
            keyboardState.setP(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_Q:
            keyboardState.setQ(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_R:
            keyboardState.setR(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_S:
            keyboardState.setS(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_T:
            keyboardState.setT(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_U:
            keyboardState.setU(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_V:
            keyboardState.setV(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_W:
            keyboardState.setW(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_X:
            keyboardState.setX(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_Y:
            keyboardState.setY(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_Z:
            keyboardState.setZ(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_COMMA:
            keyboardState.setComma(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_PERIOD:
            keyboardState.setPeriod(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_ALT_LEFT:
            // Same repeat filter as the Ctrl and Win keys: only the first down and the release
            // change the state.
            if (repeatCount == 0)
              keyboardState.setLeftAlt(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_ALT_RIGHT:
            if (repeatCount == 0)
              keyboardState.setRightAlt(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_SHIFT_LEFT:
            if (repeatCount == 0)
              keyboardState.setLeftShift(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_SHIFT_RIGHT:
            if (repeatCount == 0)
              keyboardState.setRightShift(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_TAB:
            keyboardState.setTab(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_GRAVE:
            keyboardState.setGrave(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_MINUS:
            keyboardState.setMinus(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_EQUALS:
            keyboardState.setEquals(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_LEFT_BRACKET:
            keyboardState.setLeftBracket(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_RIGHT_BRACKET:
            keyboardState.setRightBracket(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_BACKSLASH:
            keyboardState.setBackslash(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_SEMICOLON:
            keyboardState.setSemicolon(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_APOSTROPHE:
            keyboardState.setApostrophe(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_SLASH:
            keyboardState.setSlash(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_CAPS_LOCK:
            // Caps Lock, like Num Lock, passes its repeat flag on instead of dropping repeats.
            keyboardState.setCapsLock(down, repeatCount > 0);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_0:
            keyboardState.setKeypad0(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_1:
            keyboardState.setKeypad1(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_2:
            keyboardState.setKeypad2(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_3:
            keyboardState.setKeypad3(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_4:
            keyboardState.setKeypad4(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_5:
            keyboardState.setKeypad5(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_6:
            keyboardState.setKeypad6(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_7:
            keyboardState.setKeypad7(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_8:
            keyboardState.setKeypad8(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_9:
            keyboardState.setKeypad9(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
            keyboardState.setNumpadDivide(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
            keyboardState.setKeypadAsterisk(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
            keyboardState.setKeypadMinus(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_ADD:
            keyboardState.setKeypadPlus(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_DOT:
            keyboardState.setKeypadDecimal(down);
            handled = true;
            break;

          case KeyEvent.KEYCODE_NUMPAD_ENTER:
            keyboardState.setKeypadEnter(down);
            handled = true;
            break;
        }
      }
    }
    // Runs for any key neither code switch took, using the Unicode value supplied with the event.
    if (!handled) {
      // Control characters
      switch (unicode) {
        // Backspace, tab, line feed and carriage return each press their own key rather than being
        // typed as characters; 10 and 13 both press Enter.
        case 8:
          keyboardState.setBackspace(down);
          handled = true;
          break;

        case 9:
          keyboardState.setTab(down);
          handled = true;
          break;

        case 10:
        case 13:
          keyboardState.setEnter(down);
          handled = true;
          break;

        default:
          // Send as regular char
          handled = keyHandler.sendKeyChar(keyboardState, unicode, down);
          break;
      }
    }

    // Only a handled key release triggers the modifier release; key-down and unhandled events
    // never do.
    if (handled && !down) {
      notifyChanged();
    }

    if (!handled) {
      // With no modifier held, the layout gets a second try for a shifted character, and its
      // answer is returned as final. Raw Unicode is never sent in this branch.
      if (!keyboardState.isAnyModifierDown()) {
        // See if shifted char
        handled = keyHandler.sendShiftedKeyChar(keyboardState, unicode, down);
        if (handled && !down) {
          notifyChanged();
        }
        return handled;
      }

      // With a modifier held and no layout match, the character is sent raw once, on key-down. The
      // matching key-up and a value of 0 find nothing to do and return false.
      if (unicode > 0 && down) {
        keyboardState.sendUnicode(unicode);
        notifyChanged();
        return true;
      }
    }
    return handled;
  }

  /**
   * Types one character as a full press and release, for callers that hold a character rather than
   * a key event. Control codes 8, 9, 10 and 13 press their keys. Other characters go to
   * keyHandler, which gets the release only if it accepted the press. If nothing matched, the
   * character is sent raw when a modifier is held, or tried as a shifted key otherwise.
   */
  public final void sendKeyTap(int unicode) throws RdplibException, InterruptedException {
    boolean handled = false;
    switch (unicode) {
      case 8:
        keyboardState.setBackspace(true);
        keyboardState.setBackspace(false);
        handled = true;
        break;

      case 10:
        keyboardState.setEnter(true);
        keyboardState.setEnter(false);
        handled = true;
        break;

      case 9:
        keyboardState.setTab(true);
        keyboardState.setTab(false);
        handled = true;
        break;

      case 13:
        keyboardState.setEnter(true);
        keyboardState.setEnter(false);
        handled = true;
        break;
      default:
        handled = keyHandler.sendKeyChar(keyboardState, unicode, true);
        if (handled)
          keyHandler.sendKeyChar(keyboardState, unicode, false);

    }
    if (!handled) {
      if (keyboardState.isAnyModifierDown())
        keyboardState.sendUnicode(unicode);
      else if (keyHandler.sendShiftedKeyChar(keyboardState, unicode, true))
        keyHandler.sendShiftedKeyChar(keyboardState, unicode, false);
    }

    // Runs even when nothing was sent, so releaseModifiers follows every tap.
    notifyChanged();
  }

  /**
   * Sets only the left Shift and never calls notifyChanged, so pressing or releasing it alone does
   * not trigger releaseModifiers; the next key's release does.
   */
  public final void sendShift(boolean down) throws RdplibException, InterruptedException {
    if (App.debugLogging)
      Log.v("RemoteClientApp", "onShiftKey(), down=" + down);
    keyboardState.setLeftShift(down);
  }

  /**
   * Same pattern for the left Ctrl; the right Ctrl is reached only through onKeyEvent.
   */
  public final void sendCtrl(boolean down) throws RdplibException, InterruptedException {
    if (App.debugLogging)
      Log.v("RemoteClientApp", "onCtrlKey(), down=" + down);
    keyboardState.setLeftCtrl(down);
  }

  /**
   * Same pattern for the left Alt, which onKeyEvent handles only on a full keyboard.
   */
  public final void sendAlt(boolean down) throws RdplibException, InterruptedException {
    if (App.debugLogging)
      Log.v("RemoteClientApp", "onAltKey(), down=" + down);
    keyboardState.setLeftAlt(down);
  }

  /**
   * Same pattern for the left Win key.
   */
  public final void sendWin(boolean down) throws RdplibException, InterruptedException {
    if (App.debugLogging)
      Log.v("RemoteClientApp", "onWinKey(), down=" + down);
    keyboardState.setLeftWin(down);
  }

  /**
   * sessionRef is read on each call, so it can be assigned after construction; until then key
   * releases notify nobody.
   */
  private void notifyChanged() {
    if (sessionRef != null)
      SoftKeyboardController.releaseModifiers(sessionRef.session);
  }


  /**
   * Each key sender below sets one key and calls notifyChanged only on release. When onKeyEvent
   * calls one for a key-up, its own release check also fires, so releaseModifiers runs twice for
   * that event.
   */
  public final void sendF1(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF1(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF2(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF2(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF3(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF3(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF4(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF4(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF5(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF5(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF6(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF6(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF7(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF7(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF8(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF8(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF9(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF9(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF10(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF10(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF11(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF11(down);
    if (!down)
      notifyChanged();
  }

  public final void sendF12(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setF12(down);
    if (!down)
      notifyChanged();
  }

  /**
   * Page Up and Page Down are reached both from onKeyEvent and from callers pressing keys
   * directly.
   */
  public final void sendPageUp(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setPageUp(down);
    if (!down)
      notifyChanged();
  }

  public final void sendPageDown(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setPageDown(down);
    if (!down)
      notifyChanged();
  }

  /**
   * Home and End are called by onKeyEvent for the move-home and move-end keys.
   */
  public final void sendHome(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setHome(down);
    if (!down)
      notifyChanged();
  }

  public final void sendEnd(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setEnd(down);
    if (!down)
      notifyChanged();
  }

  /**
   * onKeyEvent sets Escape on keyboardState directly rather than through here, relying on its own
   * release notification.
   */
  public final void sendEscape(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setEscape(down);
    if (!down)
      notifyChanged();
  }

  /**
   * The four arrow senders mirror the D-pad cases in onKeyEvent, which set keyboardState directly.
   */
  public final void sendUp(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setUp(down);
    if (!down)
      notifyChanged();
  }

  /**
   * onKeyEvent sets Print Screen on keyboardState directly for the SysRq key; this method adds the
   * release notification.
   */
  public final void sendPrintScreen(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setPrintScreen(down);
    if (!down)
      notifyChanged();
  }

  public final void sendLeft(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setLeft(down);
    if (!down)
      notifyChanged();
  }

  /**
   * Called by onKeyEvent for the Insert key as well as by direct callers.
   */
  public final void sendInsert(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setInsert(down);
    if (!down)
      notifyChanged();
  }

  public final void sendRight(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setRight(down);
    if (!down)
      notifyChanged();
  }

  /**
   * Has no down flag: keyboardState.sendPause performs the whole key, and notifyChanged follows at
   * once.
   */
  public final void sendPause() throws RdplibException, InterruptedException {
    keyboardState.sendPause();
    notifyChanged();
  }

  /**
   * Presses the same key as character 9 in the character stage.
   */
  public final void sendTab(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setTab(down);
    if (!down)
      notifyChanged();
  }

  /**
   * onKeyEvent uses this for forward delete, while backspace goes straight to keyboardState.
   */
  public final void sendDelete(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setDelete(down);
    if (!down)
      notifyChanged();
  }

  public final void sendDown(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setDown(down);
    if (!down)
      notifyChanged();
  }

  /**
   * Presses the same key as characters 10 and 13 in the character stage.
   */
  public final void sendEnter(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setEnter(down);
    if (!down)
      notifyChanged();
  }

  /**
   * Space has no key-code case in onKeyEvent, where it takes the character route; this method
   * presses it directly.
   */
  public final void sendSpace(boolean down) throws RdplibException, InterruptedException {
    keyboardState.setSpace(down);
    if (!down)
      notifyChanged();
  }

}
