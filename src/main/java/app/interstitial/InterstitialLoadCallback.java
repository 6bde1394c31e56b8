package app.interstitial;

import u2.e_2;

/**
 * Declares no members of its own; everything comes from e_2.
 */
public abstract class InterstitialLoadCallback extends e_2 {}
