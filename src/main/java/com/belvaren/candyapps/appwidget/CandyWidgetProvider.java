/*
 * Shared base for the widget providers. onUpdate passes each widget id to the subclass's
 * updateAppWidget. Static helpers format prices and dates, load images into RemoteViews, start the
 * sync service, and manage a repeating alarm that broadcasts an update action to the provider
 * class. scheduleUpdates and cancelUpdates both rebuild the PendingIntent through
 * createUpdateIntent, so a cancel matches the alarm that was set.
 */
package com.belvaren.candyapps.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.widget.RemoteViews;

import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.ImageUtils;
import com.belvaren.candyapps.ui.SyncAdapterService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class CandyWidgetProvider extends AppWidgetProvider {
    private static final String TAG = CandyWidgetProvider.class.getSimpleName();

    /**
     * Ten seconds in milliseconds, used both as the first delay and as the repeat interval.
     */
    public static final int UPDATE_TIME = 10 * 1000;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    abstract protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    static void startDataService(Context context) {
        final Intent i = new Intent(context, SyncAdapterService.class);
        context.startService(i);
    }

    /**
     * The strike covers the whole text, so a zero old price shows a struck "free".
     */
    static CharSequence formatStrikedPrice(float price) {
        SpannableStringBuilder sb = new SpannableStringBuilder(formatPrice(price));
        sb.setSpan(new StrikethroughSpan(), 0, sb.length(), 0);
        return sb;
    }

    /**
     * Zero becomes "free"; 1234.5 becomes "$1,234.50" in an English default locale, since grouping
     * and decimal marks follow the default locale.
     */
    static String formatPrice(float price) {
        return price == 0 ? "free" : String.format("$%,.2f", price);
    }

    /**
     * A null date counts as today. Year and day of year are compared together so that the same day
     * number in another year does not match. Subtracting a day with Calendar.add makes 1 January's
     * yesterday 31 December of the previous year. Older dates look like "05 Mar." in the default
     * locale.
     */
    static String formatDate(Date dateTime) {
        String s;
        if(dateTime == null) {
            s = "Today";
        }
        else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTime);
            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                s = "Today";
            }
            else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                     calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                s = "Yesterday";
            }
            else {
                s = new SimpleDateFormat("dd MMM.").format(dateTime);
            }
        }
        return s;
    }

    /**
     * An empty or null url skips the download, and a failed load yields null; both show the
     * nophoto drawable.
     */
    static void setBitmap(Context context, final int id, final String url, final RemoteViews views) {
        Bitmap b = null;
        if (!TextUtils.isEmpty(url)) {
            b = ImageUtils.getImageBitmap(context, CandyConnectionManager.prepareDpiUrl(context, url));
        }

        if(b != null) {
            views.setImageViewBitmap(id, b);
        }
        else {
            views.setImageViewResource(id, R.drawable.nophoto);
        }
    }

    static void scheduleUpdates(Context context, int appWidgetId, String action, Class<?> clazz) {
        PendingIntent newPending = createUpdateIntent(context, appWidgetId, action, clazz);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the matching alarm first means repeated calls leave one repeating alarm per
        // widget, restarted from now. ELAPSED_REALTIME does not wake a sleeping device, so alarms
        // fire once it is awake.
        alarms.cancel(newPending);
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + UPDATE_TIME, UPDATE_TIME, newPending);
    }

    static void cancelUpdates(Context context, int appWidgetId, String action, Class<?> clazz) {
        PendingIntent newPending = createUpdateIntent(context, appWidgetId, action, clazz);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(newPending);
    }

    static PendingIntent createUpdateIntent(Context context, int appWidgetId, String action, Class<?> clazz) {
        //create explicit intent
        final Intent widgetUpdate = new Intent(action);
        widgetUpdate.setClass(context, clazz);
        widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The data URI includes the widget id extra, so each widget gets its own PendingIntent and
        // cancelling one widget's alarm leaves the others running.
        widgetUpdate.setData(Uri.parse(widgetUpdate.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, 0,
                widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
