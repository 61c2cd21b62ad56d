/*
 * Stand-in for the ad network's AdmobAds: loads as AdsBaseClass does, no real ad.
 */
package com.admob.module;

import android.content.Context;

import com.adsbase.module.AdsBaseClass;

public class AdmobAds extends AdsBaseClass {
    public AdmobAds(Context context, String adsId) {
        super(context, adsId);
    }
}
