/*
 * Keeps a copy of the remote desktop in an RGB_565 Bitmap and applies drawing orders to it: pixel
 * blocks, solid fills, ROP3 block transfers done in 128×128 tiles, screen-to-screen copies, ROP2
 * lines and masked one-colour bitmaps. Most drawing methods take the desktopRect lock, change the
 * bitmap through its Canvas or set/getPixels, and report the changed area to markDirtyIfVisible.
 * flush later locks the SurfaceHolder canvas, clears the surface outside the scaled desktop, draws
 * the pointer into the bitmap, scales the visible part onto the surface, and then puts back the
 * pixels the pointer covered. The bitmap and canvas are created only in moveCursor, so the other
 * drawing methods depend on it having run.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fenreto.rdplib.RdplibException;

import java.util.BitSet;

public final class DrawingEngine extends ViewportController {
    /**
     * Bitmap filtering smooths the desktop image when flush scales it by zoom onto the surface.
     */
    private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Desktop image in RGB_565; moveCursor replaces it whenever the size changes and recycles the
     * old one.
     */
    private Bitmap bitmap = null;
    /**
     * Bound to bitmap; putPixels, fillArea and drawLine draw through it, and flush writes the
     * saved pointer pixels back through it.
     */
    private Canvas canvas = null;
    /**
     * Part of the pointer that lies inside both the view and the desktop, in desktop coordinates;
     * flush writes backup back into exactly this area.
     */
    private final Rect2 cursorRect = new Rect2();
    /**
     * Full pointer rectangle before clipping, placed at the cursor position minus the pair held in
     * the decoder's palette field.
     */
    private final Rect2 cursorBounds = new Rect2();
    /**
     * Scratch buffer for the pointer composite; it only grows and is reused on every frame.
     */
    private int[] pixelBuffer;
    /**
     * Desktop pixels under the pointer, saved before the pointer is drawn; they are only
     * meaningful while dirty is true.
     */
    private int[] backup;
    private SurfaceHolder surfaceHolder;
    /**
     * Set once the pointer has been drawn into the bitmap, so flush knows backup must be written
     * back.
     */
    private boolean dirty;
    /**
     * The CLEAR transfer mode set in the constructor makes any rectangle drawn with this paint
     * fully transparent.
     */
    private final Paint clearPaint = new Paint();

    /**
     * Source tile buffer for blitTile, sized for one full 128×128 tile.
     */
    private int[] glyphTile;
    /**
     * Second tile buffer, created only when ROP code 0xE2 first needs it.
     */
    private int[] tempTile;
    /**
     * Destination tile buffer that drawPattern reads, combines and writes back one tile at a time.
     */
    private int[] tile;
    /**
     * Grows as needed to hold the clipped area drawCachedBitmap paints.
     */
    private int[] maskPixels;
    /**
     * Fixed-size store for drawScreenBlit and copyScreenArea; fitsOffscreenBuffer checks every
     * request against its length.
     */
    private int[] offscreenBuffer;

    public DrawingEngine(RdpClientEngine context) {
        super(context);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 16384 ints is 128 × 128, one full tile at the tile size the drawing methods use.
        glyphTile = new int[16384];
        tile = new int[16384];
        offscreenBuffer = new int[230400];
    }

    public final void setSurface(SurfaceHolder sh) {
        surfaceHolder = sh;
    }

    @Override
    public final void flush() {
        synchronized (desktopRect) {
            if (!needsRedraw)
                // Visible part hasn't been modified
                return;

            synchronized (viewRect) {
                if (viewRect.isEmpty() || desktopRect.isEmpty()) {
                    return;
                }

                // r is the part of the desktop covered by the view, in desktop coordinates; an
                // empty intersection leaves the surface untouched.
                Rect2 r = new Rect2(desktopRect);
                if (!r.intersect(viewRect)) {
                    return;
                }

                // The visible part is placed where it sits on the surface before scaling. A view
                // starting 20 pixels left of the desktop (viewRect.left = -20) places it at x =
                // 20, and with zoom 2, r2.left becomes 40, so the strip from 0 to 40 is cleared
                // below.
                Rect2 desktopRectVisible = new Rect2(r);
                desktopRectVisible.moveTo(Math.max(-viewRect.left, 0),
                        Math.max(-viewRect.top, 0));
                double zoom = this.zoom;
                // Edges at 0 are taken as they are rather than scaled, and a right or bottom of 0
                // maps to the full surface width or height; other edges are multiplied by zoom and
                // truncated.
                Rect r2 = new Rect(
                        (desktopRectVisible.left == 0) ? 0 : (int) (desktopRectVisible.left * zoom),
                        (desktopRectVisible.top == 0) ? 0 : (int) (desktopRectVisible.top * zoom),
                        (desktopRectVisible.right == 0) ? surfaceWidth : (int) (desktopRectVisible.right * zoom),
                        (desktopRectVisible.bottom == 0) ? surfaceHeight : (int) (desktopRectVisible.bottom * zoom));

                Canvas canvas = null;
                try {
                    // lockCanvas returns null while the surface is not available; then nothing is
                    // drawn, but needsRedraw is still cleared in finally.
                    canvas = surfaceHolder.lockCanvas();
                    if (null != canvas) {
                        // Clear the surface outside the scaled desktop area
                        if (r2.left > 0) {
                            canvas.drawRect(0, 0, r2.left, surfaceHeight, clearPaint);
                        }
                        if (r2.right < surfaceWidth) {
                            canvas.drawRect(r2.right, 0, surfaceWidth, surfaceHeight, clearPaint);
                        }
                        if (r2.top > 0) {
                            canvas.drawRect(0, 0, surfaceWidth, r2.top, clearPaint);
                        }
                        if (r2.bottom < surfaceHeight) {
                            canvas.drawRect(0, r2.bottom, surfaceWidth, surfaceHeight, clearPaint);
                        }

                        if (this.bitmap != null) {
                            // The pointer is drawn into the desktop bitmap before the bitmap is
                            // copied, so it shows in this frame.
                            keepPointerInView();
                            // Source r in desktop pixels is scaled onto r2 in surface pixels with
                            // bitmapPaint's filtering.
                            canvas.drawBitmap(this.bitmap, new Rect(
                                    r.left, r.top,
                                    r.right, r.bottom), r2, bitmapPaint);

                            if (dirty) {
                                // Restore the desktop pixels that were covered by the pointer
                                dirty = false;
                                // Writing backup over cursorRect means the pointer never stays in
                                // the desktop bitmap after flush, so drawing orders and the next
                                // keepPointerInView see the desktop's own pixels.
                                this.canvas.drawBitmap(
                                        backup,
                                        0,
                                        cursorRect.width(), cursorRect.left, cursorRect.top,
                                        cursorRect.width(), cursorRect.height(),
                                        false,
                                        null);
                            }
                        }
                    }
                } finally {
                    // Posting happens in finally, so the canvas is released even if drawing
                    // throws.
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    needsRedraw = false;
                }
            }
        }
    }

    /**
     * Resizes the desktop. Only when width or height differ from desktopRect does it reset
     * desktopRect to (0, 0, width, height), recycle the old bitmap and create a new blank RGB_565
     * bitmap with its canvas; the same size leaves everything untouched.
     */
    @Override
    public final void moveCursor(int width, int height) {
        synchronized (desktopRect) {
            if (desktopRect.width() != width || desktopRect.height() != height) {
                desktopRect.left = 0;
                desktopRect.top = 0;
                desktopRect.right = width;
                desktopRect.bottom = height;

                // Recycling frees the old pixels; nothing from the previous image is carried over
                // to the new bitmap.
                if (bitmap != null) {
                    bitmap.recycle();
                }

                bitmap = Bitmap.createBitmap(
                        desktopRect.width(),
                        desktopRect.height(),
                        Bitmap.Config.RGB_565);

                canvas = new Canvas(bitmap);

                // Minimum scale and view size depend on the desktop size, so they are recomputed
                // under the viewRect lock, taken after desktopRect as in flush.
                synchronized (viewRect) {
                    updateMinScale();
                    updateViewRectSize();
                    refresh();
                }
            }
        }
    }

    // Draws the pointer image into the desktop bitmap, keeping the covered pixels in backup
    private void keepPointerInView() {
        // Without a current decoder nothing is drawn and dirty keeps its value.
        final PixelDecoder cursorDecoder = context.session.currentDecoder;

        if (cursorDecoder != null) {
            final Point p = context.session.cursor.getPosition();
            final ShortPair start = cursorDecoder.bitmap.palette;

            cursorBounds.left = p.x - start.first;
            cursorBounds.top = p.y - start.second;
            // right and bottom stay 0 until the size checks pass, so an early return leaves an
            // empty rectangle.
            cursorBounds.right = 0;
            cursorBounds.bottom = 0;

            int cursorWidth = cursorDecoder.bitmap.width;
            int cursorHeight = cursorDecoder.bitmap.height;

            // The area is computed as a long so a large width times height cannot overflow. The
            // pointer is skipped when either size is negative, or when the pixel data or the
            // one-bit-per-pixel mask is missing or shorter than that area.
            final long cursorArea = (long) cursorWidth * cursorHeight;
            if (cursorWidth < 0 || cursorHeight < 0
                    || cursorDecoder.data == null || cursorDecoder.bitmap.mask == null
                    || cursorDecoder.data.length < cursorArea
                    || (long) cursorDecoder.bitmap.mask.length * 8 < cursorArea) {
                return;
            }

            cursorBounds.right = cursorBounds.left + cursorWidth;
            cursorBounds.bottom = cursorBounds.top + cursorHeight;

            // cursorRect starts as the full pointer and is then cut to the view and the desktop;
            // if it ends up empty nothing is drawn.
            cursorRect.copyFrom(cursorBounds);

            if (!cursorRect.isEmpty() && !viewRect.isEmpty() && cursorRect.intersect(viewRect) && cursorRect.intersect(desktopRect)) {
                // For bpp other than 1 the rows are flipped: the rows cut off at the top and
                // bottom swap roles, and each row is written upside down in the buffer.
                boolean bottomUp = cursorDecoder.bpp != 1;

                // dx1 and dx2 count the columns cut off on the left and right, dy1 and dy2 the
                // rows cut off at the start and end of the pointer data. A 32-pixel-wide pointer
                // whose bounds start at x = -5 gets dx1 = 5 and areaWidth 27, so source columns
                // 5..31 go to buffer columns 0..26.
                int dx1 = cursorRect.left - cursorBounds.left;
                int dx2 = cursorBounds.right - cursorRect.right;
                int dy2 = bottomUp ? cursorRect.top - cursorBounds.top : cursorBounds.bottom - cursorRect.bottom;
                int dy1 = bottomUp ? cursorBounds.bottom - cursorRect.bottom : cursorRect.top - cursorBounds.top;
                int areaWidth = cursorRect.width();
                int areaHeight = cursorRect.height();
                int areaSize = areaWidth * areaHeight;

                if (pixelBuffer == null || pixelBuffer.length < areaSize)
                    pixelBuffer = new int[areaSize];

                if (backup == null || backup.length < areaSize)
                    backup = new int[areaSize];

                // The desktop pixels under the pointer are read once and copied into backup before
                // they are changed, so flush can put them back.
                bitmap.getPixels(pixelBuffer, 0, areaWidth, cursorRect.left, cursorRect.top, areaWidth, areaHeight);
                System.arraycopy(pixelBuffer, 0, backup, 0, areaSize);

                final int[] pointerPixels = cursorDecoder.data;
                final byte[] mask = cursorDecoder.bitmap.mask;

                // Walks only the pointer pixels that are left after clipping; val is the start of
                // the pointer row in the row-major data.
                for (int yRef = dy1; yRef < cursorHeight - dy2; ++yRef) {
                    int val = yRef * cursorWidth;

                    for (int xRef = dx1; xRef < cursorWidth - dx2; ++xRef) {
                        int offset = val + xRef;
                        int offset2 = (bottomUp ? areaHeight - 1 - (yRef - dy1) : yRef - dy1) * areaWidth + (xRef - dx1);
                        // Mask bits run most significant bit first: pixel offset 10 sits in byte 1
                        // under bit 1 << 5, which is 0x20.
                        byte shift = (byte) (1 << 7 - offset % 8);

                        // A set mask bit XORs the pointer pixel into the desktop pixel; a clear
                        // bit replaces the desktop pixel with the pointer pixel.
                        if ((mask[offset / 8] & shift) != 0) {
                            pixelBuffer[offset2] = (pixelBuffer[offset2] ^ pointerPixels[offset]) ;
                        } else {
                            pixelBuffer[offset2] = (0 ^ pointerPixels[offset]);
                        }
                    }
                }

                // Writes the composite into the desktop bitmap; dirty then tells flush that backup
                // must be restored.
                canvas.drawBitmap(
                        pixelBuffer,
                        0,
                        areaWidth, cursorRect.left, cursorRect.top,
                        areaWidth, areaHeight, false, null);

                dirty = true;
            }
        }
    }

    /**
     * Copies a block of pixels, with row stride dst.width, into the bitmap at dst and marks the
     * affected area changed. dst's right and bottom are taken as inclusive, hence the + 1 in the
     * clip. flip is passed as Canvas.drawBitmap's hasAlpha argument.
     */
    @Override
    public final void putPixels(final int[] pixels, final BitmapUpdateBlock dst, final boolean flip) {
        final Rect2 intermediateRect = new Rect2(
                dst.left, dst.top,
                dst.right + 1, dst.bottom + 1);

        synchronized (desktopRect) {
            canvas.save();
            canvas.clipRect(
                    intermediateRect.left, intermediateRect.top,
                    intermediateRect.right, intermediateRect.bottom);

            canvas.drawBitmap(pixels, 0, dst.width, dst.left, dst.top,
                    dst.width, dst.height,
                    flip, null);

            // The clip bounds after drawing are dst cut to the bitmap, and that becomes the area
            // reported as changed; restore then drops the clip so later drawing is not limited by
            // it.
            final Rect2 updatedRect = toBounds(canvas.getClipBounds());

            canvas.restore();

            markDirtyIfVisible(updatedRect);
        }
    }

    /**
     * Fills dst with one solid colour and marks the area changed. The alpha is forced to 0xFF, so
     * an RGB value such as 0x00FF00 paints as 0xFF00FF00 instead of fully transparent.
     */
    @Override
    public final void fillArea(final Rect2 dst, final int rgb) {

        final Paint stockPaint = new Paint();

        stockPaint.setAntiAlias(false);
        stockPaint.setColor(rgb);
        stockPaint.setAlpha(0xFF);

        synchronized (desktopRect) {
            canvas.save();
            canvas.clipRect(dst.left, dst.top, dst.right, dst.bottom);
            canvas.drawRect(dst.left, dst.top, dst.right, dst.bottom,
                    stockPaint);
            // The reported area is dst cut to the bitmap, taken from the clip before restore
            // removes it.
            final Rect2 updatedRect = toBounds(canvas.getClipBounds());
            canvas.restore();

            markDirtyIfVisible(updatedRect);
        }
    }

    /**
     * Applies a ternary raster operation to dstRect: each output pixel is a bitwise function,
     * chosen by the 8-bit ropCode, of the pattern in patternState, the source in sourcePixels and
     * the current desktop pixel. Source rows start at sourcePixelsOffset and have dstRect's width
     * as stride. Codes that ignore the desktop write their result directly; the others read each
     * 128×128 tile, combine it and write it back. Unsupported codes are only logged.
     */
    @Override
    public final void drawPattern(final int ropCode,
                            final int[] sourcePixels,
                            final int sourcePixelsOffset,
                            final PatternOps patternState,
                            final Rect2 dstRect) {
        // In the ROP3 truth table, the bits under 0x33 and those two places higher differ only in
        // the source input, so equal values mean the code ignores the source; the 0x0F test with a
        // shift of 4 does the same for the pattern. sourcePixels must be non-null exactly when the
        // source is used, and patternState exactly when the pattern is used, else a
        // RuntimeException is thrown.
        final boolean noSourcePixels = (((ropCode & 0x33) == ((ropCode >> 2) & 0x33)) != (sourcePixels == null));
        final boolean noPattern = (((ropCode & 0x0F) == ((ropCode >> 4) & 0x0F)) != (patternState == null));

        if (noSourcePixels || noPattern)
            throw new RuntimeException();

        // 0 fills black and 0xFF white through fillArea, which marks the area itself; 0xAA leaves
        // the desktop as it is, so nothing is marked changed.
        switch (ropCode) {
            case 0:
                fillArea(dstRect, 0x000000);
                return;
            case 0xFF:
                fillArea(dstRect, 0xFFFFFF);
                return;
            case 0xAA:
                return;
            default:
                break;
        }

        synchronized (desktopRect) {
            // The destination is not used when flipping the low bits of the code changes nothing
            if (((ropCode & 0x55) == ((ropCode >> 1) & 0x55))) {
                switch (ropCode) {
                    case 0x0F:
                    // 0xF0 copies the pattern and 0x0F its inverse, filling and writing one tile
                    // at a time.
                    case 0xF0: {
                        int tileWidth = 128;
                        int tileHeight = 128;

                        // Rounds up: a 300-pixel-wide rectangle gives (300 + 127) / 128 = 3 tiles,
                        // and the intersection below trims the last one to 44 pixels.
                        int tilesX = (dstRect.width() + tileWidth - 1) / tileWidth;
                        int tilesY = (dstRect.height() + tileHeight - 1) / tileHeight;

                        Rect2 tileRect = new Rect2();

                        for (int tileRow = 0; tileRow < tilesY; ++tileRow) {
                            // << 7 multiplies by the 128-pixel tile size.
                            final int t2y = dstRect.top + (tileRow << 7);
                            tileRect.top = t2y;
                            tileRect.bottom = t2y + tileHeight;

                            for (int tileCol = 0; tileCol < tilesX; ++tileCol) {
                                final int t2x = dstRect.left + (tileCol << 7);
                                tileRect.left = t2x;
                                tileRect.right = t2x + tileWidth;

                                // Each tile starts inside dstRect, so for a non-empty dstRect the
                                // intersection is not empty and the exception does not fire.
                                if (!tileRect.intersect(dstRect))
                                    throw new RuntimeException();

                                if (ropCode == 0xF0)
                                    patternState.fillRow(tile, tileRect.width(), tileRect.height());
                                else
                                    patternState.fillRowInverted(tile, tileRect.width(), tileRect.height());

                                bitmap.setPixels(tile, 0, tileRect.width(),
                                        tileRect.left, tileRect.top,
                                        tileRect.width(), tileRect.height());
                            }
                        }

                        break;
                    }
                    // 0xCC copies the source straight into the bitmap.
                    case 0xCC: {
                        bitmap.setPixels(
                                sourcePixels,
                                sourcePixelsOffset,
                                dstRect.width(),
                                dstRect.left, dstRect.top,
                                dstRect.width(), dstRect.height());
                        break;
                    }
                    case 0x33:
                        // invertInts gets the whole sourcePixels array, by its full length rather
                        // than just the rectangle, with the same array as input and output, so the
                        // caller's buffer is changed before it is copied.
                        RdpUtils.invertInts(sourcePixels, sourcePixels, sourcePixels.length);
                        bitmap.setPixels(
                                sourcePixels,
                                sourcePixelsOffset,
                                dstRect.width(),
                                dstRect.left, dstRect.top,
                                dstRect.width(), dstRect.height());
                        break;
                    case 0xC0:
                        // 0xC0 and 0xFC combine the pattern with the source and write the result
                        // back into sourcePixels, which is then copied into the bitmap.
                        patternState.copyPatternInverted(
                                sourcePixels, sourcePixels,
                                dstRect.width(), dstRect.height());
                        bitmap.setPixels(
                                sourcePixels,
                                sourcePixelsOffset,
                                dstRect.width(),
                                dstRect.left, dstRect.top,
                                dstRect.width(), dstRect.height());
                        break;
                    case 0xFC:
                        patternState.copyPatternMasked(
                                sourcePixels, sourcePixels,
                                dstRect.width(), dstRect.height());
                        bitmap.setPixels(
                                sourcePixels,
                                sourcePixelsOffset,
                                dstRect.width(),
                                dstRect.left, dstRect.top,
                                dstRect.width(), dstRect.height());
                        break;
                    default:
                        // Other codes that ignore the desktop are only logged; the bitmap is not
                        // changed, but dstRect is still marked below.
                        Log.e("DesktopViewer",
                                "DrawingEngine.processBlockTransfer(): unsupported ROP3 code " + ropCode);
                        break;
                }
            } else {
                final int tileWidth = 128;
                final int tileHeight = 128;

                final int tilesX = (dstRect.width() + tileWidth - 1) / tileWidth;
                final int tilesY = (dstRect.height() + tileHeight - 1) / tileHeight;

                final Rect2 tileRect = new Rect2();
                // Source rows have dstRect's width as stride, so the source matches dstRect pixel
                // for pixel.
                final int sourceStride = dstRect.width();

                for (int tileRow = 0; tileRow < tilesY; ++tileRow) {
                    final int t1y = tileRow << 7;
                    tileRect.top = dstRect.top + t1y;
                    tileRect.bottom = tileRect.top + tileHeight;
                    // sxOffset points at the source pixel under the tile's top-left corner. With
                    // stride 300, row 1 starts at sourcePixelsOffset + 128 × 300, and each column
                    // then adds the previous tile's width, so column 2 is 256 further on.
                    int sxOffset = sourcePixelsOffset + t1y * sourceStride;

                    for (int tileCol = 0; tileCol < tilesX; ++tileCol) {
                        tileRect.left = dstRect.left + (tileCol << 7);
                        tileRect.right = tileRect.left + tileWidth;

                        if (!tileRect.intersect(dstRect)) {
                            throw new RuntimeException();
                        }

                        final int tileActualWidth = tileRect.width();
                        final int tileActualHeight = tileRect.height();

                        // The current desktop tile is read into tile, combined in place with the
                        // pattern or source below, and written back; its row stride is the tile's
                        // actual width.
                        bitmap.getPixels(
                                tile,
                                0,
                                tileActualWidth,
                                tileRect.left, tileRect.top,
                                tileActualWidth, tileRect.height());

                        switch (ropCode) {
                            /* DPon */
                            case 0x05:
                                patternState.invertMasked(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* DPna */
                            case 0x0A:
                                patternState.copyPatternSolid(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* DSon */
                            case 0x11:
                                RdpUtils.norRaster(
                                        tile, 0, tileActualWidth,
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* DSna */
                            case 0x22:
                                RdpUtils.andNotRaster(
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* SDna */
                            case 0x44:
                                RdpUtils.andNotRaster(
                                        tile, 0, tileActualWidth,
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* DSTINVERT */
                            case 0x55:
                                RdpUtils.invertInts(tile, tile, tileActualWidth * tileActualHeight);
                                break;
                            /* PATINVERT */
                            case 0x5A:
                                patternState.copyPattern(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* DPan */
                            case 0x5F:
                                patternState.invertInto(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* SRCINVERT */
                            case 0x66:
                                RdpUtils.xorRaster(
                                        tile, 0, tileActualWidth,
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* PDSxxn */
                            case 0x69:
                                RdpUtils.xorRaster(
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                patternState.invertSolid(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* DSan */
                            case 0x77:
                                RdpUtils.nandRaster(
                                        tile, 0, tileActualWidth,
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* SRCAND */
                            case 0x88:
                                RdpUtils.andRaster(
                                        tile, 0, tileActualWidth,
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* DSxn */
                            case 0x99:
                                RdpUtils.xnorRaster(
                                        tile, 0, tileActualWidth,
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* DPa */
                            case 0xA0:
                                patternState.copyPatternInverted(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* PDxn */
                            case 0xA5:
                                patternState.invertSolid(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* DPno */
                            case 0xAF:
                                patternState.copyPatternBlend(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* PSDPxax */
                            case 0xB8:
                                patternState.copyPattern(tile, tile, tileActualWidth, tileActualHeight);
                                RdpUtils.andRaster(
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                patternState.copyPattern(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* MERGEPAINT */
                            case 0xBB:
                                RdpUtils.orNotRaster(
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* SDno */
                            case 0xDD:
                                RdpUtils.orNotRaster(
                                        tile, 0, tileActualWidth,
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* DSPDxax */
                            case 0xE2: {
                                // 0xE2 needs the desktop tile and a second buffer at the same
                                // time, so tempTile is created on first use and kept.
                                if (tempTile == null) {
                                    tempTile = new int[16384];
                                }

                                final int[] intermediateTile = tempTile;

                                // intermediateTile receives copyPattern's result from tile, is
                                // then ANDed with the source, and is finally XORed with tile, the
                                // result going back into tile.
                                patternState.copyPattern(
                                        tile, intermediateTile,
                                        tileActualWidth, tileActualHeight);

                                RdpUtils.andRaster(
                                        intermediateTile, 0, tileActualWidth,
                                        sourcePixels, sxOffset, sourceStride,
                                        intermediateTile, 0, tileActualWidth, tileActualWidth, tileActualHeight);

                                RdpUtils.xorRaster(
                                        intermediateTile, 0, tileActualWidth,
                                        tile, 0, tileActualWidth,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            }
                            /* SRCPAINT */
                            case 0xEE:
                                RdpUtils.orRaster(
                                        tile, 0, tileActualWidth,
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            /* PDno */
                            case 0xF5:
                                patternState.copyRect(
                                        tile, 0, tileActualWidth,
                                        tile, 0, tileActualWidth,
                                        tileActualWidth, tileActualHeight);
                                break;
                            /* DPo */
                            case 0xFA:
                                patternState.copyPatternMasked(tile, tile, tileActualWidth, tileActualHeight);
                                break;
                            /* PATPAINT */
                            case 0xFB:
                                patternState.copyRect(
                                        sourcePixels, sxOffset, sourceStride,
                                        sourcePixels, sxOffset, sourceStride,
                                        tileActualWidth, tileActualHeight);
                                RdpUtils.orRaster(
                                        sourcePixels, sxOffset, sourceStride,
                                        tile, 0, tileActualWidth,
                                        tile, 0, tileActualWidth, tileActualWidth, tileActualHeight);
                                break;
                            // Unsupported codes are logged, and the tile read above is written
                            // back unchanged.
                            default:
                                Log.e("DesktopViewer",
                                        "DrawingEngine.processBlockTransfer(): unsupported ROP3 code " + ropCode);
                                break;
                        }

                        bitmap.setPixels(
                                tile,
                                0,
                                tileActualWidth,
                                tileRect.left, tileRect.top,
                                tileActualWidth, tileActualHeight);

                        // Moves the source offset along by the width of the tile just done, to the
                        // next tile in the same row.
                        sxOffset += tileActualWidth;
                    }
                }
            }

            // The whole dstRect is marked changed once, after all tiles are written.
            markDirtyIfVisible(dstRect);
        }
    }

    /**
     * Copies a screen area whose top-left corner is (xstart, ystart) onto dstRect through ropCode,
     * tile by tile via blitTile. Each tile is read just before it is written, so when the areas
     * overlap, the walk order decides whether a tile reads pixels that an earlier tile has already
     * overwritten.
     */
    @Override
    public final void fillRect(int ropCode, int xstart, int ystart, Rect2 dstRect) {
        final int tileWidth = 128;
        final int tileHeight = 128;
        final int tilesX = (dstRect.width() + tileWidth - 1) / tileWidth;
        final int tilesY = (dstRect.height() + tileHeight - 1) / tileHeight;
        final Rect2 tileRect = new Rect2();

        // Walk the tiles in an order that keeps overlapping source and destination intact
        if (xstart > dstRect.left) {
            // A source below the destination is walked top to bottom, otherwise bottom to top;
            // columns run left to right only when the source lies to the right. Source rows and
            // columns are thus read before a later tile writes over them.
            if (ystart > dstRect.top) {
                for (int tileRow = 0; tileRow < tilesY; ++tileRow) {
                    for (int tileCol = 0; tileCol < tilesX; ++tileCol) {
                        blitTile(ropCode, xstart, ystart, dstRect, tileRow, tileCol, tileRect);
                    }
                }
            } else {
                for (int tileRow = tilesY - 1; tileRow >= 0; --tileRow) {
                    for (int tileCol = 0; tileCol < tilesX; ++tileCol) {
                        blitTile(ropCode, xstart, ystart, dstRect, tileRow, tileCol, tileRect);
                    }
                }
            }
        } else {
            if (ystart > dstRect.top) {
                for (int tileRow = 0; tileRow < tilesY; ++tileRow) {
                    for (int tileCol = tilesX - 1; tileCol >= 0; --tileCol) {
                        blitTile(ropCode, xstart, ystart, dstRect, tileRow, tileCol, tileRect);
                    }
                }
            } else {
                for (int tileRow = tilesY - 1; tileRow >= 0; --tileRow) {
                    for (int tileCol = tilesX - 1; tileCol >= 0; --tileCol) {
                        blitTile(ropCode, xstart, ystart, dstRect, tileRow, tileCol, tileRect);
                    }
                }
            }
        }
    }

    /**
     * Copies one 128×128 tile, cut to dstRect, from the source at (xstart, ystart) plus the tile's
     * offset into dstRect. For example, tileRow 1 with ystart 10 reads from y = 138 and writes at
     * dstRect.top + 128. The source goes into glyphTile and is handed to drawPattern with no
     * pattern; drawPattern runs the ROP and marks the tile changed.
     */
    private void blitTile(int ropCode, int xstart, int ystart, Rect2 dstRect, int tileRow, int tileCol, Rect2 tileRect) {
        final int t1y = tileRow << 7;
        tileRect.top = dstRect.top + t1y;
        tileRect.bottom = tileRect.top + 128;
        final int t2y = ystart + t1y;
        final int t1x = tileCol << 7;
        tileRect.left = dstRect.left + t1x;
        tileRect.right = tileRect.left + 128;
        final int t2x = xstart + t1x;

        if (!tileRect.intersect(dstRect)) {
            throw new RuntimeException();
        }

        synchronized (desktopRect) {
            bitmap.getPixels(glyphTile, 0, tileRect.width(), t2x, t2y,
                    tileRect.width(), tileRect.height());

            drawPattern(ropCode, glyphTile, 0, null, tileRect);
        }
    }

    /**
     * Saves a desktop area into offscreenBuffer, starting at index intResource with row stride
     * intBitmapWidth. Requests that do not fit are ignored without an error, and since the bitmap
     * is only read, nothing is marked changed.
     */
    @Override
    public final void drawScreenBlit(final long intResource,
                               final int intNodeX,
                               final int intNodeY,
                               final int intBitmapWidth,
                               final int intBitmapHeight) {
        synchronized (desktopRect) {
            if (!fitsOffscreenBuffer(intResource, intNodeX, intNodeY, intBitmapWidth, intBitmapHeight)) {
                return;
            }
            bitmap.getPixels(
                    offscreenBuffer, (int) intResource, intBitmapWidth,
                    intNodeX, intNodeY, intBitmapWidth, intBitmapHeight);
        }
    }

    /**
     * Accepts only a positive size, a non-negative offset and origin, an area wholly inside the
     * bitmap and a buffer range that fits, and refuses everything while there is no bitmap. Sums
     * use long so large values cannot wrap: a 100×50 area at an offset 4000 below the buffer
     * length needs 5000 ints and is refused.
     */
    private boolean fitsOffscreenBuffer(long offset, int x, int y, int width, int height) {
        if (bitmap == null || offset < 0 || width <= 0 || height <= 0 || x < 0 || y < 0) {
            return false;
        }
        if ((long) x + width > bitmap.getWidth() || (long) y + height > bitmap.getHeight()) {
            return false;
        }
        return offset + (long) width * height <= offscreenBuffer.length;
    }

    /**
     * Writes a block from offscreenBuffer back onto the desktop at (intNodeX, intNodeY) and marks
     * that area changed; ranges that do not fit are ignored.
     */
    @Override
    public final void copyScreenArea(
            final long intResource,
            final int intNodeX,
            final int intNodeY,
            final int intBitmapWidth,
            final int intBitmapHeight) {
        synchronized (desktopRect) {
            if (!fitsOffscreenBuffer(intResource, intNodeX, intNodeY, intBitmapWidth, intBitmapHeight)) {
                return;
            }
            bitmap.setPixels(
                    offscreenBuffer, (int) intResource, intBitmapWidth,
                    intNodeX, intNodeY, intBitmapWidth, intBitmapHeight);
            markDirtyIfVisible(new Rect2(
                    intNodeX, intNodeY,
                    intNodeX + intBitmapWidth, intNodeY + intBitmapHeight));
        }
    }

    /**
     * Applies ROP2 code brushStyle to one pixel, and skips it unless (x, y) lies inside a
     * non-empty clipRect. Each case combines the ARGB value read from the bitmap with 0xFFFFFF
     * (the colour bits) or 0xFF000000. Code 7, for example, flips the colour bits and keeps alpha,
     * so 0xFF102030 becomes 0xFFEFDFCF. Codes without a case throw, but drawBitmap passes only
     * codes that have one.
     */
    private void setPixelRop(final Rect2 clipRect, final int brushStyle, final int x, final int y) {
        final boolean withinClipArea = clipRect.left < clipRect.right &&
                clipRect.top < clipRect.bottom &&
                x >= clipRect.left &&
                x < clipRect.right &&
                y >= clipRect.top &&
                y < clipRect.bottom;

        if (!withinClipArea)
            return;

        int pixel = bitmap.getPixel(x, y);

        switch (brushStyle) {
            case 0x2:
                pixel = ~(pixel | 0xFFFFFF);
                break;
            case 0x3:
                pixel = pixel & ~0xFFFFFF;
                break;
            case 0x5:
                pixel = ~pixel & 0xFFFFFF;
                break;
            case 0x6:
                pixel = ~pixel;
                break;
            case 0x7:
                pixel = pixel ^ 0xFFFFFF;
                break;
            case 0x8:
                pixel = ~(pixel & 0xFFFFFF);
                break;
            case 0x9:
                pixel = pixel & 0xFFFFFF;
                break;
            case 0xA:
                pixel = ~(pixel ^ 0xFFFFFF);
                break;
            case 0xC:
                pixel = pixel | 0xFF000000;
                break;
            case 0xE:
                pixel = ~pixel | 0xFFFFFF;
                break;
            case 0xF:
                pixel = pixel | 0xFFFFFF;
                break;
            default:
                throw new RuntimeException();
        }

        bitmap.setPixel(x, y, pixel);
    }

    /**
     * Draws a line from (xStart, yStart) to (xEnd, yEnd) with ROP2 code rop2, limited to clipRect,
     * and marks the touched area changed. Codes 1, 4, 13 and 16 draw an opaque canvas line in
     * black, the inverse of color, color and white; 11 draws nothing; the remaining codes from 2
     * to 15 walk the line pixel by pixel through setPixelRop; any other code throws
     * RdplibException.
     */
    @Override
    public final void drawBitmap(
            final int rop2,
            int xStart,
            int yStart,
            final int xEnd,
            final int yEnd,
            final int color,
            final Rect2 clipRect) throws RdplibException {
        synchronized (desktopRect) {
            Rect2 lineRect;

            switch (rop2) {
                case 1:
                    lineRect = drawLine(xStart, yStart, xEnd, yEnd, 0, clipRect);
                    break;
                case 4:
                    lineRect = drawLine(xStart, yStart, xEnd, yEnd, ~color, clipRect);
                    break;
                case 13:
                    lineRect = drawLine(xStart, yStart, xEnd, yEnd, color, clipRect);
                    break;
                case 16:
                    lineRect = drawLine(xStart, yStart, xEnd, yEnd, 0xffffff, clipRect);
                    break;
                case 11:
                    lineRect = new Rect2();
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    final int maxY = yStart > yEnd ? yStart : yEnd;

                    // Bounding box of the line with inclusive ends, hence the + 1, then cut to
                    // clipRect. It also serves as the clip for every setPixelRop call and as the
                    // area marked changed.
                    lineRect = new Rect2(
                            xStart < xEnd ? xStart : xEnd,
                            yStart < yEnd ? yStart : yEnd,
                            (xStart > xEnd ? xStart : xEnd) + 1,
                            maxY + 1);

                    // A line wholly outside the clip draws nothing and marks an empty area.
                    if (!lineRect.intersect(clipRect)) {
                        lineRect = new Rect2();
                        break;
                    }

                    // Bresenham line, applying the raster operation pixel by pixel
                    int deltaX = xEnd - xStart;
                    int deltaY = yEnd - yStart;
                    int incrementX = 1;
                    int incrementY = 1;

                    if (deltaX < 0) {
                        incrementX = -1;
                        deltaX = -deltaX;
                    }

                    if (deltaY < 0) {
                        incrementY = -1;
                        deltaY = -deltaY;
                    }

                    // Doubled deltas keep the error term in integers. From (0,0) to (4,2), x is
                    // the major axis, fraction starts at 4 − 4 = 0, and the pixels set are (0,0),
                    // (1,1), (2,1), (3,2) and (4,2).
                    final int totalDeltaX = deltaX << 1;
                    final int totalDeltaY = deltaY << 1;

                    setPixelRop(lineRect, rop2, xStart, yStart);

                    // Steps along x when the line is wider than tall, otherwise along y, which
                    // also covers equal deltas; for a single point neither loop runs past the
                    // first pixel. Pixels outside lineRect are skipped by setPixelRop, but every
                    // step is still walked.
                    if (totalDeltaX > totalDeltaY) {
                        int fraction = totalDeltaY - (totalDeltaX >> 1);

                        while (xStart != xEnd) {
                            if (fraction >= 0) {
                                yStart += incrementY;
                                fraction -= totalDeltaX;
                            }

                            xStart += incrementX;
                            fraction += totalDeltaY;
                            setPixelRop(lineRect, rop2, xStart, yStart);
                        }
                    } else {
                        int fraction = totalDeltaX - (totalDeltaY >> 1);

                        while (yStart != yEnd) {
                            if (fraction >= 0) {
                                xStart += incrementX;
                                fraction -= totalDeltaY;
                            }

                            yStart += incrementY;
                            fraction += totalDeltaX;
                            setPixelRop(lineRect, rop2, xStart, yStart);
                        }
                    }

                    break;
                default:
                    throw new RdplibException("Invalid ROP2 code: " + rop2);
            }

            markDirtyIfVisible(lineRect);
        }
    }

    /**
     * Paints color into every pixel whose bit is set in key.bits, for a key.getWidth() ×
     * key.getHeight() bitmap placed at (left + key.getBpp(), top + key.getLength()); clear bits
     * leave the desktop pixel as it was. The placed rectangle is first cut to mClip, and the skip
     * values record how many columns and rows were cut on each side, so the mask lookups stay
     * aligned.
     */
    @Override
    public final void drawCachedBitmap(
            BitmapHeader key,
            int left,
            int top,
            int color,
            Rect2 mClip) {
        int BITMAPWIDTH = key.getWidth();
        int BITMAPHEIGHT = key.getHeight();
        Rect2 rect = new Rect2(left + key.getBpp(), top + key.getLength(), 0, 0);
        rect.right = rect.left + BITMAPWIDTH;
        rect.bottom = rect.top + BITMAPHEIGHT;

        // Nothing happens when the bitmap lies wholly outside mClip.
        if (Rect2.overlaps(rect, mClip)) {
            int skip_x = 0;

            // A 10-pixel-wide bitmap that starts 3 pixels left of mClip gets skip_x = 3 and
            // actualWidth 7, so mask column 3 lands in maskPixels column 0.
            if (rect.left < mClip.left) {
                skip_x = mClip.left - rect.left;
                rect.left = mClip.left;
            }

            int skip_y = 0;
            if (rect.top < mClip.top) {
                skip_y = mClip.top - rect.top;
                rect.top = mClip.top;
            }

            int skip_w = 0;
            if (rect.right > mClip.right) {
                skip_w = rect.right - mClip.right;
                rect.right = mClip.right;
            }

            int skip_h = 0;
            if (rect.bottom > mClip.bottom) {
                skip_h = rect.bottom - mClip.bottom;
                rect.bottom = mClip.bottom;
            }

            synchronized (desktopRect) {
                final BitSet mask = key.bits;
                final int actualWidth = rect.width();
                final int actualHeight = rect.height();
                final int size = actualWidth * actualHeight;

                if (maskPixels == null || maskPixels.length < size)
                    maskPixels = new int[size];

                // The desktop area is read first because clear mask bits keep the existing pixels.
                bitmap.getPixels(maskPixels, 0, actualWidth, rect.left, rect.top, actualWidth, actualHeight);

                // base is the index of the row's first bit in the row-major mask, so bit (row,
                // column) is base + column; idx is the start of the matching row in maskPixels.
                for (int row = skip_y, idx = 0, base = row * BITMAPWIDTH;
                     row < BITMAPHEIGHT - skip_h;
                     ++row, idx += actualWidth, base += BITMAPWIDTH) {

                    for (int column = skip_x; column < BITMAPWIDTH - skip_w; ++column) {
                        if (mask.get(base + column)) {
                            maskPixels[column + idx - skip_x] = color;
                        }
                    }

                }

                bitmap.setPixels(maskPixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());

                // The whole mClip is marked changed, not only the painted rectangle.
                markDirtyIfVisible(mClip);
            }
        }
    }

    /**
     * Draws an opaque hairline (stroke width 0) in color, clipped to clipRect. It returns the clip
     * bounds, which are clipRect cut to the bitmap, as the changed area rather than the line's own
     * extent. The top byte of color is forced to 0xFF, so the ~color passed by drawBitmap still
     * draws opaquely.
     */
    private Rect2 drawLine(
            int x1,
            int y1,
            int x2,
            int y2,
            int color,
            Rect2 clipRect) {
        Rect2 lineRect;
        final Paint p = new Paint();
        p.setColor(0xff000000 | color);
        p.setStrokeWidth(0.0f);
        canvas.save();
        canvas.clipRect(clipRect.left, clipRect.top,
                clipRect.right, clipRect.bottom);
        canvas.drawLine(x1, y1, x2, y2, p);
        lineRect = toBounds(canvas.getClipBounds());
        canvas.restore();
        return lineRect;
    }

    /**
     * Copies an android.graphics.Rect into a Rect2 with the same four edges.
     */
    private static Rect2 toBounds(Rect rect) {
        final Rect2 bounds = new Rect2(
                rect.left, rect.top,
                rect.right, rect.bottom);
        return bounds;
    }
}
