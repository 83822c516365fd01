package unnamed;

/**
 * Body of a directory change notification request: watch the whole tree, and which changes.
 */
public final class NotifyChangeRequest
{
    boolean watchTree;
    int completionFilter;
}
