/*
 * Holds the servers screen's running tasks, each cleared by its task on completion, and the
 * selected server.
 */
package unnamed;

public final class ServersTasks {
   public ServerConnectTask connectTask;
   public ServerRemoveTask removeTask;
   public RdpFileImportTask importTask;
   public RdpFileLoadTask loadTask;
   public ServerInfo selected;
}
