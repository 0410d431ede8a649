/*
 * Plays a drawing animation that uncovers the finished sketch PM_SketchEffects.bmp_Final, using a
 * hand image that moves over a white cover. Each onDraw punches a transparent circle into an
 * overlay at the hand position and folds the result back into the shared bmp_Draw, so uncovered
 * spots stay uncovered. It then calls update to move the hand and invalidate to schedule the next
 * frame. update wanders at random for 400 frames, then sweeps row by row; once the sweep passes
 * the bottom it swaps this view for PM_SketchEffects.img_main and sets sketchDone.
 */
package com.lorratix.photosketcheditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class PM_Drawing_View extends View {
    int frameCount = 0;
    private Paint mPaint;
    Bitmap bitmap;
    Canvas pcanvas;
    Bitmap bmOverlay;

    PointF mImagePos = new PointF();
    PointF mImageSource = new PointF();
    PointF mImageTarget = new PointF();

    int brushSize = 0;
    int touchX = 0;
    int touchY = 0;
    int mWidth;
    int mHeight;
    Context context;
    int parentViewWidth, parentViewHeight;
    long mInterpolateTime;

    public PM_Drawing_View(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setBackgroundColor(Color.TRANSPARENT);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.TRANSPARENT);
        // With a transparent colour and SRC_OUT, whatever this paint draws leaves fully
        // transparent pixels, so the circle acts as an eraser on the overlay.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mPaint.setAntiAlias(true);

        // PM_SketchEffects.bmp_Draw must exist before this view is built. The overlay matches its
        // size, and the white fill turns it into the cover that hides bmp_Final at the start.
        bmOverlay = Bitmap.createBitmap(PM_SketchEffects.bmp_Draw.getWidth(), PM_SketchEffects.bmp_Draw.getHeight(), Bitmap.Config.ARGB_8888);
        pcanvas = new Canvas(bmOverlay);
        PM_SketchEffects.bmp_Draw.eraseColor(Color.WHITE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x0 = 0;
        int y0 = 0;
        canvas.drawBitmap(PM_SketchEffects.bmp_Final, x0, y0, null);

        pcanvas.drawBitmap(PM_SketchEffects.bmp_Draw, x0, y0, null);
        // The radius is bmp_Final's height over 20 in integer division, e.g. 50 px for a sketch
        // 1000 px tall.
        pcanvas.drawCircle(mImagePos.x, mImagePos.y, PM_SketchEffects.bmp_Final.getHeight() / 20, mPaint);

        update();
        // Requesting a redraw from inside onDraw keeps frames coming for as long as the view is
        // shown.
        invalidate();

        canvas.drawBitmap(bmOverlay, x0, y0, null);

        // bmp_Draw is rebuilt as bmp_Final with the overlay on top, so the holes punched this
        // frame show the sketch and stay open in the cover for later frames.
        PM_SketchEffects.bitmapCanvas = new Canvas(PM_SketchEffects.bmp_Draw);
        PM_SketchEffects.bitmapCanvas.drawBitmap(PM_SketchEffects.bmp_Final, x0, y0, null);
        PM_SketchEffects.bitmapCanvas.drawBitmap(bmOverlay, x0, y0, null);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.drawing_hand), mImagePos.x, mImagePos.y, null);
        PM_SketchEffects.intensity = 20;
    }

    public void update() {
        long currentTime = SystemClock.uptimeMillis();
        float timescale = 200.0f;
        // For the first 400 frames the hand drifts between random points; each frame counts once,
        // whatever its timing.
        if (frameCount < 400) {

            // Every 200 ms the old target becomes the new start, and a new target is picked
            // anywhere inside bmp_Draw.
            if (currentTime - mInterpolateTime > 200) {
                timescale = 200;
                mInterpolateTime = currentTime;
                mImageSource.set(mImageTarget);
                mImageTarget.x = (float) (Math.random() * PM_SketchEffects.bmp_Draw.getWidth());
                mImageTarget.y = (float) (Math.random() * PM_SketchEffects.bmp_Draw.getHeight());
            }
            // a runs from 0 to 1 over each 200 ms leg: 100 ms in, a = 0.5 and the hand sits
            // halfway between source and target.
            float a = (currentTime - mInterpolateTime) / timescale;
            mImagePos.x = mImageSource.x + a * (mImageTarget.x - mImageSource.x);
            mImagePos.y = mImageSource.y + a * (mImageTarget.y - mImageSource.y);

            frameCount++;
            return;
        }

        // lineOne puts the sweep back at the top once, then is cleared so the reset does not
        // repeat on every frame.
        if (PM_SketchEffects.lineOne == true) {

            mImagePos.y = 0;
            PM_SketchEffects.lineOne = false;

        }
        if (mImagePos.y <= PM_SketchEffects.bmp_Draw.getHeight()) {

            // Reaching either edge reverses the direction and drops one row of bmp_Final's height
            // over 20, the same size as the circle radius.
            if (mImagePos.x <= 0) {
                PM_SketchEffects.moveForward = true;
                PM_SketchEffects.moveBack = false;
                mImagePos.y = mImagePos.y + (PM_SketchEffects.bmp_Final.getHeight() / 20);

            }

            else if (mImagePos.x >= PM_SketchEffects.bmp_Draw.getWidth()) {
                PM_SketchEffects.moveForward = false;
                PM_SketchEffects.moveBack = true;
                mImagePos.y = mImagePos.y + (PM_SketchEffects.bmp_Final.getHeight() / 20);

            }

            // Each frame moves the hand a twentieth of the width, so a sketch 1000 px wide takes
            // 20 frames per row at 50 px a step.
            if (PM_SketchEffects.moveForward) {
                mImagePos.x = mImagePos.x + (PM_SketchEffects.bmp_Draw.getWidth() / 20);

            }

            else if (PM_SketchEffects.moveBack) {
                mImagePos.x = mImagePos.x - (PM_SketchEffects.bmp_Final.getWidth() / 20);

            }
        }

  else {

            // Past the bottom the animation ends: the frame holding this view is hidden and the
            // finished sketch is shown in img_main.
            PM_SketchEffects.frame.setVisibility(View.INVISIBLE);
            PM_SketchEffects.img_main.setVisibility(View.VISIBLE);
            PM_SketchEffects.img_main.setImageBitmap(PM_SketchEffects.bmp_Final);
            if(PM_SketchEffects.img_main.getVisibility() == View.VISIBLE) {
                PM_SketchEffects.sketchDone = true;
            }else{
                PM_SketchEffects.sketchDone = false;
            }

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The view takes exactly the size its parent offers in each direction, whatever the spec
        // mode.
        parentViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentViewHeight = MeasureSpec.getSize(heightMeasureSpec);

        Log.e("width", "" + parentViewWidth);
        Log.e("height", "" + parentViewHeight);
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(parentViewWidth,
                        View.MeasureSpec.EXACTLY), View.MeasureSpec
                        .makeMeasureSpec(parentViewHeight, View.MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                touchX = (int) event.getX();
                touchY = (int) event.getY();

                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                touchX = (int) event.getX();
                touchY = (int) event.getY();

                invalidate();
                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        // Returning true keeps the later move and up events of the gesture coming to this view.
        return true;
    }

}
