/*
 * Raw HashMap that ServerConfigImporter fills with Gateway objects keyed by address.
 */
package unnamed;

import java.util.HashMap;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class GatewayMap extends HashMap {

}
