/*
 * A search screen that matches day names against the query and lists the results, scrolling to the
 * first one on or after today. A query can come from a search intent, at creation or later through
 * onNewIntent, from each keystroke, or from a submit. Every path goes through search, which folds
 * accents, asks DataBaseHelper for matches, refreshes the adapter and remembers the query in
 * lastQuery. lastQuery also refills the search field when the menu is built and reruns the search
 * when a spinner item is picked. A preference flag makes the hint toast appear only on the first
 * launch.
 */
package biz.renretec.vilagnap;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import biz.renretec.lib.AlphaComparator;

import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemSelectedListener {

    private static final String FIRST_RUN = "firstRun";
    /**
     * Created with the activity, so it already exists when onCreate attaches it to the list.
     */
    private final SearchResultAdapter adapter = new SearchResultAdapter();

    private SharedPreferences preferences;
    private DataBaseHelper db;
    private ListView results;
    private Spinner chooseCountry;
    /**
     * Starts empty, so the first menu build puts an empty query in the field; every search updates
     * it.
     */
    private String lastQuery = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(R.string.label_search);

        db = new DataBaseHelper(this, new AlphaComparator());

        preferences = getSharedPreferences("WorldDaysSearch", Context.MODE_PRIVATE);

        TextView emptyView = findViewById(R.id.empty);

        results = findViewById(R.id.results);
        results.setEmptyView(emptyView);
        results.setAdapter(adapter);

        showHintOnFirstRun();

        // Runs after the list and its adapter are set up, because search writes to both of them.
        handleIntent(getIntent());

        AdViewHelper.setup(findViewById(R.id.adView), getApplicationContext());
    }

    private void showHintOnFirstRun() {
        // The flag defaults to true, so the toast shows once on a fresh install; apply then stores
        // false in the background.
        if(!preferences.getBoolean(FIRST_RUN, true))
            return;
        Toast.makeText(this, R.string.enter_the_day, Toast.LENGTH_LONG).show();
        preferences.edit().putBoolean(FIRST_RUN, false).apply();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search intent delivered to the running activity is handled the same way as the intent
        // that started it.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Any other action, such as a plain launch, runs no search and leaves the list showing its
        // empty view.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if(query == null)
                return;
            search(query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.done);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        // getSystemService can return null; in that case the field has no searchable
        // configuration, but the listener set below still handles typing and submits.
        if(searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // Expanded at once so the search field is open when the screen appears. Expanding clears
        // the field, so the field gets the last query back before the listener is set.
        searchMenuItem.expandActionView();
        searchView.setQuery(lastQuery, false);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each keystroke reruns the search. Only the first search builds the full lookup from all
        // 366 arrays, on the calling thread; later searches just filter the cached names.
        search(query);
        return true;
    }

    private void search(String query) {
        lastQuery = query;
        // The query is folded here because getDayResults expects it already folded.
        List <DayResult> dayResults = db.getDayResults(DataBaseHelper.replaceAccents(query));
        adapter.update(dayResults);
        // Day numbers follow a leap year, so after Feb 28 of other years today is one more.
        int today = VilagnapProvider.numberOfToday();
        // Results come in day order, so the first result with a day of today or later is the next
        // upcoming one. For example, with days [10, 45, 200] and today 100, selection stops at 2.
        // With today 250, no result qualifies and selection ends equal to the list size.
        int selection;
        for(selection = 0; selection < dayResults.size(); selection++) {
            if(dayResults.get(selection).getDay()>=today)
                break;
        }
        results.setSelection(selection);
    }

    @Override
    public void onItemSelected(AdapterView <?> parent, View view, int pos, long id) {
        // Reruns the current query whenever a spinner item is picked.
        search(lastQuery);
    }

    @Override
    public void onNothingSelected(AdapterView <?> parent) { }

}
