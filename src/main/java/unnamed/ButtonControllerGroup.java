/*
 * Groups mouse button controllers that share one engine. The engine is held weakly, so the group
 * does not keep it alive, and addController points each controller back at this group.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class ButtonControllerGroup
{
  final WeakReference engineRef;
  Set controllers = new HashSet();

  public ButtonControllerGroup(RdpClientEngine engine)
  {
    this.engineRef = new WeakReference(engine);
  }

  public final void addController(MouseButtonsController controller)
  {
    controller.group = this;
    this.controllers.add(controller);
  }
}
