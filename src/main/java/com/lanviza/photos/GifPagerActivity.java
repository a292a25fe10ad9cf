/*
 * Fills a ViewPager built in code with a GifPagerAdapter over the Photo list passed as the
 * serializable "photosdata" extra.
 */
package com.lanviza.photos;

import adapter.GifPagerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import model.Photo;

/**
 * Swipes through the GIFs of the photos in the "photosdata" list.
 */
public class GifPagerActivity extends Activity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        setContentView(pager);
        // The cast is unchecked; the extra must be an ArrayList of Photo.
        pager.setAdapter(new GifPagerAdapter(this, (ArrayList<Photo>) getIntent().getSerializableExtra("photosdata")));
    }
}
