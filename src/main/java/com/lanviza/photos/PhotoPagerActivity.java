/*
 * Shows the Photo list from the "photosdata" extra in a PhotoPagerAdapter pager and registers
 * itself as the adapter's callback. A press on a page plays that photo's MP4 from the LivePhotos
 * folder in the layout's VideoView, and the release stops and hides it.
 */
package com.lanviza.photos;

import adapter.PhotoPagerAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;

import model.Photo;

/**
 * Swipes through the photos of the "photosdata" list; holding a photo plays its MP4 over it.
 */
public class PhotoPagerActivity extends Activity implements PhotoPagerAdapter.PhotoRowAdapterCallback {

    private ArrayList<Photo> photos;
    private VideoView videoView;
    /**
     * The LivePhotos folder with a trailing separator, since getVideo holds only a file name.
     */
    private String path;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        path = Environment.getExternalStorageDirectory().toString() + File.separator + "LivePhotos" + File.separator;
        photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photosdata");
        videoView = (VideoView) findViewById(R.id.videoView);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, photos);
        adapter.setCallback(this);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
    }

    @Override
    public void itemPressed(View view, int position) {
        // position indexes the same list the adapter got, so the page at position 1 plays the
        // second photo's video.
        videoView.setVideoPath(path + photos.get(position).getVideo());
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
    }

    @Override
    public void itemReleased(View view, int position) {
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
    }
}
