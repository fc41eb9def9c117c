/*
 * Mutable holder for a bucket's id, name, date taken, data string and item count, filled through
 * setters; only the name and the count have getters.
 */
package zz.constant.gallery;

/**
 * One media bucket (folder) and how many items it holds.
 */
public class GalleryPhotoAlbum {
	private long bucketId;
	private String bucketName;
	private String dateTaken;
	private String data;
	/**
	 * Zero until setTotalCount is called, and shown as-is by the album rows.
	 */
	private int totalCount;

	public void setBucketId(long bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setDateTaken(String dateTaken) {
		this.dateTaken = dateTaken;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
