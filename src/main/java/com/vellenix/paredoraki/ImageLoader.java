/*
 * Each ImageLoader keeps its own memory cache of decoded bitmaps keyed by URL. displayImage serves
 * a cache hit at once. On a miss it shows R.drawable.loading and hands the download to AsyncTask's
 * shared thread pool. That thread caches the bitmap and posts it to the main thread through
 * handler, which sets it only if the view still waits for that URL.
 */
package com.vellenix.paredoraki;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from their URLs off the UI thread, for the rows of LazyAdapter and the picture of
 * DescriptionActivity. The view shows a placeholder until its image comes. Each view is tagged
 * with the URL it waits for, so a recycled row never gets the image of the row it showed before.
 */
public class ImageLoader {
	private static final String DEBUG_TAG = "ImageLoader";
	/**
	 * Synchronized because pool threads write it while the UI thread reads it; nothing ever
	 * removes entries, so it grows with every distinct URL loaded.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void displayImage(final String url, final ImageView imageView) {
		// Tagging comes first, even on a cache hit, so any download still running for the view's
		// previous URL sees the new tag and leaves the view alone.
		imageView.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.loading);
		// A null URL keeps the placeholder and starts no download; the cache lookup above is
		// harmless because HashMap accepts a null key.
		if (url == null) return;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url);
				// decodeStream gives null for data it cannot decode, and download gives null on
				// I/O failure; nothing is cached then, so the next display of that URL tries
				// again.
				if (bitmap == null) return;
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						// Example: a recycled row asked for A, then for B; when A arrives the tag
						// is B, so A is only cached and B's own download sets the image.
						if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Runs even when decoding throws, so the connection's stream is always closed.
				in.close();
			}
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "Image download failed: " + url, e);
			return null;
		}
	}
}
