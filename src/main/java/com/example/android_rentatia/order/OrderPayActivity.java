package com.example.android_rentatia.order;

import android.app.Activity;

// Placeholder; the screen is written with its area.
public class OrderPayActivity extends Activity {
}
