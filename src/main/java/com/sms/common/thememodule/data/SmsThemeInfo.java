package com.sms.common.thememodule.data;

/**
 * One theme of the online list.
 */
public class SmsThemeInfo {
    public String mName;
    public String mPkgName;
    /**
     * True when the server marks the entry as an ad.
     */
    public boolean mIsAd;
}
