/*
 * Drives SearchActivity through an ACTION_SEARCH Intent, walks its list adapter and prints each
 * row's date and name separated by a tab. It then places a VilagnapProvider widget through
 * Robolectric's AppWidgetManager shadow and prints that widget's day text. It asserts nothing, so
 * it passes whenever nothing throws.
 */
package biz.renretec.vilagnap;

import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: runs the app under Robolectric as Android would, searches for the
 * "query" system property and prints the rows, then places one widget and prints its text.
 * Run it with: mvn -q test -Dtest=Example -Dquery=vilag
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void start() {
        // Without -Dquery the query is empty, which lists every day, 111 rows as
        // SearchActivityTest counts them.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, System.getProperty("query", ""));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ListView results = activity.findViewById(R.id.results);
        ListAdapter adapter = results.getAdapter();
        for(int position = 0; position < adapter.getCount(); position++) {
            // Rows are built straight from the adapter instead of being read off the screen, so
            // every result prints, including rows a ListView would not lay out.
            View row = adapter.getView(position, null, results);
            System.out.println(((TextView) row.findViewById(R.id.date)).getText() + "\t" + ((TextView) row.findViewById(R.id.name)).getText());
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widgetId = shadowOf(appWidgetManager).createWidget(VilagnapProvider.class, R.layout.widget);
        TextView days = shadowOf(appWidgetManager).getViewFor(widgetId).findViewById(R.id.txt_day);
        System.out.println("Widget " + widgetId + ", today:\n" + days.getText());
    }
}
