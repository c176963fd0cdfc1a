/*
 * An ImageView that reads one optional string attribute at inflation and returns it from getName,
 * which CircleLayout passes to its listeners.
 */
package com.raltafen.quizi;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A child of CircleLayout. Its name (attribute "name") is reported with its clicks.
 */
public class CircleImageView extends ImageView {

	private String name;

	public CircleImageView(Context context) {

		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		// A view created from code has no attributes, so name stays null and listeners receive
		// null.
		if (attrs != null) {

			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
			name = a.getString(R.styleable.CircleImageView_name);
			a.recycle();
		}
	}

	public String getName() {

		return name;
	}
}
