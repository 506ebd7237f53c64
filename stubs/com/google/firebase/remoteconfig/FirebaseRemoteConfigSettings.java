// Stand-in for Firebase Remote Config's settings object and its builder.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    /** The service's default minimum fetch interval: twelve hours. */
    static final long DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS = 12L * 60 * 60;

    private final long minimumFetchIntervalSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalSeconds = DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS;

        public Builder() {
        }

        /**
         * Sets the minimum fetch interval in seconds.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            if (seconds < 0) {
                throw new IllegalArgumentException("Minimum fetch interval " + seconds + " is negative");
            }
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalSeconds);
        }
    }
}
