/*
 * Reads KeyEvent.getDevice and getSource through reflection, each looked up in its own try block,
 * so one failed lookup leaves only that getter on its fallback.
 */
package unnamed;

import android.view.InputDevice;
import android.view.KeyEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class KeyEventDeviceCompat {

    private static Method getDeviceMethod = null;
    private static Method getSourceMethod = null;

	static {
    	try {
    		getDeviceMethod = KeyEvent.class.getMethod("getDevice");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		getSourceMethod = KeyEvent.class.getMethod("getSource");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns the device as a plain Object, ready for InputDeviceCompat's getters; null when the
     * lookup failed.
     */
    public static Object getDevice(KeyEvent keyEvent) throws IllegalAccessException, InvocationTargetException {
    	Object result = null;
    	
    	if (getDeviceMethod != null) {
    		result = getDeviceMethod.invoke(keyEvent);
    	}
    	
    	return result;
    }

    /**
     * Falls back to SOURCE_UNKNOWN, so a comparison against SOURCE_MOUSE, as in RdpKeyHandler, is
     * false.
     */
    public static int getSource(KeyEvent keyEvent) throws IllegalAccessException, InvocationTargetException {
    	int result = InputDevice.SOURCE_UNKNOWN;
    	
    	if (getSourceMethod != null) {
    		result = (Integer) getSourceMethod.invoke(keyEvent);
    	}
    	
    	return result;
    }

}
