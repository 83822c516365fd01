/*
 * Maps touch to the left mouse button: the first finger down presses it, lifting or a cancelled
 * gesture releases it, and moves and other actions are ignored.
 */
package unnamed;

import android.view.MotionEvent;

import com.fenreto.rdplib.RdplibException;

public final class MouseButtonHandler extends MouseButtonsController {

	public final void handleMotionEvent(MotionEvent event) throws RdplibException, InterruptedException {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			/* left mouse button press */
			updateLeftButton(true);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			/* left mouse button release */
			updateLeftButton(false);
			break;
		default:
			break;
		}
	}
}
