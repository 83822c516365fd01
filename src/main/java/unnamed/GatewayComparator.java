/*
 * Orders gateways by description, falling back to address when the descriptions are equal.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.Gateway;

import java.util.Comparator;

public final class GatewayComparator implements Comparator {
	
	@Override
	public final int compare(Object object1, Object object2) {
		Gateway gateway1 = (Gateway) object1;
		Gateway gateway2 = (Gateway) object2;
		int x = gateway1.description.compareTo(gateway2.description);
		// For example, two gateways both described "Office" are then ordered by address.
		return x == 0 ? gateway1.address.compareTo(gateway2.address) : x;
	}

};
