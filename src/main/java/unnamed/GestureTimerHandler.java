/*
 * Runs the timeouts that TouchGestureDetector posts as message 0 and turns each expiry into the
 * next gesture state. Waiting states move forward, finished gestures fall back to INITIAL, and
 * states with no case, such as INITIAL and DRAGGING, are left as they are.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenreto.android.rdpclient.trial.App;

final class GestureTimerHandler extends Handler {
	private TouchGestureDetector gesture;

	GestureTimerHandler(TouchGestureDetector gesture) {
		this.gesture = gesture;
	}
	
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
            /* Timer event */
            try {
            	if (App.debugLogging) Log.v("FenretoRDPClient", "onTimerEvent");
            	switch (gesture.state) {
            	case RECEIVED_TOUCH_DOWN:
            		gesture.setState(TouchState.POSSIBLE_LONG_PRESS);
            		break;
            	case SINGLE_CLICK:
            	case DOUBLE_CLICK:
            	case LONG_PRESS:
            		gesture.setState(TouchState.INITIAL);
            		break;
            	case POSSIBLE_DOUBLE_CLICK:
            		// If the second touch is still down when the timeout fires, it becomes a drag
            		// when dragging is enabled; otherwise the gesture is dropped.
            		if (gesture.dragEnabled) {
            			gesture.setState(TouchState.DRAGGING);
            			break;
            		}
            		gesture.setState(TouchState.INITIAL);
            		break;
            	case POSSIBLE_LONG_PRESS:
            		if (gesture.longPressEnabled) {
            			gesture.setState(TouchState.LONG_PRESS);
            			break;
            		}
            		gesture.setState(TouchState.INITIAL);
            		break;
            	case POSSIBLE_SINGLE_CLICK:
            		gesture.setState(TouchState.SINGLE_CLICK);
            		break;
            	default:
            		break;
            	}
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
            break;
		default:
			super.handleMessage(msg);
		}
	}
	
}
