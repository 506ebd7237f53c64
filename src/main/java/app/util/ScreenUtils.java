/*
 * Reports the display width in pixels, read from the resources of the context that
 * AppContextProvider supplies.
 */
package app.util;

public abstract class ScreenUtils {
    public static int getScreenWidth() {
        return AppContextProvider.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
