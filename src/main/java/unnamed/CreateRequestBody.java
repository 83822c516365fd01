/*
 * Plain holder for a length, a PacketElement payload and a boolean flag, with no behaviour of its
 * own.
 */
package unnamed;

public final class CreateRequestBody {
	int length;
	PacketElement data;
	boolean flag;
}
