package com.belvaren.candyapps.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belvaren.candyapps.settings.FilterCache;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Image caches shared by all downloads: bitmaps in memory, held softly so the VM can reclaim
 * them, and PNG copies in the application's cache directory, named by the MD5 of their URL.
 */
public class ImageUtils {

	private static final String TAG = "ImageUtils";

	/**
	 * Filled by BitmapDownloaderTask after a download; a reference may hold null for an image
	 * that could not be decoded.
	 */
	public static final Map<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	/**
	 * Returns the bitmap kept in memory for the URL, or null when there is none or it was
	 * reclaimed.
	 */
	public static Bitmap getBitmapFromCache(String url) {
		final SoftReference<Bitmap> ref = sSoftBitmapCache.get(url);
		if (ref == null) {
			return null;
		}
		final Bitmap bitmap = ref.get();
		if (bitmap == null) {
			sSoftBitmapCache.remove(url);
		}
		return bitmap;
	}

	/**
	 * Reads the disk copy of the URL's image and keeps it in memory too; null when there is no
	 * readable copy.
	 */
	public static Bitmap readBitmap(Context context, String url) {
		final File file = getCacheFile(context, url);
		if (!file.exists()) {
			return null;
		}
		final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			sSoftBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	public static void saveBitmap(Context context, String url, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(getCacheFile(context, url)), 4096);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "Could not save image " + url, e);
		} finally {
			closeStream(out);
		}
	}

	/**
	 * Loads the URL's image from memory, disk or the network on the calling thread, which must not
	 * be the main thread. Returns null when it cannot be loaded.
	 */
	public static Bitmap getImageBitmap(Context context, String url) {
		try {
			return BitmapDownloaderTask.getImageBitmap(context, new BitmapDownloaderTask(context), url);
		} catch (IOException e) {
			Log.e(TAG, "Could not load image " + url, e);
			return null;
		}
	}

	public static void closeStream(Closeable stream) {
		FilterCache.closeStream(stream);
	}

	/**
	 * Empties the memory cache; the disk copies stay.
	 */
	public static void clear() {
		sSoftBitmapCache.clear();
	}

	private static File getCacheFile(Context context, String url) {
		String name;
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
			name = String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides MD5.
			throw new IllegalStateException(e);
		}
		return new File(context.getCacheDir(), name);
	}
}
