/*
 * Raw comparator that orders ServerInfo objects by delegating to their own compareWith.
 */
package unnamed;

import java.util.Comparator;

public final class ServerComparator implements Comparator
{
	@Override
	public final int compare(Object object1, Object object2)
	{
		return ((ServerInfo)object1).compareWith((ServerInfo)object2);
	}
}
