/*
 * Runs the launched app against a local HTTP server that serves a JSON theme list from a file. It
 * checks the online page, the filtering of the theme list, taps on themes, and the poster's
 * install hint. The server runs for the whole class. Each test launches the app's launcher
 * activity and then waits for the list fragment in the container to fill, because its fetch runs
 * on another thread and posts back to the main looper. installLauncher makes a package count as
 * installed, which switches taps from store pages to app launches.
 */
package com.sms.themestudio.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sms.common.thememodule.view.SmsOnlineThemeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsThemeWrapperTest {
    private static HttpServer sThemeServer;

    /**
     * Serves the theme server stand-in's file on the port that R.string.sms_theme_server_url names.
     */
    @BeforeClass
    public static void startThemeServer() throws IOException {
        // Read once at class setup, so every request sends the same bytes.
        final byte[] themes = Files.readAllBytes(Paths.get("stubs/theme-server/sms_rich_theme.json"));
        // A backlog of 0 lets the server use its default.
        sThemeServer = HttpServer.create(new InetSocketAddress("localhost", 8731), 0);
        // The path matches the URL the fragment builds from the app id "sms_rich_theme" plus
        // ".json".
        sThemeServer.createContext("/sms_rich_theme.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Passing the length sends a fixed-length body, which the client reads to its end.
                exchange.sendResponseHeaders(200, themes.length);
                exchange.getResponseBody().write(themes);
                exchange.close();
            }
        });
        sThemeServer.start();
    }

    @AfterClass
    public static void stopThemeServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        sThemeServer.stop(0);
    }

    /**
     * Starts the manifest's launcher activity as Android does on launch.
     */
    public static FragmentActivity launch(Context context) throws ClassNotFoundException {
        // Resolves the manifest's MAIN/LAUNCHER activity; a null intent here would mean the app
        // declares none.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so the pager and its posted
        // work are in place.
        return (FragmentActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Waits up to five seconds for the online list in the container to fill.
     */
    public static ListView waitForThemes(FragmentActivity activity, int containerId) throws InterruptedException {
        // 500 rounds of 10 ms give about five seconds before the wait fails.
        for (int i = 0; i < 500; i++) {
            // Each round runs posted main-looper tasks: the pager's first-layout work and the
            // fragment's list result.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
            // The fragment's view is the ListView it created, so the cast holds.
            ListView list = fragment == null ? null : (ListView) fragment.getView();
            if (list != null && list.getCount() > 0) {
                return list;
            }
            // Sleeping in real time lets the fetch thread reach the server.
            Thread.sleep(10);
        }
        throw new AssertionError("the online theme list did not arrive");
    }

    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // The adapter holds the theme names as strings.
            names.add((String) list.getItemAtPosition(i));
        }
        return names;
    }

    private static void installLauncher(Context context, String pkgName) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        ComponentName main = new ComponentName(pkgName, pkgName + ".Main");
        // Registering an activity with a MAIN/LAUNCHER filter makes getLaunchIntentForPackage
        // return an intent for the package, which is the check both kinds of tap rely on.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void launchShowsOnlinePageWithPosterAndServerThemes() throws Exception {
        FragmentActivity activity = launch(RuntimeEnvironment.getApplication());
        assertTrue(activity instanceof SmsThemeWrapper);
        ListView list = waitForThemes(activity, R.id.sms_online_theme_content);

        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The title is read from the adapter for page 0.
        assertEquals("Online themes", pager.getAdapter().getPageTitle(0));
        ImageView poster = activity.findViewById(R.id.sms_local_self_poster);
        assertNotNull(poster.getDrawable());
        assertTrue(poster.hasOnClickListeners());
        // SmsThemeWrapper keeps both this theme itself and the ad entry.
        assertEquals(Arrays.asList("SMS Rich Theme", "Neon Bubbles", "Autumn Leaves", "Ocean Blue", "Sponsored Theme"),
                names(list));
    }

    @Test
    public void fragmentDropsThemeItselfAndAdsByDefault() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SmsOnlineThemeFragment fragment = new SmsOnlineThemeFragment();
        fragment.setThemeAppId("sms_rich_theme", activity.getPackageName());
        // setThemeAppId runs before commitNow, because onCreateView builds the URL from it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = waitForThemes(activity, android.R.id.content);
        // With both flags left false, the entry for the activity's own package and the ad entry
        // are dropped, leaving three of the five names.
        assertEquals(Arrays.asList("Neon Bubbles", "Autumn Leaves", "Ocean Blue"), names(list));
    }

    @Test
    public void tappedThemeOpensStorePageOrLaunchesWhenInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ListView list = waitForThemes(launch(app), R.id.sms_online_theme_content);

        // Position 1 is "Neon Bubbles", which is not installed, so the tap opens its store page.
        list.performItemClick(null, 1, 1);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sms.themestudio.neonbubbles", store.getDataString());

        // Installing "Ocean Blue", at position 3, turns its tap into a launch of that package.
        installLauncher(app, "com.sms.themestudio.oceanblue");
        list.performItemClick(null, 3, 3);
        assertEquals("com.sms.themestudio.oceanblue", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void posterTapOffersInstallOrStartsSmsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = launch(app);
        waitForThemes(activity, R.id.sms_online_theme_content);
        ImageView poster = activity.findViewById(R.id.sms_local_self_poster);

        // With the SMS app not installed, the tap shows the install hint and starts nothing.
        poster.performClick();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the button click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.smsapp", shadowOf(app).getNextStartedActivity().getDataString());

        // Once the SMS app is installed, the same tap starts it without the dialog.
        installLauncher(app, "com.example.smsapp");
        poster.performClick();
        assertEquals("com.example.smsapp", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }
}
