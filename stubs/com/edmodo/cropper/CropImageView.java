/*
 * Stand-in: a small working replacement for the modified cropper library that the crop screen was
 * written for. That version, whose crop box is read from the static fields below, is not published;
 * this one holds only what the app calls.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image with a crop box over it. The box's edges are kept in the static fields in the view's
 * coordinates; the user drags an edge or a corner to resize it and its inside to move it.
 */
public class CropImageView extends ImageView {

    public static float left, top, right, bottom;

    private final float handle = 24 * getResources().getDisplayMetrics().density;
    private final float minSize = 2 * handle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    // The edges the current touch drags; all four when it moves the box.
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        if (fixedAspectRatio) {
            fitAspectRatio();
        }
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        if (fixedAspectRatio) {
            fitAspectRatio();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setBox(0, 0, w, h);
        if (fixedAspectRatio) {
            fitAspectRatio();
        }
    }

    // The largest box of the ratio, centred in the view.
    private void fitAspectRatio() {
        float w = getWidth();
        float h = getHeight();
        float ratio = aspectRatioX / (float) aspectRatioY;
        float boxWidth = Math.min(w, h * ratio);
        float boxHeight = boxWidth / ratio;
        setBox((w - boxWidth) / 2, (h - boxHeight) / 2, (w + boxWidth) / 2, (h + boxHeight) / 2);
    }

    private void setBox(float l, float t, float r, float b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                boolean inY = y > top - handle && y < bottom + handle;
                boolean inX = x > left - handle && x < right + handle;
                dragLeft = inY && Math.abs(x - left) < handle;
                dragRight = inY && !dragLeft && Math.abs(x - right) < handle;
                dragTop = inX && Math.abs(y - top) < handle;
                dragBottom = inX && !dragTop && Math.abs(y - bottom) < handle;
                if (!dragLeft && !dragRight && !dragTop && !dragBottom && x > left && x < right && y > top && y < bottom) {
                    dragLeft = dragRight = dragTop = dragBottom = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragLeft && dragRight && dragTop && dragBottom) {
                    move(x - lastX, y - lastY);
                } else if (dragLeft || dragRight || dragTop || dragBottom) {
                    resize(x, y);
                }
                break;
            default:
                dragLeft = dragTop = dragRight = dragBottom = false;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void move(float dx, float dy) {
        dx = Math.max(-left, Math.min(dx, getWidth() - right));
        dy = Math.max(-top, Math.min(dy, getHeight() - bottom));
        setBox(left + dx, top + dy, right + dx, bottom + dy);
    }

    private void resize(float x, float y) {
        float w = getWidth();
        float h = getHeight();
        float l = dragLeft ? Math.max(0, Math.min(x, right - minSize)) : left;
        float r = dragRight ? Math.min(w, Math.max(x, left + minSize)) : right;
        float t = dragTop ? Math.max(0, Math.min(y, bottom - minSize)) : top;
        float b = dragBottom ? Math.min(h, Math.max(y, top + minSize)) : bottom;
        if (fixedAspectRatio) {
            // The dragged side sets the size, the opposite edges stay, and the box shrinks to fit.
            float ratio = aspectRatioX / (float) aspectRatioY;
            float boxWidth = (dragLeft || dragRight) ? r - l : (b - t) * ratio;
            float roomX = dragLeft ? right : w - left;
            float roomY = dragTop ? bottom : h - top;
            boxWidth = Math.min(boxWidth, Math.min(roomX, roomY * ratio));
            float boxHeight = boxWidth / ratio;
            l = dragLeft ? right - boxWidth : left;
            r = l + boxWidth;
            t = dragTop ? bottom - boxHeight : top;
            b = t + boxHeight;
        }
        setBox(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(left, top, right, bottom, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(136, 0, 0, 0));
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
