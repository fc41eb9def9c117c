/*
 * Shows the finished clip with autostart playback and a banner ad, and wires the delete, share and
 * saved-videos buttons. The clip path and the routing flags live in static fields of
 * MixerApplication, which this screen reads. The ad view's pause, resume and destroy follow the
 * activity lifecycle. The permission helpers hand the user to system settings pages instead of
 * granting anything themselves.
 */
package com.dalravik.video.edit.video.cutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

/**
 * Plays the clip at MixerApplication.currentVideoPath and offers delete, share and a jump to saved
 * videos. Every exit route starts its target in a fresh task and finishes this screen.
 */
public class VideoResultActivity extends Activity {

	private VideoPlayerView videoView;
	/**
	 * The lifecycle methods check this for null before forwarding pause, resume and destroy.
	 */
	private AdView mAdView;
	/**
	 * Scans the given file and shares it through an app chooser.
	 *
	 */
	public void shareVideo(final String text, final String filePath) {
		// The share intent is built only after the media scanner reports the content Uri for
		// filePath, because that Uri is what goes into EXTRA_STREAM; the same text fills subject,
		// title and body.
		MediaScannerConnection.scanFile(VideoResultActivity.this,
				new String[] { filePath }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {

						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("video/*;text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, text);
						intent.putExtra(Intent.EXTRA_TITLE, text);
						intent.putExtra(Intent.EXTRA_TEXT, text);
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						startActivity(Intent.createChooser(intent,
								"Share video to"));
					}
				});
	}

	/**
	 * Android calls this only for configuration changes the activity declares it handles; here
	 * they go straight to the superclass with no relayout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onBackPressed() {
		// While isScreenLocked is set, back is ignored and the screen stays.
		if(MixerApplication.isScreenLocked){
			return;
		}else{
			// openedFromSavedVideos picks where back leads: the saved-videos list when true,
			// otherwise the splash screen.
			if(MixerApplication.openedFromSavedVideos){
				Intent saved = new Intent(getApplicationContext(), SavedVideosActivity.class);
				saved.setAction(Intent.ACTION_MAIN);
				saved.addCategory(Intent.CATEGORY_HOME);
				saved.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				saved.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// NEW_TASK with CLEAR_TASK starts the target as the root of a fresh task, removing
				// the activities already in it, and finish() then closes this screen.
				saved.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(saved);
				finish();
			}else{
				Intent intent = new Intent(getApplicationContext(),SplashActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		// showResumeImage is called on the class, not on videoView, and runs before
		// super.onResume.
		VideoPlayerView.showResumeImage();
		 super.onResume();
		    if (mAdView != null) {
		      mAdView.resume();}
	}

	/**
	 * Full-screen dialog on a transparent background that a touch outside cannot dismiss; the
	 * first button only closes it, the second opens this app's details page in system settings and
	 * shows a toast.
	 */
	private void showPermissionDialog() {
		final Dialog permissionDialog = new Dialog(this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		permissionDialog.setContentView(R.layout.dialog_permition);

		permissionDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		permissionDialog.setCanceledOnTouchOutside(false);
		Button laterButton = permissionDialog
				.findViewById(R.id.btnpermisson2);
		Button settingsButton = permissionDialog
				.findViewById(R.id.btnpermisson1);
		laterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				permissionDialog.dismiss();
			}
		});
		settingsButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				permissionDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
				Toast.makeText(getApplicationContext(),
						"Please Give Permission First !!!", Toast.LENGTH_SHORT)
						.show();
			}
		});
		permissionDialog.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only grantResults[0] is checked, whatever the requestCode: a denial opens the settings
		// dialog, and an empty array (an interrupted request) shows nothing.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			showPermissionDialog();
		}
	}

	/**
	 * Returns true only on API 23 or later when the app may already write system settings; below
	 * API 23 it returns false without asking, and when access is missing it opens the grant page
	 * for this package and still returns false.
	 */
	@SuppressLint("NewApi")
	public static boolean isWriteSettingsGranted(Activity activity) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.System.canWrite(activity)) {
				result = true;
			} else {
				result = false;
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:"
						+ activity.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				activity.startActivity(intent);
			}
		}
		return result;
	}

	/**
	 * The ad is paused before the superclass pause, mirroring onResume, which resumes it after
	 * super.onResume.
	 */
	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();}
		super.onPause();
	  	}
	/**
	 * The ad view is destroyed before the superclass tears down the activity.
	 */
	@Override
	public void onDestroy() {
	if (mAdView != null) {
			mAdView.destroy();}
	super.onDestroy();
	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screen size in pixels is stored in shared MixerApplication fields before the layout is
		// set.
		Display display = getWindowManager().getDefaultDisplay();
		MixerApplication.screenWidth = display.getWidth();
		MixerApplication.screenHeight = display.getHeight();

		setContentView(R.layout.video_main2);

		// With a network the banner is shown and loaded with a child-directed request that marks
		// the emulator as a test device; without one its height is set to 0 so it takes no room.
		// Exceptions are ignored so ad setup cannot keep the screen from opening.
		try {
			if (MixerApplication.isNetworkAvailable(getApplicationContext())) {
				mAdView = findViewById(R.id.bannerviewad);
				mAdView.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				mAdView.loadAd(adRequest);
			} else {
				mAdView = findViewById(R.id.bannerviewad);
				mAdView.getLayoutParams().height = 0;
			}
		} catch (Exception e) {
		}

		// Keeps the display on while the clip plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		videoView = findViewById(R.id.video_view1);
		videoView.setActivity(VideoResultActivity.this);
		videoView.setAutoStart(true);

		// The same currentVideoPath string is used as a Uri here and as a plain file path for delete and
		// share.
		Uri uri = Uri.parse(MixerApplication.currentVideoPath);

		try {
			// An IOException is only printed; the buttons below are still wired.
			videoView.setVideoURI(uri);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Button deleteButton = findViewById(R.id.button_delete_va);
		Button shareButton = findViewById(R.id.button_share);
		// button_audio is the saved-videos button on this screen.
		Button savedVideosButton = findViewById(R.id.button_audio);
		
		deleteButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				
				// Delete asks for confirmation first; No just cancels the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(VideoResultActivity.this);
				builder.setMessage("Are you sure want to Delete ?").setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@SuppressLint("InlinedApi")
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Any exception from the delete is swallowed, leaving this screen open.
						try {
							File file = new File(MixerApplication.currentVideoPath);
							// Navigation happens only when the path names a regular file and it is
							// deleted. Otherwise "Yes" just closes the dialog.
							if (file.isFile() && file.delete()) {
								
								// Same routing as onBackPressed: the saved-videos list or the
								// splash screen, each in a new cleared task.
								if(MixerApplication.openedFromSavedVideos){
									Intent saved = new Intent(getApplicationContext(), SavedVideosActivity.class);
									saved.setAction(Intent.ACTION_MAIN);
									saved.addCategory(Intent.CATEGORY_HOME);
									saved.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									saved.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									saved.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(saved);
									finish();
								}else{
									Intent intent = new Intent(getApplicationContext(),SplashActivity.class);
									intent.setAction(Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_HOME);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									finish();
								}
							}

						} catch (Exception e) {
						}
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog deleteDialog = builder.create();
				deleteDialog.show();
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The app name is passed as the share text.
				shareVideo("Video Maker App", MixerApplication.currentVideoPath);
			}
		});

		savedVideosButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				
				// Always opens the saved-videos list, whatever openedFromSavedVideos holds, in a
				// new cleared task.
				Intent saved = new Intent(getApplicationContext(), SavedVideosActivity.class);
				saved.setAction(Intent.ACTION_MAIN);
				saved.addCategory(Intent.CATEGORY_HOME);
				saved.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				saved.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				saved.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(saved);
				finish();
			}
		});

	}
}
