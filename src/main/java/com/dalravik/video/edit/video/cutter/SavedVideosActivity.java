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
import android.widget.ImageButton;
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
	private String[] stringArray = null;
	/**
	 * Resolved once when the class loads; the listing, the thumbnails and the click handler all
	 * build file paths from this same folder.
	 */
	private static String videoPath = Environment.getExternalStorageDirectory()
			.getPath() + "/" + MixerApplication.savedFolderName+"/"+MixerApplication.savedFolderNameVideo;
	private GridView gridView;
	private ImageView imageView;
	private InterstitialAd mInterstitialAd;
	private NativeExpressAdView mNativeExpressAdView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_item);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
		// Reloads after each close so the next showInterstitial call can find a loaded ad.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				startGame();
			}
		});
		// Must come after mInterstitialAd is assigned, because startGame dereferences it without a
		// null check.
		startGame();
		if (MixerApplication.isNetworkAvailable(getApplicationContext()))
		{
			RelativeLayout adss = (RelativeLayout) findViewById(R.id.adView);
			mNativeExpressAdView = new NativeExpressAdView(this);
			mNativeExpressAdView.setAdSize(new AdSize(-1, MixerApplication.native_height));
			mNativeExpressAdView.setAdUnitId(getResources().getString(R.string.native_ad_unit_id_medium));
			final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adss.addView(mNativeExpressAdView);
			mNativeExpressAdView
			.loadAd(adRequestBuilder.tagForChildDirectedTreatment(true).build());
		}
		else
		{
			RelativeLayout adss = (RelativeLayout) findViewById(R.id.adView);
			mNativeExpressAdView = new NativeExpressAdView(this);
			mNativeExpressAdView.setAdSize(new AdSize(-1, MixerApplication.native_height));
			mNativeExpressAdView.setAdUnitId(getResources().getString(R.string.native_ad_unit_id_medium));
			final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			adss.addView(mNativeExpressAdView);
			mNativeExpressAdView.loadAd(adRequestBuilder.tagForChildDirectedTreatment(true).build());
			// Offline, the ad view is still built, but its container is collapsed to zero height
			// so the grid gets the space.
			adss.getLayoutParams().height = 0;
		}
		emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayoutMp4);
		gridView = (GridView) findViewById(R.id.gridViews1);
		// Must run after gridView and emptyLayout are found, since it sets the visibility of both.
		findViewByIds1();
		// A null listing leaves the grid without an adapter; findViewByIds1 has already hidden the
		// grid in that case.
		if (stringArray != null)
		{
			gridView
					.setAdapter(new ClassVideo(SavedVideosActivity.this,
							stringArray));
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id)
			{
				// The position indexes stringArray directly, the same array and order the adapter
				// binds, so both must stay in step.
				MixerApplication.strVideo1 = videoPath + "/" + stringArray[position];
				MixerApplication.bool2chk = true;
				Intent i = new Intent(SavedVideosActivity.this.getApplicationContext(),
						VideoResultActivity.class);
				SavedVideosActivity.this.startActivity(i);
				// Runs after the next screen is started; if no ad is loaded, this only requests
				// one.
				showInterstitial();
			}
		});
		imageView = (ImageButton) findViewById(R.id.imageViewPrevious);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent i = new Intent(SavedVideosActivity.this,
						SplashActivity.class);
				startActivity(i);
				finish();
			}
		});
		ImageView imageButton = (ImageView) findViewById(R.id.anotherStart);
		imageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				MixerApplication.seekBar3 = 0;
				Intent i = new Intent(SavedVideosActivity.this,
						VideoListActivity.class);
				SavedVideosActivity.this.startActivity(i);
				showInterstitial();
			}
		});
	}

	/**
	 * A missing path or a plain file leaves stringArray null. Both null and an empty folder show
	 * the empty layout instead of the grid.
	 */
	public void findViewByIds1()
	{
		File f1 = new File(videoPath);
		if (f1.isDirectory())
		{
			stringArray = f1.list();
		}
		if (stringArray != null)
		{
			if (stringArray.length == 0)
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
	 * Adapter over bare file names. getItem and getItemId carry no data, so clicks read the outer
	 * array by position.
	 */
	public class ClassVideo extends BaseAdapter
	{
		private final String[] strArray;
		private Context context;

		public ClassVideo(Context context, String[] VideoValues)
		{
			this.context = context;
			this.strArray = VideoValues;
		}

		@Override
		@SuppressLint("InflateParams") public View getView(int position,
				View convertView, ViewGroup parent)
		{
			View view1 = convertView;
			LayoutInflater li1 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null)
			{
				new View(context);
				view1 = li1.inflate(R.layout.creation_grid_item, null);
			}
			// Recycled views are bound again so they show the current item
			TextView txt1 = (TextView) view1
					.findViewById(R.id.imageView_Name);
			txt1.setText(stringArray[position]);
			ImageView img1 = (ImageView) view1
					.findViewById(R.id.imageView_ids);
			// Decodes a thumbnail on the UI thread at every bind. When none can be made, the image
			// view is left as it was.
			Bitmap bits1 = ThumbnailUtils.createVideoThumbnail(videoPath
					+ "/" + stringArray[position],
					MediaStore.Images.Thumbnails.MINI_KIND);
			if (bits1 != null)
			{
				img1.setImageBitmap(bits1);
			}
			return view1;
		}

		@Override
		public int getCount()
		{
			return strArray.length;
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

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Back always leads to SplashActivity, after the default handling has run.
		Intent i = new Intent(SavedVideosActivity.this, SplashActivity.class);
		startActivity(i);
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

	private void showInterstitial() 
	{
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) 
		{
			mInterstitialAd.show();
		} 
		else 
		{
			startGame();
		}
	}

	/**
	 * Requests an interstitial only when none is loaded, so repeated calls do not stack loads.
	 */
	private void startGame()
	{
		if (!mInterstitialAd.isLoaded())
		{
			AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
			mInterstitialAd.loadAd(adRequest);
		}
	}

}
