/*
 * Holds a styleable attribute array and the position of each of its three entries, so attributes
 * can be read by index.
 */
package unnamed;

public final class AttrStyleables
{
  public static final int LogarithmicSliderPreference_default_value = 2;
  public static final int LogarithmicSliderPreference_max_value = 1;
  public static final int LogarithmicSliderPreference_min_value = 0;
  public static final int[] LogarithmicSliderPreference = { 2130771968, 2130771969, 2130771970 };
}
