/*
 * Tests the crop screen's layout and buttons after opening a video through the launcher with
 * made-up width, height and rotation metadata. The crop view keeps the video's aspect, with its
 * longer side set to the screen width, inside a square container, and a rotation of 90 swaps the
 * sides. The ratio buttons set the crop box, read from CropImageView's static edges, and swap
 * button backgrounds. Back finishes the screen, and pausing then resuming restores the playback
 * position.
 */
package com.galvitra.cropvideovideocropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.utils.ROITA_Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ROITA_VideoCropActivityTest {

    /**
     * Clears the held AsyncTasks and the executor override that open installs.
     */
    @After
    public void tearDown() {
        CropScreen.reset();
    }

    @Test
    public void opensTheVideoWithACropViewFittedToItsSize() {
        ROITA_VideoCropActivity activity = CropScreen.open("/sdcard/DCIM/beach.mp4", 640, 360, 0).get();
        int screenWidth = ROITA_Utils.getScreenWidth();

        assertEquals("beach.mp4", ((TextView) activity.findViewById(R.id.tv_filename)).getText().toString());
        View container = activity.findViewById(R.id.rl_container);
        assertEquals(screenWidth, container.getWidth());
        assertEquals(screenWidth, container.getHeight());
        assertEquals(screenWidth, activity.cropView.getWidth());
        // With a 1080-pixel screen, 1080 × 360 / 640 gives 607 after integer division.
        assertEquals(screenWidth * 360 / 640, activity.cropView.getHeight());
        assertEquals("/sdcard/DCIM/beach.mp4", shadowOf(activity.videoView).getVideoPath());
    }

    @Test
    public void aVideoRotatedBy90GetsAPortraitCropView() {
        ROITA_VideoCropActivity activity = CropScreen.open("/sdcard/DCIM/beach.mp4", 640, 360, 90).get();
        int screenWidth = ROITA_Utils.getScreenWidth();

        // A rotation of 90 swaps width and height: the same 1080 screen gives 607 wide by 1080
        // high.
        assertEquals(screenWidth * 360 / 640, activity.cropView.getWidth());
        assertEquals(screenWidth, activity.cropView.getHeight());
    }

    @Test
    public void aVideoSmallerThanTheScreenRotatedBy90GetsAPortraitCropView() {
        int screenWidth = ROITA_Utils.getScreenWidth();
        // A video half by a quarter of the screen, turned to portrait, is scaled up until its
        // height fills the width: 540 by 270 on a 1080 screen becomes 540 by 1080.
        ROITA_VideoCropActivity activity = CropScreen.open("/sdcard/DCIM/beach.mp4", screenWidth / 2, screenWidth / 4, 90).get();

        assertEquals(screenWidth / 2, activity.cropView.getWidth());
        assertEquals(screenWidth, activity.cropView.getHeight());
    }

    @Test
    public void theRatioButtonsFixTheCropBoxAndShowWhichIsPressed() {
        ROITA_VideoCropActivity activity = CropScreen.open("/sdcard/DCIM/beach.mp4", 640, 360, 0).get();

        activity.imgbtn_square.performClick();
        assertEquals(CropImageView.right - CropImageView.left, CropImageView.bottom - CropImageView.top, 0.01f);
        // On this landscape view, the square box takes the view's full height.
        assertEquals(activity.cropView.getHeight(), CropImageView.bottom - CropImageView.top, 0.01f);
        assertShows(activity, activity.imgbtn_square, R.drawable.square_presed);
        assertShows(activity, activity.imbtn_o, R.drawable.original_unpresed);
        assertShows(activity, activity.imgbtn_port, R.drawable.portrait_unpresed);
        assertShows(activity, activity.imgbtn_cland, R.drawable.landscap_unpresed);
        assertShows(activity, activity.imgbtn_three, R.drawable.three_2_unpresed);
        assertShows(activity, activity.imgbtn_five, R.drawable.five_4_unpresed);
        assertShows(activity, activity.imgbtn_seven, R.drawable.seven_8_unpresed);
        assertShows(activity, activity.imgbtn_eight, R.drawable.sixteen_9_unpresed);

        activity.imgbtn_eight.performClick();
        assertEquals(16 / 9f, (CropImageView.right - CropImageView.left) / (CropImageView.bottom - CropImageView.top), 0.01f);
    }

    private static void assertShows(ROITA_VideoCropActivity activity, View button, int drawable) {
        // getDrawable returns a new object on each call, so the shared constant state is what
        // shows that two drawables come from the same resource.
        assertSame(activity.getDrawable(drawable).getConstantState(), button.getBackground().getConstantState());
    }

    @Test
    public void backClosesTheScreen() {
        ROITA_VideoCropActivity activity = CropScreen.open("/sdcard/DCIM/beach.mp4", 640, 360, 0).get();

        activity.findViewById(R.id.btnBack).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeSeeksBackToThePositionSavedOnPause() {
        ActivityController<ROITA_VideoCropActivity> controller = CropScreen.open("/sdcard/DCIM/beach.mp4", 640, 360, 0);
        ROITA_VideoCropActivity activity = controller.get();
        activity.videoView.seekTo(1500);

        // Pause saves 1500; the seek to 0 shows that resume restores the saved position instead of
        // keeping the current one.
        controller.pause();
        activity.videoView.seekTo(0);
        controller.resume();

        assertEquals(1500, activity.videoView.getCurrentPosition());
    }
}
