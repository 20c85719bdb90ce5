/*
 * Behaves as a plain ListView; its one constructor takes a context and layout attributes, as
 * inflation uses.
 */
package com.example.android_rentatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
