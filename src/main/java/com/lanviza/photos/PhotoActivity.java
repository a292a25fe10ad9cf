/*
 * Decodes the Photo from the "photoObject" JSON extra, and Picasso loads its JPEG from the
 * LivePhotos folder of external storage into a full-screen ImageView.
 */
package com.lanviza.photos;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;

import model.Photo;

/**
 * Shows one photo's JPEG; the photo comes as JSON in the "photoObject" extra.
 */
public class PhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);

        Photo photo = new Gson().fromJson(getIntent().getStringExtra("photoObject"), Photo.class);
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + "LivePhotos" + File.separator;
        // The activity is the request's tag, so the load can be paused or cancelled by it;
        // noPlaceholder leaves the view empty until the image arrives.
        Picasso.with(this).load(new File(path + photo.getPath())).noPlaceholder().tag(this).into(imageView);
    }
}
