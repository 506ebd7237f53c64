/*
 * Immutable holder for one action's visibility, maximum length, pending intent and label, each set
 * once by the constructor.
 */
package app.parcel;

import android.app.PendingIntent;

/**
 * An action read from a parcel by PendingActionCreator.
 */
public class ActionInfo
{
    public final int visibility;
    public final int maxLength;
    public final PendingIntent action;
    public final String label;

    public ActionInfo( int visibility, int maxLength, PendingIntent action, String label )
    {
        this.visibility = visibility;
        this.maxLength = maxLength;
        this.action = action;
        this.label = label;
    }
}
