/*
 * Wraps a MediaPlayer in a layout that owns its own SurfaceView. setVideoURI creates or resets the
 * player and starts an asynchronous prepare, while the surface callbacks attach or detach the
 * display whenever the surface appears or goes away, so either may come first. onPrepared records
 * the video size, publishes the duration to MixerApplication.videoDuration and re-lays out the
 * surface. start, stop, seekTo and the getters reach the player only while currentState is one
 * isPrepared accepts. Detaching from the window releases the player and leaves the state at END.
 */
package com.dalravik.video.edit.video.cutter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * Plays one video on a SurfaceView centred in this layout through a MediaPlayer, and keeps the
 * player's state.
 */
public class AppKeys extends RelativeLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static String g = "";
	/**
	 * Each constructor overwrites this static field, so it holds the context of the most recently
	 * built instance and is shared by all of them.
	 */
	protected static Context appContext;

	/**
	 * currentState moves through these values as calls and player callbacks arrive; isPrepared
	 * accepts PREPARED, STARTED, PAUSED and PLAYBACKCOMPLETED.
	 */
	public enum State {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACKCOMPLETED, ERROR, END
	}

	private MediaPlayer mediaPlayer;
	private State currentState = State.IDLE;
	private SurfaceView surfaceView;
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; setVideoURI reads it to attach
	 * the display when the surface already exists.
	 */
	private SurfaceHolder surfaceHolder;
	private Activity activity;
	private boolean autoStart;
	/**
	 * Both stay zero until onPrepared; while either is zero, onMeasure keeps the offered size
	 * unchanged.
	 */
	private int videoWidth, videoHeight;
	/**
	 * Size of the surface in percent of the video fitted into this view.
	 */
	private int sizePercent = 100;

	public AppKeys(Context context) {
		super(context);
		appContext = context;
		setUpViews();
	}

	public AppKeys(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context;
		setUpViews();
	}

	public AppKeys(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		appContext = context;
		setUpViews();
	}

	/**
	 * Called by every constructor, before any video is set.
	 */
	protected void setUpViews() {
		surfaceView = new SurfaceView(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Fits the video's aspect into the space offered, then scales by sizePercent.
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = MeasureSpec.getSize(heightMeasureSpec);
				// Example: offered 1000x1000 with a 1920x1080 video, 1920*1000 > 1000*1080, so
				// height becomes 1000*1080/1920 = 562; a sizePercent of 50 then gives 500x281. The
				// long casts keep the cross products from overflowing int.
				if (videoWidth > 0 && videoHeight > 0) {
					if ((long) videoWidth * height > (long) width * videoHeight) {
						height = width * videoHeight / videoWidth;
					} else {
						width = height * videoWidth / videoHeight;
					}
				}
				setMeasuredDimension(width * sizePercent / 100, height * sizePercent / 100);
			}
		};
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(holder);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Cleared so a later setVideoURI does not hand the player a destroyed surface.
				surfaceHolder = null;
				if (mediaPlayer != null) {
					mediaPlayer.setDisplay(null);
				}
			}
		});
		// WRAP_CONTENT leaves the size to onMeasure, and CENTER_IN_PARENT centres any space left
		// over.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(surfaceView, params);
	}

	public State getCurrentState() {
		return currentState;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Whether playback starts by itself once the video is prepared.
	 */
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	/**
	 * Sets the source and starts preparing it; the display is attached whenever the surface
	 * exists.
	 */
	public void setVideoURI(Uri uri) throws IOException {
		// The first call builds the player and registers this view for all three callbacks; later
		// calls reset it to idle so that setDataSource is allowed again.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} else {
			mediaPlayer.reset();
		}
		currentState = State.IDLE;
		// If this throws IOException, currentState stays IDLE and the exception reaches the
		// caller.
		mediaPlayer.setDataSource(getContext(), uri);
		currentState = State.INITIALIZED;
		if (surfaceHolder != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
		// Set before the call, since onPrepared may arrive before prepareAsync returns.
		currentState = State.PREPARING;
		mediaPlayer.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Must come before getDuration, which returns 0 unless isPrepared already sees PREPARED.
		currentState = State.PREPARED;
		MixerApplication.videoDuration = getDuration();
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		// Reruns onMeasure with the new video size.
		surfaceView.requestLayout();
		onStateChanged();
		if (autoStart) {
			start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		currentState = State.PLAYBACKCOMPLETED;
		onStateChanged();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		currentState = State.ERROR;
		onStateChanged();
		// Handled, so no onCompletion follows.
		return true;
	}

	/**
	 * Called after each state change reported by the player.
	 */
	protected void onStateChanged() {
	}

	private boolean isPrepared() {
		return currentState == State.PREPARED || currentState == State.STARTED
				|| currentState == State.PAUSED || currentState == State.PLAYBACKCOMPLETED;
	}

	public void start() {
		if (isPrepared()) {
			mediaPlayer.start();
			currentState = State.STARTED;
		}
	}

	public void pause() {
		// Acts only while playing, so pausing an already paused player changes nothing.
		if (isPlaying()) {
			mediaPlayer.pause();
			currentState = State.PAUSED;
		}
	}

	public void stop() {
		// After stop, isPrepared is false, so start, seekTo and the getters do nothing or return 0
		// until setVideoURI prepares again.
		if (isPrepared()) {
			mediaPlayer.stop();
			currentState = State.STOPPED;
		}
	}

	public void reset() {
		// Before the first setVideoURI there is no player, and this does nothing.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			currentState = State.IDLE;
		}
	}

	public void seekTo(int msec) {
		if (isPrepared()) {
			mediaPlayer.seekTo(msec);
		}
	}

	public int getDuration() {
		// Returns 0 while the player is preparing or absent.
		return isPrepared() ? mediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return isPrepared() && mediaPlayer.isPlaying();
	}

	/**
	 * Switches the activity's window between full screen and not.
	 */
	public void toggleFullscreen() {
		// setActivity must have been called first, since activity is used without a null check.
		Window window = activity.getWindow();
		if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Scales the fitted video to MixerApplication.videoSizePercent percent.
	 */
	public void applyVideoScale() {
		// Copies the shared percent, then re-lays out so onMeasure applies it.
		sizePercent = MixerApplication.videoSizePercent;
		surfaceView.requestLayout();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mediaPlayer != null) {
			// Nulling the field makes a later setVideoURI build a new player instead of using the
			// released one.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		currentState = State.END;
	}
}
