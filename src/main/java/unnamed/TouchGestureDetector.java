/*
 * Recognises click, double click, long press and drag from touchDown and touchUp calls, running a
 * subclass callback on entry to each state. Timeouts are posted as message 0 on a Handler that
 * GestureTimerHandler turns into the timed transitions. setState first removes any pending timer
 * message, so only the timer armed by the latest state can fire.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.fenreto.android.rdpclient.trial.App;

public abstract class TouchGestureDetector {
	public boolean dragEnabled = true, longPressEnabled = true;
	TouchState state = TouchState.INITIAL;
	
	abstract void onPossibleSingleClick();
	abstract void onSingleClick();

	abstract void onPossibleDoubleClick();
	abstract void onDoubleClick();

	abstract void onPossibleLongPress();
	abstract void onLongPress();

	abstract void onInitial();

	private float touchX = 0, touchY = 0;
	private final int slopSquared;
	
	/**
	 * The Handler is created on the constructing thread, so that thread needs a Looper, and the
	 * timer transitions run on it.
	 */
	public TouchGestureDetector(int touchSlop) {
		this.slopSquared = touchSlop * touchSlop;
		timer = new GestureTimerHandler(this);
	}

	
	public final boolean isDragging() { return this.state==TouchState.DRAGGING; }
	public final boolean isPossibleDoubleClick() {return this.state==TouchState.POSSIBLE_DOUBLE_CLICK; }

    float downX = 0, downY = 0, anchorX = 0, anchorY = 0;
    private final Handler timer;

    
	public final void setState(TouchState newState) {
		if (App.debugLogging) Log.v("FenretoRDPClient", "state transition from "+this.state+" to "+newState);
		if (App.debugLogging) Log.v("FenretoRDPClient", "cancelTimer()");
		timer.removeMessages(0);
		this.state = newState;
		switch(this.state) {

		case INITIAL:
			onInitial();
			break;
		case POSSIBLE_SINGLE_CLICK:
			onPossibleSingleClick();
			startTimer(200);
			break;
		case SINGLE_CLICK:
			// Finished gestures post a zero-delay message, so the handler returns to INITIAL on
			// its next turn, after this callback has run.
			startTimer(0);
			onSingleClick();
			break;
		case POSSIBLE_DOUBLE_CLICK:
			/* stay at the first touch point if the second touch is within the slop */
			if ((touchX - downX) * (touchX - downX) + (touchY - downY) * (touchY - downY) <= slopSquared) {
		        anchorX = downX;
		        anchorY = downY;
		    } else {
		    	anchorX = touchX;
		    	anchorY = touchY;
		    }
			startTimer(200);
			onPossibleDoubleClick();
			break;
		case POSSIBLE_LONG_PRESS:
			onPossibleLongPress();
			startTimer(800);
			break;
		case LONG_PRESS:
			startTimer(0);
			onLongPress();
			break;
		case DOUBLE_CLICK:
			startTimer(0);
			onDoubleClick();
			break;

			
		case RECEIVED_TOUCH_DOWN:
			this.downX = touchX;
			this.downY = touchY;
			startTimer(200);
			break;
		}
	}


	public final void touchDown(float x, float y) {
		this.touchX = x;
		this.touchY = y;
		// A touch in any other state only updates the stored position.
		switch (this.state) {
		case INITIAL:
			setState(TouchState.RECEIVED_TOUCH_DOWN);
			break;
		case POSSIBLE_SINGLE_CLICK:
			setState(TouchState.POSSIBLE_DOUBLE_CLICK);
			break;
		}
	}
	

	public final void touchUp() {
		switch (this.state) {
		case RECEIVED_TOUCH_DOWN:
			setState(TouchState.POSSIBLE_SINGLE_CLICK);
			break;
		case POSSIBLE_DOUBLE_CLICK:
			setState(TouchState.DOUBLE_CLICK);
			break;
		case DRAGGING:
		case POSSIBLE_LONG_PRESS:
			setState(TouchState.INITIAL);
			break;
		}
	}


    private void startTimer(int interval) {
        if (App.debugLogging) Log.v("FenretoRDPClient", "startTimer: interval= " + interval);
        if (interval == 0) {
            timer.sendEmptyMessage(0);
        } else {
            timer.sendEmptyMessageDelayed(0, interval);
        }
    }	
    
    
}
