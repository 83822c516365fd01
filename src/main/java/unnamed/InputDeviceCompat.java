/*
 * Calls InputDevice methods through reflection, looking each Method up once in the static block.
 * Each getter takes the device as a plain Object, invokes the stored Method on it, and returns a
 * fallback when the lookup failed.
 */
package unnamed;

import android.view.InputDevice;
import android.view.KeyCharacterMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InputDeviceCompat {

    private static Method keyCharacterMapMethod = null;
    private static Method keyboardTypeMethod = null;
    private static Method nameMethod = null;

	static {
    	try {
			// getSources is looked up only as a probe: if it is missing, the exception skips all
			// three assignments below, so every getter returns its fallback.
			InputDevice.class.getMethod("getSources");
	    	keyCharacterMapMethod = InputDevice.class.getMethod("getKeyCharacterMap");
	    	keyboardTypeMethod = InputDevice.class.getMethod("getKeyboardType");
	    	nameMethod = InputDevice.class.getMethod("getName");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns null when the lookup failed.
     */
    public static KeyCharacterMap getKeyCharacterMap(Object inputDevice) throws IllegalAccessException, InvocationTargetException {
    	KeyCharacterMap result = null;
    	
    	if (keyCharacterMapMethod != null) {
    		result = (KeyCharacterMap) keyCharacterMapMethod.invoke(inputDevice);
    	}
    	
    	return result;
    }

    /**
     * Falls back to KEYBOARD_TYPE_NONE; otherwise the boxed Integer from invoke is unboxed.
     */
    public static int getKeyboardType(Object inputDevice) throws IllegalAccessException, InvocationTargetException {
    	int result = InputDevice.KEYBOARD_TYPE_NONE;
    	
    	if (keyboardTypeMethod != null) {
    		result = (Integer) keyboardTypeMethod.invoke(inputDevice);
    	}
    	
    	return result;
    }

    /**
     * Returns null when the lookup failed.
     */
    public static String getName(Object inputDevice) throws IllegalAccessException, InvocationTargetException {
    	String result = null;
    	
    	if (nameMethod != null) {
    		result = (String) nameMethod.invoke(inputDevice);
    	}
    	
    	return result;
    }

}
