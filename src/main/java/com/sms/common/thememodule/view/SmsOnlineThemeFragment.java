/*
 * Fetches a theme server's JSON list on a background thread, filters it, and shows the theme names
 * in a ListView. Callers set the app id, own package and both flags before the fragment creates
 * its view. onCreateView builds the URL and starts the fetch, and fetchThemes reads the flags and
 * package on that thread. The parsed list is handed back to the main looper, where mThemeList and
 * the adapter are filled in the same order, so a tapped row's position indexes the matching
 * SmsThemeInfo passed to the listener.
 */
package com.sms.common.thememodule.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sms.common.thememodule.data.SmsThemeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Lists the themes that the theme server holds for one theme app id: a JSON array at
 * R.string.sms_theme_server_url + appId + ".json" of objects with "name", "pkg" and "ad".
 */
public class SmsOnlineThemeFragment extends Fragment {
    /**
     * When false, the server entry whose package equals mPkgName is dropped.
     */
    private boolean mNeedThemeSelf = false;
    /**
     * When false, entries marked as ads are dropped.
     */
    private boolean mNeedAdsFlag = false;
    private String mAppId;
    private String mPkgName;
    private SmsOnlineThemeListener mSmsOnlineThemeListener;
    private final List<SmsThemeInfo> mThemeList = new ArrayList<SmsThemeInfo>();
    private ArrayAdapter<String> mAdapter;

    public interface SmsOnlineThemeListener {
        void clickItem(SmsThemeInfo smsThemeInfo);
    }

    public void setNeedThemeSelf(boolean needThemeSelf) {
        mNeedThemeSelf = needThemeSelf;
    }

    public void setNeedAdsFlag(boolean needAdsFlag) {
        mNeedAdsFlag = needAdsFlag;
    }

    /**
     * pkgName is the theme app's own package, whose entry is dropped unless setNeedThemeSelf(true).
     */
    public void setThemeAppId(String appId, String pkgName) {
        mAppId = appId;
        mPkgName = pkgName;
    }

    public void setSmsOnlineThemeListener(SmsOnlineThemeListener listener) {
        mSmsOnlineThemeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSmsOnlineThemeListener != null) {
                    // Positions line up because the adapter gets one name per entry of mThemeList,
                    // added in the same order.
                    mSmsOnlineThemeListener.clickItem(mThemeList.get(position));
                }
            }
        });
        // The URL is built here, so setThemeAppId must already have been called.
        final String url = getString(R.string.sms_theme_server_url) + mAppId + ".json";
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Network I/O must stay off the main thread, where Android throws
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SmsThemeInfo> themes = fetchThemes(url);
                // The list and adapter are only touched on the main looper, and ArrayAdapter.add
                // also tells the ListView to redraw.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mThemeList.clear();
                        mThemeList.addAll(themes);
                        for (SmsThemeInfo theme : themes) {
                            mAdapter.add(theme.mName);
                        }
                    }
                });
            }
        }).start();
        return listView;
    }

    /**
     * A failed fetch gives an empty list.
     */
    private List<SmsThemeInfo> fetchThemes(String url) {
        List<SmsThemeInfo> themes = new ArrayList<SmsThemeInfo>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                // The "\A" delimiter matches only at the start of input, so next() returns the
                // whole body as one token. An empty body makes next() throw, which lands in the
                // catch below.
                JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    SmsThemeInfo theme = new SmsThemeInfo();
                    theme.mName = object.getString("name");
                    theme.mPkgName = object.getString("pkg");
                    // A missing "ad" key reads as false, while a missing "name" or "pkg" throws
                    // and fails the whole fetch.
                    theme.mIsAd = object.optBoolean("ad");
                    // Example with both flags false and mPkgName "a.b": {"pkg":"a.b"} fails the
                    // first test, {"pkg":"c.d","ad":true} fails the second, and {"pkg":"c.d"} is
                    // kept.
                    if ((mNeedThemeSelf || !theme.mPkgName.equals(mPkgName)) && (mNeedAdsFlag || !theme.mIsAd)) {
                        themes.add(theme);
                    }
                }
            } finally {
                // This runs even when reading or parsing throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Dropping the entries already added means a fetch yields either every kept entry or
            // none.
            themes.clear();
        }
        return themes;
    }
}
