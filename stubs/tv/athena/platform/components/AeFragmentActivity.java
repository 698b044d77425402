// Stand-in for the athena platform's base activity (tv.athena.platform, not served).
package tv.athena.platform.components;

import android.support.v7.app.AppCompatActivity;

public class AeFragmentActivity extends AppCompatActivity {
}
