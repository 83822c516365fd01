/*
 * Receives each pointer position that a button controller reports.
 */
package unnamed;

public abstract interface PointerMoveListener
{
  public abstract void onPointerMove(float x, float y);
}
