package android.support.v7.app;

import android.app.Activity;

/** Stand-in for appcompat-v7 (served only as AARs): a plain Activity. */
public class AppCompatActivity extends Activity {
}
