/*
 * Stand-in for the analytics module's online config: the values live in the app's SharedPreferences
 * file online_config, where a fetch from the config server would put them. There is no config
 * server here.
 */
package com.analytics.module;

import android.content.Context;

public class AnalyticWrapper {
    public static final String ONLINE_CONFIG = "online_config";

    /**
     * The online value for key, "" when unset.
     */
    public static String getOnlineKeyValue(Context context, String key) {
        return context.getSharedPreferences(ONLINE_CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * No config server to fetch from: the stored values stay as they are.
     */
    public static void updateOnlineConfig(Context context) {
    }
}
