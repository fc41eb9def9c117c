/*
 * Tests the audio-video mixer flow, reached through the R.id.anotherStart list on a 10 s party.mp4
 * in Movies/AudioVideoMixerTest. Some tests add a song from Music/AudioVideoMixerTest through
 * SongPickerActivity. Saves are checked by probing the single file onlyOutput returns, for its
 * codecs and length, with VideoResultActivity as the next screen. Other tests cover saving with no
 * song, saving with sound off, presses made before the screen resumes, and a song file that cannot
 * be opened. setUp clears earlier outputs and makes the video, and tearDown deletes both test
 * folders, so each test starts from the same disk.
 */
package com.dalravik.video.edit.video.cutter;

import static com.dalravik.video.edit.video.cutter.UserActions.editor;
import static com.dalravik.video.edit.video.cutter.UserActions.icon;
import static com.dalravik.video.edit.video.cutter.UserActions.idle;
import static com.dalravik.video.edit.video.cutter.UserActions.next;
import static com.dalravik.video.edit.video.cutter.UserActions.openAlbum;
import static com.dalravik.video.edit.video.cutter.UserActions.rangeBar;
import static com.dalravik.video.edit.video.cutter.UserActions.setRange;
import static com.dalravik.video.edit.video.cutter.UserActions.start;
import static com.dalravik.video.edit.video.cutter.UserActions.text;
import static com.dalravik.video.edit.video.cutter.UserActions.touchAcross;
import static com.dalravik.video.edit.video.cutter.UserActions.videoList;
import static com.dalravik.video.edit.video.cutter.VideoCutterTest.onlyOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home → Audio Video Mixer → a video → A9 with a song → the mixed file playing in VideoResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoMixerTest {
    /**
     * Per-test media folders, removed in tearDown.
     */
    private File movies;
    private File music;

    @Before
    public void setUp() {
        host.DeviceHost.install();
        // Clears earlier outputs so the output checks see only this test's file.
        VideoCutterTest.cleanOutputs();
        movies = new File(Environment.getExternalStorageDirectory(), "Movies/AudioVideoMixerTest");
        music = new File(Environment.getExternalStorageDirectory(), "Music/AudioVideoMixerTest");
        HostMedia.video(new File(movies, "party.mp4"), 10);
    }

    @After
    public void tearDown() {
        VideoCutterTest.delete(movies);
        VideoCutterTest.delete(music);
    }

    @Test
    public void mixesTheChosenRangeWithTheSongFromItsOffsetAndPlaysIt() {
        HostMedia.song(new File(music, "tune.mp3"), 8, 660);
        A9 mixer = mixer();
        assertEquals("Audio Video Mixer", text(mixer, R.id.headerName));
        assertEquals(View.VISIBLE, mixer.findViewById(R.id.linearLayoutButton).getVisibility());
        // The range spans 7700 − 2200 = 5500 ms, yet the saved file is expected near 3 s, so its
        // length comes from the song, not from this range.
        setRange(mixer, 2200, 7700);

        pickSong(mixer, "tune");
        assertEquals("tune.mp3", text(mixer, R.id.textView1));
        assertEquals(View.VISIBLE, mixer.findViewById(R.id.relativeDummy).getVisibility());
        SeekBar offset = mixer.findViewById(R.id.seekBar1);
        // Waits until the bar has been laid out and has a width to touch across.
        HostMedia.await(() -> offset.getWidth() > 0);
        // The share of the bar's max that 4500 stands for, so the touch lands on progress 4500
        // within 100.
        touchAcross(offset, 4500f / offset.getMax());
        assertEquals(4500, offset.getProgress(), 100);
        // the song's bar follows playback, and stopping takes the song back to its offset
        View play = mixer.findViewById(R.id.imageButtonon_offs);
        play.performClick();
        idle(1000);
        // One second of playback carries the song bar from 4500 to about 5500.
        assertEquals(5500, offset.getProgress(), 300);
        play.performClick();
        idle(200);
        assertEquals(4500, offset.getProgress(), 100);

        mixer.findViewById(R.id.btnsavevideo).performClick();
        // The returned intent is kept to start the result screen later.
        Intent toResult = next(mixer, VideoResultActivity.class);
        File mixed = onlyOutput();
        assertTrue(mixed.getName(), mixed.getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d{6}\\.mp4"));
        // the video's own sound is AAC; the song's is MP3, which runs out 3 s after the offset
        assertEquals("mpeg4,video\nmp3,audio", HostMedia.probe(mixed, "stream=codec_name,codec_type"));
        assertEquals(3.0, HostMedia.seconds(mixed), 0.2);
        // A successful save removes the working copy.
        assertFalse(new File(MixerApplication.savedfolderPathMixer, "inputvideo.mp4").exists());

        VideoResultActivity result = start(VideoResultActivity.class, toResult);
        VideoPlayerView player = result.findViewById(R.id.video_view1);
        // The result screen starts playback by itself; waiting on isPlaying avoids a fixed sleep.
        HostMedia.await(player::isPlaying);
        // The end label is mm:ss, so the 3 s file reads 00:03.
        assertEquals("00:03", text(result, R.id.textView_end));
    }

    @Test
    public void saveWithoutSongAsksToTrimOnlyNoLeavesTheScreenYesCuts() {
        A9 mixer = mixer();
        // With no song picked, saving asks a question instead of writing.
        mixer.findViewById(R.id.btnsavevideo).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you only want to trim video?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertFalse(ask.isShowing());
        // No starts nothing and keeps the screen open.
        assertNull(shadowOf(mixer).peekNextStartedActivity());
        assertFalse(mixer.isFinishing());
        String[] saved = new File(MixerApplication.savedfolderPathVideo).list();
        // Nothing written; the folder may not exist yet, hence the null check.
        assertEquals(0, saved == null ? 0 : saved.length);

        // Second save, this time confirmed.
        mixer.findViewById(R.id.btnsavevideo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(mixer, VideoResultActivity.class);
        File cut = onlyOutput();
        assertEquals("mpeg4,video\naac,audio", HostMedia.probe(cut, "stream=codec_name,codec_type"));
        // Trim-only with the untouched range keeps the whole 10 s and the video's own AAC sound.
        assertEquals(10.0, HostMedia.seconds(cut), 0.2);
    }

    @Test
    public void noSoundSavesTheRangeWithoutAudio() {
        A9 mixer = mixer();
        View noSound = mixer.findViewById(R.id.buttonNoSound);
        noSound.performClick();
        // The button shows nosound2 once sound is off.
        assertEquals(R.drawable.nosound2, icon(noSound));
        setRange(mixer, 1200, 4700);
        mixer.findViewById(R.id.btnsavevideo).performClick();
        next(mixer, VideoResultActivity.class);
        File silent = onlyOutput();
        // Only a video stream remains.
        assertEquals("video", HostMedia.probe(silent, "stream=codec_type"));
        // The range 1200 to 4700 ms is 3500 ms, but 3 s within 0.2 is expected, which matches the
        // whole seconds 1 to 4 rather than the raw span.
        assertEquals(3.0, HostMedia.seconds(silent), 0.2);
    }

    @Test
    public void playAndNoSoundWaitForTheVideoAndLeavingReleasesTheSongAndStopsThePoll() {
        HostMedia.song(new File(music, "tune.mp3"), 8, 660);
        VideoListActivity list = videoList(R.id.anotherStart);
        shadowOf(openAlbum(list, "AudioVideoMixerTest", 1)).performItemClick(0);
        // Created only, so the next presses come before start and resume.
        ActivityController<A9> screen = Robolectric.buildActivity(A9.class, next(list, A9.class)).create();
        A9 mixer = screen.get();
        View play = mixer.findViewById(R.id.imageButtonon_offs);
        // pressed before the video is prepared
        mixer.findViewById(R.id.buttonNoSound).performClick();
        play.performClick();
        screen.start().postCreate(null).resume().visible();
        rangeBar(mixer);
        pickSong(mixer, "tune");
        // Play now shows the stop icon; the second press stops it again before leaving.
        play.performClick();
        assertEquals(R.drawable.img_stop, icon(play));
        play.performClick();
        // Taken by reflection so its state can still be read after the screen is gone.
        MediaPlayer song = ReflectionHelpers.getField(mixer, "audioPlayer");

        screen.pause().stop().destroy();
        // Destroy must release the song's player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
        TextView time = mixer.findViewById(R.id.textviewTime);
        // Cleared by hand: an update still posted after destroy would refill it within the 500 ms
        // wait.
        time.setText("");
        idle(500);
        assertEquals("", time.getText().toString());
    }

    @Test
    public void songThePlayerCannotOpenClosesTheScreen() throws IOException {
        music.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(music, "broken.mp3"))) {
            // Bytes that are not audio, so opening the song must fail.
            out.write("not a song".getBytes());
        }
        A9 mixer = mixer();
        pickSong(mixer, "broken");
        assertEquals("Corrupted File", ShadowToast.getTextOfLatestToast());
        // The screen reports the file and closes itself.
        assertTrue(mixer.isFinishing());
    }

    /** From the home screen's Audio Video Mixer entry to A9 on the test's video. */
    private static A9 mixer() {
        VideoListActivity list = videoList(R.id.anotherStart);
        ListView videos = openAlbum(list, "AudioVideoMixerTest", 1);
        shadowOf(videos).performItemClick(0);
        return editor(list);
    }

    /** Taps Add Song, taps the song's row in the picker and hands its result back to A9. */
    private static void pickSong(A9 mixer, String title) {
        mixer.findViewById(R.id.buttonAddSong).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(mixer).getNextStartedActivityForResult();
        // The result must come back under request code 20, the code the picker was started with.
        assertEquals(20, asked.requestCode);
        assertEquals(SongPickerActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(asked.intent, next(mixer, SongPickerActivity.class));
        SongPickerActivity picker = start(SongPickerActivity.class, asked.intent);
        ListView songs = picker.findViewById(R.id.listView1);
        int row = shadowOf(songs).findIndexOfItemContainingText(title);
        assertTrue(title + " listed", row >= 0);
        // The row's own view is clicked, so the click reaches a listener set on that view.
        songs.getChildAt(row).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass results between activities on its own, so the picker's code
        // and data are handed back to the mixer by hand.
        shadowOf(mixer).receiveResult(asked.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }
}
