/*
 * Launches the camera screen through Host. It then prints the activity and application class
 * names, each visible view that carries an app resource id, and whether the camera's preview is
 * running.
 */
package com.lanviza.photos;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the app on Robolectric as Android runs it, printing what the camera screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Host.startCameraScreen(2);
        System.out.println("Live Photos: " + activity.getClass().getSimpleName() + " of " + activity.getApplication().getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        System.out.println("camera " + activity.mCameraId + " preview running: " + shadowOf(activity.mCamera).isPreviewing());
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f belong to the app's own resource package, so NO_ID and
        // framework ids are skipped.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            System.out.println("  shows " + view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
