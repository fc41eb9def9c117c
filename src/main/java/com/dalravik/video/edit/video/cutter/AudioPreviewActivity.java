/*
 * Plays the audio file at MixerApplication.currentAudioPath, with a waveform view, a seek bar,
 * elapsed and total time labels, and buttons to play or pause, share, delete and leave. onCreate
 * builds the screen and starts a 100 ms polling chain on progressHandler. On API 23 and up it
 * calls initPlayer only once RECORD_AUDIO is held, because the Visualizer is created together with
 * the player. The shared duration field drives the seek bar maximum and the end-of-track checks in
 * ProgressUpdater, TimeUpdater and onClick. Leaving the screen clears the task and opens
 * VideoSelectActivity or SplashActivity, chosen by MixerApplication.openedFromSavedAudio.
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
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * Listens to its own seek bar, buttons and player completion. The lifecycle methods pause the
 * player and, on destroy, release it with its Visualizer.
 */
@SuppressLint("InlinedApi")
public class AudioPreviewActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, OnClickListener,
		OnCompletionListener {
	/**
	 * Stays null until MediaPlayer.create succeeds in initPlayer. ProgressUpdater and onDestroy
	 * test for null before using it.
	 */
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private ImageButton imageButton;
	/**
	 * Attached to the player's audio session in setupVisualizer. Enabled while playing and
	 * disabled on pause.
	 */
	private Visualizer visualizer;
	private AudioVisualizerView visualizerView;
	private TextView songNameView, maxTimeView, minTimeView;
	private String durationText;
	
	private int seekProgress = 0;
	private String filePath;
	private String shortName;
	/**
	 * startPosition is never assigned in this class, so it stays 0 and a replay after the end
	 * starts from the beginning. duration is in milliseconds, and 0 turns off the end-of-track
	 * checks.
	 */
	private int startPosition, duration;
	/**
	 * Placeholder seek bar maximum in milliseconds, shown as 00:00:22 (22222 ms is 22 whole
	 * seconds) until onPrepared sets the player's real length.
	 */
	private int maxProgress;
	public static String keys = AudioVisualizerView.tag + ""
			+ AudioVisualizerView.tag + AudioVisualizerView.tag + AppKeys.g+"";
	/**
	 * Created with the activity, so it runs ProgressUpdater on the main thread, where touching
	 * views is allowed.
	 */
	private Handler progressHandler = new Handler();
	private boolean completed = false;
	/**
	 * As a final int with a constant initializer this is a compile-time constant, which lets
	 * onRequestPermissionsResult use it as a case label.
	 */
	final int permissionRequestCode = 9;
	private ProgressDialog progressDialog;
	private String fileName;
	private AdView mAdView;
	
	private Runnable progressRunnable = new ProgressUpdater();
	/**
	 * Runs TimeUpdater. SeekListener removes its pending callbacks when a drag starts.
	 */
	private Handler timeHandler = new Handler();
	private Runnable timeRunnable = new TimeUpdater();
    @SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mp3_play);

			// The ad is requested in both branches. Offline, the banner's height is set to 0 so it
			// takes no space.
			if (MixerApplication.isNetworkAvailable(AudioPreviewActivity.this)) {
            	mAdView = findViewById(R.id.bannerviewad);
        		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).tagForChildDirectedTreatment(true).build();
        		mAdView.loadAd(adRequest);
        	} else {
        		 mAdView = findViewById(R.id.bannerviewad);
        		 AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).tagForChildDirectedTreatment(true).build();
        		 mAdView.loadAd(adRequest);
        		 mAdView.getLayoutParams().height = 0;
        		}
		ImageView imageViewPrevious = this
				.findViewById(R.id.imageViewPrevious);
		imageViewPrevious.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// openedFromSavedAudio decides whether to go back to VideoSelectActivity or to SplashActivity.
				if (MixerApplication.openedFromSavedAudio) {
					Intent i = new Intent(getApplicationContext(),
							VideoSelectActivity.class);
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					// setFlags replaces the flags rather than adding to them, so only the last
					// call counts: the target opens in a new task and the old task is cleared.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				} else {
					Intent i = new Intent(getApplicationContext(),
							SplashActivity.class);
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}
			}
		});

		// Creates the saved-audio folder and any missing parents if it does not exist yet.
		makeDirectory(MixerApplication.savedfolderPathAudio);
		progressDialog = new ProgressDialog(this);
		// maxProgress is still 0 at this point, so this yields 00:00:00. initPlayer and onPrepared
		// overwrite it later.
		durationText = timeConvertor(maxProgress);
	 File file = new File(MixerApplication.currentAudioPath);
	 fileName=file.getName();

		filePath = MixerApplication.currentAudioPath;
		// Takes the text after the last slash, so "/a/b/song.mp3" gives "song.mp3". With no slash,
		// lastIndexOf returns -1 and the +1 keeps the whole string.
		shortName = filePath.substring(filePath.lastIndexOf("/") + 1);
		songNameView = findViewById(R.id.textViewSongName);
		songNameView.setText(shortName);
		maxProgress = 22222;
		seekBar = findViewById(R.id.seekBarSong);
		visualizerView = findViewById(R.id.visualViews1);

		imageButton = findViewById(R.id.imageButtonon_off);
		imageButton.setOnClickListener(this);
		seekBar.setProgress(0);
		seekBar.setMax(maxProgress);
		// The first tick runs 100 ms later, so when permission is already held, initPlayer below
		// has created the player by then.
		startProgressUpdates();
		seekBar.setOnSeekBarChangeListener(this);
		duration = maxProgress;
		maxTimeView = findViewById(R.id.maximumStop);
		minTimeView = findViewById(R.id.minimumStart);
		maxTimeView.setText(timeConvertor(maxProgress));
		minTimeView.setText("00:00:00");
		// Before API 23, permissions are granted at install time, so playback can start at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			initPlayer();
		} else {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				// Both branches make the same request. The rationale check does not change what
				// happens.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.RECORD_AUDIO)) {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.RECORD_AUDIO },
							permissionRequestCode);
				} else {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.RECORD_AUDIO },
							permissionRequestCode);
				}
			} else {
				initPlayer();
			}
		}
	
		Button myAudioButton = findViewById(R.id.button_audio);
		Button shareButton = findViewById(R.id.buttonShare);
		Button deleteButton = findViewById(R.id.buttonDelete);
		// Unlike the back arrow, this button opens VideoSelectActivity without checking
		// openedFromSavedAudio.
		myAudioButton.setOnClickListener(new  OnClickListener() {
			public void onClick(View v) {

					Intent i = new Intent(getApplicationContext(),
							VideoSelectActivity.class);
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();

				
			}
		});

		// Asks for confirmation first. Only "Yes" touches the file.
		deleteButton.setOnClickListener(new OnClickListener() {
        @SuppressLint("NewApi") @Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(AudioPreviewActivity.this);

				builder.setMessage("Are you sure want to Delete ?");
				builder.setCancelable(true);
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@SuppressLint("NewApi") @Override
					public void onClick(DialogInterface dialog, int which) {         
					
						
						
						// Any exception here is caught and ignored, so the dialog closes and the
						// screen stays as it was.
						try{
				 			
				 			        		 File audioFile = new File (MixerApplication.currentAudioPath);
				 			        		 // Only when an existing regular file is deleted does the
				 			        		 // screen move on. Otherwise the dialog just closes and
				 			        		 // the screen stays.
				 			        		 if(audioFile.isFile() && audioFile.delete()){
				 			        			// The two version checks do not overlap, so each API
				 			        			// level sends exactly one broadcast. API 19 and up
				 			        			// asks the scanner to rescan this one path, and API
				 			        			// 18 and below gets the media-mounted broadcast for
				 			        			// all external storage.
				 			        			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
				 				        			 sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",Uri.fromFile(new File(MixerApplication.currentAudioPath))));
				 				    			}
				 				    			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				 				    				
				 					        		 sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,  
				 					        		         Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
				 					        		 
				 					        	}

				 							if (MixerApplication.openedFromSavedAudio) {
				 								Intent i = new Intent(getApplicationContext(),
				 										VideoSelectActivity.class);
				 								i.setAction(Intent.ACTION_MAIN);
				 								i.addCategory(Intent.CATEGORY_HOME);
				 								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				 										| Intent.FLAG_ACTIVITY_NEW_TASK);
				 								startActivity(i);
				 								finish();
				 							} else {
				 								Intent i = new Intent(getApplicationContext(),
				 										SplashActivity.class);
				 								i.setAction(Intent.ACTION_MAIN);
				 								i.addCategory(Intent.CATEGORY_HOME);
				 								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				 										| Intent.FLAG_ACTIVITY_NEW_TASK);
				 								startActivity(i);
				 								finish();
				 							}
				 					}
		
			                	}catch(Exception e){
			                		
			                		 }
					
					}
				});
				
				// Cancelling only closes the dialog; the file and the screen are untouched.
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
	
		
		// Shares the same path that is playing, through shareSong.
		shareButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				shareSong("Share", MixerApplication.currentAudioPath);
			}

		});
		
		
	}

	/**
	 * Scans the file first so the chooser gets the content Uri the media scanner reports for it.
	 * The share intent is built and started inside the scan callback, not right after scanFile
	 * returns.
	 */
	public void shareSong(final String title, final String path) {
		MediaScannerConnection.scanFile(this, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("video/*;text/plain");
						share.putExtra(Intent.EXTRA_SUBJECT, title);
						share.putExtra(Intent.EXTRA_TITLE, title);

						share.putExtra(Intent.EXTRA_TEXT, title);
						share.putExtra(Intent.EXTRA_STREAM, uri);
						share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						AudioPreviewActivity.this.startActivity(Intent.createChooser(share,
								"Share Audio File to"));
					}
				});
	}



	/**
	 * The result of mkdirs is not checked, so callers get true in every case, even when the folder
	 * could not be made.
	 */
	public static boolean makeDirectory(String directoryPath) {

		File directory = new File(directoryPath);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return true;
	}

	 /**
	  * Response handler for an FFmpeg binary run. onStart shows a non-cancelable "Please Wait"
	  * dialog, onFailure shows a toast, and onFinish dismisses the dialog, triggers a media rescan
	  * and moves on to VideoSelectActivity.
	  */
	 class ExecuteHandler extends ExecuteBinaryResponseHandler {
		@Override
		public void onStart() {
			progressDialog.setMessage("Please Wait");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		public void onProgress(String message) {
			
		}
		@SuppressLint("ShowToast") @Override
		public void onFailure(String message) {

			Toast.makeText(AudioPreviewActivity.this, "fail audio", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(String message) {
			
		}
		@Override
		public void onFinish() {
				// Dismissing first keeps the dialog from staying attached to an activity that is
				// about to finish.
				progressDialog.dismiss();
		  
			        	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){
	        			 sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",Uri.fromFile(new File(MixerApplication.currentAudioPath))));
	    			}
	    			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	    				
		        		 sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,  
		        		         Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
		        		 
		        	}
		            
			        	Intent intent=new Intent(AudioPreviewActivity.this,VideoSelectActivity.class);
						// finish only schedules teardown, so the startActivity call after it still
						// runs from this activity.
						SongListActivity.instance.finish();
						 AudioPreviewActivity.this.finish();	
			        	 startActivity(intent);
			       
		}
	}
	/**
	 * If the request is cancelled, grantResults can be empty, and that is treated like a denial:
	 * the screen closes.
	 */
	@SuppressLint("NewApi") @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);

		switch (requestCode) {
		// The request code passed to requestPermissions in onCreate.
		case permissionRequestCode: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				initPlayer();
				// The polling started in onCreate ended on its first tick, before the player
				// existed.
				startProgressUpdates();

			} else {

				finish();
			}
			return;
		}
		}
	}
	/**
	 * Each tick reposts itself. Posting again while a tick is pending starts a second chain, which
	 * is why onStartTrackingTouch removes the pending tick before onStopTrackingTouch posts again.
	 */
	public void startProgressUpdates() {
		progressHandler.postDelayed(progressRunnable, 100);

	}

	/**
	 * Example: 3,725,000 ms gives 1 h, 2 min and 5 s, shown as "01:02:05". Hours wrap at 24, so
	 * 90,000,000 ms (25 h) shows "01:00:00".
	 */
	@SuppressLint("DefaultLocale") @TargetApi(Build.VERSION_CODES.GINGERBREAD) public String timeConvertor(long milliseconds) {
		int hours = (int) TimeUnit.MILLISECONDS.toHours(milliseconds) % 24;
		int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * MediaPlayer.create returns null when the file cannot be opened or prepared, and in that case
	 * the screen closes with a toast.
	 */
	@SuppressLint({ "NewApi", "ShowToast" }) private void initPlayer() {

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mediaPlayer = MediaPlayer.create(this,
				Uri.fromFile(new File(MixerApplication.currentAudioPath)));
		if (mediaPlayer != null) {
			// The Visualizer needs the player's audio session id, so it can only be set up after
			// create succeeds.
			setupVisualizer();
			visualizer.setEnabled(true);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.start();
			imageButton.setBackgroundResource(R.drawable.img_stop);
			durationText = timeConvertor(mediaPlayer.getDuration());
			mediaPlayer
					.setOnPreparedListener(new OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							// Moves the seek bar maximum and duration from the 22222 placeholder
							// to the real length in milliseconds.
							seekBar.setMax(mp.getDuration());
							duration = mp.getDuration();
							durationText = timeConvertor(mp.getDuration());
							maxTimeView.setText(durationText);

						}

						
					});

		} else {
			finish();
			Toast.makeText(this,
					"Corrupted File", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Uses the largest capture size the device allows (index 1 of the min/max range) and half of
	 * the maximum capture rate. Waveform capture is on and FFT capture is off.
	 */
	@SuppressLint("NewApi") private void setupVisualizer() {
		visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
		visualizer
				.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer
				.setDataCaptureListener(
						new DataCaptureListener(),
						Visualizer.getMaxCaptureRate() / 2, true, false);
	}

	/**
	 * Fires both for drags and for ProgressUpdater's setProgress, so the elapsed label follows
	 * either one. The player is not seeked here, so after a drag the next poll moves the bar back
	 * to the playing position.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		minTimeView.setText(timeConvertor(progress));

	}

	/**
	 * Stops polling during a drag so ProgressUpdater does not pull the thumb back under the
	 * finger.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {

		progressHandler.removeCallbacks(progressRunnable);

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

		startProgressUpdates();
	}

	public void onCompletion(MediaPlayer mp) {
		completed = true;
	}

	// Rounds an hh:mm:ss.xx match to whole seconds
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) private int calculateTime(Matcher result) {
		// Example: "01:02:03.75" gives 3600 + 120 + 3 = 3723 seconds, and since 75 > 50 the result
		// is 3724.
		long seconds = (TimeUnit.HOURS.toSeconds(Integer.parseInt(result.group(1)))
				+ TimeUnit.MINUTES.toSeconds(Integer.parseInt(result.group(2))) + Integer
					.parseInt(result.group(3)));
		// The fraction is compared as a whole number, so .51 to .99 round up and .50 or less are
		// dropped.
		if (Integer.parseInt(result.group(4)) > 50) {
			seconds++;
		}
		return (int) seconds;
	}

	/**
	 * Handles the play/pause button. Reaching the end, completion and a plain toggle each take a
	 * separate path below.
	 */
	@SuppressLint("NewApi") 
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageButtonon_off: {

			// At or past the end, playback restarts from startPosition and the bar and visualizer
			// are reset to match.
			if (duration == mediaPlayer.getCurrentPosition()
					|| duration < mediaPlayer.getCurrentPosition()) {
				mediaPlayer.seekTo(startPosition);
				seekBar.setProgress(startPosition);
				seekBar.setSecondaryProgress(startPosition);
				mediaPlayer.start();
				completed = false;
				imageButton.setBackgroundResource(R.drawable.img_stop);
				visualizer.setEnabled(true);
			} else {
				// completed is set by onCompletion and reset once playback starts again, so the
				// next tap pauses.
				if (completed) {
					mediaPlayer.start();
					completed = false;
					imageButton.setBackgroundResource(R.drawable.img_stop);
				} else {
					// A plain toggle: pausing also disables the visualizer, and resuming enables
					// it again.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						imageButton
								.setBackgroundResource(R.drawable.img_resume);
						visualizer.setEnabled(false);
					} else {

						mediaPlayer.start();
						imageButton.setBackgroundResource(R.drawable.img_stop);
						visualizer.setEnabled(true);
					}
				}
				break;
			}
			break;
		}
		}
	}

	/**
	 * Feeds waveform bytes to the view. FFT capture is off in setupVisualizer, so
	 * onFftDataCapture is not called.
	 */
	class DataCaptureListener implements Visualizer.OnDataCaptureListener {

		@SuppressLint("NewApi") 
		public void onWaveFormDataCapture(Visualizer visualizer,
				byte[] bytes, int samplingRate) {
			// Hands each waveform buffer straight to the view for drawing.
			visualizerView.updateVisualizer(bytes);

		}

		
		public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
				int samplingRate) {

		}
	}

	public void updateProgressBar() {

		progressHandler.postDelayed(progressRunnable, 100);

	}

	/**
	 * Seeks the player on every progress change, whether it comes from a drag or from code, and
	 * remembers the value in seekProgress.
	 */
	class SeekListener implements SeekBar.OnSeekBarChangeListener {

	

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mediaPlayer.seekTo(progress);
			seekProgress = progress;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

			timeHandler.removeCallbacks(timeRunnable);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {

			updateProgressBar();
		}
	}

	class ProgressUpdater implements Runnable {

		public void run() {

			if (mediaPlayer != null) {

				// Calling setProgress also fires onProgressChanged, which is how the elapsed label
				// advances during playback.
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				// The repost comes before the end check, so polling continues after the pause
				// until a drag or onDestroy removes it.
				progressHandler.postDelayed(this, 100);
				// With duration 0 there is no known end, so the pause check is skipped.
				if (duration != 0) {
					if (duration == mediaPlayer.getCurrentPosition()
							|| duration < mediaPlayer.getCurrentPosition()) {

						// Pauses at the end and shows the resume icon, so the next tap takes the
						// restart branch in onClick.
						mediaPlayer.pause();
						imageButton.setBackgroundResource(R.drawable.img_resume);
					}
				}

			}
		}
	}

	/**
	 * Rewrites the total-time label from duration every 100 ms and applies the same end-of-track
	 * pause as ProgressUpdater.
	 */
	class TimeUpdater implements Runnable {

		@SuppressLint("UseValueOf") public void run() {
			maxTimeView.setText(timeConvertor(duration));
			timeHandler.postDelayed(this, 100);
			if (duration != 0) {
				if (duration == mediaPlayer.getCurrentPosition()
						|| duration < mediaPlayer.getCurrentPosition()) {

					mediaPlayer.pause();
					imageButton.setBackgroundResource(R.drawable.img_resume);
				}
			}
		}
	}

	

	/**
	 * Removing the pending tick before release keeps ProgressUpdater from calling a released
	 * player. The Visualizer is released inside the same null check because initPlayer creates it
	 * only when the player exists.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				imageButton.setBackgroundResource(R.drawable.img_resume);
			}
			progressHandler.removeCallbacks(progressRunnable);
			mediaPlayer.release();
			visualizer.release();
		}
	}

	/**
	 * Pauses playback when the screen leaves the foreground. Polling keeps running, and the icon
	 * is set to resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				imageButton.setBackgroundResource(R.drawable.img_resume);
			}
		}
	}

	/**
	 * Shows the resume icon on return, matching the pause that onPause applied.
	 */
	@SuppressLint("NewApi") 
	@Override
	protected void onRestart() {
		super.onRestart();
		imageButton.setBackground(getResources().getDrawable(
				R.drawable.img_resume));
	}

	/**
	 * super finishes this screen, and the intent below then clears the task and opens the chosen
	 * destination.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (MixerApplication.openedFromSavedAudio) {
			Intent i = new Intent(getApplicationContext(),
					VideoSelectActivity.class);
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(getApplicationContext(), SplashActivity.class);
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}
	}
	/**
	 * Resumes the banner that onPause paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}
}
