/*
 * Has the Android media scanner index one file. The constructor connects, the connected callback
 * scans the file's absolute path, and the completion callback disconnects.
 */
package com.dalravik.video.edit.video.cutter;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class FileMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection mediaScanner;
    private File mFile;

    public FileMediaScanner(Context context, File file) {
        // The file must be set before connect(), because the connected callback reads it.
        mFile = file;
        mediaScanner = new MediaScannerConnection(context, this);
        mediaScanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer it from the file extension.
        mediaScanner.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mediaScanner.disconnect();
    }
}
