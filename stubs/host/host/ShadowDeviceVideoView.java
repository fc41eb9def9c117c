// Stands in for the device's VideoView loading its video: once the file is set, a MediaPlayer is
// prepared on it and the OnPreparedListener hears it, as on a device (Robolectric's never prepares).
package host;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

@Implements(VideoView.class)
public class ShadowDeviceVideoView extends ShadowVideoView {

	@Implementation
	protected void setVideoPath(String path) {
		super.setVideoPath(path);
		load(Probe.fileOf(path));
	}

	@Implementation
	protected void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		load(uri == null ? null : Probe.fileOf(uri.toString()));
	}

	/** Prepares a player on the file; its OnPreparedListener runs on the main looper afterwards. */
	private void load(File file) {
		if (file == null) {
			return;
		}
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
		} catch (Exception e) {
			player.release();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setDuration(player.getDuration());
				MediaPlayer.OnPreparedListener listener = getOnPreparedListener();
				if (listener != null) {
					listener.onPrepared(player);
				}
			}
		});
	}
}
