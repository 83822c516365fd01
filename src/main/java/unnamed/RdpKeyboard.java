/*
 * Turns per-key press and release calls into scancode events sent through the inherited
 * sendScancode. A press uses flags 0, a release uses 32768 (0x8000), and extended keys add 256
 * (0x0100), so an extended release carries 33024. The Shift, Ctrl and Alt setters keep press
 * counters. suspendShifts, resumeShifts, setNumpadDivide, setPrintScreen and sendPause read those
 * counters to decide which extra modifier events to send around a key. sendKey wraps
 * sendKeyWithModifiers in Caps Lock taps driven by the engine's reconnectPending flag, and the
 * Caps Lock and Num Lock setters flip engine flags reached through sessionRef. Callers must pair
 * each press with a release on the same method, because counters and cached state carry over
 * between calls.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Sends keyboard scancodes for individual keys on top of KeySender.
 *
 * Adds:
 *   - Individual key setters (setA, setSpace, setF1, etc.)
 *   - sendKey / sendKeyWithModifiers
 *   - Modifier tracking (nested press counters)
 *   - Caps Lock handling around sendKey
 *   - Extended key handling (0x0100 flag in scancode flags)
 */
public final class RdpKeyboard extends KeySender
{
    // Press counters for modifier keys, so nested presses send only one key-down and one key-up
    private int leftShiftCount = 0;
    private int rightShiftCount = 0;
    private int leftCtrlCount = 0;
    private int rightCtrlCount = 0;
    private int leftAltCount = 0;
    private int rightAltCount = 0;
    /**
     * Holds the engine's reconnectPending value as read on the most recent sendKey press. The
     * matching release checks it to decide whether to send the second Caps Lock tap. It starts
     * false and is not cleared between the two calls.
     */
    private boolean capsLockCached = false;

    /**
     * Plain setters like this one send the same scancode in both directions, with flags 0 on press
     * and 32768 on release. Only the flags tell a press from a release, and no state is kept
     * between calls.
     */
    public final void setGrave(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(41, 0);
        else
            sendScancode(41, 32768);
    }

    /**
     * Digits 1 to 0 map to consecutive scancodes 2 through 11, so setDigit1 sends 2 and setDigit0
     * sends 11. Minus and Equals continue the run with 12 and 13, then Backspace 14 and Tab 15.
     */
    public final void setDigit1(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(2, 0);
        else
            sendScancode(2, 32768);
    }

    public final void setDigit2(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(3, 0);
        else
            sendScancode(3, 32768);
    }

    public final void setDigit3(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(4, 0);
        else
            sendScancode(4, 32768);
    }

    public final void setDigit4(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(5, 0);
        else
            sendScancode(5, 32768);
    }

    public final void setDigit5(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(6, 0);
        else
            sendScancode(6, 32768);
    }

    public final void setDigit6(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(7, 0);
        else
            sendScancode(7, 32768);
    }

    public final void setDigit7(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(8, 0);
        else
            sendScancode(8, 32768);
    }

    public final void setDigit8(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(9, 0);
        else
            sendScancode(9, 32768);
    }

    public final void setDigit9(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(10, 0);
        else
            sendScancode(10, 32768);
    }

    public final void setDigit0(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(11, 0);
        else
            sendScancode(11, 32768);
    }

    public final void setMinus(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(12, 0);
        else
            sendScancode(12, 32768);
    }

    public final void setEquals(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(13, 0);
        else
            sendScancode(13, 32768);
    }

    public final void setBackspace(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(14, 0);
        else
            sendScancode(14, 32768);
    }

    public final void setTab(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(15, 0);
        else
            sendScancode(15, 32768);
    }

    /**
     * The top letter row continues after Tab's 15: Q sends 16 and each following key sends one
     * more, up to RightBracket at 27.
     */
    public final void setQ(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(16, 0);
        else
            sendScancode(16, 32768);
    }

    public final void setW(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(17, 0);
        else
            sendScancode(17, 32768);
    }

    public final void setE(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(18, 0);
        else
            sendScancode(18, 32768);
    }

    public final void setR(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(19, 0);
        else
            sendScancode(19, 32768);
    }

    public final void setT(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(20, 0);
        else
            sendScancode(20, 32768);
    }

    public final void setY(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(21, 0);
        else
            sendScancode(21, 32768);
    }

    public final void setU(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(22, 0);
        else
            sendScancode(22, 32768);
    }

    public final void setI(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(23, 0);
        else
            sendScancode(23, 32768);
    }

    public final void setO(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(24, 0);
        else
            sendScancode(24, 32768);
    }

    public final void setP(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(25, 0);
        else
            sendScancode(25, 32768);
    }

    public final void setLeftBracket(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(26, 0);
        else
            sendScancode(26, 32768);
    }

    public final void setRightBracket(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(27, 0);
        else
            sendScancode(27, 32768);
    }

    /**
     * Backslash sends 43, outside the row's run. It sits after Grave's 41 and the 42 that Left
     * Shift uses.
     */
    public final void setBackslash(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(43, 0);
        else
            sendScancode(43, 32768);
    }

    /**
     * Caps Lock key.
     *
     * When pressed: sends the Caps Lock key-down and, unless skipToggle is set,
     * flips the Caps Lock state tracked by the engine.
     * When released: just sends the release scancode.
     *
     * @param pressed true to press, false to release
     * @param skipToggle true to only send the key event without flipping the tracked state
     */
    public final void setCapsLock(boolean pressed, boolean skipToggle) throws RdplibException, InterruptedException
    {
        // Caps Lock always sends scancode 58 with the usual flags. skipToggle affects only the
        // engine flag, never which scancode goes out.
        if(pressed)
        {
            sendScancode(58, 0);
            // sendKey always passes false here, so every Caps Lock tap it sends flips the engine
            // flag. Passing true sends the key without touching the flag.
            if(!skipToggle)
            {
                // The engine comes from sessionRef and is cast to RdpClientEngine. When the
                // reference yields null, the key-down has already been sent and only the flip is
                // skipped.
                RdpClientEngine engine = (RdpClientEngine)sessionRef.get();
                // The flip negates reconnectPending, turning false into true and true into false.
                // Two key-downs with skipToggle false therefore leave the flag where it started.
                if(engine != null)
                    engine.reconnectPending = engine.reconnectPending == false ? true : false;
            }
        } else
        {
            // The release never touches the engine, so one full tap flips the flag exactly once,
            // on the key-down.
            sendScancode(58, 32768);
        }
    }

    /**
     * Home-row keys A through Apostrophe send consecutive scancodes 30 to 40; for example, A sends
     * 30, L sends 38 and Semicolon sends 39.
     */
    public final void setA(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(30, 0);
        else
            sendScancode(30, 32768);
    }

    public final void setS(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(31, 0);
        else
            sendScancode(31, 32768);
    }

    public final void setD(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(32, 0);
        else
            sendScancode(32, 32768);
    }

    public final void setF(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(33, 0);
        else
            sendScancode(33, 32768);
    }

    public final void setG(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(34, 0);
        else
            sendScancode(34, 32768);
    }

    public final void setH(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(35, 0);
        else
            sendScancode(35, 32768);
    }

    public final void setJ(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(36, 0);
        else
            sendScancode(36, 32768);
    }

    public final void setK(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(37, 0);
        else
            sendScancode(37, 32768);
    }

    public final void setL(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(38, 0);
        else
            sendScancode(38, 32768);
    }

    public final void setSemicolon(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(39, 0);
        else
            sendScancode(39, 32768);
    }

    public final void setApostrophe(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(40, 0);
        else
            sendScancode(40, 32768);
    }

    /**
     * Enter sends 28 with no flag. setKeypadEnter sends the same 28 with the extended flag 256,
     * and that flag is the only difference between the two keys.
     */
    public final void setEnter(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(28, 0);
        else
            sendScancode(28, 32768);
    }

    /**
     * Left Shift: uses press counter to avoid sending duplicate key-down events.
     * Only sends scancode 0x2A when the count goes from 0 to 1, and its release
     * when the count goes from 1 to 0.
     */
    public final void setLeftShift(boolean pressed) throws RdplibException, InterruptedException
    {
        // Trace: two presses move the count from 0 to 1 (key-down of 42 sent) and then from 1 to 2
        // (nothing sent). Two releases move it from 2 to 1 (nothing sent) and then from 1 to 0
        // (key-up of 42 with 32768).
        if(pressed)
        {
            if(leftShiftCount == 0)
                sendScancode(42, 0);
            leftShiftCount++;
        } else
        if(1 == leftShiftCount)
        {
            sendScancode(42, 32768);
            leftShiftCount--;
        } else
        {
            // A release with a count above 1 only decrements. A release while the count is already
            // 0 drives it to -1 without sending anything; the next press then sends no key-down
            // and only brings the count back to 0.
            leftShiftCount--;
        }
    }

    /**
     * The bottom row, Z through Slash, sends consecutive scancodes 44 to 53. Slash's 53 reappears
     * in setNumpadDivide with the extended flag.
     */
    public final void setZ(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(44, 0);
        else
            sendScancode(44, 32768);
    }

    public final void setX(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(45, 0);
        else
            sendScancode(45, 32768);
    }

    public final void setC(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(46, 0);
        else
            sendScancode(46, 32768);
    }

    public final void setV(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(47, 0);
        else
            sendScancode(47, 32768);
    }

    public final void setB(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(48, 0);
        else
            sendScancode(48, 32768);
    }

    public final void setN(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(49, 0);
        else
            sendScancode(49, 32768);
    }

    public final void setM(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(50, 0);
        else
            sendScancode(50, 32768);
    }

    public final void setComma(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(51, 0);
        else
            sendScancode(51, 32768);
    }

    public final void setPeriod(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(52, 0);
        else
            sendScancode(52, 32768);
    }

    public final void setSlash(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(53, 0);
        else
            sendScancode(53, 32768);
    }

    /**
     * Right Shift: same counter pattern as setLeftShift, uses scancode 0x36.
     */
    public final void setRightShift(boolean pressed) throws RdplibException, InterruptedException
    {
        // suspendShifts, resumeShifts and setNumpadDivide read this counter through
        // isRightShiftDown. While it is above 0, they release and re-press scancode 54 around
        // extended keys.
        if(pressed)
        {
            if(rightShiftCount == 0)
                sendScancode(54, 0);
            rightShiftCount++;
        } else
        if(1 == rightShiftCount)
        {
            sendScancode(54, 32768);
            rightShiftCount--;
        } else
        {
            rightShiftCount--;
        }
    }

    /**
     * Left Ctrl: counter pattern, scancode 0x1D.
     */
    public final void setLeftCtrl(boolean pressed) throws RdplibException, InterruptedException
    {
        // A count above 0 here or in rightCtrlCount selects the Break branch of sendPause. When a
        // Shift is also held, it selects the bare 55 branch of setPrintScreen.
        if(pressed)
        {
            if(leftCtrlCount == 0)
                sendScancode(29, 0);
            leftCtrlCount++;
        } else
        if(1 == leftCtrlCount)
        {
            sendScancode(29, 32768);
            leftCtrlCount--;
        } else
        {
            leftCtrlCount--;
        }
    }

    /**
     * Left Alt: counter pattern, scancode 0x38.
     */
    public final void setLeftAlt(boolean pressed) throws RdplibException, InterruptedException
    {
        // sendKeyWithModifiers raises this counter for mask bit 0x10 and for bit 0x04. With both
        // bits set, the count goes to 2 and back down, yet only one key-down and one key-up of 56
        // are sent.
        if(pressed)
        {
            if(leftAltCount == 0)
                sendScancode(56, 0);
            leftAltCount++;
        } else
        if(1 == leftAltCount)
        {
            sendScancode(56, 32768);
            leftAltCount--;
        } else
        {
            leftAltCount--;
        }
    }

    public final void setSpace(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(57, 0);
        else
            sendScancode(57, 32768);
    }

    /**
     * Right Alt: counter pattern, scancode 0x38 with 0x0100 (extended key flag).
     */
    public final void setRightAlt(boolean pressed) throws RdplibException, InterruptedException
    {
        // Right Alt shares scancode 56 with Left Alt and differs only in its flags: 256 on press
        // and 33024 (32768 + 256) on release. Its counter is separate from leftAltCount.
        if(pressed)
        {
            if(rightAltCount == 0)
                sendScancode(56, 256);
            rightAltCount++;
        } else
        if(1 == rightAltCount)
        {
            sendScancode(56, 33024);
            rightAltCount--;
        } else
        {
            rightAltCount--;
        }
    }

    /**
     * Right Ctrl: counter pattern, scancode 0x1D with 0x0100 (extended key flag).
     */
    public final void setRightCtrl(boolean pressed) throws RdplibException, InterruptedException
    {
        // Right Ctrl mirrors Right Alt using scancode 29. No bit of the sendKeyWithModifiers mask
        // reaches this setter, so only direct calls change rightCtrlCount.
        if(pressed)
        {
            if(rightCtrlCount == 0)
                sendScancode(29, 256);
            rightCtrlCount++;
        } else
        if(1 == rightCtrlCount)
        {
            sendScancode(29, 33024);
            rightCtrlCount--;
        } else
        {
            rightCtrlCount--;
        }
    }

    /**
     * Prepares for an extended key press.
     *
     * Releases any held Shift keys (left, right or both, sent with the extended flag)
     * unless isCapsLockCachedOrIdle() holds. When no Shift is held and
     * isCapsLockCachedOrIdle() holds, presses an extended Left Shift instead.
     * Companion: resumeShifts undoes this after the key release.
     */
    private void suspendShifts()
        throws RdplibException, InterruptedException
    {
        // The branches test both Shifts first and then each alone, so exactly one branch runs.
        // When a Shift is held and isCapsLockCachedOrIdle() is true, nothing is sent at all.
        if(isLeftShiftDown() && isRightShiftDown())
        {
            if(!isCapsLockCachedOrIdle())
            {
                // Held Shifts are released with 33024 without changing the counters.
                // isLeftShiftDown and isRightShiftDown therefore still report them as held when
                // resumeShifts runs.
                sendScancode(42, 33024);
                sendScancode(54, 33024);
            }
        } else
        if(isLeftShiftDown())
        {
            if(!isCapsLockCachedOrIdle())
                sendScancode(42, 33024);
        } else
        if(isRightShiftDown())
        {
            if(!isCapsLockCachedOrIdle())
                sendScancode(54, 33024);
        } else
        if(isCapsLockCachedOrIdle())
            sendScancode(42, 256);
    }

    /**
     * Undoes suspendShifts after an extended key is released by taking the same branch from the
     * same checks. Shifts released there are pressed again with flag 256, and the extended Left
     * Shift pressed there (when no Shift was held) is released with 33024. The events pair up only
     * if the counters and isCapsLockCachedOrIdle() give the same answers at both calls.
     */
    private void resumeShifts()
        throws RdplibException, InterruptedException
    {
        if(isLeftShiftDown() && isRightShiftDown())
        {
            if(!isCapsLockCachedOrIdle())
            {
                // Re-presses in the reverse order of suspendShifts: right (54) first, then left
                // (42).
                sendScancode(54, 256);
                sendScancode(42, 256);
            }
        } else
        if(isLeftShiftDown())
        {
            if(!isCapsLockCachedOrIdle())
                sendScancode(42, 256);
        } else
        if(isRightShiftDown())
        {
            if(!isCapsLockCachedOrIdle())
                sendScancode(54, 256);
        } else
        if(isCapsLockCachedOrIdle())
            sendScancode(42, 33024);
    }

    // ===== Extended key handling =====
    // These methods call suspendShifts before the key press and resumeShifts after
    // the release.

    public final void setInsert(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            // Suspending first means that, while this key is held, any Shift the caller holds is
            // released and, in the no-Shift case, the extended Left Shift is held instead.
            suspendShifts();
            // setKeypad0 sends the same 82 with flag 0, so only the 0x0100 flag tells these apart.
            // The other extended keys below pair with keypad setters the same way, e.g. setHome
            // and setKeypad7 both use 71, and setLeft and setKeypad4 both use 75.
            sendScancode(82, 256);
        } else
        {
            // The key-up goes out before resumeShifts, so a restored Shift is pressed again only
            // after the extended key has been released.
            sendScancode(82, 33024);
            resumeShifts();
        }
    }

    /**
     * Delete sends 83, the scancode setKeypadDecimal sends without a flag. In the same way, End,
     * Up, Down, PageUp, PageDown and Right pair with Keypad1, Keypad8, Keypad2, Keypad9, Keypad3
     * and Keypad6.
     */
    public final void setDelete(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            suspendShifts();
            sendScancode(83, 256);
        } else
        {
            sendScancode(83, 33024);
            resumeShifts();
        }
    }

    public final void setLeft(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            suspendShifts();
            sendScancode(75, 256);
        } else
        {
            sendScancode(75, 33024);
            resumeShifts();
        }
    }

    public final void setHome(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            suspendShifts();
            sendScancode(71, 256);
        } else
        {
            sendScancode(71, 33024);
            resumeShifts();
        }
    }

    public final void setEnd(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            suspendShifts();
            sendScancode(79, 256);
        } else
        {
            sendScancode(79, 33024);
            resumeShifts();
        }
    }

    public final void setUp(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            suspendShifts();
            sendScancode(72, 256);
        } else
        {
            sendScancode(72, 33024);
            resumeShifts();
        }
    }

    public final void setDown(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            suspendShifts();
            sendScancode(80, 256);
        } else
        {
            sendScancode(80, 33024);
            resumeShifts();
        }
    }

    public final void setPageUp(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            suspendShifts();
            sendScancode(73, 256);
        } else
        {
            sendScancode(73, 33024);
            resumeShifts();
        }
    }

    public final void setPageDown(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            suspendShifts();
            sendScancode(81, 256);
        } else
        {
            sendScancode(81, 33024);
            resumeShifts();
        }
    }

    public final void setRight(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            suspendShifts();
            sendScancode(77, 256);
        } else
        {
            sendScancode(77, 33024);
            resumeShifts();
        }
    }

    /**
     * Num Lock key (scancode 0x45).
     * Mirrors setCapsLock, flipping the engine's tracked Num Lock state instead.
     */
    public final void setNumLock(boolean pressed, boolean skipToggle) throws RdplibException, InterruptedException
    {
        // Follows the same pattern as setCapsLock with scancode 69, but the flip negates the
        // engine's closing flag, and again only the key-down flips it.
        if(pressed)
        {
            sendScancode(69, 0);
            if(!skipToggle)
            {
                RdpClientEngine engine = (RdpClientEngine)sessionRef.get();
                // As in setCapsLock, a null engine skips the flip after the key-down has already
                // been sent.
                if(engine != null)
                    engine.closing = engine.closing == false ? true : false;
            }
        } else
        {
            sendScancode(69, 32768);
        }
    }

    public final void setKeypad7(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(71, 0);
        else
            sendScancode(71, 32768);
    }

    public final void setKeypad4(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(75, 0);
        else
            sendScancode(75, 32768);
    }

    public final void setKeypad1(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(79, 0);
        else
            sendScancode(79, 32768);
    }

    /**
     * Unlike suspendShifts, this method ignores isCapsLockCachedOrIdle() and sends nothing extra
     * when no Shift is held. Each held Shift is released with 33024 before the extended key-down
     * of 53.
     */
    public final void setNumpadDivide(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
        {
            // Shift state is read separately on press and on release. A Shift pressed or released
            // while this key is held changes what gets restored.
            if(isLeftShiftDown() && isRightShiftDown())
            {
                sendScancode(42, 33024);
                sendScancode(54, 33024);
            } else
            if(isLeftShiftDown())
                sendScancode(42, 33024);
            else
            if(isRightShiftDown())
                sendScancode(54, 33024);
            sendScancode(53, 256);
        } else
        {
            // The key-up goes first. Held Shifts are then pressed again with 256, right before
            // left when both are held, reversing the release order. The counters never change
            // here.
            sendScancode(53, 33024);
            if(isLeftShiftDown() && isRightShiftDown())
            {
                sendScancode(54, 256);
                sendScancode(42, 256);
            } else
            if(isLeftShiftDown())
                sendScancode(42, 256);
            else
            if(isRightShiftDown())
                sendScancode(54, 256);
        }
    }

    public final void setKeypad8(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(72, 0);
        else
            sendScancode(72, 32768);
    }

    /**
     * Keypad5's 76 has no extended counterpart among the navigation setters, unlike its neighbours
     * 75 and 77.
     */
    public final void setKeypad5(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(76, 0);
        else
            sendScancode(76, 32768);
    }

    public final void setKeypad2(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(80, 0);
        else
            sendScancode(80, 32768);
    }

    public final void setKeypad0(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(82, 0);
        else
            sendScancode(82, 32768);
    }

    /**
     * Keypad asterisk sends 55 without flags, while setPrintScreen sends the same 55 with the
     * extended flag.
     */
    public final void setKeypadAsterisk(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(55, 0);
        else
            sendScancode(55, 32768);
    }

    public final void setKeypad9(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(73, 0);
        else
            sendScancode(73, 32768);
    }

    public final void setKeypad6(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(77, 0);
        else
            sendScancode(77, 32768);
    }

    public final void setKeypad3(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(81, 0);
        else
            sendScancode(81, 32768);
    }

    public final void setKeypadDecimal(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(83, 0);
        else
            sendScancode(83, 32768);
    }

    /**
     * Keypad minus (74) and plus (78) fall between keypad digits in scancode order: 74 follows
     * Keypad9's 73, and 78 follows Keypad6's 77.
     */
    public final void setKeypadMinus(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(74, 0);
        else
            sendScancode(74, 32768);
    }

    public final void setKeypadPlus(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(78, 0);
        else
            sendScancode(78, 32768);
    }

    /**
     * Works like a plain setter except that both directions carry the extended flag: 256 on press
     * and 33024 on release.
     */
    public final void setKeypadEnter(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(28, 256);
        else
            sendScancode(28, 33024);
    }

    public final void setEscape(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(1, 0);
        else
            sendScancode(1, 32768);
    }

    /**
     * F1 through F10 send consecutive scancodes 59 to 68, while F11 and F12 jump to 87 and 88.
     */
    public final void setF1(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(59, 0);
        else
            sendScancode(59, 32768);
    }

    public final void setF2(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(60, 0);
        else
            sendScancode(60, 32768);
    }

    public final void setF3(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(61, 0);
        else
            sendScancode(61, 32768);
    }

    public final void setF4(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(62, 0);
        else
            sendScancode(62, 32768);
    }

    public final void setF5(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(63, 0);
        else
            sendScancode(63, 32768);
    }

    public final void setF6(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(64, 0);
        else
            sendScancode(64, 32768);
    }

    public final void setF7(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(65, 0);
        else
            sendScancode(65, 32768);
    }

    public final void setF8(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(66, 0);
        else
            sendScancode(66, 32768);
    }

    public final void setF9(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(67, 0);
        else
            sendScancode(67, 32768);
    }

    public final void setF10(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(68, 0);
        else
            sendScancode(68, 32768);
    }

    public final void setF11(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(87, 0);
        else
            sendScancode(87, 32768);
    }

    public final void setF12(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(88, 0);
        else
            sendScancode(88, 32768);
    }

    /**
     * Print Screen key: with Alt held sends SysRq (0x54), with Ctrl and Shift held
     * sends only the extended 0x37, otherwise sends extended 0x2A followed by extended 0x37.
     */
    public final void setPrintScreen(boolean pressed) throws RdplibException, InterruptedException
    {
        // The outer test is true unless some Ctrl and some Shift are both held. With Left Ctrl and
        // Right Shift held it is false, and only extended 55 goes out. With only a Ctrl held it is
        // true, and the Alt check decides.
        if(pressed)
        {
            if(!isLeftCtrlDown() && !isRightCtrlDown() || !isLeftShiftDown() && !isRightShiftDown())
            {
                // With no Alt held, the key-down is extended 42 followed by extended 55. With
                // either Alt held, it is extended 84 alone.
                if(!isLeftAltDown() && !isRightAltDown())
                {
                    sendScancode(42, 256);
                    sendScancode(55, 256);
                } else
                {
                    sendScancode(84, 256);
                }
            } else
            {
                sendScancode(55, 256);
            }
        } else
        if(!isLeftCtrlDown() && !isRightCtrlDown() || !isLeftShiftDown() && !isRightShiftDown())
        {
            if(!isLeftAltDown() && !isRightAltDown())
            {
                // The release reads modifier state again and sends extended 55 then extended 42,
                // the reverse of the press. The codes released follow the modifiers held at
                // release time, not at press time.
                sendScancode(55, 33024);
                sendScancode(42, 33024);
            } else
            {
                sendScancode(84, 33024);
            }
        } else
        {
            sendScancode(55, 33024);
        }
    }

    public final void setScrollLock(boolean pressed) throws RdplibException, InterruptedException
    {
        // Scroll Lock sends 70 with flag 0. sendPause reuses 70 with the extended flag for its
        // Ctrl variant.
        if(pressed)
            sendScancode(70, 0);
        else
            sendScancode(70, 32768);
    }

    /**
     * Sends Pause; with Ctrl held, sends Break (extended scancode 0x46) instead.
     */
    public final void sendPause()
        throws RdplibException, InterruptedException
    {
        // Press and release both happen within this one call, so there is no separate release
        // method. With either Ctrl held, it taps extended 70 (256, then 33024).
        if(isLeftCtrlDown() || isRightCtrlDown())
        {
            sendScancode(70, 256);
            sendScancode(70, 33024);
        } else
        {
            // Otherwise it sends four events: 29 with flags 512, 69 with 0, 29 with 33280 (512 +
            // 32768), and 69 with 32768. Each scancode thus gets a press and a release,
            // interleaved in that order.
            sendScancode(29, 512);
            sendScancode(69, 0);
            sendScancode(29, 33280);
            sendScancode(69, 32768);
        }
    }

    /**
     * Both Windows keys always carry the extended flag, 91 for left and 92 for right. They keep no
     * counter, so every press sends a key-down.
     */
    public final void setLeftWin(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(91, 256);
        else
            sendScancode(91, 33024);
    }

    public final void setRightWin(boolean pressed) throws RdplibException, InterruptedException
    {
        if(pressed)
            sendScancode(92, 256);
        else
            sendScancode(92, 33024);
    }

    /**
     * Sends a key without modifiers.
     *
     * On key press, caches the engine's tracked Caps Lock state; when it is off,
     * Caps Lock is tapped before the key-down and tapped again after the key-up.
     */
    public final void sendKey(int keyCode, boolean isDown)
        throws RdplibException, InterruptedException
    {
        // Trace with reconnectPending false: the press caches false, and the Caps Lock tap flips
        // the flag to true before the key goes down. On release, capsLockCached is still false, so
        // a second tap after the key-up flips the flag back to false. With reconnectPending true,
        // no taps are sent.
        if(isDown)
        {
            RdpClientEngine engine = (RdpClientEngine)sessionRef.get();
            // A missing engine counts as false. The taps are still sent, though setCapsLock then
            // has no flag to flip.
            capsLockCached = engine != null ? engine.reconnectPending : false;
            if(!capsLockCached)
            {
                setCapsLock(true, false);
                setCapsLock(false, false);
            }
        }
        // sendKey passes an empty modifier mask, so between the taps only the key's scancode goes
        // out, with flags 0 or 32768.
        sendKeyWithModifiers(keyCode, 0, isDown);
        // The release uses the cached value rather than a fresh read, because the press-side tap
        // has already changed reconnectPending. A second sendKey press before this release
        // overwrites the cache.
        if(!isDown && !capsLockCached)
        {
            setCapsLock(true, false);
            setCapsLock(false, false);
        }
    }

    /**
     * Sends a key event with modifier keys applied.
     *
     * modifiers is a bitmask:
     *   0x01 - Left Shift
     *   0x08 - Right Shift
     *   0x02 - Left Ctrl
     *   0x10 - Left Alt
     *   0x04 - Left Alt
     *   0x20 - Right Alt
     *
     * On press: the modifier keys are pressed, then the main key is pressed, then the
     * modifier keys are released again. On release only the main key release is sent.
     */
    public final void sendKeyWithModifiers(int keyCode, int modifiers, boolean isDown)
        throws RdplibException, InterruptedException
    {
        // Modifiers go through the counting setters. A modifier the caller already holds only has
        // its counter raised, with no extra key-down or key-up.
        if(isDown)
        {
            if((modifiers & 1) != 0)
                setLeftShift(true);
            if((modifiers & 8) != 0)
                setRightShift(true);
            if((modifiers & 2) != 0)
                setLeftCtrl(true);
            if((modifiers & 0x10) != 0)
                setLeftAlt(true);
            if((modifiers & 4) != 0)
                setLeftAlt(true);
            if((modifiers & 0x20) != 0)
                setRightAlt(true);
        }
        // The main key is always sent with flags 0 or 32768, never the extended flag. Extended
        // keys go through their own setters instead.
        if(isDown)
            sendScancode(keyCode, 0);
        else
            sendScancode(keyCode, 32768);
        // Modifiers are released right after the key-down, in the order they were pressed. For
        // example, mask 0x09 presses Left then Right Shift, sends the key-down, then releases Left
        // then Right. A later release call with the same mask sends only the key-up.
        if(isDown)
        {
            if((modifiers & 1) != 0)
                setLeftShift(false);
            if((modifiers & 8) != 0)
                setRightShift(false);
            if((modifiers & 2) != 0)
                setLeftCtrl(false);
            if((modifiers & 0x10) != 0)
                setLeftAlt(false);
            if((modifiers & 4) != 0)
                setLeftAlt(false);
            if((modifiers & 0x20) != 0)
                setRightAlt(false);
        }
    }

    // ===== Modifier state tracking =====
    final boolean isAnyModifierDown()
    {
        // Package-private check that returns true when any of the six counters is above 0. Right
        // Ctrl counts here even though no modifier mask bit sets it.
        return isLeftShiftDown() || isRightShiftDown() || isLeftCtrlDown() || isRightCtrlDown() || isLeftAltDown() || isRightAltDown();
    }

    private boolean isLeftShiftDown()
    {
        // Each of these helpers treats only a count above 0 as held, so a negative count left by
        // an unmatched release reads as not held.
        return leftShiftCount > 0;
    }

    private boolean isRightShiftDown()
    {
        return rightShiftCount > 0;
    }

    private boolean isLeftCtrlDown()
    {
        return leftCtrlCount > 0;
    }

    private boolean isRightCtrlDown()
    {
        return rightCtrlCount > 0;
    }

    private boolean isLeftAltDown()
    {
        return leftAltCount > 0;
    }

    private boolean isRightAltDown()
    {
        return rightAltCount > 0;
    }
}
