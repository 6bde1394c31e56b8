/*
 * Holds one process-wide state object, created on first use by Companion.getInstance, whose
 * isShowingAd flag showAdForCurrentActivity checks before showing an app-open ad.
 */
package app.appopen;

public final class AppOpenAdState {

    public static final Companion Companion = new Companion(null);

    private static volatile AppOpenAdState instance;

    private boolean showingAd;

    private long timeoutMillis = 15000L;

    public static AppOpenAdState getInstance() {
        return instance;
    }

    public static void setInstance(AppOpenAdState state) {
        instance = state;
    }

    public final boolean isShowingAd() {
        return showingAd;
    }

    public static final class Companion {

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}

        public AppOpenAdState getInstance() {
            var state = AppOpenAdState.getInstance();
            if (state == null) {
                // Double-checked locking on the companion: the second read inside the lock stops
                // two threads that both saw null from each creating an instance, and the volatile
                // field publishes the object fully built.
                synchronized (this) {
                    state = AppOpenAdState.getInstance();
                    if (state == null) {
                        state = new AppOpenAdState();
                        AppOpenAdState.setInstance(state);
                    }
                }
            }
            return state;
        }
    }

}
