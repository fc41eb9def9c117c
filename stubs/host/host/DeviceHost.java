// Stands in for the device around the app: one external storage, the MediaStore provider and the
// decoders' lengths. Tests and the start call install() once per test, before making media files.
package host;

import android.provider.MediaStore;

import com.dalravik.video.edit.video.cutter.MixerApplication;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class DeviceHost {

	public static void install() {
		// A device has one external storage; Robolectric makes a new one per test, while
		// MixerApplication fixed its paths in the first: keep the app on that one.
		File storage = new File(MixerApplication.savedfolderPathMixer).getParentFile().getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File file = Probe.fileOf(source);
			long duration = file == null ? -1 : Probe.of(file).durationMs;
			return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) duration, 0);
		});
	}
}
