/*
 * A media player view built on AppKeys that adds three overlays: a bottom bar with seek bar,
 * play/pause and share buttons; a top bar whose buttons open volume, brightness, lock, mute, scale
 * and file-info dialogs; and a lock overlay. setUpViews inflates and wires all of them after the
 * base has built its own views. The start, pause, stop and reset overrides start or stop a 200 ms
 * timer on a shared static handler, which moves the seek bar and elapsed-time text, and they swap
 * the play/pause image. Lock state and video scale are kept in static MixerApplication fields. A
 * touch down shows or hides the panels, then the event goes on to the listener stored by
 * setOnTouchListener.
 */
package com.dalravik.video.edit.video.cutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class VideoPlayerView extends AppKeys implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
		View.OnTouchListener {
	
	/**
	 * Index of the chosen mute-dialog item, re-checked when that dialog reopens; it starts at 0,
	 * so the first item is checked at first.
	 */
	int selectedAudioTrack;
	LayoutInflater layoutInflater;
	Context context;
	Button soundButton, brightButton,lockButton, audioTrackButton, screenSizeButton,infoButton;
	View dialogPanel;
	Cursor cursor;
	RelativeLayout seekBarContainer;
	protected SeekBar seekBar;
	protected ImageButton originalButton;
	/**
	 * Static so showResumeImage can reach it without an instance; it holds the button of whichever
	 * view last ran setUpViews.
	 */
	protected static ImageButton playPauseButton;
	protected TextView leftTimeText;
	protected TextView endTimeText;
	protected View functionPanel;
	protected View controlPanel;
	protected View lockOverlay;
	private AudioManager audioManager;
	/**
	 * Index into screenSizeItems, kept in step with MixerApplication.videoSizePercent by the scale
	 * dialog.
	 */
	int selectedScreenSize = 0;
	AlertDialog volumeDialog;
	AlertDialog brightnessDialog;
	AlertDialog screenSizeDialog;
	/**
	 * Created when the class is initialised, so it posts to the looper of that thread and is
	 * shared by every instance.
	 */
	protected static final Handler handler = new Handler();
	/**
	 * Gets every touch forwarded by onTouch, because setOnTouchListener is overridden to store the
	 * listener here rather than register it.
	 */
	protected View.OnTouchListener touchListener;

	/**
	 * Each run updates the display and reposts itself 200 ms later, so it keeps ticking until
	 * stopCounter removes it.
	 */
	protected Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			calculateTimer();
			handler.postDelayed(this, 200);
		}
	};

	public VideoPlayerView(Context context) {
		super(context);
		this.context = context;
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@SuppressLint({"ClickableViewAccessibility","InflateParams"})
	@Override
	protected void setUpViews() {
		// The base builds its views first; the panels added afterwards are drawn above them.
		super.setUpViews();

		LayoutInflater inflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so its layout params are set here by hand before addView.
		controlPanel = inflater.inflate(R.layout.seek_video_play, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(controlPanel, params);
		seekBarContainer=findViewById(R.id.relative_seekbar);

		seekBar = controlPanel.findViewById(R.id.seekbar_main);
		originalButton = controlPanel
				.findViewById(R.id.imageButton_orijnal);
		playPauseButton = controlPanel
				.findViewById(R.id.imageButton_on_off);
		endTimeText = controlPanel
				.findViewById(R.id.textView_end);
		leftTimeText = controlPanel
				.findViewById(R.id.textView_left);
		
		
		// Goes to the superclass because this class's own setOnTouchListener only stores the
		// listener.
		super.setOnTouchListener(this);
		playPauseButton.setOnClickListener(this);
		// The share listener set further down replaces this one, since a view keeps only its last
		// click listener.
		originalButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

		functionPanel = inflater.inflate(R.layout.seek_video_function, null);
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		addView(functionPanel, params);
		soundButton = functionPanel.findViewById(R.id.lower_sound);
		brightButton = functionPanel.findViewById(R.id.lower_bright);
		lockButton = functionPanel.findViewById(R.id.lower_lock);
		audioTrackButton = functionPanel
				.findViewById(R.id.lower_he);
		screenSizeButton = functionPanel
				.findViewById(R.id.lower_size);
		infoButton = functionPanel.findViewById(R.id.lower_info);

		soundButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutInflater = (LayoutInflater) appContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dialogPanel = layoutInflater.inflate(R.layout.seek_sound, null);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext); 
				alertDialog.setView(dialogPanel);
				
				SeekBar volumeSeek = dialogPanel.findViewById(R.id.seekbar_volume);
				// Kept in a field so the volume listener below can use it.
				audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
				// The slider range is the music stream's own volume index range, so progress maps
				// straight to a volume index.
				volumeSeek.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
				volumeSeek.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
				volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
				  
				    @Override  
				    public void onStopTrackingTouch(SeekBar seekBar) { 
				    	// Releasing the thumb closes the dialog, so each drag makes one
				    	// adjustment.
				    	volumeDialog.dismiss();
				    }
				    @Override
				    public void onStartTrackingTouch(SeekBar seekBar) {
				    }

				    @Override
				    public void onProgressChanged(SeekBar seekBar, int progress,
									boolean fromUser) {
						// Flags 0 means no system volume UI and no feedback sound.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
												progress, 0);
					}
				});

				volumeDialog = alertDialog.create();
				volumeDialog.show();
				}
			});

		brightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Which branch runs depends on isWriteSettingsGranted; both build the same
				// brightness dialog.
				if(VideoResultActivity.isWriteSettingsGranted((Activity) context)==true){
					
				layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dialogPanel = layoutInflater.inflate(R.layout.seek_video_bright, null);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext); 
				alertDialog.setView(dialogPanel);
				
				SeekBar brightSeek = dialogPanel.findViewById(R.id.bright_seek);
				// Stays 0 if the setting is not found, so the slider then starts at the left.
				int brightness=0;
				try {
			        brightness = Settings.System.getInt(appContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
				    } catch (Settings.SettingNotFoundException e) {
					        e.printStackTrace();
					}
				brightSeek.setProgress(brightness);
				brightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
				  
				    @Override  
				    public void onStopTrackingTouch(SeekBar seekBar) { 
				    	Settings.System.putInt(appContext.getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS,progress);
				    	brightnessDialog.dismiss();
				    }
				    @Override
				    public void onStartTrackingTouch(SeekBar seekBar) {
				    }
				    // Field of this listener: filled on each progress change and read on release,
				    // so only the final value is written.
				    int progress = 0;
				    @Override
				    public void onProgressChanged(SeekBar seekBar, int progressValue,boolean fromUser) {
				    progress = progressValue;
					}
				});
				brightnessDialog = alertDialog.create(); 
				brightnessDialog.show();
			}
			else{	
				layoutInflater = (LayoutInflater) appContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dialogPanel = layoutInflater.inflate(R.layout.seek_video_bright, null);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext); 
				alertDialog.setView(dialogPanel);
				
				SeekBar brightSeek = dialogPanel.findViewById(R.id.bright_seek);
				int brightness=0;
				try {
			        brightness = Settings.System.getInt(appContext.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
				    } catch (Settings.SettingNotFoundException e) {
					        e.printStackTrace();
					}
				brightSeek.setProgress(brightness);
				brightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
				  
				    @Override  
				    public void onStopTrackingTouch(SeekBar seekBar) { 
				    	// From API 23 the write needs the permission that isWriteSettingsGranted
				    	// asks for; without it the setting is left alone.
				    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(appContext)) {
				    		Settings.System.putInt(appContext.getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS,progress);
				    	}
				    	brightnessDialog.dismiss();
				    }
				    @Override
				    public void onStartTrackingTouch(SeekBar seekBar) {
				    }
				    int progress = 0;
				    @Override
				    public void onProgressChanged(SeekBar seekBar, int progressValue,
									boolean fromUser) {
						progress = progressValue;
					}
				});
				brightnessDialog = alertDialog.create(); 
				brightnessDialog.show();
				}

				}
			});	

		lockButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lock flag is static in MixerApplication, so a rebuilt view restores the locked
				// layout at the end of setUpViews and in onStateChanged.
				MixerApplication.isScreenLocked=true;
				// Hides both bars and shows the overlay; only the overlay's unlock button reverses
				// this.
				controlPanel.setVisibility(View.INVISIBLE);
				functionPanel.setVisibility(View.INVISIBLE);
				lockOverlay.setVisibility(View.VISIBLE);

			}
		});
		// Item 0 unmutes the music stream and any other item mutes it; no track is switched.
		final CharSequence[] audioTrackItems = { "Audio track #1 -English","Disable" };

		audioTrackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);
				dialogBuilder.setTitle("Select audio track");
				// -1 preselects nothing; the checked item is set after show().
				dialogBuilder.setSingleChoiceItems(audioTrackItems,-1, new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int item) {
						if (audioTrackItems[item].equals("Audio track #1 -English")) {
							selectedAudioTrack = item;
							AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
							audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
							dialog.dismiss();
						} else {
							selectedAudioTrack = item;
							AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
							audioManager.setStreamMute(AudioManager.STREAM_MUSIC,true);
							dialog.dismiss();
						} 

					}
				});
				
				AlertDialog dialog = dialogBuilder.create();
			    dialog.show();
			    // getListView is read only after show(), once the dialog has been created.
			    dialog.getListView().setItemChecked(selectedAudioTrack, true);
			}
		});

		// Item index i matches selectedScreenSize i; for example "150%" is index 4 and sets
		// videoSizePercent to 150 before applyVideoScale.
		final CharSequence[] screenSizeItems = {"Orignal","25%","50%","75%","150%","200%","250%"};

		screenSizeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);
				dialogBuilder.setTitle("Select Screen Size");
				dialogBuilder.setSingleChoiceItems(screenSizeItems,-1, new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int item) {
						// Identity comparison matches because equal string literals are interned
						// into one object, which the array element also refers to.
						if (screenSizeItems[item] == "Orignal") {
							selectedScreenSize = 0;
							MixerApplication.videoSizePercent = 100;
							applyVideoScale();
							screenSizeDialog.dismiss();
						} else if (screenSizeItems[item] == "25%") {
							selectedScreenSize = 1;
							MixerApplication.videoSizePercent = 25;
							applyVideoScale();
							screenSizeDialog.dismiss();
						} else if (screenSizeItems[item] == "50%") {
							selectedScreenSize = 2;
							MixerApplication.videoSizePercent = 50;
							applyVideoScale();
							screenSizeDialog.dismiss();
						} else if (screenSizeItems[item] == "75%") {
							selectedScreenSize = 3;
							MixerApplication.videoSizePercent = 75;
							applyVideoScale();
							screenSizeDialog.dismiss();
						} else if (screenSizeItems[item] == "150%") {
							selectedScreenSize = 4;
							MixerApplication.videoSizePercent = 150;
							applyVideoScale();
							screenSizeDialog.dismiss();
						} else if (screenSizeItems[item] == "200%") {
							selectedScreenSize = 5;
							MixerApplication.videoSizePercent = 200;
							applyVideoScale();
							screenSizeDialog.dismiss();
						} else if (screenSizeItems[item] == "250%") {
							selectedScreenSize = 6;
							MixerApplication.videoSizePercent = 250;
							applyVideoScale();
							screenSizeDialog.dismiss();
						} 

					}
				});
				
				screenSizeDialog = dialogBuilder.create();
			    screenSizeDialog.show();
			    // Re-checks the last choice, which is 0 ("Orignal") until one is made.
			    screenSizeDialog.getListView().setItemChecked(selectedScreenSize, true);
			}
		});

		//INFO BUTTON
		infoButton.setOnClickListener(new OnClickListener() {
			

			@SuppressLint({ "SimpleDateFormat", "DefaultLocale","NewApi" })
			@Override
			public void onClick(View v) {
				// Month/day/year with 24-hour time in the default locale.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);
				dialogBuilder.setTitle("Properties");
				LinearLayout layout = new LinearLayout(appContext);
				layout.setOrientation(LinearLayout.VERTICAL);
				
				TextView fileHeading = new TextView(appContext);
				fileHeading.setText("File");
				fileHeading.setTextSize(20);
				layout.addView(fileHeading);
			
				TextView fileDetails = new TextView(appContext);
				File file = new File(MixerApplication.currentVideoPath);

				double lengthOfFile = file.length();
						// Integer division truncates: 1,572,864 bytes gives 1 MB, and any file
						// under 1,048,576 bytes shows 0 MB.
						long filesizeInMB = (file.length() / (1024*1024));
				fileDetails.setText("\t\tFile\t\t\t\t\t"+ file.getName()+ "\n\t\tLocation\t\t\t"+ file.getParent()+ "\n\t\tSize\t\t\t\t\t"+ filesizeInMB + " MB"+"\n\t\tDate\t\t\t\t\t"+ dateFormat.format(file.lastModified()));
				fileDetails.setTextSize(15);
				layout.addView(fileDetails);
				
				TextView mediaHeading = new TextView(appContext);
				mediaHeading.setText("Media");
				mediaHeading.setTextSize(20);
				layout.addView(mediaHeading);
				
				TextView mediaDetails = new TextView(appContext);
				// Whole minutes, then the seconds left over: 125,000 ms gives 2 min and 125 − 120
				// = 5 sec.
				String videoLength = String.format(
					    "%d min, %d sec",
					    TimeUnit.MILLISECONDS.toMinutes(MixerApplication.videoDuration),
					    TimeUnit.MILLISECONDS.toSeconds(MixerApplication.videoDuration) - 
					    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes( MixerApplication.videoDuration))
					);
				// The resolution shown is MixerApplication.screenWidth and screenHeight.
				mediaDetails.setText("\t\tResolution\t\t"+ MixerApplication.screenWidth	+ "*"+ MixerApplication.screenHeight  + "\n\t\tLength\t\t\t\t"+ videoLength);
				mediaDetails.setTextSize(15);
				layout.addView(mediaDetails);
				
				// Not cancelable, so only the Ok button closes it.
				dialogBuilder.setView(layout) .setCancelable(false);

				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				};

				dialogBuilder.setNegativeButton("Ok", okListener);
				AlertDialog propertiesDialog = dialogBuilder.create();
				propertiesDialog.show();
			}
		});

		//Lock Panel
		lockOverlay = inflater.inflate(R.layout.seek_video_lock, null);
		// Added last, so it lies above both bars; it starts hidden unless the lock flag shows it
		// below.
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(lockOverlay, params);
		lockOverlay.setVisibility(View.INVISIBLE);
		
		ImageButton unlockButton = lockOverlay.findViewById(R.id.imagebutton_Large_lock);
		unlockButton.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// Exact reverse of the lock button: bars back, overlay gone, flag cleared.
				lockOverlay.setVisibility(View.INVISIBLE);
				controlPanel.setVisibility(View.VISIBLE);
				functionPanel.setVisibility(View.VISIBLE);
				MixerApplication.isScreenLocked=false;
			}
		});
		// Share button
		originalButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shares the file at MixerApplication.currentVideoPath.
				shareVideo("HD Video Player", MixerApplication.currentVideoPath);
			}
		});

		if(MixerApplication.isScreenLocked){
			controlPanel.setVisibility(View.INVISIBLE);
			functionPanel.setVisibility(View.INVISIBLE);
			lockOverlay.setVisibility(View.VISIBLE);
		}
		else
		{
			controlPanel.setVisibility(View.VISIBLE);
			functionPanel.setVisibility(View.VISIBLE);
			lockOverlay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * First tick after 200 ms; the runnable reposts itself after that.
	 */
	protected void startCounter() {
		handler.postDelayed(timerRunnable, 200);
	}

	protected void stopCounter() {
		handler.removeCallbacks(timerRunnable);
	}

	protected void calculateTimer() {
		int position = getCurrentPosition();
		// Skips position 0 and any position at or past the duration, so the text keeps its last
		// value there; 61,499 ms rounds to 61 s and shows "01:01".
		if (position > 0 && position < getDuration()) {
			seekBar.setProgress(position);
			// Rounds to whole seconds; 3,725,000 ms becomes 3725 s, which shows as "1:02:05".
			position = Math.round(position / 1000.0f);

			long seconds = position % 60;
			long minutes = (position / 60) % 60;
			// Modulo 24 wraps the hour count after a full day.
			long hours = (position / 3600) % 24;
			if (hours > 0) {
				leftTimeText.setText(String.format("%d:%02d:%02d", hours,
						minutes, seconds));
			} else {
				leftTimeText
						.setText(String.format("%02d:%02d", minutes, seconds));
			}
		}
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		// Stores only; the view's real touch listener stays this object, set in setUpViews.
		touchListener = onTouchListener;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops the timer, then runs one last update and shows the resume image unless the state
		// is STARTED.
		super.onCompletion(mp);
		stopCounter();
		calculateTimer();
		updatePlayPauseImage();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returns the base's result after stopping the timer and refreshing the image.
		boolean handled = super.onError(mp, what, extra);
		stopCounter();
		updatePlayPauseImage();
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The timer is stopped here only when the base state is END.
		if (getCurrentState() == State.END) {
			stopCounter();
		}
	}

	@Override
	protected void onStateChanged() {
		super.onStateChanged();
		// On PREPARED or STARTED the seek max becomes the duration in ms and the end text is set;
		// 90,999 ms truncates to 90 s and shows "01:30".
		if (getCurrentState() == State.PREPARED
				|| getCurrentState() == State.STARTED) {
			int duration = getDuration();
			if (duration > 0) {
				seekBar.setMax(duration);
				seekBar.setProgress(0);

				duration = duration / 1000;
				long seconds = duration % 60;
				long minutes = (duration / 60) % 60;
				long hours = (duration / 3600) % 24;
				if (hours > 0) {
					leftTimeText.setText("00:00:00");
					endTimeText.setText(String.format("%d:%02d:%02d", hours,
							minutes, seconds));
				} else {
					leftTimeText.setText("00:00");
					endTimeText.setText(String.format("%02d:%02d", minutes,
							seconds));
				}
			}
			if(MixerApplication.isScreenLocked){
				controlPanel.setVisibility(View.INVISIBLE);
				functionPanel.setVisibility(View.INVISIBLE);
				lockOverlay.setVisibility(View.VISIBLE);
			}
			else
			{
				controlPanel.setVisibility(View.VISIBLE);
				functionPanel.setVisibility(View.VISIBLE);
				lockOverlay.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	@Override
	public void start() throws IllegalStateException {
		// The guard stops a second start from posting a second timer.
		if (!isPlaying()) {
			super.start();
			startCounter();
			updatePlayPauseImage();
		}
	}

	@Override
	public void pause() throws IllegalStateException {
		if (isPlaying()) {
			// The timer stops before the player pauses, so no tick runs in between.
			stopCounter();
			super.pause();
			updatePlayPauseImage();
		}
	}

	@Override
	public void reset() {
		super.reset();
		stopCounter();
		updatePlayPauseImage();
	}

	@Override
	public void stop() throws IllegalStateException {
		super.stop();
		stopCounter();
		updatePlayPauseImage();
	}

	/**
	 * STARTED shows the stop image; every other state shows the resume image.
	 */
	protected void updatePlayPauseImage() {
		Drawable playPauseImage = null;
		if (getCurrentState() == State.STARTED) {
			playPauseImage = appContext.getResources().getDrawable(R.drawable.img_stop);
		} else {
			playPauseImage = appContext.getResources().getDrawable(R.drawable.img_resume);
		}
		playPauseButton.setBackgroundDrawable(playPauseImage);
	}
	/**
	 * Static, so it changes the button of the view that last ran setUpViews.
	 */
	public static void showResumeImage(){
		playPauseButton.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.img_resume));
		}

	/**
	 * The null check covers calls made before setUpViews has built the panels.
	 */
	public void hidePanels() {
		if (controlPanel != null) {
			controlPanel.setVisibility(View.INVISIBLE);
			functionPanel.setVisibility(View.INVISIBLE);
		}
	}

	public void showPanels() {
		// While locked, the panels stay hidden.
		if (MixerApplication.isScreenLocked != true){
			if (controlPanel != null) {
				controlPanel.setVisibility(View.VISIBLE);
				functionPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		// Only ACTION_DOWN toggles the panels, but every event is forwarded; without a listener
		// false is returned, and then Android sends this listener no later events of that gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (controlPanel != null) {
				if (controlPanel.getVisibility() == View.VISIBLE) {
					hidePanels();
				} else {
					showPanels();
				}
			}
		}
		if (touchListener != null) {
			handled = touchListener.onTouch(this, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		// The play/pause button toggles playback; any other registered view pauses, toggles
		// fullscreen and restarts if it was playing.
		if (v.getId() == R.id.imageButton_on_off) {
			if (isPlaying()) {
				pause();
			} else {
				start();
			}
		} else {
			if (isPlaying()) {
				pause();
				toggleFullscreen();
				// Posted, so start runs after this click handler has returned.
				new Handler().post(new Runnable() {
					public void run() {
						start();
					}
				});
			} else {
				toggleFullscreen();
			}
		}
	}

	@SuppressLint("DefaultLocale")
	public static String bytestoUnit(long bytes, boolean si) {
		// si uses 1000 with prefixes like "k"; otherwise 1024 with "Ki". For 1,536,000 bytes with
		// si false, exp is 2, giving 1536000/1048576 ≈ 1.46, printed as "1.5 MiB".
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the timer so it does not move the thumb during the drag.
		stopCounter();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// Progress is in milliseconds, since onStateChanged set the max to the duration.
		seekTo(progress);
		// The drag stopped the timer; playback goes on, so the thumb follows it again.
		if (isPlaying()) {
			startCounter();
		}
	}

	public void shareVideo(final String title, String path) {

		// The file is scanned first; the share intent is sent only from the callback, using the
		// URI the scan returns.
		MediaScannerConnection.scanFile(context, new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					public void onScanCompleted(String path, Uri uri) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("video/*");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
						shareIntent.putExtra(Intent.EXTRA_TITLE, title);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						// The chooser activity is cleared if the task is reset.
						shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						appContext.startActivity(Intent.createChooser(shareIntent, "Share video to"));
					}
				});
	}

}
