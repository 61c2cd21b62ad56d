package com.lantavel.themestudio.common;

import com.lantavel.barley.common.CommonKeyboardActivity;

public class ThemeActivity extends CommonKeyboardActivity {
    /**
     * The kind of theme app this process is, set by the application at start. 1 is the SMS rich
     * theme.
     */
    public static int sThemeType = 0;
}
