/*
 * Runs a two-screen crop flow in one activity. onCreate shows the source chooser and reads the
 * size and aspect extras, pick launches the camera or gallery app, and onActivityResult turns its
 * reply into the source bitmap before showCropScreen swaps in the crop layout. From then on the
 * fields bitmap, display and crop are shared: touch moves shift crop within the bitmap, drawFrame
 * repaints display from bitmap around it, and save cuts crop out of the unshaded bitmap.
 * showCropScreen needs bitmap set first, and toBitmap and drawFrame need the image view that it
 * sets.
 */
package com.raltafen.quizi.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.raltafen.quizi.R;
import com.raltafen.quizi.util.CommonFunctions;

import java.io.File;
import java.io.InputStream;

/**
 * Gets a picture from the camera or the gallery (crop_selector), shows it with a crop frame of
 * aspectX:aspectY that the user can drag (cropimage), and returns RESULT_OK with the framed part,
 * scaled to outputX x outputY, as the Bitmap extra "data". Leaving returns RESULT_CANCELED.
 */
public class CropImage extends Activity {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the replies apart by their
	 * content, not by these codes.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_GALLERY = 2;
	/** Larger gallery pictures are decoded at a reduced size. */
	private static final int MAX_SIZE = 1024;

	/**
	 * An outputX or outputY of 0, the default, leaves the cut at its pixel size; aspectX and
	 * aspectY are forced to at least 1 because showCropScreen divides by them.
	 */
	private int outputX, outputY, aspectX, aspectY;
	/**
	 * bitmap is the unshaded source that gets cropped; display is a mutable copy that drawFrame
	 * paints the shade and border onto.
	 */
	private Bitmap bitmap, display;
	/**
	 * Measured in bitmap pixels, not view pixels; null until showCropScreen runs.
	 */
	private Rect crop;
	private ImageView image;
	/**
	 * The previous touch point in bitmap pixels, so each move shifts the frame by the distance
	 * since the last event.
	 */
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_selector);

		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();

		outputX = extras.getInt("outputX", 0);
		outputY = extras.getInt("outputY", 0);
		aspectX = Math.max(1, extras.getInt("aspectX", 1));
		aspectY = Math.max(1, extras.getInt("aspectY", 1));

		// The caller writes and deletes image-path after the crop, so its folder must exist.
		String path = extras.getString("image-path");

		if (path != null) {

			new File(path).getParentFile().mkdirs();
		}

		findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_FROM_CAMERA);
			}
		});

		findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pick(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_FROM_GALLERY);
			}
		});

		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void pick(Intent intent, int requestCode) {

		try {
			// When no installed app handles the intent this throws, and the user stays on the
			// chooser with a toast.
			startActivityForResult(intent, requestCode);

		} catch (Exception e) {

			e.printStackTrace();
			CommonFunctions.toastShort(this, "No app found to get a picture");
		}
	}

	/** The camera returns the Bitmap extra "data", the gallery a content Uri. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or empty reply leaves the chooser screen as it is.
		if (resultCode != RESULT_OK || data == null) {

			return;
		}

		try {
			// A camera capture without an output Uri replies with a small Bitmap in "data";
			// otherwise a returned Uri is decoded.
			if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {

				bitmap = (Bitmap) data.getExtras().get("data");

			} else if (data.getData() != null) {

				bitmap = decode(data.getData());
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		if (bitmap == null) {

			CommonFunctions.toastShort(this, "The picture could not be loaded");
			return;
		}

		showCropScreen();
	}

	private Bitmap decode(Uri uri) throws Exception {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and consumes the stream, so a second stream is
		// opened for the real decode.
		options.inJustDecodeBounds = true;

		InputStream is = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, options);
		is.close();

		int sample = 1;

		// Doubles the sample until both sides fit MAX_SIZE: 3000 x 2000 gives 1500 x 1000 at 2,
		// still too wide, then 750 x 500 at 4, so 4 is used.
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {

			sample *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = sample;

		is = getContentResolver().openInputStream(uri);
		Bitmap result = BitmapFactory.decodeStream(is, null, options);
		is.close();

		return result;
	}

	private void showCropScreen() {

		setContentView(R.layout.cropimage);

		// The largest aspectX:aspectY frame the picture holds, centred.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// For 800 x 600 at 16:9, cropW = min(800, 1066) = 800 and cropH = min(600, 450) = 450, so
		// the frame is 800 x 450 at (0, 75); at 1:1 it is 600 x 600 at (100, 0).
		int cropW = Math.min(w, h * aspectX / aspectY);
		int cropH = Math.min(h, cropW * aspectY / aspectX);

		// The width is taken again from the final height, so both sides come from one value after
		// integer division; it never drops below 1.
		cropW = Math.max(1, cropH * aspectX / aspectY);
		crop = new Rect((w - cropW) / 2, (h - cropH) / 2, (w - cropW) / 2 + cropW, (h - cropH) / 2 + cropH);
		display = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		image = (ImageView) findViewById(R.id.image);
		drawFrame();

		image.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Mapped through the inverse of the ImageView's matrix, so drags track the finger
				// whatever scaling the view applies.
				float[] point = toBitmap(event.getX(), event.getY());

				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					// Clamps the shift so the frame stays inside the picture: with left 100 and
					// right 700 in an 800-wide bitmap, dx lies in -100..100.
					int dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, Math.round(point[0] - lastX)));
					int dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, Math.round(point[1] - lastY)));

					crop.offset(dx, dy);
					drawFrame();
				}

				// Updated on every event, ACTION_DOWN included, so the first move measures from
				// where the finger landed.
				lastX = point[0];
				lastY = point[1];
				return true;
			}
		});

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cut from bitmap, not display, so the shade and border never reach the result.
				Bitmap cropped = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());

				if (outputX > 0 && outputY > 0) {

					cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
				}

				setResult(RESULT_OK, new Intent().putExtra("data", cropped));
				finish();
			}
		});

		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** A view point of the ImageView as a point of the picture. */
	private float[] toBitmap(float x, float y) {

		float[] point = { x, y };
		Matrix inverse = new Matrix();

		image.getImageMatrix().invert(inverse);
		inverse.mapPoints(point);

		return point;
	}

	/** The picture, darkened outside the crop frame, with the frame drawn in white. */
	private void drawFrame() {

		Canvas canvas = new Canvas(display);
		Paint shade = new Paint();
		Paint border = new Paint();

		shade.setColor(Color.argb(150, 0, 0, 0));
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		// A 600-pixel-wide picture gets a 4-pixel line; anything under 300 pixels wide stays at 2.
		border.setStrokeWidth(Math.max(2, bitmap.getWidth() / 150));

		// Drawing the source first wipes the previous shade and border, so each call starts from
		// the plain picture.
		canvas.drawBitmap(bitmap, 0, 0, null);
		// Four bands that do not overlap: above and below span the full width, left and right only
		// the frame's height, so no area is darkened twice.
		canvas.drawRect(0, 0, display.getWidth(), crop.top, shade);
		canvas.drawRect(0, crop.bottom, display.getWidth(), display.getHeight(), shade);
		canvas.drawRect(0, crop.top, crop.left, crop.bottom, shade);
		canvas.drawRect(crop.right, crop.top, display.getWidth(), crop.bottom, shade);
		canvas.drawRect(crop, border);

		image.setImageBitmap(display);
		image.invalidate();
	}
}
