/*
 * Extends the API level 12 session view so that events from a mouse source with a finger or mouse
 * tool type go to a MouseEventHandler instead of the normal touch path. That handler comes from
 * setPhysicalMouseMouseEmulator; until it is set, such events are still consumed but dropped.
 */
package com.fenreto.android.rdpclient.trial;

import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import unnamed.MotionEventHelper;
import unnamed.MouseEventHandler;
import unnamed.ScrollForwarder;

public class SessionViewApiLevel14 extends SessionViewApiLevel12 {
    /**
     * Null until setPhysicalMouseMouseEmulator is called.
     */
    private MouseEventHandler mouseEmulator;

    public SessionViewApiLevel14(SessionActivity activity) {
        super(activity);
    }

    /**
     * Also gives the handler a ScrollForwarder wrapping this view, so the handler can report back
     * to the view.
     */
    void setPhysicalMouseMouseEmulator(MouseEventHandler physicalMouseMouseEmulator) {
        mouseEmulator = physicalMouseMouseEmulator;
        mouseEmulator.listener = new ScrollForwarder(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (App.debugLogging) {
            Log.v("FenretoRDPClient", "SessionViewApiLevel14.onTouchEvent: event=" + event.toString());
        }
        try {
            int source = event.getSource();
            // Compared with exact equality to SOURCE_MOUSE; other sources and other tool types
            // fall through to the superclass.
            if (source == InputDevice.SOURCE_MOUSE) {
                int toolType = MotionEventHelper.getToolType(event);
                switch (toolType) {
                    case MotionEvent.TOOL_TYPE_FINGER:
                    case MotionEvent.TOOL_TYPE_MOUSE:
                        this.requestFocus();
                        if (mouseEmulator != null) {
                            mouseEmulator.handleMotionEvent(event);
                        }
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onTouchEvent(event);
    }
}
