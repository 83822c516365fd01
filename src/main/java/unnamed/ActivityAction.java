/*
 * A serializable callback that performs one action on a given Android activity.
 */
package unnamed;

import android.app.Activity;

import java.io.Serializable;

public interface ActivityAction extends Serializable {
    void run(Activity activity);
}
