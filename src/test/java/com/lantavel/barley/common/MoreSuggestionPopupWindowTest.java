/*
 * Checks that the suggestion popup shows one grid cell per word and reports taps on words and on
 * the area outside the grid to its listener. It also checks that the popup reports itself hidden
 * after dismiss.
 */
package com.lantavel.barley.common;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreSuggestionPopupWindowTest {
    @Test
    public void tapsReportWordsAndOtherAreas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = activity.findViewById(android.R.id.content);
        final List<String> reports = new ArrayList<String>();
        MoreSuggestionPopupWindow popup = MoreSuggestionPopupWindow.getInstance(activity);
        popup.setMoreSuggestionListener(new MoreSuggestionPopupWindow.MoreSuggestionListener() {
            @Override
            public void commitWord(int index, CharSequence word) {
                reports.add(index + " " + word);
            }

            @Override
            public void otherAreasClick() {
                reports.add("other");
            }
        });

        popup.show(anchor, Arrays.asList("a", "b", "c", "d"), 600, 50, 300, 5);
        // Runs the work that show posted to the main looper before the popup is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShow());
        // Robolectric records each shown PopupWindow on the application, which gives access to the
        // views the popup built.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup content = (ViewGroup) window.getContentView();
        // The test takes the content's first child as the word grid and its second child as the
        // other area.
        RecyclerView grid = (RecyclerView) content.getChildAt(0);
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(3).performClick();
        content.getChildAt(1).performClick();
        // Each reported index is the last show argument plus the tapped position: 5 + 0 for "a", 5
        // + 3 for "d".
        assertEquals(Arrays.asList("5 a", "8 d", "other"), reports);

        popup.dismiss();
        assertFalse(popup.isShow());
    }
}
