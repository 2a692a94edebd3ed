/* Stand-in for appcompat-v7's ActionBarActivity (not served by any registry): a plain support-v4 FragmentActivity, no AppCompat theme needed. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Unlike appcompat-v7's class, this has no getSupportActionBar() or other AppCompat methods.
 */
public class ActionBarActivity extends FragmentActivity {
}
