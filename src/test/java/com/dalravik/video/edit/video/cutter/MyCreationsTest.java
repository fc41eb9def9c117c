/*
 * Robolectric tests of the saved-videos list and the VideoResultActivity player, each on a real
 * clip made by the host's ffmpeg in MixerApplication.savedfolderPathVideo. The list is reached
 * from SplashActivity's creations entry; it shows a thumbnail grid or, with nothing saved, a
 * prompt that leads to VideoListActivity. The player is checked for seeking, pausing, sharing, its
 * info dialog, delete, lock, volume, audio track, picture size and brightness, and for where it
 * goes when left, which depends on MixerApplication.openedFromSavedVideos. setUp empties the
 * folder, grants storage writing and resets isScreenLocked, so each test starts with no saved
 * video and an unlocked player.
 */
package com.dalravik.video.edit.video.cutter;

import static com.dalravik.video.edit.video.cutter.UserActions.icon;
import static com.dalravik.video.edit.video.cutter.UserActions.idle;
import static com.dalravik.video.edit.video.cutter.UserActions.next;
import static com.dalravik.video.edit.video.cutter.UserActions.shared;
import static com.dalravik.video.edit.video.cutter.UserActions.start;
import static com.dalravik.video.edit.video.cutter.UserActions.text;
import static com.dalravik.video.edit.video.cutter.UserActions.touchAcross;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    /**
     * The Robolectric application, used for permission and app-op shadows, system services and the
     * settings resolver.
     */
    private Application app;
    private File saved;

    @Before
    public void setUp() {
        host.DeviceHost.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saved = new File(MixerApplication.savedfolderPathVideo);
        // listFiles is null when the folder does not exist yet, so there is nothing to delete
        // then.
        File[] old = saved.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        // A static, so it keeps its value from one test to the next unless reset here.
        MixerApplication.isScreenLocked = false;
    }

    /**
     * Follows the home screen's creations tap, which must finish the home screen, into a saved
     * list started on the intent it sent; it reads that intent directly, without waiting for it or
     * checking its class.
     */
    private SavedVideosActivity openFromHome() {
        SplashActivity home = start(SplashActivity.class);
        home.findViewById(R.id.imgcreation).performClick();
        assertTrue(home.isFinishing());
        return start(SavedVideosActivity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withNothingSavedOffersANewVideo() {
        SavedVideosActivity list = openFromHome();
        // With the folder emptied in setUp, the prompt shows and the grid is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.relativeLayoutMp4).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.gridViews1).getVisibility());

        // Set to 2 first, so the check after the tap shows that the prompt resets it to 0.
        MixerApplication.editorMode = 2;
        list.findViewById(R.id.anotherStart).performClick();
        next(list, VideoListActivity.class);
        assertEquals(0, MixerApplication.editorMode);
    }

    @Test
    public void playsASavedVideo() {
        // Bigger than ThumbnailUtils' 512x384, so its thumbnail is a scaled frame.
        File video = HostMedia.video(new File(saved, "clip.mp4"), 3, "1280x720");
        SavedVideosActivity list = openFromHome();
        assertEquals(View.GONE, list.findViewById(R.id.relativeLayoutMp4).getVisibility());
        GridView grid = list.findViewById(R.id.gridViews1);
        HostMedia.await(() -> grid.getChildCount() == 1);
        View item = grid.getChildAt(0);
        assertEquals("clip.mp4", text(item, R.id.imageView_Name));
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.imageView_ids)).getDrawable()).getBitmap();
        // Scaling 1280x720 down to width 512 keeps its 16:9 shape: 720 × 512 / 1280 = 288.
        assertEquals(512, thumbnail.getWidth());
        assertEquals(288, thumbnail.getHeight());

        // Cleared first, so the assertion after the click shows the grid click sets it.
        MixerApplication.openedFromSavedVideos = false;
        grid.performItemClick(item, 0, 0);
        assertTrue(MixerApplication.openedFromSavedVideos);
        VideoResultActivity result = start(VideoResultActivity.class, shadowOf(list).getNextStartedActivity());
        VideoPlayerView player = result.findViewById(R.id.video_view1);
        View play = result.findViewById(R.id.imageButton_on_off);
        // Waits for playback to begin; the 3-second clip then reads "00:03" as its end, and the
        // bar's maximum equals the player's duration in ms.
        HostMedia.await(player::isPlaying);
        assertEquals(R.drawable.img_stop, icon(play));
        assertEquals("00:03", text(result, R.id.textView_end));
        SeekBar seek = result.findViewById(R.id.seekbar_main);
        assertEquals(player.getDuration(), seek.getMax());

        // The seek bar and the elapsed time follow playback.
        idle(1200);
        // After 1200 ms the elapsed text shows whole seconds, "00:01", and the bar is within 200
        // ms of 1200.
        assertEquals("00:01", text(result, R.id.textView_left));
        assertEquals(1200, seek.getProgress(), 200);

        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.img_resume, icon(play));
        // A second of looper time while paused leaves the position where the pause left it.
        idle(1000);
        assertEquals(1200, player.getCurrentPosition(), 200);

        // Dragging the seek bar seeks the video.
        touchAcross(seek, 2000f / seek.getMax());
        // touchAcross lands at 2000 / max of the track, e.g. 2000 / 3000 = 0.667 for a 3000 ms
        // bar; idle(0) runs what the drag posted before the position is read.
        idle(0);
        assertEquals(2000, player.getCurrentPosition(), 100);
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.img_stop, icon(play));
        // A drag while playing: the bar follows playback again afterwards.
        touchAcross(seek, 500f / seek.getMax());
        // Dropped at 500 ms and then played for 1000 ms, the bar reads about 500 + 1000 = 1500.
        idle(1000);
        assertEquals(1500, seek.getProgress(), 200);

        // Share: a chooser sends the video's content Uri.
        result.findViewById(R.id.button_share).performClick();
        idle(0);
        Intent send = sharedVideo(result);
        assertEquals("video/*;text/plain", send.getType());
        result.findViewById(R.id.imageButton_orijnal).performClick();
        idle(0);
        assertEquals("video/*", sharedVideo(result).getType());

        // Info tells the file's name, folder, size, date, resolution and length.
        result.findViewById(R.id.lower_info).performClick();
        // The dialog's texts, joined one per line, so each labelled field can be searched for.
        String info = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        assertTrue(info, info.contains("File\t\t\t\t\tclip.mp4"));
        assertTrue(info, info.contains("Location\t\t\t" + saved.getPath()));
        // Whole megabytes by integer division, so a clip under 1 MiB reads "0 MB".
        assertTrue(info, info.contains("Size\t\t\t\t\t" + video.length() / (1024 * 1024) + " MB"));
        // Formatted with a 24-hour pattern in the default time zone; the resolution line is
        // compared with MixerApplication's screen size fields.
        assertTrue(info, info.contains("Date\t\t\t\t\t"
                + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(video.lastModified())));
        assertTrue(info, info.contains("Resolution\t\t" + MixerApplication.screenWidth + "*" + MixerApplication.screenHeight));
        assertTrue(info, info.contains("Length\t\t\t\t0 min, 3 sec"));
        // The negative button closes the info dialog before the delete is tried.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);

        // Delete, Yes: the file goes and the saved list comes back.
        result.findViewById(R.id.button_delete_va).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After Yes, the file is removed, the player finishes and the list it starts shows the
        // empty prompt again.
        idle(0);
        assertFalse(video.exists());
        assertTrue(result.isFinishing());
        SavedVideosActivity again = start(SavedVideosActivity.class, next(result, SavedVideosActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.relativeLayoutMp4).getVisibility());
    }

    @Test
    public void playerControls() {
        // Opened as the saved list would open it; lock, volume, track, size and brightness are
        // then checked in turn on the same player.
        VideoResultActivity result = open(true);
        VideoPlayerView player = result.findViewById(R.id.video_view1);
        View controls = result.findViewById(R.id.relative_seekbar);
        View functions = result.findViewById(R.id.lower_lock);
        View unlock = result.findViewById(R.id.imagebutton_Large_lock);

        // Lock hides the panels and back does nothing until unlocked.
        result.findViewById(R.id.lower_lock).performClick();
        // isShown also needs every ancestor visible, so hiding a parent panel hides these too.
        assertFalse(controls.isShown());
        assertFalse(functions.isShown());
        assertTrue(unlock.isShown());
        // While locked, back neither finishes the player nor starts any screen.
        result.onBackPressed();
        assertFalse(result.isFinishing());
        assertNull(shadowOf(result).getNextStartedActivity());
        unlock.performClick();
        assertTrue(controls.isShown());
        assertTrue(functions.isShown());
        assertFalse(unlock.isShown());

        // Volume sets the music stream.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int loudest = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Set to the maximum first, so the dialog's bar is expected to start there.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, loudest, 0);
        result.findViewById(R.id.lower_sound).performClick();
        AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar volumeBar = volume.findViewById(R.id.seekbar_volume);
        assertEquals(loudest, volumeBar.getMax());
        assertEquals(loudest, volumeBar.getProgress());
        // Runs the main looper's pending work before the drag, which measures the bar by its
        // width.
        idle(0);
        touchAcross(volumeBar, 0.2f);
        // A fifth of the track gives about loudest / 5, e.g. 15 → 3, within one step; the stream
        // takes that value and the dialog closes.
        assertEquals(loudest / 5, volumeBar.getProgress(), 1);
        assertEquals(volumeBar.getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(volume.isShowing());

        // Audio track: Disable mutes the music stream, track #1 unmutes it.
        result.findViewById(R.id.lower_he).performClick();
        // Item 1 mutes the stream; when the dialog reopens it still checks item 1, and item 0
        // unmutes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        result.findViewById(R.id.lower_he).performClick();
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // Screen size scales the picture.
        View picture = player.getChildAt(0);
        // The width of the player's first child; item 2 halves it within a pixel and item 0 brings
        // back exactly the starting width.
        int width = picture.getWidth();
        result.findViewById(R.id.lower_size).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle(0);
        assertEquals(width / 2, picture.getWidth(), 1);
        result.findViewById(R.id.lower_size).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        assertEquals(width, picture.getWidth());

        // Brightness writes the system setting when the app may write settings.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        result.findViewById(R.id.lower_bright).performClick();
        assertNull(shadowOf(result).getNextStartedActivity());
        AlertDialog brightness = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar brightnessBar = brightness.findViewById(R.id.bright_seek);
        assertEquals(100, brightnessBar.getProgress());
        idle(0);
        // Half the track lands within 3 of 128; the written setting equals the bar's progress, and
        // the dialog closes.
        touchAcross(brightnessBar, 0.5f);
        assertEquals(brightnessBar.getProgress(),
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(128, brightnessBar.getProgress(), 3);
        assertFalse(brightness.isShowing());

        // Otherwise it asks for that leave.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        result.findViewById(R.id.lower_bright).performClick();
        Intent ask = shadowOf(result).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        // Its slider then leaves the setting alone.
        AlertDialog unwritable = ShadowAlertDialog.getLatestAlertDialog();
        idle(0);
        touchAcross(unwritable.findViewById(R.id.bright_seek), 0.9f);
        // Dragged to 0.9, the setting still equals the first slider's progress, about 128.
        assertEquals(brightnessBar.getProgress(),
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertFalse(unwritable.isShowing());
    }

    @Test
    public void leavingThePlayer() {
        // From the saved list, both back and button_audio lead to SavedVideosActivity, with the
        // task flags assertLeftFor checks.
        VideoResultActivity fromList = open(true);
        fromList.onBackPressed();
        assertLeftFor(fromList, SavedVideosActivity.class);
        VideoResultActivity viaButton = open(true);
        viaButton.findViewById(R.id.button_audio).performClick();
        assertLeftFor(viaButton, SavedVideosActivity.class);

        // Opened as an editor would open it, back and a confirmed delete both lead to
        // SplashActivity instead.
        VideoResultActivity fromEditor = open(false);
        fromEditor.onBackPressed();
        assertLeftFor(fromEditor, SplashActivity.class);
        VideoResultActivity deleting = open(false);
        deleting.findViewById(R.id.button_delete_va).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // currentVideoPath still names the clip open() set, so this shows the delete removed it.
        assertFalse(new File(MixerApplication.currentVideoPath).exists());
        assertLeftFor(deleting, SplashActivity.class);
    }

    /** The player on a new saved video, as the saved list (true) or an editor (false) opens it. */
    private VideoResultActivity open(boolean fromSavedList) {
        // ffmpeg runs with -y, so each call rewrites the same clip.mp4, and repeated opens in one
        // test share one path.
        File video = HostMedia.video(new File(saved, "clip.mp4"), 3);
        MixerApplication.currentVideoPath = video.getPath();
        MixerApplication.openedFromSavedVideos = fromSavedList;
        VideoResultActivity result = start(VideoResultActivity.class);
        VideoPlayerView player = result.findViewById(R.id.video_view1);
        HostMedia.await(player::isPlaying);
        return result;
    }

    private static void assertLeftFor(Activity activity, Class<? extends Activity> screen) {
        assertTrue(activity.isFinishing());
        // Both NEW_TASK and CLEAR_TASK, and nothing else, must be set on the intent that opens the
        // given screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next(activity, screen).getFlags());
    }

    /** The shared intent, which sends a video's content Uri. */
    private static Intent sharedVideo(Activity activity) {
        Intent send = shared(activity);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(stream);
        assertEquals("content", stream.getScheme());
        // The prefix is the MediaStore path for video rows, so the share names a media-store entry
        // rather than the file path.
        assertTrue(stream.toString().startsWith("content://media/external/video/media/"));
        return send;
    }

    /**
     * Walks the tree depth first, adding the text of every TextView, including subclasses such as
     * Button, followed by a newline.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
