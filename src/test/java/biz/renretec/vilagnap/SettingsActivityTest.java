/*
 * Places one widget through Robolectric's AppWidgetManager shadow and opens SettingsActivity as
 * its configure screen, with the widget's settings in a SharedPreferences file named after its id.
 * The tests cover the defaults for an unsaved widget and show that edits stay in the views until
 * Done. Done writes all five settings, returns RESULT_OK with the widget id and redraws the
 * widget. The tests also show that saved settings are shown on reopening and that a stored
 * background matching no row still opens.
 */
package biz.renretec.vilagnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
    /**
     * JUnit builds a new test instance per method, so these initialisers give each test a new
     * widget id and a preferences file that starts empty.
     */
    private final int widgetId = shadowOf(appWidgetManager).createWidget(VilagnapProvider.class, R.layout.widget);
    /**
     * The file name is the widget id in decimal, e.g. widget 3 reads the file named 3, and
     * SettingsActivity must use the same name.
     */
    private final SharedPreferences preferences = app.getSharedPreferences(String.valueOf(widgetId), Context.MODE_PRIVATE);

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
    }

    /**
     * Background choices are the child rows of chose_background, each holding a RadioButton with
     * id radio; this reads the one at row.
     */
    private static boolean backgroundRowChecked(Activity activity, int row) {
        return ((RadioButton) ((ViewGroup) activity.findViewById(R.id.chose_background)).getChildAt(row).findViewById(R.id.radio)).isChecked();
    }

    @Test
    public void changesAreSavedOnDoneAndReachTheWidget() {
        SettingsActivity activity = open();
        CheckBox notification = activity.findViewById(R.id.check_notification);
        TextView preview = activity.findViewById(R.id.choose_color);
        assertFalse(notification.isChecked());
        assertEquals(Color.WHITE, preview.getCurrentTextColor());
        // Row 1 is the default background, and row 3 is the one that bg_blue selects in a later
        // test.
        assertTrue(backgroundRowChecked(activity, 1));
        assertEquals(R.id.align_start, ((RadioGroup) activity.findViewById(R.id.align)).getCheckedRadioButtonId());
        assertEquals(R.id.sort_alpha, ((RadioGroup) activity.findViewById(R.id.sort_by)).getCheckedRadioButtonId());

        notification.performClick();
        preview.performClick();
        // The dialog's content frame holds the palette as its only child, and swatches are matched
        // by their ColorDrawable background, which setBackgroundColor gives them.
        ViewGroup palette = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for(int index = 0; index < palette.getChildCount(); index++) {
            if(((ColorDrawable) palette.getChildAt(index).getBackground()).getColor() == Color.YELLOW)
                palette.getChildAt(index).performClick();
        }
        ViewGroup backgrounds = activity.findViewById(R.id.chose_background);
        // Clicking the row itself, not its radio button, must select it; row 2 holds bg_red, as
        // the asserts below show.
        backgrounds.getChildAt(2).performClick();
        ((RadioButton) activity.findViewById(R.id.align_end)).performClick();
        ((RadioButton) activity.findViewById(R.id.sort_reverse)).performClick();

        // The chosen colour is previewed at once in the colour preview and the background row
        // labels, and the preview also takes the chosen background.
        assertEquals(Color.YELLOW, preview.getCurrentTextColor());
        assertEquals(Color.YELLOW, ((TextView) backgrounds.getChildAt(0).findViewById(R.id.label)).getCurrentTextColor());
        assertEquals(R.drawable.bg_red, shadowOf(preview.getBackground()).getCreatedFromResId());
        assertTrue(backgroundRowChecked(activity, 2));
        assertFalse(backgroundRowChecked(activity, 1));
        assertTrue("nothing is written before Done", preferences.getAll().isEmpty());

        // Done is the only step that writes; it stores the five keys, sets the result for the
        // widget host and finishes.
        shadowOf(activity).clickMenuItem(R.id.done);
        assertTrue(preferences.getBoolean(SettingsActivity.NOTIFICATION, false));
        assertEquals(Color.YELLOW, preferences.getInt(SettingsActivity.COLOR, 0));
        assertEquals(R.drawable.bg_red, preferences.getInt(SettingsActivity.BG_RESOURCE, 0));
        assertEquals(Gravity.END, preferences.getInt(SettingsActivity.GRAVITY, 0));
        assertEquals(SettingsActivity.REVERSE, preferences.getInt(SettingsActivity.SORT, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());

        // Advances the main looper by a second so that delayed or posted work started by Done,
        // including the widget redraw, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View widget = shadowOf(appWidgetManager).getViewFor(widgetId);
        // Gravity.END shows txt_day_end and hides txt_day, so the colour and background are read
        // from the visible view.
        TextView days = widget.findViewById(R.id.txt_day_end);
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.txt_day).getVisibility());
        assertEquals(Color.YELLOW, days.getCurrentTextColor());
        assertEquals(R.drawable.bg_red, shadowOf(days.getBackground()).getCreatedFromResId());
    }

    @Test
    public void searchItemOpensTheSearchScreen() {
        SettingsActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedSettingsAreShownAndDoneGivesNoNewResult() {
        // commit rather than apply, so the values are on disk before the activity reads them.
        preferences.edit().putBoolean(SettingsActivity.NOTIFICATION, true).putInt(SettingsActivity.COLOR, Color.RED)
                .putInt(SettingsActivity.BG_RESOURCE, R.drawable.bg_blue).putInt(SettingsActivity.GRAVITY, Gravity.CENTER)
                .putInt(SettingsActivity.SORT, SettingsActivity.FORWARD).commit();
        SettingsActivity activity = open();
        assertTrue(((CheckBox) activity.findViewById(R.id.check_notification)).isChecked());
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.choose_color)).getCurrentTextColor());
        assertTrue(backgroundRowChecked(activity, 3));
        assertEquals(R.id.align_center, ((RadioGroup) activity.findViewById(R.id.align)).getCheckedRadioButtonId());
        assertEquals(R.id.sort, ((RadioGroup) activity.findViewById(R.id.sort_by)).getCheckedRadioButtonId());

        shadowOf(activity).clickMenuItem(R.id.done);
        // RESULT_CANCELED is an Activity's default result, so Done on an already configured widget
        // must not set a new one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSavedBackgroundThatNoLongerResolvesStillOpens() {
        // A saved background id matching none of the four rows must open with no row checked
        // rather than fail.
        preferences.edit().putInt(SettingsActivity.BG_RESOURCE, 0x7f0fffff).commit();
        SettingsActivity activity = open();
        for(int row = 0; row < 4; row++) {
            assertFalse(backgroundRowChecked(activity, row));
        }
    }
}
