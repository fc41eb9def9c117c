/*
 * Static helper that turns a media query's cursor into a list of MediaObject values, each tagged
 * with the MediaType the caller passes.
 */
package zz.constant.lib;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import zz.constant.gallery.MediaObject;

public class Utils {

	/**
	 * One MediaObject per cursor row, read by column name (_data, title, datetaken).
	 */
	public static List<MediaObject> extractMediaList(Cursor cursor, MediaType type) {
		List<MediaObject> list = new ArrayList<MediaObject>();
		// An empty cursor gives an empty list. The column indexes are looked up once, the cursor
		// is left on its last row, and closing it stays with the caller.
		if(cursor.moveToFirst()) {
			int pathColumn = cursor.getColumnIndexOrThrow("_data");
			int titleColumn = cursor.getColumnIndexOrThrow("title");
			int dateColumn = cursor.getColumnIndexOrThrow("datetaken");
			do {
				list.add(new MediaObject(cursor.getString(pathColumn), cursor.getString(titleColumn),
						cursor.getLong(dateColumn), type));
			} while(cursor.moveToNext());
		}
		return list;
	}
}
