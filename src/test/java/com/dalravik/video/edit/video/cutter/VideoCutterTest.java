/*
 * Runs the app's video cutter under Robolectric, from the video list to the saved cut. One test
 * cuts a range and plays the result, one has ffmpeg fail to write the cut, and one has the list
 * refuse an hour-long video and a deleted one before backing out. Media files are made with the
 * host's ffmpeg through HostMedia, and DeviceHost installs the storage, media index and decoders
 * the app sees. Each test starts with both output folders emptied and ends by deleting its album,
 * so onlyOutput can demand exactly one saved file.
 */
package com.dalravik.video.edit.video.cutter;

import static com.dalravik.video.edit.video.cutter.UserActions.editor;
import static com.dalravik.video.edit.video.cutter.UserActions.idle;
import static com.dalravik.video.edit.video.cutter.UserActions.next;
import static com.dalravik.video.edit.video.cutter.UserActions.openAlbum;
import static com.dalravik.video.edit.video.cutter.UserActions.setRange;
import static com.dalravik.video.edit.video.cutter.UserActions.start;
import static com.dalravik.video.edit.video.cutter.UserActions.text;
import static com.dalravik.video.edit.video.cutter.UserActions.videoList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home → Video Cutter → an album → a video → A9 → the cut file playing in VideoResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {
    /**
     * The test's album folder under external storage; its last path segment is the album name the
     * tests open.
     */
    private File album;

    @Before
    public void setUp() {
        // Must run before anything reads external storage: the album path below and the output
        // folders cleaned next all rely on the storage directory install sets.
        host.DeviceHost.install();
        // Leftovers from earlier tests would break the exactly-one-file check in onlyOutput and
        // the absence checks on inputvideo.mp4.
        cleanOutputs();
        album = new File(Environment.getExternalStorageDirectory(), "Movies/VideoCutterTest");
    }

    @After
    public void tearDown() {
        // The media index rescans all of external storage on each query, so an album left behind
        // would show up in later tests.
        delete(album);
    }

    @Test
    public void cutsTheChosenRangeAndPlaysIt() {
        // Ten seconds long, which the "00:00:10" length check below relies on.
        HostMedia.video(new File(album, "holiday.mp4"), 10);

        VideoListActivity list = videoList(R.id.imgvideocutter);
        ListView videos = openAlbum(list, "VideoCutterTest", 1);
        View row = videos.getChildAt(0);
        assertEquals("holiday", text(row, R.id.textViewItem_1));
        // The row's length and thumbnail come from the video itself.
        HostMedia.await(() -> text(row, R.id.textViewItem_2).equals("00:00:10"));
        assertEquals(320, ((ImageView) row.findViewById(R.id.textView_12)).getDrawable().getIntrinsicWidth());
        shadowOf(videos).performItemClick(0);
        // The wait dialog opened by the click must be gone once the editor is up, and by then the
        // chosen video has been copied to inputvideo.mp4.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please Wait", shadowOf((ProgressDialog) wait).getMessage().toString());

        A9 cutter = editor(list);
        assertFalse(wait.isShowing());
        File copy = new File(MixerApplication.savedfolderPathMixer, "inputvideo.mp4");
        assertTrue(copy.isFile());
        assertEquals("Video Cutter", text(cutter, R.id.headerName));
        assertEquals(View.GONE, cutter.findViewById(R.id.linearLayoutButton).getVisibility());
        // The range labels show whole seconds, cut down rather than rounded: 2200 ms reads
        // 00:00:02 and 7700 ms reads 00:00:07, not 00:00:08.
        setRange(cutter, 2200, 7700);
        assertEquals("00:00:02", text(cutter, R.id.minimumStart));
        assertEquals("00:00:07", text(cutter, R.id.maximumStop));

        cutter.findViewById(R.id.btnsavevideo).performClick();
        Intent toResult = next(cutter, VideoResultActivity.class);
        File cut = onlyOutput();
        // The name is 4, 2, 2 and 6 digits joined by underscores; the message argument puts the
        // actual name into a failure report.
        assertTrue(cut.getName(), cut.getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d{6}\\.mp4"));
        assertEquals("video\naudio", HostMedia.probe(cut, "stream=codec_type"));
        // The cut follows the whole seconds shown, 7 − 2 = 5 s, not 7700 − 2200 = 5.5 s; the 0.2 s
        // tolerance tells the two apart.
        assertEquals(5.0, HostMedia.seconds(cut), 0.2);
        // Saving removes the temporary input copy.
        assertFalse(copy.exists());

        VideoResultActivity result = start(VideoResultActivity.class, toResult);
        VideoPlayerView player = result.findViewById(R.id.video_view1);
        HostMedia.await(player::isPlaying);
        // The player's end label matches the 5 s cut.
        assertEquals("00:05", text(result, R.id.textView_end));
    }

    @Test
    public void aCutFfmpegCannotWriteSaysFailAndStays() {
        // a camera's .mov with PCM sound, which an .mp4 cannot hold without re-encoding
        HostMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4", "-f", "lavfi",
                "-i", "sine=duration=4", "-c:v", "mpeg4", "-c:a", "pcm_s16le", new File(album, "camera.mov"));
        VideoListActivity list = videoList(R.id.imgvideocutter);
        shadowOf(openAlbum(list, "VideoCutterTest", 1)).performItemClick(0);
        A9 cutter = editor(list);
        cutter.findViewById(R.id.btnsavevideo).performClick();
        // Waits for whichever outcome comes first, so the test fails on its assertions rather than
        // hanging.
        HostMedia.await(() -> ShadowToast.shownToastCount() > 0 || shadowOf(cutter).peekNextStartedActivity() != null);
        // Gives a late activity start time to appear before the check that none was started.
        idle(1000);
        assertNull(shadowOf(cutter).peekNextStartedActivity());
        assertEquals("fail", ShadowToast.getTextOfLatestToast());
        assertFalse(cutter.isFinishing());
    }

    @Test
    public void refusesHourLongAndMissingVideosAndBackReturnsToAlbums() {
        // 3600 s at one 16x16 frame per second keeps the hour-long file quick to make.
        HostMedia.ffmpeg("-f", "lavfi", "-i", "color=size=16x16:rate=1:duration=3600", "-c:v", "mpeg4",
                new File(album, "long.mp4"));
        File gone = HostMedia.video(new File(album, "gone.mp4"), 2);

        VideoListActivity list = videoList(R.id.imgvideocutter);
        ListView videos = openAlbum(list, "VideoCutterTest", 2);
        shadowOf(videos).performItemClick(shadowOf(videos).findIndexOfItemContainingText("long"));
        assertEquals("Your device dosen’t supported this Video to edit. Please Choose Other Video.",
                ShadowToast.getTextOfLatestToast());
        // Deleted after the list was built, so its row remains while the file is gone.
        gone.delete();
        shadowOf(videos).performItemClick(shadowOf(videos).findIndexOfItemContainingText("gone"));
        assertEquals("Video File is Corrupted. Please Choose Other Video File.", ShadowToast.getTextOfLatestToast());
        idle(1000);
        // Neither refused click opened the editor or left a copy of its input.
        assertNull(shadowOf(list).peekNextStartedActivity());
        assertFalse(new File(MixerApplication.savedfolderPathMixer, "inputvideo.mp4").exists());

        ViewFlipper flipper = list.findViewById(R.id.viewFlip);
        // The first back flips from the video list to the album list without closing the screen;
        // only the second back finishes it.
        list.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    /** The one file saved in OnlyVideoMixer/VideoMixerFile. */
    static File onlyOutput() {
        // listFiles gives null when the folder doesn't exist, which assertNotNull turns into a
        // failure.
        File[] saved = new File(MixerApplication.savedfolderPathVideo).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        return saved[0];
    }

    static void cleanOutputs() {
        delete(new File(MixerApplication.savedfolderPathVideo));
        delete(new File(MixerApplication.savedfolderPathMixer));
    }

    static void delete(File file) {
        File[] files = file.listFiles();
        // listFiles is null for a plain file or a missing path, so recursion stops there; the
        // delete below then removes the file, or returns false on a missing path.
        for (File f : files == null ? new File[0] : files) {
            delete(f);
        }
        file.delete();
    }
}
