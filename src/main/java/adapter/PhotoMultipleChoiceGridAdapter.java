/*
 * Backs a grid of photo thumbnails whose items can be checked through the multi-choice base class.
 * Each cell loads its photo file from the LivePhotos folder with Picasso. When the selection
 * action mode starts, it inflates the menu id given to the constructor. Each menu click passes the
 * checked item ids on to the registered listener; these ids equal positions because getItemId
 * returns the position. The saved state bundle is handed to the base class.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.manuelpeinado.multichoiceadapter.MultiChoiceBaseAdapter;
import com.lanviza.photos.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import model.Photo;

public class PhotoMultipleChoiceGridAdapter extends MultiChoiceBaseAdapter {

	// Class Members
	private Activity context;
	private static LayoutInflater inflater = null;
	private ArrayList<Photo> ImageArrayList;
	private String path;
	private OnActionItemClickListener onActionItemClickListener;
	private int myMenu;

	// constructor
	public PhotoMultipleChoiceGridAdapter(Bundle savedInstanceState,
			Activity activity, ArrayList<Photo> photos,
			OnActionItemClickListener _onActionItemClickListener, int _myMenu) {
		super(savedInstanceState);
		context = activity;
		ImageArrayList = photos;
		// set menu id
		myMenu = _myMenu;
		// layout inflater
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// photos path folder
		path = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "LivePhotos" + File.separator;
		onActionItemClickListener = _onActionItemClickListener;
	}

	// return array list count
	@Override
	public int getCount() {
		return ImageArrayList.size();
	}

	// return array list item at specific position
	@Override
	public Photo getItem(int position) {
		return ImageArrayList.get(position);
	}

	// return array list item id at specific position
	@Override
	public long getItemId(int position) {
		return position;
	}

	// return array list of checked items
	public ArrayList<Long> getItemsChecked() {
		// A new list is built from the base class's checked set, so callers get a list of their
		// own.
		return new ArrayList<Long>(getCheckedItems());
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	// create action mode
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// A menu id of 0 means no menu is inflated, yet returning true still starts the action
		// mode.
		if (myMenu != 0) {
			MenuInflater inflater = mode.getMenuInflater();
			// Inflate menu
			inflater.inflate(myMenu, menu);
		}
		return true;
	}

	// pass action item click
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (onActionItemClickListener != null) {
			ArrayList<Long> positions = new ArrayList<Long>(getCheckedItems());
			onActionItemClickListener
					.onActionItemClick(mode, item, positions);
		}
		// The listener receives the mode itself, so it can end the selection; discardSelectedItems
		// does the same from outside.
		return false;
	}

	public interface OnActionItemClickListener {
		void onActionItemClick(ActionMode mode, MenuItem item,
				ArrayList<Long> positions);
	}

	// finish action mode to discard changes
	public void discardSelectedItems() {
		finishActionMode();
	}

	// get view
	@Override
	public View getViewImpl(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			int layout = R.layout.row_multiple_grid;
			view = LayoutInflater.from(context).inflate(layout,
					parent, false);
		} else {
			view = convertView;
		}

		// The cast requires row_multiple_grid to have an ImageView as its root.
		ImageView imageView = (ImageView) view;
		// Picasso decodes the file to 100 by 100 pixels and crops the centre to fill. It shows the
		// icon drawable until the file loads and tags the request with the activity, so requests
		// can be paused or cancelled by that tag.
		Photo item = ImageArrayList.get(position);
		// set Image
		Picasso.with(context).load(new File(path + item.getPath()))
				.placeholder(R.drawable.icon).centerCrop().resize(100, 100)
				.tag(context).into(imageView);
		return imageView;
	}

	public void setonActionItemClickListener(
			OnActionItemClickListener _onActionItemClickListener) {
		onActionItemClickListener = _onActionItemClickListener;
	}

}
