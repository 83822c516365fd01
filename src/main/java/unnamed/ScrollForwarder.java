/*
 * Forwards pointer moves to the view's RDP engine as mouse events, rounding the float coordinates
 * to ints, so 10.5 becomes 11.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionViewApiLevel14;

public final class ScrollForwarder implements PointerMoveListener {

	private SessionViewApiLevel14 view;
	
	public ScrollForwarder(SessionViewApiLevel14 view) {
		
		this.view = view;
	}
	
	@Override
	public final void onPointerMove(float x, float y) {

		// The reference can yield null; the move is then dropped without error.
		RdpClientEngine engine = this.view.rdpEngineRef.get();
		
		if (engine != null) {
			engine.sendMouseEvent(Math.round(x), Math.round(y));
		}
	}
}
