/*
 * Fills album rows from the GalleryPhotoAlbum items held by the CommonAdapter base. getView
 * inflates album_item when no recycled row is given, then writes the bucket name and the total
 * count into its two text views.
 */
package zz.constant.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravik.video.edit.video.cutter.R;

import zz.constant.gallery.GalleryPhotoAlbum;

/**
 * One row per album: its name and how many items it holds.
 */
public class GalleryAlbumAdapter extends CommonAdapter<GalleryPhotoAlbum> {
	/**
	 * Used only to get the layout inflater.
	 */
	private Context mContext;

	public GalleryAlbumAdapter(Context context) {
		mContext = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.album_item, null);
		}
		GalleryPhotoAlbum album = getItem(position);
		((TextView)v.findViewById(R.id.textViewAlbumName)).setText(album.getBucketName());
		((TextView)v.findViewById(R.id.textViewAlbumCount)).setText(String.valueOf(album.getTotalCount()));
		return v;
	}
}
