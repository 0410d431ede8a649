/*
 * Final editing screen for a blended image: it shows PM_Photo_Blend.final_blend, copied into the
 * shared PM_Util.blendFinal, and offers brightness, saturation, contrast and sharpness sliders
 * plus separate crop, orientation, effects and overlay screens. Those screens are started for
 * result, and onActivityResult reloads PM_Util.blendFinal (from PM_Util.cropBmp or
 * PM_Util.overlayBmp for crop and overlay) before redisplaying it. Each GPUImage slider filters
 * PM_Util.blendFinal afresh and replaces the displayed bitmap, so their effects do not stack.
 * Brightness is a color filter on the ImageView that stays on top of whatever is shown. Done
 * captures the view as drawn into final_bmp and PM_Util.saveBitmap and opens the save screen.
 */
package com.lorratix.photosketcheditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class PM_Blend_Final extends AppCompatActivity
{
    ImageView img_done,img_main,img_back;
    ImageView img_enhance,img_crop,img_effect,img_orientation,img_overlay,img_frame;

    SeekBar seek_brightness,seek_saturation, seek_contrast, seek_sharpness;
    LinearLayout layout_enhance;
    RelativeLayout mainrel;
    /**
     * Static field shared across instances; it is set only by the Done button.
     */
    static Bitmap final_bmp;
    Bitmap overLayBmp;
    DisplayMetrics metrics;
    int screenheight,screenwidth;
    Bitmap getBmp , cropBmp , effectBmp;
    boolean is_enhance = false;
    LinearLayout layout_bottom;
    PowerManager.WakeLock wakeLock;

    /**
     * Request codes for the four tool screens; onActivityResult matches on them, so each must be
     * distinct within this activity.
     */
    public static final int CROP = 777;
    public static final int ORIENTATION = 888;
    public static final int EFFECTS = 999;
    public static final int OVERLAYS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_blend_final);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        mainrel = (RelativeLayout)findViewById(R.id.mainrel);

        img_main = (ImageView)findViewById(R.id.img_main);
        img_done = (ImageView)findViewById(R.id.img_done);
        img_back = (ImageView)findViewById(R.id.img_back);

        layout_bottom = (LinearLayout)findViewById(R.id.layout_bottom);

        img_enhance = (ImageView)findViewById(R.id.img_enhance);
        img_crop = (ImageView)findViewById(R.id.img_crop);
        img_effect = (ImageView)findViewById(R.id.img_effect);
        img_orientation = (ImageView)findViewById(R.id.img_orientation);
        img_overlay = (ImageView)findViewById(R.id.img_overlay);
        img_frame = (ImageView)findViewById(R.id.img_frame);
        seek_brightness = (SeekBar)findViewById(R.id.seekbar_brightness);        
        seek_sharpness = (SeekBar)findViewById(R.id.seekbar_sharpness);
        seek_saturation = (SeekBar)findViewById(R.id.seekbar_saturation);
        seek_contrast = (SeekBar)findViewById(R.id.seekbar_contrast);

        layout_enhance = (LinearLayout)findViewById(R.id.layout_enhance);


        img_enhance.setImageResource(R.drawable.enhance_press);

        // Progress 100 is the neutral point of setBrightness, so 125 starts slightly above it. The
        // listener is attached later, so this call applies no filter by itself.
        seek_brightness.setProgress(125);

        PM_Util.blendFinal = PM_Photo_Blend.final_blend;

        // The container is sized to the bitmap's own pixel width and height and centered in its
        // parent.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PM_Util.blendFinal.getWidth(), PM_Util.blendFinal.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainrel.setLayoutParams(params);
        img_main.setImageBitmap(PM_Util.blendFinal);

        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears the blend handed in by PM_Photo_Blend before returning RESULT_CANCELED;
                // onBackPressed does the same.
                PM_Photo_Blend.final_blend = null;
                Log.e("mkmc","cnjxnkc");
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        img_enhance.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                layout_enhance.setVisibility(View.VISIBLE);
                // Toggles the enhance panel and its icon; is_enhance records whether the panel is
                // open.
                if(!is_enhance)
                {
                    is_enhance = true;
                    layout_enhance.setVisibility(View.VISIBLE);
                    img_enhance.setImageResource(R.drawable.enhance_press);
                }
                else
                {
                    is_enhance = false;
                    layout_enhance.setVisibility(View.INVISIBLE);
                    img_enhance.setImageResource(R.drawable.enhance_unpress);
                }
            }
        });

        img_crop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tool button hides the enhance panel and shows the unpressed icon before
                // starting its screen with the matching request code.
                layout_enhance.setVisibility(View.INVISIBLE);
                img_enhance.setImageResource(R.drawable.enhance_unpress);
                Intent intent = new Intent(PM_Blend_Final.this,PM_Photo_Blend_Crop.class);
                startActivityForResult(intent, CROP);
            }
        });

        img_effect.setOnClickListener(new View.OnClickListener() 
        {          
            @Override
            public void onClick(View v) 
            {
                layout_enhance.setVisibility(View.INVISIBLE);
                img_enhance.setImageResource(R.drawable.enhance_unpress);
                Intent intent = new Intent(PM_Blend_Final.this,PM_Photo_Blend_Effects.class);            
                startActivityForResult(intent, EFFECTS);

            }
        });

        img_orientation.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                layout_enhance.setVisibility(View.INVISIBLE);
                img_enhance.setImageResource(R.drawable.enhance_unpress);
                Intent intent = new Intent(PM_Blend_Final.this,PM_Photo_Blend_Orientation.class);            
                startActivityForResult(intent, ORIENTATION);
            }
        });

        img_overlay.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            { 
                layout_enhance.setVisibility(View.INVISIBLE);
                img_enhance.setImageResource(R.drawable.enhance_unpress);
                Intent intent = new Intent(PM_Blend_Final.this,PM_Photo_Blend_Overlays.class);            
                startActivityForResult(intent, OVERLAYS);
            }
        });


        seek_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Holds the last value from onProgressChanged, which is reapplied when the drag ends
            // so the final position's filter is the one left in place.
            int progress = 0;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                img_main.setColorFilter(setBrightness(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) 
            {
                progress = progressValue;
                img_main.setColorFilter(setBrightness(progressValue));
            }
        });

        seek_saturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            Bitmap bmp_saturation;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // A new GPUImage and filter are built on every progress step, each starting from
                // PM_Util.blendFinal. The result therefore replaces, rather than adds to, earlier
                // saturation, contrast or sharpness changes.
                GPUImageSaturationFilter gpu_saturation = new GPUImageSaturationFilter();
                GPUImage image_saturation = new GPUImage(PM_Blend_Final.this);
                image_saturation.setImage(PM_Util.blendFinal);
                image_saturation.setFilter(gpu_saturation);
                // Divides as a float, like contrast and sharpness, so 30 gives 1.5.
                gpu_saturation.setSaturation((float) progress / 20);
                bmp_saturation = image_saturation.getBitmapWithFilterApplied();
                img_main.setImageBitmap(bmp_saturation);
            }
        });

        seek_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            Bitmap bm_contrast;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                GPUImageContrastFilter gpu_contrast = new GPUImageContrastFilter();
                GPUImage image_contrast = new GPUImage(PM_Blend_Final.this);
                image_contrast.setImage(PM_Util.blendFinal);        
                image_contrast.setFilter(gpu_contrast);
                // Progress 20 maps to 1.0 and 40 to 2.0.
                gpu_contrast.setContrast((float) progress / 20);
                bm_contrast = image_contrast.getBitmapWithFilterApplied();
                img_main.setImageBitmap(bm_contrast);
            }
        });

        seek_sharpness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            Bitmap bmp_sharp;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                GPUImageSharpenFilter gpu_sharp = new GPUImageSharpenFilter();
                GPUImage image_sharp = new GPUImage(PM_Blend_Final.this);
                image_sharp.setImage(PM_Util.blendFinal);
                image_sharp.setFilter(gpu_sharp);
                // Progress 0 maps to 0.0 and 40 to 2.0.
                gpu_sharp.setSharpness((float) progress / 20.0f);
                bmp_sharp = image_sharp.getBitmapWithFilterApplied();
                img_main.setImageBitmap(bmp_sharp);
            }
        });

        img_done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes an open enhance panel before the capture.
                if (is_enhance)
                {
                    is_enhance = false;
                    layout_enhance.setVisibility(View.GONE);
                }
                // The old cache is dropped and rebuilt so the capture matches what img_main draws
                // now, including the brightness color filter and the latest slider result.
                img_main.destroyDrawingCache();
                img_main.setDrawingCacheEnabled(true);
                img_main.buildDrawingCache();

                final_bmp = img_main.getDrawingCache();
                PM_Util.saveBitmap  = final_bmp;
                // The save screen opens only if a capture was produced, since getDrawingCache can
                // return null.
                if(PM_Util.saveBitmap != null)
                {
                    Intent intent = new Intent(PM_Blend_Final.this, PM_SaveImage.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop and overlay results are copied from PM_Util.cropBmp and PM_Util.overlayBmp into
        // PM_Util.blendFinal. Orientation and effects only redisplay whatever PM_Util.blendFinal
        // holds on return. A result other than RESULT_OK leaves the shown image as it was.
        if(requestCode == CROP && resultCode == RESULT_OK)
        {
            PM_Util.blendFinal = PM_Util.cropBmp;
            img_main.setImageBitmap(PM_Util.blendFinal);
        }
        if(requestCode == ORIENTATION && resultCode == RESULT_OK)
        {
            img_main.setImageBitmap(PM_Util.blendFinal);
        } 
        if(requestCode == EFFECTS && resultCode == RESULT_OK)
        {
            img_main.setImageBitmap(PM_Util.blendFinal);
        }
        if(requestCode == OVERLAYS && resultCode == RESULT_OK)
        {
            PM_Util.blendFinal = PM_Util.overlayBmp ;
            img_main.setImageBitmap(PM_Util.blendFinal);
        }
    }

    /**
     * Scales each color channel by contrast + 1 around the midpoint 127.5 and leaves alpha alone.
     * With contrast 0.5 the scale is 1.5 and the offset is (-0.75 + 0.5) x 255 = -63.75, so 127.5
     * stays 127.5 while 200 becomes 236.25. Contrast 0 leaves colors unchanged.
     */
    public Bitmap changeBitmapContrast(Bitmap bmp, float contrast)
    {
        float newValue = contrast+1;
        float translate = (-.5f * newValue + .5f) * 255.f;
        ColorMatrix cm = new ColorMatrix(new float[] {
                newValue, 0, 0, 0, translate,
                0, newValue, 0, 0, translate,
                0, 0, newValue, 0, translate,
                0, 0, 0, 1, 0 });
        Bitmap ret = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(ret);
        RectF rect = new RectF();
        rect.set(0, 0, bmp.getWidth(), bmp.getHeight());
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bmp,null,rect,paint);
        return ret;
    }

    /**
     * Multiplies each color channel by contrast and adds brightness, leaving alpha unchanged.
     * ColorMatrix results are clamped to 0-255, so contrast 1 and brightness 20 lift a channel of
     * 250 to 255, not 270. The source is drawn at the origin of a new bitmap of the same size and
     * config.
     */
    public static Bitmap contrastAndBrightnessController(Bitmap source, float contrast, float brightness)
    {
        ColorMatrix matrix = new ColorMatrix(new float[] {
        contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0 });
        Bitmap bitmap = Bitmap.createBitmap( source.getWidth(), source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return bitmap;
    }

    /**
     * Progress 100 gives a white layer with alpha 0, which changes nothing. Above 100, white is
     * drawn over the image with alpha (progress - 100) x 255 / 100, so 150 gives 127. Below 100,
     * black with alpha (100 - progress) x 255 / 100 is drawn with SRC_ATOP, so 60 gives 102 and
     * transparent pixels stay transparent.
     */
    public static PorterDuffColorFilter setBrightness(int progress)
    {
        if (progress >= 100)
        {
            int value = (progress - 100) * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(value, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        }
        else
        {
            int value = (100 - progress) * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(value, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Fits the bitmap into the full screen width and the screen height less 60 pixels and the
     * bottom bar's current height, which reads 0 until layout_bottom has been laid out. Aspect
     * ratio is kept, up to integer rounding.
     */
    public Bitmap bitmapResize(Bitmap bitmap)
    {
        int mainpanelwidth = screenwidth;
        int mainpanelheight = screenheight - (60 + layout_bottom.getHeight());

        final int w1 = bitmap.getWidth();
        final int h1 = bitmap.getHeight();

        int nw, nh;
        // Wide or square images are scaled to the panel width first and shrunk to the height only
        // if too tall; tall ones work the other way round. With a 1080 x 1600 panel, 2000 x 1000
        // becomes 1080 x 540, and 1000 x 3000 becomes 533 x 1600.
        if (w1 >= h1)
        {
            nw = w1 * mainpanelwidth / w1;
            nh = h1 * mainpanelwidth / w1;

            if (nh > mainpanelheight)
            {
                nw = nw * mainpanelheight / nh;
                nh = mainpanelheight;
            }
        }
        else
        {
            nh = h1 * mainpanelheight / h1;
            nw = w1 * mainpanelheight / h1;
            if (nw > mainpanelwidth)
            {
                nh = nh * mainpanelwidth / nw;
                nw = mainpanelwidth;
            }
        }

        Bitmap resultBmp = Bitmap.createScaledBitmap(bitmap, nw , nh , true);
        return resultBmp;
    }

    @Override
    public void onBackPressed() 
    {
        // Replaces the default back handling without calling super: clears
        // PM_Photo_Blend.final_blend and returns RESULT_CANCELED, the same as the on-screen back
        // button.
        PM_Photo_Blend.final_blend = null;
        Log.e("mkmc","cnjxnkc");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        // Paired with the release in onPause, so the screen stays fully on only while this
        // activity is in front.
        wakeLock.acquire();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        wakeLock.release();
    }
}
