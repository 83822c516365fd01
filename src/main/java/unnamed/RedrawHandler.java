package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenreto.android.rdpclient.trial.SessionView;

/**
 * The session view's main-thread handler. Message 0 (queued by SessionView.requestRedraw every
 * 20 ms) applies a pending surface size and scroll inertia, draws the desktop, and queues the next
 * frame while the engine is alive. Runnables posted by the activity also run here.
 */
public final class RedrawHandler extends Handler {
	private SessionView view;

	public RedrawHandler(SessionView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	/**
	 * Frame messages carry this handler as their object, so that removeMessages(0, this) leaves the
	 * runnables posted here alone: they have what 0 too.
	 */
	@Override
	public final boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		if (msg.what == 0 && msg.getCallback() == null)
			msg.obj = this;
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			RdpClientEngine engine = this.view.rdpEngineRef != null ? this.view.rdpEngineRef.get() : null;
			if (engine == null || SessionView.getSessionActivity(this.view).isFinishing())
				break;
			if (SessionView.isSurfaceReady(this.view)) {
				this.view.flushPendingSurfaceSize();
				this.view.applyScrollInertia();
				if (engine.displayHandler != null)
					engine.displayHandler.flush();
			}
			// One frame chain only: a second requestRedraw (e.g. from surfaceCreated) joins it.
			removeMessages(0, this);
			this.view.requestRedraw();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
