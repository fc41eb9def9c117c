/*
 * Lists the device's video folders and lets the user pick a video, which is copied and then opened
 * in an editor screen. onCreate sets up the ads and views, then fills the album list (flipper
 * child 0) with one row per media bucket. Tapping a bucket loads its videos into the static
 * listMediaObject, starts a thread running loadAlbumRunnable and flips to the grid (child 1). An
 * item click there records the choice in MixerApplication and runs CopyFileTask, which copies the
 * file, requests a media scan and starts A9 or A1.
 */
package com.dalravik.video.edit.video.cutter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import zz.constant.album.GalleryAlbumAdapter;
import zz.constant.album.ImageAdapter;
import zz.constant.gallery.GalleryPhotoAlbum;
import zz.constant.gallery.MediaObject;
import zz.constant.lib.MediaType;
import zz.constant.lib.ProcessGalleryFile;
import zz.constant.lib.Utils;

public class VideoListActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ViewFlipper viewFlipper;
    private ArrayList<GalleryPhotoAlbum> albums;
    private GalleryAlbumAdapter galleryAdapter;
    private ListView gridListView = null;
    /**
     * Starts true, but onCreate sets it to false once the video albums are loaded. No other code
     * here sets it, so bucket taps load videos.
     */
    private boolean imageMode = true;
    public static String defaultTag = "j";
    /**
     * Static and replaced wholesale by each non-empty bucket load. The grid click listener and
     * CopyFileTask index into it through MixerApplication.selectedVideoIndex, so it must not
     * change between a click and onPostExecute.
     */
    public static List<MediaObject> listMediaObject;
    private Cursor mediaCursor = null;
    private Cursor videoCursor = null;
    private InterstitialAd mInterstitialAd;
    private NativeExpressAdView mNativeExpressAdView;
    private ProgressDialog pDialog;

    @Override
    public void onClick(View v) {
        albums.clear();
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Images are loaded only while the album list is showing and imageMode is true. Every
        // other case loads the videos of the tapped bucket.
        if (viewFlipper.getDisplayedChild() == 0 && imageMode) {
            loadImagesForBucket(albums.get(position).getBucketName());
        } else {
            loadVideosForBucket(albums.get(position).getBucketName());
        }
        // The flip happens at once, before the loader thread has filled the adapter. The grid
        // shows its new items when the posted UI runnable runs.
        viewFlipper.showNext();
        showInterstitial();
    }

    /**
     * Returns the text after the last dot. For example, "clip.mp4" gives "mp4" and "a.tar.gz"
     * gives "gz". A name with no dot gives lastIndexOf -1, so the whole name comes back.
     */
    public static String fileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    // ---------------------------------------------
    // Files copy from one place to other place...
    private void copyFileToDirectory(File srcFile, File destFile)
            throws IOException {
        // mkdirs also creates any missing parent folders, for example the OnlyVideoMixer folder
        // that holds TempVideo.
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        MixerApplication.copiedVideoName = srcFile.getName();
        // The copy is always named "inputvideo.<ext>", so each selection replaces the previous
        // one. copiedVideoName keeps this name for the media-scan broadcast in CopyFileTask.
        MixerApplication.copiedVideoName = "inputvideo."
                + fileExtension(MixerApplication.copiedVideoName);
        // CopyFileTask passes savedfolderPathMixer as destFile, so this is the same file written
        // below. Any previous copy is deleted first.
        String outputPath = MixerApplication.savedfolderPathMixer + "/"
                + MixerApplication.copiedVideoName;
        File oldCopy = new File(outputPath);
        if (oldCopy.isFile()) {
            oldCopy.delete();
        }
        destFile = new File(destFile, MixerApplication.copiedVideoName);
        FileChannel outputChannel = null;
        FileChannel inputChannel = null;
        try {
            // FileOutputStream creates the file or truncates an existing one. transferTo then
            // copies from offset 0 for the source's full size.
            outputChannel = new FileOutputStream(destFile).getChannel();
            inputChannel = new FileInputStream(srcFile).getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            inputChannel.close();
        } finally {
            if (inputChannel != null)
                inputChannel.close();
            if (outputChannel != null)
                outputChannel.close();
        }
    }

    /**
     * Loads the images of one bucket, newest first. With no matching rows, listMediaObject and the
     * grid keep their previous contents. Any exception, including a null cursor, is only logged.
     */
    private void loadImagesForBucket(String bucket_name) {
        try {
            mediaCursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    "bucket_display_name = ?", new String[] { bucket_name },
                    "datetaken DESC");
            if (mediaCursor.getCount() > 0) {
                listMediaObject = new ArrayList<MediaObject>();
                listMediaObject.addAll(Utils.extractMediaList(mediaCursor,
                        MediaType.PHOTO));
                new Thread(loadAlbumRunnable).start();
            }
            mediaCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadImagesForBucket but for videos, which is the path onItemClick normally takes.
     * The cursor is closed after extractMediaList has read it and before the loader thread runs.
     */
    private void loadVideosForBucket(String bucket_name) {
        try {
            videoCursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    "bucket_display_name = ?", new String[] { bucket_name },
                    "datetaken DESC");
            if (videoCursor.getCount() > 0) {
                listMediaObject = new ArrayList<MediaObject>();
                listMediaObject.addAll(Utils.extractMediaList(videoCursor,
                        MediaType.VIDEO));
                new Thread(loadAlbumRunnable).start();
            }
            videoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thumbnail tasks started for the visible rows. All of them are cancelled and cleared when the
     * grid starts scrolling again.
     */
    Set<ProcessGalleryFile> processingFiles = new HashSet<ProcessGalleryFile>();
    /**
     * Runs on a plain thread. It builds the adapter there, then posts all view work to the UI
     * thread, because views may only be touched on that thread. Nothing happens when
     * listMediaObject is empty.
     */
    Runnable loadAlbumRunnable = new Runnable() {
        public void run() {
            if (!listMediaObject.isEmpty()) {
                imageAdapter = new ImageAdapter(VideoListActivity.this);
                runOnUiThread(new Runnable() {
                    public void run() {
                        imageAdapter.setItems(listMediaObject);
                        gridListView
                                .setOnScrollListener(new AbsListView.OnScrollListener() {
                                    @Override
                                    public void onScroll(AbsListView view,
                                                         int firstVisibleItem, int visibleItemCount,
                                                         int totalItemCount) {
                                    }

                                    @Override
                                    public void onScrollStateChanged(
                                            AbsListView view, int scrollState) {
                                        // When scrolling stops, a thumbnail task starts for each
                                        // visible row. Any other state (touch scrolling or
                                        // flinging) cancels the pending tasks, so off-screen rows
                                        // do not keep loading.
                                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                            imageAdapter.setFirstTime(false);
                                            final int childCount = view
                                                    .getChildCount();
                                            for (int i = 0; i < childCount; i++) {
                                                View v = view.getChildAt(i);
                                                viewHolder = (ImageAdapter.ViewHolder) v
                                                        .getTag();

                                                // The first row without a holder ends the whole
                                                // pass, and the rows after it get no task until the
                                                // next idle.
                                                if (viewHolder == null) {
                                                    return;
                                                }
                                                ProcessGalleryFile thumbnailTask = new ProcessGalleryFile(
                                                        viewHolder.imgThumb,
                                                        viewHolder.videoDuration,
                                                        viewHolder.object.getPath(),
                                                        viewHolder.object
                                                                .getMediaType());
                                                if (processingFiles == null) {
                                                    processingFiles = new HashSet<ProcessGalleryFile>();
                                                }

                                                // A task is skipped when the set already holds an
                                                // equal one, so equality of ProcessGalleryFile
                                                // decides which rows load again.
                                                if (!processingFiles
                                                        .contains(thumbnailTask)) {
                                                    try {
                                                        thumbnailTask.execute();
                                                        // The task is recorded only after execute returns.
                                                        // If execute throws, the error is dropped and the
                                                        // task is not tracked.
                                                        processingFiles.add(thumbnailTask);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        } else {
                                            try {
                                                cancelThumbnailTasks();
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                    // cancel(true) also interrupts a task that is already running.
                                    // Removing through the iterator avoids a
                                    // ConcurrentModificationException while the set is emptied.
                                    public void cancelThumbnailTasks() throws Exception {
                                        Iterator<ProcessGalleryFile> iterator = processingFiles
                                                .iterator();
                                        while (iterator.hasNext()) {
                                            ProcessGalleryFile task = iterator
                                                    .next();
                                            task.cancel(true);
                                            iterator.remove();
                                        }
                                    }
                                });
                        // Attaching the adapter here, on the UI thread, replaces the grid contents
                        // of any bucket shown before.
                        gridListView.setAdapter(imageAdapter);
                        gridListView
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> adapterView, View view,
                                            int position, long id) {
                                        try {

                                            // sourceVideoPath and selectedVideoIndex are the hand-off to
                                            // CopyFileTask, which reads them on its worker thread
                                            // and in onPostExecute.
                                            MixerApplication.sourceVideoPath = listMediaObject
                                                    .get(position).getPath().toString();
                                            File videoFile = new File(
                                                    MixerApplication.sourceVideoPath);
                                            // Only an existing regular file goes on. A missing
                                            // path, or one that is a directory, shows the
                                            // corrupted-file toast.
                                            if (videoFile.isFile()) {
                                                MediaPlayer mp = MediaPlayer
                                                        .create(
                                                                VideoListActivity.this,
                                                                Uri.parse(MixerApplication.sourceVideoPath));
                                                // Milliseconds are cut to whole seconds, then to
                                                // whole hours. For example, 3,599,999 ms gives 3599
                                                // s and 0 h, so the copy runs; 3,600,000 ms gives 1
                                                // h and the toast shows. If MediaPlayer.create
                                                // returns null, the exception is caught below and
                                                // the click does nothing.
                                                int millis = mp.getDuration();
                                                millis = millis / (1000);
                                                int hours = millis / 3600;
                                                mp.release();
                                                // Set before the task starts, so onPostExecute looks
                                                // up the same list entry that was clicked.
                                                MixerApplication.selectedVideoIndex = position;
                                                if (hours < 1) {
                                                    (new CopyFileTask()).execute();
                                                } else {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "Your device dosen’t supported this Video to edit. Please Choose Other Video.",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(
                                                        getApplicationContext(),
                                                        "Video File is Corrupted. Please Choose Other Video File.",
                                                        Toast.LENGTH_LONG)
                                                        .show();
                                            }

                                        } catch (Exception e) {
                                        }
                                    }
                                });
                    }
                });
            }
        }
    };
    /**
     * Assigned on the loader thread and then used on the UI thread and in the scroll listener.
     */
    private ImageAdapter imageAdapter;

    /**
     * Shows a blocking dialog, copies the chosen video on a worker thread, asks the system to
     * index the copy, then opens the editor screen for MixerApplication.editorMode.
     */
    private class CopyFileTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            pDialog.setMessage("Please Wait");
            // The dialog cannot be dismissed while copying, so the user cannot pick another video
            // mid-copy.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();

            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            try {
                try {
                    File inputVideo = new File(
                            MixerApplication.sourceVideoPath);
                    File outputFolder = new File(
                            MixerApplication.savedfolderPathMixer);
                    // A copy failure is caught here, so the scan broadcasts below are still sent.
                    copyFileToDirectory(inputVideo, outputFolder);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // JELLY_BEAN_MR2 is API 18 and KITKAT is API 19, so exactly one of these two
                // broadcasts is sent. API 19 and up scans the single copied file; older versions
                // broadcast a remount of the whole external storage.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(
                                    MixerApplication.savedfolderPathMixer
                                            + "/"
                                            + MixerApplication.copiedVideoName))));
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                            .parse("file://"
                                    + Environment.getExternalStorageDirectory())));
                }
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // editorMode picks the next screen: 2 opens A1 (audio extraction), every other value
                // opens A9 (video editing). The extra carries the original path, not the copy.
                if (MixerApplication.editorMode == 0) {
                    Intent intent = new Intent(VideoListActivity.this,
                            A9.class);
                    intent.putExtra("videopath", listMediaObject
                            .get(MixerApplication.selectedVideoIndex).getPath()
                            .toString());
                    intent.putExtra("position", MixerApplication.selectedVideoIndex);
                    startActivity(intent);
                } else if (MixerApplication.editorMode == 1) {
                    Intent videoTools = new Intent(VideoListActivity.this,
                            A9.class);
                    videoTools.putExtra("videopath", listMediaObject
                            .get(MixerApplication.selectedVideoIndex).getPath()
                            .toString());
                    videoTools.putExtra("position",
                            MixerApplication.selectedVideoIndex);
                    startActivity(videoTools);
                } else if (MixerApplication.editorMode == 2) {
                    Intent videoTools = new Intent(VideoListActivity.this,
                            A1.class);
                    videoTools.putExtra("videopath", listMediaObject
                            .get(MixerApplication.selectedVideoIndex).getPath()
                            .toString());
                    videoTools.putExtra("position",
                            MixerApplication.selectedVideoIndex);
                    startActivity(videoTools);
                } else {
                    Intent intent = new Intent(VideoListActivity.this,
                            A9.class);
                    intent.putExtra("videopath", listMediaObject
                            .get(MixerApplication.selectedVideoIndex).getPath()
                            .toString());
                    intent.putExtra("position", MixerApplication.selectedVideoIndex);
                    startActivity(intent);
                }
                // Shows a loaded interstitial over the editor just started, or starts loading one
                // for the next call.
                showInterstitial();
            } catch (Exception e) {
            }
            // Any exception in the block above, such as an out-of-range index, is dropped, and the
            // dialog may then stay up.
            super.onPostExecute(result);
        }
    }

    @SuppressLint({"DefaultLocale", "NewApi"})
    public String calculateTime(long millis) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Returns the number of images in the bucket. It returns 0 when the bucket is empty or the
     * query fails.
     */
    private int countImagesInBucket(String bucket_name) {
        try {
            Cursor mediaCursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    "bucket_display_name = ?", new String[] { bucket_name },
                    "datetaken DESC");
            if (mediaCursor.getCount() > 0) {
                int count = mediaCursor.getCount();
                mediaCursor.close();
                return count;
            } else {
                mediaCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the number of videos in the bucket, or 0 when there are none or the query fails.
     * loadVideoAlbums calls it once per bucket.
     */
    private int countVideosInBucket(String bucket_name) {
        try {
            Cursor mediaCursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    "bucket_display_name = ?", new String[] { bucket_name },
                    "datetaken DESC");
            if (mediaCursor.getCount() > 0) {
                int count = mediaCursor.getCount();
                mediaCursor.close();
                return count;
            } else {
                mediaCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Appends to albums without clearing it first. Buckets with a null or empty name are
     * skipped. Each kept bucket runs a second query for its count.
     */
    private void loadVideoAlbums() {
        // Appends to albums without clearing it first. Buckets with a null or empty name are
        // skipped, and each kept bucket runs a second query for its count.
        final String[] columns = { MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA };
        final String orderBy = MediaStore.Video.Media.DATE_TAKEN;
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                "1) GROUP BY 1,(2", null, "MAX(" + orderBy + ") DESC");
        if (cursor.moveToFirst()) {
            int bucketColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            do {
                String bucket = cursor.getString(bucketColumn);
                String date = cursor.getString(dateColumn);
                String data = cursor.getString(dataColumn);
                // The bucket id is read as an int and widened to long.
                long bucketId = cursor.getInt(bucketIdColumn);
                if (null != bucket && bucket.length() > 0) {
                    GalleryPhotoAlbum galleryPhotoAlbum = new GalleryPhotoAlbum();
                    galleryPhotoAlbum.setBucketId(bucketId);
                    galleryPhotoAlbum.setBucketName(bucket);
                    galleryPhotoAlbum.setDateTaken(date);
                    galleryPhotoAlbum.setData(data);
                    galleryPhotoAlbum.setTotalCount(countVideosInBucket(bucket));
                    albums.add(galleryPhotoAlbum);
                    Log.v("ListingImages", " bucket=" + bucket
                            + "  date_taken=" + date + "  _data=" + data
                            + " bucket_id=" + bucketId);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The list shows only after every bucket's count query has finished, all on the calling
        // (UI) thread.
        showAlbums();
    }

    /**
     * Lists image buckets, the image counterpart of loadVideoAlbums.
     */
    private void loadImageAlbums() {
        final String[] columns = { MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA };
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                "1) GROUP BY 1,(2", null, "MAX(" + orderBy + ") DESC");
        if (cursor.moveToFirst()) {
            int bucketColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            do {
                String bucket = cursor.getString(bucketColumn);
                String date = cursor.getString(dateColumn);
                String data = cursor.getString(dataColumn);
                long bucketId = cursor.getInt(bucketIdColumn);
                if (null != bucket && bucket.length() > 0) {
                    GalleryPhotoAlbum galleryPhotoAlbum = new GalleryPhotoAlbum();
                    galleryPhotoAlbum.setBucketId(bucketId);
                    galleryPhotoAlbum.setBucketName(bucket);
                    galleryPhotoAlbum.setDateTaken(date);
                    galleryPhotoAlbum.setData(data);
                    galleryPhotoAlbum.setTotalCount(countImagesInBucket(bucket));
                    albums.add(galleryPhotoAlbum);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        showAlbums();
    }

    /**
     * Does nothing when albums is empty. Otherwise it creates the adapter on first use, hands it
     * the list and reattaches it to the album ListView.
     */
    private void showAlbums() {
        if (albums.size() > 0) {
            if (galleryAdapter == null) {
                galleryAdapter = new GalleryAlbumAdapter(this);
            } else {
                galleryAdapter.notifyDataSetChanged();
            }
            galleryAdapter.setItems(albums);
            listView.setAdapter(galleryAdapter);
        }
    }

    ImageAdapter.ViewHolder viewHolder;

    @Override
    public void onBackPressed() {
        // From the grid, back returns to the album list and keeps the loaded albums. From the
        // album list, it closes the activity.
        if (viewFlipper.getDisplayedChild() == 1) {
            viewFlipper.setDisplayedChild(0);
        } else {
            finish();
        }
    }

    /**
     * Shows the interstitial only when one is loaded. Otherwise it starts a load, so an early call
     * shows nothing and a later call can show the ad.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        } else {
            loadInterstitial();
        }
    }

    /**
     * Expects mInterstitialAd to be non-null. onCreate creates it before the first call, and it
     * skips a new request while an ad is already loaded.
     */
    private void loadInterstitial() {
        if (!mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        // After the user closes an ad, the next one starts loading, so it can be ready for the
        // next showInterstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();

        // Both branches build and load the same native ad. Without a network, the container's
        // height is then set to 0, so it takes no space.
        if ( MixerApplication.isNetworkAvailable(getApplicationContext())) {
            RelativeLayout adContainer = findViewById(R.id.adView);

            mNativeExpressAdView = new NativeExpressAdView(this);
            // The height comes from MixerApplication.native_height; AdSize takes its width and
            // height in dp.
            mNativeExpressAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, MixerApplication.native_height));
            mNativeExpressAdView.setAdUnitId(getResources().getString(R.string.native_ad_unit_id_medium));

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adContainer.addView(mNativeExpressAdView);
            mNativeExpressAdView.loadAd(builder.tagForChildDirectedTreatment(true).build());

        } else {
            RelativeLayout adContainer = findViewById(R.id.adView);

            mNativeExpressAdView = new NativeExpressAdView(this);
            mNativeExpressAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, MixerApplication.native_height));
            mNativeExpressAdView.setAdUnitId(getResources().getString(R.string.native_ad_unit_id_medium));

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adContainer.addView(mNativeExpressAdView);
            mNativeExpressAdView.loadAd(builder.tagForChildDirectedTreatment(true).build());

            adContainer.getLayoutParams().height = 0;
        }
        // Created before any grid click can start CopyFileTask, which shows and dismisses this
        // dialog.
        pDialog = new ProgressDialog(this);

        Display display = getWindowManager().getDefaultDisplay();
        // Stored as raw pixels of the default display, in the shared MixerApplication fields.
        MixerApplication.screenWidth = display.getWidth();
        MixerApplication.screenHeight = display.getHeight();
        gridListView = findViewById(R.id.listView3);
        viewFlipper = findViewById(R.id.viewFlip);

        listView = findViewById(R.id.listView2);
        listView.setOnItemClickListener(this);
        // The grid has no click handling until loadAlbumRunnable attaches its listener for the
        // first loaded bucket.
        gridListView.setOnItemClickListener(null);
        // Created empty just before loadVideoAlbums, which only appends to it.
        albums = new ArrayList<GalleryPhotoAlbum>();
        loadVideoAlbums();
        viewFlipper.setDisplayedChild(0);
        // Set after the albums load, so taps on the album list take the video branch in
        // onItemClick.
        imageMode = false;
        ImageView previousButton = findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous button goes back to SplashActivity and finishes this screen, so it
                // leaves the back stack.
                Intent i = new Intent(VideoListActivity.this, SplashActivity.class);
                startActivity(i);
                finish();
            }
        });
    }
}
