/*
 * CreateDynVcReqPdu finds a factory by upper-cased channel name and calls createChannel once per
 * accepted request.
 */
package unnamed;

public abstract class DynVcChannelFactory {
    public abstract String getName();
	public abstract DynVcChannel createChannel();
}
