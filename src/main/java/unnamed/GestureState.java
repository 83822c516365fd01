/*
 * Three gesture states, which EnumSwitchMaps numbers 1 to 3 in declaration order.
 */
package unnamed;

public enum GestureState {
	INITIAL,
	V_SCROLL,
	H_SCROLL	
}
