package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Called by authenticate() after repeated challenges, which then ends with what it throws or an
 * IOException.
 */
public interface ConnectionFailureCallback
{
	void onConnectionFailure() throws RdplibException;
}
