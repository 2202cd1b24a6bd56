/*
 * Stand-in for the Google Mobile Ads initialisation callback, written for this project.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
