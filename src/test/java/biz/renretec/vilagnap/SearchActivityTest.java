/*
 * Drives SearchActivity through ACTION_SEARCH Intents and reads its results ListView by building
 * each row from the adapter, so the checks hold whether or not a row was laid out. Queries arrive
 * from the starting Intent, from typing into the AppCompat search field, from an editor search
 * action and from a new Intent, and each path must refill the same list. Other tests cover accent
 * and case folding, the scroll to today's entry, the first-run hint toast and a row's web-search
 * and share actions.
 */
package biz.renretec.vilagnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The three days whose names contain víz in any accent or case, in the date order the list
     * shows them.
     */
    private static final List<String> WATER = Arrays.asList(
            "February 2 A vizes élőhelyek világnapja", "March 22 A víz világnapja", "November 21 A televízió világnapja");

    @Before
    public void touchMode() {
        // As on a device, where the list scrolls to a selection made before its first layout.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Idles the main looper after setup so that work the activity posted has run before the caller
     * reads the list.
     */
    static ActivityController<SearchActivity> start(String query) {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Builds a fresh row for position from the adapter; the row is not attached to the list, so
     * clicks on it run only the listeners that getView set.
     */
    static View row(SearchActivity activity, int position) {
        ListView results = activity.findViewById(R.id.results);
        return results.getAdapter().getView(position, null, results);
    }

    private static List<String> rows(SearchActivity activity) {
        List<String> rows = new ArrayList<>();
        for(int position = 0; position < ((ListView) activity.findViewById(R.id.results)).getCount(); position++) {
            View row = row(activity, position);
            rows.add(((TextView) row.findViewById(R.id.date)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText());
        }
        return rows;
    }

    /**
     * Setting the search field's text drives the search view's query listener, and the idle lets
     * the filtered list settle.
     */
    private static void type(SearchActivity activity, String query) {
        ((EditText) activity.findViewById(androidx.appcompat.R.id.search_src_text)).setText(query);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchesFromTheIntentTheFieldAndANewIntent() {
        ActivityController<SearchActivity> controller = start("viz");
        SearchActivity activity = controller.get();
        EditText field = activity.findViewById(androidx.appcompat.R.id.search_src_text);
        assertTrue(field.isShown());
        assertEquals("viz", field.getText().toString());
        assertEquals(WATER, rows(activity));

        type(activity, "jazz");
        assertEquals(Arrays.asList("April 30 A jazz nemzetközi napja"), rows(activity));

        // No idle follows the editor action, so the list must already hold the results when it
        // returns; the capitalised Víz must still match the lower-case water days.
        field.setText("Víz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(WATER, rows(activity));

        // newIntent delivers the Intent to the running activity, which must replace its results
        // without being recreated.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sakk"));
        assertEquals(Arrays.asList("July 20 A sakk világnapja"), rows(activity));
    }

    @Test
    public void accentsFoldAndAnEmptyQueryListsEveryDay() {
        SearchActivity activity = start("VÍZ").get();
        assertEquals(WATER, rows(activity));
        type(activity, "víz");
        assertEquals(WATER, rows(activity));
        type(activity, "");
        // An empty query lists every entry, 111 here, so this count must follow any change to the
        // data.
        assertEquals(111, rows(activity).size());
        type(activity, "nincs ilyen nap");
        ListView results = activity.findViewById(R.id.results);
        assertEquals(0, results.getCount());
        // A position that the emptied list no longer holds, as ListView may still ask for it.
        assertNull(results.getItemAtPosition(0));
    }

    @Test
    public void theListIsScrolledToTheFirstDayOnOrAfterToday() {
        SearchActivity activity = start("").get();
        // The expected position comes from the database itself: the index of the first day whose
        // number is not before today, in the leap-year numbering that today() uses.
        List<DayResult> days = new DataBaseHelper(activity, null).getDayResults("");
        int expected = 0;
        while(expected < days.size() && days.get(expected).getDay() < VilagnapProviderTest.today())
            expected++;
        ListView results = activity.findViewById(R.id.results);
        // When every day is before today the loop stops at size, so this clamps to the last row;
        // e.g. 111 days gives 110.
        expected = Math.min(expected, days.size() - 1);
        // Only visibility is checked, not an exact first position, since the row may sit anywhere
        // on screen.
        assertTrue(results.getFirstVisiblePosition() <= expected && expected <= results.getLastVisiblePosition());
    }

    @Test
    public void whenEveryResultIsBeforeTodayTheLastOneIsShown() {
        // 4 January, the earliest day of the data, is before today on most days of the year.
        ListView results = start("braille").get().findViewById(R.id.results);
        assertEquals(0, results.getLastVisiblePosition());
    }

    @Test
    public void theHintShowsOnTheFirstRunOnly() {
        // Two launches happen in one test, and the count stays at one, so the second launch must
        // remember that the hint was already shown.
        start("");
        start("");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_the_day), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowSearchesTheWebForItsNameAndSharesItsDate() {
        SearchActivity activity = start("sakk").get();
        View row = row(activity, 0);
        row.findViewById(R.id.name).performClick();
        Intent webSearch = ShareTest.awaitStarted();
        assertEquals(Intent.ACTION_WEB_SEARCH, webSearch.getAction());
        assertEquals("A sakk világnapja", webSearch.getStringExtra(SearchManager.QUERY));

        row.findViewById(R.id.share).performClick();
        // share_search is filled with the row's date and then its name, and the link carries no
        // image URL.
        ShareTest.assertShared(activity.getString(R.string.share_search, "July 20", "A sakk világnapja"), "");
    }
}
