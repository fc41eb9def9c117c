// Stands in for the device's media scanner answering MediaScannerConnection.scanFile: the callback
// hears each file's content Uri from the MediaStore stand-in (Robolectric's never calls back).
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class ShadowDeviceMediaScannerConnection extends ShadowMediaScannerConnection {

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			final MediaScannerConnection.OnScanCompletedListener callback) {
		ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
		if (paths == null || callback == null) {
			return;
		}
		for (final String path : paths) {
			final Uri uri = MediaStoreProvider.contentUri(context.getContentResolver(), path);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onScanCompleted(path, uri);
				}
			});
		}
	}
}
