/*
 * Stand-in for the ad network's AdmobFullscreenAppInstallAds: loads as AdsBaseClass does, no real ad.
 */
package com.admob.module;

import android.content.Context;

import com.adsbase.module.AdsBaseClass;

public class AdmobFullscreenAppInstallAds extends AdsBaseClass {
    public AdmobFullscreenAppInstallAds(Context context, String adsId) {
        super(context, adsId);
    }

    public void uninit() {
        setAdsListener(null);
        adsStop();
    }

    public boolean isLoadAdsSuccess() {
        return getStatus();
    }
}
