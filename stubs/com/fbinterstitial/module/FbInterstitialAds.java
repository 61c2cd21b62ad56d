/*
 * Stand-in for the ad network's FbInterstitialAds: loads as AdsBaseClass does, no real ad.
 */
package com.fbinterstitial.module;

import android.content.Context;

import com.adsbase.module.AdsBaseClass;

public class FbInterstitialAds extends AdsBaseClass {
    public FbInterstitialAds(Context context, String adsId) {
        super(context, adsId);
    }
}
