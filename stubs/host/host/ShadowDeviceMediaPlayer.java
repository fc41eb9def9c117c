// Stands in for the device's video decoder telling a prepared MediaPlayer its picture size
// (Robolectric's ShadowMediaPlayer answers 0); lengths come from DeviceHost's media info provider.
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

	private Probe probe() {
		File file = isPrepared() ? Probe.fileOf(getDataSource()) : null;
		return file == null ? null : Probe.of(file);
	}
}
