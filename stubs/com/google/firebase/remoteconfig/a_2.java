// Stand-in for Firebase Remote Config's FirebaseRemoteConfig, under the short names its caller
// uses: a fetch reads a JSON object from the file named by the system property
// "remoteconfig.file" instead of the service.
package com.google.firebase.remoteconfig;

import android.util.Log;

import h4.h_2;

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

import r6.i_2;

public class a_2 {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final String FILE_PROPERTY = "remoteconfig.file";
    private static a_2 instance;

    private i_2 settings = new i_2.b_2().c();
    private Map<String, String> fetched;
    private Map<String, String> activated = Collections.emptyMap();
    // System.nanoTime() of the last successful fetch, valid only when fetched != null.
    private long lastFetchNanos;

    private a_2() {
    }

    /**
     * The single instance.
     */
    public static synchronized a_2 i() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /**
     * Sets the settings used by g().
     */
    public synchronized void r(i_2 settings) {
        this.settings = settings;
    }

    /**
     * Fetches with the settings' minimum fetch interval.
     */
    public synchronized h_2 g() {
        return h(settings.getMinimumFetchIntervalSeconds());
    }

    /**
     * Fetches the values unless the last successful fetch is younger than the interval, in which
     * case the fetched values are kept and the task still succeeds. A missing property, an
     * unreadable file or bad JSON fails the task and changes nothing.
     */
    public synchronized h_2 h(long minimumFetchIntervalSeconds) {
        if (fetched != null
                && System.nanoTime() - lastFetchNanos < minimumFetchIntervalSeconds * 1_000_000_000L) {
            return new h_2(true);
        }
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null) {
            Log.w(TAG, "Fetch failed: system property " + FILE_PROPERTY + " is not set");
            return new h_2(false);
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
            return new h_2(true);
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w(TAG, "Fetch failed reading " + file, e);
            return new h_2(false);
        }
    }

    /**
     * Makes the fetched values the active ones; without a fetch nothing changes.
     */
    public synchronized h_2 f() {
        if (fetched != null) {
            activated = fetched;
        }
        return new h_2(true);
    }

    /**
     * The active value of key, or "" when absent.
     */
    public synchronized String k(String key) {
        String value = activated.get(key);
        return value != null ? value : "";
    }
}
