/*
 * Tracks SoundChannel: a wave's data is being received, or the channel waits for the next PDU.
 */
package unnamed;

public enum SoundState
{
    INITIAL,
    IDLE,
    PROCESSING_WAVE_PDU
}
