package app.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Holds the application context for code that has none at hand. The context is captured by the
 * nested provider, which the system creates before the Application's onCreate.
 */
public final class AppContextProvider {

    private static volatile Context appContext;

    private AppContextProvider() {
    }

    /**
     * The application context; null only before the provider has been created.
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * Registered in the manifest as app.util.AppContextProvider$Initializer (a static
     * getContext() cannot live on a ContentProvider itself, whose getContext() is an instance
     * method).
     */
    public static final class Initializer extends ContentProvider {

        @Override
        public boolean onCreate() {
            Context context = getContext();
            if (context != null) {
                appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
            return true;
        }

        // This provider serves no rows.
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        // This provider serves no rows, so it has no type.
        @Override
        public String getType(Uri uri) {
            return null;
        }

        // This provider serves no rows, so nothing is inserted.
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        // This provider serves no rows, so none is deleted.
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        // This provider serves no rows, so none is updated.
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
