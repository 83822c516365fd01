package unnamed;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.fenreto.rdplib.RdplibException;

import java.lang.reflect.InvocationTargetException;

public final class RdpKeyHandler extends MouseButtonsController {
	
	public final boolean handleKeyEvent(KeyEvent event, boolean down) throws RdplibException, IllegalAccessException, InterruptedException, InvocationTargetException {
    	switch (event.getKeyCode()) {
    	case KeyEvent.KEYCODE_BACK: // Right mouse button
    		// Only interpret it as a right mouse button if it comes from a mouse
    		if (InputDevice.SOURCE_MOUSE == KeyEventDeviceCompat.getSource(event)) {
    			updateRightButton(down);
    			return true;
    		}
    		break;
    		
    	case KeyEvent.KEYCODE_DPAD_CENTER: // Left mouse button
    		updateLeftButton(down);
    		return true;
    		
    	case KeyEvent.KEYCODE_MENU: // Middle mouse button
    		// Only interpret it as a middle mouse button if it comes from a mouse
    		if (InputDevice.SOURCE_MOUSE == KeyEventDeviceCompat.getSource(event)) {
    			updateMiddleButton(down);
    			return true;
    		}
    		break;
    	}
    	
    	return false;
	}

}
