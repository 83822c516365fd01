/*
 * Mutable box around one package-visible int that starts at 0.
 */
package unnamed;

public final class IntHolder
{
    int value = 0;
}
