/*
 * Checks the launcher against the test media store. Each registered video must appear under its
 * file name in query order, and the output folder must exist. A tap must start the crop screen
 * with the tapped video's full path, and an empty store must give an empty list.
 */
package com.galvitra.cropvideovideocropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ROITA_MainActivityTest {

    /**
     * The launcher's list is the only view it set as content, so it is the first child of the
     * content frame.
     */
    static ListView videoList(ROITA_MainActivity activity) {
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void listsTheVideosAndOpensTheTappedOneOnTheCropScreen() {
        FakeMediaStore.register("/sdcard/DCIM/holiday.mp4", "/sdcard/Movies/party.3gp");
        ROITA_MainActivity activity = Robolectric.setupActivity(ROITA_MainActivity.class);

        ListView list = videoList(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("holiday.mp4", list.getAdapter().getItem(0));
        assertEquals("party.3gp", list.getAdapter().getItem(1));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Video Cropper").isDirectory());

        // Position 1 selects party.3gp; the launcher reads the position, not the id argument.
        list.performItemClick(null, 1, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ROITA_VideoCropActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/Movies/party.3gp", started.getStringExtra("videofilename"));
    }

    @Test
    public void anEmptyMediaStoreGivesAnEmptyList() {
        FakeMediaStore.register();
        ROITA_MainActivity activity = Robolectric.setupActivity(ROITA_MainActivity.class);

        assertEquals(0, videoList(activity).getAdapter().getCount());
    }
}
