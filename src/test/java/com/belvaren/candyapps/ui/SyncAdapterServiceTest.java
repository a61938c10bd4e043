/*
 * Tests of SyncAdapterService and its related receivers, run against the server double. A sync
 * replaces the widget table's rows with the server's feeds. When a user token exists and sync is
 * on, it also sends the applications table's install events to trackapps/add and then deletes
 * them. The events are recorded by handing package broadcasts to the manifest's receiver through
 * broadcast(). Separately, the install-referrer receiver obtains a user token, and the main screen
 * asks for a token before it starts the sync. The tests read tables back through column() in
 * storage order.
 */
package com.belvaren.candyapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.db.Schema;
import com.belvaren.candyapps.entities.WidgetDataEntity;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.statistics.ReferrerReceiver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * SyncAdapterService against the stand-in server: widget feeds into the widget table, and the
 * applications table's install events (recorded by AppEventsReceiver) up to trackapps/add. Also
 * the install referrer's token and the main screen's start.
 */
public class SyncAdapterServiceTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void syncReplacesEachWidgetFeedWithTheServersItems() throws Exception {
		// The stale rows have the name "stale" and timestamp 1, so any field the sync rewrites can
		// be told apart from them.
		insertWidgetRow(Schema.WidgetData.TYPE_REVIEW, "799");
		insertWidgetRow(Schema.WidgetData.TYPE_DISCOUNT, "303");
		sync();
		// Type 3 holds the collections; its 13 rows are used as the sign that the sync has written
		// the widget feeds.
		waitFor("the collections", () -> column("widget", "_id", "type=3").size() == 13);

		List<String> drops = column("widget", "_id", "type=1");
		// Row 303 comes back first with the server's values, so an existing id is replaced rather
		// than kept or duplicated.
		assertEquals(Arrays.asList("303", "105", "103", "503"), drops.subList(0, 4));
		assertEquals(14, drops.size());
		assertEquals(Arrays.asList("Retro Camera|1.99|3.99|4.6"),
				column("widget", "name||'|'||round(new_price,2)||'|'||round(old_price,2)||'|'||round(rate,2)", "_id='303'"));
		List<String> reviews = column("widget", "_id", "type=2");
		// The reviews start at 701 with no row 799, so the stale review row was dropped.
		assertEquals(Arrays.asList("701", "702", "703", "704"), reviews.subList(0, 4));
		assertEquals(11, reviews.size());
		long date = WidgetDataEntity.parseFormat.parse("12-03-2015 10:30:00").getTime();
		// Dates in the feed are parsed with WidgetDataEntity.parseFormat and stored as
		// milliseconds since the epoch.
		assertEquals(Arrays.asList(Long.toString(date)), column("widget", "timestamp", "_id='701'"));
		// no user token: no install statistics
		assertEquals(0, requests("trackapps/add").size());
	}

	@Test
	public void failedSyncKeepsWidgetRowsAndInstallEvents() throws Exception {
		UserPreferences.saveUserToken(app, "user-7");
		insertWidgetRow(Schema.WidgetData.TYPE_REVIEW, "799");
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		server.setFailing(true);
		sync();
		// Both requests are attempted and both fail, which is what the row checks below depend on.
		waitForRequest("trackapps/add", 1);
		waitForRequest("widget/all", 1);
		assertEquals(Arrays.asList("799"), column("widget", "_id", null));
		// The install event is kept after the failed send, so the next sync can send it again.
		assertEquals(1, column("applications", "_id", null).size());
	}

	@Test
	public void installedPackageIsSentByTheNextSyncThenForgotten() throws Exception {
		UserPreferences.saveUserToken(app, "user-7");
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.versionName = "2.1";
		// Installing the package lets the sync read its versionName, 2.1, for the event.
		shadowOf(app.getPackageManager()).installPackage(game);
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old")));
		// An add with EXTRA_REPLACING is an update and is not recorded, so only two rows appear.
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.update"))
				.putExtra(Intent.EXTRA_REPLACING, true));
		assertEquals(Arrays.asList("package:com.example.game|installed", "package:com.example.old|deleted"),
				column("applications", "package_name||'|'||action_type", null));
		// The stored timestamp string must come back unchanged as the event's date in the request
		// body.
		String time = column("applications", "timestamp", "action_type='installed'").get(0);

		sync();
		// The applications table empties only after a successful send.
		waitFor("the events sent", () -> column("applications", "_id", null).isEmpty());
		JsonObject body = JsonParser.parseString(server.trackedApps().get(0)).getAsJsonObject();
		assertEquals("user-7", body.get("user_id").getAsString());
		JsonObject installed = body.getAsJsonArray("install").get(0).getAsJsonObject();
		assertEquals("com.example.game", installed.get("packageName").getAsString());
		assertEquals("2.1", installed.get("versionName").getAsString());
		assertEquals(time, installed.get("date").getAsString());
		// The list array carries the installed packages and includes the newly installed game.
		assertTrue(body.getAsJsonArray("list").toString().contains("\"com.example.game\""));
	}

	@Test
	public void noInstallStatisticsWhileTheUserTurnedSyncOff() throws Exception {
		UserPreferences.saveUserToken(app, "user-7");
		// With sync turned off, the widget feeds are still updated but no install statistics are
		// sent, and the event row stays.
		UserPreferences.setSyncEnabled(app, false);
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		sync();
		waitFor("the widget rows", () -> column("widget", "_id", "type=3").size() == 13);
		assertEquals(0, requests("trackapps/add").size());
		assertEquals(1, column("applications", "_id", null).size());
	}

	@Test
	public void installReferrerStoresTheTokenTheServerIssues() throws Exception {
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReferrerReceiver.InstallService.class.getName(), started.getComponent().getClassName());
		// The service is run synchronously through handleIntent, so its request and token are done
		// before the assertions.
		Robolectric.buildIntentService(ReferrerReceiver.InstallService.class, started).create().handleIntent();
		assertEquals(Arrays.asList("users/new referrer=utm_source=ads"), requests("users/new"));
		// The server issues tokens of the form user-<digits>, which are saved as the user token.
		assertTrue(UserPreferences.getUserToken(app).matches("user-\\d+"));
	}

	@Test
	public void mainScreenAsksATokenOnceThenStartsTheSync() {
		// The first start only asks for a token; the second start, with a token present, starts
		// the sync without asking again.
		Robolectric.buildActivity(AppsActivity.class).setup();
		waitFor("the token", () -> UserPreferences.getUserToken(app) != null);
		assertTrue(startedServices().isEmpty());
		Robolectric.buildActivity(AppsActivity.class).setup();
		assertEquals(Arrays.asList(SyncAdapterService.class.getName()), startedServices());
		assertEquals(1, requests("users/new").size());
	}

	/**
	 * Hands a system broadcast to the receiver that the manifest declares for it, as the system
	 * does (Robolectric's sendBroadcast leaves out the receivers' data schemes).
	 */
	private void broadcast(Intent intent) throws Exception {
		// Exactly one manifest receiver must match, so an intent that matches none or several
		// fails here.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		// The receiver is created by reflection from its class name and called directly with the
		// application context.
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
		receiver.onReceive(app, intent);
	}

	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		// Drains the queue of started services, so each call returns only what was started since
		// the last one.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}

	private void sync() {
		// startCommand(0, 1) passes flags 0 and start id 1, as a first start from the system
		// would.
		Robolectric.buildService(SyncAdapterService.class, new Intent(app, SyncAdapterService.class))
				.create().startCommand(0, 1);
	}

	private void insertWidgetRow(int type, String id) {
		ContentValues values = new ContentValues();
		values.put(Schema.WidgetData._ID, id);
		values.put(Schema.WidgetData.NAME, "stale");
		values.put(Schema.WidgetData.TYPE, type);
		values.put(Schema.WidgetData.TIMESTAMP, 1);
		// Goes through the content resolver, the same path the app's own code uses to write the
		// widget table.
		app.getContentResolver().insert(Schema.uri.widgetData, values);
	}

	/** One column (or expression) of a table's rows, in the order they were stored. */
	private List<String> column(String table, String column, String where) {
		// Any table name other than Schema.WIDGET is read from the applications URI.
		Uri uri = table.equals(Schema.WIDGET) ? Schema.uri.widgetData : Schema.uri.applications;
		// Ordering by rowid returns rows in insertion order, and only the first projected column
		// is read.
		Cursor c = app.getContentResolver().query(uri, new String[] { column }, where, null, "rowid");
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}
}
