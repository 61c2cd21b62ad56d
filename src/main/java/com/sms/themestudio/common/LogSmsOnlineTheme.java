package com.sms.themestudio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sms.common.thememodule.data.SmsThemeInfo;

public class LogSmsOnlineTheme {
    private Context mContext;

    public LogSmsOnlineTheme(Context context) {
        mContext = context;
    }

    /**
     * This theme app's id on the theme server.
     */
    public String getAppId() {
        return mContext.getString(R.string.sms_theme_app_id);
    }

    /**
     * Launches the tapped theme when its package is installed, else opens its store page.
     */
    public void handleClickThemeItem(Activity activity, SmsThemeInfo smsThemeInfo) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(smsThemeInfo.mPkgName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + smsThemeInfo.mPkgName));
        }
        activity.startActivity(intent);
    }
}
