package unnamed;

/**
 * The RemoteApp settings of a session: the program to start, its working directory and arguments,
 * the rail channel that starts it, and the values of the RAIL and window capability sets.
 */
public final class AudioOutput
{
	final String exeOrFile;
	final String workingDir;
	final String arguments;
	RailChannel railChannel;
	/**
	 * Cleared when the server's RAIL capability set lacks the flag the client asked for; set again
	 * by reset before each connection.
	 */
	boolean enabled = true;
	/**
	 * RailSupportLevel: TS_RAIL_LEVEL_SUPPORTED.
	 */
	int remoteAppFlags = 1;
	/**
	 * WndSupportLevel: TS_WINDOW_LEVEL_SUPPORTED.
	 */
	int barState = 1;
	/**
	 * NumIconCaches.
	 */
	int barFlags = 3;
	/**
	 * NumIconCacheEntries.
	 */
	int barOptions = 12;

	public AudioOutput(String exeOrFile, String workingDir, String arguments)
	{
		this.exeOrFile = exeOrFile;
		this.workingDir = workingDir;
		this.arguments = arguments;
	}

	final void reset()
	{
		this.enabled = true;
	}
}
