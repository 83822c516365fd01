package unnamed;

/**
 * Dispatcher whose createHandler returns a new NamedFileSystemDevice built from the inherited
 * label.
 */
public final class RpcRequestChannel extends NamedDispatcher
{
    public RpcRequestChannel(String name, String label)
    {
        super(name, label);
    }

    @Override
    protected final FileSystemDevice createHandler()
    {
        return new NamedFileSystemDevice(this.label);
    }
}
