/*
 * Shows every saved photo from the database in a multiple-choice grid and reloads the list each
 * time the fragment resumes. LoadPhotos reads the rows in the background behind a progress dialog,
 * then builds a new adapter over them. The delete action removes the selected rows by id and
 * reloads. Tapping a cell opens PhotoPagerActivity with the whole list.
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

public class OriginalPhotosFragment extends Fragment implements PhotoMultipleChoiceGridAdapter.OnActionItemClickListener {

    private GridView photo_grid;
    private DAO dao;
    /**
     * Replaced on each load, and indexed by grid position in both the delete and tap handlers, so
     * it must match the adapter that is showing.
     */
    private ArrayList<Photo> arrPhoto = new ArrayList<Photo>();
    private PhotoMultipleChoiceGridAdapter adapter;
    /**
     * Kept so that LoadPhotos can pass this fragment to the adapter as the listener for action
     * items.
     */
    private OriginalPhotosFragment oPhotoFragment;
    private Bundle mSavedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.photo_grid, null);
        mSavedInstanceState = savedInstanceState;
        dao = new DAO(getActivity());

        photo_grid = (GridView) view.findViewById(R.id.photo_grid);

        oPhotoFragment = this;

        return view;
    }

    /**
     * Reloading on every resume picks up photos taken or deleted since the grid was last shown.
     */
    @Override public void onResume() {
        super.onResume();
        new LoadPhotos(mSavedInstanceState).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value;

        // The home button finishes the host activity instead of moving back inside it.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return_value = true;
        } else {
            return_value = super.onOptionsItemSelected(item);
        }
        return return_value;
    }


    @Override
    public void onActionItemClick(final ActionMode mode, final MenuItem menuItem, ArrayList<Long> checkItems) {
        if (menuItem.getItemId() == R.id.action_delete_initial) {
            // checkItems holds grid positions, so each one is turned into an index into the
            // current arrPhoto to find the row id to delete.
            for (int i = 0; i < checkItems.size(); i++) {
                dao.deletePhoto(arrPhoto.get(checkItems.get(i).intValue()).getId());
            }
            // The reload runs in the background, while discarding the selection happens straight
            // away.
            new LoadPhotos(mSavedInstanceState).execute();
            adapter.discardSelectedItems();
        }
    }

    private class LoadPhotos extends AsyncTask<Void, String, Boolean> {

        ProgressDialog progressDialog;
        Bundle savedInstanceState;

        LoadPhotos(Bundle _savedInstanceState) {
            this.savedInstanceState = _savedInstanceState;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "please wait", true);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // On failure the previous list is kept, and true is returned in either case.
                arrPhoto = dao.getPhotos();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A new adapter is built on every load, given the saved state and the menu that holds
            // the delete action.
            adapter = new PhotoMultipleChoiceGridAdapter(savedInstanceState, getActivity(), arrPhoto, oPhotoFragment, R.menu.original_initial_menu);

            adapter.setAdapterView(photo_grid);

            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {

                    Gson gS = new Gson();
                    gS.toJson(arrPhoto.get(position));

                    Intent intent = new Intent();
                    Bundle bundleObject = new Bundle();
                    // The whole list is put into the extras under "photosdata", so the pager gets
                    // the same list the grid shows.
                    bundleObject.putSerializable("photosdata", arrPhoto);
                    intent.putExtras(bundleObject);
                    intent.setClass(getActivity(), PhotoPagerActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}
