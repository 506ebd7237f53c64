// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: a fetch reads a JSON object from the
// file named by the system property "remoteconfig.file" instead of the service. Its tasks are
// Google Play services' own, already complete, so listeners run on the main thread's next turn.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final String FILE_PROPERTY = "remoteconfig.file";
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private Map<String, String> activated = Collections.emptyMap();
    // System.nanoTime() of the last successful fetch, valid only when fetched != null.
    private long lastFetchNanos;

    private FirebaseRemoteConfig() {
    }

    /**
     * The single instance.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Sets the settings used by fetch().
     */
    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Fetches with the settings' minimum fetch interval.
     */
    public synchronized Task<Void> fetch() {
        return fetch(settings.getMinimumFetchIntervalInSeconds());
    }

    /**
     * Fetches the values unless the last successful fetch is younger than the interval, in which
     * case the fetched values are kept and the task still succeeds. A missing property, an
     * unreadable file or bad JSON fails the task and changes nothing.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalSeconds) {
        if (fetched != null
                && System.nanoTime() - lastFetchNanos < minimumFetchIntervalSeconds * 1_000_000_000L) {
            return Tasks.forResult(null);
        }
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null) {
            Log.w(TAG, "Fetch failed: system property " + FILE_PROPERTY + " is not set");
            return Tasks.forException(new IllegalStateException("system property " + FILE_PROPERTY + " is not set"));
        }
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(text);
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Nested objects and arrays give their JSON text.
                values.put(key, String.valueOf(json.get(key)));
            }
            fetched = values;
            lastFetchNanos = System.nanoTime();
            return Tasks.forResult(null);
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w(TAG, "Fetch failed reading " + file, e);
            return Tasks.forException(e);
        }
    }

    /**
     * Makes the fetched values the active ones; without a fetch nothing changes. The task's
     * result tells whether values were activated.
     */
    public synchronized Task<Boolean> activate() {
        if (fetched != null) {
            activated = fetched;
        }
        return Tasks.forResult(fetched != null);
    }

    /**
     * The active value of key, or "" when absent.
     */
    public synchronized String getString(String key) {
        String value = activated.get(key);
        return value != null ? value : "";
    }
}
