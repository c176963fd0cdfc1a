/*
 * Plugs into ImageLoader's hooks: process scales each downloaded picture to the pixel size fixed
 * in the constructor and clips it to a circle. cacheKey tags the URL with that size, so these
 * round copies never mix with plain or differently sized ones in the shared cache.
 */
package com.raltafen.quizi.lazyloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * An ImageLoader for profile pictures: each picture is scaled to height x width (in dp) and cut
 * round.
 */
public class ImageLoaderForUserProfile extends ImageLoader {

	private final int height, width;

	public ImageLoaderForUserProfile(Context context, int height, int width) {

		super(context);

		float density = context.getResources().getDisplayMetrics().density;

		// Converts dp to pixels, for example 48 dp at density 2 gives 96; kept at least 1 so
		// scaling never gets a zero size.
		this.height = Math.max(1, (int) (height * density));
		this.width = Math.max(1, (int) (width * density));
	}

	@Override
	protected String cacheKey(String url) {

		// For a 96 x 96 loader the key is the URL followed by "#96x96".
		return url + "#" + height + "x" + width;
	}

	@Override
	protected Bitmap process(Bitmap bitmap) {

		return getRoundedCornerBitmap(getResizedBitmap(bitmap, height, width));
	}

	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

		// createScaledBitmap takes the width before the height, hence the swapped order.
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	/**
	 * The bitmap cut to the largest circle it holds, transparent outside.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, w, h);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// The opaque circle acts as the mask; under SRC_IN the picture is kept only where the
		// circle was drawn.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
