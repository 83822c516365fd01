/*
 * Maps each ConnectionState ordinal to a switch case number; only NEGOTIATION gets case 1, and all
 * other entries stay 0.
 */
package unnamed;

final class ConnectionStateSwitchMap {
  static final int[] $SwitchMap$unnamed$ConnectionState = new int[ConnectionState.values().length];

  static
  {
    try {
      $SwitchMap$unnamed$ConnectionState[ConnectionState.NEGOTIATION.ordinal()] = 1;
    } catch (NoSuchFieldError nosuchfielderror) {
    }
  }
}
