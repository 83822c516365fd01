/*
 * Shows the session toolbar again when automatic soft keyboard is enabled but the soft keyboard is
 * not currently visible; otherwise does nothing.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionKeepAliveRunnable implements Runnable {
    private ControlContext ctx;

    public SessionKeepAliveRunnable(ControlContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public final void run() {
        if (SessionActivity.isAutoSoftKeyboard(this.ctx.activity) && !SessionActivity.getToolbarController(this.ctx.activity).isSoftKeyboardVisible()) {
            SessionActivity.getToolbarController(this.ctx.activity).show();
        }

    }
}
