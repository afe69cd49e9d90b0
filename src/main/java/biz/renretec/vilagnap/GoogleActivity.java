/*
 * Lists the day names passed in the intent's "days" extra. Tapping a name opens a web search for
 * it, and a share button sends a message that includes it. If the intent has no extras or no such
 * list, the screen shows only its layout and the ad.
 */
package biz.renretec.vilagnap;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class GoogleActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_contact);

        AdViewHelper.setup(findViewById(R.id.adView), getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if(extras == null)
            return;

        final ArrayList <String> days = extras.getStringArrayList("days");
        if(days == null)
            return;
        // Sorting and then reversing leaves the list in descending order. Because each row is then
        // inserted at index 0, the rows end up ascending on screen: ["b","a","c"] becomes [c,b,a],
        // and inserting c, then b, then a at the top gives a, b, c. The list from the extras is
        // itself reordered.
        Collections.sort(days);
        Collections.reverse(days);

        LinearLayout layout = findViewById(R.id.layout_contact);
        for(final String day : days) {

            // Inflated without attaching, so the row gets the parent's layout params while addView
            // below chooses its position.
            View view = getLayoutInflater().inflate(R.layout.item_google, layout, false);

            TextView textViewName = view.findViewById(R.id.text_google);
            textViewName.setText(day);
            textViewName.setOnClickListener(v -> {
                try {
                    // If starting the search fails, for example because no app handles
                    // ACTION_WEB_SEARCH, the error is logged as a warning and the tap does
                    // nothing.
                    startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, day));
                } catch (Exception e) {
                    Log.w("GoogleSearch", e);
                }
            });

            View buttonShare = view.findViewById(R.id.button_share);
            buttonShare.setOnClickListener(v -> Share.shareDay(this, getString(R.string.share_message, day), day));

            layout.addView(view, 0);
        }
    }
}
