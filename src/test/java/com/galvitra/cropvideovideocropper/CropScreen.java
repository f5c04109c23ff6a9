package com.galvitra.cropvideovideocropper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Opens the crop screen as the app does: the launcher lists the video and a tap starts the screen. */
final class CropScreen {
    /** The AsyncTasks started on the screen (FFmpeg's loading first), held until a test runs them. */
    static final List<Runnable> heldTasks = new ArrayList<>();

    static ActivityController<ROITA_VideoCropActivity> open(String path, int width, int height, int rotation) {
        // The run plays an x86 phone: FFmpegAndroid's ARM check needs a native library.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        // FFmpeg's singleton outlives a test; it must hold this run's app, whose files folder is new.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        heldTasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        FakeMediaStore.register(path);
        ROITA_MainActivity launcher = Robolectric.setupActivity(ROITA_MainActivity.class);
        ROITA_MainActivityTest.videoList(launcher).performItemClick(null, 0, 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ROITA_VideoCropActivity.class, intent).setup();
    }

    /** The player of the preview is prepared with a video of the given length. */
    static void prepare(ROITA_VideoCropActivity activity, int durationMs) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(activity.path);
        player.prepare();
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
    }

    /** A finger goes down at fromX, moves to toX and lifts, across the middle of the view. */
    static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static void reset() {
        ShadowPausedAsyncTask.reset();
        heldTasks.clear();
    }
}
