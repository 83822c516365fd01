/*
 * Captures the microphone on a worker thread and passes it to an encoder in fixed-size packets.
 * start sets the running flag and launches the thread. run opens an AudioRecord at the format's
 * rate and channel count, fills a buffer of getPacketSamples() 16-bit samples and calls encode
 * each time it is full. The loop ends when stop clears the flag and interrupts the thread, and the
 * recorder is then stopped and released.
 */
package unnamed;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fenreto.rdplib.RdplibException;

/**
 * Records the microphone as 16-bit PCM in the negotiated rate and channel count on a thread of its
 * own, and encodes each packet of getPacketSamples() samples for the session.
 */
public abstract class FormatHandler implements Runnable {
  protected final AudioFormat format;
  protected final DecodeSession session;
  /**
   * Volatile so that the recording thread sees the write made by stop without any locking.
   */
  private volatile boolean running;
  private Thread thread;

  FormatHandler(AudioFormat format, DecodeSession session) {
    this.format = format;
    this.session = session;
  }

  /**
   * Samples (of all channels together) in one packet.
   */
  protected abstract int getPacketSamples();

  protected abstract void encode(short[] samples) throws RdplibException, InterruptedException;

  public final void start() {
    this.running = true;
    this.thread = new Thread(this, "AUDIO_INPUT");
    this.thread.start();
  }

  public final void stop() {
    this.running = false;
    if (this.thread != null) {
      this.thread.interrupt();
      this.thread = null;
    }
  }

  @Override
  public final void run() {
    int channelMask = this.format.channels == 2 ? android.media.AudioFormat.CHANNEL_IN_STEREO : android.media.AudioFormat.CHANNEL_IN_MONO;
    int encoding = android.media.AudioFormat.ENCODING_PCM_16BIT;
    short[] samples = new short[getPacketSamples()];
    // Room for at least two packets of 16-bit samples: 960 samples give 960*2*2 = 3840 bytes,
    // unless the platform minimum is larger.
    int bufferSize = Math.max(AudioRecord.getMinBufferSize(this.format.samplesPerSec, channelMask, encoding), samples.length * 2 * 2);
    AudioRecord recorder;
    try {
      recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, this.format.samplesPerSec, channelMask, encoding, bufferSize);
      recorder.startRecording();
    } catch (RuntimeException e) {
      System.err.println("AUDIO_INPUT: the microphone could not be opened: " + e);
      return;
    }
    try {
      while (this.running) {
        int count = 0;
        while (count < samples.length && this.running) {
          int read = recorder.read(samples, count, samples.length - count);
          // A negative count is an AudioRecord error code; returning here still runs the finally
          // block, which releases the recorder.
          if (read < 0) {
            System.err.println("AUDIO_INPUT: the microphone read failed: " + read);
            return;
          }
          count += read;
        }
        // A partly filled packet left over when stop arrives is dropped, not encoded.
        if (this.running)
          encode(samples);
      }
    } catch (RdplibException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      // stopped
    } finally {
      recorder.stop();
      recorder.release();
    }
  }
}
