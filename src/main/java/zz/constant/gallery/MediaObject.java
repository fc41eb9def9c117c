/*
 * Immutable record of a media item's path, title, taken time in milliseconds and MediaType, all
 * set in the constructor.
 */
package zz.constant.gallery;

import zz.constant.lib.MediaType;

/**
 * One photo or video row; the natural order is newest first.
 */
public class MediaObject implements Comparable<MediaObject> {
	private String path;
	private String title;
	private long mediaTakenDateMillis;
	private MediaType mediaType;

	public MediaObject(String path, String title, long mediaTakenDateMillis, MediaType mediaType) {
		this.path = path;
		this.title = title;
		this.mediaTakenDateMillis = mediaTakenDateMillis;
		this.mediaType = mediaType;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	public long getMediaTakenDateMillis() {
		return mediaTakenDateMillis;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	@Override
	public int compareTo(MediaObject another) {
		// The arguments are reversed: an item taken at 2000 compared with one taken at 1000 gives
		// Long.compare(1000, 2000) = -1, so the newer item sorts first. Long.compare avoids the
		// overflow a subtraction could hit.
		return Long.compare(another.mediaTakenDateMillis, mediaTakenDateMillis);
	}
}
