/*
 * Stand-in for the Google Mobile Ads initialisation status, written for this project.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
