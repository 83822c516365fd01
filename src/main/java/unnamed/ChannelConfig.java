/*
 * Sound settings: minVersion picks formats, flags 1 allows stereo, and provider supplies the
 * devices.
 */
package unnamed;

public final class ChannelConfig {
    public int minVersion = 3;
    public int flags = 0;
    public AudioDevice provider;
}
