/*
 * Holds process-wide debug settings; when debugEnabled is set, ProtocolThread and
 * ServerRedirectRunnable print trace lines to standard output.
 */
package unnamed;

public final class DebugConfig {
  public static boolean debugEnabled = false;
  public static Rc4AlgorithmFactory debugLogger = null;
}
