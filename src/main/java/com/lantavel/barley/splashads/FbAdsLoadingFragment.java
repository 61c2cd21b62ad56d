/*
 * Decides on creation whether to load an ad and, if so, picks one of several ad networks and
 * starts loading it. onCreateView first checks device region and language, then two AdLoadPolicy
 * throttles, one for the interval after a success and one for the interval after an error. It then
 * reads ad IDs from the online config or the manifest metadata, and the ad type from an online key
 * with a manifest default. The ad callbacks adsLoad, adsError and adsClose update the loaded flag,
 * the countdown and the policies' last-load times, and call removeSelf when an ad is done. A
 * main-looper handler drives a once-per-second countdown that also ends in removeSelf, and
 * onDestroy records the load time and releases the ad objects it created.
 */
package com.lantavel.barley.splashads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.module.AdmobAds;
import com.admob.module.AdmobFullscreenAppInstallAds;
import com.admob.module.AdmobFullscreenContentAds;
import com.adsbase.module.AdLoadPolicy;
import com.adsbase.module.AdsBaseClass;
import com.analytics.module.AnalyticWrapper;
import com.fbinterstitial.module.FbInterstitialAds;
import com.fbnative.module.FbNativeAds;
import com.lantavel.common.utilsmodule.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class FbAdsLoadingFragment extends Fragment implements AdsBaseClass.adsListener {

    /**
     * Values of the LOAD_ADS_MODE metadata that choose the fallback ad when the type matches none
     * of the known names.
     */
    public static final String ONLY_NATIVE_AD = "only_native_ad";
    public static final String ONLY_INTERSTITIAL_AD = "only_interstitial_ad";
    private static final String TAG = FbAdsLoadingFragment.class.getSimpleName();
    public static final int MSG_COUNTDOWN = 100;
    protected Activity mActivity;
    protected Context mContext;
    protected ViewGroup mContainerView;
    protected View mLoadingAdsView;
    protected TextView mCountdownText, mSkipText;
    protected FrameLayout mFullAdsLayout;
    protected String mFbFullscreenAdsId;
    protected String mAdmobFullscreenAdsId;
    protected String mAmFullNativeAdsId = null;
    protected String mFbNativeAdsId = null;

    protected int mDuration;
    protected FbNativeAds mFbNativeAds = null;
    protected FbInterstitialAds mFbFullscreenAds = null;
    protected AdmobAds mAdmobAds = null;
    protected AdmobFullscreenAppInstallAds mAdmobFullscreenAppInstallAds;
    protected AdmobFullscreenContentAds mAdmobFullscreenContentAds;
    protected String mLoadAdsMode = null;
    protected String mAdsConfig, mAdsConfigDefault = null;
    protected CountdownHandler mHandler;
    protected String mBdNativeAdsId = null;
    protected boolean mAdLoadedStatus = false;
    protected boolean mAdEnable = true;
    /**
     * Shared across instances; when true, isNeedAds skips both load policies.
     */
    private static boolean sShowAdsAlways = false;
    private static String sAndroidId = null;
    private AdLoadPolicy mAdLoadPolicy = null;
    private AdLoadPolicy mAdLoadErrorPolicy = null;
    public boolean mNeedAds = true;
    /**
     * When false, onDestroy detaches the FB and AdMob interstitial listeners without stopping
     * those ads.
     */
    private boolean mNeedStopAds = true;
    private IAdsLoading mBdNativeAds = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();
        mHandler = new CountdownHandler(Looper.getMainLooper(), this);

        boolean showAds = checkShow(mContext) ;
        initLoadCheck();
        // All three must hold: mAdEnable, both policies allow a load now, and checkShow passes.
        // initLoadCheck must run first because isNeedAds reads the policies it creates.
        mNeedAds = mAdEnable  && isNeedAds() && showAds ;
        Log.d(TAG, "isNeedAds: " + mNeedAds);
        if (mNeedAds) {
            //ads config
            try {
                // A missing package info is only logged; the IDs keep their earlier values,
                // possibly null, and loading still goes ahead.
                configureAds();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String keyValue = AppUtils.getLastPkgName(mContext.getPackageName());
            // The online type key is suffixed with a value AppUtils derives from the package name,
            // so each package can have its own setting.
            String key = "fullscreen_ads_type_v2_" + keyValue;
            String type = AnalyticWrapper.getOnlineKeyValue(mContext, key);
            try {
                // An empty online type falls back to the manifest ADS_CONFIG_DEFAULT. If both are
                // empty, the AdMob interstitial is used.
                if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(mAdsConfigDefault)) {
                    type = mAdsConfigDefault;
                }
                mAdsConfig = type;
                if (TextUtils.isEmpty(mAdsConfig) || mAdsConfig.equalsIgnoreCase("admob_fullscreen")) { // admob default
                    onFillAdmobFullscreen(mAdmobFullscreenAdsId);
                } else if (mAdsConfig.equals("fb_fullscreen")) {
                    onFillFbFullscreen(mFbFullscreenAdsId);
                } else if (mAdsConfig.equals("bd_fullscreen_native")) {
                    onFillBdNative(mBdNativeAdsId);
                } else if (mAdsConfig.equals("admob_fullscreen")) {
                    onFillAdmobFullscreen(mAdmobFullscreenAdsId);
                } else if (TextUtils.equals("am_install_fullscreen", mAdsConfig)) {
                    initLoadingAdsView();
                    onFillAdmobInstallFullscreen(mAmFullNativeAdsId);
                } else if (TextUtils.equals("am_content_fullscreen", mAdsConfig)) {
                    initLoadingAdsView();
                    onFillAdmobContentFullscreen(mAmFullNativeAdsId);
                } else {
                    // default
                    if (TextUtils.isEmpty(mLoadAdsMode)) {
                        onFillDefault();
                    } else if (mLoadAdsMode.equals(ONLY_NATIVE_AD)) {
                        onFillFbNative(mFbNativeAdsId);
                    } else if (mLoadAdsMode.equals(ONLY_INTERSTITIAL_AD)) {
                        onFillFbFullscreen(mFbFullscreenAdsId);
                    }
                }
            } catch (Exception e) {
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initLoadingAdsView() {
        mLoadingAdsView = LayoutInflater.from(mContext).inflate(R.layout.loading_ads_view, null);
        mFullAdsLayout = mLoadingAdsView.findViewById(R.id.full_ads_layout);
    }

    /**
     * Fills the icon and title of the view made by initLoadingAdsView. Null or empty values leave
     * the layout's own content, and nothing happens before that view exists.
     */
    protected void setLoadingAdsViewValue(Drawable appIcon, String appName) {
        if (mLoadingAdsView != null) {
            ImageView iconImageView = mLoadingAdsView.findViewById(R.id.app_icon);
            if (appIcon != null) {
                iconImageView.setImageDrawable(appIcon);
            }
            TextView titleTextView = mLoadingAdsView.findViewById(R.id.app_title);
            if (!TextUtils.isEmpty(appName)) {
                titleTextView.setText(appName);
            }
        }
    }

    /**
     * Any earlier install-ad object is released before a new one is made, so only one listens at a
     * time; the content-ad method below does the same.
     */
    private void onFillAdmobInstallFullscreen(String adsid) {
        if (mAdmobFullscreenAppInstallAds != null) {
            mAdmobFullscreenAppInstallAds.uninit();
            mAdmobFullscreenAppInstallAds = null;
        }
        mAdmobFullscreenAppInstallAds = new AdmobFullscreenAppInstallAds(mContext, adsid);
        mAdmobFullscreenAppInstallAds.setAdsListener(this);
        mAdmobFullscreenAppInstallAds.adsStart();
    }

    private void onFillAdmobContentFullscreen(String adsid) {
        if (mAdmobFullscreenContentAds != null) {
            mAdmobFullscreenContentAds.uninit();
            mAdmobFullscreenContentAds = null;
        }
        mAdmobFullscreenContentAds = new AdmobFullscreenContentAds(mContext, adsid);
        mAdmobFullscreenContentAds.setAdsListener(this);
        mAdmobFullscreenContentAds.adsStart();
    }

    protected void configureAds() throws PackageManager.NameNotFoundException {
        // IDs are looked up only while either interstitial ID is still empty. A subclass that sets
        // both beforehand skips the whole lookup, including the mode and the default type.
        if (TextUtils.isEmpty(mFbFullscreenAdsId) || TextUtils.isEmpty(mAdmobFullscreenAdsId)) {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            mFbFullscreenAdsId = getAdsIdFromType(applicationInfo, "LOADING_INTERSTITIAL_FB_ADSID");
            mAdmobFullscreenAdsId = getAdsIdFromType(applicationInfo, "LOADING_INTERSTITIAL_AM_ADSID");
            mAmFullNativeAdsId = getAdsIdFromType(applicationInfo, "LOADING_INTERSTITIAL_AM_NATIVE_ADSID");
            mFbNativeAdsId = getAdsIdFromType(applicationInfo, "LOADING_INTERSTITIAL_FBNATIVE_ADSID");
            // String concatenation turns a missing ID into the text "null" rather than null.
            mBdNativeAdsId = "" + getAdsIdFromType(applicationInfo, "BDLOADING_INTERSTITIAL_FBNATIVE_ADSID");
            mAdsConfigDefault = applicationInfo.metaData.getString("ADS_CONFIG_DEFAULT");
            mLoadAdsMode = applicationInfo.metaData.getString("LOAD_ADS_MODE");
        }
    }

    private String getAdsIdFromType(ApplicationInfo applicationInfo, String type) {
        // The online key is the metadata name in lower case, e.g. loading_interstitial_fb_adsid. A
        // non-empty online value overrides the manifest.
        String onlineAdsId = AnalyticWrapper.getOnlineKeyValue(mContext, type.toLowerCase());
        if (TextUtils.isEmpty(onlineAdsId)) {
            onlineAdsId = applicationInfo.metaData.getString(type);
        }
        return onlineAdsId;
    }

    protected void onFillFbFullscreen(String adsid) {
        mFbFullscreenAds = new FbInterstitialAds(mContext, adsid);
        mFbFullscreenAds.setAdsListener(this);
        mFbFullscreenAds.adsStart();
        Log.d(TAG, "onFillFbFullscreen");
    }

    /**
     * Delegates to the object given through setBdNativeAds; without one, nothing is loaded.
     */
    protected void onFillBdNative(String adsid) {
        if (mBdNativeAds != null) {
            mBdNativeAds.onFillFbNative(adsid);
        }
        Log.d(TAG, "onFillBdNative");
    }

    protected void onFillFbNative(String adsid) {
        mFbNativeAds = new FbNativeAds(mContext, adsid);
        mFbNativeAds.setAdsListener(this);
        mFbNativeAds.adsStart();
        mFbNativeAds.setAdOpenAction(true);
        Log.d(TAG, "onFillFbNative");
    }

    protected void onFillDefault() {
        onFillFbNative(mFbNativeAdsId);
        Log.d(TAG, "onFillDefault");
    }

    protected void onFillAdmobFullscreen(String adsId) {
        mAdmobAds = new AdmobAds(mContext, adsId);
        mAdmobAds.setAdsListener(this);
        mAdmobAds.adsStart();
        Log.d(TAG, "onFillAdmobFullscreen");
    }

    public static String getAndroidIdString(Context context) {
        if (sAndroidId == null) {
            try {
                sAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        return sAndroidId;
    }

    /**
     * Returns false when the SIM country is cn or the default language is zh, unless the device ID
     * matches one of the listed values, which forces true. Any exception, such as a missing
     * telephony service, leaves the result as computed so far.
     */
    public static boolean checkShow(Context context) {
        boolean result = true;
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tel.getSimCountryIso();
            if (!TextUtils.isEmpty(iso) && iso.equals("cn")) {
                result = false;
            }
            String lan = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(lan) && lan.equals("zh")) {
                result = false;
            }
            String androidId = getAndroidIdString(context);
            String ids[] = new String[]{
                    "399aeca1a3e91deb",
                    "e0a7e5022836d2be",
                    "27bf373b187c2d40",
                    "fef526baea1da3d0"
            };
            for (String id : ids) {
                if (androidId.equalsIgnoreCase(id)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Pending ticks are removed first so that only one countdown chain runs, and the first tick is
     * sent at once.
     */
    public void restartCountdown(int duration) {
        mDuration = duration;
        if (mHandler.hasMessages(MSG_COUNTDOWN)) {
            mHandler.removeMessages(MSG_COUNTDOWN);
        }
        mHandler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    /**
     * True if the FB native, the FB interstitial or the AdMob interstitial reports success.
     * Otherwise the object from setBdNativeAds decides if one is set, and failing that the AdMob
     * install or content ads.
     */
    private boolean isAdLoaded() {
        if (((mFbNativeAds != null && mFbNativeAds.getStatus()) || (mFbFullscreenAds != null && mFbFullscreenAds.getStatus())) || (mAdmobAds != null && mAdmobAds.getStatus())) {
            return true;
        } else if (mBdNativeAds != null) {
            return mBdNativeAds.isLoaded();
        } else {
            return isLoadAdmobNativeSuccess();
        }
    }

    @Override
    public void adsLoad(ViewGroup viewGroup) {
        if (isAdLoaded()) {
            // A successful load restarts the success interval. Setting mDuration to 0 makes the
            // next tick end the countdown.
            mAdLoadPolicy.setNewLoadTime();
        }
        mAdLoadedStatus = true;
        mDuration = 0;
        Log.d(TAG, "adsLoad");
    }

    protected boolean isLoadAdmobNativeSuccess() {
        return ((mAdmobFullscreenAppInstallAds != null && mAdmobFullscreenAppInstallAds.isLoadAdsSuccess()) || (mAdmobFullscreenContentAds != null && mAdmobFullscreenContentAds.isLoadAdsSuccess()));
    }

    @Override
    public void adsError() {
        // Halving shortens the wait after a failure, e.g. 6 remaining ticks become 3. The error
        // policy's time is also reset, so the error interval starts now.
        mDuration = mDuration / 2;
        mAdLoadedStatus = false;
        Log.d(TAG, "adsError");
        mAdLoadErrorPolicy.setNewLoadTime();
    }

    @Override
    public void adsClose() {
        if (isAdLoaded()) {
            mAdLoadPolicy.setNewLoadTime();
        } else {
            mAdLoadErrorPolicy.setNewLoadTime();
        }
        mAdLoadedStatus = false;
        // Only closing an AdMob native, AdMob interstitial or FB interstitial removes the fragment
        // here; after a closed FB native, removal is left to the countdown.
        if (isLoadAdmobNativeSuccess()) {
            removeSelf();
        } else if (mAdmobAds != null && mAdmobAds.getStatus()) {
            removeSelf();
        }else if (mFbFullscreenAds != null && mFbFullscreenAds.getStatus()) {
            removeSelf();
        }
        Log.d(TAG, "adsClose");
    }

    /**
     * Empty here. Callbacks and the countdown both end in this call, so a subclass can supply the
     * actual removal.
     */
    protected void removeSelf() {
    }

    private void initLoadCheck() {
        AnalyticWrapper.updateOnlineConfig(mContext);
        if (mAdLoadPolicy == null) {
            // The success throttle is 10 minutes and the error throttle 5 minutes, in
            // milliseconds, each keyed by its own suffix.
            mAdLoadPolicy = new AdLoadPolicy(mContext, "_theme", 10 * 60 * 1000);
        }
        if (mAdLoadErrorPolicy == null) {
            mAdLoadErrorPolicy = new AdLoadPolicy(mContext, "_error_start", 5 * 60 * 1000);
        }
        // An online interval is in minutes, so "15" gives 900000 ms. A value that is not a number
        // becomes 5 minutes through getIntId.
        String loadInterval = AnalyticWrapper.getOnlineKeyValue(mActivity, "fb_fullscreen_theme_interval");
        if (!TextUtils.isEmpty(loadInterval)) {
            int time = getIntId(loadInterval);
            mAdLoadPolicy.setLoadInterval(time * 60 * 1000);
        }
    }

    public static void setShowAdsAlways(boolean showAdsAlways) {
        sShowAdsAlways = showAdsAlways;
    }

    protected boolean isNeedAds() {
        if (!sShowAdsAlways) {
            // The non-short-circuit & queries both policies; ads load only when both intervals
            // have passed.
            return mAdLoadPolicy.isNeedLoadAds() & mAdLoadErrorPolicy.isNeedLoadAds();
        }
        return true;
    }

    /**
     * Parses a decimal int. Any parse failure, including null, returns 5.
     */
    public int getIntId(String value) {
        int id = 0;

        try {
            id = Integer.parseInt(value);
        } catch (Exception e) {
            id = 5;
        }

        return id;
    }

    /**
     * Each tick shows the remaining count and then decrements it. Starting at 3, it shows 3, 2, 1
     * over three seconds and removes the fragment on the fourth tick, unless an AdMob native ad
     * has loaded.
     */
    private void countDown() {
        if (mDuration == 0) {
            if (!isLoadAdmobNativeSuccess()) {
                removeSelf();
            }
        } else {
            if (mCountdownText != null) {
                mCountdownText.setText("" + mDuration);
            }
            mDuration--;
            mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are dropped so countDown does not run after destruction.
        if (mHandler != null && mHandler.hasMessages(MSG_COUNTDOWN)) {
            mHandler.removeMessages(MSG_COUNTDOWN);
            mHandler = null;
        }

        // A loaded ad restarts the success interval; otherwise the error interval restarts.
        if (isAdLoaded()) {
            mAdLoadPolicy.setNewLoadTime();
        } else {
            mAdLoadErrorPolicy.setNewLoadTime();
        }
        mAdLoadPolicy = null;
        mAdLoadErrorPolicy = null;
        if (mFbNativeAds != null) {
            mFbNativeAds.adsStop();
            mFbNativeAds = null;
        }
        if (mFbFullscreenAds != null) {
            mFbFullscreenAds.setAdsListener(null);
            if (mNeedStopAds) {
                mFbFullscreenAds.adsStop();
            }
            mFbFullscreenAds = null;
        }
        if (mAdmobAds != null) {
            mAdmobAds.setAdsListener(null);
            if (mNeedStopAds) {
                mAdmobAds.adsStop();
            }
            mAdmobAds = null;
        }
        if (mAdmobFullscreenAppInstallAds != null) {
            mAdmobFullscreenAppInstallAds.uninit();
            mAdmobFullscreenAppInstallAds = null;
        }

        if (mAdmobFullscreenContentAds != null) {
            mAdmobFullscreenContentAds.uninit();
            mAdmobFullscreenContentAds = null;
        }
    }

    public void setIfNeedStopAds(boolean needStop) {
        mNeedStopAds = needStop;
    }

    public void setBdNativeAds(IAdsLoading ads) {
        mBdNativeAds = ads;
    }

    /**
     * Holds the fragment weakly so a queued message does not keep it in memory. It runs on the
     * main looper, so countDown updates views on the UI thread.
     */
    public static class CountdownHandler extends Handler {
        private final WeakReference<FbAdsLoadingFragment> fbAdsLoadingFragmentWR;

        public CountdownHandler(Looper looper, FbAdsLoadingFragment fbAdsLoadingFragment) {
            super(looper);
            this.fbAdsLoadingFragmentWR = new WeakReference<>(fbAdsLoadingFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FbAdsLoadingFragment adsLoadingFragment = fbAdsLoadingFragmentWR.get();

            switch (msg.what) {
                case MSG_COUNTDOWN:
                    adsLoadingFragment.countDown();
                    break;
            }
        }
    }

    /**
     * Lets another ad source plug in through setBdNativeAds. It receives the same ad callbacks and
     * reports its own loaded state to isAdLoaded.
     */
    public interface IAdsLoading extends AdsBaseClass.adsListener {
        void onFillFbNative(String adsid);

        boolean isLoaded();
    }
}
