/*
 * Shows a message as a long-duration Android toast over the given activity.
 */
package com.rentatia.util;

import android.app.Activity;
import android.widget.Toast;

public class Toas {

    public void show(Activity act,String mss) {
        Toast.makeText(act, mss, Toast.LENGTH_LONG).show();
    }
}
