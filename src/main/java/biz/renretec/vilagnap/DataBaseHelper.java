/*
 * Reads string-array resources, one per day of the year, and searches across them. The name of
 * each array comes from formatting the day string resource with the day number. getDays loads one
 * day's names sorted by the supplied comparator. getDayResults builds, on first use, two parallel
 * lists of every name and its day, and then matches the names with accents folded. These lookup
 * lists are kept for the life of the helper.
 */
package biz.renretec.vilagnap;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class DataBaseHelper {

    private final Resources resources;
    private final String packageName;
    private final Comparator<String> comparator;

    private ArrayList<String> allWorldDays;
    /**
     * Stays null until generateDaysLookup runs; getDayResults tests this field to decide whether
     * to build the lookup.
     */
    private ArrayList<Integer> dayNumbers;

    DataBaseHelper(Context context, Comparator<String> comparator) {
        this.comparator = comparator;
        // Resources are taken from the application context, so the helper keeps no reference to
        // the context that was passed in.
        resources = context.getApplicationContext().getResources();
        packageName = context.getPackageName();
    }

    public String getDaysString(int dayOfYear) {
        return TextUtils.join("\n", getDays(dayOfYear));
    }

    public List <String> getDays(int dayOfYear) {
        // getIdentifier returns 0 when no array has the formatted name, and getStringArray then
        // throws Resources.NotFoundException.
        int id = resources.getIdentifier(resources.getString(R.string.day, dayOfYear), "array",
                                         packageName);
        // Arrays.asList wraps the freshly loaded array in a fixed-size list, which sort can
        // reorder in place.
        List <String> entries = Arrays.asList(resources.getStringArray(id));
        entries.sort(comparator);
        return entries;
    }

    public List <DayResult> getDayResults(String query) {
        if(dayNumbers == null)
            generateDaysLookup();
        ArrayList <DayResult> dayResults = new ArrayList <>();
        // The query is not folded here; callers must pass it through replaceAccents first, because
        // only the names are folded. An empty query matches every name, since contains("") is
        // true. Matches come out in day order, then in array order.
        for(int i = 0; i < allWorldDays.size(); i++) {
            String dayName = allWorldDays.get(i);
            if(replaceAccents(dayName).contains(query)) {
                dayResults.add(new DayResult(dayNumbers.get(i), dayName));
            }
        }
        return dayResults;
    }

    private void generateDaysLookup() {
        allWorldDays = new ArrayList <>();
        dayNumbers = new ArrayList <>();
        // Days 1 to 366 inclusive, so every day of a leap year has an array to read.
        for(int day=1; day<367; day++) {
            int id = resources.getIdentifier(resources.getString(R.string.day, day), "array",
                                             packageName);
            String[] strings = resources.getStringArray(id);
            for(String string : strings) {
                allWorldDays.add(string);
                // Each name's day, at the same index, so a name listed on several days keeps each.
                dayNumbers.add(day);
            }
        }
    }

    /**
     * Lowercases first with the default locale, so only lowercase accented vowels need mapping.
     * For example, "Úszás" becomes "úszás", then "uszas".
     */
    public static String replaceAccents(String query){
        return query.toLowerCase()
                .replace('á', 'a')
                .replace('é', 'e')
                .replace('í', 'i')
                .replace('ó', 'o')
                .replace('ö', 'o')
                .replace('ő', 'o')
                .replace('ú', 'u')
                .replace('ü', 'u')
                .replace('ű', 'u');
    }
}
