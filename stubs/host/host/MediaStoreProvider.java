// Stands in for the device's MediaStore provider (authority "media") and its media scanner's index:
// the external video, audio and image tables, read from the media files under external storage.
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		String[] types = { "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp",
				"mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/avi",
				"mov", "video/quicktime", "ts", "video/mp2ts",
				"mp3", "audio/mpeg", "aac", "audio/aac", "m4a", "audio/mp4", "wav", "audio/x-wav",
				"ogg", "audio/ogg", "opus", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
				"webp", "image/webp", "bmp", "image/bmp" };
		for (int i = 0; i < types.length; i += 2) {
			MIME_TYPES.put(types[i], types[i + 1]);
		}
	}

	/** Row ids stay with a path for the life of the provider, as the device's index keeps them. */
	private final Map<String, Long> ids = new HashMap<String, Long>();
	private long lastId;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Each call builds a new table by scanning external storage, so files added or deleted
		// show up at once, whereas the device keeps one standing index.
		final SQLiteDatabase db = table(uri);
		if (db == null) {
			return null;
		}
		Cursor c = builder().query(db, projection, selection, selectionArgs, null, null, sortOrder);
		return new CursorWrapper(c) {
			@Override
			public void close() {
				super.close();
				db.close();
			}
		};
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = table(uri);
		if (db == null) {
			return 0;
		}
		Cursor c = builder().query(db, new String[] { "_data" }, selection, selectionArgs,
				null, null, null);
		int count = 0;
		while (c.moveToNext()) {
			if (new File(c.getString(0)).delete()) {
				ids.remove(c.getString(0));
				count++;
			}
		}
		c.close();
		db.close();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, where the device's provider answers with a type for its media Uris.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Adding or changing rows throws in this stub, whereas the device's provider allows both.
		throw new UnsupportedOperationException("insert " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update " + uri);
	}

	/** The content Uri of a media file's row, as the media scanner reports it; null when it isn't media. */
	public static Uri contentUri(ContentResolver resolver, String path) {
		Uri table = tableUri(mimeType(new File(path)));
		if (table == null) {
			return null;
		}
		// The device's scanner looks the path up in canonical form: "a//b.aac" is "a/b.aac".
		Cursor c = resolver.query(table, new String[] { "_id" }, "_data=?",
				new String[] { new File(path).getAbsolutePath() }, null);
		if (c == null) {
			return null;
		}
		Uri uri = c.moveToFirst() ? ContentUris.withAppendedId(table, c.getLong(0)) : null;
		c.close();
		return uri;
	}

	private static Uri tableUri(String mimeType) {
		if (mimeType == null) {
			return null;
		} else if (mimeType.startsWith("video/")) {
			return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else if (mimeType.startsWith("audio/")) {
			return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	private static String mimeType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
	}

	/** The table a Uri names: "external/video/media", "external/audio/media" or "external/images/media". */
	private static String kind(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// A single-row Uri such as external/video/media/5 gives null, so query returns null and
		// delete 0, whereas the device serves that row. The volume segment isn't checked, so an
		// internal Uri reads external storage too.
		if (segments.size() != 3 || !"media".equals(segments.get(2))) {
			return null;
		}
		String kind = segments.get(1);
		return "video".equals(kind) || "audio".equals(kind) || "images".equals(kind) ? kind : null;
	}

	private static SQLiteQueryBuilder builder() {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("media");
		return builder;
	}

	/** A fresh in-memory table of the Uri's kind, filled from what lies on external storage now. */
	private SQLiteDatabase table(Uri uri) {
		String kind = kind(uri);
		if (kind == null) {
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
				+ " title TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, bucket_id INTEGER,"
				+ " bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER, is_music INTEGER)");
		scan(db, Environment.getExternalStorageDirectory(), "images".equals(kind) ? "image/" : kind + "/");
		return db;
	}

	private void scan(SQLiteDatabase db, File dir, String mimePrefix) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(db, file, mimePrefix);
				continue;
			}
			String mimeType = mimeType(file);
			if (mimeType == null || !mimeType.startsWith(mimePrefix)) {
				continue;
			}
			String path = file.getAbsolutePath();
			Long id = ids.get(path);
			if (id == null) {
				id = ++lastId;
				ids.put(path, id);
			}
			String name = file.getName();
			File folder = file.getParentFile();
			ContentValues row = new ContentValues();
			row.put("_id", id);
			row.put("_data", path);
			row.put("_display_name", name);
			row.put("title", name.substring(0, name.lastIndexOf('.')));
			row.put("mime_type", mimeType);
			row.put("_size", file.length());
			if (!mimeType.startsWith("image/")) {
				long duration = Probe.of(file).durationMs;
				if (duration >= 0) {
					row.put("duration", duration);
				}
			}
			row.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
			row.put("bucket_display_name", folder.getName());
			row.put("datetaken", file.lastModified());
			row.put("date_added", file.lastModified() / 1000);
			row.put("is_music", mimeType.startsWith("audio/") ? 1 : 0);
			db.insert("media", null, row);
		}
	}
}
