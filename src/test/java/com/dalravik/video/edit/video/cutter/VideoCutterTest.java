package com.dalravik.video.edit.video.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home → Video Cutter → an album → a video → A9 → the cut file playing in VideoResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {
    private File album;

    @Before
    public void setUp() {
        host.DeviceHost.install();
        cleanOutputs();
        album = new File(Environment.getExternalStorageDirectory(), "Movies/VideoCutterTest");
    }

    @After
    public void tearDown() {
        delete(album);
    }

    @Test
    public void cutsTheChosenRangeAndPlaysIt() {
        HostMedia.video(new File(album, "holiday.mp4"), 10);

        VideoListActivity list = videoList(R.id.imgvideocutter);
        ListView videos = openAlbum(list, "VideoCutterTest", 1);
        assertEquals("holiday", ((TextView) videos.getChildAt(0).findViewById(R.id.textViewItem_1)).getText().toString());
        shadowOf(videos).performItemClick(0);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please Wait", shadowOf((ProgressDialog) wait).getMessage().toString());

        A9 cutter = editor(list);
        assertFalse(wait.isShowing());
        File copy = new File(MixerApplication.savedfolderPathMixer, "inputvideo.mp4");
        assertTrue(copy.isFile());
        assertEquals("Video Cutter", text(cutter, R.id.headerName));
        assertEquals(View.GONE, cutter.findViewById(R.id.linearLayoutButton).getVisibility());
        setRange(cutter, 2200, 7700);
        assertEquals("00:00:02", text(cutter, R.id.minimumStart));
        assertEquals("00:00:07", text(cutter, R.id.maximumStop));

        cutter.findViewById(R.id.btnsavevideo).performClick();
        HostMedia.await(() -> shadowOf(cutter).peekNextStartedActivity() != null);
        Intent toResult = next(cutter);
        assertEquals(VideoResultActivity.class.getName(), toResult.getComponent().getClassName());
        File cut = onlyOutput();
        assertTrue(cut.getName(), cut.getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d{6}\\.mp4"));
        assertEquals("video\naudio", HostMedia.probe(cut, "stream=codec_type"));
        assertEquals(5.0, HostMedia.seconds(cut), 0.2);
        assertFalse(copy.exists());

        VideoResultActivity result = start(VideoResultActivity.class, toResult);
        VideoPlayerView player = result.findViewById(R.id.video_view1);
        HostMedia.await(player::isPlaying);
        assertEquals("00:05", text(result, R.id.textView_end));
    }

    @Test
    public void refusesHourLongAndMissingVideosAndBackReturnsToAlbums() {
        HostMedia.ffmpeg("-f", "lavfi", "-i", "color=size=16x16:rate=1:duration=3600", "-c:v", "mpeg4",
                new File(album, "long.mp4"));
        File gone = HostMedia.video(new File(album, "gone.mp4"), 2);

        VideoListActivity list = videoList(R.id.imgvideocutter);
        ListView videos = openAlbum(list, "VideoCutterTest", 2);
        shadowOf(videos).performItemClick(shadowOf(videos).findIndexOfItemContainingText("long"));
        assertEquals("Your device dosen’t supported this Video to edit. Please Choose Other Video.",
                ShadowToast.getTextOfLatestToast());
        gone.delete();
        shadowOf(videos).performItemClick(shadowOf(videos).findIndexOfItemContainingText("gone"));
        assertEquals("Video File is Corrupted. Please Choose Other Video File.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(list).peekNextStartedActivity());
        assertFalse(new File(MixerApplication.savedfolderPathMixer, "inputvideo.mp4").exists());

        ViewFlipper flipper = list.findViewById(R.id.viewFlip);
        list.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    /** With storage granted, taps the home screen's entry and follows it into the video list. */
    static VideoListActivity videoList(int entry) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(entry).performClick();
        return start(VideoListActivity.class, next(home));
    }

    /** Taps the album row showing the name and count, and waits for its videos to be listed. */
    static ListView openAlbum(VideoListActivity list, String name, int count) {
        ListView albums = list.findViewById(R.id.listView2);
        int row = shadowOf(albums).findIndexOfItemContainingText(name);
        assertTrue(name + " listed", row >= 0);
        assertEquals(String.valueOf(count),
                ((TextView) albums.getChildAt(row).findViewById(R.id.textViewAlbumCount)).getText().toString());
        shadowOf(albums).performItemClick(row);
        ListView videos = list.findViewById(R.id.listView3);
        HostMedia.await(() -> videos.getChildCount() == count);
        assertEquals(1, ((ViewFlipper) list.findViewById(R.id.viewFlip)).getDisplayedChild());
        return videos;
    }

    /** Waits for the tapped video's copy to open A9, starts it and waits for its range bar. */
    static A9 editor(VideoListActivity list) {
        HostMedia.await(() -> shadowOf(list).peekNextStartedActivity() != null);
        A9 editor = start(A9.class, next(list));
        ViewGroup rangeBox = editor.findViewById(R.id.seekBarViews);
        HostMedia.await(() -> rangeBox.getChildCount() == 1 && rangeBox.getChildAt(0).getWidth() > 0);
        return editor;
    }

    /** Drags the range bar's start thumb to one time and its end thumb to another (ms). */
    static void setRange(A9 editor, int fromMs, int toMs) {
        View bar = ((ViewGroup) editor.findViewById(R.id.seekBarViews)).getChildAt(0);
        int length = ((SeekBar) editor.findViewById(R.id.seekBarSong)).getMax();
        float radius = 12 * bar.getResources().getDisplayMetrics().density;
        float track = bar.getWidth() - 2 * radius;
        drag(editor, bar, radius, radius + track * fromMs / length);
        drag(editor, bar, radius + track, radius + track * toMs / length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A finger put down on the view at one x, moved to another and lifted, through the window. */
    static void drag(Activity activity, View view, float fromX, float toX) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, at[0] + fromX, y);
        touch(activity, down, MotionEvent.ACTION_MOVE, at[0] + toX, y);
        touch(activity, down, MotionEvent.ACTION_UP, at[0] + toX, y);
    }

    private static void touch(Activity activity, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The one file saved in OnlyVideoMixer/VideoMixerFile. */
    static File onlyOutput() {
        File[] saved = new File(MixerApplication.savedfolderPathVedio).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        return saved[0];
    }

    static void cleanOutputs() {
        delete(new File(MixerApplication.savedfolderPathVedio));
        delete(new File(MixerApplication.savedfolderPathMixer));
    }

    static void delete(File file) {
        File[] files = file.listFiles();
        for (File f : files == null ? new File[0] : files) {
            delete(f);
        }
        file.delete();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
