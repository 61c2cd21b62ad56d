/*
 * Shows a pop-up below a given view holding a three-column grid of extra suggestion words above a
 * transparent strip. One shared instance builds its PopupWindow, grid and strip on the first show
 * call and reuses them. Each later show call only swaps in a new adapter for the given words and
 * records their start offset. Tapping a word reports its full-list index and text to the
 * registered MoreSuggestionListener, and tapping the strip reports a click outside the words. A
 * null listener drops both kinds of tap, so setMoreSuggestionListener should be called before taps
 * are expected.
 */
package com.lantavel.barley.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Description: RecyclerView显示更多候选词
 */
public class MoreSuggestionPopupWindow implements View.OnClickListener
{
    /**
     * Single shared instance, created lazily by getInstance and never replaced.
     */
    private static MoreSuggestionPopupWindow sMoreSuggestionPopupWindow;

    private MoreSuggestionListener mMoreSuggestionListener;

    private Context mContext;

    private PopupWindow mPopupWindow;

    private RecyclerView mRecyclerView;

    /**
     * Full-list index of the first word shown. A tap adds it to the cell's position to turn that
     * into an index in the caller's whole list.
     */
    private int mStartPosition;

    private MoreSuggestionPopupWindow(Context context)
    {
        mContext = context;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static MoreSuggestionPopupWindow getInstance(Context context)
    {
        if (sMoreSuggestionPopupWindow == null)
        {
            sMoreSuggestionPopupWindow = new MoreSuggestionPopupWindow(context);
        }
        return sMoreSuggestionPopupWindow;
    }

    /**
     * The layout is built only on the first call, so width, suggestionHeight and popupWindowHeight
     * from later calls never reach the views. Only wordList and startPosition change per call.
     * startPosition is the full-list index of wordList's first word.
     */
    public void show(View parentView, List<String> wordList, int width, int suggestionHeight, int popupWindowHeight, int startPosition)
    {
        if (mRecyclerView == null || mPopupWindow == null)
        {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            mRecyclerView = new RecyclerView(mContext);
            // Three columns to a row. The grid is sized to three rows below, so more than nine
            // words scroll inside it.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            mRecyclerView.setBackgroundColor(Color.parseColor("#fff0f0f0"));

            // Transparent filler under the grid takes the rest of the popup height:
            // popupWindowHeight 600 and suggestionHeight 150 give a 450-pixel grid and a 150-pixel
            // filler. Tapping it is reported as otherAreasClick.
            TextView textView = new TextView(mContext);
            textView.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setHeight(popupWindowHeight - suggestionHeight * 3);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setOnClickListener(this);

            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            linearLayout.addView(mRecyclerView);
            linearLayout.addView(textView);

            // Layout params exist only after addView, so this must come after the grid is added to
            // the LinearLayout.
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            layoutParams.height = suggestionHeight * 3;

            mPopupWindow = new PopupWindow(linearLayout, width, popupWindowHeight);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
        }
        mStartPosition = startPosition;
        // A fresh adapter per call replaces the old word list, and suggestionHeight does reach the
        // cells here because the adapter sets each cell's height itself.
        mRecyclerView.setAdapter(new MoreSuggestionRecyclerViewAdapter(wordList, suggestionHeight));

        mPopupWindow.showAsDropDown(parentView);
    }

    public boolean isShow()
    {
        if ( mPopupWindow == null ) {
            return false;
        }

        return mPopupWindow.isShowing();
    }

    public void dismiss()
    {
        if (mPopupWindow != null)
        {
            if (mPopupWindow.isShowing())
            {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * Only the filler strip has this listener, so any TextView click here means a tap outside the
     * word grid.
     */
    @Override
    public void onClick(View v)
    {
        if (v instanceof TextView)
        {
            if (mMoreSuggestionListener != null)
            {
                mMoreSuggestionListener.otherAreasClick();
            }
        }
    }

    class MoreSuggestionRecyclerViewAdapter extends RecyclerView.Adapter implements View.OnClickListener
    {
        private List<String> mWordList;
        private int mHeight;

        public MoreSuggestionRecyclerViewAdapter(List<String> wordList, int height)
        {
            mWordList = wordList;
            mHeight = height;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.more_suggestion_grid_view_item, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Guards against a position past the list end; getItemCount already limits positions
            // to the list size.
            if (position < mWordList.size())
            {
                viewHolder.mTextView.setText(mWordList.get(position));
                viewHolder.mTextView.setHeight(mHeight);
                viewHolder.mTextView.setTextColor(Color.parseColor("#ff2f2f33"));
                viewHolder.mTextView.setOnClickListener(this);
                // The tag holds the position within this word list only; onClick adds
                // mStartPosition to it.
                viewHolder.mTextView.setTag(position);
                viewHolder.mTextView.setBackgroundResource(R.drawable.more_suggestion_text_view_click);
            }
        }

        @Override
        public int getItemCount()
        {
            // A null list shows an empty grid.
            return mWordList == null ? 0 : mWordList.size();
        }

        @Override
        public void onClick(View v)
        {
            if (v instanceof TextView)
            {
                CharSequence word = ((TextView) v).getText().toString();
                // With mStartPosition 12, tapping the third cell (tag 2) commits index 14.
                int position = (int) v.getTag();
                position += mStartPosition;
                if (mMoreSuggestionListener != null)
                {
                    mMoreSuggestionListener.commitWord(position, word);
                }
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder
        {
            private TextView mTextView;

            public ViewHolder(View itemView)
            {
                super(itemView);
                mTextView = itemView.findViewById(R.id.more_suggestion_word);

            }
        }
    }

    public void setMoreSuggestionListener(MoreSuggestionListener moreSuggestionListener)
    {
        mMoreSuggestionListener = moreSuggestionListener;
    }

    public interface MoreSuggestionListener
    {
        /**
         * 提交词语
         * @param index
         * @param word
         */
        void commitWord(int index, CharSequence word);

        /**
         * 点击了其他区域
         */
        void otherAreasClick();
    }
}
