package com.dalravik.video.edit.video.cutter;

import android.content.Intent;

/**
 * The song list started for result: a tap returns the song's path in the extra "path".
 */
public class SongPickerActivity extends SongListActivity
{
	@Override
	protected void onSongClick(int position)
	{
		Intent intent = new Intent();
		intent.putExtra("path", songs.get(position).getPath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
