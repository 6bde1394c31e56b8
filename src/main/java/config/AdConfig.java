package config;

/**
 * Ad unit ids of the older screens, and the ad network they use.
 */
public final class AdConfig {
    public static String adNetwork = "admob";
    public static String bannerAdId = "ca-app-pub-0000000000000000/0000000004";
    public static String pinBannerId = "ca-app-pub-0000000000000000/0000000005";
    public static String settingsBannerId = "ca-app-pub-0000000000000000/0000000006";
    public static String interstitialId = "ca-app-pub-0000000000000000/0000000007";
}
