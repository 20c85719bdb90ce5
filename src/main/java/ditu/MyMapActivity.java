package ditu;

import android.app.Activity;

// Placeholder; the screen is written with its area.
public class MyMapActivity extends Activity {
}
