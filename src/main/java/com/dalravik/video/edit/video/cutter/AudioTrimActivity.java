/*
 * Plays the song at the intent's "position" in SongListActivity.songs, lets the user choose a
 * range on a RangeSeekBar, and has ffmpeg write that range to a timestamped .aac file. onCreate
 * sets up ads and views, injects ffmpeg and loads its binary; the player is created in onCreate,
 * or after RECORD_AUDIO is granted on API 23 and up. Range changes set startTime and endTime in
 * milliseconds, plus the startTimeText and durationText strings that saveTrimmedSong passes as -ss
 * and -t. Two 100 ms polling runnables pause playback once it reaches endTime. When ffmpeg
 * finishes, the file is announced to the media scanner, this screen and the song list close, and
 * AudioPreviewActivity opens.
 */
package com.dalravik.video.edit.video.cutter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dagger.ObjectGraph;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import javax.inject.Inject;

/**
 * Plays the song at intent extra "position" of SongListActivity.songs, lets the user pick a
 * range with RangeSeekBar, and saves that range as an .aac file with ffmpeg.
 */
public class AudioTrimActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener<Integer>, MediaPlayer.OnCompletionListener
{
	private MediaPlayer player;
	private String songPath, songName, startTimeText, durationText;
	private RangeSeekBar<Integer> rangeBar;
	private RelativeLayout rangeContainer;

	private ImageButton playButton;
	private TextView maxTimeText, minTimeText, songNameText;

	/**
	 * All three are milliseconds. endTime starts at the song's duration and then follows the range
	 * bar's maximum, and the polling runnables skip the end check while it is 0.
	 */
	int startTime, endTime, duration;
	private AdView adView;
	private InterstitialAd interstitialAd;
	private ProgressDialog progressDialog;

	int position;

	private Handler endTimeHandler = new Handler();
	/**
	 * Written only by SeekBarChangeListener and not read anywhere else in this class.
	 */
	int seekPosition = 0;

	private Visualizer visualizer;
	AudioVisualizerView visualizerView;

	private Handler progressHandler = new Handler();
	@Inject
	FFmpeg ffmpeg;
	/**
	 * Set by onCompletion and cleared by onClick once playback restarts.
	 */
	private boolean  completed = false;
	/**
	 * The field is final and has a constant initializer, which makes it a compile-time constant
	 * that can serve as the case label in onRequestPermissionsResult.
	 */
	final int permissionRequestCode = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mp3_play_sub);
		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
		// Loading a new ad after each close means the next showInterstitial call can find one
		// ready.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed()
			{
				loadInterstitial();
			}
		});

		loadInterstitial();

		// Both branches request a banner, but when offline its height is set to 0, so it takes no
		// space in the layout.
		if (MixerApplication.isNetworkAvailable(this))
		{

			adView = findViewById(R.id.bannerviewad);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).tagForChildDirectedTreatment(true).build();
			adView.loadAd(adRequest);

		} else {
			adView = findViewById(R.id.bannerviewad);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).tagForChildDirectedTreatment(true).build();
			adView.loadAd(adRequest);
			adView.getLayoutParams().height = 0;
		}

		makeDirectory(MixerApplication.savedfolderPathAudio);
		progressDialog = new ProgressDialog(this);

		// The default start means a save made without touching the range begins at zero.
		startTimeText = "00:00:00";

		if (SongListActivity.songs != null)
		{
			position = getIntent().getIntExtra("position", -1);
			songPath = SongListActivity.songs.get(position).getPath();

			// Keeps the part after the last slash, for example "/sdcard/Music/a.mp3" becomes
			// "a.mp3".
			songName = songPath.substring(songPath.lastIndexOf("/") + 1);
			songNameText = findViewById(R.id.textViewSongName);
			songNameText.setText(songName);

			// The list entry's duration is cast to int. durationText starts as the full length, so
			// an untouched range saves the whole song.
			duration = (int) SongListActivity.songs.get(position).getDuration();
			durationText = timeConverter(duration);

			visualizerView = findViewById(R.id.visualViews1);

			playButton = findViewById(R.id.imageButtonon_off);
			rangeContainer = findViewById(R.id.seekBarViews);

			playButton.setOnClickListener(this);

			// The first tick runs 100 ms later, after onCreate has returned. If initPlayer ran
			// below, the player exists by then; if not, the runnable sees a null player and stops
			// rescheduling.
			startProgressUpdates();

			endTime = duration;
			maxTimeText = findViewById(R.id.maximumStop);
			minTimeText = findViewById(R.id.minimumStart);

			maxTimeText.setText(timeConverter(duration));
			minTimeText.setText("00:00:00");

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				initPlayer();
			} else {
				// Both branches make the same request, so no rationale is shown; the answer
				// arrives in onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(AudioTrimActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

					if (ActivityCompat.shouldShowRequestPermissionRationale(AudioTrimActivity.this, Manifest.permission.RECORD_AUDIO))
					{
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequestCode);

					} else {

						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequestCode);

					}
				} else {
					initPlayer();
				}
			}
		}

		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ButterKnife.inject(this);

		// Injection must precede loadFFmpegBinary, which calls loadBinary on the injected ffmpeg
		// field.
		ObjectGraph objectGraph = ObjectGraph.create(new FFmpegModule3(AudioTrimActivity.this));
		objectGraph.inject(this);


		// A not-supported exception and the asynchronous onFailure both lead to the same dialog,
		// which closes the activity.
		try {
			loadFFmpegBinary();
		} catch (FFmpegNotSupportedException e)
		{
			e.printStackTrace();
			showUnsupportedDialog();
		}

		Button buttonSave = findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Playback is paused first so the song does not keep playing while ffmpeg encodes.
				if (player != null) {
					if( player.isPlaying() )
					{

						player.pause();
						playButton.setBackgroundResource(R.drawable.img_resume);
					}

				}
				// If a previous save is still running, ffmpeg throws here and the exception is
				// only printed, so the tap has no visible effect.
				try {
					saveTrimmedSong();
				} catch (FFmpegCommandAlreadyRunningException e) {
					e.printStackTrace();
				}
			}
		});

		ImageButton backButton = findViewById(R.id.imageViewPrevious);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
	 */
	private void showUnsupportedDialog()
	{
		new AlertDialog.Builder(AudioTrimActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Device not supported")
				.setMessage("FFmpeg is not supported on your device")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				})
				.create()
				.show();
	}

	private void loadFFmpegBinary() throws FFmpegNotSupportedException
	{
		ffmpeg.loadBinary(new LoadBinaryResponseHandler()
		{
			@Override
			public void onFailure()
			{
				showUnsupportedDialog();
			}
		});
	}

	/**
	 * Creates the folder and any missing parents when absent. The result of mkdirs is not checked,
	 * and true is returned in every case.
	 */
	public static boolean makeDirectory(String path)
	{
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array, as when the request is cancelled, counts as a denial and
		// finishes the activity.
		switch (requestCode)
		{
			case permissionRequestCode:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					initPlayer();
					// The loop started in onCreate ended on its first tick, before the player
					// existed.
					startProgressUpdates();
				}
				else {
					finish();
				}
				break;
		}
	}

	public void startProgressUpdates()
	{
		progressHandler.postDelayed(progressRunnable, 100);
	}

	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String timeConverter(long milliseconds)
	{
		// The value is truncated to whole seconds and hours wrap at 24. For example, 3723500 ms
		// gives 1 hour, 62 % 60 = 2 minutes and 3723 % 60 = 3 seconds, so "01:02:03".
		int hours = (int) TimeUnit.MILLISECONDS.toHours(milliseconds) % 24;
		int  minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
		int  seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	@SuppressLint({ "NewApi", "ShowToast" })
	private void initPlayer()
	{
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// MediaPlayer.create returns an already prepared player, or null when the file cannot be
		// opened, which leads to the "Corrupted File" branch.
		player = MediaPlayer.create(this, Uri.fromFile(new File(songPath)));
		if (player != null)
		{
			setupVisualizer();
			visualizer.setEnabled(true);
			player.setOnCompletionListener(this);
			player.start();
			// endTimeRunnable keeps rescheduling itself from here until onDestroy removes it.
			endTimeHandler.postDelayed(endTimeRunnable, 100);
			playButton.setBackgroundResource(R.drawable.img_stop);
			durationText = timeConverter(player.getDuration());

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					// Each prepare replaces the container's contents with a fresh bar whose range
					// and selection cover 0 to the full duration in milliseconds.
					rangeBar = new RangeSeekBar<Integer>(AudioTrimActivity.this);
					rangeBar.setRangeValues(0, mp.getDuration());
					rangeBar.setSelectedMinValue(0);
					rangeBar.setSelectedMaxValue(mp.getDuration());
					rangeContainer.removeAllViews();
					rangeContainer.addView(rangeBar);
					rangeBar.setOnRangeSeekBarChangeListener(AudioTrimActivity.this);
				}
			});
		} else {
			finish();
			Toast.makeText(this, "Corrupted File", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	private void setupVisualizer() {
		visualizer = new Visualizer(player.getAudioSessionId());
		// Uses the largest capture size and half the maximum capture rate. It asks for waveform
		// data only and no FFT, which matches DataCaptureListener.
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer.setDataCaptureListener(new DataCaptureListener(), Visualizer.getMaxCaptureRate() / 2, true, false);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// Removing progressRunnable stops its pause check while the thumb is held.
		progressHandler.removeCallbacks(progressRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		startProgressUpdates();
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> rangeSeekBar, Integer minValue, Integer maxValue)
	{
		// Moving the start seeks there. Moving the end seeks one second before it, for example max
		// 30000 seeks to 29000, so about a second plays before the runnables pause at 30000.
		if (startTime != minValue)
		{
			player.seekTo(minValue);
			minTimeText.setText(timeConverter(minValue));
		}
		if (endTime != maxValue)
		{
			player.seekTo(maxValue-1000);
		}
		startTime = minValue;
		endTime = maxValue;

		// These strings become ffmpeg's -ss and -t. For example, min 5000 and max 65000 give
		// "00:00:05" and "00:01:00".
		startTimeText = timeConverter(minValue);
		durationText = timeConverter(maxValue-minValue);

	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		completed = true;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int calculateTime(Matcher result)
	{
		int time = 0;
		// For groups 01, 02, 03 and 75 this gives 3600 + 120 + 3 = 3723 seconds, and the fraction
		// rounds it to 3724.
		time += TimeUnit.HOURS.toSeconds(Integer.parseInt(result.group(1))) + TimeUnit.MINUTES.toSeconds(Integer.parseInt(result.group(2))) + Integer.parseInt(result.group(3));
		// round up when the fractional part is above 50
		if(Integer.parseInt(result.group(4))>50)
		{
			time = time+1;
		}
		return time;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imageButtonon_off:
			{
				// At or past the range end, play restarts from the range start instead of
				// toggling.
				if (endTime == player.getCurrentPosition() || endTime < player.getCurrentPosition())
				{
					player.seekTo(startTime);
					player.start();
					completed = false;
					playButton.setBackgroundResource(R.drawable.img_stop);
					visualizer.setEnabled(true);
				} else {
					// completed is reset once playback starts again, so the next tap pauses.
					if (completed)
					{
						player.start();
						completed = false;
						playButton.setBackgroundResource(R.drawable.img_stop);
					} else {
						if (player.isPlaying())
						{
							player.pause();
							playButton.setBackgroundResource(R.drawable.img_resume);
							visualizer.setEnabled(false);
						} else {
							player.start();
							playButton.setBackgroundResource(R.drawable.img_stop);
							visualizer.setEnabled(true);
						}
					}
				}
			} break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void saveTrimmedSong() throws FFmpegCommandAlreadyRunningException {
		// One name per second, so two saves within the same second write the same path, and -y
		// lets the second overwrite the first.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
		String timeStamp = dateFormat.format(new Date());
		String outputPath;
		String fileNameWithExt = timeStamp + ".aac";

		makeDirectory(MixerApplication.savedfolderPathAudio);
		outputPath = MixerApplication.savedfolderPathAudio + fileNameWithExt;
		// The static currentAudioPath is read again in SaveResponseHandler.onFinish to scan the
		// new file.
		MixerApplication.currentAudioPath =outputPath;
		// This replaces the injected instance with the one FFmpeg.getInstance returns before the
		// command runs.
		ffmpeg = FFmpeg.getInstance(AudioTrimActivity.this);
		// Putting -ss before -i seeks the input; -c aac encodes the audio as AAC, which an .aac
		// file needs whatever the song's format, and -y overwrites an existing file of the same name.
		ffmpeg.execute(new String[]{"-ss", startTimeText, "-y", "-i", songPath, "-t", durationText, "-c", "aac", MixerApplication.currentAudioPath}, new SaveResponseHandler());
	}

	/**
	 * Posts progressRunnable just as startProgressUpdates does.
	 */
	public void updateProgressBar()
	{
		progressHandler.postDelayed(progressRunnable, 100);
	}

	@SuppressLint("NewApi")
	class DataCaptureListener implements Visualizer.OnDataCaptureListener{

		@Override
		public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
			// Each waveform capture is handed to visualizerView on the Visualizer's callback.
			visualizerView.updateVisualizer(bytes);
		}
		@Override
		public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

		}
	}

	class SaveResponseHandler extends ExecuteBinaryResponseHandler {

		@Override
		public void onStart() {

			// A non-cancellable dialog blocks input until onFinish dismisses it.
			progressDialog.setMessage("Please Wait");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		public void onProgress(String message) {
		}

		@Override
		@SuppressLint("ShowToast")
		public void onFailure(String message) {
			Toast.makeText(AudioTrimActivity.this,"fail audio",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(String message) {

		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			// Exactly one branch runs: API 19 and up scans only the new file, and older versions
			// broadcast MEDIA_MOUNTED for the whole external storage.
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(MixerApplication.currentAudioPath))));
			}
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
			{
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
			MixerApplication.openedFromSavedAudio=false;
			Intent intent = new Intent(AudioTrimActivity.this, AudioPreviewActivity.class);
			// The song list is closed through its static instance, then this activity, so back
			// navigation from the preview does not return here.
			SongListActivity.instance.finish();
			finish();
			startActivity(intent);
			showInterstitial();
		}
	}

	class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Dragging seeks playback directly and records the position in seekPosition.
			player.seekTo(progress);
			seekPosition = progress;

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops endTimeRunnable during a drag. onStopTrackingTouch then posts progressRunnable
			// through updateProgressBar.
			endTimeHandler.removeCallbacks(endTimeRunnable);

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			updateProgressBar();

		}
	}

	// Pauses playback once the selected end of the range is reached.
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (player != null)
			{
				// Rescheduling happens only while a player exists, so a null player ends the loop.
				progressHandler.postDelayed(this, 100);

				if (endTime == 0) {

				} else {
					// Reaching or passing endTime pauses playback and shows the resume icon; it
					// does not seek back.
					if (endTime == player.getCurrentPosition() || endTime < player.getCurrentPosition()) {
						player.pause();
						playButton.setBackgroundResource(R.drawable.img_resume);
					}
				}
			}
		}
	};

	private Runnable endTimeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Like progressRunnable, but on its own handler, from the player's start until
			// onDestroy; it also refreshes the end label.
			maxTimeText.setText(timeConverter(endTime));

			// Rescheduling happens before the check, so the loop continues after a pause.
			endTimeHandler.postDelayed(this, 100);

			if (endTime == 0) {

			} else {

				if (endTime == player.getCurrentPosition() || endTime < player.getCurrentPosition()) {
					player.pause();
					playButton.setBackgroundResource(R.drawable.img_resume);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callbacks are removed before the player is released, so no pending tick can touch a
		// released player.
		endTimeHandler.removeCallbacks(endTimeRunnable);
		progressHandler.removeCallbacks(progressRunnable);

		if(adView!=null){
			adView.destroy();
		}

		if ((player != null) && (player.isPlaying())) {
			player.pause();
			playButton.setBackgroundResource(R.drawable.img_resume);
		}
		if (player != null) {
			player.release();
			// The visualizer is created together with the player in initPlayer, so a non-null
			// player means there is one to release.
			visualizer.release();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adView!=null){
			adView.pause();
		}


		// Leaving the screen pauses playback, and onRestart shows the resume icon to match.
		if ((player != null) && (player.isPlaying())) {
			player.pause();
			playButton.setBackgroundResource(R.drawable.img_resume);
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onRestart()
	{
		super.onRestart();
		playButton.setBackground(getResources().getDrawable(R.drawable.img_resume));
	}

	private void showInterstitial() {
		// Show the ad if it's ready, otherwise request a new one.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			loadInterstitial();
		}
	}

	private void loadInterstitial() {
		// Request a new ad if one isn't already loaded.
		if (!interstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
			interstitialAd.loadAd(adRequest);
		}
	}
	@Override
	public void onResume() {
		super.onResume();

		if(adView!=null){
			adView.resume();
		}
	}




}
