/*
 * Shows the videos found in one fixed folder on external storage as a grid of thumbnails with file
 * names, and shows an empty-state layout when that folder has nothing to list. onCreate sets up an
 * interstitial ad and a native ad, then calls listSavedVideos, which fills videoNames and switches
 * which view is visible, and only then attaches a VideoAdapter. Tapping a cell puts the chosen
 * file's full path and a flag into MixerApplication static fields before VideoResultActivity
 * starts; the intent itself carries no extras. The back arrow and the system back key both lead to
 * SplashActivity and finish this screen.
 */
package com.dalravik.video.edit.video.cutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;

public class SavedVideosActivity extends Activity
{
	public static String tag = "m";
	private RelativeLayout emptyLayout;
	/**
	 * Stays null until listSavedVideos finds a directory; File.list gives bare names, not full
	 * paths, in no guaranteed order.
	 */
	private String[] videoNames = null;
	/**
	 * Built once, when the class is initialized, from the external storage root plus two folder
	 * names from MixerApplication; every listing, click path and thumbnail path is joined onto it
	 * with a "/".
	 */
	private static String videoPath = Environment.getExternalStorageDirectory()
			.getPath() + "/" + MixerApplication.savedFolderName+"/"+MixerApplication.savedFolderNameVideo;
	private GridView gridView;
	private ImageView backButton;
	private InterstitialAd mInterstitialAd;
	private NativeExpressAdView mNativeExpressAdView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_item);
		// The interstitial is requested here and again each time one is closed, so a new ad starts
		// loading as soon as the previous one is dismissed.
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
		// Must come after mInterstitialAd is assigned, because loadInterstitial dereferences it without a
		// null check.
		loadInterstitial();
		// Both branches build and request the same native ad; the only difference is that without
		// a network the container's height is set to zero, so the ad takes no space.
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
		// Both views must be looked up before listSavedVideos runs, because it sets their
		// visibility.
		emptyLayout = findViewById(R.id.relativeLayoutMp4);
		gridView = findViewById(R.id.gridViews1);
		listSavedVideos();
		// A null listing leaves the grid without an adapter; listSavedVideos has already hidden the
		// grid in that case.
		if (videoNames != null)
		{
			gridView
					.setAdapter(new VideoAdapter(SavedVideosActivity.this,
							videoNames));
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id)
			{
				// The position indexes videoNames directly, the same array and order the adapter
				// binds, so both must stay in step.
				MixerApplication.currentVideoPath = videoPath + "/" + videoNames[position];
				MixerApplication.openedFromSavedVideos = true;
				Intent intent = new Intent(SavedVideosActivity.this.getApplicationContext(),
						VideoResultActivity.class);
				SavedVideosActivity.this.startActivity(intent);
				// Runs after startActivity has been called; when no interstitial is loaded yet,
				// this only starts another load.
				showInterstitial();
			}
		});
		backButton = findViewById(R.id.imageViewPrevious);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(SavedVideosActivity.this,
						SplashActivity.class);
				startActivity(intent);
				finish();
			}
		});
		ImageView newVideoButton = findViewById(R.id.anotherStart);
		newVideoButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MixerApplication.editorMode = 0;
				Intent intent = new Intent(SavedVideosActivity.this,
						VideoListActivity.class);
				SavedVideosActivity.this.startActivity(intent);
				showInterstitial();
			}
		});
	}

	/**
	 * A missing path or a plain file leaves videoNames null. Both null and an empty folder show
	 * the empty layout instead of the grid.
	 */
	public void listSavedVideos()
	{
		File folder = new File(videoPath);
		if (folder.isDirectory())
		{
			// File.list can itself return null, for example on an I/O error, and the null branch
			// below covers that as well.
			videoNames = folder.list();
		}
		if (videoNames != null)
		{
			if (videoNames.length == 0)
			{
				gridView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				gridView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			gridView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Gives the grid one cell per file name. getItem returns null and getItemId returns 0, so the
	 * position is the only link between a cell and its file.
	 */
	public class VideoAdapter extends BaseAdapter
	{
		private final String[] fileNames;
		private Context context;

		public VideoAdapter(Context context, String[] fileNames)
		{
			this.context = context;
			this.fileNames = fileNames;
		}

		@Override
		@SuppressLint("InflateParams") public View getView(int position,
				View convertView, ViewGroup parent)
		{
			View view = convertView;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null)
			{
				new View(context);
				view = inflater.inflate(R.layout.creation_grid_item, null);
			}
			// Recycled views are bound again so they show the current item
			TextView nameText = view
					.findViewById(R.id.imageView_Name);
			// Reads the outer videoNames, not fileNames; onCreate passes videoNames to the
			// constructor, so in this activity both refer to the same array.
			nameText.setText(videoNames[position]);
			ImageView thumbnailView = view
					.findViewById(R.id.imageView_ids);
			// createVideoThumbnail decodes a frame from the file each time a cell is bound, and
			// returns null when it cannot read one.
			Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath
					+ "/" + videoNames[position],
					MediaStore.Images.Thumbnails.MINI_KIND);
			// A null thumbnail leaves the ImageView unchanged.
			if (thumbnail != null)
			{
				thumbnailView.setImageBitmap(thumbnail);
			}
			return view;
		}

		@Override
		public int getCount()
		{
			// Counts the array handed to the constructor, so the grid has exactly as many cells as
			// videoNames had when the adapter was built.
			return fileNames.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

	}

	/**
	 * After the default back handling, SplashActivity is started, the same destination as the
	 * on-screen back arrow.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent = new Intent(SavedVideosActivity.this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Shows the ad only once a load has finished; otherwise it requests one, so this call never
	 * waits for an ad.
	 */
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
	 * Skips the request when an ad is already loaded, so repeated calls from onCreate, onAdClosed
	 * and showInterstitial do not replace an ad that is ready.
	 */
	private void loadInterstitial()
	{
		if (!mInterstitialAd.isLoaded())
		{
			AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

}
