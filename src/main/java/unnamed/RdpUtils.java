/*
 * Static helpers for the client. They decode and encode protocol fields through ReceivingBuffer
 * and SendingBuffer, and convert 8-, 15-, 16-, 24- and 32-bit pixels to packed ints. They also
 * combine pixel rectangles with bitwise raster operations, copy files and streams, read
 * preferences and show the about dialog. No static state is shared; each write helper returns the
 * advanced position, so callers chain calls by passing each result into the next.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.R;
import com.fenreto.rdplib.RdplibException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.Date;

public final class RdpUtils {
    public int dialogTitleId;
    public ActivationState callback;

    public WeakReference activityRef;

    // Reads a one- or two-byte signed value; bit 0x80 of the first byte marks a second byte.
    public static int readCompressedInt(ReceivingBuffer reader, int offset, int[] result) {
        // The result goes out through result[0] and the next offset is returned. Bit 0x40 of the
        // first byte is the sign: when set, the low six bits are sign-extended (0x7F gives -1);
        // when clear they stay 0..63.
        result[0] = reader.readByte(offset);

        offset = offset + 1;
        boolean negative = (result[0] & 0x80) != 0;

        if((result[0] & 0x40) != 0) {
            result[0] |= 0xFFFFFFC0;
        }
        else {
            result[0] &= 0x3F;
        }

        // With bit 0x80 set, the six-bit part becomes the high byte. For example, 0x81 then 0x02
        // gives (1 << 8) + 2 = 258, and the returned offset is two past the start instead of one.
        if(negative) {
            result[0] <<= 8;
            result[0] += reader.readByte(offset);
            offset += 1;
        }
        return offset;
    }

    /**
     * The first byte is lowest: each read() value is shifted left by 8 * i and ORed in, so 0x34
     * then 0x12 with numBytes 2 gives 0x1234.
     */
    public static long readLittleEndian(InputStream is, int numBytes) throws IOException {
        long ret = 0;
        for(int i = 0; i < numBytes; ++i) {
            ret |= (long) is.read() << (i << 3);
        }
        return ret;
    }

    /**
     * Swaps pairs from both ends toward the middle in place; an odd-length array keeps its middle
     * byte, and lengths 0 and 1 are unchanged.
     */
    public static void reverse(byte data[]) {
        for(int i = 0; i < data.length / 2; ++i) {
            byte tmp = data[i];
            data[i] = data[data.length - i - 1];
            data[data.length - i - 1] = tmp;
        }
    }

    /**
     * Advances pos by one zero byte plus the ASCII length. For "AB" at pos 10, the zero goes at
     * position 11 and the text at position 13, and 13 is returned.
     */
    public static int writeAsciiString(SendingBuffer writer, String str, int pos) {
        byte[] strData;
        try {
            strData = str.getBytes("ASCII");
        }
        catch(UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        writer.writeByte(++pos, 0);
        writer.writeBytes(pos += strData.length, strData);
        return pos;
    }

    /**
     * Each char becomes two UTF-16LE bytes. For "AB" at pos 0 with the terminator, the zero short
     * is written at position 2 and the text at position 6, returning 6; without the terminator the
     * method returns 4.
     */
    public static int writeUnicodeString(SendingBuffer writer, String str, int pos, boolean withNullTerminator) {
        byte[] strData;
        try {
            strData = str.getBytes("UTF-16LE");
        }
        catch(UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        if(withNullTerminator) {
            pos += 2;
            writer.writeShortLE(pos, 0);
        }
        writer.writeBytes(pos += strData.length, strData);
        return pos;
    }

    /**
     * Shows the about text as HTML in a WebView inside a cancelable AlertDialog.
     */
    public static void showAboutDialog(Context context) {
        final String appName = context.getString(R.string.app_name_long);
        final String appUrl = context.getString(R.string.app_webpage_url);
        final String appChangesUrl = context.getString(R.string.app_version_history_url);
        StringBuilder sb;
        WebView webView;

        webView = new WebView(context);

        sb = new StringBuilder();
        sb.append("<p><a href=\"" + appUrl + "\">" + appName + "</a></p>");
        sb.append("<p>");
        sb.append("Trial Edition for Google Play");

        App app = App.getInstance(context);
        License license = app.getLicense();

        // Short-circuiting means gracePeriod is read only when a license exists. A license that
        // does not match this device reports as not activated, before permanence or expiry are
        // checked.
        if(license == null || ! license.matchesDevice(app.getDeviceIdentifier(license.gracePeriod))) {
            sb.append(" (Not activated)");
        }
        else if(license.isPermanent()) {
            sb.append(" (Activated)");
        }
        else if(license.isExpired()) {
            sb.append(" (Activation expired)");
        }
        else {
            sb.append(" (Activated until " + new Date(license.expiration).toString() + ")");
        }
        sb.append("</p>");

        sb.append("<p><a href=\"" + appChangesUrl + "\">" + String.format(context.getString(R.string.version_fmt).toString(), RdpUtils.getVersionName(context)) + "</a></p>");
        sb.append("<p><a href=\"eula.html\">End User License Agreement</a></p>");
        sb.append("<p><a href=\"third_party_licenses.txt\">Third Party License Notices</a></p>");
        sb.append("<p>Copyright &copy; 2009-2012 Examplesoft, Inc. All rights reserved.</p>");

        // The asset base URL lets the relative eula.html and third_party_licenses.txt links open
        // from the app's html asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/html/", sb.toString(), "text/html", "utf-8", null);

        new AlertDialog.Builder(context)
                .setView(webView)
                .setCancelable(true)
                .setPositiveButton(R.string.ok_action, new DismissClickListener())
                .show();
    }


    /**
     * pos counts from the least significant bit, so isBitSet(5, 2) is true because 5 is binary
     * 101.
     */
    public static boolean isBitSet(int bitmap, int pos) {
        int mask = 1 << pos;
        return (bitmap & mask) == 0 ? false : true;
    }

    /**
     * Expands a 5-5-5 pixel (lo is the low byte) to 8 bits per channel and leaves alpha at zero.
     * The x | x >> 5 step copies each channel's top bits into its empty low bits, so 0x7FFF gives
     * 0x00FFFFFF, not 0x00F8F8F8.
     */
    private static int rgb15ToArgb(final byte lo, final byte hi) {
        int r = (hi << 1) & 0xF8;
        int g = ((hi & 0x03) << 6) | ((lo & 0xE0) >> 2);
        int b = (lo & 0x1F) << 3;
        return ((r | r >> 5) << 16) | ((g | g >> 5) << 8) | ((b | b >> 5));
    }

    /**
     * Same expansion for 5-6-5. Green's six bits sit in bits 7..2, so g >> 6 fills the low two
     * bits: with 0xFFFF, green is 0xFC | 0x03 = 0xFF.
     */
    private static int rgb16ToArgb(final byte lo, final byte hi) {
        int r = hi & 0xF8;
        int g = ((hi & 0x07) << 5) | ((lo & 0xE0) >> 3);
        int b = (lo & 0x1F) << 3;
        return ((r | r >> 5) << 16) | ((g | g >> 6) << 8) | ((b | b >> 5));
    }

    /**
     * Arguments come in blue, green, red order; & 0xFF undoes the sign extension of Java bytes,
     * and alpha stays zero.
     */
    private static int rgb24ToArgb(final byte b, final byte g, final byte r) {
        return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF));
    }

    private static int rgb32ToArgb(final byte b, final byte g, final byte r, final byte a) {
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF));
    }

    /**
     * Chooses the decoder by bpp. For 8 bits, lo is read unsigned (0..255) as a palette index. For
     * 24 and 32 bits, lo is passed as red and tertiary as blue, and 32 bits forces alpha to 0xFF.
     * Any other bpp throws RdplibException.
     */
    public static int convertPixel(final byte lo, final byte hi, final byte tertiary, final int bpp, final int[] palette) throws RdplibException {
        switch(bpp) {
            case 8:
                return palette[lo & 0xFF];
            case 15:
                return rgb15ToArgb(lo, hi);
            case 16:
                return rgb16ToArgb(lo, hi);
            case 24:
                return rgb24ToArgb(tertiary, hi, lo);
            case 32:
                return rgb32ToArgb(tertiary, hi, lo, (byte) 0xFF);
            default:
                throw new RdplibException("Unsupported bits per pixel value: " + bpp);
        }
    }

    /**
     * Unlike convertPixel, the byte at offset is blue for 24 and 32 bits, and the 32-bit alpha
     * comes from the fourth byte. An 8 bpp value throws like any other unhandled depth.
     */
    public static int convertPixelAt(final byte[] data, final int offset, final int bpp) throws RdplibException {
        switch(bpp) {
            case 15:
                return rgb15ToArgb(data[offset], data[offset + 1]);
            case 16:
                return rgb16ToArgb(data[offset], data[offset + 1]);
            case 24:
                return rgb24ToArgb(data[offset], data[offset + 1], data[offset + 2]);
            case 32:
                return rgb32ToArgb(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
            default:
                throw new RdplibException("Unsupported bits per pixel value: " + bpp);
        }
    }

    /**
     * The value is stored as a string, so the default is passed as text and parsed back when the
     * key is missing; a stored "abc" also yields defaultValue.
     */
    public static int getIntPreference(SharedPreferences prefs, String name, int defaultValue) {
        int val;
        try {
            val = Integer.parseInt(prefs.getString(name, Integer.toString(defaultValue)));
        }
        catch(NumberFormatException ex) {
            val = defaultValue;
        }
        return val;
    }

    /**
     * Combines a width by height rectangle from two int arrays into target. Each index moves by
     * its own line stride per row, so the buffers may differ in width: width 2, idxA 0 and
     * srcLineA 10 read A at 0, 1, 10, 11. The raster methods below walk the same way and differ
     * only in the bitwise operation.
     */
    public static void orRaster(final int[] dataA, int idxA, final int srcLineA, final int[] dataB, int idxB, final int srcLineB, final int[] target, int idxT,
                                int destLine, final int width, final int height) {
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                target[x + idxT] = dataA[x + idxA] | dataB[x + idxB];
            }
            idxT += destLine;
            idxA += srcLineA;
            idxB += srcLineB;
        }
    }

    public static void xorRaster(final int[] dataA, int idxA, final int srcLineA, final int[] dataB, int idxB, final int srcLineB, final int[] target, int idxT,
                                 int destLine, final int width, final int height) {
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                target[x + idxT] = dataA[x + idxA] ^ dataB[x + idxB];
            }
            idxT += destLine;
            idxA += srcLineA;
            idxB += srcLineB;
        }
    }

    /**
     * Bits that are equal in A and B become 1.
     */
    public static void xnorRaster(final int[] dataA, int idxA, final int srcLineA, final int[] dataB, int idxB, final int srcLineB, final int[] target, int idxT,
                                  int destLine, final int width, final int height) {
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                target[x + idxT] = ~(dataA[x + idxA] ^ dataB[x + idxB]);
            }
            idxT += destLine;
            idxA += srcLineA;
            idxB += srcLineB;
        }
    }

    public static void andRaster(final int[] dataA, int idxA, final int srcLineA, final int[] dataB, int idxB, final int srcLineB, final int[] target, int idxT,
                                 int destLine, final int width, final int height) {
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                target[x + idxT] = dataA[x + idxA] & dataB[x + idxB];
            }
            idxT += destLine;
            idxA += srcLineA;
            idxB += srcLineB;
        }
    }

    public static void norRaster(final int[] dataA, int idxA, final int srcLineA, final int[] dataB, int idxB, final int srcLineB, final int[] target, int idxT,
                                 int destLine, final int width, final int height) {
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                target[x + idxT] = ~(dataA[x + idxA] | dataB[x + idxB]);
            }
            idxT += destLine;
            idxA += srcLineA;
            idxB += srcLineB;
        }
    }

    public static void nandRaster(final int[] dataA, int idxA, final int srcLineA, final int[] dataB, int idxB, final int srcLineB, final int[] target, int idxT,
                                  int destLine, final int width, final int height) {
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                target[x + idxT] = ~(dataA[x + idxA] & dataB[x + idxB]);
            }
            idxT += destLine;
            idxA += srcLineA;
            idxB += srcLineB;
        }
    }

    /**
     * Only A is inverted here: ~A & B, unlike nandRaster's ~(A & B).
     */
    public static void andNotRaster(final int[] dataA, int idxA, final int srcLineA, final int[] dataB, int idxB, final int srcLineB, final int[] target, int idxT,
                                    int destLine, final int width, final int height) {
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                target[x + idxT] = ~(dataA[x + idxA]) & dataB[x + idxB];
            }
            idxT += destLine;
            idxA += srcLineA;
            idxB += srcLineB;
        }
    }

    public static void orNotRaster(final int[] dataA, int idxA, final int srcLineA, final int[] dataB, int idxB, final int srcLineB, final int[] target, int idxT,
                                   int destLine, final int width, final int height) {
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                target[x + idxT] = ~(dataA[x + idxA]) | dataB[x + idxB];
            }
            idxT += destLine;
            idxA += srcLineA;
            idxB += srcLineB;
        }
    }

    /**
     * Values above 255 take two big-endian bytes and others one, so 300 advances by 2 and 200 by
     * 1. BerTlv.encodeHeader then receives tag 2, the BER INTEGER tag, and that content length,
     * and its return value is the result.
     */
    public static int writeVariableInt(SendingBuffer writer, int pos, int value) {
        int end;
        if(value > 255) {
            end = pos + 2;
            writer.writeShortBE(end, value);
        }
        else {
            end = pos + 1;
            writer.writeByte(end, value);
        }
        return BerTlv.encodeHeader(writer, end, 2, end - pos);
    }

    /**
     * Always spans 8 bytes and returns pos + 8. At most 7 ASCII bytes are kept, leaving room for
     * the zero byte written at end - len, so a 9-character string keeps its first 7.
     */
    public static int writeFixedAscii(SendingBuffer writer, String str, int pos) {
        int end = pos + 8;
        byte[] data;
        try {
            data = str.getBytes("ASCII");
        }
        catch(UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        int len = Math.min(7, data.length);

        writer.writeByte(end - len, 0);
        writer.writeBytesRange(end, data, 0, len);
        return end;
    }

    /**
     * Starts from 0 whatever the caller's position. A zero short is written at position 2,
     * followed by at most 1022 UTF-16LE bytes, so "AB" returns 6 and no result exceeds 1024.
     */
    public static int writeUnicodeField(SendingBuffer writer, String str) {
        byte[] data;
        try {
            data = str.getBytes("UTF-16LE");
        }
        catch(UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        writer.writeShortLE(2, 0);
        int len = Math.min(1022, data.length);
        int pos = 2 + len;
        writer.writeBytesRange(pos, data, 0, len);
        return pos;
    }

    /**
     * Always returns pos + blockSize. Text is cut to blockSize - 2 bytes to leave room for the
     * two-byte zero, so 40 chars in a 64-byte block keep 62 bytes, which is 31 chars.
     */
    public static int writeUnicodeFixed(SendingBuffer writer, String str, int pos, int blockSize) {
        pos += blockSize;
        byte[] data;
        try {
            data = str.getBytes("UTF-16LE");
        }
        catch(UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        int len = Math.min(blockSize - 2, data.length);

        writer.writeShortLE(pos - len, 0);
        writer.writeBytesRange(pos, data, 0, len);
        return pos;
    }

    /**
     * Output may be the same array as input, because each slot is read before it is written.
     */
    public static void invertInts(final int[] input, final int[] output, int count) {
        for(int i = 0; i < count; ++i) {
            output[i] = ~input[i];
        }
    }

    /**
     * Every src value is a palette index, and dst must be at least as long as src. A null palette
     * throws before anything is copied.
     */
    public static void applyPalette(int[] palette, final int[] src, final int[] dst) {
        if(palette == null) {
            throw new RuntimeException();
        }

        final int count = src.length;
        for(int i = 0; i < count; ++i) {
            dst[i] = palette[src[i]];
        }
    }

    /**
     * FileOutputStream creates dst or truncates it before transferTo copies src; both channels are
     * closed even if the transfer throws.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally {
            if(inChannel != null) {
                inChannel.close();
            }
            if(outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Lowers only A to Z, regardless of the default locale. "Host1" becomes "host1", while a
     * string with nothing to change is returned as the same instance.
     */
    public static String toLowerAscii(String string) {
        char[] chars = string.toCharArray();
        boolean changed = false;
        for(int i = 0; i != chars.length; ++i) {
            if('A' <= chars[i] && 'Z' >= chars[i]) {
                changed = true;
                chars[i] = (char) (chars[i] + 'a' - 'A');
            }
        }
        return changed ? new String(chars) : string;
    }

    /**
     * The file is deleted and recreated only on the first non-empty read, so an empty stream
     * leaves an existing file untouched. Copying stops when read returns 0 or less; the caller
     * closes the input stream.
     */
    public static void copyStreamToFile(InputStream stream, File file) throws IOException {
        FileOutputStream fileStream = null;
        try {
            byte[] buffer = new byte[4096];
            for(int read; ; ) {
                read = stream.read(buffer);
                if(read > 0) {
                    if(fileStream == null) {
                        if(file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        fileStream = new FileOutputStream(file);
                    }
                    fileStream.write(buffer, 0, read);
                }
                else {
                    break;
                }
            }
        }
        finally {
            if(fileStream != null) {
                fileStream.close();
            }
        }
    }

    /**
     * Returns "?" when the package manager cannot find the app's own package.
     */
    public static String getVersionName(Context context) {
        String versionName = "?";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e) {}
        return versionName;
    }

    /**
     * Captures the text printStackTrace would print, causes included, as a String.
     */
    public static String getStackTraceString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }
}
