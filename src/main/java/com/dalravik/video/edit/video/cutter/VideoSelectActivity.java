/*
 * Queries MediaStore for music rows whose path starts with the saved audio folder, builds
 * VideoItem objects on a worker thread in LoadAudioTask and binds them into a ListView through
 * AudioAdapter. onCreate sets up the ads, then either starts the task at once (below Android M, or
 * when the permission is already held) or requests READ_EXTERNAL_STORAGE. In that case
 * onRequestPermissionsResult starts the task or finishes the activity. A row click passes the
 * chosen path to the next screen through MixerApplication static fields rather than intent extras.
 * Static helpers format sizes and durations for the rows and keep MediaStore in step when a file
 * is renamed.
 */
package com.dalravik.video.edit.video.cutter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Lists MediaStore audio rows under MixerApplication.savedfolderPathAudio, newest first, and opens the
 * chosen one in AudioPreviewActivity.
 */
public class VideoSelectActivity extends Activity
{
	public static String tag = "d";
	/**
	 * The shown code only reads its size and clears it; onBackPressed uses the size to decide what
	 * back does.
	 */
	private ArrayList<Integer> selectedItems;
	/**
	 * Replaced with a fresh list in onPreExecute, filled in doInBackground and then passed by
	 * reference to the adapter, so the adapter sees any later change to it.
	 */
	private ArrayList<VideoItem> audioItems;
	/**
	 * Stays null until the first onPostExecute runs.
	 */
	private AudioAdapter audioAdapter;
	private ListView listView;
	/**
	 * Request code of the storage permission request, answered in onRequestPermissionsResult.
	 */
	final int permissionRequestCode = 100;
	private InterstitialAd mInterstitialAd;
	private NativeExpressAdView mNativeExpressAdView;

	public VideoSelectActivity()
	{
		selectedItems = new ArrayList<Integer>();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		// A case label can use this field because it is a final int set from a constant, which
		// makes it a constant variable in Java.
		case permissionRequestCode:
		{
			// An empty grantResults array means the request was interrupted; that counts as a
			// denial and closes the screen.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				new LoadAudioTask().execute();
			}
			else
			{
				finish();
			}
			return;
		}
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker, so
	 * audioItems is created before the fill and read only after it; the String result is always
	 * null and unused.
	 */
	public class LoadAudioTask extends AsyncTask<String, Void, String>

	{
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String[] params)
		{
			try
			{
				// Matches rows flagged as music whose _data path starts with the saved folder; the
				// trailing % makes this a prefix match, so files in subfolders match too.
				final String selection = "is_music !=0 AND _data LIKE '"
						+ MixerApplication.savedfolderPathAudio + "%'";
				final Context activityContext = VideoSelectActivity.this;
				final String[] projection = new String[] { MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.MIME_TYPE,
						MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.SIZE };

				// DATE_ADDED DESC puts the newest rows first, and that is the order the adapter
				// shows.
				final Cursor cursor = getContentResolver().query(
						android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, selection, null,
						MediaStore.Audio.Media.DATE_ADDED + " DESC");

				// If query returns null, the next call throws; the catch below absorbs it and
				// leaves audioItems empty.
				assert cursor != null;
				if (cursor.moveToFirst())
				{
					do
					{
						// Each VideoItem is built from the cursor's current row; moveToNext
						// returns false after the last row and ends the loop.
						audioItems.add(new VideoItem(cursor, activityContext));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			// A new list on each run, so running the task again does not duplicate rows.
			audioItems = new ArrayList<>();
			try
			{
				progressDialog = new ProgressDialog(VideoSelectActivity.this);
				progressDialog.setMessage("Loading Videos...");
				// Not cancelable, so the user waits until onPostExecute dismisses the dialog.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				progressDialog.cancel();
				// A new adapter is attached after every load; it wraps audioItems itself, not a
				// copy.
				audioAdapter = new AudioAdapter(VideoSelectActivity.this, audioItems);
				listView.setAdapter(audioAdapter);
				audioAdapter.notifyDataSetChanged();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_video_select);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				loadInterstitial();
			}
		});
		loadInterstitial();
		// Both branches request the same native ad; without a network the container is only
		// collapsed to zero height.
		if (MixerApplication.isNetworkAvailable(getApplicationContext()))
		{
			RelativeLayout adContainer = findViewById(R.id.adView);
			mNativeExpressAdView = new NativeExpressAdView(this);
			mNativeExpressAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, MixerApplication.native_height));
			mNativeExpressAdView.setAdUnitId(getResources().getString(R.string.native_ad_unit_id_medium));
			final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adContainer.addView(mNativeExpressAdView);
			mNativeExpressAdView
			.loadAd(adRequestBuilder.tagForChildDirectedTreatment(true).build());
		}
		else
		{
			RelativeLayout adContainer = findViewById(R.id.adView);
			mNativeExpressAdView = new NativeExpressAdView(this);
			mNativeExpressAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, MixerApplication.native_height));
			mNativeExpressAdView.setAdUnitId(getResources().getString(R.string.native_ad_unit_id_medium));
			final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adContainer.addView(mNativeExpressAdView);
			mNativeExpressAdView.loadAd(adRequestBuilder.tagForChildDirectedTreatment(true).build());
			adContainer.getLayoutParams().height = 0;
		}
		listView = findViewById(R.id.listView1);
		// Runtime permission checks apply from Android M; on earlier versions
		// READ_EXTERNAL_STORAGE is granted at install, so the task starts right away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(
					VideoSelectActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				// Both branches make the same request, and no rationale is shown first.
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						VideoSelectActivity.this,
						Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					ActivityCompat.requestPermissions(VideoSelectActivity.this,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
							permissionRequestCode);
				}
				else
				{
					ActivityCompat.requestPermissions(VideoSelectActivity.this,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
							permissionRequestCode);
				}
			}
			else
			{
				new LoadAudioTask().execute();
			}
		}
		else
		{
			new LoadAudioTask().execute();
		}
		ImageView backButton = findViewById(R.id.imageViewPrevious);
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent splashIntent = new Intent(VideoSelectActivity.this, SplashActivity.class);
				VideoSelectActivity.this.startActivity(splashIntent);
				VideoSelectActivity.this.finish();
			}
		});

	}

	/**
	 * Keeps the list passed in without copying it, so clear also empties the activity's
	 * audioItems.
	 */
	public class AudioAdapter extends BaseAdapter
	{
		RelativeLayout rootLayout;
		private ArrayList<VideoItem> items;
		private Context context;

		public AudioAdapter(Context context, ArrayList<VideoItem> audioList)
		{
			this.context = context;
			items = audioList;

		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		public void clear()
		{

			items.clear();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position serves as the id, so ids are stable only while the list order stays
			// the same.
			return position;
		}

		@SuppressLint({ "SimpleDateFormat", "InflateParams" }) @Override
		public View getView(final int position, View view, ViewGroup viewGroup)

		{
			// The holder caches a row's child views through setTag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder holder;

			if (view == null)
			{

				holder = new ViewHolder();
				@SuppressLint("InflateParams")
				LayoutInflater
						inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view =

				inflater.inflate(R.layout.video_item3, null);
				holder.titleText = view.findViewById(R.id.textViewItem_1);
				holder.durationText = view.findViewById(R.id.textViewItem_2);
				holder.dateText = view.findViewById(R.id.textViewItem_4);
				holder.sizeText = view.findViewById(R.id.textViewItem_3);
				holder.timeText = view.findViewById(R.id.textViewItem_5);
				holder.iconImage = view
						.findViewById(R.id.textView_12);
				holder.itemLayout = view
						.findViewById(R.id.relativeLayoutItem);
				// Overwritten on every inflation, so it holds only the most recently inflated row.
				rootLayout = (RelativeLayout) view;
				view.setTag(holder);

			}
			else
			{

				holder = (ViewHolder) view.getTag();
			}

			// The cast is valid because getItem returns an element of the VideoItem list.
			VideoItem item = (VideoItem) getItem(position);
			holder.titleText.setText(item.getTitle());
			// The result of this split is discarded; the row title comes from getTitle.
			item.getPath().substring(item.getPath().lastIndexOf("/") + 1)
					.split("\\.(?=[^\\.]+$)");
			holder.titleText.setText(item.getTitle());

			// Date and time come from the file's last-modified time on disk, not from the
			// MediaStore row; a missing file returns 0, which formats as the start of the epoch in
			// the device's time zone.
			File file = new File(item.getPath());
			Date modifiedDate = new Date(file.lastModified());
			DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
			String day = dateFormat.format(modifiedDate);
			DateFormat timeFormat;
			// hh is a 12-hour clock and aaa adds the AM/PM marker.
			timeFormat = new SimpleDateFormat("hh:mm aaa");
			String time = timeFormat.format(modifiedDate);
			timeFormat.format(modifiedDate);

			// Size comes from the MediaStore row, while date and time come from the file itself.
			holder.sizeText.setText(formatFileSize(item.getSize()));

			String duration = calculateTime(item.getDuration());

			holder.titleText.setText(item.getTitle());
			holder.dateText.setText(day);
			holder.timeText.setText(time);
			holder.durationText.setText(duration);

			// A new ListClick is set on each bind, so a recycled row carries the position it shows
			// now.
			holder.itemLayout.setOnClickListener(new ListClick(position));

			return view;

		}

		/**
		 * Holds the position at bind time and looks up items only when clicked.
		 */
		class ListClick implements View.OnClickListener
		{
			final int rowPosition;

			ListClick(int position)
			{
				rowPosition = position;
			}

			@Override
			public void onClick(View view)
			{

				VideoItem item = items.get(rowPosition);
				MixerApplication.currentAudioPath =item.getPath();
				MixerApplication.openedFromSavedAudio = true;
				Intent intent = new Intent(VideoSelectActivity.this,
						AudioPreviewActivity.class);
				// setFlags and addFlags both set FLAG_ACTIVITY_CLEAR_TOP; if an
				// AudioPreviewActivity is already in the task, the activities above it are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				showInterstitial();
			}

		}

	}

	/**
	 * Picks the largest 1024-based unit not above the size. For example, 1536 gives unitIndex 1 and
	 * "1.5 KB", and 1023 gives "1,023 B". Zero or negative sizes give "0".
	 */
	public static String formatFileSize(long size)
	{
		if (size <= 0)
			return "0";
		final String[] unit = new String[] { "B", "KB", "MB", "GB", "TB" };
		// This is the base-1024 logarithm, truncated toward zero. For example, 5,242,880 gives
		// 6.72 / 3.01 ≈ 2.23, so unitIndex 2, then 5,242,880 / 1,048,576 = 5, shown as "5 MB".
		int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
		// The pattern keeps at most one decimal and groups thousands with the default locale's
		// separators.
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, unitIndex))
				+ " " + unit[unitIndex];
	}

	/**
	 * Cached child views of one inflated row, stored as that row's tag.
	 */
	class ViewHolder
	{
		int importFlag;
		TextView dateText;
		TextView durationText;
		TextView txt3;
		TextView sizeText;
		TextView timeText;
		TextView titleText;
		RelativeLayout itemLayout;
		ImageView iconImage;

	}

	@Override
	@SuppressLint("NewApi") public void onBackPressed()
	{
		// selectedItems works as a selection set. With nothing selected, back returns to
		// SplashActivity; otherwise it only clears the selection and refreshes the list.
		if (selectedItems.size() == 0)
		{
			Intent i = new Intent(VideoSelectActivity.this,
					SplashActivity.class);
			startActivity(i);
			finish();
			super.onBackPressed();
		}
		else
		{
			selectedItems.clear();
			audioAdapter.notifyDataSetChanged();
			// invalidateOptionsMenu exists only from Honeycomb, so the call is guarded by version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Changes MediaStore only when File.renameTo reports success: the old path's row is deleted
	 * and a scan of the new path is requested. On failure it returns false and changes nothing.
	 */
	public static boolean renameFile(Context context, File from, File to)
	{
		boolean renamed = false;
		if (from.renameTo(to))
		{
			removeSong(context, from);
			addSong(context, to);
			renamed = true;
		}
		return renamed;
	}

	/**
	 * Asks the media scanner, by broadcast, to scan one file; the new row appears asynchronously,
	 * not when this method returns.
	 */
	public static void addSong(Context context, File file)
	{
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		context.sendBroadcast(intent);
	}

	/**
	 * Deletes audio rows whose _data equals the file's absolute path, passed as a bound argument.
	 */
	private static void removeSong(Context context, File file)
	{
		ContentResolver resolver = context.getContentResolver();
		final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		final String where = "_data=?";
		final String args[] = new String[] { file.getAbsolutePath() };
		resolver.delete(uri, where, args);
	}

	/**
	 * Each unit is taken modulo the next larger one. For 3,725,000 ms: hours 1, minutes 62 % 60 =
	 * 2, seconds 3725 % 60 = 5, giving "01:02:05". Hours wrap at 24, so whole days are dropped.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" }) public String calculateTime(long milliseconds)
	{
		// Convert total duration into time
		int hours = (int) (TimeUnit.MILLISECONDS.toHours(milliseconds) % TimeUnit.DAYS
				.toHours(1));
		int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS
				.toMinutes(1));
		int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES
				.toSeconds(1));
		return String.format("%02d:%02d:%02d", hours, minutes,
				seconds);
	}

	private void showInterstitial() 
	{
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) 
		{
			mInterstitialAd.show();
		} 
		else 
		{
			loadInterstitial();
		}
	}

	/**
	 * Reads mInterstitialAd without a null check, so it may run only after onCreate has assigned
	 * it.
	 */
	private void loadInterstitial()
	{
		if (!mInterstitialAd.isLoaded())
		{
			AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
