package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ad service's initialization status; it carries nothing.
 */
public interface InitializationStatus {
}
