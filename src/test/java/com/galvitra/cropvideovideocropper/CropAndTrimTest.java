/*
 * End-to-end tests of the crop screen's Done button that run a real ffmpeg on the host. A
 * generated clip is opened through the launcher, and the library's background loading task is run
 * by hand. Its installed executable is then swapped for a link to the system ffmpeg, and a 1:1 box
 * over 1 s to 3 s is set. The export task runs on the test thread, and ffprobe checks its file.
 * The failure cases check that the export cancels itself and shows a toast, and one test checks
 * the result player.
 */
package com.galvitra.cropvideovideocropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.RunnableFuture;

@RunWith(RobolectricTestRunner.class)
public class CropAndTrimTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        CropScreen.reset();
    }

    /**
     * Runs a host command with stderr merged into stdout, so reading all output to its end cannot
     * block on an unread second pipe; a nonzero exit fails the test with that output as the
     * message.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** A 4 s clip with sound, with the given extra ffmpeg options. */
    private String clip(String... options) throws Exception {
        String clip = new File(folder.getRoot(), "clip.mp4").getPath();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=15:duration=4", "-f", "lavfi", "-i", "sine=duration=4", "-c:v", "mpeg4", "-c:a", "aac"));
        // Extra options come after the inputs and before the output path, so they apply to the
        // written file.
        command.addAll(Arrays.asList(options));
        command.add(clip);
        run(command.toArray(new String[0]));
        return clip;
    }

    /** The crop screen on the clip, with a 1:1 box over 1 s to 3 s, and Debian's ffmpeg in place. */
    private static ROITA_VideoCropActivity openWithFfmpeg(String clip) throws Exception {
        ROITA_VideoCropActivity activity = CropScreen.open(clip, 320, 240, 0).get();

        // FFmpegAndroid copies its phone executable into place; this machine runs Debian's instead.
        CropScreen.heldTasks.remove(0).run();
        // Lets the main thread handle what the loading task posted before its executable is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        File executable = new File(activity.getFFmpeg(activity));
        assertTrue(executable.isFile());
        executable.delete();
        Files.createSymbolicLink(executable.toPath(), Paths.get("/usr/bin/ffmpeg"));

        CropScreen.prepare(activity, 4000);
        // The setters also notify the screen's listener, so the export should come out 2000 ms
        // long.
        activity.videoSliceSeekBar.setLeftProgress(1000);
        activity.videoSliceSeekBar.setRightProgress(3000);
        // Square on a 320 by 240 clip gives a box of the full height, so ffprobe should report 240
        // by 240.
        activity.imgbtn_square.performClick();
        return activity;
    }

    @Test
    public void doneWritesTheCroppedAndTrimmedVideoUnderTheNextFreeName() throws Exception {
        ROITA_VideoCropActivity activity = openWithFfmpeg(clip());
        activity.findViewById(R.id.btnDone).performClick();
        // Only the background work runs: onPostExecute ends the process with System.exit.
        CropScreen.heldTasks.remove(0).run();

        File outputFolder = new File(Environment.getExternalStorageDirectory(), "Video Cropper");
        File first = new File(outputFolder, "clip-0-0.mp4");
        // Prints the width and height of the first video stream, then the container duration, one
        // value per line.
        String[] probe = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1:nk=1", first.getPath()).split("\n");
        assertEquals("240", probe[0]);
        assertEquals("240", probe[1]);
        assertEquals(2.0, Double.parseDouble(probe[2]), 0.3);

        long firstLength = first.length();
        activity.findViewById(R.id.btnDone).performClick();
        CropScreen.heldTasks.remove(0).run();
        // The second export takes the next counter and leaves the first file at the same length.
        assertTrue(new File(outputFolder, "clip-0-1.mp4").length() > 0);
        assertEquals(firstLength, first.length());
    }

    @Test
    public void aLongFfmpegLogDoesNotStopTheExport() throws Exception {
        // ffmpeg prints each line of the description, twice: far more than a pipe holds.
        StringBuilder description = new StringBuilder();
        for (int day = 1; day <= 1000; day++) {
            description.append("Day ").append(day).append(" at the beach with the family.\n");
        }
        ROITA_VideoCropActivity activity = openWithFfmpeg(clip("-metadata", "comment=" + description));

        activity.findViewById(R.id.btnDone).performClick();
        // Runs on its own thread so the join can time out instead of hanging the test; as a
        // daemon, a stuck thread does not keep the JVM alive.
        Thread export = new Thread(CropScreen.heldTasks.remove(0));
        export.setDaemon(true);
        export.start();
        export.join(60000);

        assertFalse("the export still waits for ffmpeg", export.isAlive());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Video Cropper/clip-0-0.mp4").length() > 0);
    }

    /** Done fails: the screen says so instead of showing a result, and the video stays. */
    private static void assertDoneSaysNotCropped(ROITA_VideoCropActivity activity, String clip) {
        activity.findViewById(R.id.btnDone).performClick();
        // The export is the last held task; in the test without ffmpeg, the loading task that was
        // never run still sits before it.
        RunnableFuture<?> export = (RunnableFuture<?>) CropScreen.heldTasks.remove(CropScreen.heldTasks.size() - 1);
        export.run();

        // A task that ran to its end would go on to onPostExecute, which ends the process.
        assertTrue(export.isCancelled());
        // Delivers the toast that was posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video is not cropped", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(clip).isFile());
    }

    @Test
    public void withoutFfmpegDoneSaysTheVideoIsNotCropped() throws Exception {
        String clip = clip();
        // The loading task is never run, so no executable exists.
        assertDoneSaysNotCropped(CropScreen.open(clip, 320, 240, 0).get(), clip);
    }

    @Test
    public void aVideoThatFfmpegCannotReadIsNotCropped() throws Exception {
        String clip = new File(folder.getRoot(), "clip.mp4").getPath();
        Files.write(Paths.get(clip), "not a video".getBytes(StandardCharsets.UTF_8));
        assertDoneSaysNotCropped(openWithFfmpeg(clip), clip);
    }

    @Test
    public void thePlayerPlaysTheGivenFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ROITA_ViewPlay.class).putExtra("song", "/sdcard/Video Cropper/clip-0-0.mp4");
        ROITA_ViewPlay player = Robolectric.buildActivity(ROITA_ViewPlay.class, intent).setup().get();

        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/Video Cropper/clip-0-0.mp4", shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
    }
}
