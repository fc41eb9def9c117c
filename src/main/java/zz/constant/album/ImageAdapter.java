/*
 * Fills each list row from a MediaObject, showing its title, file size, last-modified date and
 * time, and a thumbnail that starts as a placeholder. While the first-time flag is set, getView
 * starts a ProcessGalleryFile task for the row and records it in a shared set, so an equal task is
 * not started twice. Once the flag is cleared, each getView cancels and forgets every recorded
 * task and hides the duration view. setItems sorts the list before handing it to the base adapter.
 */
package zz.constant.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravik.video.edit.video.cutter.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import zz.constant.gallery.MediaObject;
import zz.constant.lib.ProcessGalleryFile;

public class ImageAdapter extends CommonAdapter<MediaObject> {
	private static final String TAG = ImageAdapter.class.getSimpleName();
	private Context mContext;
private Set<ProcessGalleryFile> tasks;
	public static String d = "v";
	public static String filePath;

	/**
	 * Chooses in getView between starting thumbnail tasks and cancelling them. The constructor
	 * sets it to true.
	 */
	private boolean isFirstTime;

	public ImageAdapter(Context context) {
		mContext = context;
		isFirstTime = true;
		tasks = new HashSet<ProcessGalleryFile>();
	}

	public void setFirstTime(boolean firstTime) {
		this.isFirstTime = firstTime;
	}

	public static class ViewHolder {
		public int position;
		public ImageView imgThumb;
		public TextView videoDuration;
		public TextView time;
		public TextView size;
		public ViewHolder() {
		}

		public TextView date;
		public TextView titles;
		public MediaObject object;
	}

	@SuppressLint({"SimpleDateFormat", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if(v == null) {
			LayoutInflater inflater;
			inflater = (LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			holder.position = position;

			v = inflater.inflate(R.layout.video_item1, null);

			holder.imgThumb = v.findViewById(R.id.textView_12);
			holder.videoDuration = v.findViewById(R.id.textViewItem_2);
			holder.titles = v.findViewById(R.id.textViewItem_1);
			holder.date = v.findViewById(R.id.textViewItem_4);
			holder.size = v.findViewById(R.id.textViewItem_3);
			holder.time = v.findViewById(R.id.textViewItem_5);

		}else{
			holder = (ViewHolder)v.getTag();
		}

		// A recycled row still shows the previous item's thumbnail, so it is reset before any new
		// task runs.
		holder.imgThumb.setImageResource(R.drawable.ic_empty);
		holder.object = getItem(position);

		v.setTag(holder);

		holder.titles.setText(""+holder.object.getTitle());
		File videoPath = new File(holder.object.getPath());
		holder.size.setText(readableFileSize(videoPath.length()));
		holder.time.setText(timeconvert(holder.object.getMediaTakenDateMillis()));
		Date myDate = new Date(videoPath.lastModified());
		String dates = new SimpleDateFormat("MMMM dd, yyyy").format(myDate);
		String times = new SimpleDateFormat("hh:mm aaa").format(myDate);
		holder.time.setText(times);
		holder.date.setText(dates);
		if(this.isFirstTime){

			ProcessGalleryFile task = new ProcessGalleryFile(holder.imgThumb, holder.videoDuration, holder.object.getPath(), holder.object.getMediaType());
			if(tasks==null){
				tasks = new HashSet<ProcessGalleryFile>();
			}
			// Duplicates are judged by ProcessGalleryFile equality. A task is added only after
			// execute returns, so a start that throws is not recorded.
			if(!tasks.contains(task)){
				try{
					task.execute();
					tasks.add(task);
				}catch (Exception ex){}
			}
		}else{
			try{
				cancelAll();
			}catch (Exception ex){}
			holder.videoDuration.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	@Override
	public void setItems(List<MediaObject> objects) {
		if(objects != null)
			Collections.sort(objects);
		super.setItems(objects);
	}

public void cancelAll() throws Exception{
	// Removing through the iterator lets the set be emptied while it is walked, without a
	// ConcurrentModificationException.
	Iterator<ProcessGalleryFile> iterator = tasks.iterator();
	while(iterator.hasNext()){
		iterator.next().cancel(true);
		iterator.remove();
	}
}

	public static String readableFileSize(long size) {
		// Zero or negative sizes return a bare "0" with no unit.
		if(size <= 0) return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// Counts whole powers of 1024. For example, 1536 gives log ratio 1.057, which truncates to
		// 1, and 1536/1024 formats as "1.5 KB".
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];

	}

	@SuppressLint({"NewApi", "DefaultLocale"})
	public String timeconvert(long time) {

		// Hours wrap modulo 24, so whole days are dropped. For example, 3725000 ms gives 01:02:05.
		return String.format("%02d:%02d:%02d", (int) TimeUnit.MILLISECONDS.toHours(time) % 24,
				(int) TimeUnit.MILLISECONDS.toMinutes(time) % 60,
				(int) TimeUnit.MILLISECONDS.toSeconds(time) % 60);
	}
}
