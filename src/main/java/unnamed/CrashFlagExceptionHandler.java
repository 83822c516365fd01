/*
 * Records a flag in private preferences when a thread dies from an uncaught exception, then passes
 * the exception on to the handler it wraps.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class CrashFlagExceptionHandler
	implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	
	public CrashFlagExceptionHandler(
		Thread.UncaughtExceptionHandler defaultHandler,
		Context context)
	{
		this.defaultHandler = defaultHandler;
		this.context = context;
	}
	
	@Override
	public final void uncaughtException(Thread thread, Throwable exception)
	{
		try
		{
			SharedPreferences.Editor editor =
			context.getSharedPreferences(
			"com.fenreto.androidrdpclient.preferences.application", Context.MODE_PRIVATE).edit();
			editor.putBoolean("unchaughtExceptionDetected", true);
			// commit writes synchronously, so the flag is stored before the process goes down; the
			// finally block still delegates if the write throws.
			editor.commit();
		}
		finally
		{
			defaultHandler.uncaughtException(thread, exception);
		}
	}
}
