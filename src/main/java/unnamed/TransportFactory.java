/*
 * Builds the TransportLayer that a given engine will use.
 */
package unnamed;

public interface TransportFactory
{
    TransportLayer createTransport(RdpClientEngine rdpClientEngine);
}
