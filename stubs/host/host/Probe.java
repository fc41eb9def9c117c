// Stands in for the device's media decoders' reading of a file's length and picture size:
// asks Debian's ffprobe, once per file version.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class Probe {

	/** Length in milliseconds, -1 when ffprobe can't read the file. */
	public final long durationMs;
	public final int width;
	public final int height;
	private final long modified;
	private final long size;

	private static final Map<String, Probe> probes = new HashMap<String, Probe>();

	private Probe(File file, long durationMs, int width, int height) {
		this.durationMs = durationMs;
		this.width = width;
		this.height = height;
		this.modified = file.lastModified();
		this.size = file.length();
	}

	public static synchronized Probe of(File file) {
		Probe probe = probes.get(file.getAbsolutePath());
		if (probe == null || probe.modified != file.lastModified() || probe.size != file.length()) {
			probe = run(file);
			probes.put(file.getAbsolutePath(), probe);
		}
		return probe;
	}

	/** The file a Robolectric media DataSource names, else null. */
	public static File fileOf(DataSource source) {
		return source == null ? null : fileOf((String) ReflectionHelpers.getField(source, "dataSource"));
	}

	/** The file a MediaPlayer or MediaMetadataRetriever source names (a path or file: Uri), else null. */
	public static File fileOf(String source) {
		if (source == null) {
			return null;
		}
		if (source.startsWith("file:")) {
			return new File(android.net.Uri.parse(source).getPath());
		}
		return source.startsWith("/") ? new File(source) : null;
	}

	private static Probe run(File file) {
		long duration = -1;
		int width = 0;
		int height = 0;
		if (file.isFile()) {
			try {
				Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
						"-show_entries", "format=duration:stream=width,height",
						"-of", "default=noprint_wrappers=1", file.getAbsolutePath())
						.redirectErrorStream(true).start();
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = in.readLine()) != null) {
					try {
						if (line.startsWith("duration=")) {
							duration = Math.round(Double.parseDouble(line.substring(9)) * 1000);
						} else if (line.startsWith("width=")) {
							width = Integer.parseInt(line.substring(6));
						} else if (line.startsWith("height=")) {
							height = Integer.parseInt(line.substring(7));
						}
					} catch (NumberFormatException e) {
						// "N/A": no length or size of that kind
					}
				}
				if (p.waitFor() != 0) {
					duration = -1;
				}
			} catch (Exception e) {
				duration = -1;
			}
		}
		return new Probe(file, duration, width, height);
	}
}
