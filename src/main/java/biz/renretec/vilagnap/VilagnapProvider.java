/*
 * Draws every instance of the home-screen widget and keeps it current. Each update schedules one
 * repeating broadcast at the coming midnight. Then, for each widget, it reads the preferences
 * SettingsActivity saved under that id, picks a comparator from the sort choice and a text view
 * from the alignment, and fills that view with today's entries from DataBaseHelper. It may also
 * post a notification listing those entries, and it wires taps to GoogleActivity and
 * SettingsActivity. onDisabled cancels the alarm when the last widget goes away.
 */
package biz.renretec.vilagnap;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import biz.renretec.lib.AlphaComparator;
import biz.renretec.lib.LengthComparator;
import biz.renretec.lib.ReverseLengthComparator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class VilagnapProvider extends AppWidgetProvider {
    /**
     * Intent extra key for the day list handed to GoogleActivity from both the widget and the
     * notification.
     */
    public static final String DAYS = "days";
    /**
     * Extra key for the flag that SettingsActivity adds to its update broadcast.
     */
    public static final String FIRST_SETUP = "firstSetup";
    /**
     * A fixed id, so each new notification replaces the previous one and an empty day can cancel
     * it.
     */
    public static final int NOTIFICATION_ID = 49830;
    public static final String NOTIFICATION_CHANNEL = "default";

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        final GregorianCalendar calendar = new GregorianCalendar();
        // The first alarm is at 00:00:00 local time on the next day; an update at 15:30 on day 100
        // gives a first alarm at the start of day 101.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC does not wake the device. FLAG_UPDATE_CURRENT in createIntent replaces the ids
            // of the earlier alarm, so the alarm carries every widget of this provider.
            alarmManager.setRepeating(
                    AlarmManager.RTC,
                    calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    createIntent(getClass(), context, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()))));
        }

        // appWidgetIds may hold just one widget, as in SettingsActivity's broadcast, or every
        // widget, as in the alarm's broadcast.
        for (int appWidgetId : appWidgetIds) {
            final SharedPreferences preferences = context.getSharedPreferences(String.valueOf(appWidgetId), Context.MODE_PRIVATE);
            final boolean notification = preferences.getBoolean(SettingsActivity.NOTIFICATION, false);
            final int bgResource = preferences.getInt(SettingsActivity.BG_RESOURCE, R.drawable.bg);
            // The default 0 means no color was saved; the checks below then leave the layout's
            // button tint and text color alone.
            final int color = preferences.getInt(SettingsActivity.COLOR, 0);
            final int gravity = preferences.getInt(SettingsActivity.GRAVITY, Gravity.START);
            final int sort = preferences.getInt(SettingsActivity.SORT, SettingsActivity.ALPHA);

            final Comparator<String> comparator;
            switch (sort) {
                case SettingsActivity.FORWARD:
                    comparator = new LengthComparator();
                    break;
                case SettingsActivity.REVERSE:
                    comparator = new ReverseLengthComparator();
                    break;
                case SettingsActivity.ALPHA:
                default:
                    comparator = new AlphaComparator();
            }

            // One helper per widget, because its ordering depends on that widget's comparator.
            final DataBaseHelper dataBaseHelper = new DataBaseHelper(context, comparator);

            final RemoteViews remoteViews;
            final int txtDayId;
            // The layout holds one day text view per alignment; only the chosen one is filled and
            // shown.
            switch (gravity) {
                case Gravity.END:
                    txtDayId = R.id.txt_day_end;
                    break;
                case Gravity.CENTER:
                    txtDayId = R.id.txt_day_center;
                    break;
                case Gravity.START:
                default:
                    txtDayId = R.id.txt_day;
            }

            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            remoteViews.setInt(txtDayId, "setBackgroundResource", bgResource);
            if (color != 0) {
                remoteViews.setInt(R.id.btn_settings, "setColorFilter", color);
            }
            // All three views are hidden first, so a view shown under an earlier alignment does
            // not stay visible.
            remoteViews.setViewVisibility(R.id.txt_day, View.GONE);
            remoteViews.setViewVisibility(R.id.txt_day_center, View.GONE);
            remoteViews.setViewVisibility(R.id.txt_day_end, View.GONE);

            // The same day number feeds both the text and the list, so the widget text, the
            // notification and the tap target agree.
            final int numberOfDay = numberOfToday();
            remoteViews.setTextViewText(txtDayId, dataBaseHelper.getDaysString(numberOfDay));
            remoteViews.setViewVisibility(txtDayId, View.VISIBLE);
            if (color != 0) {
                remoteViews.setTextColor(txtDayId, color);
            }
            // Copied into an ArrayList because putStringArrayListExtra requires that type.
            final ArrayList<String> days = new ArrayList<>(dataBaseHelper.getDays(numberOfDay));

            if (notification) {
                notify(context, days);
            }

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
            // tap carries the day list from the latest update.
            remoteViews.setOnClickPendingIntent(txtDayId, PendingIntent.getActivity(
                    context,
                    1,
                    new Intent(context, GoogleActivity.class)
                            .putStringArrayListExtra(DAYS, days)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    PendingIntent.FLAG_UPDATE_CURRENT));

            // Intent matching ignores extras but compares data, so the widget-specific data Uri
            // gives each widget its own PendingIntent; without it, FLAG_UPDATE_CURRENT would let
            // the last widget's id overwrite the others.
            remoteViews.setOnClickPendingIntent(R.id.btn_settings,
                    PendingIntent.getActivity(context,
                            0,
                            new Intent(context, SettingsActivity.class)
                                    .setData(Uri.withAppendedPath(Uri.parse("WIDGET://widget/id/"), String.valueOf(appWidgetId)))
                                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // Pushes the views built in this iteration, replacing whatever the widget showed
            // before.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }


    @Override
    public final void onDisabled(final Context context) {
        super.onDisabled(context);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // PendingIntent matching ignores extras and the request code is fixed, so this
            // matches the alarm that onUpdate set.
            alarmManager.cancel(createIntent(getClass(), context, new int[]{0}));
        }
    }

    /**
     * Today's number in the data's 366-day numbering, used by the widget and the search screen.
     */
    static int numberOfToday() {
        final GregorianCalendar gregorianCalendar = new GregorianCalendar();
        int numberOfDay = gregorianCalendar.get(Calendar.DAY_OF_YEAR);
        // Dates after February 28 in a common year move up by one, so each date keeps its
        // leap-year number: March 1 is day 60 in a common year and becomes 61, as it is when
        // February 29 exists.
        if (!gregorianCalendar.isLeapYear(gregorianCalendar.get(Calendar.YEAR)) && numberOfDay > 59) {
            numberOfDay++;
        }
        return numberOfDay;
    }

    private static void notify(final Context context, final ArrayList<String> days) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && days != null) {
            // An empty day list removes any earlier notification instead of posting an empty one.
            if (days.isEmpty()) {
                notificationManager.cancel(NOTIFICATION_ID);
            } else {
                // Channels exist only from Android O; calling this on every update with the same
                // id is allowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                }
                // Posted silently. The expanded style shows the full comma-separated list that the
                // single-line text may cut off, and a tap opens GoogleActivity with the same list
                // under request code 2, which differs from the widget's 1 and 0.
                notificationManager.notify(
                        NOTIFICATION_ID,
                        new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                                .setSound(null)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setContentTitle(context.getResources().getString(R.string.notification_header))
                                .setContentText(TextUtils.join(", ", days))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(TextUtils.join(", ", days)))
                                .setContentIntent(PendingIntent.getActivity(
                                        context,
                                        2,
                                        new Intent(context, GoogleActivity.class)
                                                .putStringArrayListExtra(DAYS, days)
                                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                        PendingIntent.FLAG_UPDATE_CURRENT))
                                .build());
            }
        }
    }

    /**
     * The request code is fixed, so there is one refresh alarm for all widgets.
     */
    private static PendingIntent createIntent(final Class<?> aClass,
                                              final Context context,
                                              final int[] appWidgetIds) {
        // The explicit provider class and update action make the alarm arrive in onUpdate with the
        // stored ids in EXTRA_APPWIDGET_IDS.
        return PendingIntent.getBroadcast(
                context,
                0,
                new Intent(context, aClass)
                        .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
