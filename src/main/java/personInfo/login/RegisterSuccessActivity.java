package personInfo.login;

import android.app.Activity;

// Placeholder; the screen is written with its area.
public class RegisterSuccessActivity extends Activity {
}
