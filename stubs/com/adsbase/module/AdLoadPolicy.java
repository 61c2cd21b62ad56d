/*
 * Stand-in for the ad module's load policy: the time of the last load, kept in SharedPreferences,
 * and whether the interval since it has passed.
 */
package com.adsbase.module;

import android.content.Context;
import android.content.SharedPreferences;

public class AdLoadPolicy {
    private final SharedPreferences mPreferences;
    private final String mName;
    private int mLoadInterval;

    public AdLoadPolicy(Context context, String name, int loadInterval) {
        mPreferences = context.getSharedPreferences("ad_load_policy", Context.MODE_PRIVATE);
        mName = name;
        mLoadInterval = loadInterval;
    }

    public void setNewLoadTime() {
        mPreferences.edit().putLong(mName, System.currentTimeMillis()).apply();
    }

    public void setLoadInterval(int loadInterval) {
        mLoadInterval = loadInterval;
    }

    public boolean isNeedLoadAds() {
        return !mPreferences.contains(mName)
                || System.currentTimeMillis() - mPreferences.getLong(mName, 0) >= mLoadInterval;
    }
}
