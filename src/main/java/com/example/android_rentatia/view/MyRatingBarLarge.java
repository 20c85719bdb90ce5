/*
 * Behaves as a plain RatingBar; its one constructor takes a context and layout attributes, as
 * inflation uses.
 */
package com.example.android_rentatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class MyRatingBarLarge extends RatingBar {

	public MyRatingBarLarge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
