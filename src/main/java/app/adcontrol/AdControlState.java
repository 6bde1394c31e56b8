/*
 * Holds one process-wide flag for turning app-open ads off. The single instance is reached through
 * the static Companion, whose getInstance creates it on the first call.
 */
package app.adcontrol;

/**
 * Process-wide switch that turns app-open ads off, created lazily by Companion.getInstance().
 */
public final class AdControlState {

    public static final Companion Companion = new Companion();

    private static volatile AdControlState instance;

    private boolean adsDisabled;

    public final boolean isAdsDisabled() {
        return adsDisabled;
    }

    public final void setAdsDisabled(boolean disabled) {
        adsDisabled = disabled;
    }

    public static final class Companion {

        private Companion() {}

        /**
         * Synchronized, so concurrent first calls still create only one instance.
         */
        public synchronized AdControlState getInstance() {
            if (instance == null) {
                instance = new AdControlState();
            }
            return instance;
        }
    }
}
