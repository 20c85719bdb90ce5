package personInfo;

import android.app.Activity;

// Placeholder; the screen is written with its area.
public class PersonInfoActivity extends Activity {
}
