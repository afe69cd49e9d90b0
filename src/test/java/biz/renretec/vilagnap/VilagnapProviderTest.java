/*
 * Places widgets through Robolectric's AppWidgetManager shadow, writes each widget's settings into
 * the SharedPreferences file named after its id and sends VilagnapProvider an update broadcast.
 * The tests then inspect the drawn views, the notification and the alarm. Expected texts are built
 * by DataBaseHelper with the comparator that each sort setting should select, so the tests check
 * the provider's choices rather than the data. Background, colour, gravity, sort and notification
 * settings are covered, as is the single daily refresh alarm that all widgets share and that is
 * cancelled when the last one goes.
 */
package biz.renretec.vilagnap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.renretec.lib.AlphaComparator;
import biz.renretec.lib.LengthComparator;
import biz.renretec.lib.ReverseLengthComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class VilagnapProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);

    /** Today in the data's leap-year numbering. */
    static int today() {
        GregorianCalendar calendar = new GregorianCalendar();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // In a common year every day after 28 February, day 59, moves up one, so 21 March is 80 +
        // 1 = 81, the same as in a leap year's 31 + 29 + 21.
        return !calendar.isLeapYear(calendar.get(Calendar.YEAR)) && day > 59 ? day + 1 : day;
    }

    /** Places a widget, saves its settings as SettingsActivity does and sends the update. */
    private int placeWidget(Consumer<SharedPreferences.Editor> settings) {
        int widgetId = shadowOf(appWidgetManager).createWidget(VilagnapProvider.class, R.layout.widget);
        SharedPreferences.Editor editor = app.getSharedPreferences(String.valueOf(widgetId), Context.MODE_PRIVATE).edit();
        settings.accept(editor);
        editor.commit();
        // The explicit component makes the broadcast reach VilagnapProvider with only this
        // widget's id.
        app.sendBroadcast(new Intent(app, VilagnapProvider.class)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        // Idling runs the receiver, so the widget is drawn when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return widgetId;
    }

    @Test
    public void updateShowsTodaysDaysWithTheWidgetsSettingsAndSchedulesMidnight() {
        int widgetId = placeWidget(editor -> editor.putInt(SettingsActivity.BG_RESOURCE, R.drawable.bg_red));
        View view = shadowOf(appWidgetManager).getViewFor(widgetId);

        TextView days = view.findViewById(R.id.txt_day);
        assertEquals(View.VISIBLE, days.getVisibility());
        // Alphabetical order is the default, so AlphaComparator reproduces the text the widget
        // should show.
        assertEquals(new DataBaseHelper(app, new AlphaComparator()).getDaysString(today()), days.getText().toString());
        assertEquals(R.drawable.bg_red, shadowOf(days.getBackground()).getCreatedFromResId());

        days.performClick();
        Intent google = shadowOf(app).getNextStartedActivity();
        assertEquals(GoogleActivity.class.getName(), google.getComponent().getClassName());
        // Tapping the day text opens GoogleActivity with the same days as a list extra, not the
        // joined string.
        assertEquals(new DataBaseHelper(app, new AlphaComparator()).getDays(today()), google.getStringArrayListExtra(VilagnapProvider.DAYS));

        view.findViewById(R.id.btn_settings).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(widgetId, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        GregorianCalendar midnight = new GregorianCalendar();
        // Adding a day before zeroing the time gives the next midnight, e.g. 22:15 on 31 December
        // becomes 00:00:00 on 1 January.
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // Comparing whole seconds drops the milliseconds that the calendar kept from the current
        // time.
        assertEquals(midnight.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void notificationListsTodaysDaysAndOpensTheDayList() {
        placeWidget(editor -> editor.putBoolean(SettingsActivity.NOTIFICATION, true));
        List<String> days = new DataBaseHelper(app, new AlphaComparator()).getDays(today());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(VilagnapProvider.NOTIFICATION_ID);
        // A date with no entries raises no notification at all, so which branch runs depends on
        // the day the test runs.
        if(days.isEmpty()) {
            assertNull(notification);
        } else {
            // The notification text joins the alphabetised names with a comma and a space.
            assertEquals(TextUtils.join(", ", days), shadowOf(notification).getContentText().toString());
            // The intent saved inside the PendingIntent shows where a tap leads.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(GoogleActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(days, tap.getStringArrayListExtra(VilagnapProvider.DAYS));
        }
    }

    @Test
    public void noNotificationWhenItIsOff() {
        placeWidget(editor -> editor.putBoolean(SettingsActivity.NOTIFICATION, false));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void oneRefreshCoversEveryWidgetAndTheLastRemovalCancelsIt() {
        int first = placeWidget(editor -> {});
        int second = placeWidget(editor -> {});
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Placing a second widget replaces the alarm instead of adding one, and the kept alarm
        // carries both ids in placement order.
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        int[] ids = shadowOf(alarmManager.peekNextScheduledAlarm().operation).getSavedIntent().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        assertArrayEquals(new int[]{first, second}, ids);

        // ACTION_APPWIDGET_DISABLED is what Android sends when the provider's last widget is
        // removed, and it must cancel the alarm.
        app.sendBroadcast(new Intent(app, VilagnapProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachGravityShowsItsOwnTextView() {
        int[][] gravities = {{Gravity.START, R.id.txt_day}, {Gravity.CENTER, R.id.txt_day_center}, {Gravity.END, R.id.txt_day_end}};
        for(int[] gravity : gravities) {
            View view = shadowOf(appWidgetManager).getViewFor(placeWidget(editor -> editor.putInt(SettingsActivity.GRAVITY, gravity[0])));
            for(int[] other : gravities) {
                // Comparing array references picks out the current row, so only its text view
                // should be VISIBLE and the other two GONE.
                assertEquals(other == gravity ? View.VISIBLE : View.GONE, view.findViewById(other[1]).getVisibility());
            }
        }
    }

    @Test
    public void eachSortOrdersTheDays() {
        // 21 March has three names of different lengths.
        int march21 = 81;
        // Each row pairs a SORT value with the comparator the provider should use and the expected
        // 21 March text, one name per line; 81 is 21 March in the numbering that today() computes.
        Object[][] sorts = {
                {SettingsActivity.ALPHA, new AlphaComparator(), "A faji megkülönböztetés elleni küzdelem nemzetközi napja\nA költészet világnapja\nAz erdők nemzetközi napja"},
                {SettingsActivity.FORWARD, new LengthComparator(), "A költészet világnapja\nAz erdők nemzetközi napja\nA faji megkülönböztetés elleni küzdelem nemzetközi napja"},
                {SettingsActivity.REVERSE, new ReverseLengthComparator(), "A faji megkülönböztetés elleni küzdelem nemzetközi napja\nAz erdők nemzetközi napja\nA költészet világnapja"}};
        for(Object[] sort : sorts) {
            @SuppressWarnings("unchecked") Comparator<String> comparator = (Comparator<String>) sort[1];
            // Checking the comparator on a fixed date first keeps the widget check meaningful on
            // days when today has one name or none.
            assertEquals(sort[2], new DataBaseHelper(app, comparator).getDaysString(march21));
            View view = shadowOf(appWidgetManager).getViewFor(placeWidget(editor -> editor.putInt(SettingsActivity.SORT, (int) sort[0])));
            assertEquals(new DataBaseHelper(app, comparator).getDaysString(today()), ((TextView) view.findViewById(R.id.txt_day)).getText().toString());
        }
    }

    @Test
    public void colourIsAppliedOnlyWhenSet() {
        View plain = shadowOf(appWidgetManager).getViewFor(placeWidget(editor -> {}));
        // With no COLOR saved, the text stays white and the settings icon gets no colour filter.
        assertEquals(Color.WHITE, ((TextView) plain.findViewById(R.id.txt_day)).getCurrentTextColor());
        assertNull(((ImageView) plain.findViewById(R.id.btn_settings)).getColorFilter());

        View coloured = shadowOf(appWidgetManager).getViewFor(placeWidget(editor -> editor.putInt(SettingsActivity.COLOR, Color.YELLOW)));
        assertEquals(Color.YELLOW, ((TextView) coloured.findViewById(R.id.txt_day)).getCurrentTextColor());
        // The icon is tinted with SRC_ATOP, which paints the colour over the icon's opaque pixels
        // only.
        assertEquals(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP), ((ImageView) coloured.findViewById(R.id.btn_settings)).getColorFilter());
    }
}
