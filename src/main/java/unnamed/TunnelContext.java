/*
 * Holds a fixed TsgProvider, plus session state and receive and send pipes that the constructor
 * leaves null.
 */
package unnamed;

import java.io.OutputStream;

public final class TunnelContext {
	public TunnelContext(TsgProvider prov) {
		this.provider = prov;
	}
	
	public final TsgProvider provider;
	public TsgSessionState channelContext;
	public PipeInputStream receivePipe;
	public OutputStream sendPipe;
}
