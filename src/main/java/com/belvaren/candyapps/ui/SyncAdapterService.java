package com.belvaren.candyapps.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.appwidget.BigWidgetProvider;
import com.belvaren.candyapps.appwidget.SmallWidgetProvider;
import com.belvaren.candyapps.db.DatabaseUtils;
import com.belvaren.candyapps.db.Schema;
import com.belvaren.candyapps.entities.AppStatictics;
import com.belvaren.candyapps.entities.AppsStaticticsParams;
import com.belvaren.candyapps.entities.BaseResponseEntity;
import com.belvaren.candyapps.entities.GetWidgetDataEntity;
import com.belvaren.candyapps.entities.WidgetDataEntity;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.utils.IntentThreadService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sync with the server: the widgets' data into the widget table, and the install and removal
 * events of the applications table up to the server.
 * <p>
 * CandyConnectionManager only offers these two requests as AsyncTasks, so performTask starts them
 * from the worker thread and their callbacks do the database work on the main thread, after the
 * service itself has stopped; they therefore use the application context.
 */
public class SyncAdapterService extends IntentThreadService {

	@Override
	protected void performTask(Intent intent) {
		final Context context = getApplicationContext();
		retrieveWidgetData(context);
		// Installed apps are the user's data: they are sent only while the user keeps sync on.
		if (UserPreferences.isAccountSyncEnabled(context)) {
			sendAppsStatistics(context);
		}
	}

	private static void retrieveWidgetData(final Context context) {
		CandyConnectionManager.getWidgetData(context, new BaseRequestCallback<GetWidgetDataEntity>() {
			@Override
			public void onResult(GetWidgetDataEntity result) {
				if (result.getErrorCode() == 0) {
					saveWidgetData(context, result);
					updateWidgets(context);
				}
			}

			@Override
			public void onError(Throwable error) {
				// The widgets keep their rows and ask for a sync again when they find none.
				error.printStackTrace();
			}
		});
	}

	/**
	 * Each feed the answer carries replaces that type's rows. Price drops have no date, so their
	 * timestamps keep the server's order (the widgets read them in ascending order).
	 */
	private static void saveWidgetData(Context context, GetWidgetDataEntity data) {
		final ContentResolver cr = context.getContentResolver();
		final Application[] drops = data.getPricedrops();
		if (drops != null) {
			clearWidgetData(cr, Schema.WidgetData.TYPE_DISCOUNT);
			final long now = System.currentTimeMillis();
			for (int i = 0; i < drops.length; i++) {
				final Application app = drops[i];
				ContentValues values = createValues(app.getId(), app.getName(), app.getIconUrl(),
						app.getDescription(), Schema.WidgetData.TYPE_DISCOUNT, now + i);
				values.put(Schema.WidgetData.RATE, app.getRate());
				values.put(Schema.WidgetData.NEW_PRICE, app.getPrice());
				values.put(Schema.WidgetData.OLD_PRICE, app.getOldPrice());
				cr.insert(Schema.uri.widgetData, values);
			}
		}
		saveWidgetItems(cr, data.getReviews(), Schema.WidgetData.TYPE_REVIEW);
		saveWidgetItems(cr, data.getCollections(), Schema.WidgetData.TYPE_COLLECTION);
	}

	/**
	 * Reviews and collections keep their own date (parsed with WidgetDataEntity.parseFormat) as
	 * the timestamp; an item without a date gets 0.
	 */
	private static void saveWidgetItems(ContentResolver cr, WidgetDataEntity[] items, int type) {
		if (items == null) {
			return;
		}
		clearWidgetData(cr, type);
		for (WidgetDataEntity item : items) {
			final Date date = item.getDate();
			cr.insert(Schema.uri.widgetData, createValues(item.getId(), item.getName(), item.getImage(),
					item.getText(), type, date != null ? date.getTime() : 0));
		}
	}

	private static void clearWidgetData(ContentResolver cr, int type) {
		cr.delete(Schema.uri.widgetData, Schema.WidgetData.TYPE + "=?", new String[] { Integer.toString(type) });
	}

	private static ContentValues createValues(String id, String name, String image,
			String description, int type, long timestamp) {
		ContentValues values = new ContentValues();
		values.put(Schema.WidgetData._ID, id);
		values.put(Schema.WidgetData.NAME, name);
		values.put(Schema.WidgetData.IMAGE, image);
		values.put(Schema.WidgetData.DESCRIPTION, description);
		values.put(Schema.WidgetData.TYPE, type);
		values.put(Schema.WidgetData.TIMESTAMP, timestamp);
		return values;
	}

	/**
	 * Sends the widgets their refresh actions, so they redraw from the new rows: the small one
	 * refreshes all its instances, the big one takes one widget id per broadcast.
	 */
	private static void updateWidgets(Context context) {
		Intent small = new Intent(SmallWidgetProvider.REFRESH_SMALL);
		small.setClass(context, SmallWidgetProvider.class);
		context.sendBroadcast(small);

		int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, BigWidgetProvider.class));
		for (int id : ids) {
			Intent big = new Intent(BigWidgetProvider.REFRESH_LARGE);
			big.setClass(context, BigWidgetProvider.class);
			big.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			context.sendBroadcast(big);
		}
	}

	/**
	 * Runs on the worker thread: reads the recorded events and the installed packages, then sends
	 * them; the events are deleted once the server has accepted them, and kept for the next sync
	 * otherwise.
	 */
	private static void sendAppsStatistics(final Context context) {
		final AppsStaticticsParams params = new AppsStaticticsParams();
		final List<String[]> sent = new ArrayList<String[]>();
		final PackageManager pm = context.getPackageManager();

		Cursor c = context.getContentResolver().query(Schema.uri.applications,
				Schema.Applications.COLUMN_NAMES, null, null, Schema.Applications.TIMESTAMP + " ASC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					final String packageName = DatabaseUtils.getString(c, Schema.Applications.PACKAGE_NAME);
					final String action = DatabaseUtils.getString(c, Schema.Applications.ACTION_TYPE);
					final long timestamp = DatabaseUtils.getLong(c, Schema.Applications.TIMESTAMP);
					final boolean installed = Schema.Applications.INSTALLED.equals(action);

					AppStatictics app = new AppStatictics();
					// AppEventsReceiver stores the data uri, "package:<name>".
					app.setPackageName(Uri.parse(packageName).getSchemeSpecificPart());
					String version = DatabaseUtils.getString(c, Schema.Applications.VERSION_NAME);
					if (version == null && installed) {
						version = getVersionName(pm, app.getPackageName());
					}
					app.setVersionName(version);
					app.setDate(timestamp);
					(installed ? params.getInstalled() : params.getDeleted()).add(app);

					sent.add(new String[] { Long.toString(timestamp), packageName, action });
				}
			} finally {
				c.close();
			}
		}

		for (PackageInfo info : pm.getInstalledPackages(0)) {
			AppStatictics app = new AppStatictics();
			app.setPackageName(info.packageName);
			app.setVersionName(info.versionName);
			params.getList().add(app);
		}

		CandyConnectionManager.sendAppsStatistics(context, params, new BaseRequestCallback<BaseResponseEntity>() {
			@Override
			public void onResult(BaseResponseEntity result) {
				if (result.getErrorCode() == 0) {
					deleteEvents(context, sent);
				}
			}

			@Override
			public void onError(Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * A package that is gone again has no version to report.
	 */
	private static String getVersionName(PackageManager pm, String packageName) {
		try {
			return pm.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Rows have no id of their own, so each sent row is matched by its time, package and action;
	 * events recorded meanwhile stay.
	 */
	private static void deleteEvents(Context context, List<String[]> events) {
		final ContentResolver cr = context.getContentResolver();
		final String where = Schema.Applications.TIMESTAMP + "=? AND " + Schema.Applications.PACKAGE_NAME
				+ "=? AND " + Schema.Applications.ACTION_TYPE + "=?";
		for (String[] args : events) {
			cr.delete(Schema.uri.applications, where, args);
		}
	}
}
