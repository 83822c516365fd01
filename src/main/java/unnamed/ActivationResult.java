package unnamed;

public final class ActivationResult
{
    public boolean activated;
    public String message;

    public ActivationResult() {}

    public ActivationResult(boolean activated, String message)
    {
        this.activated = activated;
        this.message = message;
    }
}
