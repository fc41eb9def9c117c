// Stands in for the device's video decoder telling a prepared MediaPlayer its picture size
// (Robolectric's ShadowMediaPlayer answers 0), and for its player reporting a seek's position
// as soon as seekTo returns (Robolectric's lands a looper turn later, after a start() that
// follows); lengths come from DeviceHost's media info provider.
package host;

import android.media.MediaPlayer;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

	@Implementation
	protected int getVideoWidth() {
		Probe probe = probe();
		return probe == null ? super.getVideoWidth() : probe.width;
	}

	@Implementation
	protected int getVideoHeight() {
		Probe probe = probe();
		return probe == null ? super.getVideoHeight() : probe.height;
	}

	@Implementation
	protected void seekTo(long msec, int mode) {
		setSeekDelay(-1);
		super.seekTo(msec, mode);
		invokeSeekCompleteListener();
	}

	private Probe probe() {
		File file = isPrepared() ? Probe.fileOf(getDataSource()) : null;
		return file == null ? null : Probe.of(file);
	}
}
