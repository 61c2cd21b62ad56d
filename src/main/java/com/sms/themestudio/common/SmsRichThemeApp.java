/*
 * Application subclass that sets the shared theme type to 1 after base startup.
 */
package com.sms.themestudio.common;

import com.lantavel.themestudio.common.ThemeActivity;

public class SmsRichThemeApp extends SmsApp{

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeActivity.sThemeType = 1;
    }
}
