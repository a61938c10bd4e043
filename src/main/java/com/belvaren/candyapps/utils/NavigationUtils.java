/*
 * Starts view intents for store or tracking links, plain browser URLs, and video links that prefer
 * an installed video app over the browser.
 */
package com.belvaren.candyapps.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class NavigationUtils {
	
	public static void openGooglePlay(Context context, String gameUrl, String gamePackage, String utmSource) {
		openGooglePlay(context, gameUrl, gamePackage, utmSource, false);
	}

	public static void openGooglePlay(Context context, String gameUrl, String gamePackage, String utmSource, boolean newTask) {
		// utmSource is appended verbatim, so it must be the referrer value itself: a URL ending in
		// "referrer=" plus "abc" becomes "...referrer=abc".
		if (gameUrl != null && gameUrl.contains("referrer=")) {
			gameUrl = new StringBuilder(gameUrl).append(utmSource).toString();
		}
		// For six fixed package names, the URL is replaced outright by a fixed tracking link,
		// discarding any referrer appended above.
		if ("com.mobage.ww.a759.Blood_Brothers_Android".equals(gamePackage)) {
			gameUrl = "http://ads.mdotm.com/ads/c.php?uc=61551&c=3f3cfbfa&utm_source=candyapps";
		} else if ("com.mobage.ww.a467.TapSlashNinja_Sandbox".equals(gamePackage)) {
			gameUrl = "http://ads.mdotm.com/ads/c.php?uc=60773&c=88444000&utm_source=candyapps";
		} else if ("com.mobage.ww.a561.rpg".equals(gamePackage)) {
			gameUrl = "http://ads.mdotm.com/ads/c.php?uc=61187&c=84564592&utm_source=candyapps";
		} else if ("com.mobage.ww.a692.Bahamut_Android".equals(gamePackage)) {
			gameUrl = "http://ads.mdotm.com/ads/c.php?uc=61374&c=631dd5cd&utm_source=candyapps";
		} else if ("com.mobage.ww.a804.RAGNABREAK_Android".equals(gamePackage)) {
			gameUrl = "http://ads.mdotm.com/ads/c.php?uc=61789&c=e62f609d&utm_source=candyapps";
		} else if ("com.mobage.ww.a793.fanta_test_Android".equals(gamePackage)) {
			gameUrl = "http://ads.mdotm.com/ads/c.php?uc=61741&c=64dbf327&utm_source=candyapps";
		}
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(gameUrl));
		// FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, such as a service or
		// application context.
		if (newTask) {
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(goToMarket);
	}

	public static void openBrowser(Context context, String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
	
	public static void openYoutubeVideo(Context context, String youtubeVideoUrl, String youtubeVideoId) {
		Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse("vnd.youtube:" + youtubeVideoId));        
        // An empty list means no activity accepts the vnd.youtube URI as a default handler, so the
        // full web URL opens in the browser instead.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities (i, PackageManager.MATCH_DEFAULT_ONLY);
        if(list.size() == 0)  {
        	openBrowser(context, youtubeVideoUrl);
        } else {
            context.startActivity(i);
        }
	}
}
