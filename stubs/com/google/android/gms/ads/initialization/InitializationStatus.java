/*
 * Stand-in for Google Mobile Ads' InitializationStatus (an ad service that can't be had here).
 */
package com.google.android.gms.ads.initialization;

/**
 * Offers no adapter statuses, unlike the real one.
 */
public class InitializationStatus {
}
