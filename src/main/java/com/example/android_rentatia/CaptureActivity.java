package com.example.android_rentatia;

import android.app.Activity;

// Placeholder; the screen is written with its area.
public class CaptureActivity extends Activity {
}
