/*
 * Turns local button presses from one input source into remote mouse button messages. Each
 * controller keeps its own left, middle and right state. When one of them changes, it ORs that
 * button across every controller in its group and sends the combined state through the group's
 * engine. Nothing is sent when the engine has been released or its input is disabled. Pointer
 * positions are only passed to the listener, if one is set.
 */
package unnamed;

import android.util.Log;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.rdplib.RdplibException;

import java.util.Set;

public class MouseButtonsController
{
  /**
   * Set by ButtonControllerGroup.addController. The update methods read it without a null check,
   * so a controller must be added to a group before any button change.
   */
  ButtonControllerGroup group;
  public boolean leftDown = false;
  private boolean middleDown = false;
  public PointerMoveListener listener = null;
  private boolean rightDown = false;

  protected final void notifyMove(float x, float y)
  {
    if (this.listener != null)
      this.listener.onPointerMove(x, y);
  }

  protected final void updateLeftButton(boolean down)
    throws RdplibException, InterruptedException
  {
    // Repeating the same state returns at once, so a message goes out only when this controller's
    // own state flips. Example: two sources both hold left and one releases; anyDown stays true,
    // so down is sent again.
    if (down != this.leftDown)
    {
      this.leftDown = down;
      ButtonControllerGroup controllerGroup = this.group;
      // a button counts as down while any controller of the group holds it
      boolean anyDown = false;
      for (MouseButtonsController controller : (Set<MouseButtonsController>) controllerGroup.controllers)
        anyDown = controller.leftDown | anyDown;
      // The engine is held weakly. Once it is gone, the local state still changes but nothing is
      // sent.
      RdpClientEngine engine = (RdpClientEngine)controllerGroup.engineRef.get();
      if (engine != null)
      {
        if (App.debugLogging)
          Log.v("ExampleRDPClient", "MouseButtonsController.updateLeftButton: left button is " + (anyDown ? "down" : "up"));
        if (engine.inputEnabled)
        {
          // Swapped buttons send the remote right button for the left one.
          if (!engine.swapMouseButtons)
            engine.session.sendLeftButton(anyDown);
          else
            engine.session.sendRightButton(anyDown);
        }
      }
    }
  }

  protected final void updateMiddleButton(boolean down)
    throws RdplibException, InterruptedException
  {
    if (down != this.middleDown)
    {
      this.middleDown = down;
      ButtonControllerGroup controllerGroup = this.group;
      boolean anyDown = false;
      for (MouseButtonsController controller : (Set<MouseButtonsController>) controllerGroup.controllers)
        anyDown = controller.middleDown | anyDown;
      RdpClientEngine engine = (RdpClientEngine)controllerGroup.engineRef.get();
      if (engine != null)
      {
        if (App.debugLogging)
          Log.v("ExampleRDPClient", "MouseButtonsController.updateMiddleButton: middle button is " + (anyDown ? "down" : "up"));
        if (engine.inputEnabled)
        {
          RdpLayer layer = engine.session;
          Point position = layer.cursor.getPosition();
          // Example: a press gives 32768 | 0x4000 = 49152, and a release gives 0x4000 = 16384.
          int flags = (anyDown ? 32768 : 0) | 0x4000;
          // The position comes from the layer's cursor, not from the event. A data block carries
          // x, y and flags in cellSize, cellCount and totalSize.
          if (layer.fastPathEnabled)
          {
            CacheCapability block = new CacheCapability();
            block.cellSize = position.x;
            block.totalSize = flags;
            block.cellCount = position.y;
            layer.sendDataBlock(block);
          }
          else
            layer.sendPdu(new ExtendedPduWrapper(position.x, position.y, flags));
        }
      }
    }
  }

  protected final void updateRightButton(boolean down)
    throws RdplibException, InterruptedException
  {
    if (down != this.rightDown)
    {
      this.rightDown = down;
      ButtonControllerGroup controllerGroup = this.group;
      boolean anyDown = false;
      for (MouseButtonsController controller : (Set<MouseButtonsController>) controllerGroup.controllers)
        anyDown = controller.rightDown | anyDown;
      RdpClientEngine engine = (RdpClientEngine)controllerGroup.engineRef.get();
      if (engine != null)
      {
        if (App.debugLogging)
          Log.v("ExampleRDPClient", "MouseButtonsController.updateRightButton: right button is " + (anyDown ? "down" : "up"));
        if (engine.inputEnabled)
        {
          // Swapped buttons send the remote left button for the right one, mirroring
          // updateLeftButton.
          if (!engine.swapMouseButtons)
            engine.session.sendRightButton(anyDown);
          else
            engine.session.sendLeftButton(anyDown);
        }
      }
    }
  }
}
