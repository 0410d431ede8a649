/*
 * Previews GPUImage filters on the shared blended bitmap and lets the user keep one. On entry
 * PM_Util.blendFinal is swapped for a screen-fit copy, while originalBitmap keeps the entry
 * bitmap. An AsyncTask then lists the filter types and fills a horizontal RecyclerView through
 * PM_EffectsAdapter. setEffects renders the picked filter into effectBmp, and the done icon stores
 * that in PM_Util.blendFinal with RESULT_OK. Both back paths put originalBitmap back and end with
 * RESULT_CANCELED. A screen wake lock is held between onResume and onPause.
 */
package com.lorratix.photosketcheditor;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.lorratix.photosketcheditor.Adapters.PM_EffectsAdapter;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PM_Photo_Blend_Effects extends AppCompatActivity {

    RecyclerView rcv_effects;
    ImageView img_back, img_effects, img_done;

    DisplayMetrics metrics;
    int screenheight, screenwidth;
    PowerManager.WakeLock wl;

    /**
     * Null until the background task finishes. setEffects reads it by position.
     */
    List<PM_GPUImageFilterTools.FilterType> enumList;
    PM_EffectsAdapter effect_adapter;

    /**
     * effectBmp stays null until a filter has been rendered, and that is what the done icon
     * checks.
     */
    Bitmap effectBmp, originalBitmap;

    LinearLayout layout_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_photo_blend_effects);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);

        rcv_effects = (RecyclerView) findViewById(R.id.rcv_effect);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_effects = (ImageView) findViewById(R.id.img_effects);
        img_done = (ImageView) findViewById(R.id.img_done);

        originalBitmap = PM_Util.blendFinal;
        // The shared bitmap is replaced by the screen-fit copy before the user chooses anything.
        // Backing out puts the original back. The bar is measured first, as the first layout pass
        // has not run yet.
        layout_bottom.measure(0, 0);
        PM_Util.blendFinal = bitmapResize(originalBitmap);
        img_effects.setImageBitmap(PM_Util.blendFinal);

        // Started after the resize, so the adapter built in onPostExecute receives the screen-fit
        // bitmap.
        new Effects().execute();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PM_Util.blendFinal = originalBitmap;
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any filter is rendered the tap does nothing, so the screen stays open.
                if (effectBmp != null) {
                    PM_Util.blendFinal = effectBmp;
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * i is a position in enumList, so it must lie between zero and the list size less one, and the
     * list must already be set.
     */
    public void setEffects(int i) {
        GPUImage mGPUImage = new GPUImage(PM_Photo_Blend_Effects.this);
        // The filter always starts from PM_Util.blendFinal, the screen-fit copy. Picking a second
        // filter therefore replaces the first rather than stacking on it.
        mGPUImage.setImage(PM_Util.blendFinal);
        mGPUImage.setFilter(PM_GPUImageFilterTools.createFilterForType(PM_Photo_Blend_Effects.this, enumList.get(i)));
        effectBmp = mGPUImage.getBitmapWithFilterApplied();
        img_effects.setImageBitmap(effectBmp);
    }

    public class Effects extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // getEnumConstants gives the constants in declaration order, so list position i is the
            // i-th FilterType.
            enumList = Arrays.asList(PM_GPUImageFilterTools.FilterType.class.getEnumConstants());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread after doInBackground, so the adapter gets the filled list.
            effect_adapter = new PM_EffectsAdapter(PM_Photo_Blend_Effects.this, enumList, PM_Util.blendFinal);
            rcv_effects.setAdapter(effect_adapter);
            // Horizontal and not reversed, so the list scrolls sideways starting from the first
            // filter type.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(PM_Photo_Blend_Effects.this, LinearLayoutManager.HORIZONTAL, false);
            rcv_effects.setLayoutManager(mLayoutManager);
        }
    }

    // Scales the bitmap to fit the screen area above the bottom bar, keeping its aspect ratio.
    public Bitmap bitmapResize(Bitmap mBitmap) {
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
        // Same restore as the back icon. Leaving without confirming hands the entry bitmap, not
        // the resized copy, back to other screens.
        PM_Util.blendFinal = originalBitmap;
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
