/*
 * Previews one video and lets the user pick a time range on a range seek bar, plus either an audio
 * track or silence, then writes the result with ffmpeg stream copy. onCreate prepares the folders,
 * the ads and the injected ffmpeg, then wires the views. The VideoView's prepared callback sets
 * the range limits and installs the range bar. Handler tasks poll the players every 100 ms to
 * update labels and bars and to stop at the range end. Save builds a plain trim, a silent cut or a
 * mix, and the ffmpeg callbacks then open VideoResultActivity.
 */
package com.dalravik.video.edit.video.cutter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Plays the video at MixerApplication.sourceVideoPath and lets the user pick a range, plus an audio file
 * or no sound. Output is written with ffmpeg stream copy into savedfolderPathVideo.
 */
public class A9 extends Activity implements View.OnTouchListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		RangeSeekBar.OnRangeSeekBarChangeListener<Integer>, MediaPlayer.OnCompletionListener {
	/**
	 * Set by the ObjectGraph injection in onCreate. It is package-visible because the generated
	 * adapter assigns it directly. Several save methods later replace it with FFmpeg.getInstance.
	 */
	@Inject
	FFmpeg ffmpeg;
	/**
	 * playbackHandler carries playbackTask, and audioHandler carries audioSyncTask and
	 * seekBarTask. Removing callbacks on one handler leaves the other handler's tasks running.
	 */
	private Handler playbackHandler = new Handler(), audioHandler = new Handler(), handel3 = new Handler();
	private ProgressDialog progressDialog;
	private RangeSeekBar<Integer> rangeSeekBar;
	private ImageButton playButton;
	private TextView currentTimeText, endTimeText, startTimeText, audioTimeText,
			selectedFileNameText;
	private RelativeLayout seekBarContainer, dummyLayout,
			selectedAudioLayout;
	private SeekBar timelineSeekBar, audioSeekBar;
	private LinearLayout buttonLayout;
	private VideoView videoView;
	private Button addSongButton, noSoundButton,saveButton;
	/**
	 * startTime and durationText hold HH:mm:ss strings that ffmpeg receives as -ss and -t. The
	 * prepared callback and onRangeSeekBarValuesChanged keep them in step with the selected range.
	 */
	private String audioFileName, selectedPath, selectedFilePath,
			startTime, durationText;
	private String inputVideoPath;
	/**
	 * Bounds of the selected range in milliseconds. endPosition stays 0 until the video is
	 * prepared, and PlaybackTracker treats 0 as no end limit.
	 */
	private int startPosition, endPosition;
	private String audioPath, defaultAudioPath;
	private MediaPlayer audioPlayer, videoMediaPlayer;
	/**
	 * Receives the cut audio in addToSdCard. onCreate deletes any copy left over from an earlier
	 * run.
	 */
	private File audioTempFile;
	/**
	 * Set when the video completes and cleared by the next play press, which then restarts
	 * playback from startPosition.
	 */
	private boolean isVideoEnded = false;
	/**
	 * Offset in milliseconds into the selected audio. Dragging audioSeekBar sets it, and loading a
	 * song resets it to 0. The save commands use it as the audio start.
	 */
	private int audioPosition = 0;
	private boolean isAudioSelected = false;
	private boolean isNoSound = false;
	private int totalDuration;
	private AdView mAdView = null;
	private InterstitialAd mInterstitialAd;

	@SuppressLint({ "NewApi", "CutPasteId" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			progressDialog = new ProgressDialog(A9.this);
			// The temp folder is created first because tempVideoFile and audioTempFile both live
			// in it. Stale copies of either file are deleted, so each session starts without
			// leftovers.
			File tempFolder = new File(Environment.getExternalStorageDirectory() + "/"
					+ MixerApplication.savedFolderName + "/" + "temp");

			if (!tempFolder.exists()) {
				tempFolder.mkdirs();
			}
			MixerApplication.tempVideoFile = new File(
					Environment.getExternalStorageDirectory()
							+ "/"
							+ MixerApplication.savedFolderName
							+ "/"
							+ "temp"+File.separator+"temp.mp4");
			if (MixerApplication.tempVideoFile.exists()) {
				MixerApplication.tempVideoFile.delete();
			}

			audioTempFile = new File(Environment.getExternalStorageDirectory()
					+ "/" + MixerApplication.savedFolderName + "/" + "temp"+File.separator+"audio_temp.mp3");
			if (audioTempFile.exists()) {
				audioTempFile.delete(); 
			}
			String appFolder = Environment.getExternalStorageDirectory()
					+ "/" + MixerApplication.savedFolderName;
			// Path of the video this screen edits; every later read goes through sourceVideoPath.
			MixerApplication.sourceVideoPath = MixerApplication.savedfolderPathMixer
					+ "/" + MixerApplication.copiedVideoName;
			// Both folders must exist before any ffmpeg command writes into savedfolderPathVideo.
			makeFolder(appFolder);
            makeFolder(MixerApplication.savedfolderPathVideo);
			setContentView(R.layout.act_video_play);
			
			mInterstitialAd = new InterstitialAd(A9.this);
			mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

			// Reloading when an ad closes keeps one ready for the next showInterstitial call.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {

					loadInterstitial();
				}
			});

			// Must come after mInterstitialAd is created, since loadInterstitial dereferences it.
			loadInterstitial();
			
			
			// Both branches request the same banner. Without network the banner is collapsed to
			// zero height; with network it keeps its layout size.
			if (  !MixerApplication.isNetworkAvailable(A9.this )) {
				mAdView = findViewById(R.id.bannerviewad);
				AdRequest adRequest= new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.tagForChildDirectedTreatment(true).build();

				mAdView.loadAd(adRequest);
			    mAdView.getLayoutParams().height=0;
			}else{
				mAdView = findViewById(R.id.bannerviewad);
				AdRequest adRequest= new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.tagForChildDirectedTreatment(true).build();
				mAdView.loadAd(adRequest);
			}

			TextView headerText = findViewById(R.id.headerName);

			// editorMode selects the mode. Values 0, 1 and 2 set the header; mode 1 also hides
			// buttonLayout and makes save trim directly.
			if (MixerApplication.editorMode == 0) {
				headerText.setText("Audio Video Mixer");
			} else if (MixerApplication.editorMode == 1) {
				headerText.setText("Video Cutter");
			} else if (MixerApplication.editorMode == 2) {
				headerText.setText("Audio Extract");
			}
			
			// Screen size is stored in shared static fields on MixerApplication.
			Display display = getWindowManager().getDefaultDisplay(); 
			MixerApplication.screenWidth = display.getWidth();  
			MixerApplication.screenHeight = display.getHeight();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			
			// loadFFmpegBinary below needs ffmpeg, which only the ObjectGraph injection on the next
			// line sets.
			ButterKnife.inject(this);
			ObjectGraph.create(new FFmpegModule1(this)).inject(this);
			
		} catch (Exception e) {
		}
		

		// An FFmpegNotSupportedException here shows a non-cancelable dialog whose OK button
		// finishes the activity. A load failure reported later through the handler shows the same
		// dialog.
		try {
			loadFFmpegBinary();
		} catch (FFmpegNotSupportedException e) {
			e.printStackTrace();
			showNotSupportedDialog();
		}
		addSongButton = findViewById(R.id.buttonAddSong);
		ImageButton crossLayoutButton = findViewById(R.id.imageButton1);
		noSoundButton = findViewById(R.id.buttonNoSound);
		saveButton = findViewById(R.id.btnsavevideo);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					// With neither audio selected nor sound off, mode 1 trims straight away and
					// other modes ask first. Otherwise both players pause and saveEditedVideo
					// writes the result.
					if(isAudioSelected == false && isNoSound == false){
						if (MixerApplication.editorMode == 1) 
						{
							if (videoView.isPlaying()) {
								videoView.pause();
							}
							trimVideo();
						} else {
							askTrimOnly();
						}
						
					}else{
						
						if (videoView.isPlaying()) {
							videoView.pause();
						}
						if(audioPlayer != null){
							if (audioPlayer.isPlaying()) {
								audioPlayer.pause();
							}
						}
						
						saveEditedVideo();
					}
				}catch(Exception e){
					
				}
			}
			
		});
		try {
			noSoundButton.setOnClickListener(new NoSoundClickListener());

			// dummyLayout and selectedAudioLayout are looked up with the same id, so they are one
			// view. onActivityResult shows it and RemoveAudioClickListener hides it.
			dummyLayout = findViewById(R.id.relativeDummy);
			crossLayoutButton.setOnClickListener(new RemoveAudioClickListener());
			selectedAudioLayout = findViewById(R.id.relativeDummy);
			buttonLayout = findViewById(R.id.linearLayoutButton);
			if (MixerApplication.editorMode == 1) {
				buttonLayout.setVisibility(LinearLayout.GONE); 
			}
			videoView = findViewById(R.id.videoViews);
			timelineSeekBar = findViewById(R.id.seekBarSong);
			seekBarContainer = findViewById(R.id.seekBarViews);
			playButton = findViewById(R.id.imageButtonon_offs);
			currentTimeText = findViewById(R.id.textviewTime);
			endTimeText = findViewById(R.id.maximumStop);
			startTimeText = findViewById(R.id.minimumStart);
			audioTimeText = findViewById(R.id.textView2);
			// sourceVideoName keeps only the file name part of the path, e.g. a.mp4 for
			// /x/y/a.mp4.
			File videoFile = new File(MixerApplication.sourceVideoPath);  
			MixerApplication.sourceVideoName = videoFile.getName();
			try {
				videoView.setVideoPath(MixerApplication.sourceVideoPath);
				// start followed at once by pause leaves the view paused, which is why the resume
				// icon is set. The prepared listener fills in the duration-dependent state later.
				videoView.start();
				videoView.pause();
				if (!videoView.isPlaying()) {
					playButton.setBackground(getResources().getDrawable(
							R.drawable.img_resume));
				}
				videoView.setOnPreparedListener(new VideoPreparedListener());
			} catch (Exception e) {
			}

			// Every ffmpeg command reads its source from inputVideoPath. saveFinalSong later
			// repoints it at the cut temp file.
			inputVideoPath = MixerApplication.sourceVideoPath;
			videoView.setOnCompletionListener(new VideoCompletionListener());
			videoView.setOnTouchListener(this);
			playButton.setOnClickListener(this);
			timelineSeekBar.setProgress(0);
			// The poll starts before the video is prepared. Until then endPosition is 0, so
			// PlaybackTracker only updates the labels and the bar.
			startPlaybackPoll();
			timelineSeekBar.setOnSeekBarChangeListener(this);
			startPosition = 0;
			currentTimeText.setText("00:00:00");
			startTimeText.setText("00:00:00");
			startTime = "00:00:00";
			// totalDuration is still 0 here, so durationText starts as 00:00:00. The prepared
			// callback then replaces it with the full length.
			durationText = calculateTime(totalDuration);
			addSongButton.setOnClickListener(new SongListClickListener());
		} catch (Exception e) {
		}
		ImageButton previousBtn = findViewById(R.id.imageViewPrevious);
		previousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				finish();
			}
		});
	}

	/**
	 * Each call posts one playbackTask, which then reposts itself. onStartTrackingTouch removes
	 * the pending task before the matching onStopTrackingTouch posts it again, so only one loop
	 * runs.
	 */
	public void startPlaybackPoll() {
		playbackHandler.postDelayed(playbackTask, 100);
	}

	// formats a time in milliseconds as HH:mm:ss
	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String calculateTime(long timeMs)
	{
		// Each field is taken modulo its unit, so 3,725,000 ms gives 01:02:05 and the hour field
		// wraps at 24.
		int hours = (int) TimeUnit.MILLISECONDS.toHours(timeMs) % 24;
		int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeMs) % 60;
		int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeMs) % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	private Runnable playbackTask = new PlaybackTracker();
	/**
	 * Moves audioSeekBar to the audio position every 100 ms. The change arrives with fromUser
	 * false, so the listener only updates audioTimeText and does not seek.
	 */
	private Runnable audioSyncTask = new Runnable() {

		@Override
		public void run() {
			audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
			audioHandler.postDelayed(this, 100);
		}
	};
	/**
	 * Runs seekBarChange, which reposts this task on audioHandler. This gives a second 100 ms loop
	 * over the same bar.
	 */
	private Runnable seekBarTask = new Runnable() {

		@Override
		public void run() {
			seekBarChange();

		}
	};

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (audioPlayer == null) {
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setBackgroundResource(R.drawable.img_resume);

			}

		} else if (audioPlayer.isPlaying()) {
			audioPlayer.pause();
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setBackgroundResource(R.drawable.img_resume);

			}

		}
		return false;
	}

	private void showNotSupportedDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Device not supported")
				.setMessage("FFmpeg is not supported on your device")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create().show();
	}

	/**
	 * ffmpeg must already be injected when this runs. A failure reported asynchronously leads to
	 * the same dialog as an unsupported device.
	 */
	private void loadFFmpegBinary() throws FFmpegNotSupportedException {
		ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
			@Override
			public void onFailure() {
				showNotSupportedDialog();
			}
		});
	}

	/**
	 * YES runs trimVideo through TrimOnlyClickListener, and No closes the dialog without saving.
	 */
	public void askTrimOnly() {
		new AlertDialog.Builder(this).setTitle("Video Trim Only")
				.setMessage("Do you only want to trim video?")
				.setPositiveButton("YES", new TrimOnlyClickListener())
				.setNegativeButton("No", new CancelDialogListener()).show();
	}

	@SuppressLint("SimpleDateFormat")
	public void trimVideo() {
		File outputFolder = new File(MixerApplication.savedfolderPathVideo);
		if (!outputFolder.exists()) {
			outputFolder.mkdirs();
		}

        // The output name comes from the current time in yyyy_MM_dd_HHmmss form. The -y flag lets
        // ffmpeg overwrite an existing file of the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        String name = currentDateandTime+".mp4";
		String outputLocation = MixerApplication.savedfolderPathVideo + "/"
				+ name;
		MixerApplication.currentVideoPath = outputLocation;

		// The string is split on single spaces into arguments. For a range of 5000 to 65000 ms it
		// holds -ss 00:00:05 and -t 00:01:00, so one minute is cut by stream copy.
		String[] command = ("-y -i " + inputVideoPath + " -ss "
				+ startTime + " -codec copy -t " + durationText + " "
				+ outputLocation).split(" ");
		ArrayList<String[]> commands = new ArrayList<String[]>();
		commands.add(command);
		// Only the command at index 0 runs. FFmpegExecuteHandler's onFinish then opens the result
		// screen.
		executeCommand(0, commands, outputLocation);

	}

	private void executeCommand(int index, ArrayList<String[]> commands,
			String outputPath) {
		// Runs only commands[index]. Any exception, including a command already running, ends the
		// call without running anything.
		try {
			// The return value is not used; execute runs on the static FFmpegManager.ffmpeg.
			FFmpegManager.getInstance(this);
			FFmpegManager.ffmpeg.execute(commands.get(index),
					new FFmpegExecuteHandler(index + 1, commands, outputPath));
		} catch (Exception e) {
			
			e.toString();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the playback poll while the user drags, so the poll's setProgress calls do not
		// move the thumb during the drag.
		playbackHandler.removeCallbacks(playbackTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		startPlaybackPoll();
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,
			Integer maxValue) {
		
		// Seeking happens only for a bound that changed. Moving the max thumb previews one second
		// before the new end, e.g. max 12000 seeks to 11000, while the min thumb previews its
		// exact position. With min 2000 and max 12000, startTime becomes 00:00:02 and durationText
		// 00:00:10.
		if (startPosition != minValue) {
			videoView.seekTo(minValue);
			startTimeText.setText(calculateTime(minValue));

		}
		if (endPosition != maxValue) {
			videoView.seekTo(maxValue - 1000);
		}

		startPosition = minValue;
		endPosition = maxValue;
		// The secondary progress marks the range start on the timeline bar.
		timelineSeekBar.setSecondaryProgress(minValue);
		startTime = calculateTime(minValue);
		
		durationText = calculateTime(maxValue - minValue);
		timelineSeekBar.setProgress(minValue);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButtonon_offs:
			if (videoMediaPlayer == null) {
				break;
			}
			if (isAudioSelected) {
				videoMediaPlayer.setVolume(0, 0);
				if (audioPlayer != null) {
					audioPlayer.setVolume(0.75f, 0.75f);
				}

			} else {
				videoMediaPlayer.setVolume(0.75f, 0.75f);
				if (audioPlayer != null) {
					audioPlayer.setVolume(0, 0);
				}
			}
			// This block overrides the one above. No-sound mutes both players; otherwise a
			// selected audio file plays at 0.75 with the video muted, and with no audio selected
			// the video plays at 0.75. It needs videoMediaPlayer, which is set only once the video
			// is prepared, so a press before then does nothing.
			if (isNoSound) {
				videoMediaPlayer.setVolume(0, 0);
				if (audioPlayer != null) {
					audioPlayer.setVolume(0, 0);
				}
			} else {
				videoMediaPlayer.setVolume(0.75f, 0.75f);
				if (audioPlayer != null) {
					if (isAudioSelected) {
						audioPlayer.setVolume(0.75f, 0.75f);
						videoMediaPlayer.setVolume(0, 0);
					}
				}
			}

			// There are three states. After completion the video restarts from startPosition.
			// While playing, both players pause and rewind to startPosition and audioPosition.
			// Otherwise both start from those positions, and only this last branch sets the stop
			// icon.
			if (isVideoEnded) {
				isVideoEnded = false;
				videoView.start();
				videoView.seekTo(startPosition);
				playButton.setBackgroundResource(R.drawable.img_resume);
				if (audioPlayer != null) {
					if (audioPlayer != null) {
						audioPlayer.start();
						audioPlayer.seekTo(audioPosition);
					}
				}

			} else if (videoView.isPlaying()) {
				videoView.pause();
				videoView.seekTo(startPosition);
				playButton.setBackgroundResource(R.drawable.img_resume);
				if (audioPlayer != null) {
					audioPlayer.pause();
					audioPlayer.seekTo(audioPosition);
				}

			}

			else {
				videoView.start();
				videoView.seekTo(startPosition);
				playButton.setBackgroundResource(R.drawable.img_stop);
				if (audioPlayer != null) {
					audioPlayer.start();
					audioPlayer.seekTo(audioPosition);
				}
			}
			break;

		default:
			break;
		}
	}

	class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			try {
				// The prepared player is kept because VideoView has no volume control of its own.
				// onClick and NoSoundClickListener set volumes on it.
				videoMediaPlayer = mediaPlayer;
				timelineSeekBar.setMax(mediaPlayer.getDuration());
				// Using the full length as endPosition turns on the range-end check in
				// PlaybackTracker. A 90,000 ms video shows 00:01:30 in endTimeText.
				endPosition = mediaPlayer.getDuration();
				durationText = calculateTime(mediaPlayer.getDuration());
				endTimeText.setText(durationText);
				rangeSeekBar = new RangeSeekBar<Integer>(
						A9.this);
				rangeSeekBar.setRangeValues(0, mediaPlayer.getDuration());
				rangeSeekBar.setSelectedMinValue(0);
				rangeSeekBar.setSelectedMaxValue(mediaPlayer.getDuration());
				// The range bar is created here because its limits need the duration. Clearing the
				// container first leaves only one bar if the player is prepared again.
				seekBarContainer.removeAllViews();
				seekBarContainer.addView(rangeSeekBar);
				rangeSeekBar.setOnRangeSeekBarChangeListener(A9.this);
			} catch (Exception e) {
				
			}

		}
	}

	// Video Completion Listener
	class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Marks completion so the next play press restarts from startPosition instead of
			// toggling. The audio is paused to stop along with the video.
			playButton.setBackgroundResource(R.drawable.img_resume);
			if (audioPlayer != null) {
				audioPlayer.pause();
			}
			isVideoEnded = true;
		}

	}

	/**
	 * Chains two ffmpeg steps through callbacks. First the audio from audioPosition to its end is
	 * copied into audioTempFile; then onFinish merges the whole input video with it. The second
	 * command starts only from onFinish, because the library runs one command at a time and throws
	 * FFmpegCommandAlreadyRunningException otherwise.
	 */
	public void addToSdCard() {

		try {
			ffmpeg = FFmpeg.getInstance(A9.this);
			// This is the audio left after the offset, e.g. 180,000 − 30,000 = 150,000 ms, passed
			// as -t 00:02:30.
			int audioDuration = audioPlayer.getDuration() - audioPosition;
			String audioCutCommand[] = { "-i", audioPath, "-ss", calculateTime(audioPosition),
					"-codec", "copy", "-t", calculateTime(audioDuration), audioTempFile.toString() };
			ffmpeg.execute(audioCutCommand, new ExecuteBinaryResponseHandler() {

				@Override
				public void onStart() {

					progressDialog.setMessage("Please Wait");
					progressDialog.setCancelable(false); 
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}

				@Override
				public void onProgress(String message) {
				}

				@SuppressLint("ShowToast")
				@Override
				public void onFailure(String message) {
					Toast.makeText(A9.this, "fail",
							Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onSuccess(String message) {
				}

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onFinish() {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
				    String currentDateandTime = sdf.format(new Date());
				    String name = currentDateandTime+".mp4";
					String outputLocation = MixerApplication.savedfolderPathVideo
							+ "/" + name;
					// audioPath is repointed at the cut copy, and the field keeps this value after
					// the call.
					audioPath = audioTempFile.toString();
					try {
						// -map 0:0 and 1:0 take the first stream of each input, and -shortest ends
						// the output with the shorter of the two.
						ffmpeg.execute(new String[] { "-i", inputVideoPath,
								"-i", audioPath, "-map", "0:0", "-map", "1:0",
								"-acodec", "copy", "-vcodec", "copy",
								"-shortest", outputLocation },
								new MainExecuteHandler());
					} catch (FFmpegCommandAlreadyRunningException e) {
					}
				}

				class MainExecuteHandler extends ExecuteBinaryResponseHandler {

					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(String message) {

					}

					@Override
					public void onFailure(String message) {

					}

					@Override
					public void onSuccess(String message) {

					}

					@Override
					public void onFinish() {
						// onFinish follows both success and failure, so the temp audio is deleted
						// either way.
						progressDialog.dismiss();
						audioTempFile.delete();
						
					}

				}

			});

		} catch (FFmpegCommandAlreadyRunningException e) {
		}
	}

	/*
	 * audiomixing
	 */
	@SuppressLint("SimpleDateFormat")
	public void saveEditedVideo() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
	    String currentDateandTime = sdf.format(new Date());
	    String name = currentDateandTime+".mp4"; 
		 final String outputLocation = MixerApplication.savedfolderPathVideo
				+ "/" + name;
		// The save button reaches the else branch only with isAudioSelected set, after
		// onActivityResult has provided audioPlayer and audioPath.
		if (isNoSound) {

			try {
				ffmpeg = FFmpeg.getInstance(A9.this);
				// -an drops the audio stream, and the video is copied from startTime for
				// durationText.
				String cutCommand[] = { "-i", inputVideoPath, "-ss", startTime,
						"-codec", "copy", "-t", durationText, "-an",
						"-vcodec", "copy", outputLocation };
				ffmpeg.execute(cutCommand, new ExecuteBinaryResponseHandler() {
					// Set in onFailure and checked in onFinish, which the library calls after
					// either outcome, so a failed cut stays on this screen.
					private boolean failed;

					@Override
					public void onStart() {

						progressDialog.setMessage("Please Wait");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setCancelable(false);
						progressDialog.show();
					}

					@Override
					public void onProgress(String message) {
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(String message) {
						failed = true;
						Toast.makeText(A9.this, "fail",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(String message) {
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
						if (failed) {
							return;
						}
						// The two SDK tests are complementary. From KitKat on, the single output
						// file is scanned; below KitKat, a media-mounted broadcast rescans
						// external storage.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(new File(outputLocation))));
						}

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_MOUNTED, Uri
											.parse("file://"
													+ Environment
															.getExternalStorageDirectory())));

						}
						// The copied input video in the mixer folder is removed once a save
						// succeeds.
						File inputVideoCopy = new File(
								MixerApplication.savedfolderPathMixer
										+ "/inputvideo.mp4");
						if (inputVideoCopy.isFile()) {
							inputVideoCopy.delete();
						}
						// currentVideoPath records the new file before VideoResultActivity is
						// started.
						MixerApplication.currentVideoPath = outputLocation;
						MixerApplication.openedFromSavedVideos = false;
		                
						Intent intent = new Intent(A9.this,
								VideoResultActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(intent);
						
						// The ad is shown after the result screen has been started.
						showInterstitial();
					}

				});

			} catch (FFmpegCommandAlreadyRunningException e) {

			}

		} else {

			try {
				ffmpeg = FFmpeg.getInstance(A9.this);
				// For example, an offset of 30,000 ms into a 180,000 ms song gives -ss 00:00:30 -t
				// 00:02:30 for the audio input.
				int audioLength = audioPlayer.getDuration() - audioPosition;

				// Each -ss/-t pair comes before its -i, so it trims that input: the video to the
				// selected range and the audio from audioPosition. Video stream 0 of input 0 and
				// audio stream 0 of input 1 are copied without re-encoding.
				String mixCommand[] = { "-ss", startTime, "-t", durationText, "-i",
						inputVideoPath, "-ss",
						calculateTime(audioPosition), "-t",
						calculateTime(audioLength), "-i", audioPath, "-map",
						"0:v:0", "-map", "1:a:0", "-codec:v", "copy",
						"-codec:a", "copy", "-shortest", outputLocation };

				ffmpeg.execute(mixCommand, new ExecuteBinaryResponseHandler() {
					private boolean failed;

					@Override
					public void onStart() {

						// This new dialog replaces the one made in onCreate, and onFinish
						// dismisses it through the field.
						progressDialog = new ProgressDialog(
								A9.this);
						progressDialog.setMessage("Please Wait");
						progressDialog.setCancelable(false);
						progressDialog.show();

					}

					@Override
					public void onProgress(String message) {
					}

					@SuppressLint("ShowToast")
					@Override
					public void onFailure(String message) {
						failed = true;
						Toast.makeText(A9.this, "fail",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(String message) {
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
						if (failed) {
							return;
						}
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.fromFile(new File(outputLocation))));
						}

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_MOUNTED,
									Uri.parse("file://"
											+ Environment
													.getExternalStorageDirectory())));
						}

						// Temp files that saveFinalSong and addToSdCard may leave are removed too,
						// along with the copied input.
						if (MixerApplication.tempVideoFile.exists()) {
							MixerApplication.tempVideoFile.delete();
						}
						if (audioTempFile.isFile()) {
							audioTempFile.delete();
						}
						File inputVideoCopy = new File(
								MixerApplication.savedfolderPathMixer
										+ "/inputvideo.mp4");
						if (inputVideoCopy.isFile()) {
							inputVideoCopy.delete();
						}
						MixerApplication.currentVideoPath = outputLocation;
						MixerApplication.openedFromSavedVideos = false;
		                
						Intent intent = new Intent(A9.this,
								VideoResultActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

						showInterstitial();
					}
				});
			} catch (FFmpegCommandAlreadyRunningException e) {

			}

		}
	}

	/**
	 * This works in two steps. It cuts the selected video range into tempVideoFile, then merges
	 * that with audioPath.
	 */
	public void saveFinalSong() {

		try {
			ffmpeg = FFmpeg.getInstance(A9.this);
			String cutCommand[] = { "-i", inputVideoPath, "-ss", startTime,
					"-codec", "copy", "-t", durationText,
					MixerApplication.tempVideoFile.toString() };
			ffmpeg.execute(cutCommand, new ExecuteBinaryResponseHandler() {

				@Override
				public void onStart() {

					progressDialog.setMessage("Please Wait");
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}

				@Override
				public void onProgress(String message) {
				}

				@SuppressLint("ShowToast")
				@Override
				public void onFailure(String message) {
					Toast.makeText(A9.this, "fail",
							Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onSuccess(String message) {
				}

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onFinish() {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
				    String currentDateandTime = sdf.format(new Date());
				    String name = currentDateandTime+".mp4";
					String outputLocation = MixerApplication.savedfolderPathVideo
							+ "/" + name;
					// inputVideoPath now names the cut temp file and keeps that value after this
					// call.
					inputVideoPath = MixerApplication.tempVideoFile
							.toString();
					progressDialog = new ProgressDialog(A9.this);
					try {
						ffmpeg.execute(new String[] { "-i", inputVideoPath,
								"-i", audioPath, "-map", "0:0", "-map", "1:0",
								"-acodec", "copy", "-vcodec", "copy",
								"-shortest", outputLocation },
								new MergeExecuteHandler());
					} catch (FFmpegCommandAlreadyRunningException e) {
					}
				}

				class MergeExecuteHandler extends ExecuteBinaryResponseHandler {

					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(String message) {

					}

					@Override
					public void onFailure(String message) {

					}

					@Override
					public void onSuccess(String message) {

					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
						// The cut temp file is removed after the merge, whatever its result.
						MixerApplication.tempVideoFile.delete();
					}

				}

			});

		} catch (FFmpegCommandAlreadyRunningException e) {
		}
	}

	
	
	
	class RemoveAudioClickListener implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {
			// With isAudioSelected cleared, the next save takes the trim path, unless no sound is
			// on.
			isAudioSelected = false;
			dummyLayout.setVisibility(LinearLayout.GONE);
			buttonLayout.setVisibility(LinearLayout.VISIBLE);
			if (audioPlayer != null) {
				if (audioPlayer.isPlaying()) {
					audioPlayer.pause();
				}
			}

			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setBackground(getResources().getDrawable(R.drawable.img_resume));
				
			}
		}
	}

	class SongListClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Request code 20 is the one onActivityResult checks. The interstitial is shown as the
			// picker is launched.
			startActivityForResult(new Intent(A9.this,
					SongPickerActivity.class), 20);
			showInterstitial();
		}
	}

	
	/**
	 * Creates the whole directory chain when it is missing, and returns true in both cases.
	 */
	public static boolean makeFolder(String directoryPath) {
		File folder = new File(directoryPath);
		if (!folder.exists()) {
			folder.mkdirs();
			return true;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// Only a RESULT_OK reply to request 20 is handled, and its data must carry a path extra.
		if (reqCode == 20) {
			if (resCode == RESULT_OK) {
				selectedFilePath = data.getStringExtra("path");
				selectedPath = selectedFilePath;
				isAudioSelected = true;
				buttonLayout.setVisibility(LinearLayout.INVISIBLE);
				// loadSelectedAudio must run before setText, since that is where
				// selectedFileNameText is looked up. If the file cannot be opened, it finishes the
				// activity.
				loadSelectedAudio();
				// Takes the part after the last slash, e.g. a.mp3 for /music/a.mp3. A path with no
				// slash is kept whole, because lastIndexOf returns -1.
				audioFileName = selectedPath.substring(selectedPath
						.lastIndexOf("/") + 1);
				selectedFileNameText.setText(audioFileName);
				selectedAudioLayout.setVisibility(LinearLayout.VISIBLE);
				audioPath = selectedFilePath;
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
	if(videoView.isPlaying()){
		videoView.pause();}
		
		
	}

	@SuppressLint("ShowToast")
	private void playDefaultAudio() {
		// Routes the volume keys to the music stream. The null handling matches loadSelectedAudio,
		// but this player starts at once.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioPlayer = MediaPlayer.create(A9.this,
				Uri.fromFile(new File(defaultAudioPath)));
		if (audioPlayer != null) {
			audioPlayer.setOnCompletionListener(this);
			audioPlayer.start();
		} else {
			finish();
			Toast.makeText(A9.this, "Corrupted File",
					Toast.LENGTH_SHORT).show();
		}
	}

	class CancelDialogListener implements DialogInterface.OnClickListener {
		/**
		 * AlertDialog buttons dismiss the dialog themselves, so No needs no code.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	}

	class TrimOnlyClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			if (videoView.isPlaying()) {
				videoView.pause();
			}
			trimVideo();
		}
	}

	/**
	 * onFinish opens VideoResultActivity only when progressDialog exists and the command did not
	 * fail, after deleting inputvideo.mp4.
	 */
	class FFmpegExecuteHandler extends ExecuteBinaryResponseHandler {
		/**
		 * Written by onFailure and read by onFinish, which the library calls last whatever the
		 * outcome.
		 */
		private boolean failed;

		FFmpegExecuteHandler(int index, ArrayList<String[]> commands,
				String outputPath) {
		}

		@Override
		public void onStart() {
			progressDialog.setMessage("Please Wait");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		public void onSuccess(String message) {
		}

		@Override
		public void onProgress(String message) {

		}

		@Override
		public void onFailure(String message) {
			failed = true;
			Toast.makeText(A9.this, "fail",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFinish() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				if (failed) {
					return;
				}
				File inputVideoCopy = new File(
						MixerApplication.savedfolderPathMixer
								+ "/inputvideo.mp4");
				if (inputVideoCopy.isFile()) {
					inputVideoCopy.delete();
				}
                
				// currentVideoPath is not set here because trimVideo set it before the command
				// ran.
				MixerApplication.openedFromSavedVideos = false;
				Intent intent = new Intent(A9.this,
						VideoResultActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				showInterstitial();
			}
		}
	}

	@SuppressLint("ShowToast")
	public void loadSelectedAudio() {

		// Views are looked up here, so audioSeekBar and selectedFileNameText stay null until the
		// first song is picked.
		audioSeekBar = findViewById(R.id.seekBar1);
		selectedFileNameText = findViewById(R.id.textView1);
		// MediaPlayer.create returns null when the file cannot be opened. The activity then
		// finishes with a toast. A song picked before is released first.
		if (audioPlayer != null) {
			audioHandler.removeCallbacks(audioSyncTask);
			audioPlayer.release();
		}
		audioPlayer = MediaPlayer.create(A9.this,
				Uri.fromFile(new File(selectedFilePath)));
		if (audioPlayer != null) {
			audioPlayer.setOnCompletionListener(this);
		} else {

			finish();
			Toast.makeText(A9.this, "Corrupted File",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The max and initial progress are set before the listener is attached, or with
		// fromUser false, so they trigger no seek.
		audioSeekBar.setMax(audioPlayer.getDuration());
		audioSeekBar.setProgress(0);
		audioPosition = 0;

		audioSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Every move by the user seeks the audio and records audioPosition, which
						// becomes the audio -ss offset in the mix commands. audioSyncTask's moves
						// only follow playback.
						if (fromUser) {
							audioPlayer.seekTo(progress);
							audioPosition=progress;
						}
						audioTimeText.setText(calculateTime(audioPlayer
								.getCurrentPosition()));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

						// Dragging stops the audio poll so it cannot move the thumb under the
						// finger; releasing restarts it.
						audioHandler.removeCallbacks(audioSyncTask);
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						startAudioPoll();
					}

				});
	}

	/**
	 * Each call posts one audioSyncTask, which keeps reposting itself every 100 ms until removed.
	 */
	public void startAudioPoll() {
		audioHandler.postDelayed(audioSyncTask, 100);
	}

	public void seekBarChange() {

		// Does the same update as audioSyncTask but reposts seekBarTask instead.
		audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
		audioHandler.postDelayed(seekBarTask, 100);
	}

	/**
	 * Polls the video every 100 ms on playbackHandler. It drives the time labels and the timeline bar,
	 * and stops both players at the range end.
	 */
	class PlaybackTracker implements Runnable {

		@Override
		public void run() {

			int videoPosition = videoView.getCurrentPosition();
			// The labels refresh on every tick; at 61,500 ms, for example, currentTimeText shows
			// 00:01:01.
			endTimeText.setText(calculateTime(endPosition));
			currentTimeText.setText(calculateTime(videoPosition));
			timelineSeekBar.setProgress(videoPosition);
			// Reposting before the end check keeps the 100 ms poll alive even after the range end
			// pauses playback. Only onStartTrackingTouch and onDestroy remove it.
			playbackHandler.postDelayed(this, 100);
			// Playback stops once the position reaches or passes endPosition. A 0 endPosition
			// means the video is not prepared yet, so no stop happens.
			if (endPosition != 0 && (endPosition == videoView.getCurrentPosition()
					|| endPosition < videoView.getCurrentPosition())) {
				videoView.pause();

				if (audioPlayer != null) {
					if (audioPlayer.isPlaying()) {
						audioPlayer.pause();
					}
				}
			}
		}

	}

	class NoSoundClickListener implements View.OnClickListener {
		public void onClick(View view) {

			// Turning sound off pauses the audio and mutes the video. Turning it back on restores
			// only the video volume, and the audio stays paused until the next play press. The
			// button image shows the current state.
			if (isNoSound) {
				isNoSound = false;
				if (videoMediaPlayer != null) {
					videoMediaPlayer.setVolume(0.75f, 0.75f);
				}
				noSoundButton.setBackgroundResource(R.drawable.img_no_sound);
			} else {
				isNoSound = true;
				if(audioPlayer != null){
					if (audioPlayer.isPlaying()) {
						audioPlayer.pause();
					}	
				}
				
				if (videoMediaPlayer != null) {
					videoMediaPlayer.setVolume(0, 0);
				}
				noSoundButton.setBackgroundResource(R.drawable.nosound2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
		// The polls stop before the player they read is released.
		playbackHandler.removeCallbacks(playbackTask);
		audioHandler.removeCallbacks(audioSyncTask);
		// The video is paused only when the audio was playing. The audio player is released
		// whenever it exists.
		if(audioPlayer != null){
			if (audioPlayer.isPlaying()) {
				audioPlayer.pause();
				if (videoView.isPlaying()) {
					videoView.pause();

				}
			}
			audioPlayer.release();
		}
	}

	@Override
	protected void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
		// The video pauses here only when audio is playing too; without audio, neither player is
		// paused by this code.
		if(audioPlayer != null){
			if (audioPlayer.isPlaying()) {
				audioPlayer.pause();
				if (videoView.isPlaying()) {
					videoView.pause();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows the resume icon again when the user returns to the screen.
		playButton.setBackground(getResources().getDrawable(R.drawable.img_resume));
	}

	private void showInterstitial() {
		// Shows the ad if one is loaded; otherwise it starts loading one for a later call.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

			mInterstitialAd.show();
		} else {

			loadInterstitial();
		}
	}

	private void loadInterstitial() {
		// Skips the request when an ad is already loaded, so repeated calls from onAdClosed and
		// showInterstitial do not replace a ready ad.
		if (!mInterstitialAd.isLoaded()) {
			// Request a new interstitial ad
			AdRequest adRequest = new AdRequest.Builder()
			.tagForChildDirectedTreatment(true).build();
			// Load ads into Interstitial Ads
			mInterstitialAd.loadAd(adRequest);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the banner that onPause paused.
		if (mAdView != null) {
			mAdView.resume();
		}
	}
	}
