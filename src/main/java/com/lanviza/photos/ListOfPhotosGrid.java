/*
 * Shows every stored photo in a multi-select grid, reloading from the database on each resume.
 * LoadPhotos fetches the list on a background thread behind a progress dialog, then replaces
 * arrPhoto and binds a new adapter to the grid, with this activity as the listener for its action
 * items. Choosing delete in the adapter's action mode removes the selected photos by id and
 * reloads. Tapping a cell serializes that photo to JSON and opens PhotoActivity.
 */
package com.lanviza.photos;

import DBHelper.DAO;

import adapter.PhotoMultipleChoiceGridAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;

import java.util.ArrayList;

import model.Photo;

public class ListOfPhotosGrid extends ActionBarActivity implements PhotoMultipleChoiceGridAdapter.OnActionItemClickListener {
	
	private PhotoMultipleChoiceGridAdapter adapter;
	private DAO dao;
	private Bundle mSavedInstanceState;
	private GridView photo_grid;
	private ArrayList<Photo> arrPhoto = new ArrayList<Photo>();
	private ListOfPhotosGrid oPhotoGrid;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_grid);
		// Kept so every reload passes the same restore state to the new adapter.
		mSavedInstanceState = savedInstanceState;
        dao = new DAO(this);
        photo_grid = (GridView)findViewById(R.id.photo_grid);
        // Turns on the up arrow, which onOptionsItemSelected handles by finishing this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    	oPhotoGrid = this;
       
	}
	
	
	@Override
	public void onResume() {
	
		super.onResume();

        // Reloading here rather than in onCreate means the grid is rebuilt each time the activity
        // comes back to the foreground.
        new LoadPhotos(mSavedInstanceState).execute();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


	@Override
	public void onActionItemClick(final ActionMode mode, final MenuItem item,
			final ArrayList<Long> checkItems) {
        if (item.getItemId() == R.id.action_delete_initial) {

            // Each checked position indexes the arrPhoto the adapter was built from, so position 3
            // deletes arrPhoto.get(3).getId(); this must finish before the reload swaps the list.
            for(int i =0 ; i< checkItems.size() ; i++ )
            	dao.deletePhoto(arrPhoto.get(checkItems.get(i).intValue()).getId());
            
            new LoadPhotos(mSavedInstanceState).execute();
            // The new load has only been started here, so the selection is cleared on the adapter
            // that is still showing.
            adapter.discardSelectedItems();
        }
	
	}

	private class LoadPhotos extends AsyncTask<Void, String, Boolean> {
	
		ProgressDialog progressDialog;
		Bundle savedInstanceState;
		LoadPhotos(Bundle _savedInstanceState)
		{
			savedInstanceState = _savedInstanceState;
		}
	     
		@Override
	    protected void onPreExecute() {

	       progressDialog = ProgressDialog.show(ListOfPhotosGrid.this, "", "please wait", true);
	    }
	
	     @Override
	    protected Boolean doInBackground(Void... voids) {
	                          
	        try {
	        	// If the query throws, the old list stays and the task still returns true; the
	        	// result is not checked afterward.
	        	arrPhoto = dao.getPhotos();
	        	
	        } catch (Exception ex) {
	        	ex.printStackTrace();
	        }
	        return true;
	        
	    }
	     
	    @Override
	    protected void onPostExecute(Boolean result) {
	    
	        if(progressDialog!=null && progressDialog.isShowing())
	        		progressDialog.dismiss();
	        
	        // A new adapter is built on every load instead of updating the old one.
	        adapter = new PhotoMultipleChoiceGridAdapter(savedInstanceState, ListOfPhotosGrid.this,
						arrPhoto, oPhotoGrid, R.menu.original_initial_menu);

		adapter.setAdapterView(photo_grid);
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Gson gS = new Gson();
				// Only the tapped photo is converted with Gson, and PhotoActivity receives it as
				// the string extra "photoObject".
				String photoObject = gS.toJson(arrPhoto.get(position));
				Intent intent = new Intent();
	            Bundle bundleObject = new Bundle(); 
	            intent.putExtra("photoObject", photoObject); 
                intent.putExtras(bundleObject);
		        intent.setClass(ListOfPhotosGrid.this, PhotoActivity.class);
	            startActivity(intent);
			}
		});

	    }
	}
	
	
	
}
