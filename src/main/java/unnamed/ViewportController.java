/*
 * Keeps a view rectangle, in desktop coordinates, over the remote desktop rectangle; the view's
 * size is the drawing surface size divided by zoom. Zoom, resize, scroll and cursor-follow calls
 * move or resize viewRect, clamp it against desktopRect and set needsRedraw, which signals that a
 * repaint is due. Methods that lock both rectangles take desktopRect before viewRect, and new code
 * must keep that order to avoid deadlock. Drawing itself is left to subclasses through the
 * abstract methods.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public abstract class ViewportController {
    protected final Rect2 desktopRect = new Rect2();
    protected final Rect2 viewRect = new Rect2();
    public ZoomListener scaleListener;
    public boolean followCursor;
    protected boolean needsRedraw = false;
    public double zoom = 1.0;
    protected int surfaceWidth = 0;
    protected int surfaceHeight = 0;
    /**
     * updateMinScale replaces minScale once the desktop is known; maxScale stays 15.
     */
    private double minScale = 0.1;
    private double maxScale = 15.0;
    protected final RdpClientEngine context;

    public ViewportController(RdpClientEngine ctx) {
        context = ctx;
    }

    /**
     * Multiplies the zoom by deltaScale, clamps it, and resizes the view so its centre stays put.
     * For example, an 800-wide view at left 0 on an 800-wide surface, going from zoom 1 to 2,
     * becomes 400 wide; newLeft = 400 - 400 * 0.5 = 200, so the view spans 200 to 600.
     */
    public final void setZoom(double deltaScale) {
        double newScale = zoom * deltaScale;
        synchronized (desktopRect) {
            synchronized (viewRect) {
                int centerX = Math.round(viewRect.centerX());
                int centerY = Math.round(viewRect.centerY());
                synchronized (desktopRect) {
                    synchronized (viewRect) {
                        zoom = newScale;
                        if (zoom < minScale) {
                            zoom = minScale;
                        } else if (zoom > maxScale) {
                            zoom = maxScale;
                        }
                        if (scaleListener != null) {
                            scaleListener.setScale(zoom);
                        }
                        int oldLeft = viewRect.left;
                        int oldTop = viewRect.top;
                        int oldWidth = viewRect.width();
                        int oldHeight = viewRect.height();
                        if (centerX < oldLeft) {
                            centerX = oldLeft;
                        } else if (centerX > viewRect.right) {
                            centerX = viewRect.right;
                        }
                        if (centerY < oldTop) {
                            centerY = oldTop;
                        } else if (centerY > viewRect.bottom) {
                            centerY = viewRect.bottom;
                        }
                        // The new size must be in place before the width and height ratios below
                        // compare it with the old one.
                        updateViewRectSize();
                        int newLeft = centerX - (int)Math.round((double)(centerX - oldLeft) * ((double)viewRect.width() / (double)oldWidth));
                        int newTop = centerY - (int)Math.round((double)(centerY - oldTop) * ((double)viewRect.height() / (double)oldHeight));
                        viewRect.moveTo(newLeft, newTop);
                        clampViewToDesktop();
                        if (followCursor) {
                            keepPointerInView();
                        }
                        needsRedraw = true;
                    }
                }
            }
        }
    }

    /**
     * Converts a surface x to a desktop x: with left 100 and zoom 2, x 50 maps to 125.
     */
    public final int toDesktopX(int x) {
        synchronized (viewRect) {
            return viewRect.left + (int)Math.round((double)x / zoom);
        }
    }

    public final int toDesktopY(int y) {
        synchronized (viewRect) {
            return viewRect.top + (int)Math.round((double)y / zoom);
        }
    }

    /**
     * After resizing, the view shifts so the cursor sits at least a quarter of the view's width
     * and height from each edge. A 400-wide view at left 0 has a margin of 100, so a cursor at x
     * 350 moves the view's left to 50.
     */
    public final void setSurfaceSize(int width, int height) {
        synchronized (desktopRect) {
            synchronized (viewRect) {
                surfaceWidth = width;
                surfaceHeight = height;
                // updateMinScale may raise zoom, so it has to run before updateViewRectSize sizes
                // the view from zoom.
                updateMinScale();
                updateViewRectSize();
                int newX = viewRect.left;
                int newY = viewRect.top;
                Point cursor = context.session.cursor.getPosition();
                int edgeMargin = viewRect.width() >> 2;
                if (cursor.x < viewRect.left + edgeMargin) {
                    newX = cursor.x - edgeMargin;
                } else if (cursor.x > viewRect.right - edgeMargin) {
                    newX = cursor.x + edgeMargin - viewRect.width();
                }
                int verticalMargin = viewRect.height() >> 2;
                if (cursor.y < viewRect.top + verticalMargin) {
                    newY = cursor.y - verticalMargin;
                } else if (cursor.y > viewRect.bottom - verticalMargin) {
                    newY = cursor.y + verticalMargin - viewRect.height();
                }
                viewRect.moveTo(newX, newY);
                clampViewToDesktop();
                needsRedraw = true;
            }
        }
    }

    /**
     * Shifts the view by (x, y) desktop units from where it is, then clamps it.
     */
    public final void scrollTo(int x, int y) {
        synchronized (desktopRect) {
            synchronized (viewRect) {
                viewRect.translate(x, y);
                clampViewToDesktop();
                if (followCursor) {
                    keepPointerInView();
                }
                needsRedraw = true;
            }
        }
    }

    /**
     * Copies both rectangles under both locks, so callers get a matching pair.
     */
    public final void copyRects(Rect2 viewOut, Rect2 desktopOut) {
        synchronized (desktopRect) {
            synchronized (viewRect) {
                viewOut.copyFrom(viewRect);
                desktopOut.copyFrom(desktopRect);
            }
        }
    }

    /**
     * On each axis where the view is smaller than the desktop, scrolls so the cursor keeps an
     * eighth of the view's size from the edges. With an 800-wide view at left 0 and the cursor at
     * 850, the margin is 100 and newLeft = 850 + 100 - 800 = 150. With forceCursorPos, the cursor
     * then moves by the same distance the view moved after clamping.
     */
    public final void moveViewport(boolean forceCursorPos) {
        synchronized (desktopRect) {
            synchronized (viewRect) {
                Point cursor = null;
                int oldLeft = viewRect.left;
                int oldTop = viewRect.top;
                int viewWidth = viewRect.width();
                int viewHeight = viewRect.height();
                int desktopWidth = desktopRect.width();
                int desktopHeight = desktopRect.height();
                int newLeft = oldLeft;
                int newTop = oldTop;
                if (viewWidth < desktopWidth) {
                    cursor = context.session.cursor.getPosition();
                    int margin = viewWidth >> 3;
                    newLeft = cursor.x - margin;
                    // A cursor too near the left edge has already set newLeft; the right edge is
                    // tested only otherwise.
                    if (viewRect.left <= newLeft) {
                        if (viewRect.right < cursor.x + margin) {
                            newLeft = cursor.x + margin - viewWidth;
                        } else {
                            newLeft = oldLeft;
                        }
                    }
                }
                if (viewHeight < desktopHeight) {
                    if (cursor == null) {
                        cursor = context.session.cursor.getPosition();
                    }
                    int margin = viewHeight >> 3;
                    newTop = cursor.y - margin;
                    if (viewRect.top <= newTop) {
                        if (viewRect.bottom < cursor.y + margin) {
                            newTop = cursor.y + margin - viewHeight;
                        } else {
                            newTop = oldTop;
                        }
                    }
                }
                viewRect.moveTo(newLeft, newTop);
                clampViewToDesktop();
                if (forceCursorPos) {
                    int deltaX = viewRect.left - oldLeft;
                    int deltaY = viewRect.top - oldTop;
                    if (deltaX != 0 || deltaY != 0) {
                        if (cursor == null) {
                            cursor = context.session.cursor.getPosition();
                        }
                        context.session.cursor.setPosition(deltaX + cursor.x, cursor.y + deltaY);
                    }
                }
                needsRedraw = true;
            }
        }
    }

    /**
     * The lowest zoom is the scale at which the whole desktop fits the surface: a 1000x600 surface
     * over a 2000x1000 desktop gives min(0.5, 0.6) = 0.5. An empty desktop keeps the previous
     * limit.
     */
    protected final void updateMinScale() {
        if (!desktopRect.isEmpty()) {
            double scaleX = (double)surfaceWidth / (double)desktopRect.width();
            double scaleY = (double)surfaceHeight / (double)desktopRect.height();
            minScale = Math.min(scaleX, scaleY);
            if (zoom < minScale) {
                zoom = minScale;
                if (scaleListener != null) {
                    scaleListener.setScale(zoom);
                }
            }
        }
    }

    /**
     * Sets the view to surface size over zoom while keeping its centre. At zoom 2, an 800x600
     * surface gives a 400x300 view, which is then translated so its centre matches the old one.
     */
    protected final void updateViewRectSize() {
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        double scale = zoom;
        viewRect.left = 0;
        viewRect.top = 0;
        viewRect.right = (int)Math.round((double)surfaceWidth / scale);
        viewRect.bottom = (int)Math.round((double)surfaceHeight / scale);
        int dx = Math.round(centerX - viewRect.centerX());
        int dy = Math.round(centerY - viewRect.centerY());
        viewRect.translate(dx, dy);
    }

    /**
     * Takes no lock itself and does scrollTo's clamp, cursor-follow and redraw steps without
     * moving the view.
     */
    protected final void refresh() {
        clampViewToDesktop();
        if (followCursor) {
            keepPointerInView();
        }
        needsRedraw = true;
    }

    /**
     * Moves the cursor, not the view, into the area a quarter of the view's width and height
     * inside each edge.
     */
    private void keepPointerInView() {
        Point cursor = context.session.cursor.getPosition();
        int margin = viewRect.width() >> 2;
        if (cursor.x < viewRect.left + margin) {
            cursor.x = margin + viewRect.left;
        } else if (cursor.x > viewRect.right - margin) {
            cursor.x = viewRect.right - margin;
        }
        int vMargin = viewRect.height() >> 2;
        if (cursor.y < viewRect.top + vMargin) {
            cursor.y = vMargin + viewRect.top;
        } else if (cursor.y > viewRect.bottom - vMargin) {
            cursor.y = viewRect.bottom - vMargin;
        }
        context.session.cursor.setPosition(cursor.x, cursor.y);
    }

    /**
     * On an axis where the view is at least as large as the desktop, the desktop is centred and
     * the offset goes negative: a 1000-wide desktop in a 1200-wide view gives left -100. Otherwise
     * the view is kept between 0 and the desktop size minus the view size.
     */
    private void clampViewToDesktop() {
        int newLeft = viewRect.left;
        int newTop = viewRect.top;
        int wLeft = viewRect.width();
        int wRight = viewRect.height();
        int width = desktopRect.width();
        int height = desktopRect.height();
        if (wLeft >= width) {
            newLeft = (width - wLeft) / 2;
        } else {
            if (newLeft < 0) {
                newLeft = 0;
            } else if (newLeft > width - wLeft) {
                newLeft = width - wLeft;
            }
        }
        if (wRight >= height) {
            newTop = (height - wRight) / 2;
        } else {
            if (newTop < 0) {
                newTop = 0;
            } else if (newTop > height - wRight) {
                newTop = height - wRight;
            }
        }
        viewRect.moveTo(newLeft, newTop);
    }

    /**
     * Only ever sets needsRedraw: a dirty area overlapping a non-empty view marks it, and an
     * earlier mark is never cleared here.
     */
    protected final void markDirtyIfVisible(Rect2 dirty) {
        synchronized (viewRect) {
            boolean hasChanges = needsRedraw;
            boolean visible = !viewRect.isEmpty() && !dirty.isEmpty() && Rect2.overlaps(viewRect, dirty);
            needsRedraw = hasChanges | visible;
        }
    }

    /**
     * Sets the flag without taking a lock.
     */
    public final void invalidate() {
        needsRedraw = true;
    }

    /**
     * Subclasses implement the output side; the glyph orders draw through drawCachedBitmap and
     * fillArea.
     */
    public abstract void flush();

    public abstract void moveCursor(int x, int y);

    public abstract void drawBitmap(int x, int y, int width, int height, int srcX, int srcY, Rect2 clip) throws RdplibException;

    public abstract void fillRect(int rop, int foreColor, int backColor, Rect2 rect);

    public abstract void drawPattern(int rop, int[] pattern, int color, PatternOps brush, Rect2 rect);

    public abstract void drawScreenBlit(long rop, int x, int y, int width, int height);

    public abstract void drawCachedBitmap(BitmapHeader bitmap, int x, int y, int backColor, Rect2 clip);

    public abstract void fillArea(Rect2 rect, int color);

    public abstract void putPixels(int[] pixels, BitmapUpdateBlock block, boolean update);

    public abstract void copyScreenArea(long rop, int x, int y, int width, int height);
}
