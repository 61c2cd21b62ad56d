package com.lantavel.themestudio.common;

import android.os.Bundle;

public class SimpleThemeWrapper extends ThemeActivity {
    protected String mOnlinePagerTitle;
    protected SuggestHintDialog mSuggestHintDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnlinePagerTitle = getString(R.string.online_pager_title);
        mSuggestHintDialog = new SuggestHintDialog(this);
        if (sThemeType == 1) {
            addSmsOnlineThemeFragment();
            showPageItems();
            // The online fragment goes into a container inside a page, which the pager attaches
            // only at its first layout.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    initSmsOnlineFragment();
                }
            });
        }
    }

    public String getPkgName() {
        return getPackageName();
    }

    /**
     * Adds the online page to mPageItemList.
     */
    protected void addSmsOnlineThemeFragment() {
    }

    /**
     * Puts the online theme list into the online page, once that page is attached.
     */
    protected void initSmsOnlineFragment() {
    }
}
