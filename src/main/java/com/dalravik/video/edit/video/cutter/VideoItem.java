/*
 * Copies one MediaStore audio row into an immutable value: the constructor reads the title, file
 * path, size and duration from the cursor's current row, and the getters only return them. The
 * cursor must already sit on a row that has all four columns, or getColumnIndexOrThrow throws.
 */
package com.dalravik.video.edit.video.cutter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class VideoItem {
    private final String title;
    private final String filePath;
    private final long size;
    private final long duration;

    /**
     * Reads the cursor's current row of a MediaStore audio query by column name.
     */
    public VideoItem(Cursor cursor, Context context) {
        title = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        // The DATA column holds the file path that getPath returns.
        filePath = cursor.getString(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        size = cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
        // Milliseconds, as MediaStore stores it.
        duration = cursor.getLong(cursor
                .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }
}
