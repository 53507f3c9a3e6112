/*
 * Keeps downloaded bitmaps in a static LRU cache shared by every loader, and remembers the latest
 * URL asked for each ImageView. DisplayImage serves a cached bitmap at once. Otherwise it shows
 * the placeholder, downloads on the AsyncTask pool, caches the result and posts it to the main
 * thread. There it is set only if the view still maps to that URL.
 */
package com.quabeza.imagelloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows the placeholder, loads the image of a URL off the main thread and sets it into the
 * ImageView, unless the view was given another URL meanwhile (recycled list rows).
 */
public class ImageLoader {
	/**
	 * With the default entry size, the limit of 50 counts bitmaps, not bytes.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
	// Main thread only: the URL each view shows last.
	private static final Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();
	private int placeholder;

	private ImageLoader(int placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * Each call makes a new loader holding only its placeholder; the cache and the view map are
	 * static and shared.
	 */
	public static ImageLoader getInstance(Context context, int placeholder) {
		return new ImageLoader(placeholder);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded first, so a download still running for an earlier URL of this view finds the
		// map changed and is not shown.
		imageViews.put(imageView, url);
		// LruCache rejects null keys, hence the check before get.
		Bitmap bitmap = url == null ? null : cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholder);
		if (url == null || url.trim().length() == 0) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				// A failed download or an undecodable stream leaves the placeholder and caches
				// nothing, so the next call tries again.
				if (loaded == null) {
					return;
				}
				cache.put(url, loaded);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, the only thread that reads or writes
						// imageViews.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			try {
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
