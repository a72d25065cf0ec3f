package support.app.base;

import android.app.Activity;

/**
 * The base of the watch app's activities.
 */
public class BaseActivity extends Activity {
}
