/*
 * Robolectric tests for ROITA_Utils, covering numbered output file names, mapping cursor rows to
 * media objects, reading cursor columns and formatting durations, pixel and dp conversion,
 * drawable-to-bitmap conversion, and the connectivity check. Each test builds its own input, such
 * as real files in the emulated external storage, a MatrixCursor or shadowed network state, and
 * then checks the helper's result.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;

import com.model.ROITA_MediaObject;
import com.model.ROITA_MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ROITA_UtilsTest {

    @Test
    public void targetFileNamesTakeTheFirstFreeNumberInTheOutputFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Cropper");
        // The folder does not exist yet, so the name takes number 0 and no folder is needed to
        // compute it.
        assertEquals("a missing folder counts as empty", new File(folder, "clip-0.mp4").getPath(), ROITA_Utils.getTargetFileName("/sdcard/DCIM/clip.mp4"));

        folder.mkdirs();
        new File(folder, "clip-0.mp4").createNewFile();
        new File(folder, "other-1.mp4").createNewFile();
        // With clip-0.mp4 taken, the next free number is 1; the existing other-1.mp4 does not
        // block it, because only files with the same base name count.
        assertEquals(new File(folder, "clip-1.mp4").getPath(), ROITA_Utils.getTargetFileName("/sdcard/DCIM/clip.mp4"));
    }

    @Test
    public void mediaListsHoldEachRowUnderTheVideoCollection() {
        // Only the _id and _data columns are supplied, so these two columns are enough for
        // extractMediaList.
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
        cursor.addRow(new Object[] { 7, "/sdcard/DCIM/a.mp4" });
        cursor.addRow(new Object[] { 9, "/sdcard/DCIM/b.mp4" });

        List<ROITA_MediaObject> list = ROITA_Utils.extractMediaList(cursor, ROITA_MediaType.VIDEO);

        assertEquals(2, list.size());
        assertEquals("/sdcard/DCIM/b.mp4", list.get(1).getPath());
        // The item URI is the video collection URI with the row's _id appended, so _id 9 gives
        // ".../9".
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/9", list.get(1).getUri());
        assertTrue(ROITA_Utils.extractMediaList(new MatrixCursor(new String[] { "_id", "_data" }), ROITA_MediaType.VIDEO).isEmpty());
    }

    @Test
    public void cursorColumnsGiveNumbersAndDurations() {
        MatrixCursor cursor = new MatrixCursor(new String[] { "duration" });
        cursor.addRow(new Object[] { 125000 });
        cursor.addRow(new Object[] { 3725000 });
        // getInt and getTime read the current row, so the cursor must first be placed on a row.
        cursor.moveToFirst();

        assertEquals(125000, ROITA_Utils.getInt(cursor, "duration"));
        // 125000 ms is 2 min 5 s, giving "02:05" with no hour part.
        assertEquals("02:05", ROITA_Utils.getTime(cursor, "duration"));
        cursor.moveToNext();
        // 3725000 ms is 1 h 2 min 5 s; the hour is added only when it is nonzero, so "1:02:05".
        assertEquals("1:02:05", ROITA_Utils.getTime(cursor, "duration"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void unitsFollowTheDisplayDensity() {
        // xxhdpi means a density factor of 3, so 300 px / 3 = 100 dp and 16 dp × 3 = 48 px.
        assertEquals(100, ROITA_Utils.pxToDp(300));
        assertEquals(48, ROITA_Utils.dpToPx(16));
    }

    @Test
    public void drawablesBecomeBitmaps() {
        Bitmap own = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A BitmapDrawable hands back its own bitmap rather than a copy.
        assertSame(own, ROITA_Utils.drawableToBitmap(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), own)));

        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(20);
        shape.setIntrinsicHeight(10);
        // Other drawables are drawn into a new bitmap of their intrinsic size, 20×10, with their
        // bounds set to cover it.
        Bitmap drawn = ROITA_Utils.drawableToBitmap(shape);
        assertEquals(20, drawn.getWidth());
        assertEquals(10, drawn.getHeight());
        assertEquals(new Rect(0, 0, 20, 10), shape.getBounds());
    }

    @Test
    public void theInternetCountsAsConnectedOnlyWithAConnectedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are first marked disconnected, so neither one counts as connected.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(connectivity).setNetworkInfo(type, network(type, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(ROITA_Utils.isInternetConnected(context));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertTrue(ROITA_Utils.isInternetConnected(context));
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // Builds an available network of the given type and state with subtype 0 and no detailed
        // state.
        return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    }
}
