/*
 * Shows the device's image albums as a grid and hands the chosen album to PM_AlbumActivity. Each
 * onResume checks the storage permissions. If they are held it starts a LoadAlbum task, which
 * reads one row per album from MediaStore off the UI thread and fills the grid; otherwise it asks
 * for them. PM_Util flags decide which request code the album screen is started with, and
 * onActivityResult passes a RESULT_OK from that screen on to this one's caller. The back button
 * and the system back key follow the same exit rules, and a screen-bright wake lock is held
 * between onResume and onPause.
 */
package com.lorratix.photosketcheditor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PM_Gallery_Images extends AppCompatActivity {
    GridView galleryGridView;
    ImageView img_back;
    PowerManager.WakeLock wl;
    LoadAlbum loadAlbumTask;
    /**
     * Each finished LoadAlbum replaces this list rather than adding to it, so it always matches
     * the grid's adapter.
     */
    ArrayList<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static int MY_REQUEST_CODE = 123;
    static final int REQUEST_PERMISSION_KEY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_gallery);

        galleryGridView = (GridView) findViewById(R.id.galleryGridView);
        img_back = (ImageView) findViewById(R.id.img_back);
        // Asks for write permission early on API 23 and up; the album load itself waits for
        // onResume.
        turnPermiss();
        PowerManager pm = (PowerManager) getSystemService(Activity.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DoNotDimScreen");
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        float dpi = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        // Converts to dp with 160 dpi as the base, e.g. 480 px at 240 dpi gives 320 dp.
        float screenWidthInDP = screenWidth / (dpi / 160f);
        // Only screens narrower than 360 dp get a computed column width; wider ones keep the
        // layout's. At 320 dp, removing 17 dp of padding leaves 303 dp, split into two columns of
        // 151.5 dp before converting back to pixels.
        if (screenWidthInDP < 360) {
            float availableSpace = screenWidthInDP;
            float gridViewPadding = 17f;
            float availableWidth = availableSpace - (gridViewPadding * 1);
            float columnWidth = availableWidth / 2;
            int px = Math.round(PM_Function.convertDpToPixel(columnWidth, getApplicationContext()));
            galleryGridView.setColumnWidth(px);
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened for a result in the gallery flow, so it only cancels. When check is set,
                // PM_MainActivity is started as a fresh task instead, clearing whatever sat below
                // it.
                if (PM_Util.fromGallery) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    if (PM_Util.check) {
                        Intent in = new Intent(PM_Gallery_Images.this, PM_MainActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(in);
                        finish();
                    } else {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3 to 6 are the ones the grid's click handler uses. When the album screen reports
        // RESULT_OK this screen closes too and passes RESULT_OK on; any other result leaves it
        // open for another pick.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();

            }
        }
    }

    public void turnPermiss() {
        // Only API 23 and up has runtime permissions, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission(PERMISSIONS, PM_Gallery_Images.this) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(PERMISSIONS, REQUEST_PERMISSION_KEY);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAlbumTask = new LoadAlbum();
                loadAlbumTask.execute();
            }
        }
    }

    /**
     * ContextCompat returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for each name, so the
     * sum is 0 only when every permission is held; with two names and one missing it is -1.
     */
    public static int checkPermission(String[] Permissions, Context mContext) {
        int result = 0;
        for (String Permission : Permissions) {
            result += ContextCompat.checkSelfPermission(mContext, Permission);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        wl.acquire();

        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Runs on every resume, so the grid reloads each time the user comes back; without both
        // permissions the system dialog is shown instead.
        if (PM_Function.hasPermissions(this, permissions)) {
            loadAlbumTask = new LoadAlbum();
            loadAlbumTask.execute();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_KEY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock taken in onResume, keeping the two calls paired.
        wl.release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit rules as the back button: cancel when fromGallery is set or check is clear,
        // otherwise restart PM_MainActivity as a new task.
        if (PM_Util.fromGallery) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            if (PM_Util.check) {
                Intent in = new Intent(PM_Gallery_Images.this, PM_MainActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Loads albums off the UI thread: onPreExecute makes a fresh list, doInBackground fills it
     * from MediaStore, and onPostExecute installs it in the grid.
     */
    class LoadAlbum extends AsyncTask<String, Void, String> {
        // The list this load fills, a new one each time: the list the grid shows is never changed
        // under it, and two loads never add to the same list.
        ArrayList<HashMap<String, String>> albumList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            albumList = new ArrayList<HashMap<String, String>>();
        }

        protected String doInBackground(String... args) {
            Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri internal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            // A sample image path, the bucket name and the modified time are the only columns read
            // for each album.
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};

            // One row per album: the selection closes the WHERE clause and groups by bucket
            final String condition = "_data IS NOT NULL) GROUP BY (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
            Cursor cursor = PM_Gallery_Images.this.getContentResolver().query(external, projection, condition, null, null);
            Cursor cursorInternal = PM_Gallery_Images.this.getContentResolver().query(internal, projection, condition, null, null);

            Cursor[] cursors = {cursor, cursorInternal};
            // External storage rows come before internal ones, so their albums lead the grid.
            Cursor mergeCursor = new MergeCursor(cursors);

            // Each album row also costs a PM_Function.getCount call here, on the background
            // thread, for its photo count.
            while (mergeCursor.moveToNext()) {
                String path = mergeCursor.getString(mergeCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                String album = mergeCursor.getString(mergeCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // The tile shows the bucket row's DATE_MODIFIED value. The image count comes from
                // getCount.
                String date = mergeCursor.getString(mergeCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String photoCount = PM_Function.getCount(getApplicationContext(), album);
                albumList.add(PM_Function.albumRow(album, path, date, photoCount));
            }
            // Closing the merge cursor also closes both source cursors.
            mergeCursor.close();
            // onPostExecute does not read this return value.
            return "";
        }

        protected void onPostExecute(String args) {
            // onPostExecute runs on the UI thread, so the list is handed over and the adapter and
            // click listener are attached here.
            PM_Gallery_Images.this.albumList = albumList;
            AlbumAdapter adapter = new AlbumAdapter(PM_Gallery_Images.this, albumList);
            galleryGridView.setAdapter(adapter);

            // The listener reads from this task's list, the same list the adapter shows, so a
            // position maps to the tile that was tapped.
            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The first flag set, in the order fromGallery, GalleryBG, isPhotoSticker,
                    // picks request code 3, 4 or 5. If none is set and check is set, the album
                    // opens with no result expected; otherwise code 6 is used. onActivityResult
                    // handles every one of these codes the same way.
                    if (PM_Util.fromGallery) {
                        Intent intent = new Intent(PM_Gallery_Images.this, PM_AlbumActivity.class);
                        intent.putExtra("name", albumList.get(position).get("album_name"));
                        startActivityForResult(intent, 3);
                    } else {
                        if (PM_Util.GalleryBG) {
                            Intent intent = new Intent(PM_Gallery_Images.this, PM_AlbumActivity.class);
                            intent.putExtra("name", albumList.get(position).get("album_name"));
                            startActivityForResult(intent, 4);
                        } else {
                            if (PM_Util.isPhotoSticker) {
                                Intent intent = new Intent(PM_Gallery_Images.this, PM_AlbumActivity.class);
                                intent.putExtra("name", albumList.get(position).get("album_name"));
                                startActivityForResult(intent, 5);
                            } else {
                                if (PM_Util.check) {
                                    Intent intent = new Intent(PM_Gallery_Images.this, PM_AlbumActivity.class);
                                    intent.putExtra("name", albumList.get(position).get("album_name"));
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(PM_Gallery_Images.this, PM_AlbumActivity.class);
                                    intent.putExtra("name", albumList.get(position).get("album_name"));
                                    startActivityForResult(intent, 6);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
