/*
 * Fills one search-result row with three things. The first is the next occurrence of the result's
 * day number, shown as "MMMM d". The second is the name, which opens a web search when tapped. The
 * third is a share button whose message is built from the date and the name.
 */
package biz.renretec.vilagnap;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

class SearchResultViewHolder {

    /**
     * The US locale keeps month names in English whatever the device language is.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("MMMM d", Locale.US);
    private final TextView dateTextView;
    private final TextView nameTextView;
    private final ImageView shareImageView;

    SearchResultViewHolder(View v) {
        dateTextView = v.findViewById(R.id.date);
        nameTextView = v.findViewById(R.id.name);
        shareImageView = v.findViewById(R.id.share);
    }

    void bind(DayResult dayResult) {
        int day = dayResult.getDay();
        // Day numbers count a 366-day year, in which day 60 is Feb 29. In other years every day
        // from 60 on moves back by one. Day 61 (Mar 1 in a leap year) would fall on Mar 2 and
        // becomes Mar 1, and day 60 shows as Feb 28.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(GregorianCalendar.DAY_OF_YEAR, day);
        if(!calendar.isLeapYear(calendar.get(GregorianCalendar.YEAR)) && day > 59) {
            calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
        }
        // A date earlier than now moves one year ahead. The format shows no year, so the month and
        // day stay the same, except that Feb 29 becomes Feb 28 when the next year is not a leap
        // year.
        if(calendar.getTimeInMillis()<System.currentTimeMillis())
            calendar.add(GregorianCalendar.YEAR, 1);
        String formattedDate = FORMATTER.format(new Date(calendar.getTimeInMillis()));
        dateTextView.setText(formattedDate);

        nameTextView.setText(dayResult.getName());
        // Both listeners are set again on every bind, so a recycled row always acts on the result
        // it currently shows.
        nameTextView.setOnClickListener(view -> view.getContext().startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, dayResult.getName())));

        // The share text comes from the share_search string, filled with the formatted date and
        // the name.
        shareImageView.setOnClickListener(view -> Share.shareDay(view.getContext(), view.getContext().getString(R.string.share_search, formattedDate, dayResult.getName()), dayResult.getName()));
    }

}
