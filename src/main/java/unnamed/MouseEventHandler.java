/*
 * Maps a MotionEvent onto the inherited button state. On a press or release it reads the event's
 * button bits and updates left, right and middle. On every event it reports the position to the
 * move listener.
 */
package unnamed;

import android.view.MotionEvent;

import com.fenreto.rdplib.RdplibException;

import java.lang.reflect.InvocationTargetException;

public final class MouseEventHandler extends MouseButtonsController
{
    public final void handleMotionEvent(MotionEvent event)
            throws RdplibException, IllegalAccessException, InterruptedException,
            InvocationTargetException {
        float x = event.getX();
        float y = event.getY();
        // Masking with 0xFF drops the pointer index bits. Action 0 is a press and 1 a release; any
        // other action only moves the pointer.
        int action = event.getAction() & 0xFF;
        boolean pressed = action == 0;
        if (pressed || action == 1) {
            int buttonState = MotionEventHelper.getButtonState(event);
            boolean down = (buttonState & 0x1) != 0;
            boolean rightButton = (buttonState & 0x2) != 0;
            boolean middleButton = (buttonState & 0x4) != 0;
            // a press that reports no button at all counts as the left one
            updateLeftButton(down || (pressed && !rightButton && !middleButton));
            updateRightButton(rightButton);
            updateMiddleButton(middleButton);
        }
        notifyMove(x, y);
    }
}
