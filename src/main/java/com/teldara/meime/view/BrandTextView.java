package com.teldara.meime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for the tag labels the list cells create.
 */
public class BrandTextView extends TextView {

	public BrandTextView(Context context) {
		super(context);
	}

	public BrandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrandTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
