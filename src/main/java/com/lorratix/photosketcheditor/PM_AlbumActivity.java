/*
 * Shows the images of one named album in a grid and, when one is tapped, decodes it into the
 * shared PM_Util.galleryBmp and then either hands it on or returns. onCreate reads the album name
 * from the "name" extra, sizes the grid columns and starts LoadAlbumImages. That task clears
 * imageList on the UI thread, fills it from MediaStore in the background, then installs the
 * adapter and the tap handler. Where a tapped image goes is chosen by PM_Util flags read in a
 * fixed order, and a full wake lock is held between onResume and onPause.
 */
package com.lorratix.photosketcheditor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PM_AlbumActivity extends AppCompatActivity
{
    LoadAlbumImages loadAlbumTask;
    GridView galleryGridView;
    ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
    ImageView img_back;
    String album_name="";
    PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pm_activity_album);

        // This is null if the caller gave no "name" extra; String.valueOf in the query then binds
        // the text "null".
        album_name = getIntent().getStringExtra("name");

        galleryGridView = (GridView) findViewById(R.id.galleryGridView);
        img_back = (ImageView)findViewById(R.id.img_back);
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // densityDpi over 160 gives pixels per dp: at 480 dpi that is 3, so a 960-pixel-wide
        // screen is 320 dp.
        float pixelsPerDp = getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f;
        float dpWidth = dm.widthPixels / pixelsPerDp;
        // Only screens narrower than 360 dp get a computed column width; wider ones keep the
        // layout's own. At 320 dp, 17 dp is taken off and the rest halved, giving 151.5 dp per
        // column, which is converted to pixels and rounded.
        if (dpWidth < 360) 
        {
            float availableWidth = dpWidth - 17;
            float columnWidth = availableWidth / 2;
            float columnWidthPx = PM_Function.convertDpToPixel(columnWidth, getApplicationContext());
            galleryGridView.setColumnWidth(Math.round(columnWidthPx));
        }

        loadAlbumTask = new LoadAlbumImages();
        loadAlbumTask.execute();

        img_back.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        // Acquired here and released in onPause, so the screen stays fully on only while this
        // activity is in front; the two calls must stay paired.
        wakeLock.acquire();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 is the editor started for a tapped image when PM_Util.fromGallery is set. Its
        // success is passed back to whoever opened this album, and the album closes.
        if (requestCode==4 && resultCode==RESULT_OK )
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
        finish();
    }

    class LoadAlbumImages extends AsyncTask<String, Void, String> 
    {
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            // Runs on the UI thread before the background query, so a rerun of the task does not
            // append to old rows.
            imageList.clear();
        }

        @Override
        protected String doInBackground(String... strings) 
        {
            final Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final Uri internal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            final String[] projection = {MediaStore.Images.ImageColumns.DATA ,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED};
            // album name is bound as an argument rather than concatenated into the query
            final String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" = ?";
            final String[] selectionArgs = {String.valueOf(album_name)};
            // The external and internal image stores are queried with the same columns and filter,
            // and MergeCursor walks the first and then the second as one cursor.
            final Cursor cursor = getContentResolver().query(external, projection, selection , selectionArgs,  null);
            final Cursor cursorInternal = getContentResolver().query(internal, projection, selection , selectionArgs,  null);
            Cursor mergeCursor = new MergeCursor(new Cursor[]{cursor,cursorInternal});
            while (mergeCursor.moveToNext())
            {
                final String path = mergeCursor.getString(mergeCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                // This local shadows the album_name field; each row keeps the bucket name that the
                // store reports.
                final String album_name = mergeCursor.getString(mergeCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                final String date = mergeCursor.getString(mergeCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                imageList.add(PM_Function.albumRow(album_name,path,date, null));
            }
            // The queries pass no sort order, so the list ends up in the reverse of the order the
            // two stores returned.
            Collections.reverse(imageList);
            // Closing the MergeCursor also closes both underlying cursors.
            mergeCursor.close();
            return "";
        }

        @Override
        protected void onPostExecute(String result) 
        {
            SingleAlbumAdapter adapter = new SingleAlbumAdapter(PM_AlbumActivity.this,imageList);
            galleryGridView.setAdapter(adapter);

            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    String str_imgpath = imageList.get(position).get("path");
                    // Reads the size first, then decodes at the smallest power-of-two fraction
                    // that still covers the screen's longer side, so a large camera photo neither
                    // runs out of memory nor stalls the screen.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    options.inSampleSize = 1;
                    BitmapFactory.decodeFile(str_imgpath, options);
                    int side = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                    // For an 8000 x 6000 photo and a 2280-pixel longer screen side, 8000 / 2 =
                    // 4000 still covers 2280, so the sample becomes 2. Then 8000 / 4 = 2000 falls
                    // short, and the loop stops and decodes at 4000 x 3000.
                    while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= side)
                    {
                        options.inSampleSize *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(str_imgpath, options);
                    // The file and the decoded bitmap go to
                    // PM_AdjustBitmap.adjustImageOrientation, and the result is stored in
                    // PM_Util.galleryBmp; a null result ends the tap with nothing else done.
                    PM_Util.galleryBmp = PM_AdjustBitmap.adjustImageOrientation(new File(str_imgpath), bitmap);
                    if(PM_Util.galleryBmp!=null)
                    {
                        // Flags are tested in this order and the first one set wins. fromGallery
                        // opens PM_Util.crnt_activity's class for result 4, and check opens it as
                        // a plain start and closes the album. GalleryBG, isPhotoSticker and the
                        // fallback all just return RESULT_OK, leaving the bitmap in
                        // PM_Util.galleryBmp.
                        if(PM_Util.fromGallery)
                        {
                            Intent intent = new Intent(PM_AlbumActivity.this,PM_Util.crnt_activity.getClass());
                            startActivityForResult(intent, 4);
                        }
                        else if(PM_Util.GalleryBG)
                        {
                            setResult(RESULT_OK);
                            finish();
                        }
                        else if(PM_Util.isPhotoSticker)
                        {
                            setResult(RESULT_OK);
                            finish();
                        }
                        else if(PM_Util.check)
                        {
                            Intent intent = new Intent(PM_AlbumActivity.this,PM_Util.crnt_activity.getClass());
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            });
        }
    }
}
