/*
 * Places children on a ring and turns the ring by changing the shared angle field and requesting a
 * new layout, so onLayout is the only code that moves children. All touches are intercepted and
 * fed to one GestureDetector. Taps are hit-tested against child bounds and sent through
 * performClick to turnToFirstPosition, and drags change angle directly. A ValueAnimator drives the
 * turn to a tapped child, and taps and drags are ignored while it runs. When the turn ends,
 * rotationFinished snaps angle to the exact target and calls the listeners.
 */
package com.raltafen.quizi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle, the first one at firstChildPosition (East 0, South 90,
 * West 180, North 270 degrees). A tapped child (enabled or not) is turned to firstChildPosition, and
 * then the rotation-finished and item-click listeners are told, with the child's CircleImageView
 * name. A tap inside the circle that hits no child is a centre click. With isRotating the circle
 * also follows a drag.
 */
public class CircleLayout extends ViewGroup {

	public interface OnItemClickListener {

		void onItemClick(View view, String name);
	}

	public interface OnCenterClickListener {

		void onCenterClick();
	}

	public interface OnRotationFinishedListener {

		void onRotationFinished(View view, String name);
	}

	private OnItemClickListener onItemClickListener = null;
	private OnCenterClickListener onCenterClickListener = null;
	private OnRotationFinishedListener onRotationFinishedListener = null;

	private Bitmap circleBackground = null;
	private float firstChildPosition = 0;
	/**
	 * When false, a tap reports only the item click, at once and without turning, and the
	 * rotation-finished listener is never called.
	 */
	private boolean rotateToCenter = true;
	private boolean isRotating = true;
	/** Degrees turned per 16 ms frame. */
	private int speed = 25;

	/** Current turn of the circle in degrees: child i sits at firstChildPosition + angle + i * 360 / n. */
	private float angle = 0;
	private float radius = 0;
	/**
	 * Null until the first animated turn; turnToFirstPosition and onScroll check it to ignore
	 * input while a turn runs.
	 */
	private ValueAnimator rotation = null;
	private final GestureDetector gestureDetector;

	public CircleLayout(Context context) {

		this(context, null);
	}

	public CircleLayout(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public CircleLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		// A view built from code passes null attrs, so every attribute below takes its default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Circle);

		int background = a.getResourceId(R.styleable.Circle_circleBackground, 0);

		if (background != 0) {

			// Null for a drawable that is not a bitmap; then no background is drawn.
			circleBackground = BitmapFactory.decodeResource(getResources(), background);
		}

		firstChildPosition = a.getInt(R.styleable.Circle_firstChildPosition, 0);
		rotateToCenter = a.getBoolean(R.styleable.Circle_rotateToCenter, true);
		isRotating = a.getBoolean(R.styleable.Circle_isRotating, true);
		// Clamped to at least 1, so the duration computed in turnToFirstPosition never divides by
		// zero.
		speed = Math.max(1, a.getInt(R.styleable.Circle_speed, 25));
		a.recycle();

		gestureDetector = new GestureDetector(context, new CircleGestureListener());
		// Every tap counts on its own; a quick second tap is not swallowed as a double tap.
		gestureDetector.setOnDoubleTapListener(null);
		// ViewGroups skip onDraw by default, and the background bitmap is drawn there.
		setWillNotDraw(false);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

		this.onItemClickListener = onItemClickListener;
	}

	public void setOnCenterClickListener(OnCenterClickListener onCenterClickListener) {

		this.onCenterClickListener = onCenterClickListener;
	}

	public void setOnRotationFinishedListener(OnRotationFinishedListener onRotationFinishedListener) {

		this.onRotationFinishedListener = onRotationFinishedListener;
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		// Only children present at inflation get this listener; a child added later from code is
		// not turned when tapped.
		for (int i = 0; i < getChildCount(); i++) {

			getChildAt(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					turnToFirstPosition(v);
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		// Wide enough for the children to sit side by side on the circle.
		int desired = (int) (getMaxChildSize() * (1 + getChildCount() / Math.PI));

		// resolveSize lets an exact size from the parent win and caps the desired size at an
		// at-most limit.
		setMeasuredDimension(resolveSize(desired, widthMeasureSpec), resolveSize(desired, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();
		float cx = (r - l) / 2f;
		float cy = (b - t) / 2f;

		// Subtracting the largest child keeps every child inside the view; a 300 x 400 view with a
		// 100 px child gives (300 - 100) / 2 = 100.
		radius = (Math.min(r - l, b - t) - getMaxChildSize()) / 2f;

		for (int i = 0; i < count; i++) {

			View child = getChildAt(i);
			// Example: with 4 children, firstChildPosition 270 and angle 0, child 0 sits at 270°
			// (above the centre, since y grows downward) and child 1 at 360° (to the right), so
			// children follow clockwise.
			double a = Math.toRadians(firstChildPosition + angle + i * 360f / count);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Half the child's size is subtracted so the child's centre, not its corner, lands on
			// the ring.
			int x = Math.round(cx + (float) (radius * Math.cos(a)) - w / 2f);
			int y = Math.round(cy + (float) (radius * Math.sin(a)) - h / 2f);

			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (circleBackground != null) {

			float d = Math.min(getWidth(), getHeight());
			float left = (getWidth() - d) / 2f;
			float top = (getHeight() - d) / 2f;

			// The bitmap is scaled into a centred square whose side is the smaller view dimension.
			canvas.drawBitmap(circleBackground, null, new RectF(left, top, left + d, top + d), null);
		}
	}

	/** Every touch goes to the circle, so disabled children are still reported when tapped. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		gestureDetector.onTouchEvent(event);
		// Returning true keeps this view receiving the rest of each gesture.
		return true;
	}

	private int getMaxChildSize() {

		int max = 0;

		for (int i = 0; i < getChildCount(); i++) {

			max = Math.max(max, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
		}
		return max;
	}

	/**
	 * Null for any child that is not a CircleImageView.
	 */
	private static String getName(View view) {

		return view instanceof CircleImageView ? ((CircleImageView) view).getName() : null;
	}

	/** The angle in (-180, 180] equal to a modulo 360. */
	private static float normalize(float a) {

		// Java's % keeps the sign of the dividend, so -450 gives -90; then 200 becomes -160 and
		// -180 becomes 180.
		a = a % 360f;

		if (a > 180f) {

			a -= 360f;

		} else if (a <= -180f) {

			a += 360f;
		}
		return a;
	}

	/** Turns the circle the short way until child sits at firstChildPosition, then reports it. */
	private void turnToFirstPosition(final View child) {

		// A tap during a turn is dropped, not queued.
		if (rotation != null && rotation.isRunning()) {

			return;
		}

		if (!rotateToCenter) {

			if (onItemClickListener != null) {

				onItemClickListener.onItemClick(child, getName(child));
			}
			return;
		}

		// Child i sits at firstChildPosition when angle is -i * 360 / n. Example: 4 children,
		// child 3: -270 normalizes to 90.
		final float target = normalize(-indexOfChild(child) * 360f / getChildCount());
		// Normalizing keeps delta in (-180, 180], so the ring turns the short way; a turn of
		// exactly 180 goes in the positive direction.
		float delta = normalize(target - angle);

		// The tapped child is already in place, so the listeners are told at once without an
		// animation.
		if (delta == 0) {

			rotationFinished(child, target);
			return;
		}

		// The animation runs to angle + delta rather than to target so values stay continuous
		// across the wrap. Example: angle 170, target -170 gives delta 20, so it animates 170 to
		// 190, and rotationFinished then sets -170, which is the same place.
		rotation = ValueAnimator.ofFloat(angle, angle + delta);
		// Example: a 90° turn at speed 25 lasts 90 * 16 / 25 = 57.6, cast to 57 ms.
		rotation.setDuration((long) (Math.abs(delta) * 16 / speed));
		rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				angle = (Float) animation.getAnimatedValue();
				// Each frame re-runs onLayout, which places the children from the new angle.
				requestLayout();
			}
		});
		rotation.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

				rotationFinished(child, target);
			}
		});
		rotation.start();
	}

	private void rotationFinished(View child, float target) {

		// Snapping to the normalized target removes rounding left by the animation and keeps angle
		// in range.
		angle = target;
		requestLayout();

		// The rotation-finished listener is always called before the item-click listener.
		if (onRotationFinishedListener != null) {

			onRotationFinishedListener.onRotationFinished(child, getName(child));
		}

		if (onItemClickListener != null) {

			onItemClickListener.onItemClick(child, getName(child));
		}
	}

	private class CircleGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {

			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			// Searching from the last child down means a later child, drawn on top, wins where
			// bounds overlap.
			for (int i = getChildCount() - 1; i >= 0; i--) {

				View child = getChildAt(i);

				if (e.getX() >= child.getLeft() && e.getX() < child.getRight() && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {

					// This runs the listener set in onFinishInflate, which starts the turn.
					child.performClick();
					return true;
				}
			}

			// The radius is that of the ring of child centres, so taps outside it, such as in the
			// corners, reach no listener.
			if (Math.hypot(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f) < radius && onCenterClickListener != null) {

				onCenterClickListener.onCenterClick();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// Drags do nothing when isRotating is false or while a turn animates.
			if (isRotating && (rotation == null || !rotation.isRunning())) {

				float cx = getWidth() / 2f;
				float cy = getHeight() / 2f;
				double now = Math.toDegrees(Math.atan2(e2.getY() - cy, e2.getX() - cx));
				// GestureDetector gives distance as previous minus current position, so adding it
				// back to e2 yields the previous touch point.
				double before = Math.toDegrees(Math.atan2(e2.getY() + distanceY - cy, e2.getX() + distanceX - cx));

				// The inner normalize handles crossing the ±180° line: now 179 and before -179
				// give -358, which becomes 2.
				angle = normalize(angle + normalize((float) (now - before)));
				requestLayout();
			}
			return true;
		}
	}
}
