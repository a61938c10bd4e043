/*
 * Static client for the store API: each public method builds a JSON object of request fields and
 * hands it to ConnectionManager, which runs the call and reports to the given callback. Most calls
 * go through makeRequestAsync, which adds the stored user token and sends the JSON, URL-encoded,
 * as a single json query parameter of a GET. sendAppsStatistics posts the JSON as the body
 * instead. Every request URL is the base address, a resource segment and an action joined by
 * createUrl. JSON errors while filling fields are printed, and the request is still sent with
 * whatever was filled.
 */
package com.belvaren.candyapps.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.belvaren.candyapps.RequestParams;
import com.belvaren.candyapps.entities.AppStatictics;
import com.belvaren.candyapps.entities.AppsStaticticsParams;
import com.belvaren.candyapps.entities.BaseResponseEntity;
import com.belvaren.candyapps.entities.SuggestEntity;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.cs.network.ConnectionManager;
import com.belvaren.cs.network.ConnectionManager.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CandyConnectionManager {
	/**
	 * A constant false, so createUrl always picks SERVER_URL; setting it to true sends every
	 * request to SERVER_TEST_URL.
	 */
	public static final boolean usingTestServer = false;
	
	/**
	 * Read once at class load: when the candyapps.server system property is set, it replaces the
	 * default base address.
	 */
	private static final String SERVER_URL = System.getProperty("candyapps.server", "http://api.shop.example/api3/");
	private static final String SERVER_TEST_URL = "http://test.shop.example/api3/";
	/**
	 * Segments end in a slash so that plain concatenation in createUrl yields paths such as
	 * apps/search.
	 */
	private static final String CATS = "categories/";
	private static final String APPS = "apps/";
	private static final String COLL = "collections/";
	private static final String REVIEWS = "reviews/";
	private static final String USERS = "users/";
	private static final String STATISTICS = "stat/";
	private static final String TRACK_APPS = "trackapps/";
	private static final String WIDGET = "widget/";
	private static final String NOTIFICATIONS = "notifications/";
	
	private static String createAppUrl(String key) {
		return createUrl(APPS, key);
	}
	
	private static String createCategoryUrl(String key) {
		return createUrl(CATS, key);
	}
	
	/**
	 * Example: createUrl(APPS, "info") gives SERVER_URL followed by apps/info.
	 */
	private static String createUrl(String type, String key){
		if (usingTestServer) {
			return SERVER_TEST_URL + type + key;
		}
		else {
			return SERVER_URL + type + key;
		}
	}
	
	/**
	 * GET to users/new with no parameters.
	 */
	public static void getUserToken(RequestCallback<?> callback) {
		ConnectionManager.executeGetRequestTask(createUrl(USERS, "new"), callback);
	}
	
	/**
	 * Sends nothing when the referrer is null or empty, so the callback is not called in that
	 * case; otherwise the referrer goes as a plain query parameter of a GET to users/new.
	 */
	public static void getUserToken(String referrer, RequestCallback<?> callback) {		
		if (!TextUtils.isEmpty(referrer)) {
			String url = createUrl(USERS, "new");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("referrer", referrer));
			ConnectionManager.executeGetRequest(url, params, callback);
		}
	}
	
	/**
	 * POSTs {"text": ...} as a json form field to apps/suggests and returns what ConnectionManager
	 * returns; unlike makeRequestAsync, it adds no user_id.
	 */
	public static SuggestEntity getSearchSuggestions(Context context, String text, RequestCallback<SuggestEntity> callback) {
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("text", text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> paramsArray = new ArrayList<NameValuePair>();
		paramsArray.add(new BasicNameValuePair("json", jsonData.toString()));
		
        // Logs the request in GET form for debugging, though the parameters are posted.
        System.out.println("[CandyConnectionManager] " + formatUrl(createUrl(APPS, "suggests"), paramsArray));
        
		return ConnectionManager.executePostRequest(createUrl(APPS, "suggests"), paramsArray, callback);
	}

    /**
     * Pages by count and offset; firstCallDate goes as a number in first_call_date.
     */
    public static AsyncTask<?, ?, ?> getDiscounts(Context context, int count, int offset, String sortBy, long firstCallDate, RequestCallback<?> callback) {
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("count", count);
            jsonData.put("offset", offset);
            jsonData.put("sort_by", sortBy);
            jsonData.put("first_call_date", firstCallDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return makeRequestAsync(context, createAppUrl("price_drops"), jsonData, callback);
    }
	
	public static AsyncTask<?, ?, ?> searchApps(Context context, RequestParams params, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try{
			// The str key is omitted for a null or empty search string.
			if (!TextUtils.isEmpty(params.getSearchString()))
				jsonData.put("str", params.getSearchString());
			
			jsonData.put("count", params.getScreenElementCount());
			jsonData.put("offset", params.getElementOffset());
			
			// isFree is three-way: 0 leaves the filter out, 1 sends free true, and any other value
			// sends free false.
			if (params.isFree() != 0)
				jsonData.put("free", params.isFree() == 1);
						
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return makeRequestAsync(context, createAppUrl("search"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getAppInfo(Context context, String appId, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try{
			jsonData.put("id", appId);
			// screen is the display size in pixels as width x height, for example 1080x1920.
			jsonData.put("screen", getDimensions(context));
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return makeRequestAsync(context, createAppUrl("info"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getAppComments(Context context, String appId, int count, int offset, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try{
			jsonData.put("id", appId);
			jsonData.put("count", count);
			jsonData.put("offset", offset);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return makeRequestAsync(context, createAppUrl("comments"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getFeaturedApps(Context context, RequestCallback<?> callback) {
		return makeRequestAsync(context, createAppUrl("featured"), new JSONObject(), callback);
	}
	
	public static AsyncTask<?, ?, ?> getSplashBanner(Context context, RequestCallback<?> callback) {
		return makeRequestAsync(context, createAppUrl("splash"), new JSONObject(), callback);
	}
	
	/**
	 * Sends grid position and size as x, y, rows and cols to apps/filter, with optional free,
	 * categorytags and supertags filters.
	 */
	public static AsyncTask<?, ?, ?> getApps(Context context, RequestParams params, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("x", params.getXOffset());
			jsonData.put("y", params.getYOffset());
			jsonData.put("rows", params.getScreenRowCount());
			jsonData.put("cols", params.getScreenColumnCount());

			if (params.isFree() != 0)
				jsonData.put("free", params.isFree() == 1);

			Integer[] categories = params.getCategories();
			HashMap<Integer, Integer[]> tagsMap = params.getTags();
			
			// A missing tag map is treated as empty, so each category below gets an empty tag
			// array.
			if (tagsMap == null) {
				tagsMap = new HashMap<Integer, Integer[]>();
			}
			
			// Example: categories {3, 7} with tags {3: [11, 12]} produce categorytags {"3": [11,
			// 12], "7": []}, keyed by category ids as strings. A null element in categories throws
			// NullPointerException on unboxing.
			if (categories != null && categories.length > 0) {
				JSONObject catObj = new JSONObject();
				for (int i = 0; i < categories.length; i++) {
					Integer[] tags = tagsMap.get(categories[i]);
					JSONArray tagArray = new JSONArray();
					if (tags != null) {
						for (int j = 0; j < tags.length; j++) {
							tagArray.put(tags[j]);
						}		
					}						
			
					catObj.put(Integer.toString(categories[i]), tagArray);
				}

				jsonData.put("categorytags", catObj);
			}
			
			Integer[] supertags = params.getSupertags();
			// supertags is sent only when the array has elements.
			if (supertags != null && supertags.length > 0) {
				JSONArray supertagArray = new JSONArray();
				for (int i = 0; i < supertags.length; i++) {
					supertagArray.put(supertags[i]);
				}
				
				jsonData.put("supertags", supertagArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return makeRequestAsync(context, createAppUrl("filter"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getCategoriesBundle(Context context, RequestCallback<?> callback) {
		return makeRequestAsync(context, createCategoryUrl("bundle"), new JSONObject(), callback);
	}
	
	/**
	 * With null or empty categories the body carries only user_id, if a token is stored.
	 */
	public static AsyncTask<?, ?, ?> getTags(Context context, long[] categories, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		try {
			if (categories != null && categories.length > 0) {			
				JSONArray arr = new JSONArray();
				for (int i = 0; i < categories.length; i++) {
					arr.put(categories[i]);
				}
				jsonData.put("categories", arr);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		return makeRequestAsync(context, createCategoryUrl("tags"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getCollections(Context context, String reviewId, int offset, int count, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try {
			// getPartner returns null, and org.json's put removes a key given null, so no partner
			// field is sent.
			jsonData.put("partner", getPartner());
			
			// review_id is left out when it is null or empty.
			if (!TextUtils.isEmpty(reviewId)) {
				jsonData.put("review_id", reviewId);
			}
			
			jsonData.put("offset", offset);
			jsonData.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return makeRequestAsync(context, createUrl(COLL, "list"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getReviews(Context context, String collectionId, int offset, int count, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try {
			// Only null skips collection_id; an empty string is still sent.
			if (collectionId != null) {
				jsonData.put("collection_id", collectionId);
			}
			
			jsonData.put("offset", offset);
			jsonData.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return makeRequestAsync(context, createUrl(REVIEWS, "list"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getReviewInfo(Context context, String id, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return makeRequestAsync(context, createUrl(REVIEWS, "info"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getCollectionInfo(Context context, String id, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return makeRequestAsync(context, createUrl(COLL, "info2"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getNews(Context context, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("partner", getPartner());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return makeRequestAsync(context, createUrl(NOTIFICATIONS, "get"), jsonData, callback);
	}
	
	public static AsyncTask<?, ?, ?> getWidgetData(Context context, RequestCallback<?> callback) {		
		return makeRequestAsync(context, createUrl(WIDGET, "all"), new JSONObject(), callback);
	}
	
	/**
	 * Each event field is sent only when non-empty. The result goes to an inline callback that
	 * ignores it, and its BaseResponseEntity type argument lets BaseRequestCallback pick the parse
	 * type.
	 */
	public static AsyncTask<?, ?, ?> sendLog(Context context, String eventId, String eventType, String sourceFrom) {
		JSONObject jsonData = new JSONObject();
		
		try {
			if (!TextUtils.isEmpty(eventId))
				jsonData.put("event_id", eventId);
			
			if (!TextUtils.isEmpty(eventType))
				jsonData.put("event_type", eventType);
			
			if (!TextUtils.isEmpty(sourceFrom))
				jsonData.put("source_from", sourceFrom);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        return makeRequestAsync(context, createUrl(STATISTICS, "log"), jsonData, new BaseRequestCallback<BaseResponseEntity>() {
			@Override
			public void onResult(BaseResponseEntity result) {
			}

			@Override
			public void onError(Throwable exception) {
			}});
  	}

	
	/**
	 * install and remove entries carry a date and list entries do not; the JSON goes as the POST
	 * body to trackapps/add.
	 */
	public static AsyncTask<?, ?, ?> sendAppsStatistics(Context context, AppsStaticticsParams params, RequestCallback<?> callback) {
		JSONObject jsonData = new JSONObject();
		
		try {
			JSONArray arrayAdd = new JSONArray();
			fillJsonArray(arrayAdd, params.getInstalled(), false);
			jsonData.put("install", arrayAdd);
			
			JSONArray arrayRemove = new JSONArray();
			fillJsonArray(arrayRemove, params.getDeleted(), false);
			jsonData.put("remove", arrayRemove);
			
			JSONArray arrayList = new JSONArray();
			fillJsonArray(arrayList, params.getList(), true);
			jsonData.put("list", arrayList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return makePostRequestAsync(context, createUrl(TRACK_APPS, "add"), jsonData, callback);
	}

	/**
	 * Entries with an empty package or version name are skipped; a null list throws
	 * NullPointerException.
	 */
	private static void fillJsonArray(JSONArray array, ArrayList<AppStatictics> listEntities, boolean isHideDate) throws JSONException {
		for (AppStatictics entity : listEntities) {
			if (TextUtils.isEmpty(entity.getVerionName())
				|| TextUtils.isEmpty(entity.getPackageName()))
				continue;
		
			JSONObject entityJSONObject = new JSONObject();
			entityJSONObject.put("packageName", entity.getPackageName());
			entityJSONObject.put("versionName", entity.getVerionName());
			if (!isHideDate) 
				entityJSONObject.put("date", entity.getDate());
			
			array.put(entityJSONObject);
		}		
	}
	
	/**
	 * Example: a body holding id a1, with stored token t, becomes the URL followed by ?json= and
	 * the UTF-8 form encoding of a JSON object containing both id and user_id.
	 */
	private static AsyncTask<?, ?, ?> makeRequestAsync(Context context, String url, JSONObject json, RequestCallback<?> callback) {
		// Runs before serialisation and adds user_id to the caller's own JSON object.
		addRequestParams(context, json);
		
		List<NameValuePair> paramsArray = new ArrayList<NameValuePair>();
		paramsArray.add(new BasicNameValuePair("json", json.toString()));
        // Only the base URL is logged, without the json parameter.
        System.out.println("[CandyConnectionManager] " + url);
		return ConnectionManager.executeGetRequestTask(formatUrl(url, paramsArray), callback);
	}
	
	private static AsyncTask<?, ?, ?> makePostRequestAsync(Context context, String url, JSONObject json, RequestCallback<?> callback) {
        addRequestParams(context, json);
        
        System.out.println("[CandyConnectionManager] POST: " + url);
        // The body is the raw JSON text, not a form-encoded field.
        return ConnectionManager.executePostRequestTask(url, json.toString(), callback);		
	}
	
	private static void addRequestParams(Context context, JSONObject json) {
		try{
			String userToken = UserPreferences.getUserToken(context);
			// With no stored token, user_id is simply omitted.
			if(!TextUtils.isEmpty(userToken))
				json.put("user_id", userToken);
		} catch(JSONException e){
			e.printStackTrace();
		}		
	}
	
	private static String getDimensions(Context context){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new StringBuilder().append(metrics.widthPixels).append("x").append(metrics.heightPixels).toString();
	}
	
	private static String getPartner() {
		return null;
	}
	
	private static String formatUrl(String url, List<NameValuePair> params){
		// Null or empty params return the URL unchanged; a ? is added only if the URL does not
		// already end with one.
		if (params != null && !params.isEmpty()) {
			StringBuilder builder = new StringBuilder(url);
			if (!url.endsWith("?"))
				builder.append("?");

			builder.append(URLEncodedUtils.format(params, "utf-8"));
			url = builder.toString();
		}
		return url;
	}
		
	/**
	 * Adds a dpi query parameter, using & when the URL already has a ?. For example, icon.png on a
	 * 240 dpi screen becomes icon.png?dpi=hdpi. Null or empty input gives null.
	 */
	public static String prepareDpiUrl(Context context, String imageUrl) {
		if (TextUtils.isEmpty(imageUrl))
			return null;

		StringBuilder builder = new StringBuilder(imageUrl);
		builder.append(getImageSuffix((imageUrl.contains("?") ? "&dpi=" : "?dpi="), context));

		return builder.toString();
	}

	private static String getImageSuffix(String prefix, Context context) {
		String suffix = "mdpi";
		// Exact matches map 160 to mdpi, 240 to hdpi and 120 to ldpi, and anything from 320 up
		// maps to xhdpi; other densities such as 213 or 280 keep the mdpi default.
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
			suffix = "mdpi";
		} else if (dpi == DisplayMetrics.DENSITY_HIGH) {
			suffix = "hdpi";
		} else if (dpi == DisplayMetrics.DENSITY_LOW) {
			suffix = "ldpi";
		} else if (dpi >= DisplayMetrics.DENSITY_XHIGH) {
			suffix = "xhdpi";
		}

		return prefix + suffix;
	}
}
