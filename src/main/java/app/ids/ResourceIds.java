/*
 * Holds two fixed integer resource identifiers as compile-time constants for other code.
 */
package app.ids;

public abstract class ResourceIds {
    public static final int primaryResId = 2131361794;
    public static final int secondaryResId = 2131361842;
}
