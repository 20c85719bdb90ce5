package personInfo.user;

import android.app.Activity;

// Placeholder; the screen is written with its area.
public class EditSignature extends Activity {
}
