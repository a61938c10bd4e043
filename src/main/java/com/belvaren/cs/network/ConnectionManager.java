/*
 * Runs HTTP GET and POST requests, creating a fresh HttpClient each time, and hands the response
 * body to a RequestCallback for parsing. Three entry styles share that flow. The plain methods
 * block and call back on the caller's thread. The Thread methods run the blocking form on a new
 * thread, so callbacks arrive there. The Task methods use an AsyncTask that parses in the
 * background and reports on the UI thread. GET parameters go into the query string via formatUrl;
 * POST data becomes a UTF-8 body.
 */
package com.belvaren.cs.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConnectionManager {
	
	/**
	 * parseResult receives the live response stream and must read what it needs before returning,
	 * because the stream is closed right after. In the Thread and Task forms it runs off the UI
	 * thread.
	 */
	public interface RequestCallback<T> {

		public void onResult(T result);
		
		public void onError(Throwable error);
		
		public void onCancelled();
		
		public T parseResult(InputStream istream);
		
	}
	
	private static HttpClient getClient() {
		return new DefaultHttpClient();
	}
	
	private static <T> AsyncTask<?, ?, ?> executeRequestTask(final HttpRequestBase request, final RequestCallback<T> callback) {
		AsyncTask<Void, Void, T> task = new AsyncTask<Void, Void, T>() {

			Throwable executionError;
			
			@Override
			protected T doInBackground(Void... param) {
				HttpEntity entity = null;
				InputStream input = null;
				try {
					// The status code is not examined, so the body of any response, including one
					// with an error status, goes to parseResult.
					HttpResponse response = getClient().execute(request);
					entity = response.getEntity();
					input = entity.getContent();
					return callback.parseResult(input);
					
				} catch (Throwable ex) {
					// Every failure, including runtime exceptions and Errors from parsing, is
					// wrapped in an IOException and kept for onPostExecute rather than thrown.
					IOException ioEx = new IOException("Couldn't get result: " + ex.getMessage());
					ioEx.initCause(ex);
					executionError = ioEx;
					return null;
					
				} finally {
					// Closing the stream and then consuming the entity releases the connection
					// even when parsing stopped early. Failures here are ignored.
					if (input != null) try { input.close(); } catch (Exception ex){}
					if (entity != null) try { entity.consumeContent(); } catch (IOException ex){}
				}
			}

			@Override
			protected void onPostExecute(T result) {
				if (isCancelled()) {
					callback.onCancelled();
				} else {
					// In this form, a null parse result counts as failure. It reaches onError,
					// with a generic IOException when no exception was recorded.
					if (result == null) {
						if (executionError == null) {
							executionError = new IOException("Task cancelled");
						}
						callback.onError(executionError);
					} else {
						callback.onResult(result);
					}
				}
			}
			
		};
		return task.execute();
	}
	
	private static <T> T executeRequest(HttpRequestBase request, RequestCallback<T> callback) {
		HttpEntity entity = null;
		InputStream input = null;
		try {
			HttpResponse response = getClient().execute(request);
			entity = response.getEntity();
			input = entity.getContent();
			// Unlike the task form, a null result is passed to onResult as is.
			T result = callback.parseResult(input);
			callback.onResult(result);
			return result;
			
		} catch (Exception ex) {
			// Exceptions thrown by onResult are caught here too, so onError can follow an onResult
			// call. Errors that are not Exceptions propagate to the caller.
			IOException ioEx = new IOException("Couldn't get result: " + ex.getMessage());
			ioEx.initCause(ex);
			callback.onError(ioEx);
			return null;
			
		} finally {
			if (input != null) try { input.close(); } catch (Exception ex){}
			if (entity != null) try { entity.consumeContent(); } catch (IOException ex){}
		}
	}
	
	public static <T> void executePostRequestThread(final String baseUrl, final List<NameValuePair> params, final RequestCallback<T> callback) {
		// Callbacks fire on this new thread, so UI work inside them has to be posted to the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				executePostRequest(baseUrl, params, callback);
			}
		}).start();
	}
	
	public static <T> void executePostRequestThread(final String baseUrl, final String body, final RequestCallback<T> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				executePostRequest(baseUrl, body, callback);
			}
		}).start();
	}
	
	public static <T> T executePostRequest(final String baseUrl, final List<NameValuePair> params, final RequestCallback<T> callback) {
		return executeRequest(createPostRequest(baseUrl, params), callback);
	}
	
	public static <T> void executeGetRequestThread(final String baseUrl, final List<NameValuePair> params, final RequestCallback<T> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				executeRequest(new HttpGet(formatUrl(baseUrl, params)), callback);
			}
		}).start();
	}

	public static <T> void executeGetRequestThread(final String baseUrl, final RequestCallback<T> callback) {
		executeGetRequestThread(baseUrl, null, callback);
	}
	
	public static <T> T executePostRequest(final String baseUrl, final String body, final RequestCallback<T> callback) {
		return executeRequest(createPostRequest(baseUrl, body), callback);
	}
	
	public static <T> AsyncTask<?, ?, ?> executePostRequestTask(final String baseUrl, final List<NameValuePair> params, final RequestCallback<T> callback) {
		return executeRequestTask(createPostRequest(baseUrl, params), callback);
	}
	
	public static <T> AsyncTask<?, ?, ?> executePostRequestTask(final String baseUrl, final String body, final RequestCallback<T> callback) {
		return executeRequestTask(createPostRequest(baseUrl, body), callback);
	}
	
	public static <T> T executeGetRequest(final String baseUrl, final List<NameValuePair> params, final RequestCallback<T> callback) {
		return executeRequest(new HttpGet(formatUrl(baseUrl, params)), callback);
	}
	
	private static HttpPost createPostRequest(final String baseUrl, final List<NameValuePair> params) {
		HttpPost httpPost = new HttpPost(baseUrl);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			
		} catch (UnsupportedEncodingException e) {
			// On failure, the request is returned without a body and is still sent by the caller.
			e.printStackTrace();
		}
		return httpPost;
	}
	
	private static HttpPost createPostRequest(final String baseUrl, final String body) {
		HttpPost httpPost = new HttpPost(baseUrl);
		try {
			httpPost.setEntity(new StringEntity(body, "UTF-8"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
	}
	
	public static <T> T executeGetRequest(String baseUrl, RequestCallback<T> callback) {
		return executeGetRequest(baseUrl, null, callback);
	}

	public static <T> AsyncTask<?, ?, ?> executeGetRequestTask(String baseUrl, List<NameValuePair> params, RequestCallback<T> callback) {
		return executeRequestTask(new HttpGet(formatUrl(baseUrl, params)), callback);
	}
	
	public static <T> AsyncTask<?, ?, ?> executeGetRequestTask(String baseUrl, RequestCallback<T> callback) {
		return executeGetRequestTask(baseUrl, null, callback);
	}
	
	private static String formatUrl(String baseUrl, List<NameValuePair> params) {
		String url = baseUrl;
		if (params != null && !params.isEmpty()) {
			StringBuilder bUrl = new StringBuilder(baseUrl);
			// Example: base "/list" with a=1 and b=2 gives "/list?a=1&b=2", and base "/list?"
			// gives the same string without a second question mark.
			if (!baseUrl.endsWith("?")) {
				bUrl.append("?");
			}
			bUrl.append(URLEncodedUtils.format(params, "utf-8"));
			url = bUrl.toString();
		}
		return url;
	}

}
