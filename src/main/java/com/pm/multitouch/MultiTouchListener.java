package com.pm.multitouch;

import android.view.MotionEvent;
import android.view.View;

import com.lorratix.photosketcheditor.PM_Photo_Blend;

/**
 * Lets the user move a layer with one finger, and scale and rotate it with two. All positions are
 * worked out in the parent's coordinates, which stay fixed while the view itself moves, scales and
 * rotates, so changing the view never feeds back into the next measurement.
 */
public class MultiTouchListener implements View.OnTouchListener {
    // The finger that drags, and the second finger of a pinch. INVALID_POINTER_ID when absent.
    private int firstId = MotionEvent.INVALID_POINTER_ID, secondId = MotionEvent.INVALID_POINTER_ID;
    // Last parent position of the first finger, and last distance (px) and angle (degrees) between
    // the two fingers.
    private float lastX, lastY, lastSpan, lastAngle;
    private final float[] point = new float[2];

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                PM_Photo_Blend.currentView(view);
                startFrom(view, event, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startFrom(view, event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger is still in this event, so it is skipped.
                startFrom(view, event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                move(view, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = MotionEvent.INVALID_POINTER_ID;
                secondId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    /**
     * Takes the first two fingers of the event, other than the one at index skip, as the new
     * reference, so a finger going down or up never makes the layer jump.
     */
    private void startFrom(View view, MotionEvent event, int skip) {
        int first = -1, second = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            if (first < 0) {
                first = i;
            } else if (second < 0) {
                second = i;
            }
        }
        firstId = first < 0 ? MotionEvent.INVALID_POINTER_ID : event.getPointerId(first);
        secondId = second < 0 ? MotionEvent.INVALID_POINTER_ID : event.getPointerId(second);
        if (first < 0) {
            return;
        }
        toParent(view, event, first);
        lastX = point[0];
        lastY = point[1];
        if (second >= 0) {
            float x0 = point[0], y0 = point[1];
            toParent(view, event, second);
            lastSpan = span(x0, y0, point[0], point[1]);
            lastAngle = angle(x0, y0, point[0], point[1]);
        }
    }

    private void move(View view, MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        if (first < 0) {
            return;
        }
        int second = secondId == MotionEvent.INVALID_POINTER_ID ? -1 : event.findPointerIndex(secondId);
        toParent(view, event, first);
        if (second < 0) {
            view.setTranslationX(view.getTranslationX() + point[0] - lastX);
            view.setTranslationY(view.getTranslationY() + point[1] - lastY);
            lastX = point[0];
            lastY = point[1];
            return;
        }

        float x0 = point[0], y0 = point[1];
        toParent(view, event, second);
        float span = span(x0, y0, point[0], point[1]);
        float angle = angle(x0, y0, point[0], point[1]);

        // Fingers on top of each other give no usable ratio.
        if (lastSpan > 0 && span > 0) {
            float scale = view.getScaleX() * span / lastSpan;
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        // atan2 jumps from 180 to -180, so the change is brought back into -180..180.
        float turn = angle - lastAngle;
        if (turn > 180) {
            turn -= 360;
        } else if (turn < -180) {
            turn += 360;
        }
        view.setRotation((view.getRotation() + turn) % 360);

        lastSpan = span;
        lastAngle = angle;
    }

    /**
     * Puts the position of pointer index into point, in the parent's coordinates. Event positions
     * are in the view's own (moved, scaled, rotated) coordinates, and the view's matrix maps them
     * back out.
     */
    private void toParent(View view, MotionEvent event, int index) {
        point[0] = event.getX(index);
        point[1] = event.getY(index);
        view.getMatrix().mapPoints(point);
        point[0] += view.getLeft();
        point[1] += view.getTop();
    }

    private static float span(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
