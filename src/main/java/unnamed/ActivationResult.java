/*
 * Activation outcome; the empty constructor's defaults, failed false and message null, are what a
 * success returns.
 */
package unnamed;

public final class ActivationResult
{
    public boolean failed;
    public String message;

    public ActivationResult() {}

    public ActivationResult(boolean failed, String message)
    {
        this.failed = failed;
        this.message = message;
    }
}
