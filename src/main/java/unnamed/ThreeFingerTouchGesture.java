/*
 * Maps the TouchGestureDetector callbacks of a three-finger gesture onto the middle button of the
 * session view's touchscreen mouse buttons. The possible single click and possible long press only
 * move the pointer to the inherited down point. The decided callbacks press the button, and
 * onInitial releases it. Each callback catches and prints any exception, so a failure in the
 * button object never leaves the gesture handling.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionView;

/**
 * Turns three-finger taps into middle button clicks, at the third finger.
 */
public final class ThreeFingerTouchGesture extends TouchGestureDetector {
    private SessionView view;

    public ThreeFingerTouchGesture(SessionView view, int threshold) {
        super(threshold);
        this.view = view;
    }

    @Override
    final void onPossibleSingleClick() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).notifyMove(this.downX, this.downY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final void onSingleClick() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateMiddleButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Presses the middle button without moving the pointer first, unlike the possible single
     * click.
     */
    @Override
    final void onPossibleDoubleClick() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateMiddleButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Release, move to the anchor point, then press again: the second click of the pair lands at
     * the anchor, and the button stays down until onInitial releases it.
     */
    @Override
    final void onDoubleClick() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateMiddleButton(false);
            SessionView.getTouchscreenMouseButtons(this.view).notifyMove(this.anchorX, this.anchorY);
            SessionView.getTouchscreenMouseButtons(this.view).updateMiddleButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final void onPossibleLongPress() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).notifyMove(this.downX, this.downY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final void onLongPress() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateMiddleButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final void onInitial() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateMiddleButton(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
