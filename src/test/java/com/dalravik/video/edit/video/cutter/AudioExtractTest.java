/*
 * Drives the audio extract flow under Robolectric, from the video list opened by the
 * R.id.imgaudioextract entry down to the file written in MixerApplication.savedfolderPathAudio.
 * Each test prepares its own media on disk through HostMedia and checks both the saved output and
 * the inputvideo.mp4 working copy in savedfolderPathMixer. The first test follows one extracted
 * file through AudioPreviewActivity's play, pause, share, back and delete. The second uses a video
 * with no audio stream and presses made before the screen resumes. The third answers the preview's
 * RECORD_AUDIO request with a denial.
 */
package com.dalravik.video.edit.video.cutter;

import static com.dalravik.video.edit.video.cutter.UserActions.answerPermission;
import static com.dalravik.video.edit.video.cutter.UserActions.drag;
import static com.dalravik.video.edit.video.cutter.UserActions.icon;
import static com.dalravik.video.edit.video.cutter.UserActions.idle;
import static com.dalravik.video.edit.video.cutter.UserActions.next;
import static com.dalravik.video.edit.video.cutter.UserActions.openAlbum;
import static com.dalravik.video.edit.video.cutter.UserActions.rangeBar;
import static com.dalravik.video.edit.video.cutter.UserActions.rangeX;
import static com.dalravik.video.edit.video.cutter.UserActions.shared;
import static com.dalravik.video.edit.video.cutter.UserActions.start;
import static com.dalravik.video.edit.video.cutter.UserActions.text;
import static com.dalravik.video.edit.video.cutter.UserActions.videoList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home → Audio Extract → a video → A1 → the extracted .aac in AudioPreviewActivity. */
@RunWith(RobolectricTestRunner.class)
public class AudioExtractTest {
    /**
     * Folder the extraction saves into, emptied in setUp so that finding exactly one file after a
     * save proves it came from this test.
     */
    private File audioFolder;

    @Before
    public void setUp() {
        host.DeviceHost.install();
        audioFolder = new File(MixerApplication.savedfolderPathAudio);
        File[] old = audioFolder.listFiles();
        // listFiles gives null when the folder does not exist yet, so the loop then runs over an
        // empty array instead.
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
    }

    @Test
    public void extractsTheChosenRangeAndPlaysSharesAndDeletesIt() {
        // The parent folder's name is the text the album row is looked up by below.
        File video = HostMedia.video(new File(Environment.getExternalStorageDirectory(),
                "Movies/AudioExtractTest/walk.mp4"), 6);
        // Granted up front so the preview stays open, in contrast to the denial test further down.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        VideoListActivity list = videoList(R.id.imgaudioextract);
        ListView albums = list.findViewById(R.id.listView2);
        int album = shadowOf(albums).findIndexOfItemContainingText("AudioExtractTest");
        shadowOf(albums).performItemClick(album);
        ListView videos = list.findViewById(R.id.listView3);
        // The video rows fill in asynchronously, so the click waits until the one row exists.
        HostMedia.await(() -> videos.getChildCount() == 1);
        shadowOf(videos).performItemClick(0);

        A1 extract = start(A1.class, next(list, A1.class));
        assertEquals("Audio Extract", text(extract, R.id.headerName));
        File copy = new File(MixerApplication.savedfolderPathMixer, "inputvideo.mp4");
        // Opening the screen leaves a working copy of the chosen video; its removal after a
        // successful save is checked below.
        assertTrue(copy.isFile());
        View range = rangeBar(extract);
        // Bar length in milliseconds rounded from the probed duration, about 6000 for this 6 s
        // video.
        int length = (int) Math.round(HostMedia.seconds(video) * 1000);
        // Left handle from 0 to 1500 ms, then right handle from the end to 4700 ms.
        drag(range, rangeX(range, 0, length), rangeX(range, 1500, length));
        drag(range, rangeX(range, length, length), rangeX(range, 4700, length));
        idle(200);
        // The labels drop the fraction: 1500 ms reads 00:00:01 and 4700 ms reads 00:00:04.
        assertEquals("00:00:01", text(extract, R.id.minimumStart));
        assertEquals("00:00:04", text(extract, R.id.maximumStop));

        extract.findViewById(R.id.btnsavevideo).performClick();
        Intent toPreview = next(extract, AudioPreviewActivity.class);
        File[] saved = audioFolder.listFiles();
        assertEquals(1, saved.length);
        File audio = saved[0];
        // Name must be four digits, two, two and six, joined by underscores, ending in .aac; the
        // name itself is the failure message.
        assertTrue(audio.getName(), audio.getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d{6}\\.aac"));
        assertEquals("aac,audio", HostMedia.probe(audio, "stream=codec_name,codec_type"));
        // About 3 s within 0.15 fits the whole seconds shown (4 − 1 = 3); the raw 4700 − 1500 =
        // 3200 ms would fall outside the tolerance.
        assertEquals(3.0, HostMedia.seconds(audio), 0.15);
        // A successful save removes the working copy, unlike the failed save in the silent-video
        // test.
        assertFalse(copy.exists());

        AudioPreviewActivity preview = start(AudioPreviewActivity.class, toPreview);
        idle();
        assertEquals(audio.getName(), text(preview, R.id.textViewSongName));
        // The stop label is the file's own length put through clock, so for example 3.02 s reads
        // 00:00:03.
        assertEquals(clock(HostMedia.seconds(audio)), text(preview, R.id.maximumStop));
        SeekBar progress = preview.findViewById(R.id.seekBarSong);
        View playPause = preview.findViewById(R.id.imageButtonon_off);
        // Playback starts by itself, so the button already shows the stop icon.
        assertEquals(R.drawable.img_stop, icon(playPause));
        idle(1000);
        assertEquals("00:00:01", text(preview, R.id.minimumStart));
        playPause.performClick();
        assertEquals(R.drawable.img_resume, icon(playPause));
        idle(200);
        // Sampled after a short settle, so an update already posted before the pause cannot make
        // the two readings differ.
        int paused = progress.getProgress();
        idle(500);
        assertEquals(paused, progress.getProgress());
        playPause.performClick();
        assertEquals(R.drawable.img_stop, icon(playPause));
        idle(500);
        // After resuming, progress has moved on from the paused value.
        assertNotEquals(paused, progress.getProgress());

        preview.findViewById(R.id.buttonShare).performClick();
        idle();
        // The shared stream must be the media store's content URI for the file, so the file has to
        // be indexed there already.
        assertEquals(contentUri(audio), shared(preview).getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.imageViewPrevious).performClick();
        // Previous goes back to the home screen and closes the preview.
        next(preview, SplashActivity.class);
        assertTrue(preview.isFinishing());

        // A fresh preview from the same intent, since the first one is finishing.
        AudioPreviewActivity again = start(AudioPreviewActivity.class, toPreview);
        again.findViewById(R.id.buttonDelete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to Delete ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the file from disk, then leaves for the home screen.
        assertFalse(audio.exists());
        next(again, SplashActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aVideoWithoutSoundSaysFailAndStaysAndPlayAndNoSoundWaitForTheVideo() {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies/AudioExtractSilent");
        // testsrc gives no audio input, so the file holds a video stream only.
        HostMedia.ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4", "-c:v", "mpeg4",
                new File(movies, "silent.mp4"));
        VideoListActivity list = videoList(R.id.imgaudioextract);
        shadowOf(openAlbum(list, "AudioExtractSilent", 1)).performItemClick(0);
        // Built by hand and only created, so the two presses below land before start and resume.
        ActivityController<A1> screen = Robolectric.buildActivity(A1.class, next(list, A1.class)).create();
        A1 extract = screen.get();
        // pressed before the video is prepared
        extract.findViewById(R.id.buttonNoSound).performClick();
        extract.findViewById(R.id.imageButtonon_offs).performClick();
        screen.start().postCreate(null).resume().visible();
        rangeBar(extract);

        extract.findViewById(R.id.btnsavevideo).performClick();
        // Waits for either a toast or a started activity, so a wrong success would be seen too.
        HostMedia.await(() -> ShadowToast.shownToastCount() > 0 || shadowOf(extract).peekNextStartedActivity() != null);
        assertNull(shadowOf(extract).peekNextStartedActivity());
        assertEquals("fail", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the working copy in place.
        assertTrue(new File(MixerApplication.savedfolderPathMixer, "inputvideo.mp4").isFile());

        // leaving the screen stops its time updates
        screen.pause().stop().destroy();
        TextView time = extract.findViewById(R.id.textviewTime);
        // Cleared by hand: if time updates were still posted after destroy, the text would be
        // refilled within the 500 ms wait.
        time.setText("");
        idle(500);
        assertEquals("", time.getText().toString());
        // This class has no tearDown, so the test removes its own album folder.
        VideoCutterTest.delete(movies);
    }

    @Test
    public void previewClosesWhenRecordAudioIsDenied() {
        // A song made directly in the audio folder under a saved-style name, so no extraction is
        // needed.
        File audio = HostMedia.song(new File(audioFolder, "2024_01_02_030405.aac"), 2, 440);
        // Set before start, which passes no intent here.
        MixerApplication.currentAudioPath = audio.getPath();
        MixerApplication.openedFromSavedAudio = false;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);

        AudioPreviewActivity preview = start(AudioPreviewActivity.class);
        // The denied grant alone does not close the screen; the answer to its own request below
        // does.
        assertFalse(preview.isFinishing());
        answerPermission(preview, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
        assertTrue(preview.isFinishing());
    }

    /**
     * Whole seconds as hh:mm:ss with the fraction cut off, for example 3725.9 gives 01:02:05.
     */
    private static String clock(double seconds) {
        int s = (int) seconds;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static Uri contentUri(File file) {
        // Finds the file's row in external audio by its _data path, asserts it exists and builds
        // the URI from its _id.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=?",
                new String[] { file.getAbsolutePath() }, null);
        assertTrue(c.moveToFirst());
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        c.close();
        return uri;
    }
}
