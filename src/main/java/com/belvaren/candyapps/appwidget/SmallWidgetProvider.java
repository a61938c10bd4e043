/*
 * Drives a 4x1 home-screen widget that shows one discounted app at a time, stepping through the
 * discount rows of the widget data table. On each update the provider reads the row after the one
 * last shown for that widget. If there is no row, it shows a placeholder layout and asks for data.
 * Otherwise it copies the row into an intent for ImageService, which fetches the image off the
 * main thread, builds the views, records the shown row id in WidgetPreferences and schedules the
 * next REFRESH_SMALL broadcast. onReceive answers that broadcast by calling onUpdate for every
 * instance.
 */
package com.belvaren.candyapps.appwidget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.db.DatabaseUtils;
import com.belvaren.candyapps.db.Schema;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.AppFullInfoActivity;
import com.belvaren.candyapps.ui.ImageUtils;

public class SmallWidgetProvider extends CandyWidgetProvider{
	private static final String TAG = SmallWidgetProvider.class.getSimpleName();

	/**
	 * Broadcast action for scheduled refreshes, also passed to the base class's schedule and
	 * cancel helpers to identify this widget's alarms.
	 */
	public static String REFRESH_SMALL = "com.belvaren.candyapps.appwidget.UPDATE_SMALL";

	@Override
	protected void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		// Pending refreshes are cancelled first because both branches below schedule a new one:
		// the first branch does it directly, and the second does it from ImageService after
		// drawing.
		cancelUpdates(context, appWidgetId);

		// A null stored id, for a new widget or one cleared by onDeleted, makes readData start
		// from the first discount row.
		Cursor data = readData(context, WidgetPreferences.getLatestDataIndex(context, appWidgetId));
		if (data == null) {
			// There are no discount rows yet, so this shows the initial layout, starts the data
			// service to fetch rows, and schedules a retry so the widget picks them up later.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1_initial);
			appWidgetManager.updateAppWidget(appWidgetId, views);
			startDataService(context);
			scheduleUpdates(context, appWidgetId);
		} else {
			launchService(context, data, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		super.onReceive(context, intent);

		if (REFRESH_SMALL.equals(action)) {
			final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			final ComponentName cn = new ComponentName(context, getClass());
			// Collects the ids of every placed instance of this provider and updates them all, not
			// just one.
			int[] ids = mgr.getAppWidgetIds(cn);
			onUpdate(context, mgr, ids);
		}
	}

	static void scheduleUpdates(Context context, int id){
		scheduleUpdates(context, id, REFRESH_SMALL, SmallWidgetProvider.class);
	}

	static void cancelUpdates(Context context, int id){
		cancelUpdates(context, id, REFRESH_SMALL, SmallWidgetProvider.class);
	}

	/**
	 * Copies the current row into string and float extras so the service needs no database access,
	 * then closes the cursor that readData left open for this call.
	 */
	private void launchService(Context context, Cursor data, int appWidgetId) {
		Intent i = new Intent(context, ImageService.class);
		i.putExtra("url", DatabaseUtils.getString(data, Schema.WidgetData.IMAGE));
		i.putExtra("name", DatabaseUtils.getString(data, Schema.WidgetData.NAME));
		i.putExtra("price", DatabaseUtils.getFloat(data, Schema.WidgetData.NEW_PRICE));
		i.putExtra("old_price", DatabaseUtils.getFloat(data, Schema.WidgetData.OLD_PRICE));
		i.putExtra("rating", DatabaseUtils.getFloat(data, Schema.WidgetData.RATE));
		i.putExtra("id", DatabaseUtils.getString(data, Schema.WidgetData._ID));
		i.putExtra("widgetId", appWidgetId);
		context.startService(i);
		data.close();
	}

	/**
	 * Returns an open cursor on the discount row to show next, or null when no discount rows
	 * exist; the caller must close a non-null result. If moveCursorTo leaves the cursor on the row
	 * with that id, then for rows A, B and C a prevId of B gives C. A prevId of C makes moveToNext
	 * fail and moveToFirst give A. With a null prevId the cursor starts before the first row, so
	 * moveToNext gives A.
	 */
	private Cursor readData(Context context, String prevId) {
		String where = Schema.WidgetData.TYPE + "=?";
		String[] args = {Integer.toString(Schema.WidgetData.TYPE_DISCOUNT)};
		Cursor cursor = context.getContentResolver().query(Schema.uri.widgetData, null, where, args, null);

		if (prevId != null) {
			DatabaseUtils.moveCursorTo(cursor, Schema.WidgetData._ID, prevId);
		}

		// take the entry after the last shown one, wrapping around to the first
		if(cursor.moveToNext() || cursor.moveToFirst()){
			return cursor;
		}else{
			cursor.close();
		}
		return null;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// For each removed widget, stops its refresh alarm and forgets its last shown row, so a
		// widget later given the same id starts from the first row.
		for (int id : appWidgetIds) {
			cancelUpdates(context, id);
			WidgetPreferences.clearDataIndex(context, id);
		}
	};

	/**
	 * Runs on IntentService's worker thread, handling intents one at a time, so the blocking image
	 * download stays off the main thread.
	 */
	public static class ImageService extends IntentService{
		public ImageService() {
			super("ImageService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			Bitmap b = null;
			String url = intent.getStringExtra("url");
			// An empty or missing url skips the download and leaves b null, which later shows the
			// no-photo image.
			if (!TextUtils.isEmpty(url)) {
				b = ImageUtils.getImageBitmap(this, CandyConnectionManager.prepareDpiUrl(this, url));
			}
			// 0 is the fallback when the extra is absent.
			int widgetId = intent.getIntExtra("widgetId", 0);

			RemoteViews views = createWidgetContent(this, widgetId, intent, b);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			appWidgetManager.updateAppWidget(widgetId, views);

			// The next refresh is scheduled only after the views are pushed, which closes the
			// cycle started in updateAppWidget.
			SmallWidgetProvider.scheduleUpdates(this, widgetId);
		}

		private RemoteViews createWidgetContent(Context context, int appWidgetId, Intent intent, Bitmap b) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1_discounts);
			String name = intent.getStringExtra("name");
			views.setTextViewText(R.id.name, name);

			if (b == null) {
				views.setImageViewResource(R.id.image, R.drawable.nophoto);
			} else {
				views.setImageViewBitmap(R.id.image, b);
			}

			float price = intent.getFloatExtra("price", 0);
			views.setTextViewText(R.id.price, SmallWidgetProvider.formatPrice(price));

			float oldPrice = intent.getFloatExtra("old_price", 0);
			views.setTextViewText(R.id.oldPrice, SmallWidgetProvider.formatStrikedPrice(oldPrice));


			float rate = intent.getFloatExtra("rating", 0);

			// one image per half star
			int rateImg = (int) (rate * 2);

			TypedArray ta = context.getResources().obtainTypedArray(R.array.halfstar_image);
			// 0 means the array entry holds no resource, and in that case the rate image keeps
			// whatever the layout sets.
			int starRes = ta.getResourceId(rateImg, 0);
			ta.recycle();
			if (starRes != 0) {
				views.setImageViewResource(R.id.rate, starRes);
			}

			String id = intent.getStringExtra("id");
			// Saving the shown row id here is what makes the next readData advance to the
			// following row.
			WidgetPreferences.setLatestDataIndex(context, appWidgetId, id);

			Intent onClickIntent = new Intent(context, AppFullInfoActivity.class);
			onClickIntent.putExtra("app_id", id);
			// Encoding the intent, extras included, into its data URI makes intents for different
			// apps unequal under Intent.filterEquals. Each app therefore gets its own
			// PendingIntent despite the shared request code 0, and FLAG_UPDATE_CURRENT refreshes
			// the extras of a matching one.
			onClickIntent.setData(Uri.parse(onClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
			PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 0,
					onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.root, onClickPendingIntent);
			return views;
		}
	}
}
