/*
 * Robolectric tests drive the saved-audio screens end to end: the preview's audio button leads to
 * VideoSelectActivity, whose rows list the files in MixerApplication.savedfolderPathAudio and open
 * them back in AudioPreviewActivity, where delete and back lead onward again. setUp fills that
 * folder with two real AAC files made by the host's ffmpeg, with fixed modification times, so each
 * row's name, length, size, date and time can be predicted. Permissions are set on the application
 * shadow, and requests are answered through UserActions.answerPermission. The last test reads the
 * preview's private player, visualizer and progress handler by reflection to check that playback
 * drives the seek bar and is released on destroy.
 */
package com.dalravik.video.edit.video.cutter;

import static com.dalravik.video.edit.video.cutter.UserActions.answerPermission;
import static com.dalravik.video.edit.video.cutter.UserActions.icon;
import static com.dalravik.video.edit.video.cutter.UserActions.idle;
import static com.dalravik.video.edit.video.cutter.UserActions.next;
import static com.dalravik.video.edit.video.cutter.UserActions.start;
import static com.dalravik.video.edit.video.cutter.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** AudioPreviewActivity → My Audio (VideoSelectActivity) → a saved audio file in the preview. */
@RunWith(RobolectricTestRunner.class)
public class MyAudioTest {
    /**
     * Made fresh in setUp: older is a 2-second 440 Hz tone and newer a 0.05-second 660 Hz tone, so
     * each can be told apart by length and size.
     */
    private File older;
    private File newer;

    @Before
    public void setUp() {
        host.DeviceHost.install();
        File folder = new File(MixerApplication.savedfolderPathAudio);
        // listFiles returns null when the folder is missing, so the loop then runs over an empty
        // array; clearing matters because rows() waits for exactly two rows.
        File[] old = folder.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        older = HostMedia.song(new File(folder, "2023_11_20_090500.aac"), 2, 440);
        // GregorianCalendar months count from zero, so 10 is November and 2 is March; 9:05 and
        // 14:07 come back in the rows as "09:05 AM" and "02:07 PM". The times are set after ffmpeg
        // writes, because writing would move them.
        older.setLastModified(new GregorianCalendar(2023, 10, 20, 9, 5).getTimeInMillis());
        newer = new File(folder, "2024_03_05_140700.aac");
        // ffmpeg is called directly because song() takes whole seconds; 0.05 seconds keeps the
        // file under 1024 bytes and its length at "00:00:00".
        HostMedia.ffmpeg("-f", "lavfi", "-i", "sine=frequency=660:duration=0.05", "-c:a", "aac", newer);
        newer.setLastModified(new GregorianCalendar(2024, 2, 5, 14, 7).getTimeInMillis());
    }

    @Test
    public void listsSavedAudioNewestFirstAndPlaysTheTappedOne() {
        // Both permissions are granted up front, so neither screen stops on a permission request
        // in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The preview opens on newer, with the flag cleared so the later check in tap() shows that
        // the list's row sets it.
        MixerApplication.currentAudioPath = newer.getPath();
        MixerApplication.openedFromSavedAudio = false;
        AudioPreviewActivity saved = start(AudioPreviewActivity.class);
        saved.findViewById(R.id.button_audio).performClick();
        // The audio button finishes the preview; next() then waits for its intent and checks that
        // it targets VideoSelectActivity.
        assertTrue(saved.isFinishing());

        VideoSelectActivity myAudio = start(VideoSelectActivity.class, next(saved, VideoSelectActivity.class));
        ListView list = rows(myAudio);
        // Guards the premise of the size texts: under 1 KB is shown in bytes, otherwise in KB with
        // at most one decimal, e.g. 2048 bytes gives "2 KB" and 2560 gives "2.5 KB".
        assertTrue(newer.length() < 1024 && older.length() >= 1024);
        // Row 0 holds the file with the later modification time and later name, so the list is
        // newest first.
        assertRow(list.getChildAt(0), "2024_03_05_140700", "00:00:00", newer.length() + " B",
                "March 05, 2024", "02:07 PM");
        assertRow(list.getChildAt(1), "2023_11_20_090500", "00:00:02",
                new DecimalFormat("#,##0.#").format(older.length() / 1024.0) + " KB",
                "November 20, 2023", "09:05 AM");

        // Row 1 is older; a second of looper time lets the preview load it before its texts are
        // read.
        AudioPreviewActivity preview = tap(myAudio, 1);
        idle(1000);
        assertEquals(older.getName(), text(preview, R.id.textViewSongName));
        // maximumStop shows the 2-second length, and minimumStart reads one second once that
        // second of looper time has passed.
        assertEquals("00:00:02", text(preview, R.id.maximumStop));
        assertEquals("00:00:01", text(preview, R.id.minimumStart));
        preview.onBackPressed();
        assertTrue(preview.isFinishing());

        // A new list is started from the intent the preview sent on back; rows() only waits here
        // so that row 1 exists before it is tapped.
        VideoSelectActivity back = start(VideoSelectActivity.class, next(preview, VideoSelectActivity.class));
        rows(back);
        AudioPreviewActivity again = tap(back, 1);
        again.findViewById(R.id.buttonDelete).performClick();
        // The positive button confirms the delete; idle() runs what it posted, so the file is gone
        // before the check, and the preview then leads back to the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(older.exists());
        next(again, VideoSelectActivity.class);

        // back is the second list; back from it finishes it and leads to SplashActivity.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        next(back, SplashActivity.class);
    }

    @Test
    public void listClosesWhenReadStorageIsDenied() {
        // With storage read denied, the list stays open while its request is pending and finishes
        // once the answer is a denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        VideoSelectActivity myAudio = start(VideoSelectActivity.class);
        assertFalse(myAudio.isFinishing());
        answerPermission(myAudio, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        assertTrue(myAudio.isFinishing());
    }

    @Test
    public void previewAskedForRecordAudioFollowsPlaysAgainPausesAndLetsGo() {
        // RECORD_AUDIO is denied at creation so the preview must ask for it; it is granted on the
        // shadow before answering, so later checks by the activity also see it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MixerApplication.currentAudioPath = older.getPath();
        ActivityController<AudioPreviewActivity> screen = Robolectric.buildActivity(AudioPreviewActivity.class).setup();
        AudioPreviewActivity preview = screen.get();
        idle(500);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answerPermission(preview, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
        MediaPlayer player = ReflectionHelpers.getField(preview, "mediaPlayer");
        SeekBar bar = preview.findViewById(R.id.seekBarSong);
        idle(1000);
        // After a second of playback the seek bar's progress is within 100 ms of the player's
        // position and past zero.
        assertEquals(player.getCurrentPosition(), bar.getProgress(), 100);
        assertTrue(bar.getProgress() > 0);

        // Played to its end, the track starts again, and the next tap pauses it.
        idle(2000);
        View button = preview.findViewById(R.id.imageButtonon_off);
        // The first tap with 100 ms of looper time leaves the track playing; the second pauses it
        // and swaps the icon to img_resume.
        button.performClick();
        idle(100);
        assertTrue(player.isPlaying());
        button.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.img_resume, icon(button));

        // Read before destroy so it can be checked after the activity lets it go.
        Visualizer visualizer = ReflectionHelpers.getField(preview, "visualizer");
        // The lifecycle is run in order pause, stop, destroy; the player's END state means it was
        // released, and a released Visualizer throws IllegalStateException on getEnabled.
        screen.pause().stop().destroy();
        idle(500);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        Handler poll = ReflectionHelpers.getField(preview, "progressHandler");
        // No progressRunnable is left queued on progressHandler, so the polling does not outlive
        // the activity.
        assertFalse(poll.hasCallbacks(ReflectionHelpers.getField(preview, "progressRunnable")));
    }

    private static ListView rows(VideoSelectActivity myAudio) {
        ListView list = myAudio.findViewById(R.id.listView1);
        // Waits until exactly two row views exist; a third file in the folder would never satisfy
        // this, and await fails after 30 seconds.
        HostMedia.await(() -> list.getChildCount() == 2);
        return list;
    }

    /** Taps a row of the list and opens the preview it starts. */
    private static AudioPreviewActivity tap(VideoSelectActivity myAudio, int row) {
        ListView list = myAudio.findViewById(R.id.listView1);
        // The click goes to relativeLayoutItem inside the row, not to the row itself; the flag is
        // checked before the preview is started from the sent intent.
        list.getChildAt(row).findViewById(R.id.relativeLayoutItem).performClick();
        assertTrue(MixerApplication.openedFromSavedAudio);
        return start(AudioPreviewActivity.class, next(myAudio, AudioPreviewActivity.class));
    }

    /**
     * Compares the row's five texts in order: name, length, size, date and time of modification.
     */
    private static void assertRow(View row, String title, String length, String size, String date, String time) {
        assertEquals(title, text(row, R.id.textViewItem_1));
        assertEquals(length, text(row, R.id.textViewItem_2));
        assertEquals(size, text(row, R.id.textViewItem_3));
        assertEquals(date, text(row, R.id.textViewItem_4));
        assertEquals(time, text(row, R.id.textViewItem_5));
    }
}
