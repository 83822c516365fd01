/*
 * Runs one connection on its own thread. It first resets the engine's protocol, pipeline, channel,
 * licensing and session state. It then connects the transport, starts the send thread and issues
 * the connection request. The loop reads the first 4 bytes of each packet into the shared receive
 * buffer and passes TPKT payloads to the layer's listener and fast-path updates to its transport.
 * The loop ends only by an exception. Each handled exception is reported to the engine, and then
 * sound output, dynamic channels and the transport layer are shut down.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.channels.ClosedByInterruptException;
import java.security.GeneralSecurityException;
import java.util.Collection;

import javax.net.ssl.SSLException;
import javax.security.cert.CertificateException;

final class ProtocolThread extends Thread {
  private WeakReference engineRef;

  ProtocolThread(RdpClientEngine engine) {
    super("RDP Potocol Thread");
    engineRef = new WeakReference(engine);
  }

  @Override
  public final void run() {
    if (DebugConfig.debugEnabled) {
      System.out.println("Starting RDP Potocol Thread");
    }
    RdpClientEngine rdpclientengine = (RdpClientEngine) engineRef.get();
    TpktLayer tpktlayer;
    int remaining;
    try {
      rdpclientengine.pendingException = null;
      RdpConnection protocolcore = rdpclientengine.protocolCore;
      protocolcore.reset();
      rdpclientengine.pipeline.resetState();
      rdpclientengine.channelLayer.resetCounters();
      rdpclientengine.securityHandler.state = LicenseState.INITIAL;
      RdpLayer rdplayer = rdpclientengine.session;
      if (rdplayer.remoteApp != null) {
        AudioOutput railclient = rdplayer.remoteApp;
        railclient.reset();
      }
      rdplayer.state = ConnectionState.INITIAL;
      rdplayer.remoteAppSupported = false;
      rdplayer.remoteAppEnabled = false;
      tpktlayer = rdpclientengine.connectionState;
      if (DebugConfig.debugEnabled) {
        System.out.println("Entering TpktLayer.initialize");
      }
      // The transport is created and connected, and the send thread started, before the connection
      // request is issued.
      tpktlayer.lowerLayer = tpktlayer.factory.createTransport(tpktlayer.socket);
      tpktlayer.sendThread = new TpktSendThread(tpktlayer);
      tpktlayer.lowerLayer.connect();
      tpktlayer.sendThread.start();
      tpktlayer.listener.sendConnectionRequest();
      while (true) {
        tpktlayer = rdpclientengine.connectionState;
        // Every packet starts with a 4-byte read, which covers a whole TPKT header or a fast-path
        // header of up to 3 bytes plus the first payload byte.
        tpktlayer.buffer.ensureCapacity(0, 4);
        ((Buffer) tpktlayer.buffer.buffer).position(0);
        ((Buffer) tpktlayer.buffer.buffer).limit(4);

        while (tpktlayer.buffer.buffer.remaining() > 0) {
          tpktlayer.lowerLayer.receive(tpktlayer.buffer.buffer);
        }

        // Version 3 marks a TPKT packet; anything else is a fast-path update
        if (3 == tpktlayer.buffer.readByte(0)) {
          // The big-endian length at byte 2 counts the 4-byte header, so a length of 19 leaves 15
          // payload bytes; a length below 4 is rejected.
          remaining = tpktlayer.buffer.readUShortBE(2) - 4;
          if (remaining < 0) {
            throw new RdplibException((new StringBuilder("Invalid TPKT packet length: ")).append(remaining + 4).toString());
          }
          // The payload is read from offset 0 over the header, so nothing is kept and the listener
          // sees the payload at the start of the buffer.
          tpktlayer.buffer.ensureCapacity(0, remaining);
          ((Buffer) tpktlayer.buffer.buffer).position(0);
          ((Buffer) tpktlayer.buffer.buffer).limit(remaining);

          while (tpktlayer.buffer.buffer.remaining() > 0) {
            tpktlayer.lowerLayer.receive(tpktlayer.buffer.buffer);
          }

          tpktlayer.listener.receive(tpktlayer.buffer, remaining);
          continue;
        }
        int header = tpktlayer.buffer.readByte(0);
        // The low two bits must be 0 for a fast-path update, and bit 0x80 sets the encrypted flag.
        int action = header & 3;
        if (action != 0) {
          throw new RdplibException((new StringBuilder("Unexpected action code for fast path update: ")).append(action).toString());
        }
        boolean encrypted;
        int length;
        int headerLength;
        if ((header & 0x80) != 0) {
          encrypted = true;
        } else {
          encrypted = false;
        }
        length = tpktlayer.buffer.readByte(1);
        // A set high bit means the length takes two bytes
        if ((length & 0x80) != 0) {
          // Bytes 0x81 0x20 give (0x01 << 8) + 0x20 = 288 with a 3-byte header, while a single
          // byte 0x30 gives 48 with a 2-byte header; the length counts the whole packet, so it
          // must cover the 4 bytes already read.
          length = ((length & ~0x80) << 8) + tpktlayer.buffer.readByte(2);
          headerLength = 3;
        } else {
          headerLength = 2;
        }
        if (length < 4) {
          throw new RdplibException((new StringBuilder("Invalid fast path update length: ")).append(length).toString());
        }
        remaining = length - 4;
        // The 4 bytes already read are kept and the rest is read after them, 284 bytes for a
        // length of 288.
        tpktlayer.buffer.ensureCapacity(4, remaining);
        ((Buffer) tpktlayer.buffer.buffer).position(4);
        ((Buffer) tpktlayer.buffer.buffer).limit(remaining + 4);

        while (tpktlayer.buffer.buffer.remaining() > 0) {
          tpktlayer.lowerLayer.receive(tpktlayer.buffer.buffer);
        }

        // The payload handed on starts after the header, so a 288-byte packet with a 3-byte header
        // passes offset 3 and 285 bytes.
        tpktlayer.transport.processFastPath(tpktlayer.buffer, headerLength, length - headerLength, encrypted);
      }
    } catch (InterruptedException interruptedexception) {
      // An interrupt, direct or through a closed channel, is reported through
      // reportCurrentException rather than as the interrupt itself.
      rdpclientengine.reportCurrentException();
      if (DebugConfig.debugEnabled) {
        interruptedexception.printStackTrace(System.out);
      }
    } catch (ClosedByInterruptException closedbyinterruptexception) {
      rdpclientengine.reportCurrentException();
      if (DebugConfig.debugEnabled) {
        closedbyinterruptexception.printStackTrace(System.out);
      }
    } catch (RdplibException rdplibexception) {
      rdpclientengine.reportRdpException(rdplibexception);
      if (DebugConfig.debugEnabled) {
        rdplibexception.printStackTrace(System.out);
      }
    } catch (SSLException sslexception) {
      // SSLException and ClosedByInterruptException extend IOException, so their handlers must
      // stay above the IOException one.
      rdpclientengine.reportSslException(sslexception);
      if (DebugConfig.debugEnabled) {
        sslexception.printStackTrace(System.out);
      }
    } catch (IOException ioexception) {
      // A pending exception stored on the engine is reported in place of the I/O message when it
      // is an SSLException.
      Exception exception = rdpclientengine.takePendingException();
      if (exception != null && (exception instanceof SSLException)) {
        rdpclientengine.reportSslException((SSLException) exception);
      } else {
        rdpclientengine.reportMessage(ioexception.getMessage());
      }
      ioexception.printStackTrace();
    } catch (GeneralSecurityException gensecexception) {
      rdpclientengine.reportMessage(gensecexception.getMessage());
      gensecexception.printStackTrace();
    }
    catch (CertificateException certexception) {
      rdpclientengine.reportMessage(certexception.getMessage());
      certexception.printStackTrace();
    }
    catch (OutOfMemoryError oomexception) {
      // Running out of memory posts a ProtocolResumeTask to the engine instead of a message.
      rdpclientengine.postTask(new ProtocolResumeTask(rdpclientengine));
      oomexception.printStackTrace();
    }
    catch (RuntimeException runtimeexception) {
      rdpclientengine.reportMessage(runtimeexception.toString());
      runtimeexception.printStackTrace();
    }
    // Cleanup runs after any handled exception; since the loop has no normal exit, only an
    // unhandled throwable skips it.
    if (rdpclientengine.soundChannel != null) {
      SoundChannel soundchannel = rdpclientengine.soundChannel;
      if (soundchannel.devices != null) {
        AudioSink[] audiosinkArray = soundchannel.devices;
        for (AudioSink s : audiosinkArray) {
          s.close();
        }
      }
      soundchannel.playbackThread.interrupt();
      soundchannel.running = false;
      try {
        soundchannel.playbackThread.join();
      } catch (InterruptedException interruptedexception1) {
        interruptedexception1.printStackTrace();
      }
      soundchannel.state = SoundState.INITIAL;
    }
    if (rdpclientengine.dynamicChannels != null) {
      DynamicVirtualChannel dynamicvirtualchannel = rdpclientengine.dynamicChannels;
      for (DynVcChannel dynvcchannel : (Collection<DynVcChannel>) dynamicvirtualchannel.channelPriorities.values()) {
        dynvcchannel.close();
      }

      // Each channel is closed, then the map is emptied.
      dynamicvirtualchannel.channelPriorities.clear();
    }
    rdpclientengine.connectionState.shutdown();
    if (DebugConfig.debugEnabled) {
      System.out.println("Finising RDP Potocol Thread");
    }
  }
}
