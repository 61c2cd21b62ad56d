/*
 * Theme screen that adds an online-theme page and fills it with a configured online theme
 * fragment. The add step inflates the page, optionally shows a poster image that opens the
 * suggestion check on click, and appends the page to the pager list. The init step builds the
 * fragment with the app id and package name and routes item clicks to LogSmsOnlineTheme.
 */
package com.sms.themestudio.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lantavel.barley.common.CommonKeyboardActivity;
import com.lantavel.themestudio.common.SimpleThemeWrapper;
import com.sms.common.thememodule.data.SmsThemeInfo;
import com.sms.common.thememodule.view.SmsOnlineThemeFragment;

public class SmsThemeWrapper extends SimpleThemeWrapper {
    /**
     * Stays null until initSmsOnlineFragment creates it.
     */
    private SmsOnlineThemeFragment mSmsOnlineThemeFragment = null;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void addSmsOnlineThemeFragment() {
        super.addSmsOnlineThemeFragment();
        CommonKeyboardActivity.PageItem onlineThemeItem = new CommonKeyboardActivity.PageItem();
        onlineThemeItem.mPageView = mLayoutInflater.inflate(R.layout.sms_theme_online_fragment, null);
        onlineThemeItem.mTitle = mOnlinePagerTitle;
        ImageView posterImg = onlineThemeItem.mPageView.findViewById(R.id.sms_local_self_poster);
        if (posterImg != null) {
            // The poster image is optional and only shown when the theme package ships one
            int imgId = this.getResources().getIdentifier("poster_img", "drawable", getPackageName());
            // getIdentifier returns 0 when the package has no drawable named poster_img, so the
            // image and click listener are then skipped.
            if (imgId > 0) {
                posterImg.setImageDrawable(this.getResources().getDrawable(imgId));

                posterImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no dialog set, the click does nothing.
                        if (mSuggestHintDialog != null) {
                            mSuggestHintDialog.checkSuggestPkg(getApplicationContext());
                        }
                    }
                });
            }
        }
        // The super call runs first, so this page comes after any items it appended.
        mPageItemList.add(onlineThemeItem);
    }

    @Override
    protected void initSmsOnlineFragment() {
        super.initSmsOnlineFragment();
        // Declared final so the anonymous listener can capture it for click handling.
        final LogSmsOnlineTheme onlineThemeValue = new LogSmsOnlineTheme(this);
        mSmsOnlineThemeFragment = new SmsOnlineThemeFragment();
        mSmsOnlineThemeFragment.setNeedThemeSelf(true);
        mSmsOnlineThemeFragment.setNeedAdsFlag(true);
        mSmsOnlineThemeFragment.setThemeAppId(onlineThemeValue.getAppId(), getPkgName());
        mSmsOnlineThemeFragment.setSmsOnlineThemeListener(new SmsOnlineThemeFragment.SmsOnlineThemeListener() {
            @Override
            public void clickItem(SmsThemeInfo smsThemeInfo) {
                onlineThemeValue.handleClickThemeItem(SmsThemeWrapper.this, smsThemeInfo);
            }

        });
        // Replace swaps out any fragment already in the container, and commitAllowingStateLoss
        // lets the commit go through even after state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.sms_online_theme_content, mSmsOnlineThemeFragment).commitAllowingStateLoss();
    }
}
