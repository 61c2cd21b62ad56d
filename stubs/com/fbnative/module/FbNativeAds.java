/*
 * Stand-in for the ad network's native ad: loads as AdsBaseClass does, no real ad.
 */
package com.fbnative.module;

import android.content.Context;

import com.adsbase.module.AdsBaseClass;

public class FbNativeAds extends AdsBaseClass {
    public FbNativeAds(Context context, String adsId) {
        super(context, adsId);
    }

    /**
     * A blank ad has nothing to open when tapped.
     */
    public void setAdOpenAction(boolean openAction) {
    }
}
