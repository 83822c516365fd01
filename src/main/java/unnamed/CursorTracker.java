/*
 * Keeps a cursor position inside a width by height area and unpauses the engine when a relative
 * move changes it. setPosition and getPosition lock on the tracker, so both coordinates are read
 * and written together.
 */
package unnamed;

public final class CursorTracker
{
    public final RdpClientEngine listener;
    public int hotspotX = 0;
    public int hotspotY = 0;
    int cursorX = 0;
    int cursorY = 0;
    int width = 0;
    int height = 0;

    public CursorTracker(RdpClientEngine paramRdpClientEngine)
    {
        this.listener = paramRdpClientEngine;
    }

    // Clamps the position to the screen and reports whether it changed
    final boolean setPosition(int paramInt1, int paramInt2)
    {
        boolean bool = false;
        synchronized (this)
        {
            paramInt1 = Math.max(paramInt1, 0);
            paramInt2 = Math.max(paramInt2, 0);
            // min runs after max, so with width 1024 an x of -5 becomes 0 and 2000 becomes 1023;
            // while width is still 0 the result is -1.
            paramInt1 = Math.min(paramInt1, this.width - 1);
            paramInt2 = Math.min(paramInt2, this.height - 1);
            if ((paramInt1 != this.cursorX) || (paramInt2 != this.cursorY))
            {
                this.cursorX = paramInt1;
                this.cursorY = paramInt2;
                bool = true;
            }
            return bool;
        }
    }

    public final Point getPosition()
    {
        synchronized (this)
        {
            Point localPoint = new Point(this.cursorX, this.cursorY);
            return localPoint;
        }
    }

    public final void moveBy(float paramFloat1, float paramFloat2)
    {
        Point localPoint = getPosition();
        // Fractional deltas are rounded on each call, and the engine is unpaused only when the
        // clamped position actually moved.
        if (setPosition(localPoint.x + Math.round(paramFloat1), localPoint.y + Math.round(paramFloat2)))
            this.listener.setPaused(false);
    }
}
