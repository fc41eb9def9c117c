package com.dalravik.video.edit.video.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the tests do on the screens: start them, follow them to the next, read, tap and drag.
 */
final class UserActions {
    private UserActions() {
    }

    /** Creates, starts and resumes the activity on its own intent. */
    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Creates, starts and resumes the activity on the given intent. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next intent the activity starts (waiting for it), which must open the given screen. */
    static Intent next(Activity from, Class<? extends Activity> to) {
        HostMedia.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The drawable resource the view's background was made from. */
    static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Runs what is due on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The chooser the activity started last, and the ACTION_SEND intent inside it. */
    static Intent shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** Checks the screen asked for the permission, and answers its request as the system would. */
    static void answerPermission(Activity activity, String permission, int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { result });
    }

    /** With storage granted, taps the home screen's entry and follows it into the video list. */
    static VideoListActivity videoList(int entry) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity home = start(SplashActivity.class);
        home.findViewById(entry).performClick();
        return start(VideoListActivity.class, next(home, VideoListActivity.class));
    }

    /** Taps the album row showing the name and count, and waits for its videos to be listed. */
    static ListView openAlbum(VideoListActivity list, String name, int count) {
        ListView albums = list.findViewById(R.id.listView2);
        int row = shadowOf(albums).findIndexOfItemContainingText(name);
        assertTrue(name + " listed", row >= 0);
        assertEquals(String.valueOf(count), text(albums.getChildAt(row), R.id.textViewAlbumCount));
        shadowOf(albums).performItemClick(row);
        ListView videos = list.findViewById(R.id.listView3);
        HostMedia.await(() -> videos.getChildCount() == count);
        assertEquals(1, ((ViewFlipper) list.findViewById(R.id.viewFlip)).getDisplayedChild());
        return videos;
    }

    /** Waits for the tapped video's copy to open A9, starts it and waits for its range bar. */
    static A9 editor(VideoListActivity list) {
        A9 editor = start(A9.class, next(list, A9.class));
        rangeBar(editor);
        return editor;
    }

    /** The range bar in R.id.seekBarViews, once it is there and laid out. */
    static View rangeBar(Activity activity) {
        ViewGroup box = activity.findViewById(R.id.seekBarViews);
        HostMedia.await(() -> box.getChildCount() == 1 && box.getChildAt(0).getWidth() > 0);
        return box.getChildAt(0);
    }

    /** Where on the range bar a value lies: the track runs between the thumbs' radii (12dp). */
    static float rangeX(View range, int value, int length) {
        float radius = 12 * range.getResources().getDisplayMetrics().density;
        return radius + (range.getWidth() - 2 * radius) * value / length;
    }

    /** Drags the range bar's start thumb to one time and its end thumb to another (ms). */
    static void setRange(A9 editor, int fromMs, int toMs) {
        View bar = rangeBar(editor);
        int length = ((SeekBar) editor.findViewById(R.id.seekBarSong)).getMax();
        drag(bar, rangeX(bar, 0, length), rangeX(bar, fromMs, length));
        drag(bar, rangeX(bar, length, length), rangeX(bar, toMs, length));
        idle(200);
    }

    /** Touches a seek bar at its left end and drags to the given fraction of its track. */
    static void touchAcross(SeekBar bar, float fraction) {
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        drag(bar, bar.getPaddingLeft(), bar.getPaddingLeft() + fraction * track);
    }

    /**
     * A finger put down on the view at one x (in the view), moved halfway to another and lifted
     * there, sent through the view's window.
     */
    static void drag(View view, float fromX, float toX) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, at[0] + fromX, y);
        touch(view, down, MotionEvent.ACTION_MOVE, at[0] + (fromX + toX) / 2, y);
        touch(view, down, MotionEvent.ACTION_UP, at[0] + toX, y);
    }

    /** The window's root view hands the event to its activity or dialog, which hands it down. */
    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }
}
