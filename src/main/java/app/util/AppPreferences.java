/*
 * Reads and writes a few app settings in one private SharedPreferences file through a lazily
 * created shared instance. The constructor opens the file and one Editor that is reused by every
 * setter. Getters fall back to fixed defaults, either when a key is missing or when the
 * preferences are null, and each setter commits its single value at once.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences
{
    private static AppPreferences instance;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private AppPreferences( Context context )
    {
        // The file name is fixed, so changing it starts from empty preferences.
        this.prefs = context.getSharedPreferences( "com.beldetra.videotomp3", Context.MODE_PRIVATE );
        this.editor = this.prefs.edit();
    }

    /**
     * Only the first call's context is used to open the file; later calls return the same instance
     * whatever context they pass.
     */
    public static AppPreferences getInstance( Context context )
    {
        if ( instance == null )
        {
            instance = new AppPreferences( context );
        }
        return instance;
    }

    public int getAdOnAppStartCounter()
    {
        // Gives 0 when the counter has never been stored.
        return prefs != null ? prefs.getInt( "adOnAppStartCounter", 0 ) : 0;
    }

    public String getNeverOnUpdateVersion()
    {
        // Defaults to the string 0.0 when no version has been stored.
        return prefs != null ? prefs.getString( "NeverOnUpdate", "0.0" ) : "0.0";
    }

    public boolean isCallFirebaseConfig()
    {
        // False until setCallFirebaseConfig has stored true.
        return prefs != null && prefs.getBoolean( "callFirebaseConfig", false );
    }

    public boolean isRemoveAds()
    {
        // No setter for this key exists here, so it stays false unless the value was written
        // elsewhere.
        return prefs != null && prefs.getBoolean( "RemoveAds", false );
    }

    public void setAdOnAppStartCounter( int counter )
    {
        if ( editor != null )
        {
            editor.putInt( "adOnAppStartCounter", counter );
            // commit writes synchronously on the calling thread, and its success result is
            // ignored.
            editor.commit();
        }
    }

    public void setCallFirebaseConfig( boolean callFirebaseConfig )
    {
        if ( editor != null )
        {
            editor.putBoolean( "callFirebaseConfig", callFirebaseConfig );
            editor.commit();
        }
    }

    public void setNeverOnUpdateVersion( String version )
    {
        if ( editor != null )
        {
            editor.putString( "NeverOnUpdate", version );
            editor.commit();
        }
    }
}
