/*
 * Pages through a list of Photo records, one animated GIF per page. instantiateItem inflates a
 * page, looks up the photo at that position and starts a LoadGifAsyncTask with a file path built
 * from the LivePhotos folder and the photo's gif name. The task reads the whole file off the main
 * thread. Back on the main thread it hands the bytes to the page's GifMovieView, shows that view
 * and hides the progress bar. The list is kept by reference, not copied in the constructor.
 */
package adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanviza.photos.R;

import custom.GifMovieView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import model.Photo;

public class GifPagerAdapter extends PagerAdapter {

	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<Photo> ImageArrayList;
	String path;
	String pathGif;
	

	public GifPagerAdapter(Context context, ArrayList<Photo> photos) {
		mContext = context;
		ImageArrayList = photos;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// photos path folder
		path = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "LivePhotos" + File.separator;
		pathGif = path;
	}

	@Override
	public int getCount() {
		return ImageArrayList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the inflated page root; the cast here and in
		// destroyItem needs that root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// row item
		final View itemView = mLayoutInflater.inflate(R.layout.row_gif_pager,
				container, false);

		// GifMovieView
		GifMovieView gif = (GifMovieView) itemView
				.findViewById(R.id.GifImageView);
		final ProgressBar GifprogressBar = (ProgressBar) itemView
				.findViewById(R.id.GifprogressBar);

		Photo item = ImageArrayList.get(position);
		// set Image
		try {
			// The path goes to the constructor and execute gets no arguments, so doInBackground
			// ignores its params; a gif name of a.gif gives <external storage>/LivePhotos/a.gif.
			new LoadGifAsyncTask(gif, GifprogressBar, pathGif + item.getGif())
					.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		container.addView(itemView);

		// make it possible to get view
		itemView.setTag("myview" + position);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}

	// ============================================================================================================================
	// background thread to load image
	private class LoadGifAsyncTask extends AsyncTask<String, Void, byte[]> {
		private String myPath;
		private GifMovieView gifMovie;
		private ProgressBar gifprogressBar;

		LoadGifAsyncTask(GifMovieView _gifMovie, ProgressBar _gifprogressBar,
				String _path) {
			gifMovie = _gifMovie;
			gifprogressBar = _gifprogressBar;
			myPath = _path;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] byteOfArray = null;
			// The whole file goes into memory before decoding, read in 1024-byte chunks; the
			// stream is closed on every path.
			try (InputStream is = new FileInputStream(new File(myPath))) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int bytesRead; 
				while ((bytesRead = is.read(b)) != -1) {
					bos.write(b, 0, bytesRead);
				}
				byteOfArray = bos.toByteArray();
				return byteOfArray;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception; the result is null unless the bytes were already
			// collected when it was thrown.
			return byteOfArray;
		}

		@Override
		protected void onPostExecute(byte[] byteOfArray) {
			// On a failed read the GIF view is left untouched and the progress bar keeps showing.
			if (byteOfArray != null) {
				gifMovie.setMovieInputStream(byteOfArray); // set image
				gifMovie.setVisibility(View.VISIBLE); // set visibility
				gifprogressBar.setVisibility(View.GONE); // hide progress
			}
		}
	}
}
