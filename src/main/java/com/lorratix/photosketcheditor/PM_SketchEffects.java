package com.lorratix.photosketcheditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Turns PM_Util.galleryBmp into a pencil sketch that PM_Drawing_View reveals. Done opens the blend
 * editor, which takes bmp_Final as its first layer.
 */
public class PM_SketchEffects extends AppCompatActivity {

    public static Bitmap bmp_Final, bmp_Draw;
    public static Canvas bitmapCanvas;
    public static int intensity;
    public static boolean lineOne, moveForward, moveBack, sketchDone;
    public static FrameLayout frame;
    public static ImageView img_main;

    ImageView img_back, img_done;
    LinearLayout layout_bottom;
    int screenheight, screenwidth;
    PowerManager.WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_sketch);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        frame = (FrameLayout) findViewById(R.id.frame);
        img_main = (ImageView) findViewById(R.id.img_main);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_done = (ImageView) findViewById(R.id.img_done);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);

        intensity = 20;
        // The bar is measured first, as the first layout pass has not run yet.
        layout_bottom.measure(0, 0);
        bmp_Final = pencilSketch(bitmapResize(PM_Util.galleryBmp), intensity);
        bmp_Draw = Bitmap.createBitmap(bmp_Final.getWidth(), bmp_Final.getHeight(), Bitmap.Config.ARGB_8888);
        // The hand wanders first, then sweeps row by row from the top, moving right.
        lineOne = true;
        moveForward = true;
        moveBack = false;
        sketchDone = false;
        frame.addView(new PM_Drawing_View(this));

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the hand has revealed the whole sketch.
                if (sketchDone) {
                    startActivity(new Intent(PM_SketchEffects.this, PM_Photo_Blend.class));
                    finish();
                }
            }
        });
    }

    /**
     * The grey image colour-dodged with its blurred negative: flat areas turn white and edges
     * stay dark. The blur is a box of intensity + 1 pixels each way.
     */
    static Bitmap pencilSketch(Bitmap src, int intensity) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] grey = new int[w * h];
        int[] negative = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            grey[i] = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
            negative[i] = 255 - grey[i];
        }
        int r = Math.max(1, intensity / 2);
        int[] blurred = boxBlur(boxBlur(negative, w, h, r, 1, w), h, w, r, w, 1);
        for (int i = 0; i < px.length; i++) {
            int b = blurred[i];
            int v = b >= 255 ? 255 : Math.min(255, grey[i] * 255 / (255 - b));
            px[i] = 0xFF000000 | (v << 16) | (v << 8) | v;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Averages each line of len values over 2r + 1 neighbours, clamped at the ends. step is the
     * distance between neighbours and next the distance between lines, so one call blurs rows
     * and the other columns.
     */
    private static int[] boxBlur(int[] in, int len, int lines, int r, int step, int next) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * next, sum = 0;
            for (int k = -r; k <= r; k++) {
                sum += in[base + Math.min(len - 1, Math.max(0, k)) * step];
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = sum / (2 * r + 1);
                sum += in[base + Math.min(len - 1, i + r + 1) * step] - in[base + Math.max(0, i - r) * step];
            }
        }
        return out;
    }

    // Scales the bitmap to fit the screen area above the bottom bar, keeping its aspect ratio.
    public Bitmap bitmapResize(Bitmap bmp) {
        int maxWidth = screenwidth, maxHeight = screenheight - layout_bottom.getMeasuredHeight();
        int width = bmp.getWidth(), height = bmp.getHeight();
        if (width * maxHeight >= height * maxWidth) {
            maxHeight = Math.max(1, maxWidth * height / width);
        } else {
            maxWidth = Math.max(1, maxHeight * width / height);
        }
        return Bitmap.createScaledBitmap(bmp, maxWidth, maxHeight, true);
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent(PM_SketchEffects.this, PM_MainActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
        super.onBackPressed();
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
