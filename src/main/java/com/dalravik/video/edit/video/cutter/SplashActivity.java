/*
 * Serves as the app's home screen: it records the screen size in MixerApplication, sets up an
 * interstitial ad, and wires the tool buttons that open the other activities. Before most tools
 * start, checkWritePermission() must pass; if it does not, onRequestPermissionsResult() and
 * showPermissionDialog() lead the user to the settings page. When the network is reachable,
 * LoadAppsTask fills the static lists in Ads1 from a JSON response, and AppIconAdapter shows one
 * icon per entry, opening that entry's link on tap. The static helpers removeDirectory() and
 * cleanDirectory() clear the mixer's working folder before three of the tools start.
 */
package com.dalravik.video.edit.video.cutter;

import ad.my.network.Ads;
import ad.my.network.Ads1;
import ad.my.network.Ads6;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class SplashActivity extends Activity {

	TextView moreAppsTitle,moreAppsSubtitle;
	AppIconAdapter appsAdapter;
	GridView appsGrid;
	String unusedText1;
	String unusedText2;
	DisplayImageOptions iconOptions;

	private ImageView more, rate, audioVideoMixer,videoCutter,myCreations,audioExtract,audioCutter;
	/**
	 * Created in onCreate() before any button can call showInterstitial(), so loadInterstitial()
	 * can use it without a null check.
	 */
	private InterstitialAd mInterstitialAd;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
		// Reloading when an ad closes means a later showInterstitial() can find a ready ad instead
		// of starting a new load.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitial();
			}
		});
		
		// Starts loading early. loadInterstitial() only requests an ad when none is already loaded.
		loadInterstitial();
		
		 Display display = getWindowManager().getDefaultDisplay(); 
		    
	     Point size = new Point();
	    display.getSize(size);
		// The screen size is stored statically. AppIconAdapter sizes grid icons from screenWidth.
		MixerApplication.screenWidth = size.x;
		MixerApplication.screenHeight = size.y;
		// Density is stored next to the pixel size, so other screens can convert between dp and
		// pixels.
		MixerApplication.density = SplashActivity.this.getResources().getDisplayMetrics().density;
		
		moreAppsTitle = findViewById(R.id.moreappsby123);
		moreAppsSubtitle = findViewById(R.id.moreappsby456);

		// Any exception in this block is swallowed, so the title and grid keep whatever their
		// layout defines.
		try {
			if (MixerApplication.isNetworkAvailable(this.getApplicationContext())) {
				moreAppsTitle.setVisibility(View.VISIBLE);
				moreAppsSubtitle.setVisibility(View.GONE);

				appsGrid = findViewById(R.id.slash_grid);
				moreAppsTitle.setText(R.string.Moreappby);
				appsGrid.setVisibility(View.VISIBLE);
				// permitAll() turns off StrictMode checks for this thread, so disk or network work
				// on it is not flagged.
				StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(threadPolicy);
				
				// Icons are cached in memory and on disk. RGB_565 stores 2 bytes per pixel instead
				// of the 4 bytes of ARGB_8888, with no alpha channel.
				iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub) // resource or drawable
																								
				.showImageForEmptyUri(R.drawable.ic_empty) // resource or
																											// drawable
				.showImageOnFail(R.drawable.ic_error) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
				
				// Fetches the app list off the UI thread. onPostExecute then fills the grid
				// through showAppsGrid().
				new LoadAppsTask().execute();
			} else {
				// Offline, the title shows the R.string.disable text, and no icon options are
				// built and no task runs.
				moreAppsTitle.setText(R.string.disable);

			}
		} catch (Exception e1) {
		}

		audioVideoMixer = findViewById(R.id.anotherStart);
		videoCutter = findViewById(R.id.imgvideocutter);
		myCreations = findViewById(R.id.imgcreation);
		rate = findViewById(R.id.rateus);
		more = findViewById(R.id.moreapps);
		audioExtract = findViewById(R.id.imgaudioextract);
		audioCutter = findViewById(R.id.imgaudiocutter);
		
		rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The market URI opens this app's own store page, built from the package name at
				// run time.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(myAppLinkToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(SplashActivity.this,
							"You don't have Google Play installed",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If no installed activity can handle the URI, startActivity() throws
				// ActivityNotFoundException and only a toast is shown.
				Intent moreAppsIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(MixerApplication.moreApps));
				try {
					startActivity(moreAppsIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(
							SplashActivity.this,
							"You don't have Google Play installed OR Internet connection",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		audioVideoMixer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// When the permission is missing, checkWritePermission() starts a request and returns
				// false, so this tap does nothing and must be repeated after granting.
				if(checkWritePermission()){
					boolean success;
					// Clearing and then deleting the folder starts the mixer without leftover
					// files. The result is only logged, so a failed delete still opens the video
					// list.
					File dir = new File(MixerApplication.savedfolderPathMixer);
					try {

						// A folder is only deleted once it is empty.
						SplashActivity.cleanDirectory(dir);
						success = dir.delete();
						if (success) {
							System.out.println("Directory removed.");
						} else {
							System.out.println("Directory could not be removed");
						}
					} catch (SecurityException se) {
						System.out.println("Delete is denied.");
					}
					// editorMode tells VideoListActivity which button opened it: 0 here, 1 from the
					// video cutter button.
					MixerApplication.editorMode = 0;
					Intent intent = new Intent(SplashActivity.this,VideoListActivity.class);
					startActivity(intent);
						
				}
			}
		});
		
		myCreations.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(checkWritePermission()){

					File dir = new File(MixerApplication.savedfolderPathMixer);
					boolean success;
					try {
						// A folder is only deleted once it is empty.
						SplashActivity.cleanDirectory(dir);
						success = dir.delete();
						if (success) {
							System.out.println("Directory removed.");
						} else {
							System.out.println("Directory could not be removed");
						}
					} catch (SecurityException se) {
						System.out.println("Delete is denied.");
					}

					// Unlike the other tools, this path finishes the splash screen, so Back from
					// the saved-videos screen does not return here.
					Intent intent = new Intent(SplashActivity.this,SavedVideosActivity.class);
					startActivity(intent);
					SplashActivity.this.finish();
				}
			}
		});
		
		videoCutter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(checkWritePermission()){
					
					File dir = new File(MixerApplication.savedfolderPathMixer);
					boolean success;
					try {
						// A folder is only deleted once it is empty.
						SplashActivity.cleanDirectory(dir);
						success = dir.delete();
						if (success) {
							System.out.println("Directory removed.");
						} else {
							System.out.println("Directory could not be removed");
						}
					} catch (SecurityException se) {
						System.out.println("Delete is denied.");
					}

					MixerApplication.editorMode = 1;
				
						Intent intent = new Intent(SplashActivity.this,VideoListActivity.class);
						startActivity(intent);
						// The ad is shown after the next activity starts. If none is loaded yet,
						// this only starts a load, and nothing is shown for this tap.
						showInterstitial();
				}
			}
		});

		audioExtract.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(checkWritePermission()){
					// 2 makes VideoListActivity open A1 for the chosen video.
					MixerApplication.editorMode = 2;
					startActivity(new Intent(SplashActivity.this,VideoListActivity.class));
				}
			}
		});

		audioCutter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(checkWritePermission()){
					// The audio cutter neither sets editorMode nor clears the mixer folder.
					startActivity(new Intent(SplashActivity.this,SongListActivity.class));
				}
			}
		});
	}

	private void showAppsGrid() {
		try {
			appsGrid = findViewById(R.id.slash_grid);
			// The adapter gets the list reference that LoadAppsTask last assigned to
			// Ads1.iconUrls. If the task has not run, that field holds whatever Ads1 set, and any
			// exception is swallowed.
			appsAdapter = new AppIconAdapter(Ads1.iconUrls);
			appsGrid.setAdapter(appsAdapter);
		}

		catch (Exception e) {
		}
	}

	/**
	 * Parses the app list in doInBackground() and, on the UI thread, hands it to showAppsGrid().
	 * The String result type is not used to carry data.
	 */
	public class LoadAppsTask extends AsyncTask<String, String, String> {
		JSONArray applicationArray = null;

		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {
			try {
				Ads6 ads6 = new Ads6();
				JSONObject response = ads6.hi_json(MixerApplication.adStartUrl);
				// Both lists are replaced before parsing. A null response leaves them empty, so
				// the grid shows no items.
				Ads1.linkUrls = new ArrayList<>();
				Ads1.iconUrls = new ArrayList<>();
				if (response != null) {
					applicationArray = response.getJSONArray("Applications");
					// Each entry adds one item to both lists, keeping the link and icon for entry
					// i at the same index i.
					for (int i = 0; i < applicationArray.length(); i++) {
						JSONObject appEntry = applicationArray.getJSONObject(i);

						// An entry whose ap_link equals marketUrlPrefixTwo, ignoring case, gets
						// marketUrlPrefixOne as its link and emptyString as its icon instead of
						// the entry's own values.
						if (MixerApplication.marketUrlPrefixTwo.equalsIgnoreCase(appEntry
								.getString("ap_link"))) {
							Ads1.linkUrls.add(MixerApplication.marketUrlPrefixOne);
							Ads1.iconUrls.add(MixerApplication.emptyString);
						} else {
							Ads1.linkUrls.add(appEntry.getString("ap_link"));
							Ads1.iconUrls.add(appEntry.getString("ap_icon"));
						}

					}
				}

			} catch (JSONException e) {
				// On a JSON error the lists keep the entries parsed so far, and onPostExecute()
				// still shows them.
				e.printStackTrace();
			}
			return null;

		}

		/**
		 * The grid is built after every run, including when parsing failed or the response was
		 * null.
		 */
		protected void onPostExecute(String result) {
			try {
				showAppsGrid();
			} catch (Exception e) {

			}
		}
	}


	/**
	 * The grid's item count comes from the list passed to the constructor, while getView() reads
	 * icons from Ads1.iconUrls and links from Ads1.linkUrls by position.
	 */
	public class AppIconAdapter extends BaseAdapter {

		private ArrayList<String> iconUrls;

		public AppIconAdapter(ArrayList<String> urls) {
			super();
			iconUrls = urls;

		}

		public int getCount() {
			return iconUrls.size();
		}

		/**
		 * getItem() and getItemId() return fixed values for every position; each view is built
		 * from its position alone.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			try {

				// A new view is inflated for every position; the recycled convertView is not reused.
				itemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.abc_item, null);

				ImageView icon = itemView.findViewById(R.id.imageviewe);
				// Each icon is a square of screen width divided by 3.1. For example, a width of
				// 1080 gives 348.38, truncated to 348 pixels, which leaves room for three icons
				// per row.
				icon.getLayoutParams().width = (int) (MixerApplication.screenWidth / 3.1);
				icon.getLayoutParams().height = (int) (MixerApplication.screenWidth / 3.1);
				
				
				final ProgressBar progressBar = itemView.findViewById(R.id.progressbar1);

				// While the image loads, the progress bar is shown from 0. On completion or
				// failure it is hidden, so it never stays on screen after a load ends.
				ImageLoader.getInstance().displayImage(Ads1.iconUrls.get(position), icon, iconOptions, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener(){
					@Override
					public void onProgressUpdate(String imageUri, View view, int loaded, int total) {
						// loaded is the bytes read so far out of total. For example, 512 of 2048
						// gives 25.
						progressBar.setProgress(Math.round(100.0f * loaded/total));
					}
				});
				
				

				// The position is stored in the view's tag, so the shared click listener knows
				// which entry was tapped.
				itemView.setTag(position);
				itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						try {
							// The tag is a boxed Integer, whose hashCode() is its own int value,
							// so clickedPosition equals the tapped position.
							Ads1.clickedPosition = v.getTag().hashCode();
							// The link comes from the same index as the icon, because LoadAppsTask
							// filled the two lists in step.
							Ads1.clickedLink = Ads1.linkUrls.get(Ads1.clickedPosition).toString();
							Intent i = new Intent(Intent.ACTION_VIEW,
									Uri.parse(Ads1.clickedLink));
							try {
								startActivity(i);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(
										SplashActivity.this,
										"You don't have Google Play installed OR Internet connection",
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
						}

					}
				});
			} catch (Exception e) {
			}

			return itemView;
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onBackPressed() {
		try {
			// When the network is reachable, Back opens the Ads activity and finishes this one.
			// Offline, it asks for confirmation before finishing.
			if (MixerApplication.isNetworkAvailable(getApplicationContext())) {
				Intent i = new Intent(SplashActivity.this, Ads.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else {
				// The dialog is cancelable, so the Back key or a tap outside dismisses it without
				// exiting.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure want to Exit ?");
				builder.setCancelable(true);
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@SuppressLint("InlinedApi")
							public void onClick(
									DialogInterface dialog, int which) {
								try {

									SplashActivity.this.finish();
								} catch (Exception e) {
								}
							}
						});

				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first: the children of a directory are deleted before the directory itself, because a
	 * non-empty directory cannot be deleted. A plain file is deleted directly, and delete results
	 * are ignored.
	 */
	public static void removeDirectory(File dir) {
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File aFile : files) {
					removeDirectory(aFile);
				}
			}
			// listFiles() returns null on an I/O error, so in that case the directory is only
			// deleted if it is already empty.
			dir.delete();
		} else {
			dir.delete();
		}
	}

	/**
	 * Removes everything inside dir but keeps dir itself. If dir is a file or does not exist,
	 * nothing happens.
	 */
	public static void cleanDirectory(File dir) {
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File aFile : files) {
					removeDirectory(aFile);
				}

			}
		}
	}

	public static void scanMedia(Context context, String[] filePath,
			String[] mime) {

		// Asks the media scanner to index the given paths with their MIME types. The completion
		// callback is empty, so callers cannot tell when the scan ends.
		MediaScannerConnection.scanFile(context, filePath, mime,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {

					}
				});
	}
	
	/**
	 * The null check lets this be called safely. A not-yet-loaded ad triggers a load for a later
	 * call instead of waiting.
	 */
	private void showInterstitial() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			loadInterstitial();
		}
	}

	private void loadInterstitial() {
		// Skipping the request when an ad is already loaded keeps a ready ad from being replaced.
		if (!mInterstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder()
					.tagForChildDirectedTreatment(true).build();
			mInterstitialAd.loadAd(adRequest);
		}
	}
	
	private void showPermissionDialog() {
		// The full-screen no-title theme plus FEATURE_NO_TITLE makes the dialog cover the whole
		// screen with only the custom layout.
		final Dialog permissionDialog = new Dialog(SplashActivity.this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		permissionDialog.setContentView(R.layout.dialog_permition);
		// A transparent window background lets only the layout's own background show.
		permissionDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Taps outside do not close the dialog; one of its two buttons or the Back key must be
		// used.
		permissionDialog.setCanceledOnTouchOutside(false);

		Button laterButton = permissionDialog
				.findViewById(R.id.btnpermisson2);
		Button settingsButton = permissionDialog
				.findViewById(R.id.btnpermisson1);

		laterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				permissionDialog.dismiss();
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				permissionDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package URI points the settings screen at this app's own details page, where
				// the permission can be granted by hand.
				Uri uri = Uri.fromParts("package", getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
				Toast.makeText(SplashActivity.this.getApplicationContext(),
						"Please Give Permission First !!!", Toast.LENGTH_SHORT)
						.show();
			}
		});

		permissionDialog.show();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// an interrupted request delivers empty results
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			showPermissionDialog();
		}
	}
	
	@SuppressLint("NewApi")
	public boolean checkWritePermission() {
		boolean granted = true;
		// Below Android M, permissions are granted at install time, so this returns true without
		// asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Request code 1 is passed, but onRequestPermissionsResult() does not read it.
				ActivityCompat
						.requestPermissions(SplashActivity.this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								1);
				granted = false;
			}
		}
		return granted;
	}
}
