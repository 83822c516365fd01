/*
 * Reads the button state and tool type of a MotionEvent through reflection. The static block looks
 * each method up once. A failed lookup leaves its field null, and the matching getter then returns
 * 0.
 */
package unnamed;

import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MotionEventHelper
{
  private static Method getButtonStateMethod = null;
  private static Method getToolTypeMethod = null;

  /**
   * Each lookup has its own try block, so one missing method does not stop the others. Exceptions
   * are only printed.
   */
  static
  {
    try
    {
      MotionEvent.class.getMethod("getSource");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      MotionEvent.class.getMethod("getAxisValue", new Class[] { Integer.TYPE });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      getButtonStateMethod = MotionEvent.class.getMethod("getButtonState");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      getToolTypeMethod = MotionEvent.class.getMethod("getToolType", new Class[] { Integer.TYPE });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static int getButtonState(MotionEvent event)
    throws IllegalAccessException, InvocationTargetException
  {
    if (getButtonStateMethod != null)
      return ((Integer)getButtonStateMethod.invoke(event, new Object[0])).intValue();
    return 0;
  }

  public static int getToolType(MotionEvent event)
    throws IllegalAccessException, InvocationTargetException
  {
    // The tool type is read for pointer index 0, the first pointer of the event.
    if (getToolTypeMethod != null)
      return ((Integer)getToolTypeMethod.invoke(event, new Object[] { Integer.valueOf(0) })).intValue();
    return 0;
  }
}
