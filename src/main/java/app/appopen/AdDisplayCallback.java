/*
 * Both hooks default to no-ops; subclasses override only what they need.
 */
package app.appopen;

public abstract class AdDisplayCallback {

    public void onAdShown() {}

    public void onAdDismissed() {}

}
