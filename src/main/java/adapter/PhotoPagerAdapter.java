/*
 * Pages through a list of Photo records, each page showing the full photo file from the LivePhotos
 * folder through Picasso. A touch listener on every page's image reports a press on ACTION_DOWN to
 * the callback. It reports a release on ACTION_UP or ACTION_CANCEL, passing the page view and its
 * position. setCallback must be called before any page is touched, since the listener calls the
 * callback without a null check.
 */
package adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanviza.photos.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import model.Photo;

public class PhotoPagerAdapter extends PagerAdapter {

	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<Photo> ImageArrayList;
	private String path;
	private long mLastClickTime;

	private PhotoRowAdapterCallback callback;

	public PhotoPagerAdapter(Context context, ArrayList<Photo> photos) {
		mContext = context;
		ImageArrayList = photos;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// photos path folder
		path = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "LivePhotos" + File.separator;

	}

	@Override
	public int getCount() {
		return ImageArrayList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The cast here and in destroyItem needs the row_photo_pager root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// row item
		final View itemView = mLayoutInflater.inflate(R.layout.row_photo_pager,
				container, false);

		// imageview
		final ImageView imageView = (ImageView) itemView
				.findViewById(R.id.PhotoImageView);
		// noPlaceholder sets no drawable while the file loads. The request is tagged with the
		// context so it can be paused or cancelled by that tag.
		Photo item = ImageArrayList.get(position);
		// set Image
		Picasso.with(mContext).load(new File(path + item.getPath()))
				.noPlaceholder().tag(mContext).into(imageView);
		container.addView(itemView);

		// make it possible to get view
		itemView.setTag("myview" + position);

		// to know if i clicked image
		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean result = false;
				Log.d("event", event.getAction() + "");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Consuming ACTION_DOWN is what makes the later UP or CANCEL of the same
					// gesture come to this listener, so each press is normally followed by a
					// release.
					callback.itemPressed(itemView, position);
					return true;

				case MotionEvent.ACTION_UP:
				// the pager took the gesture over (a swipe): released too
				case MotionEvent.ACTION_CANCEL:
					callback.itemReleased(itemView, position);
					return true;

				}

				// Any other action, such as move, is not consumed and reaches no callback.
				return result;
			}
		});

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}

	// adapter callback
	public interface PhotoRowAdapterCallback {
		void itemReleased(View view, int position);

		void itemPressed(View view, int position);
	}

	public void setCallback(PhotoRowAdapterCallback _callback) {
		callback = _callback;
	}

}
