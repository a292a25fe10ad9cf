/*
 * Checks the gallery and the two pager screens under Robolectric against photos written by
 * Host.storePhotos. Each gallery page opens its own pager with the whole list and can delete.
 * PhotoPagerActivity plays a photo's MP4 only while it is held, and GifPagerActivity shows the
 * decoded GIF at its stored size.
 */
package com.lanviza.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import model.Photo;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void pagesOpenTheirPagersAndDelete() throws Exception {
        Host.storePhotos(3);
        // Page 0 must open PhotoPagerActivity and page 1 GifPagerActivity.
        Class<?>[] opens = { PhotoPagerActivity.class, GifPagerActivity.class };
        for (int page = 0; page < 2; page++) {
            // A fresh gallery each round, so the second round's grid reads the database after the
            // deletions.
            GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
            ViewPager pager = gallery.findViewById(R.id.pager);
            assertEquals(page == 0 ? "Original" : "GIF", pager.getAdapter().getPageTitle(page));
            pager.setCurrentItem(page);
            // FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>,
            // which is how the page's fragment is found.
            GridView grid = gallery.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.photo_grid);
            Host.waitUntil(() -> grid.getChildCount() == 3);
            // The first cell is the newest photo, yet the pager gets all three.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            Intent intent = shadowOf(gallery).getNextStartedActivity();
            assertEquals(opens[page].getName(), intent.getComponent().getClassName());
            assertEquals(3, ((ArrayList<?>) intent.getSerializableExtra("photosdata")).size());
            // one of three left; two more make three again for the GIF page
            PhotoGridTest.deleteFirstTwo(gallery, grid);
            Host.storePhotos(2);
        }
    }

    @Test
    public void holdingAPhotoPlaysItsVideo() throws Exception {
        PhotoPagerActivity activity = Robolectric.buildActivity(PhotoPagerActivity.class, pagerIntent(PhotoPagerActivity.class))
                .setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Of two photos stored newest first, page 1 is photo 1, so its video is 1.mp4.
        pager.setCurrentItem(1);
        // Page views are tagged myview<position> and created on layout, hence the wait.
        Host.waitUntil(() -> pager.findViewWithTag("myview1") != null);
        View photo = pager.findViewWithTag("myview1").findViewById(R.id.PhotoImageView);
        VideoView video = activity.findViewById(R.id.videoView);

        // ACTION_DOWN reaches itemPressed; the ACTION_UP below reaches itemReleased.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(shadowOf(video).getVideoPath().endsWith("/LivePhotos/1.mp4"));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void gifPagerShowsTheDecodedGif() throws Exception {
        GifPagerActivity activity = Robolectric.buildActivity(GifPagerActivity.class, pagerIntent(GifPagerActivity.class))
                .setup().get();
        View page = activity.getWindow().getDecorView().findViewWithTag("myview0");
        View gif = page.findViewById(R.id.GifImageView);
        // Page 0 is the newest photo, 2, whose GIF is 20 + 2 = 22 by 10 pixels.
        Host.waitUntil(() -> gif.getWidth() == 22);
        assertEquals(22, gif.getWidth());
        assertEquals(10, gif.getHeight());
        // The progress bar is hidden once the GIF is shown.
        assertEquals(View.GONE, page.findViewById(R.id.GifprogressBar).getVisibility());
    }

    private static Intent pagerIntent(Class<?> pager) throws Exception {
        // Two photos, newest first, passed as the serializable extra the pagers read.
        ArrayList<Photo> photos = Host.storePhotos(2);
        return new Intent().setClassName("com.lanviza.photos", pager.getName()).putExtra("photosdata", photos);
    }

    private static MotionEvent touch(int action) {
        // One event at (10, 10) with no modifier keys, with down time and event time both now.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }
}
