package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Called by authenticate() after repeated challenges; throwing from it aborts authentication.
 */
public interface ConnectionFailureCallback
{
	void onConnectionFailure() throws RdplibException;
}
