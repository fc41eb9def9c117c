/*
 * Holds a fixed snapshot of one video row from a MediaStore cursor. The constructor reads the
 * name, path, MIME type, duration, row id and size at the cursor's current position, and the
 * getters and toString expose those values.
 */
package com.dalravik.video.edit.video.cutter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class MovieItem {
    private final String displayName;
    private final String filePath;
    private final String mimeType;
    private final long duration;
    private final int id, size;

    /**
     * The caller must move the cursor onto a row first, since every read uses its current
     * position.
     */
    public MovieItem(Cursor cursor, Context context) {
        // Display name and size use getColumnIndexOrThrow, so a projection without them fails with
        // IllegalArgumentException. The other columns use getColumnIndex, which returns -1 when a
        // column is absent.
        displayName = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        filePath = cursor.getString(cursor
                .getColumnIndex(MediaStore.Video.Media.DATA));
        mimeType = cursor.getString(cursor
                .getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        // MediaStore reports duration in milliseconds.
        duration = cursor.getLong(cursor
                .getColumnIndex(MediaStore.Video.Media.DURATION));
        id = cursor.getInt(cursor
                .getColumnIndex(MediaStore.Video.Media._ID));
        size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }
    public int getSize() {
        return size;
    }

    /**
     * The size field is not included in this text.
     */
    @Override
    public String toString() {
        return "Movie [title=" + displayName + ", moviePath=" + filePath
                + ", mimeType=" + mimeType + ", duration=" + duration
                + ", id=" + id + "]";
    }

}
