/*
 * Callback with one no-argument method for a positive-button click.
 */
package unnamed;

public interface PositiveButtonClickListener
{
    void onPositiveButtonClick();
}
