/*
 * Two scroll modes, which EnumSwitchMaps numbers 1 and 2 in declaration order.
 */
package unnamed;

public enum ScrollMode {
	INITIAL,
	LOCAL_DESKTOP_SCROLL
}
