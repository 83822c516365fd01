/*
 * Passes a new zoom to the session view by storing it as sensitivityScale and then calling
 * SessionView.refreshPointerSensitivity on that view.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionView;

public final class ZoomListener {
    private SessionView sessionView;

    public ZoomListener(SessionView sessionView) {
        this.sessionView = sessionView;
    }

    public final void setScale(double scale) {
        sessionView.sensitivityScale = scale;
        SessionView.refreshPointerSensitivity(this.sessionView);
    }
}
