/*
 * Shows a two-page pager: page 0 holds OriginalPhotosFragment and page 1 GifPhotosFragment, titled
 * from the original and gif strings.
 */
package com.lanviza.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * The gallery: the Original and GIF pages of the stored photos.
 */
public class GalleryActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment for that position
                // exists yet, so each page is built once and then found again by its tag.
                return position == 0 ? new OriginalPhotosFragment() : new GifPhotosFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.original : R.string.gif);
            }
        });
    }
}
