/*
 * Builds lookup tables that give each constant of GestureState, GestureType and ScrollMode a small
 * positive case number, so code can switch on these enums by indexing a table with ordinal(). Each
 * array is sized to its enum's constant count and is filled once, in the static initializer,
 * before any read. Entries never assigned stay 0. Each assignment has its own try, so a
 * NoSuchFieldError on one constant leaves the rest of the table filled.
 */
package unnamed;

public final class EnumSwitchMaps {
	
	/**
	 * Indexed by GestureState ordinal. For example, V_SCROLL has ordinal 1, so
	 * gestureStateOrdinals[1] holds 2.
	 */
	public static final int[] gestureStateOrdinals = new int[GestureState.values().length];
	public static final int[] gestureTypeOrdinals;
	public static final int[] scrollModeOrdinals;

	static {
	    try {
	        gestureStateOrdinals[GestureState.INITIAL.ordinal()] = 1;
	    } catch (NoSuchFieldError ignored) { }

	    try {
	        gestureStateOrdinals[GestureState.V_SCROLL.ordinal()] = 2;
	    } catch (NoSuchFieldError ignored) { }
	    
	    try {
	        gestureStateOrdinals[GestureState.H_SCROLL.ordinal()] = 3;
	    } catch (NoSuchFieldError ignored) { }

	    // The numbers follow declaration order starting at 1, so PINCH (ordinal 1) maps to 2 and
	    // H_SCROLL (ordinal 3) maps to 4.
	    gestureTypeOrdinals = new int[GestureType.values().length];
	    try {
	        gestureTypeOrdinals[GestureType.INITIAL.ordinal()] = 1;
	    } catch (NoSuchFieldError ignored) { }
	    
	    try {
	        gestureTypeOrdinals[GestureType.PINCH.ordinal()] = 2;
	    } catch (NoSuchFieldError ignored) { }
	    
	    try {
	        gestureTypeOrdinals[GestureType.V_SCROLL.ordinal()] = 3;
	    } catch (NoSuchFieldError ignored) { }

	    try {
	        gestureTypeOrdinals[GestureType.H_SCROLL.ordinal()] = 4;
	    } catch (NoSuchFieldError ignored) { }
	    
	    scrollModeOrdinals = new int[ScrollMode.values().length];
	    
	    try {
	    	scrollModeOrdinals[ScrollMode.INITIAL.ordinal()] = 1;
	    } catch (NoSuchFieldError ignored) { }
	    try {
	    	scrollModeOrdinals[ScrollMode.LOCAL_DESKTOP_SCROLL.ordinal()] = 2;
	    } catch (NoSuchFieldError ignored) { }
	}
}
