/*
 * A custom view draws a track with two thumbs that select a sub-range of 0..maxValue, and turns
 * touches into thumb movement. A touch down picks the nearer thumb within two radii, and moves
 * then clamp it so the thumbs stay progressMinDiff apart. Every change redraws and reports both
 * values to the listener. videoPlayingProgress shows a smaller status dot and sets blocked, so
 * touches are ignored until setSliceBlocked(false); removeVideoStatusThumb hides the dot but
 * leaves the bar blocked.
 */
package com.galvitra.cropvideovideocropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The trim bar: a left and a right thumb select a range of 0..max milliseconds, and while the
 * video plays a status thumb shows the playing position and the thumbs are blocked.
 */
public class ROITA_VideoSliceSeekBarH extends View {

    public interface SeekBarChangeListener {
        void seekBarValueChanged(int leftThumb, int rightThumb);
    }

    private static final int SELECT_THUMB_NONE = 0;
    private static final int SELECT_THUMB_LEFT = 1;
    private static final int SELECT_THUMB_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels, 10dp times density, e.g. 30px at density 3; it also insets the track at
     * both ends so the thumbs stay inside the view.
     */
    private final float thumbRadius = 10 * getResources().getDisplayMetrics().density;
    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int progressMinDiff;
    private int leftProgress;
    /**
     * Starts at the default maxValue, and setMaxValue does not move it, so callers set both.
     */
    private int rightProgress = 100;
    private int selectedThumb = SELECT_THUMB_NONE;
    private boolean blocked;
    private boolean isVideoStatusDisplay;
    private int videoProgress;

    public ROITA_VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    /**
     * Stores the value without clamping to 0..maxValue or against progressMinDiff, and fires the
     * listener just as a drag does.
     */
    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        notifyValueChanged();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        notifyValueChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean blocked) {
        this.blocked = blocked;
        invalidate();
    }

    public void videoPlayingProgress(int progress) {
        isVideoStatusDisplay = true;
        videoProgress = progress;
        blocked = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        isVideoStatusDisplay = false;
        invalidate();
    }

    private void notifyValueChanged() {
        invalidate();
        if (listener != null) {
            listener.seekBarValueChanged(leftProgress, rightProgress);
        }
    }

    /**
     * Linear map onto the inset track: width 1000, radius 30, max 200, progress 50 gives 30 +
     * 940*50/200 = 265.
     */
    private float toX(int progress) {
        return thumbRadius + (getWidth() - 2 * thumbRadius) * progress / (float) maxValue;
    }

    /**
     * Inverse of toX, clamped so touches past either end give 0 or maxValue; x=265 in that example
     * gives fraction 0.25 and returns 50.
     */
    private int toProgress(float x) {
        float fraction = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blocked) {
            // Consumes the event while blocked, so no thumb is selected or moved.
            return true;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                // A touch farther than two radii from both thumbs selects nothing, so the moves
                // that follow change nothing.
                if (Math.min(toLeft, toRight) <= 2 * thumbRadius) {
                    // When the thumbs overlap, the one that can still move toward the touch wins.
                    boolean left = toLeft < toRight || (toLeft == toRight && x < toX(leftProgress));
                    selectedThumb = left ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    // With right at 150 and diff 20, a drag to 170 stops at 130; the outer max
                    // keeps the value at 0 or above.
                    leftProgress = Math.max(0, Math.min(toProgress(x), rightProgress - progressMinDiff));
                    notifyValueChanged();
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    rightProgress = Math.min(maxValue, Math.max(toProgress(x), leftProgress + progressMinDiff));
                    notifyValueChanged();
                }
                break;
            // Up, cancel and any other action clear the selection, so each drag needs a fresh
            // down.
            default:
                selectedThumb = SELECT_THUMB_NONE;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        // Drawn in this order: grey full track, coloured selected span, white thumbs, then the
        // status dot on top.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(230, 81, 0));
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left, y, thumbRadius, paint);
        canvas.drawCircle(right, y, thumbRadius, paint);
        if (isVideoStatusDisplay) {
            paint.setColor(Color.rgb(46, 125, 50));
            canvas.drawCircle(toX(videoProgress), y, thumbRadius * 0.7f, paint);
        }
    }
}
