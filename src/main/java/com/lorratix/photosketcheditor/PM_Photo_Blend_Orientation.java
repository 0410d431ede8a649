/*
 * Mirrors or rotates the shared blended bitmap in place. On entry PM_Util.blendFinal is replaced
 * by a screen-fit copy. Each button then builds a Matrix, draws a transformed bitmap from the
 * current field value and writes it straight back, so the steps accumulate and the field always
 * holds the latest state. The done icon only sets RESULT_OK, while the back icon and the back key
 * end with RESULT_CANCELED without restoring anything, so the field keeps every change either way.
 * A screen wake lock is held between onResume and onPause.
 */
package com.lorratix.photosketcheditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PM_Photo_Blend_Orientation extends AppCompatActivity {

    ImageView img_back, img_done, img_horizontal_flip, img_vertical_flip, img_left_flip, img_right_flip, img_orientation;

    DisplayMetrics metrics;
    int screenheight, screenwidth;
    PowerManager.WakeLock wl;

    LinearLayout layout_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_photo_blend_orientation);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);

        img_done = (ImageView) findViewById(R.id.img_done);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_horizontal_flip = (ImageView) findViewById(R.id.img_horizontal_flip);
        img_vertical_flip = (ImageView) findViewById(R.id.img_vertical_flip);
        img_left_flip = (ImageView) findViewById(R.id.img_left_flip);
        img_right_flip = (ImageView) findViewById(R.id.img_right_flip);
        img_orientation = (ImageView) findViewById(R.id.img_orientation);

        // The bitmap is resized once on entry. All later transforms work on this screen-sized
        // copy. The bar is measured first, as the first layout pass has not run yet.
        layout_bottom.measure(0, 0);
        PM_Util.blendFinal = bitmapResize(PM_Util.blendFinal);
        img_orientation.setImageBitmap(PM_Util.blendFinal);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the effects screen, this screen keeps no copy of the entry bitmap to put
                // back.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        img_horizontal_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp = PM_Util.blendFinal;

                Matrix m = new Matrix();
                // A negative x scale mirrors left to right. Width and height keep their values.
                m.preScale(-1, 1);

                // createBitmap moves the mapped result back to the origin, so the flipped bitmap
                // keeps the same size. Filter true smooths any resampling.
                Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

                PM_Util.blendFinal = dst;

                img_orientation.setImageBitmap(PM_Util.blendFinal);
            }
        });

        img_vertical_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp = PM_Util.blendFinal;

                Matrix m = new Matrix();
                // A negative y scale mirrors top to bottom.
                m.preScale(1, -1);

                Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

                PM_Util.blendFinal = dst;

                img_orientation.setImageBitmap(PM_Util.blendFinal);
            }
        });

        img_left_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp = PM_Util.blendFinal;

                Matrix m = new Matrix();
                // On a fresh identity matrix, postRotate and preRotate give the same result. -90
                // turns the image counter-clockwise and swaps its sides, so 800x600 becomes
                // 600x800.
                m.postRotate(-90);

                Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

                PM_Util.blendFinal = dst;

                img_orientation.setImageBitmap(PM_Util.blendFinal);
            }
        });

        img_right_flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bmp = PM_Util.blendFinal;

                Matrix m = new Matrix();
                // 90 turns the image clockwise, the reverse of the left button, so one tap of each
                // brings back the starting orientation.
                m.preRotate(90);

                Bitmap dst = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

                PM_Util.blendFinal = dst;

                img_orientation.setImageBitmap(PM_Util.blendFinal);
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is copied here because PM_Util.blendFinal already holds every change.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // Scales the bitmap to fit the screen area above the bottom bar, keeping its aspect ratio.
    public Bitmap bitmapResize(Bitmap mBitmap) {
        // Same fit as the other screens. A square bitmap takes the first branch and ends as a
        // square whose side is the smaller of the width and the bar-adjusted height.
        int mSX = screenwidth, mSY = screenheight - layout_bottom.getMeasuredHeight();
        int mBitmapWidth = mBitmap.getWidth(), mBitmapHeight = mBitmap.getHeight();
        if (mBitmapWidth >= mBitmapHeight) {
            int h = mSX * mBitmapHeight / mBitmapWidth;
            if (h > mSY) {
                mSX = mSX * mSY / h;
            } else {
                mSY = h;
            }
        } else {
            int w = mSY * mBitmapWidth / mBitmapHeight;
            if (w > mSX) {
                mSY = mSY * mSX / w;
            } else {
                mSX = w;
            }
        }
        return Bitmap.createScaledBitmap(mBitmap, mSX, mSY, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends like the back icon, and PM_Util.blendFinal is not put back.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired on every resume and released on every pause, so the screen stays on only while
        // this activity is in front.
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }
}
