package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This is a lazily created, process-wide instance. Only the first caller's context is used; later
 * context arguments are ignored.
 */
public class AppPreferences
{
    private static AppPreferences instance;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    private AppPreferences( Context context )
    {
        // Mode 0 is Context.MODE_PRIVATE. The file name is fixed, so changing it starts from empty
        // preferences.
        this.prefs = context.getSharedPreferences( "com.beldetra.videotomp3", 0 );
        // Every setter reuses this one editor. Each commit writes synchronously on the calling
        // thread, and its result is ignored.
        this.editor = this.prefs.edit();
    }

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
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences != null ? sharedPreferences.getInt( "adOnAppStartCounter", 0 ) : 0;
    }

    public String getNeverOnUpdateVersion()
    {
        SharedPreferences sharedPreferences = this.prefs;
        // "0.0" is returned when nothing was stored or when prefs is null.
        return sharedPreferences != null ? sharedPreferences.getString( "NeverOnUpdate", "0.0" ) : "0.0";
    }

    public boolean isCallFirebaseConfig()
    {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences != null ? sharedPreferences.getBoolean( "callFirebaseConfig", false ) : false;
    }

    public boolean isRemoveAds()
    {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences != null ? sharedPreferences.getBoolean( "RemoveAds", false ) : false;
    }

    public void setAdOnAppStartCounter( int n )
    {
        SharedPreferences.Editor editor = this.editor;
        if ( editor != null )
        {
            editor.putInt( "adOnAppStartCounter", n );
            this.editor.commit();
        }
    }

    public void setCallFirebaseConfig( boolean booleanValue )
    {
        SharedPreferences.Editor editor = this.editor;
        if ( editor != null )
        {
            editor.putBoolean( "callFirebaseConfig", booleanValue );
            this.editor.commit();
        }
    }

    public void setNeverOnUpdateVersion( String string )
    {
        SharedPreferences.Editor editor = this.editor;
        if ( editor != null )
        {
            editor.putString( "NeverOnUpdate", string );
            this.editor.commit();
        }
    }
}
