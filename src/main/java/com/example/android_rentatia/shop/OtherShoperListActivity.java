package com.example.android_rentatia.shop;

import android.app.Activity;

// Placeholder; the screen is written with its area.
public class OtherShoperListActivity extends Activity {
}
