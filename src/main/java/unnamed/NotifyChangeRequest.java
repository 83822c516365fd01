package unnamed;

/**
 * Body of a directory change notification request.
 */
public final class NotifyChangeRequest
{
}
