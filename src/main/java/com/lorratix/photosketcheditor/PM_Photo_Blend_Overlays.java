/*
 * Fits the shared blend bitmap to the screen above the bottom bar and shows it with a
 * half-transparent overlay layer on top. On confirm it captures both layers as one bitmap into
 * PM_Util.overlayBmp and returns RESULT_OK. onCreate must resize PM_Util.blendFinal before sizing
 * any views, because the container and both image views take its new width and height. The OverLay
 * task decodes the twenty overlay bitmaps off the main thread. Only after that does onPostExecute
 * hand the filled list to the strip adapter, and setOverlay then picks one by index into
 * img_frame.
 */
package com.lorratix.photosketcheditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorratix.photosketcheditor.Adapters.PM_OverLayAdapter;

import java.util.ArrayList;

public class PM_Photo_Blend_Overlays extends AppCompatActivity {

    RecyclerView rcv_overlay;
    RelativeLayout layout_over;
    LinearLayout layout_bottom;
    ImageView img_back, img_main, img_done, img_frame;

    /**
     * Filled by setOverLay on the worker thread; the adapter and setOverlay read it by index only
     * after that.
     */
    ArrayList<Bitmap> overlay_arr = new ArrayList<>();
    /**
     * Holds the overlay last chosen by setOverlay; because it is static it outlives this activity
     * until it is replaced.
     */
    public static Bitmap over;
    Bitmap b;
    PM_OverLayAdapter overlay_adapter;
    /**
     * Full wake lock, acquired in onResume and released in onPause, so the screen stays on only
     * while this screen is in front.
     */
    PowerManager.WakeLock wl;
    DisplayMetrics metrics;
    int screenheight, screenwidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_photo_blend_overlays);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        final PowerManager pm = (PowerManager) PM_Photo_Blend_Overlays.this.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        layout_over = (RelativeLayout) findViewById(R.id.layout_over);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);

        rcv_overlay = (RecyclerView) findViewById(R.id.rcv_overlay);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_main = (ImageView) findViewById(R.id.img_main);
        img_frame = (ImageView) findViewById(R.id.img_frame);
        img_done = (ImageView) findViewById(R.id.img_done);

        // Half alpha lets the chosen overlay tint the photo beneath it, and the captured result on
        // done keeps this blend.
        img_frame.setAlpha(0.5f);

        // This replaces the shared PM_Util.blendFinal with its scaled version, so later readers
        // see the new size. It runs before the first layout pass, so the bar is measured first.
        layout_bottom.measure(0, 0);
        PM_Util.blendFinal = bitmapResize(PM_Util.blendFinal);

        // The container gets exactly the fitted bitmap size, so the drawing-cache capture on done
        // has those same dimensions.
        LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(PM_Util.blendFinal.getWidth(), PM_Util.blendFinal.getHeight());
        layout_over.setLayoutParams(layoutparam);

        RelativeLayout.LayoutParams params_over = (RelativeLayout.LayoutParams) img_main.getLayoutParams();
        params_over.width = PM_Util.blendFinal.getWidth();
        params_over.height = PM_Util.blendFinal.getHeight();
        params_over.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        img_main.setLayoutParams(params_over);

        RelativeLayout.LayoutParams frame_params_over = (RelativeLayout.LayoutParams) img_frame.getLayoutParams();
        frame_params_over.width = PM_Util.blendFinal.getWidth();
        frame_params_over.height = PM_Util.blendFinal.getHeight();
        frame_params_over.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        img_frame.setLayoutParams(frame_params_over);

        // Uses the same width and height as the fitted bitmap with filtering off, so img_main
        // shows it at its fitted size with no resampling.
        b = Bitmap.createScaledBitmap(PM_Util.blendFinal, PM_Util.blendFinal.getWidth(), PM_Util.blendFinal.getHeight(), false);

        img_main.setImageBitmap(b);

        // Decoding runs in the background; the overlay strip stays empty until onPostExecute sets
        // the adapter.
        new OverLay().execute();
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache renders layout_over with both image views inside it, so the
                // capture is the photo plus the half-alpha overlay at the container's size; a new
                // bitmap is built from it before the cache is destroyed.
                layout_over.setDrawingCacheEnabled(true);
                layout_over.buildDrawingCache();
                Bitmap capturedBitmap = Bitmap.createBitmap(layout_over.getDrawingCache());
                layout_over.destroyDrawingCache();

                if (capturedBitmap != null) {
                    // The bitmap goes back through the shared field, not the result intent, so the
                    // caller must read PM_Util.overlayBmp after RESULT_OK.
                    PM_Util.overlayBmp = capturedBitmap;
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Moves setOverLay off the main thread, then back on the main thread builds the horizontal
     * strip from the decoded list and the fitted blend bitmap.
     */
    public class OverLay extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            setOverLay();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            overlay_adapter = new PM_OverLayAdapter(PM_Photo_Blend_Overlays.this, overlay_arr, PM_Util.blendFinal);
            rcv_overlay.setAdapter(overlay_adapter);
            LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(PM_Photo_Blend_Overlays.this, LinearLayoutManager.HORIZONTAL, false);
            rcv_overlay.setLayoutManager(linearlayoutmanager);
        }
    }

    /**
     * The position argument is a list index, 0 to 19 once setOverLay has run. Any other value throws
     * IndexOutOfBoundsException. The choice is also kept in the static field over.
     */
    public void setOverlay(int position) {
        over = overlay_arr.get(position);
        img_frame.setImageBitmap(over);
    }

    /**
     * Returns a new bitmap with the first image's size and config. The first image is drawn at the
     * origin and the second 10 px right and 10 px down; any part of the second past the edges is
     * clipped.
     */
    private Bitmap createSingleImageFromMultipleImages(Bitmap firstImage, Bitmap secondImage) {

        Bitmap result = Bitmap.createBitmap(firstImage.getWidth(), firstImage.getHeight(), firstImage.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(firstImage, 0f, 0f, null);
        canvas.drawBitmap(secondImage, 10.0f, 10.0f, null);
        return result;
    }

    /**
     * Draws the overlay onto bmp in place at the origin with bitmap filtering. bmp must be
     * mutable, since Canvas rejects an immutable bitmap with IllegalStateException. The value
     * returned is the overlay argument itself.
     */
    public Bitmap putOverlay(Bitmap bmp, Bitmap overlay) {
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(overlay, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return overlay;
    }

    /**
     * Runs on the OverLay worker thread. It decodes the twenty resources in order, so index i
     * holds overlay_(i+1); for example, index 4 is overlay_05. Each call appends to the list, and
     * onCreate starts one task per activity instance.
     */
    public void setOverLay() {

        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_01));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_02));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_03));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_04));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_05));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_06));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_07));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_08));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_09));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_10));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_11));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_12));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_13));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_14));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_15));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_16));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_17));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_18));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_19));
        overlay_arr.add(BitmapFactory.decodeResource(getResources(), R.drawable.overlay_20));
    }

    /**
     * Aspect-fits bmp into a box the width of the screen and the screen height minus the measured
     * bottom bar, using integer division. Example with a 1080x1720 box: a 2000x1500 image gives
     * tempHeight 1500*1080/2000 = 810, which fits, so the result is 1080x810. A 1000x900 image in
     * a 1080x800 box gives tempHeight 972 > 800, so width becomes 1080*800/972 = 888 and the
     * result is 888x800. Portrait images follow the same steps with the roles swapped.
     */
    public Bitmap bitmapResize(Bitmap bmp) {

        int new_width = screenwidth;
        // Relies on layout_bottom having been measured first; an unmeasured bar reads 0, and the
        // box then takes the full screen height.
        int new_height = (screenheight) - layout_bottom.getMeasuredHeight();

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        if (width >= height) {
            int tempHeight = (height * new_width) / width;
            if (tempHeight > new_height) {
                new_width = (new_width * new_height) / tempHeight;
            } else {
                new_height = tempHeight;
            }
        } else {
            int tempWidth = (width * new_height) / height;
            if (tempWidth > new_width) {
                new_height = (new_height * new_width) / tempWidth;
            } else {
                new_width = tempWidth;
            }
        }
        return Bitmap.createScaledBitmap(bmp, new_width, new_height, true);
    }

    @Override
    public void onBackPressed() {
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
        wl.release();
    }
}
