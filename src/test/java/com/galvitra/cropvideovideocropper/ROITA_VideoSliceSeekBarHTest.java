/*
 * Drives the trim bar on the crop screen of a prepared 3000 ms video with simulated drags. It
 * checks the thumbs, the time labels, the private player state and the preview. Playing runs from
 * the left thumb and blocks drags. Once the position passes the right thumb, playback stops, the
 * play image comes back, and drags work again.
 */
package com.galvitra.cropvideovideocropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.model.ROITA_VideoPlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ROITA_VideoSliceSeekBarHTest {
    private ROITA_VideoCropActivity activity;
    private ROITA_VideoSliceSeekBarH seekBar;

    @Before
    public void openAndPrepare() throws Exception {
        activity = CropScreen.open("/sdcard/DCIM/beach.mp4", 640, 360, 0).get();
        seekBar = activity.videoSliceSeekBar;
        CropScreen.prepare(activity, 3000);
    }

    @After
    public void tearDown() {
        CropScreen.reset();
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Read by reflection because the field is private to the activity.
     */
    private ROITA_VideoPlayerState playerState() {
        return ReflectionHelpers.getField(activity, "videoPlayerState");
    }

    private void assertPlayButtonShows(int drawable) {
        assertSame(activity.getDrawable(drawable).getConstantState(), activity.videoControlBtn.getBackground().getConstantState());
    }

    @Test
    public void thePreparedPlayerSpansTheWholeVideo() {
        assertEquals("00:00", label(R.id.left_pointer));
        assertEquals("00:03", label(R.id.right_pointer));
        assertEquals(3000, seekBar.getRightProgress());
        assertEquals(3000, playerState().getDuration());
    }

    @Test
    public void draggingTheLeftThumbMovesTheStartAndSeeksThePreview() {
        // A drag from x 0 to the middle: toProgress of half the width is exactly 0.5 of 3000, so
        // 1500.
        CropScreen.drag(seekBar, 0, seekBar.getWidth() / 2f);

        assertEquals(1500, seekBar.getLeftProgress());
        // Labels drop the milliseconds: 1500 ms shows as 00:01.
        assertEquals("00:01", label(R.id.left_pointer));
        assertEquals("00:01", activity.startTime);
        assertEquals(1500, playerState().getStart());
        assertEquals(1500, activity.videoView.getCurrentPosition());
        assertEquals(0, seekBar.getSelectedThumb());
    }

    @Test
    public void draggingTheRightThumbStopsAtTheLeftOne() {
        CropScreen.drag(seekBar, 0, seekBar.getWidth() / 2f);
        // The press at the right edge is one radius from the right thumb, so that thumb is
        // selected; the move to 0 stops at the left thumb's 1500, as the gap is 0 here.
        CropScreen.drag(seekBar, seekBar.getWidth(), 0);

        assertEquals(1500, seekBar.getRightProgress());
        assertEquals("00:01", label(R.id.right_pointer));
        assertEquals(0, playerState().getDuration());
    }

    @Test
    public void playRunsTheSliceFromTheLeftThumbAndStopsAtTheRightOne() {
        CropScreen.drag(seekBar, 0, seekBar.getWidth() / 2f);

        activity.videoControlBtn.performClick();
        assertTrue(activity.videoView.isPlaying());
        // Playback starts from the left thumb, not from 0.
        assertEquals(1500, activity.videoView.getCurrentPosition());
        assertPlayButtonShows(R.drawable.pause);

        CropScreen.drag(seekBar, seekBar.getWidth() / 2f, 0);
        assertEquals("a drag while playing moves nothing", 1500, seekBar.getLeftProgress());

        // The seek goes past the right thumb's 3000, then the main looper runs 100 ms of posted
        // work.
        activity.videoView.seekTo(3001);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(activity.videoView.isPlaying());
        assertPlayButtonShows(R.drawable.play);
        CropScreen.drag(seekBar, seekBar.getWidth() / 2f, 0);
        assertEquals(0, seekBar.getLeftProgress());
    }

    @Test
    public void pressingPlayWhilePlayingPauses() {
        activity.videoControlBtn.performClick();
        activity.videoControlBtn.performClick();

        assertFalse(activity.videoView.isPlaying());
        assertPlayButtonShows(R.drawable.play);
    }
}
