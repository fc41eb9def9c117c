/*
 * Checks SplashActivity, the home screen, on several fronts: its five entries with and without the
 * storage write permission, the rate and more-apps links, and the back button online and offline.
 * Entries are tapped, and the intent next returns is started to confirm the target screen opens.
 * MixerApplication.editorMode records which mode each entry chose. Permission answers are fed back
 * by hand through deny, in the form the platform uses for a permission request result.
 */
package com.dalravik.video.edit.video.cutter;

import static com.dalravik.video.edit.video.cutter.UserActions.idle;
import static com.dalravik.video.edit.video.cutter.UserActions.next;
import static com.dalravik.video.edit.video.cutter.UserActions.start;
import static com.dalravik.video.edit.video.cutter.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.my.network.Ads;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() {
        host.DeviceHost.install();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void eachEntryOpensItsScreen() throws IOException {
        shadowOf(app).grantPermissions(WRITE);
        SplashActivity home = start(SplashActivity.class);
        GridView grid = home.findViewById(R.id.slash_grid);
        // The adapter is set later, so the test waits for it; with no content it holds zero items.
        HostMedia.await(() -> grid.getAdapter() != null);
        assertEquals(app.getString(R.string.Moreappby), text(home, R.id.moreappsby123));
        assertEquals(0, grid.getAdapter().getCount());

        // Both editors and My Creations first clear what an earlier session left in the editors'
        // folder.
        File left = leftover();
        // open resets editorMode to -1 first, so -1 afterwards means the entry set no mode.
        open(home, R.id.anotherStart, VideoListActivity.class, 0);
        assertFalse(left.exists());
        // The same path is made again; the createNewFile assertion inside proves it had really
        // been removed.
        leftover();
        open(home, R.id.imgvideocutter, VideoListActivity.class, 1);
        assertFalse(left.exists());
        // No leftover is made before these two entries, so they are not checked for clearing.
        open(home, R.id.imgaudioextract, VideoListActivity.class, 2);
        open(home, R.id.imgaudiocutter, SongListActivity.class, -1);
        // Editors keep home open; only the creations entry finishes it.
        assertFalse(home.isFinishing());
        leftover();
        open(home, R.id.imgcreation, SavedVideosActivity.class, -1);
        assertFalse(left.exists());
        assertTrue(home.isFinishing());
    }

    /**
     * Creates the editors' working file; the assertion fails if the file was still there.
     */
    private static File leftover() throws IOException {
        File file = new File(MixerApplication.savedfolderPathMixer, "inputvideo.mp4");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    private void open(SplashActivity home, int entry, Class<? extends Activity> screen, int editorMode) {
        // Reset so that an entry which sets no mode leaves -1.
        MixerApplication.editorMode = -1;
        home.findViewById(entry).performClick();
        Intent intent = next(home, screen);
        assertEquals(editorMode, MixerApplication.editorMode);
        start(screen, intent);
    }

    @Test
    public void withoutPermissionATapOnlyAsksAndADenialOffersTheSettings() {
        // With the permission denied, each tap should only ask.
        shadowOf(app).denyPermissions(WRITE);
        SplashActivity home = start(SplashActivity.class);
        ShadowActivity shadow = shadowOf(home);
        for (int entry : new int[] { R.id.anotherStart, R.id.imgvideocutter, R.id.imgaudioextract,
                R.id.imgaudiocutter, R.id.imgcreation }) {
            home.findViewById(entry).performClick();
            // The tap starts the system permission request instead of the screen.
            Intent ask = shadow.getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
            // Exactly one intent per tap.
            assertNull(shadow.getNextStartedActivity());
            // A tap while the request is open interrupts it: empty results, no dialog.
            home.findViewById(entry).performClick();
            assertNull(shadow.getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());

            // A denial shows the app's own dialog.
            deny(home, ask);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // btnpermisson2 only dismisses; no settings screen opens.
            dialog.findViewById(R.id.btnpermisson2).performClick();
            assertFalse(dialog.isShowing());
            assertNull(shadow.getNextStartedActivity());
            // Reset so the next round's no-dialog check does not see this dialog.
            ShadowDialog.reset();
        }
        assertFalse(home.isFinishing());

        home.findViewById(R.id.anotherStart).performClick();
        deny(home, shadow.getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // btnpermisson1 opens the app's details in system settings and shows a toast.
        dialog.findViewById(R.id.btnpermisson1).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("Please Give Permission First !!!", ShadowToast.getTextOfLatestToast());
    }

    /** Answers the permission request as the system does when the user turns it down. */
    private static void deny(Activity activity, Intent ask) {
        // Only the write permission may be requested.
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(List.of(WRITE), List.of(names));
        // RESULT_OK carrying the names and DENIED results is how a denial comes back from the
        // request.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] { PackageManager.PERMISSION_DENIED }));
    }

    @Test
    public void rateUsAndMoreAppsOpenTheStoreOrSaySo() {
        SplashActivity home = start(SplashActivity.class);
        // Robolectric then fails any start whose intent resolves to no activity, so both taps take
        // their no-store paths.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.rateus).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.moreapps).performClick();
        assertEquals("You don't have Google Play installed OR Internet connection",
                ShadowToast.getTextOfLatestToast());
        // The failed starts leave nothing started.
        assertNull(shadowOf(home).getNextStartedActivity());

        // A store app that opens market: links.
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getPackageName()));
        Intent moreApps = new Intent(Intent.ACTION_VIEW, Uri.parse(MixerApplication.moreApps));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // Registering a handler makes both intents resolvable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(moreApps, store);
        home.findViewById(R.id.rateus).performClick();
        assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
        home.findViewById(R.id.moreapps).performClick();
        assertEquals(moreApps.getData(), shadowOf(home).getNextStartedActivity().getData());
        // Still two toasts: the successful opens add none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void backWithANetworkOpensTheExitScreenAndCloses() {
        SplashActivity home = start(SplashActivity.class);
        // Connectivity is online by default, so back goes straight to the exit screen.
        home.onBackPressed();
        Intent exit = next(home, Ads.class);
        assertTrue(home.isFinishing());
        // The exit screen closes itself once started.
        assertTrue(start(Ads.class, exit).isFinishing());
    }

    @Test
    public void offlineHomeSaysSoAndBackAsksBeforeExit() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A disconnected network makes the home screen count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        SplashActivity home = start(SplashActivity.class);
        // Offline, the label shows the disable string.
        assertEquals(app.getString(R.string.disable), text(home, R.id.moreappsby123));

        home.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to Exit ?", shadowOf(ask).getMessage().toString());
        // No dismisses the question and keeps home open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        // Yes closes home and opens no exit screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
