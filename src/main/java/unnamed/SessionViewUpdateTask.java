/*
 * Turns touch gestures detected by TouchGestureDetector into touchscreen mouse actions on the
 * session view. Tentative clicks and long presses move the pointer to the touch-down point, a
 * click presses the left button, a long press presses the right one, and onInitial releases both.
 * Each call catches and prints its own exception, so an Exception never leaves the callback.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionView;

public final class SessionViewUpdateTask extends TouchGestureDetector {
    private SessionView view;

    /**
     * threshold is handed straight to TouchGestureDetector.
     */
    public SessionViewUpdateTask(SessionView view, int threshold) {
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
            SessionView.getTouchscreenMouseButtons(this.view).updateLeftButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final void onPossibleDoubleClick() {
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateLeftButton(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    final void onDoubleClick() {
        // Releases the left button, moves to the anchor point and presses again, so the second
        // press of a double click lands at anchorX, anchorY.
        try {
            SessionView.getTouchscreenMouseButtons(this.view).updateLeftButton(false);
            SessionView.getTouchscreenMouseButtons(this.view).notifyMove(this.anchorX, this.anchorY);
            SessionView.getTouchscreenMouseButtons(this.view).updateLeftButton(true);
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
            SessionView.getTouchscreenMouseButtons(this.view).updateLeftButton(false);
            SessionView.getTouchscreenMouseButtons(this.view).updateRightButton(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
