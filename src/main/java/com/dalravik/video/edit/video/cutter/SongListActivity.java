/*
 * Queries MediaStore for audio rows flagged as music, newest added first, wraps each row in a
 * VideoItem kept in the static songs list, and shows them through SongAdapter with the title and
 * an HH:MM:SS length. A row tap calls onSongClick, which subclasses override; this one passes only
 * the row position. The static instance field lets another activity finish this one.
 */
package com.dalravik.video.edit.video.cutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Lists the device's music, newest first, and opens the tapped song in AudioTrimActivity.
 */
public class SongListActivity extends Activity
{
	/**
	 * Public and static, and rebuilt on each onCreate; the position sent on a tap is an index into
	 * it.
	 */
	public static ArrayList<VideoItem> songs;
	/**
	 * AudioTrimActivity finishes the list through this after saving.
	 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_video_select);
		instance = this;

		songs = new ArrayList<VideoItem>();
		final String[] projection = new String[] { MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.SIZE };
		// A null cursor leaves the list empty.
		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
				MediaStore.Audio.Media.DATE_ADDED + " DESC");
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				songs.add(new VideoItem(cursor, this));
			}
			// Closed only after every row has been copied into a VideoItem.
			cursor.close();
		}

		ListView listView = findViewById(R.id.listView1);
		listView.setAdapter(new SongAdapter());

		ImageView previous = findViewById(R.id.imageViewPrevious);
		previous.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * What a tap on a row does: here it opens the song in the cutter.
	 */
	protected void onSongClick(int position)
	{
		Intent intent = new Intent(this, AudioTrimActivity.class);
		// Only the index travels in the intent, under the extra "position".
		intent.putExtra("position", position);
		startActivity(intent);
	}

	class SongAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return songs.size();
		}

		@Override
		public Object getItem(int position)
		{
			return songs.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View view, ViewGroup viewGroup)
		{
			// Recycled rows are refilled instead of being inflated again.
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.video_item3, null);
			}
			VideoItem item = songs.get(position);
			((TextView) view.findViewById(R.id.textViewItem_1)).setText(item.getTitle());
			((TextView) view.findViewById(R.id.textViewItem_2)).setText(formatDuration(item.getDuration()));
			// The listener is set again on every bind, because a recycled row may now show a
			// different position.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onSongClick(position);
				}
			});
			return view;
		}
	}

	/**
	 * Formats milliseconds as HH:MM:SS, e.g. 3,725,000 gives "01:02:05".
	 */
	@SuppressLint("DefaultLocale")
	private String formatDuration(long milliseconds)
	{
		// Hours do not wrap: 360,000,000 ms gives "100:00:00".
		return String.format("%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(milliseconds),
				TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60,
				TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60);
	}
}
