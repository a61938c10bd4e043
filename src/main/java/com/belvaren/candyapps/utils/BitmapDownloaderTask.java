/*
 * Fetches a bitmap for a URL on a background thread and, when given an ImageView, shows it there.
 * getImageBitmap tries ImageUtils.getBitmapFromCache and then ImageUtils.readBitmap. Only if both
 * return null does it download, decode, store in sSoftBitmapCache and save through
 * ImageUtils.saveBitmap. The stop state is checked between stages, so a stopped task skips the
 * remaining ones.
 */
package com.belvaren.candyapps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belvaren.candyapps.ui.ImageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URL;

public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Held weakly so a pending download does not keep the view alive. It is null for the
	 * Context-only constructor, where results are only cached.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private boolean mSetNull = false;
	private Context mContext;
	/**
	 * Volatile because stop() runs on the caller's thread while the worker thread polls it during
	 * the download.
	 */
	private volatile boolean mStopped;

	public BitmapDownloaderTask(Context context) {
		imageViewReference = null;
		mSetNull = false;
		mContext = context;
	}

	public BitmapDownloaderTask(ImageView imageView, boolean setNull) {
		imageViewReference = (imageView != null) ? new WeakReference<ImageView>(
				imageView) : null;
		if (imageView != null) {
			// A null view leaves mContext null, and doInBackground then returns null without
			// fetching anything.
			mContext = imageView.getContext();
		}
		mSetNull = setNull;
	}

	public BitmapDownloaderTask(ImageView imageView) {
		this(imageView, true);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		Bitmap bitmap = null;
		try {
			if (mContext != null) {
				bitmap = getImageBitmap(mContext, this, url);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public void stop() {
		cancel(true);
		mStopped = true;
	}

	public boolean isStopped() {
		return mStopped || isCancelled();
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isStopped()) {
			bitmap = null;
		}
		// With setNull true, a null result still reaches the view and clears its image. With
		// false, the view keeps its current image.
		if (imageViewReference == null || (bitmap == null && !mSetNull)) {
			return;
		}
		if (imageViewReference != null && imageViewReference.get() != null) {
			ImageView imageView = imageViewReference.get();
			imageView.setImageBitmap(bitmap);
		}
	}

	public static void copy(BitmapDownloaderTask downloaderTask,
			InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[4096];
		int read;
		while ((read = in.read(b)) != -1) {
			// Checked after every read of up to 4096 bytes. The exception aborts the copy and is
			// swallowed by getImageBitmap's catch.
			if (downloaderTask.isStopped()) {
				throw new IllegalStateException("image downloading cancelled");
			}
			out.write(b, 0, read);
		}
	}

	public static Bitmap getImageBitmap(Context context,
			BitmapDownloaderTask downloaderTask, String url)
			throws IOException {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(url)) {
			InputStream in = null;
			OutputStream out = null;
			if ((bitmap = ImageUtils.getBitmapFromCache(url)) != null) {
				return bitmap;
			}
			if (downloaderTask.isStopped()) {
				return bitmap;
			}
			if ((bitmap = ImageUtils.readBitmap(context, url)) != null) {
				return bitmap;
			}
			if (downloaderTask.isStopped()) {
				return bitmap;
			}

			try {
				in = new BufferedInputStream(new URL(url).openStream(),
						4096);
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream,
						4096);
				copy(downloaderTask, in, out);
				out.flush();
				if (downloaderTask.isStopped()) {
					return bitmap;
				}
				final byte[] data = dataStream.toByteArray();
				// decodeByteArray returns null for data it cannot decode.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				ImageUtils.sSoftBitmapCache.put(url,
						new SoftReference<Bitmap>(bitmap));
				if (downloaderTask.isStopped()) {
					return bitmap;
				}
				ImageUtils.saveBitmap(context, url, bitmap);

			} catch (Throwable e) {
				// Any failure, including a stop detected inside copy, returns what exists so far:
				// null before decoding, or the decoded bitmap if only saving failed.
				return bitmap;
			} finally {
				ImageUtils.closeStream(in);
				ImageUtils.closeStream(out);
			}
		}
		return bitmap;
	}
}
