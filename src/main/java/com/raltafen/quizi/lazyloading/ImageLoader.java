/*
 * Fetches bitmaps on a shared pool and hands them to views. DisplayImage records the URL a view
 * wants, then either shows a cache hit at once or shows the placeholder and queues a PhotoLoader.
 * The worker checks that record before and after the download, runs the hooks process and
 * cacheKey, stores the result in the static cache and posts it to the main thread. Because cache,
 * pool and record are static, the subclass key keeps differently processed copies of one URL
 * apart.
 */
package com.raltafen.quizi.lazyloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.raltafen.quizi.R;
import com.raltafen.quizi.util.Debugger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from URLs into ImageViews off the UI thread. Callers create a loader per row, so the
 * memory cache, the worker threads and the record of which URL each view wants are shared by all
 * loaders.
 */
public class ImageLoader {

	/**
	 * Bounded to one eighth of the heap limit, counted in bytes through sizeOf; least recently
	 * used bitmaps are evicted first.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {

			return bitmap.getByteCount();
		}
	};

	/** The URL each view wants now; a view reused by an adapter drops results for older URLs. */
	private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * At most five downloads at once; daemon threads do not hold the process open.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5, new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {

			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	public ImageLoader(Context context) {
	}

	/**
	 * Shows the image at url in imageView: at once when cached, otherwise the no_image placeholder
	 * (taken from res) until the download finishes. On failure the placeholder stays.
	 */
	public void DisplayImage(String url, ImageView imageView, Resources res) {

		// A null url is stored as the text "null", so any load still pending for the view's
		// earlier URL no longer matches and is dropped.
		imageViews.put(imageView, String.valueOf(url));

		Bitmap bitmap = url == null ? null : memoryCache.get(cacheKey(url));

		if (bitmap != null) {

			imageView.setImageBitmap(bitmap);
			return;
		}

		imageView.setImageDrawable(res.getDrawable(R.drawable.no_image));

		if (url != null) {

			executorService.submit(new PhotoLoader(url, imageView));
		}
	}

	/** The memory-cache key of url; differs in subclasses that change the bitmap. */
	protected String cacheKey(String url) {

		return url;
	}

	/** The downloaded bitmap as it is shown; runs on a worker thread. */
	protected Bitmap process(Bitmap bitmap) {

		return bitmap;
	}

	private static Bitmap download(String url) {

		HttpURLConnection con = null;

		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setInstanceFollowRedirects(true);

			// Any status other than 200 counts as failure and leaves the placeholder in place.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {

				Debugger.debugE("ImageLoader " + url + " : HTTP " + con.getResponseCode());
				return null;
			}

			InputStream is = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();

			return bitmap;

		} catch (Exception e) {

			Debugger.debugE("ImageLoader " + url + " : " + e);
			return null;

		} finally {

			if (con != null) {

				con.disconnect();
			}
		}
	}

	private class PhotoLoader implements Runnable {

		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {

			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {

			// Skips the download when the view was given another URL while this task waited in the
			// queue.
			if (!url.equals(imageViews.get(imageView))) {

				return;
			}

			Bitmap bitmap = download(url);

			if (bitmap != null) {

				bitmap = process(bitmap);
			}

			if (bitmap == null) {

				return;
			}

			memoryCache.put(cacheKey(url), bitmap);

			final Bitmap result = bitmap;

			// Views may only be changed on the main thread, so the result is posted there.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {

					// Checked again because the view may have been rebound during the download.
					if (url.equals(imageViews.get(imageView))) {

						imageView.setImageBitmap(result);
					}
				}
			});
		}
	}
}
