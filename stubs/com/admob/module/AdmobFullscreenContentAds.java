/*
 * Stand-in for the ad network's AdmobFullscreenContentAds: loads and releases as the app-install
 * stand-in does, no real ad.
 */
package com.admob.module;

import android.content.Context;

public class AdmobFullscreenContentAds extends AdmobFullscreenAppInstallAds {
    public AdmobFullscreenContentAds(Context context, String adsId) {
        super(context, adsId);
    }
}
