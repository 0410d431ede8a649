/*
 * Shows a screen-fit copy of the shared blended bitmap PM_Util.blendFinal in a CropImageView,
 * where the user crops it freely or with one of the fixed ratios offered by the row of text
 * labels. Confirming stores the crop in PM_Util.cropBmp and ends with RESULT_OK. The back icon and
 * the back key end without touching that field. The display size read in onCreate and the measured
 * height of the bottom bar together set the box that bitmapResize fits the image into. A screen
 * wake lock is taken in onResume and let go in onPause.
 */
package com.lorratix.photosketcheditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;

public class PM_Photo_Blend_Crop extends AppCompatActivity {

    CropImageView cropImgView;
    ImageView img_back, img_crop_done;
    TextView tv_custom, tv_square, tv_1_2, tv_2_1, tv_2_3, tv_3_2, tv_3_4;
    TextView tv_3_5, tv_4_3, tv_4_5, tv_4_7, tv_5_3, tv_5_4, tv_5_6, tv_5_7, tv_9_16, tv_16_9;

    DisplayMetrics metrics;
    int screenheight, screenwidth;
    /**
     * cropBmp is the screen-fit bitmap the crop view shows. croppedBMP keeps the result of the
     * last confirm tap and may be null.
     */
    Bitmap cropBmp, croppedBMP;

    LinearLayout layout_bottom;

    /**
     * Created once in onCreate. Each onResume acquires it and each onPause releases it, so it is
     * held only while this screen is in the foreground.
     */
    PowerManager.WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_photo_blend_crop);

        // Read once, in pixels. bitmapResize uses this width, and this height less the bottom bar,
        // as its fit box.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen at full brightness while it is held. The lock is only
        // created here, not acquired.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_crop_done = (ImageView) findViewById(R.id.img_crop_done);
        cropImgView = (CropImageView) findViewById(R.id.crop_img);

        tv_custom = (TextView) findViewById(R.id.tv_custom);
        tv_square = (TextView) findViewById(R.id.tv_square);
        tv_1_2 = (TextView) findViewById(R.id.tv_1_2);
        tv_2_1 = (TextView) findViewById(R.id.tv_2_1);
        tv_2_3 = (TextView) findViewById(R.id.tv_2_3);
        tv_3_2 = (TextView) findViewById(R.id.tv_3_2);
        tv_3_4 = (TextView) findViewById(R.id.tv_3_4);
        tv_3_5 = (TextView) findViewById(R.id.tv_3_5);
        tv_4_3 = (TextView) findViewById(R.id.tv_4_3);
        tv_4_5 = (TextView) findViewById(R.id.tv_4_5);
        tv_4_7 = (TextView) findViewById(R.id.tv_4_7);
        tv_5_3 = (TextView) findViewById(R.id.tv_5_3);
        tv_5_4 = (TextView) findViewById(R.id.tv_5_4);
        tv_5_6 = (TextView) findViewById(R.id.tv_5_6);
        tv_5_7 = (TextView) findViewById(R.id.tv_5_7);
        tv_9_16 = (TextView) findViewById(R.id.tv_9_16);
        tv_16_9 = (TextView) findViewById(R.id.tv_16_9);

        // Scaling to the bitmap's own width and height keeps its size, and filter false asks for
        // no smoothing. PM_Util.blendFinal itself is never reassigned by this screen.
        cropBmp = Bitmap.createScaledBitmap(PM_Util.blendFinal, PM_Util.blendFinal.getWidth(), PM_Util.blendFinal.getHeight(), false);
        // This runs in onCreate, before the first layout pass, so the bar is measured first to
        // keep the fit above it.
        layout_bottom.measure(0, 0);
        cropBmp = bitmapResize(cropBmp);
        // The crop view works on this scaled bitmap, so the crop handed back is measured in
        // screen-fit pixels rather than at the size of PM_Util.blendFinal.
        cropImgView.setImageBitmap(cropBmp);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PM_Util.cropBmp is left untouched.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        img_crop_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no image comes back, the tap does nothing and the screen stays open.
                croppedBMP = cropImgView.getCroppedImage();
                if (croppedBMP != null) {
                    // The crop is handed back through the shared PM_Util.cropBmp field, not
                    // through the result Intent.
                    PM_Util.cropBmp = croppedBMP;
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        tv_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the lock off lets the frame be dragged to any shape. No ratio is passed
                // here.
                cropImgView.setFixedAspectRatio(false);
            }
        });

        tv_square.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                // Both arguments are the same value, so the ratio is 1:1 whatever
                // PM_Photo_Blend.Screenwidth holds, as long as it is not zero.
                cropImgView.setAspectRatio(PM_Photo_Blend.Screenwidth, PM_Photo_Blend.Screenwidth);
            }
        });

        tv_1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                // Each ratio label turns the lock on and then passes the width part first and the
                // height part second. (1, 2) asks for a frame twice as tall as it is wide, while
                // the next label's (2, 1) asks for one twice as wide.
                cropImgView.setAspectRatio(1, 2);
            }
        });

        tv_2_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(2, 1);
            }
        });

        tv_2_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(2, 3);
            }
        });

        tv_3_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(3, 2);
            }
        });

        tv_3_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(3, 4);
            }
        });

        tv_3_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(3, 5);
            }
        });

        tv_4_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(4, 3);
            }
        });

        tv_4_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(4, 5);
            }
        });

        tv_4_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(4, 7);
            }
        });

        tv_5_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(5, 3);
            }
        });

        tv_5_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(5, 4);
            }
        });

        tv_5_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(5, 6);
            }
        });

        tv_5_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(5, 7);
            }
        });

        tv_9_16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                cropImgView.setAspectRatio(9, 16);
            }
        });

        tv_16_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImgView.setFixedAspectRatio(true);
                // Landscape counterpart of the (9, 16) label. Here too the width part comes first.
                cropImgView.setAspectRatio(16, 9);
            }
        });
    }

    // Scales the bitmap to fit the screen area above the bottom bar, keeping its aspect ratio.
    public Bitmap bitmapResize(Bitmap mBitmap) {
        // The fit box is the full display width by the display height less the bottom bar's
        // measured height. That height reads as zero unless the bar has been measured, as onCreate
        // does before calling this.
        int mSX = screenwidth, mSY = screenheight - layout_bottom.getMeasuredHeight();
        int mBitmapWidth = mBitmap.getWidth(), mBitmapHeight = mBitmap.getHeight();
        // Landscape and square bitmaps are fitted to the box width first, and portrait ones to the
        // box height first. Integer division truncates each derived side.
        if (mBitmapWidth >= mBitmapHeight) {
            int h = mSX * mBitmapHeight / mBitmapWidth;
            if (h > mSY) {
                // Too tall at full width, so shrink the width by the same factor. With mSX 1080,
                // mSY 800 and h 972, the width is 1080*800/972 = 888, giving 888x800.
                mSX = mSX * mSY / h;
            } else {
                // The full-width height fits, so it is used as is. A 2000x1800 bitmap in a
                // 1080x1700 box gives h = 1080*1800/2000 = 972 and a 1080x972 result.
                mSY = h;
            }
        } else {
            // A 1000x2000 bitmap in a 1080x1700 box gives w = 1700*1000/2000 = 850, which fits, so
            // the result is 850x1700.
            int w = mSY * mBitmapWidth / mBitmapHeight;
            if (w > mSX) {
                // Too wide at full height, so the height shrinks by the same factor. A 1500x1600
                // bitmap in a 1080x1700 box gives w = 1593 and mSY = 1700*1080/1593 = 1152, so the
                // result is 1080x1152.
                mSY = mSY * mSX / w;
            } else {
                mSX = w;
            }
        }
        // Filter true asks for smoothed scaling. Small bitmaps are enlarged just as large ones are
        // reduced, since the box, not the source size, sets the target.
        return Bitmap.createScaledBitmap(mBitmap, mSX, mSY, true);
    }

    @Override
    public void onBackPressed() {
        // Leaves PM_Util.cropBmp as it was, so the outcome matches the back icon.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume, so the lock is given back every time the screen
        // leaves the foreground.
        wl.release();
    }
}
