/*
 * Starts GoogleActivity with a list of day names under VilagnapProvider.DAYS and checks the rows
 * it places in layout_contact. The first test shows several things: the names come out sorted
 * whatever order they arrive in, tapping a name starts a web search for it, the tap starts nothing
 * when no activity can take the search, and the share button shares a share_message text. The
 * second test shows that a missing extras bundle or a missing list gives no rows.
 */
package biz.renretec.vilagnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {

    private static ViewGroup open(Intent intent) {
        // Returns the container of day rows rather than the activity, since the tests only inspect
        // its children.
        return Robolectric.buildActivity(GoogleActivity.class, intent).setup().get().findViewById(R.id.layout_contact);
    }

    @Test
    public void listsTheDaysInOrderSearchesAndShares() {
        ViewGroup days = open(new Intent().putStringArrayListExtra(VilagnapProvider.DAYS,
                new ArrayList<>(Arrays.asList("Az ENSZ napja", "A víz világnapja", "A jazz nemzetközi napja"))));
        // The names were given as ENSZ, víz, jazz, the reverse of this expected order, so the
        // screen must sort them itself.
        String[] ascending = {"A jazz nemzetközi napja", "A víz világnapja", "Az ENSZ napja"};
        assertEquals(ascending.length, days.getChildCount());
        for(int row = 0; row < ascending.length; row++) {
            assertEquals(ascending[row], ((TextView) days.getChildAt(row).findViewById(R.id.text_google)).getText().toString());
        }

        days.getChildAt(1).findViewById(R.id.text_google).performClick();
        Intent webSearch = ShareTest.awaitStarted();
        assertEquals(Intent.ACTION_WEB_SEARCH, webSearch.getAction());
        assertEquals("A víz világnapja", webSearch.getStringExtra(SearchManager.QUERY));

        // Where nothing handles the web search, the tap is logged and does nothing else.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        days.getChildAt(1).findViewById(R.id.text_google).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        days.getChildAt(2).findViewById(R.id.button_share).performClick();
        // The empty image URL means the shared link is expected without a picture for this name.
        ShareTest.assertShared(RuntimeEnvironment.getApplication().getString(R.string.share_message, "Az ENSZ napja"), "");
    }

    @Test
    public void withoutExtrasOrWithoutTheListNoDaysAreShown() {
        assertEquals(0, open(new Intent()).getChildCount());
        assertEquals(0, open(new Intent().putExtras(new Bundle())).getChildCount());
    }
}
