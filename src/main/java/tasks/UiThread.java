package tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Posts work to the main thread under an id, so that everything pending for one id can be
 * dropped at once.
 */
public final class UiThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    // One token object per id; the handler drops messages by token.
    private static final ConcurrentMap<String, Object> TOKENS = new ConcurrentHashMap<>();

    private UiThread() {
    }

    public static void postDelayed(String id, Runnable runnable, long delayMs) {
        HANDLER.postAtTime(runnable, token(id), SystemClock.uptimeMillis() + Math.max(0, delayMs));
    }

    /**
     * Removes the runnables posted under id that have not run yet.
     */
    public static void cancelAll(String id) {
        HANDLER.removeCallbacksAndMessages(token(id));
    }

    private static Object token(String id) {
        return TOKENS.computeIfAbsent(id == null ? "" : id, key -> new Object());
    }
}
