/*
 * Holds process-wide static state that the screens share: the chosen video, the editor mode,
 * working file names, storage folder paths and screen size. It also provides a connectivity check.
 * Activities write and read these fields directly, so a value stays set until some screen
 * overwrites it or the process ends.
 */
package com.dalravik.video.edit.video.cutter;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class MixerApplication extends Application {
    /**
     * Raw pixel size of the default display. VideoListActivity.onCreate writes these values.
     */
    public static int screenWidth, screenHeight;
    public static float density = 0;
    /**
     * Index of the chosen video in VideoListActivity.listMediaObject. It is read together with
     * sourceVideoPath.
     */
    public static int selectedVideoIndex = 0;
    // File Selection
    public static String sourceVideoPath;
    public static int videoSizePercent = 0;
    public static Boolean isScreenLocked = false;
    public static Boolean openedFromSavedVideos = false;
    public static Boolean openedFromSavedAudio = false;
    public static int seekBar1 = 0;
    public static int seekBar2 = 0;
    public static int seekBar4;
    public static int videoDuration = 0;
    /**
     * Read by CopyFileTask.onPostExecute in VideoListActivity to choose which editor screen opens
     * after the copy.
     */
    public static int editorMode = 0;
    public static File tempVideoFile;
    // Output File Name -----------
    public static String copiedVideoName;

    public static String currentVideoPath;
    public static String currentAudioPath;
    public static String sourceVideoName;

    // Native Ad Height

    public static int native_height = 150;

    // -------------------------------------------------
    // Folder CreationSavedFolder
    public static String savedFolderName = "OnlyVideoMixer";
    public static String savedFolderNameVideo = "VideoMixerFile";
    public static String savedFolderNameAudio = "AudioMixerDummy";
    public static String savedFolderNameMixer = "OnlyVideoMixer/AudioMixerDummy";
    public static String savedFolderNameDummy = "TempVideo";
    public static String savedFolderNameTempps = " is one of the best video editor, photo slideshow maker & Audio Video Mixer apps in Android market.\n";
    /**
     * These paths are built once, when the class is initialized, from the external storage root.
     * The audio and video paths end with "/", so callers append only a file name.
     */
    public static String savedfolderPathAudio = Environment
            .getExternalStorageDirectory().getPath() + "/" + savedFolderName
            + "/" + savedFolderNameAudio + "/";
    public static String savedfolderPathVideo = Environment
            .getExternalStorageDirectory().getPath() + "/" + savedFolderName
            + "/" + savedFolderNameVideo + "/";
    /**
     * This path uses savedFolderNameDummy, not savedFolderNameAudio, and has no trailing slash, so
     * callers add "/" themselves. VideoListActivity copies the selected video into this folder.
     */
    public static String savedfolderPathMixer = Environment
            .getExternalStorageDirectory().getPath() + "/" + savedFolderName
            + "/" + savedFolderNameDummy;

    public static String emptyString = "";

    public static String adExitUrl = "http://ads.example/api/getNetWork.php?Account_Id=11&Account_Type=exit";
    public static String moreApps = "market://search?q=pub:Example+Publisher";
    public static String marketUrlPrefixOne = "market://details?id=";

    public static String adStartUrl = "http://ads.example/api/getNetWork.php?Account_Id=11&Account_Type=ticktostart";
    public static String marketUrlPrefixTwo = "market://details?id=";

    /**
     * Returns false when there is no active network at all (getActiveNetworkInfo gives null). A
     * link that is still connecting counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());
    }

}
