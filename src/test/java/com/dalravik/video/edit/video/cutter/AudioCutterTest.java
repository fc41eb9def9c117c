/*
 * Robolectric tests that drive the audio cutter through its screens. Each test calls
 * HostMedia.song to create files in an emptied Music folder, opens the song list, taps a row, and
 * checks what the trimmer shows, plays and saves. Setup grants storage and record permissions, and
 * single tests take record back where needed. Private helpers find a laid-out row by its title and
 * build the intent that a tap on the only song produces.
 */
package com.dalravik.video.edit.video.cutter;

import static com.dalravik.video.edit.video.cutter.UserActions.answerPermission;
import static com.dalravik.video.edit.video.cutter.UserActions.drag;
import static com.dalravik.video.edit.video.cutter.UserActions.icon;
import static com.dalravik.video.edit.video.cutter.UserActions.idle;
import static com.dalravik.video.edit.video.cutter.UserActions.next;
import static com.dalravik.video.edit.video.cutter.UserActions.rangeBar;
import static com.dalravik.video.edit.video.cutter.UserActions.rangeX;
import static com.dalravik.video.edit.video.cutter.UserActions.start;
import static com.dalravik.video.edit.video.cutter.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {
    private static final String RECORD = Manifest.permission.RECORD_AUDIO;
    private Application app;
    private File music;

    @Before
    public void setUp() {
        host.DeviceHost.install();
        app = RuntimeEnvironment.getApplication();
        // Granted by default so the trimmer can open; trimmerNeedsRecordAudio denies RECORD
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, RECORD);
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        // listFiles gives null when the folder does not exist yet. Files left from an earlier test
        // are deleted, so each list shows only the current test's songs.
        File[] old = music.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }

    @Test
    public void cutsTheChosenPartOfASong() {
        // The second argument is the length in seconds, as the "00:00:05" and "00:00:08" rows
        // checked below confirm.
        HostMedia.song(new File(music, "Low Tone.m4a"), 5, 330);
        HostMedia.song(new File(music, "High Tone.mp3"), 8, 880);
        SplashActivity home = start(SplashActivity.class);
        home.findViewById(R.id.imgaudiocutter).performClick();
        SongListActivity list = start(SongListActivity.class, next(home, SongListActivity.class));
        ListView songs = list.findViewById(R.id.listView1);
        // Rows exist only once the list has been laid out, so the checks wait until it has
        // children.
        HostMedia.await(() -> songs.getChildCount() > 0);
        assertEquals("00:00:05", text(row(songs, "Low Tone"), R.id.textViewItem_2));
        View song = row(songs, "High Tone");
        assertEquals("00:00:08", text(song, R.id.textViewItem_2));

        song.performClick();
        // Started with the intent the tap produced, which carries the row position.
        AudioTrimActivity trim = start(AudioTrimActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("High Tone.mp3", text(trim, R.id.textViewSongName));
        assertEquals("00:00:00", text(trim, R.id.minimumStart));
        assertEquals("00:00:08", text(trim, R.id.maximumStop));
        // The private player field is read by reflection; playback begins as soon as the trimmer
        // opens.
        MediaPlayer player = ReflectionHelpers.getField(trim, "player");
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.img_stop, icon(trim.findViewById(R.id.imageButtonon_off)));

        // The range bar spans the song: a thumb dragged to a fraction of the bar picks that
        // fraction of the song.
        View bar = rangeBar(trim);
        int length = player.getDuration();
        // Moves the start thumb from 0 to 2500 ms; the label shows 00:00:02 because seconds are
        // truncated.
        drag(bar, rangeX(bar, 0, length), rangeX(bar, 2500, length));
        assertEquals("00:00:02", text(trim, R.id.minimumStart));
        // Moves the end thumb from the song's end to 7000 ms.
        drag(bar, rangeX(bar, length, length), rangeX(bar, 7000, length));
        idle(200);
        assertEquals("00:00:07", text(trim, R.id.maximumStop));

        trim.findViewById(R.id.buttonSave).performClick();
        HostMedia.await(trim::isFinishing);
        // Saving also finishes the song list that opened the trimmer.
        assertTrue(list.isFinishing());
        next(trim, AudioPreviewActivity.class);
        File cut = new File(MixerApplication.currentAudioPath);
        // The cut lands in savedfolderPathAudio with an .aac name, and its stream codec is checked
        // to be AAC.
        assertEquals(new File(MixerApplication.savedfolderPathAudio), cut.getParentFile());
        assertTrue(cut.getName().endsWith(".aac"));
        assertEquals("aac", HostMedia.probe(cut, "stream=codec_name"));
        assertEquals(4.0, HostMedia.seconds(cut), 0.25);
    }

    @Test
    public void trimmerNeedsRecordAudio() {
        // Record is denied before the list opens, so the trimmer starts without it.
        shadowOf(app).denyPermissions(RECORD);
        HostMedia.song(new File(music, "Tone.m4a"), 3, 440);
        SongListActivity list = start(SongListActivity.class);
        ListView songs = list.findViewById(R.id.listView1);
        HostMedia.await(() -> songs.getChildCount() > 0);
        View song = row(songs, "Tone");

        song.performClick();
        AudioTrimActivity denied = start(AudioTrimActivity.class, shadowOf(list).getNextStartedActivity());
        // Without the permission, no player is created.
        assertNull(ReflectionHelpers.getField(denied, "player"));
        // Answering the prompt with a denial finishes the trimmer.
        answerPermission(denied, RECORD, PackageManager.PERMISSION_DENIED);
        assertTrue(denied.isFinishing());

        song.performClick();
        AudioTrimActivity granted = start(AudioTrimActivity.class, shadowOf(list).getNextStartedActivity());
        // Granted before the answer, so the trimmer's own check then sees the permission.
        shadowOf(app).grantPermissions(RECORD);
        answerPermission(granted, RECORD, PackageManager.PERMISSION_GRANTED);
        assertFalse(granted.isFinishing());
        MediaPlayer player = ReflectionHelpers.getField(granted, "player");
        assertTrue(player.isPlaying());
    }

    @Test
    public void playbackStopsAtTheRangeEndAndRestartsFromItsStart() {
        AudioTrimActivity trim = start(AudioTrimActivity.class, tapOnlySong(8));
        MediaPlayer player = ReflectionHelpers.getField(trim, "player");
        View play = trim.findViewById(R.id.imageButtonon_off);

        // Playback has already started on open, so the first click pauses and the second resumes,
        // each time switching the icon.
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.img_resume, icon(play));
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.img_stop, icon(play));

        View bar = rangeBar(trim);
        int length = player.getDuration();
        // Selects 2500..4500 ms; after 2.5 s of play the player has reached the range end, where
        // it is paused, and the position check allows being up to 100 ms short.
        drag(bar, rangeX(bar, 0, length), rangeX(bar, 2500, length));
        drag(bar, rangeX(bar, length, length), rangeX(bar, 4500, length));
        idle(2500);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.img_resume, icon(play));
        assertTrue(player.getCurrentPosition() >= 4400);

        // Playing again restarts from the range start, 2500 ms within 100.
        play.performClick();
        idle();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.img_stop, icon(play));
        assertEquals(2500, player.getCurrentPosition(), 100);
    }

    @Test
    public void trimmerPlaysAgainAfterTheSongEndsAndLetsGoWhenLeft() {
        // The controller is kept so the test can later drive the lifecycle through destroy.
        ActivityController<AudioTrimActivity> screen =
                Robolectric.buildActivity(AudioTrimActivity.class, tapOnlySong(2)).setup();
        AudioTrimActivity trim = screen.get();
        MediaPlayer player = ReflectionHelpers.getField(trim, "player");
        View play = trim.findViewById(R.id.imageButtonon_off);
        // Waits past the end of the 2-second song, then checks that a click plays it again and a
        // second click pauses it.
        idle(2500);
        play.performClick();
        idle(100);
        assertTrue(player.isPlaying());
        play.performClick();
        assertFalse(player.isPlaying());

        Visualizer visualizer = ReflectionHelpers.getField(trim, "visualizer");
        // After destroy, the player is released to END, the visualizer is released so getEnabled
        // throws, and the progress runnable no longer waits on its handler.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        Handler poll = ReflectionHelpers.getField(trim, "progressHandler");
        assertFalse(poll.hasCallbacks(ReflectionHelpers.getField(trim, "progressRunnable")));

        // Brought back after the song list is gone, the trimmer opens with no song.
        SongListActivity.songs = null;
        assertFalse(start(AudioTrimActivity.class).isFinishing());
    }

    /** Lists a song of the given length, taps it, and gives the intent that opens the trimmer. */
    private Intent tapOnlySong(int seconds) {
        HostMedia.song(new File(music, "Tone.m4a"), seconds, 440);
        SongListActivity list = start(SongListActivity.class);
        ListView songs = list.findViewById(R.id.listView1);
        HostMedia.await(() -> songs.getChildCount() > 0);
        row(songs, "Tone").performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Searches only the rows currently laid out, matching the title text, and fails the test when
     * no row matches.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(text(row, R.id.textViewItem_1))) {
                return row;
            }
        }
        throw new AssertionError("no song " + title);
    }
}
