/*
 * Stand-in for the ad network's base loader: there is no ad network here. adsStart loads a blank
 * ad when it has an id and fails when it has none, reporting later on the main looper as a
 * network answer would.
 */
package com.adsbase.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdsBaseClass {
    public interface adsListener {
        void adsLoad(ViewGroup viewGroup);

        void adsError();

        void adsClose();
    }

    protected Context mContext;
    protected String mAdsId;
    private adsListener mAdsListener;
    private boolean mLoaded = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AdsBaseClass(Context context, String adsId) {
        mContext = context;
        mAdsId = adsId;
    }

    public void setAdsListener(adsListener listener) {
        mAdsListener = listener;
    }

    public void adsStart() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(mAdsId);
                if (mAdsListener == null) {
                    return;
                }
                if (mLoaded) {
                    mAdsListener.adsLoad(new FrameLayout(mContext));
                } else {
                    mAdsListener.adsError();
                }
            }
        });
    }

    public boolean getStatus() {
        return mLoaded;
    }

    public void adsStop() {
        mHandler.removeCallbacksAndMessages(null);
        mLoaded = false;
    }
}
