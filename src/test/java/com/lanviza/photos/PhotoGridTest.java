/*
 * Checks ListOfPhotosGrid under Robolectric. Its grid lists every stored photo newest first with
 * loaded thumbnails, and Up finishes it. A long press starts a selection that taps extend and
 * Delete removes, and a tap opens PhotoActivity showing the chosen JPEG. deleteFirstTwo is shared
 * with GalleryTest, whose pages hold the same grid.
 */
package com.lanviza.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import DBHelper.DAO;
import model.Photo;

@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest {

    @Test
    public void gridShowsAllPhotosNewestFirstAndUpFinishes() throws Exception {
        Host.storePhotos(3);
        ListOfPhotosGrid activity = Robolectric.buildActivity(ListOfPhotosGrid.class).setup().get();
        GridView grid = activity.findViewById(R.id.photo_grid);
        // Also waits for the last cell's thumbnail, since the images load after the cells appear.
        Host.waitUntil(() -> grid.getChildCount() == 3 && thumbnailWidth(grid, 2) == 100);

        for (int i = 0; i < 3; i++) {
            // With photos 1 to 3 stored, position i holds (3 - i).jpg: 3, 2, then 1.
            assertEquals((3 - i) + ".jpg", ((Photo) grid.getItemAtPosition(i)).getPath());
            // Each thumbnail is 100 pixels wide whatever its source width (13, 12 or 11).
            assertEquals(100, thumbnailWidth(grid, i));
        }
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressTapAndDeleteRemoveTheCheckedPhotos() throws Exception {
        Host.storePhotos(3);
        ListOfPhotosGrid activity = Robolectric.buildActivity(ListOfPhotosGrid.class).setup().get();
        deleteFirstTwo(activity, activity.findViewById(R.id.photo_grid));
        // Photos 3 and 2 are gone, so the oldest, 1.jpg, remains.
        assertEquals("1.jpg", new DAO(activity).getPhotos().get(0).getPath());
    }

    /** Long press on the first cell, tap on the second, Delete: one photo of three is left. */
    static void deleteFirstTwo(Activity activity, GridView grid) throws Exception {
        Host.waitUntil(() -> grid.getChildCount() == 3);
        // A long press on the first cell starts the selection and checks that cell.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // While selecting, a tap checks the cell instead of opening the photo.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Host.waitUntil(() -> grid.getChildAt(1).isActivated());
        assertTrue(grid.getChildAt(0).isActivated());
        assertFalse(grid.getChildAt(2).isActivated());

        ArrayList<View> delete = new ArrayList<>();
        // The Delete action is found by its text, not by an id.
        activity.getWindow().getDecorView().findViewsWithText(delete, "Delete", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        Host.waitUntil(() -> grid.getChildCount() == 1);
        assertEquals(1, grid.getCount());
        // The remaining cell is unchecked: the selection ends with the deletion.
        assertFalse(grid.getChildAt(0).isActivated());
    }

    @Test
    public void tapOpensThePhoto() throws Exception {
        Host.storePhotos(3);
        ListOfPhotosGrid grid = Robolectric.buildActivity(ListOfPhotosGrid.class).setup().get();
        GridView view = grid.findViewById(R.id.photo_grid);
        Host.waitUntil(() -> view.getChildCount() == 3);
        view.performItemClick(view.getChildAt(0), 0, 0);

        Intent intent = shadowOf(grid).getNextStartedActivity();
        // The photo travels as JSON; position 0 is the newest, 3.jpg.
        assertEquals("3.jpg", new Gson().fromJson(intent.getStringExtra("photoObject"), Photo.class).getPath());
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        // PhotoActivity sets a bare ImageView as its content, so it is the first child of
        // android.R.id.content.
        ImageView image = (ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        Host.waitUntil(() -> image.getDrawable() != null);
        // 3.jpg was written 10 + 3 = 13 pixels wide, and PhotoActivity shows it at that width.
        assertEquals(13, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    private static int thumbnailWidth(GridView grid, int position) {
        ImageView cell = (ImageView) grid.getChildAt(position);
        // Returns 0 until the cell exists and holds a loaded bitmap, so waitUntil keeps polling.
        return cell != null && cell.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() : 0;
    }
}
