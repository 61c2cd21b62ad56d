package com.lantavel.barley.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages that subclasses put in mPageItemList, one ViewPager page each, with each page's
 * title on the strip above it.
 */
public class CommonKeyboardActivity extends FragmentActivity {
    protected LayoutInflater mLayoutInflater;
    protected List<PageItem> mPageItemList = new ArrayList<PageItem>();
    protected ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
    }

    /**
     * The pager attaches its pages only at its first layout, so views inside a page can be found
     * in the activity only from then on.
     */
    protected void showPageItems() {
        mViewPager = new ViewPager(this);
        ViewPager.LayoutParams titleParams = new ViewPager.LayoutParams();
        titleParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleParams.gravity = Gravity.TOP;
        mViewPager.addView(new PagerTitleStrip(this), titleParams);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPageItemList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View pageView = mPageItemList.get(position).mPageView;
                container.addView(pageView);
                return pageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mPageItemList.get(position).mTitle;
            }
        });
        setContentView(mViewPager);
    }

    public static class PageItem {
        public View mPageView;
        public String mTitle;
    }
}
