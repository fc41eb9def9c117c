package com.dalravik.video.edit.video.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, RECORD);
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        File[] old = music.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
    }

    @Test
    public void cutsTheChosenPartOfASong() {
        HostMedia.song(new File(music, "Low Tone.m4a"), 5, 330);
        HostMedia.song(new File(music, "High Tone.m4a"), 8, 880);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        home.findViewById(R.id.imgaudiocutter).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), next.getComponent().getClassName());

        SongListActivity list = Robolectric.buildActivity(SongListActivity.class, next).setup().get();
        ListView songs = list.findViewById(R.id.listView1);
        HostMedia.await(() -> songs.getChildCount() > 0);
        assertEquals("00:00:05", text(row(songs, "Low Tone"), R.id.textViewItem_2));
        View song = row(songs, "High Tone");
        assertEquals("00:00:08", text(song, R.id.textViewItem_2));

        song.performClick();
        AudioTrimActivity trim = Robolectric.buildActivity(AudioTrimActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("High Tone.m4a", text(trim, R.id.textViewSongName));
        assertEquals("00:00:00", text(trim, R.id.minimumStart));
        assertEquals("00:00:08", text(trim, R.id.maximumStop));
        MediaPlayer player = ReflectionHelpers.getField(trim, "player");
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.img_stop, icon(trim.findViewById(R.id.imageButtonon_off)));

        // The range bar spans the song: a thumb dragged to a fraction of the bar picks that
        // fraction of the song.
        RangeSeekBar<?> bar = rangeBar(trim);
        int length = player.getDuration();
        drag(trim, bar, 0, 2500f / length);
        assertEquals("00:00:02", text(trim, R.id.minimumStart));
        drag(trim, bar, 1, 7000f / length);

        trim.findViewById(R.id.buttonSave).performClick();
        HostMedia.await(trim::isFinishing);
        assertTrue(list.isFinishing());
        Intent preview = shadowOf(trim).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File cut = new File(MixerApplication.strVideo2);
        assertEquals(new File(MixerApplication.savedfolderPathAudio), cut.getParentFile());
        assertTrue(cut.getName().endsWith(".aac"));
        assertEquals("aac", HostMedia.probe(cut, "stream=codec_name"));
        assertEquals(4.0, HostMedia.seconds(cut), 0.3);
    }

    @Test
    public void trimmerNeedsRecordAudio() {
        shadowOf(app).denyPermissions(RECORD);
        HostMedia.song(new File(music, "Tone.m4a"), 3, 440);
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        ListView songs = list.findViewById(R.id.listView1);
        HostMedia.await(() -> songs.getChildCount() > 0);
        View song = row(songs, "Tone");

        song.performClick();
        AudioTrimActivity denied = Robolectric.buildActivity(AudioTrimActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(RECORD, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ReflectionHelpers.getField(denied, "player"));
        denied.onRequestPermissionsResult(9, new String[] { RECORD },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(denied.isFinishing());

        song.performClick();
        AudioTrimActivity granted = Robolectric.buildActivity(AudioTrimActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(RECORD);
        granted.onRequestPermissionsResult(9, new String[] { RECORD },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertFalse(granted.isFinishing());
        MediaPlayer player = ReflectionHelpers.getField(granted, "player");
        assertTrue(player.isPlaying());
    }

    @Test
    public void playbackStopsAtTheRangeEndAndRestartsFromItsStart() {
        HostMedia.song(new File(music, "Tone.m4a"), 8, 440);
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        ListView songs = list.findViewById(R.id.listView1);
        HostMedia.await(() -> songs.getChildCount() > 0);
        row(songs, "Tone").performClick();
        AudioTrimActivity trim = Robolectric.buildActivity(AudioTrimActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        MediaPlayer player = ReflectionHelpers.getField(trim, "player");
        View play = trim.findViewById(R.id.imageButtonon_off);

        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.img_resume, icon(play));
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.img_stop, icon(play));

        RangeSeekBar<?> bar = rangeBar(trim);
        int length = player.getDuration();
        drag(trim, bar, 0, 2500f / length);
        drag(trim, bar, 1, 4500f / length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.img_resume, icon(play));
        assertTrue(player.getCurrentPosition() >= 4400);

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.img_stop, icon(play));
        assertEquals(2500, player.getCurrentPosition(), 100);
    }

    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(text(row, R.id.textViewItem_1))) {
                return row;
            }
        }
        throw new AssertionError("no song " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The range bar, once the player is prepared and the bar laid out. */
    private static RangeSeekBar<?> rangeBar(AudioTrimActivity trim) {
        ViewGroup container = trim.findViewById(R.id.seekBarViews);
        HostMedia.await(() -> container.getChildCount() == 1 && container.getChildAt(0).getWidth() > 0);
        return (RangeSeekBar<?>) container.getChildAt(0);
    }

    /** Drags a thumb (0 the start, 1 the end) by touch to the given fraction of the bar. */
    private static void drag(Activity activity, View bar, int thumb, float fraction) {
        float radius = 12 * activity.getResources().getDisplayMetrics().density;
        float track = bar.getWidth() - 2 * radius;
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        float from = at[0] + radius + thumb * track;
        float to = at[0] + radius + fraction * track;
        long down = SystemClock.uptimeMillis();
        touch(activity, down, MotionEvent.ACTION_DOWN, from, y);
        touch(activity, down, MotionEvent.ACTION_MOVE, (from + to) / 2, y);
        touch(activity, down, MotionEvent.ACTION_UP, to, y);
    }

    private static void touch(Activity activity, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
