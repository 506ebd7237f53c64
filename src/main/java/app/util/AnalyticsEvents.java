/*
 * Sends Firebase Analytics events for feature use and screen views. Most methods log one fixed
 * event name with an empty bundle, and logScreenOpen instead attaches the screen name as a
 * parameter. In every method an Exception from getting the analytics instance or from logging is
 * reported to Crashlytics as a non-fatal error instead of reaching the caller, so a tracking call
 * can't break the feature that makes it.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AnalyticsEvents
{
    /**
     * Records the Audio_Cutter event with no parameters.
     */
    public static void logDormeTix( Context context )
    {
        try
        {
            Bundle bundle = new Bundle();
            // The instance is looked up on each call, so every method needs a usable Context.
            FirebaseAnalytics.getInstance( context ).logEvent( "Audio_Cutter", bundle );
        }
        catch ( Exception exception )
        {
            // The exception is recorded and the method returns normally, which also covers a
            // failure inside getInstance.
            FirebaseCrashlytics.getInstance().recordException( exception );
        }
    }

    public static void logAudioMerge( Context context )
    {
        try
        {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance( context ).logEvent( "Audio_Merge", bundle );
        }
        catch ( Exception exception )
        {
            FirebaseCrashlytics.getInstance().recordException( exception );
        }
    }

    public static void logVideoCutter( Context context )
    {
        try
        {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance( context ).logEvent( "Video_Cutter", bundle );
        }
        catch ( Exception exception )
        {
            FirebaseCrashlytics.getInstance().recordException( exception );
        }
    }

    public static void logVideoMotion( Context context )
    {
        try
        {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance( context ).logEvent( "Video_Motion", bundle );
        }
        catch ( Exception exception )
        {
            FirebaseCrashlytics.getInstance().recordException( exception );
        }
    }

    public static void logVideoReverse( Context context )
    {
        try
        {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance( context ).logEvent( "Video_Reverse", bundle );
        }
        catch ( Exception exception )
        {
            FirebaseCrashlytics.getInstance().recordException( exception );
        }
    }

    public static void logVideoToAudio( Context context )
    {
        try
        {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance( context ).logEvent( "Video_To_Audio", bundle );
        }
        catch ( Exception exception )
        {
            FirebaseCrashlytics.getInstance().recordException( exception );
        }
    }

    /**
     * One event name covers every screen, with the screen told apart by the Screen_Name parameter;
     * the order of the arguments is screen name first, then context.
     */
    public static void logScreenOpen( String screenName, Context context )
    {
        try
        {
            Bundle bundle = new Bundle();
            // The name is stored exactly as given, so a null screenName is sent as a null
            // parameter value.
            bundle.putString( "Screen_Name", screenName );
            FirebaseAnalytics.getInstance( context ).logEvent( "Screen_Open", bundle );
        }
        catch ( Exception exception )
        {
            FirebaseCrashlytics.getInstance().recordException( exception );
        }
    }
}
