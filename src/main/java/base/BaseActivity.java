package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's activities (LinkNavigationActivity, GreenWebActivity), also handed to adapters.
 */
public class BaseActivity extends AppCompatActivity {
}
