package unnamed;

import com.fenreto.android.rdpclient.trial.SessionView;

/**
 * Moves the pointer to the touched point (view coordinates) before a touchscreen click. In mouse
 * mode the pointer stays where it is, so clicks land at the pointer.
 */
public final class TouchscreenMouseListener implements PointerMoveListener {
	private SessionView view;

	public TouchscreenMouseListener(SessionView view) {
		this.view = view;
	}

	@Override
	public final void onPointerMove(float x, float y) {
		if (this.view.isMouseModeActive())
			return;
		RdpClientEngine engine = this.view.rdpEngineRef != null ? this.view.rdpEngineRef.get() : null;
		if (engine != null)
			engine.sendMouseEvent(Math.round(x), Math.round(y));
	}
}
