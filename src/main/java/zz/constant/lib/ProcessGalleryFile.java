package zz.constant.lib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Makes a row's thumbnail in the background (a frame for a video, a scaled-down decode for a
 * photo) and, for a video, shows its length. Tasks for the same path and type are equal.
 */
public class ProcessGalleryFile extends AsyncTask<Void, Void, Bitmap> {
	private static final int THUMB_SIZE = 256;
	private ImageView thumb;
	private TextView duration;
	private String path;
	private MediaType type;
	private long durationMillis;

	public ProcessGalleryFile(ImageView thumb, TextView duration, String path, MediaType type) {
		this.thumb = thumb;
		this.duration = duration;
		this.path = path;
		this.type = type;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if(type == MediaType.VIDEO) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if(length != null)
					durationMillis = Long.parseLong(length);
				return retriever.getFrameAtTime();
			} catch (Exception ex) {
				// An unreadable video keeps the placeholder image.
				return null;
			} finally {
				try {
					retriever.release();
				} catch (Exception ex) {}
			}
		}
		// Reads the size first, then decodes at the largest power-of-two step that keeps both
		// sides at least THUMB_SIZE.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while(options.outWidth / (options.inSampleSize * 2) >= THUMB_SIZE
				&& options.outHeight / (options.inSampleSize * 2) >= THUMB_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(bitmap != null)
			thumb.setImageBitmap(bitmap);
		if(type == MediaType.VIDEO) {
			duration.setText(String.format("%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(durationMillis),
					TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60,
					TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60));
			duration.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof ProcessGalleryFile))
			return false;
		ProcessGalleryFile other = (ProcessGalleryFile) o;
		return Objects.equals(path, other.path) && type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, type);
	}
}
