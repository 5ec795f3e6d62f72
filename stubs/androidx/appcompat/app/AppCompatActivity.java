// Stand-in for androidx.appcompat's AppCompatActivity, which the registry serves only as an AAR: a plain platform Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
