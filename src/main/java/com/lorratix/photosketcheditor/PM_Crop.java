/*
 * Lets the user flip and crop the bitmap left in PM_Util.galleryBmp before it goes on to
 * PM_Photo_Blend. onCreate copies that bitmap into the static cropBmp, scales it to the screen
 * width and shows it in the crop view. Each flip button swaps cropBmp for a mirrored copy. The
 * done button stores the crop in the static croppedBMP, then either returns RESULT_OK to the
 * caller or starts PM_Photo_Blend, depending on PM_Util flags. A screen-bright wake lock is held
 * between onResume and onPause.
 */
package com.lorratix.photosketcheditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;

public class PM_Crop extends AppCompatActivity {
    CropImageView crop_img;
    ImageView img_back, img_crop_done, img_horizontal, img_vertical;
    /**
     * Static so the bitmaps outlive this activity; croppedBMP holds the result once the done
     * button is pressed.
     */
    public static Bitmap cropBmp, croppedBMP;
    DisplayMetrics metrics;
    int ScreenWidth;
    PowerManager.WakeLock wl;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_crop);

        PowerManager pm = (PowerManager)getSystemService(Activity.POWER_SERVICE);
        // Created here but only taken in onResume and released in onPause, so the screen stays
        // bright only while this screen is in front.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DoNotDimScreen");

        crop_img = (CropImageView) findViewById(R.id.crop_img);
        img_back = (ImageView) findViewById(R.id.img_back);

        img_crop_done = (ImageView) findViewById(R.id.img_crop_done);

        img_horizontal = (ImageView) findViewById(R.id.img_crop_horizontal);
        img_vertical = (ImageView) findViewById(R.id.img_crop_vertical);

        metrics = getResources().getDisplayMetrics();
        // bitmapResize uses this as both the width and the height limit, so the image fits a
        // square as wide as the screen.
        ScreenWidth = metrics.widthPixels;

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cropBmp = PM_Util.galleryBmp;
        // bitmapResize reads cropBmp, so the source must be assigned on the line before; the
        // scaled copy then replaces it.
        cropBmp = bitmapResize();

        crop_img.setImageBitmap(cropBmp);

        img_horizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // A y scale of -1 mirrors top to bottom. createBitmap returns a new bitmap of the
                // same size, and it replaces cropBmp so later flips and the crop work on it.
                matrix.preScale(1.0f, -1.0f);
                cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix, true);
                crop_img.setImageBitmap(cropBmp);
            }
        });
        img_vertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // An x scale of -1 mirrors left to right.
                matrix.preScale(-1.0f, 1.0f);
                cropBmp = Bitmap.createBitmap(cropBmp, 0, 0, cropBmp.getWidth(), cropBmp.getHeight(), matrix, true);
                crop_img.setImageBitmap(cropBmp);
            }
        });
        img_crop_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                croppedBMP = crop_img.getCroppedImage();
                // If the crop view gives no image, the click does nothing and the activity stays
                // open.
                if(croppedBMP!=null){
                    if (PM_Util.fromCamera) {
                        Intent i=new Intent(PM_Crop.this,PM_Photo_Blend.class);
                        setResult(RESULT_OK,i);
                        finish();
                    } else if (PM_Util.fromGallery) {
                        Intent i=new Intent(PM_Crop.this,PM_Photo_Blend.class);
                        setResult(RESULT_OK,i);
                        finish();
                    } else{
                        // Neither flag is set, so no caller waits for a result and PM_Photo_Blend
                        // is started directly.
                        Intent i=new Intent(PM_Crop.this,PM_Photo_Blend.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Keeps the aspect ratio inside a ScreenWidth square: the longer side becomes ScreenWidth and
     * the other side is scaled by integer division. With ScreenWidth 1080, a 4000x3000 image gives
     * outHeight 3000*1080/4000 = 810, so 1080x810; a 3000x4000 image gives 810x1080.
     */
    public Bitmap bitmapResize() {

        int imageWidth = ScreenWidth;
        int imageHeight = ScreenWidth;

        int inWidth = cropBmp.getWidth();
        int inHeight = cropBmp.getHeight();
        if (inWidth >= inHeight) {
            int outHeight = (inHeight * imageWidth) / inWidth;
            if (outHeight > imageHeight) {
                imageWidth = (imageWidth * imageHeight) / outHeight;
            } else {
                imageHeight = outHeight;
            }
        } else {
            int outWidth = (inWidth * imageHeight) / inHeight;
            if (outWidth > imageWidth) {
                imageHeight = (imageHeight * imageWidth) / outWidth;
            } else {
                imageWidth = outWidth;
            }
        }
        return Bitmap.createScaledBitmap(cropBmp, imageWidth, imageHeight, true);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(PM_Crop.this, PM_Photo_Blend.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // RESULT_CANCELED tells the caller that no crop was made.
        setResult(RESULT_CANCELED,in);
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
        wl.release();
    }
}
