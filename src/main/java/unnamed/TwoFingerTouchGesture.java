/*
 * Maps the TouchGestureDetector callbacks of a two-finger gesture onto the right button of the
 * session view's touchscreen mouse buttons. The possible single click and possible long press only
 * place the pointer at the inherited down point. The decided single click and long press press the
 * button, and onInitial releases it. Every callback prints and swallows exceptions, so an error
 * from the button object never escapes into gesture handling.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionView;

/**
 * Turns two-finger gestures into right button clicks and drags, at the second finger.
 */
public final class TwoFingerTouchGesture extends TouchGestureDetector {
    private SessionView view;

    public TwoFingerTouchGesture(SessionView view, int threshold) {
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
            SessionView.getTouchscreenMouseButtons(this.view).updateRightButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Presses the right button where the pointer already is; no move comes first.
     */
    @Override
    final void onPossibleDoubleClick() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateRightButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releasing, moving to the anchor point and pressing again makes the second click land at the
     * anchor, with the button held down until onInitial.
     */
    @Override
    final void onDoubleClick() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateRightButton(false);
            SessionView.getTouchscreenMouseButtons(this.view).notifyMove(this.anchorX, this.anchorY);
            SessionView.getTouchscreenMouseButtons(this.view).updateRightButton(true);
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
            SessionView.getTouchscreenMouseButtons(this.view).updateRightButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final void onInitial() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateRightButton(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
