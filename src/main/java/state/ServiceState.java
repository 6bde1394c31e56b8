package state;

/**
 * Which alarm the user armed from the home screen, read by ActivatorActivity and the services.
 */
public final class ServiceState {
    /** The motion alarm is armed. */
    public static boolean active;
    public static boolean fullChargeActive;
    public static boolean unplugActive;
    /** The next click on the activator arms protection. */
    public static boolean protectionActive = true;
}
