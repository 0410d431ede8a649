/*
 * Previews the bitmap in PM_Util.saveBitmap at its own size, centred. On done it writes the bitmap
 * as a full-quality JPEG into a folder named after the app on external storage and asks the media
 * scanner to index the file. If compression succeeded, it also opens PM_Share_Image with the
 * file's path in the filepath extra and shows the folder path in a toast. A full wake lock is held
 * between onResume and onPause.
 */
package com.lorratix.photosketcheditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PM_SaveImage extends AppCompatActivity {

    ImageView img_back, img_save, img_done;
    LinearLayout layout_bottom;
    RelativeLayout saverel;
    File file;
    int screenheight, screenwidth;
    DisplayMetrics metrics;
    String appFolder;
    PowerManager.WakeLock wl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_save);

        final PowerManager pm = (PowerManager) PM_SaveImage.this.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        // The leading slash lets this be appended straight to the storage root path in store.
        appFolder = "/" + getResources().getString(R.string.app_name);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_save = (ImageView) findViewById(R.id.img_save);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        saverel = (RelativeLayout) findViewById(R.id.saverel);
        img_done = (ImageView) findViewById(R.id.img_done);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // saverel takes the bitmap's exact pixel size and is centred in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PM_Util.saveBitmap.getWidth(), PM_Util.saveBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        saverel.setLayoutParams(params);

        img_save.setImageBitmap(PM_Util.saveBitmap);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                store(PM_Util.saveBitmap);
            }
        });

    }

    /**
     * Same aspect-fit as the blend screen, but it reserves 60 px plus layout_bottom.getHeight(),
     * which is 0 until layout has run. Example: a 1080x1920 screen with a 140 px bar gives a
     * 1080x1720 box. A 900x1200 image gives tempWidth 900*1720/1200 = 1290 > 1080, so height
     * becomes 1720*1080/1290 = 1440 and the result is 1080x1440.
     */
    public Bitmap bitmapResize(Bitmap bmp) {

        int new_width = screenwidth;
        int new_height = (screenheight) - (60 + layout_bottom.getHeight());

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

    private void store(Bitmap bm) {

        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + appFolder);
        // mkdir creates only the last folder level and returns false if the folder already exists.
        // Its result is not checked; a folder that could not be made shows up as
        // FileNotFoundException below.
        file.mkdir();
        // The current time in milliseconds gives each save its own name, Photo_<millis>.jpg; a
        // file already at that name is deleted first.
        String date = System.currentTimeMillis() + ".jpg";
        String fname = "Photo_" + date;
        File file2 = new File(file, fname);

        if (file2.exists()) {
            file2.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file2);
            // Quality 100 is the highest JPEG setting. The stream is flushed and closed only after
            // the share screen has been started.
            boolean success = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // This broadcast is sent whether or not compression succeeded.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file2)));
            if (success) {
                Intent i = new Intent(PM_SaveImage.this, PM_Share_Image.class);
                i.putExtra("filepath", file2.getAbsolutePath());
                startActivity(i);
                Toast.makeText(PM_SaveImage.this, getResources().getString(R.string.save_into) + file.getAbsolutePath(), 100).show();
            }
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(PM_SaveImage.this, "error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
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
