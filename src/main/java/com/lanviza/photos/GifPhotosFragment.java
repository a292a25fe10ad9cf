/*
 * Shows every stored photo in a multi-select grid and reloads the list from the database each time
 * the fragment resumes. LoadPhotos fetches off the main thread behind a progress dialog, then
 * builds a fresh adapter on arrPhoto and binds it to the grid. Selected positions from the
 * adapter's action mode index into arrPhoto to delete photos by id, and the list is then loaded
 * again. Tapping a cell opens GifPagerActivity with the whole loaded list.
 */
package com.lanviza.photos;

import DBHelper.DAO;

import adapter.PhotoMultipleChoiceGridAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;

import java.util.ArrayList;

import model.Photo;

public class GifPhotosFragment extends Fragment implements PhotoMultipleChoiceGridAdapter.OnActionItemClickListener {
	
	private PhotoMultipleChoiceGridAdapter adapter;
	private DAO dao;
	private Bundle mSavedInstanceState;
	private GridView photo_grid;
	/**
	 * Each load replaces this list, and the delete and click handlers index it by grid position,
	 * so it must match the list the current adapter was built from.
	 */
	private ArrayList<Photo> arrPhoto = new ArrayList<Photo>();
	private GifPhotosFragment oPhotoFragment;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_grid, null);
        
        mSavedInstanceState = savedInstanceState;
        dao = new DAO(getActivity());
        photo_grid = (GridView)view.findViewById(R.id.photo_grid);
    	// LoadPhotos passes this to the adapter as its action-item listener.
    	oPhotoFragment = this;
        return view;
    }
	
	@Override
	public void onResume() {
	
		super.onResume();

        // This runs on every resume, not only on creation, so the grid is rebuilt from the
        // database whenever the fragment returns to the foreground.
        new LoadPhotos(mSavedInstanceState).execute();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        switch (item.getItemId()) {
        case android.R.id.home:
            getActivity().finish();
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
        // checkItems holds grid positions as longs, and each one is narrowed to an index into
        // arrPhoto, so position 2 deletes arrPhoto.get(2).getId(); all deletes run before the
        // reload replaces the list.
        if (item.getItemId() == R.id.action_delete_initial) {

            for(int i =0 ; i< checkItems.size() ; i++ )
            	dao.deletePhoto(arrPhoto.get(checkItems.get(i).intValue()).getId());
            
            new LoadPhotos(mSavedInstanceState).execute();
            // The reload is asynchronous, so the selection is cleared on the old adapter before
            // the new one exists.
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

	       progressDialog = ProgressDialog.show(getActivity(), "", "please wait", true);
	    }
	
	     @Override
	    protected Boolean doInBackground(Void... voids) {
	                          
	        try {
	        	// On failure the exception is only printed and arrPhoto keeps its previous
	        	// contents; true is returned either way, and onPostExecute ignores it.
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
	        
	        adapter = new PhotoMultipleChoiceGridAdapter(savedInstanceState, getActivity(),
						arrPhoto, oPhotoFragment, R.menu.original_initial_menu);

		adapter.setAdapterView(photo_grid);
		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Gson gS = new Gson();
				gS.toJson(arrPhoto.get(position));
				Intent intent = new Intent();
	            Bundle bundleObject = new Bundle();
                // The whole list goes under "photosdata", not just the tapped photo or its
                // position.
                bundleObject.putSerializable("photosdata", arrPhoto);    
                intent.putExtras(bundleObject);
		        intent.setClass(getActivity(), GifPagerActivity.class);
	            startActivity(intent);
			}
		});

	    }
	}
	
	
	
}
