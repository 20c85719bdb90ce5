package com.example.share;

import android.app.Activity;

// Placeholder; the screen is written with its area.
public class SharedActivity extends Activity {
}
