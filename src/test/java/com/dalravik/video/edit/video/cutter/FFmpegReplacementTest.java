/*
 * Runs real commands through FFmpeg.execute and checks the order of callbacks its handler
 * receives. Recorder logs each callback by name and notes whether any came off the main looper.
 * Tests wait on the finish callback through HostMedia.await before checking anything. The three
 * tests cover a success that writes its output, a failing input, and the refusal of a second
 * command while one is running.
 */
package com.dalravik.video.edit.video.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FFmpegReplacementTest {
    /**
     * A fresh folder for each test's inputs and outputs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records each callback, and whether it came on the main thread. */
    static class Recorder extends ExecuteBinaryResponseHandler {
        final List<String> calls = new ArrayList<>();
        /**
         * Once any callback runs off the main thread this stays true.
         */
        boolean offMain;
        String output;

        private void call(String name) {
            calls.add(name);
            // |= keeps a single off-main callback from being cleared by later ones.
            offMain |= !Looper.getMainLooper().isCurrentThread();
        }

        @Override
        public void onStart() {
            call("start");
        }

        @Override
        public void onProgress(String message) {
            call("progress");
        }

        @Override
        public void onSuccess(String message) {
            call("success");
            output = message;
        }

        @Override
        public void onFailure(String message) {
            call("failure");
            output = message;
        }

        @Override
        public void onFinish() {
            call("finish");
        }

        /**
         * Poll condition for the tests; finish is the last callback of a run.
         */
        boolean finished() {
            return calls.contains("finish");
        }
    }

    /**
     * Fetched anew on each call; the refusal test shows that the running state is shared between
     * calls.
     */
    private static FFmpeg ffmpeg() {
        return FFmpeg.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void commandWritesWhatFfmpegMakes() throws Exception {
        File video = HostMedia.video(folder.newFile("in.mp4"), 3);
        File audio = new File(folder.getRoot(), "out.aac");
        Recorder recorder = new Recorder();
        // Seeks past the first second and copies the audio stream only.
        ffmpeg().execute(new String[] { "-y", "-i", video.getPath(), "-ss", "1", "-vn", "-acodec", "copy",
                audio.getPath() }, recorder);
        HostMedia.await(recorder::finished);

        assertEquals("start", recorder.calls.get(0));
        assertEquals(List.of("success", "finish"),
                recorder.calls.subList(recorder.calls.size() - 2, recorder.calls.size()));
        // Everything between start and the final pair must be progress, and there must be at least
        // one.
        List<String> progress = recorder.calls.subList(1, recorder.calls.size() - 2);
        assertTrue(progress.size() > 0 && progress.stream().allMatch("progress"::equals));
        assertFalse(recorder.offMain);
        assertTrue(recorder.output.contains("Output #0"));
        assertEquals("audio", HostMedia.probe(audio, "stream=codec_type"));
        // The 3 s input minus the 1 s seek leaves about 2 s.
        assertEquals(2.0, HostMedia.seconds(audio), 0.2);
    }

    @Test
    public void failingCommandCallsOnFailure() throws Exception {
        Recorder recorder = new Recorder();
        // An input that does not exist makes ffmpeg fail.
        ffmpeg().execute(new String[] { "-i", new File(folder.getRoot(), "missing.mp4").getPath(),
                new File(folder.getRoot(), "out.aac").getPath() }, recorder);
        HostMedia.await(recorder::finished);
        assertEquals("start", recorder.calls.get(0));
        assertEquals(List.of("failure", "finish"),
                recorder.calls.subList(recorder.calls.size() - 2, recorder.calls.size()));
        // The failure message carries ffmpeg's output, which names the missing file.
        assertTrue(recorder.output.contains("missing.mp4"));
    }

    @Test
    public void secondCommandWhileOneRunsIsRefused() throws Exception {
        File video = HostMedia.video(folder.newFile("in.mp4"), 1);
        String[] command = { "-y", "-i", video.getPath(), "-vn", new File(folder.getRoot(), "out.aac").getPath() };
        Recorder first = new Recorder();
        ffmpeg().execute(command, first);
        try {
            // Issued at once while the first command still runs, so it must throw.
            ffmpeg().execute(command, new Recorder());
            fail("a second command ran while one was running");
        } catch (FFmpegCommandAlreadyRunningException expected) {
        }
        HostMedia.await(first::finished);
        assertTrue(first.calls.contains("success"));

        // Once the first has finished, a new command is accepted again.
        Recorder next = new Recorder();
        ffmpeg().execute(command, next);
        HostMedia.await(next::finished);
        assertTrue(next.calls.contains("success"));
    }
}
