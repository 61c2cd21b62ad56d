package com.sms.themestudio.common;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as Android does on launch and prints what its screen shows. Run it
 * with the theme server stand-in up, as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsThemeLauncher {
    @Test
    public void launch() throws Exception {
        FragmentActivity activity = SmsThemeWrapperTest.launch(RuntimeEnvironment.getApplication());
        ListView list = SmsThemeWrapperTest.waitForThemes(activity, R.id.sms_online_theme_content);
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ImageView poster = activity.findViewById(R.id.sms_local_self_poster);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Page title: " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        System.out.println("Poster shown: " + (poster.getDrawable() != null && poster.getVisibility() == View.VISIBLE));
        System.out.println("Themes: " + SmsThemeWrapperTest.names(list));
    }
}
