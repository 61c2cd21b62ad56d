/*
 * Drives the ad loading fragment through Robolectric. It checks which ad loader the fragment
 * creates from the online config and manifest meta-data, how its countdown ends the screen, when
 * it wants ads, and how closing or removing it treats a loaded ad. Each host call builds a fresh
 * activity and commits the fragment synchronously, so fields set during creation can be read at
 * once. Ad results arrive only when the main looper runs. The static always-show switch is shared
 * across tests and is reset after each one.
 */
package com.lantavel.barley.splashads;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.admob.module.AdmobAds;
import com.analytics.module.AnalyticWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FbAdsLoadingFragmentTest {
    /**
     * Hosted as the README's example hosts it, counting the times it ends the screen.
     */
    public static class HostedFragment extends FbAdsLoadingFragment {
        /**
         * Overriding removeSelf counts the calls instead of ending the activity, so repeated calls
         * can be checked.
         */
        int mRemoved = 0;

        @Override
        protected void removeSelf() {
            mRemoved++;
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ShadowLooper mLooper = shadowOf(Looper.getMainLooper());

    @After
    public void showAdsByTiming() {
        // The switch is static, so leaving it on would change the results of later tests.
        FbAdsLoadingFragment.setShowAdsAlways(false);
    }

    private void setMetaData(String name, String value) {
        // Writes into the package info Robolectric serves, which the fragment reads as application
        // meta-data. This needs the manifest to declare a meta-data bundle, or metaData is null.
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName())
                .applicationInfo.metaData.putString(name, value);
    }

    private <T extends FbAdsLoadingFragment> T host(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the fragment's creation before returning.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "ads").commitNow();
        return fragment;
    }

    /**
     * Hosts a fragment with adsType as the online ad config of this app, "common".
     */
    private HostedFragment host(String adsType) {
        // commit writes synchronously, so the fragment reads this value when it is created.
        mContext.getSharedPreferences(AnalyticWrapper.ONLINE_CONFIG, Context.MODE_PRIVATE).edit()
                .putString("fullscreen_ads_type_v2_common", adsType).commit();
        return host(new HostedFragment());
    }

    private HostedFragment hostWithoutAds() {
        HostedFragment fragment = new HostedFragment();
        // Set before hosting, because the fragment checks it when created.
        fragment.mAdEnable = false;
        return host(fragment);
    }

    private static void remove(FbAdsLoadingFragment fragment) {
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    @Test
    public void adSourceFollowsOnlineConfigThenManifest() {
        FbAdsLoadingFragment.setShowAdsAlways(true);
        // An empty config with no manifest default gives the AdMob loader.
        assertNotNull(host("").mAdmobAds);
        assertNotNull(host("fb_fullscreen").mFbFullscreenAds);
        // From here on, the manifest default fills in for an empty config. An unknown type gives
        // the native loader unless LOAD_ADS_MODE asks for interstitials only.
        setMetaData("ADS_CONFIG_DEFAULT", "fb_fullscreen");
        assertNotNull(host("admob_fullscreen").mAdmobAds);
        assertNotNull(host("").mFbFullscreenAds);
        assertNotNull(host("unknown").mFbNativeAds);
        setMetaData("LOAD_ADS_MODE", FbAdsLoadingFragment.ONLY_INTERSTITIAL_AD);
        assertNotNull(host("unknown").mFbFullscreenAds);

        final List<String> bdIds = new ArrayList<String>();
        HostedFragment bd = new HostedFragment();
        bd.setBdNativeAds(new FbAdsLoadingFragment.IAdsLoading() {
            @Override
            public void onFillFbNative(String adsid) {
                bdIds.add(adsid);
            }

            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void adsLoad(ViewGroup viewGroup) {
            }

            @Override
            public void adsError() {
            }

            @Override
            public void adsClose() {
            }
        });
        setMetaData("ADS_CONFIG_DEFAULT", "bd_fullscreen_native");
        // A fragment with no bd loader set must host without error under this default.
        host("");
        host(bd);
        // The loader that was set gets exactly one fill call, with this id.
        assertEquals(Arrays.asList("placeholder-bd-native-id"), bdIds);
    }

    @Test
    public void countdownEndsThroughRemoveSelf() {
        HostedFragment plain = hostWithoutAds();
        plain.restartCountdown(3);
        // After 2 of the 3 seconds nothing has ended yet; the next second finishes the countdown.
        mLooper.idleFor(Duration.ofSeconds(2));
        assertEquals(0, plain.mRemoved);
        mLooper.idleFor(Duration.ofSeconds(1));
        assertEquals(1, plain.mRemoved);

        HostedFragment failed = hostWithoutAds();
        failed.restartCountdown(6);
        // The test expects an ad error to end the screen within 3 seconds of a 6-second countdown.
        failed.adsError();
        mLooper.idleFor(Duration.ofSeconds(3));
        assertEquals(1, failed.mRemoved);

        // The error above starts the error interval, which the loaded ad must skip.
        FbAdsLoadingFragment.setShowAdsAlways(true);
        HostedFragment loaded = host("");
        loaded.restartCountdown(5);
        // idle runs only tasks due now and does not advance the clock. This removal therefore
        // comes from the posted ad result, not from the 5-second countdown.
        mLooper.idle();
        assertEquals(1, loaded.mRemoved);
    }

    @Test
    public void adsShowOnlyWhereAndWhenAllowed() {
        Locale locale = Locale.getDefault();
        try {
            // The default locale is JVM-wide, hence the finally block that restores it.
            Locale.setDefault(Locale.CHINESE);
            assertFalse(FbAdsLoadingFragment.checkShow(mContext));
            Locale.setDefault(Locale.ENGLISH);
            assertTrue(FbAdsLoadingFragment.checkShow(mContext));
        } finally {
            Locale.setDefault(locale);
        }

        assertTrue(host("").mNeedAds);
        // Letting the first ad load means the second fragment, hosted right after, does not need
        // one.
        mLooper.idle();
        assertFalse(host("").mNeedAds);
        FbAdsLoadingFragment.setShowAdsAlways(true);
        assertTrue(host("").mNeedAds);
        // A fragment with ads disabled needs none, even with the switch on.
        assertFalse(hostWithoutAds().mNeedAds);
    }

    @Test
    public void closingAndDestroyingLoadedAds() {
        FbAdsLoadingFragment.setShowAdsAlways(true);
        HostedFragment nativeAd = host("unknown");
        HostedFragment fullscreen = host("");
        mLooper.idle();
        // Closing the native ad keeps the screen, while closing the fullscreen one ends it.
        nativeAd.adsClose();
        fullscreen.adsClose();
        assertEquals(0, nativeAd.mRemoved);
        assertEquals(1, fullscreen.mRemoved);

        AdmobAds stopped = fullscreen.mAdmobAds;
        remove(fullscreen);
        // Removing the fragment stopped its loaded ad, which clears the loaded status.
        assertFalse(stopped.getStatus());

        HostedFragment kept = host("");
        // With stopping turned off, the ad stays loaded after removal.
        kept.setIfNeedStopAds(false);
        mLooper.idle();
        AdmobAds running = kept.mAdmobAds;
        remove(kept);
        assertTrue(running.getStatus());
    }
}
