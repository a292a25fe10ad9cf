/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry serves as a jar: a support-v4
 * FragmentActivity whose support action bar is the framework action bar of the Holo theme.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        // A new wrapper on every call, never null, unlike appcompat, which returns one shared bar
        // or null.
        return new ActionBar(getActionBar());
    }
}
