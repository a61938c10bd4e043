/*
 * Drives a large home-screen widget that steps forward or back through discount, review and
 * collection items. Arrow clicks and a repeating alarm send broadcasts to this provider, which
 * cancels the pending alarm and starts ImageService with the widget id and direction. The service
 * calls readData, which loads the per-widget position from SharedPreferences, asks
 * WidgetDataAccessor for the next or previous entity and saves the new position. It then builds
 * RemoteViews for that entity's type, pushes them to AppWidgetManager and schedules the alarm
 * again. Removing a widget cancels its alarm and deletes its stored keys.
 */
package com.belvaren.candyapps.appwidget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.db.Schema;
import com.belvaren.candyapps.db.WidgetDataAccessor;
import com.belvaren.candyapps.entities.CollectionShortEntity;
import com.belvaren.candyapps.entities.DiscountsContainerEntity;
import com.belvaren.candyapps.entities.ReviewShortEntity;
import com.belvaren.candyapps.entities.WidgetDataEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.AppFullInfoActivity;
import com.belvaren.candyapps.ui.CollectionInfoActivity;
import com.belvaren.candyapps.ui.DiscountsActivity;
import com.belvaren.candyapps.ui.ReviewInfoActivity;

public class BigWidgetProvider extends CandyWidgetProvider {
    private static final String TAG = BigWidgetProvider.class.getSimpleName();
    
    /**
     * Actions for the left and right arrows and for the timed refresh; onReceive handles all
     * three.
     */
    public static String PREV_ACTION = "com.belvaren.candyapps.appwidget.large.PREV";
    public static String NEXT_ACTION = "com.belvaren.candyapps.appwidget.large.NEXT";
    public static String REFRESH_LARGE = "com.belvaren.candyapps.appwidget.UPDATE_LARGE";

    @Override
    protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        updateAppWidget(context, appWidgetManager, appWidgetId, true);
    }

    protected void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean showNext) {
        // The alarm is cancelled here and scheduled again only when the service finishes, so a
        // click restarts the countdown rather than letting the old timer fire soon after it.
        cancelUpdates(context, appWidgetId);
        launchService(context, appWidgetId, showNext);
    }

    private void launchService(Context context, int appWidgetId, boolean showNext) {
        // The extra keys "widgetId" and "isNext" must match those read in onHandleIntent.
        Intent i = new Intent(context, ImageService.class);
        i.putExtra("widgetId", appWidgetId);
        i.putExtra("isNext", showNext);
        context.startService(i);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate and onDeleted; the
        // custom actions are handled below.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (REFRESH_LARGE.equals(action) || NEXT_ACTION.equals(action) || PREV_ACTION.equals(action)) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Only PREV_ACTION steps back; a timed refresh counts as next.
            updateAppWidget(context, appWidgetManager, appWidgetId, !PREV_ACTION.equals(action));
        }
    }

    static void scheduleUpdates(Context context, int appWidgetId) {
        scheduleUpdates(context, appWidgetId, REFRESH_LARGE, BigWidgetProvider.class);
    }

    static void cancelUpdates(Context context, int appWidgetId) {
        cancelUpdates(context, appWidgetId, BigWidgetProvider.REFRESH_LARGE, BigWidgetProvider.class);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for(int appWidgetId: appWidgetIds) {
            cancelUpdates(context, appWidgetId);
            clearStorage(context, appWidgetId);
        }
    }

    /**
     * Stored keys are the widget id with a suffix, so widget 7 uses "7type", "7review" and so on.
     * The last shown id of each kind, plus the last type (0 if none), go to the accessor. On a
     * result, only the type and that type's id are rewritten and the other ids keep their values.
     * commit writes synchronously, so the next call sees the new position. A null result leaves
     * the preferences unchanged.
     */
    static WidgetDataEntity readData(Context context, int appWidgetId, boolean showNext) {
        SharedPreferences config = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String review = config.getString(appWidgetId + "review", null);
        String collection = config.getString(appWidgetId + "collection", null);
        String discount = config.getString(appWidgetId + "discount", null);
        int type = config.getInt(appWidgetId + "type", 0);

        WidgetDataEntity data = WidgetDataAccessor.getNextWidgetEntity(context, discount, review, collection, type, showNext, appWidgetId);
        if (data != null) {
            SharedPreferences.Editor e = config.edit();
            e.putInt(appWidgetId + "type", data.getType());
            switch(data.getType()) {
                case Schema.WidgetData.TYPE_DISCOUNT:
                    e.putString(appWidgetId + "discount", data.getId());
                    break;
                case Schema.WidgetData.TYPE_REVIEW:
                    e.putString(appWidgetId + "review", data.getId());
                    break;
                case Schema.WidgetData.TYPE_COLLECTION:
                    e.putString(appWidgetId + "collection", data.getId());
                    break;
            }
            e.commit();
        }
        return data;
    }


    /**
     * Removes exactly the four keys readData writes for this widget.
     */
    private void clearStorage(Context context, int appWidgetId) {
        SharedPreferences config = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = config.edit();
        e.remove(appWidgetId + "type");
        e.remove(appWidgetId + "collection");
        e.remove(appWidgetId + "review");
        e.remove(appWidgetId + "discount");
        e.commit();
    }

    /**
     * As an IntentService it runs onHandleIntent on a worker thread, one intent at a time, so the
     * image downloads in setBitmap stay off the main thread.
     */
    public static class ImageService extends IntentService {
        /**
         * Set while an intent is handled; new starts arriving meanwhile are queued behind it.
         */
        private volatile boolean mInProgress;

        public ImageService() {
            super("ImageService");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            mInProgress = true;
            // Defaults are widget 0 and forward when an extra is missing.
            final int appWidgetId = intent.getIntExtra("widgetId", 0);
            boolean isNext = intent.getBooleanExtra("isNext", true);

            RemoteViews views;
            WidgetDataEntity data = readData(this, appWidgetId, isNext);
            // With nothing to show, the placeholder layout is shown and the sync service is
            // started to fetch data.
            if (data == null) {
                views = createEmptyView(this);
                startDataService(this);
            }
            else {
                switch(data.getType()) {
                    case Schema.WidgetData.TYPE_DISCOUNT:
                        views = createView(this, appWidgetId, (DiscountsContainerEntity)data);
                        break;
                    case Schema.WidgetData.TYPE_REVIEW:
                        views = createView(this, appWidgetId, (ReviewShortEntity)data);
                        break;
                    case Schema.WidgetData.TYPE_COLLECTION:
                        views = createView(this, appWidgetId, (CollectionShortEntity)data);
                        break;
                    // An unknown type also shows the placeholder but does not start the sync.
                    default:
                        views = createEmptyView(this);
                        break;
                }
            }

            final AppWidgetManager manager = AppWidgetManager.getInstance(getBaseContext());
            manager.updateAppWidget(appWidgetId, views);
            // Runs on every path, including the empty one, so the widget retries every UPDATE_TIME
            // until data arrives.
            scheduleUpdates(this, appWidgetId);
            mInProgress = false;
        }

        @Override public int onStartCommand(Intent intent, int flags, int startId) {
            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * Shared layout for reviews and collections, filling name, text, date, image and both
         * arrows; the callers add the type label and the click on the root.
         */
        private RemoteViews createCandyNewsView(Context context, int appWidgetId, WidgetDataEntity data) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget3x3_collection);
            views.setTextViewText(R.id.name, data.getName());
            views.setTextViewText(R.id.description, data.getText());
            views.setTextViewText(R.id.date, formatDate(data.getDate()));
            setBitmap(this, R.id.image, data.getImage(), views);
            setNextClickListener(context, appWidgetId, views);
            setPrevClickListener(context, appWidgetId, views);
            return views;
        }

        private RemoteViews createView(Context context, int appWidgetId, CollectionShortEntity data) {
            RemoteViews base = createCandyNewsView(context, appWidgetId, data);
            base.setTextViewText(R.id.type, context.getText(R.string.widget_collection_title));
            base.setOnClickPendingIntent(R.id.root, createOpeningAction(context, data.getId(), CollectionInfoActivity.class));
            return base;
        }

        /**
         * The extra is added only when id is non-null. The intent's own URI is set as its data
         * because PendingIntent matching ignores extras but compares data. Without it, every
         * target sharing request code 0 would be one PendingIntent, and FLAG_UPDATE_CURRENT would
         * overwrite the id for all of them.
         */
        private PendingIntent createOpeningAction(Context context, String idParamName, String id, Class<?> clazz) {
            final Intent onClickIntent = new Intent(context, clazz);
            if (id != null) {
                onClickIntent.putExtra(idParamName, id);
            }
            onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            return PendingIntent.getActivity(context, 0,
                                onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * Reviews and collections pass their id as "id"; discount items use "app_id" instead.
         */
        private PendingIntent createOpeningAction(Context context, String id, Class<?> clazz) {
            return createOpeningAction(context, "id", id, clazz);
        }

        private RemoteViews createView(Context context, int appWidgetId, ReviewShortEntity data) {
            RemoteViews base = createCandyNewsView(context, appWidgetId, data);
            base.setTextViewText(R.id.type, context.getText(R.string.widget_review_title));
            base.setOnClickPendingIntent(R.id.root, createOpeningAction(context, data.getId(), ReviewInfoActivity.class));
            return base;
        }

        private RemoteViews createView(Context context, int appWidgetId, DiscountsContainerEntity data) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget3x3_discount);
            setNextClickListener(context, appWidgetId, views);
            setPrevClickListener(context, appWidgetId, views);
            // Only a list of exactly three is filled; otherwise the layout keeps its defaults and
            // only the arrows respond.
            if(data.getDiscounts().size() == 3) {

                Application app = data.getDiscounts().get(0);
                views.setTextViewText(R.id.name0, app.getName());
                views.setTextViewText(R.id.price0, formatPrice(app.getPrice()));
                views.setTextViewText(R.id.oldPrice0, formatStrikedPrice(app.getOldPrice()));
                setBitmap(this, R.id.image0, app.getIconUrl(), views);
                views.setOnClickPendingIntent(R.id.container0, createOpeningAction(context, "app_id", app.getId(), AppFullInfoActivity.class));

                app = data.getDiscounts().get(1);
                views.setTextViewText(R.id.name1, app.getName());
                views.setTextViewText(R.id.price1, formatPrice(app.getPrice()));
                views.setTextViewText(R.id.oldPrice1, formatStrikedPrice(app.getOldPrice()));
                setBitmap(this, R.id.image1, app.getIconUrl(), views);
                views.setOnClickPendingIntent(R.id.container1, createOpeningAction(context, "app_id", app.getId(), AppFullInfoActivity.class));

                app = data.getDiscounts().get(2);
                views.setTextViewText(R.id.name2, app.getName());
                views.setTextViewText(R.id.price2, formatPrice(app.getPrice()));
                views.setTextViewText(R.id.oldPrice2, formatStrikedPrice(app.getOldPrice()));
                setBitmap(this, R.id.image2, app.getIconUrl(), views);
                views.setOnClickPendingIntent(R.id.container2, createOpeningAction(context, "app_id", app.getId(), AppFullInfoActivity.class));

                // The fourth container opens the full discounts list with no id extra.
                views.setOnClickPendingIntent(R.id.container3, createOpeningAction(context, null, DiscountsActivity.class));
            }
            return views;
        }

        private RemoteViews createEmptyView(Context context) {
            return new RemoteViews(context.getPackageName(), R.layout.widget3x3_initial);
        }

        /**
         * Broadcasts NEXT_ACTION back to this provider for this widget. The data URI keeps the
         * next and previous intents, and those of different widgets, from collapsing into one
         * PendingIntent.
         */
        private void setNextClickListener(Context context, int appWidgetId, RemoteViews views) {
            final Intent nextIntent = new Intent(context, BigWidgetProvider.class);
            nextIntent.setAction(NEXT_ACTION);
            nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            nextIntent.setData(Uri.parse(nextIntent.toUri(Intent.URI_INTENT_SCHEME)));
            final PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0,
                                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.right, nextPendingIntent);
        }

        /**
         * Mirrors setNextClickListener with PREV_ACTION on the left arrow.
         */
        private void setPrevClickListener(Context context, int appWidgetId, RemoteViews views) {
            final Intent prevIntent = new Intent(context, BigWidgetProvider.class);
            prevIntent.setAction(PREV_ACTION);
            prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            prevIntent.setData(Uri.parse(prevIntent.toUri(Intent.URI_INTENT_SCHEME)));
            final PendingIntent prevPendingIntent = PendingIntent.getBroadcast(context, 0,
                                prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.left, prevPendingIntent);
        }
    }
}
