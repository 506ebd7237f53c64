// Stand-in for Firebase Remote Config's settings object and its builder, under the short names
// their caller uses.
package r6;

public class i_2 {
    /** The service's default minimum fetch interval: twelve hours. */
    static final long DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS = 12L * 60 * 60;

    private final long minimumFetchIntervalSeconds;

    private i_2(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public long getMinimumFetchIntervalSeconds() {
        return minimumFetchIntervalSeconds;
    }

    public static class b_2 {
        private long minimumFetchIntervalSeconds = DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS;

        public b_2() {
        }

        /**
         * Sets the minimum fetch interval in seconds.
         */
        public b_2 d(long seconds) {
            if (seconds < 0) {
                throw new IllegalArgumentException("Minimum fetch interval " + seconds + " is negative");
            }
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        /**
         * Builds the settings.
         */
        public i_2 c() {
            return new i_2(minimumFetchIntervalSeconds);
        }
    }
}
