package com.dalravik.video.edit.video.cutter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test media made with the host's ffmpeg, and waiting for work that ends on the main looper.
 */
final class HostMedia {
    private HostMedia() {
    }

    /** A test-pattern video with a tone: mpeg4 video and AAC audio. */
    static File video(File file, int seconds) {
        return video(file, seconds, "320x240");
    }

    static File video(File file, int seconds, String size) {
        return ffmpeg("-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-g", "25", "-c:a", "aac", "-shortest", file);
    }

    /** A tone, encoded by the file's extension (.mp3 as MP3, anything else as AAC). */
    static File song(File file, int seconds, int frequency) {
        String codec = file.getName().endsWith(".mp3") ? "libmp3lame" : "aac";
        return ffmpeg("-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=" + seconds,
                "-c:a", codec, file);
    }

    /** Runs ffmpeg on the given arguments; the last one is the output file. */
    static File ffmpeg(Object... args) {
        File out = (File) args[args.length - 1];
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        for (Object arg : args) {
            command.add(arg.toString());
        }
        run(command);
        return out;
    }

    /** ffprobe's answer for the given entries, e.g. "format=duration" or "stream=codec_type". */
    static String probe(File file, String entries) {
        return run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entries, "-of",
                "csv=p=0", file.getPath())).trim();
    }

    static double seconds(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    private static String run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new AssertionError(command + " failed: " + output);
            }
            return output;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, failing after 30 seconds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
