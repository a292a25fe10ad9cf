package custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF: the bytes are decoded with android.graphics.Movie and the running frame
 * is drawn, scaled to fit and centred, for as long as the view is shown.
 */
public class GifMovieView extends View {

	private Movie movie;
	private long movieStart;

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieInputStream(byte[] data) {
		movie = Movie.decodeByteArray(data, 0, data.length);
		// 0 means not yet started, so the new movie plays from its first frame at the next draw.
		movieStart = 0;
		// The measured size follows the movie's size.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Zero sizes would divide by zero in the scale below.
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Loops. For example, duration 1000 ms and 2500 ms elapsed gives frame time 500. Duration
		// 0 stays on the first frame.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		// Fits inside the view. For example, 200x100 for a 22x10 movie gives min(9.09, 10) = 9.09.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.scale(scale, scale);
		// Offsets are in scaled units, so the frame is centred in the view.
		movie.draw(canvas, (getWidth() / scale - movie.width()) / 2, (getHeight() / scale - movie.height()) / 2);
		// Redraws at once, which keeps the animation running while shown.
		invalidate();
	}
}
