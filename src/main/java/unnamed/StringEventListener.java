/*
 * Callback interface with three string events: primary, secondary, tertiary.
 */
package unnamed;

public interface StringEventListener
{
    void onPrimary(String primary);
    void onSecondary(String secondary);
    void onTertiary(String tertiary);
}
