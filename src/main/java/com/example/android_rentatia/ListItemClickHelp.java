/*
 * Callback for clicks on a widget inside a list row, with its position and which.
 */
package com.example.android_rentatia;

import android.view.View;

public interface ListItemClickHelp{
	void onClick(View item,View widget,int position,int which);
}
