// Stands in for the device's MediaMetadataRetriever on a video file: its length and picture size
// (ffprobe) and a frame (ffmpeg), scaled when asked, where Robolectric's answers only what a test
// registered.
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

	private File file;

	@Implementation
	protected void setDataSource(String path) {
		file = Probe.fileOf(path);
		Probe probe = file == null ? null : Probe.of(file);
		if (probe != null && probe.durationMs >= 0) {
			addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(probe.durationMs));
			if (probe.width > 0) {
				addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(probe.width));
				addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(probe.height));
			}
		}
		super.setDataSource(path);
	}

	@Implementation
	protected Bitmap getFrameAtTime() {
		// A device takes a frame near the start, as for time -1.
		return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
	}

	@Implementation
	protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight, MediaMetadataRetriever.BitmapParams params) {
		// A device scales the frame to fit inside the asked size, keeping its aspect.
		Bitmap frame = getFrameAtTime(timeUs, option);
		if (frame == null) {
			return null;
		}
		float scale = Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight());
		return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
	}

	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option) {
		Bitmap frame = super.getFrameAtTime(timeUs, option);
		if (frame != null || file == null || Probe.of(file).width == 0) {
			return frame;
		}
		File png = null;
		try {
			png = File.createTempFile("frame", ".png");
			Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss",
					String.format(Locale.ROOT, "%.6f", Math.max(timeUs, 0) / 1000000.0), "-i", file.getAbsolutePath(),
					"-frames:v", "1", png.getAbsolutePath()).redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				return null;
			}
			// Decoded from bytes: decodeFile trips over Robolectric's FileDescriptor handling.
			byte[] bytes = Files.readAllBytes(png.toPath());
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		} finally {
			if (png != null) {
				png.delete();
			}
		}
	}
}
