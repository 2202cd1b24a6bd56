/*
 * Stand-in for the Google Mobile Ads entry point, written for this project: there is no ad
 * service, so initialisation reaches no network and never reports completion.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
