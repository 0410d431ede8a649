/*
 * Lists every entry in the app-named folder on external storage, newest first, and shows each as a
 * grid thumbnail loaded by Glide. The loadCreation task fills the static arr_lst_paths off the
 * main thread behind a progress dialog, then builds the adapter over that same list. Tapping a
 * cell opens PM_Item_MyWork with the position and path and closes this screen. Going back returns
 * to PM_MainActivity with the task cleared.
 */
package com.lorratix.photosketcheditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class PM_View_Image extends AppCompatActivity {

    ImageView img_back;
    GridView galleryGridView;
    PowerManager.WakeLock wl;
    String folder;
    public static File[] arr_files;
    /**
     * Static and shared: it is cleared and refilled on each load, and it is indexed by grid
     * position both in the click handler and in the adapter.
     */
    public static ArrayList<String> arr_lst_paths = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_view_image);

        final PowerManager pm = (PowerManager) PM_View_Image.this.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        galleryGridView = (GridView) findViewById(R.id.galleryGridView);
        img_back = (ImageView) findViewById(R.id.img_back);

        // Screen width in dp; narrow screens get a column width of half the screen
        float dpWidth = getResources().getDisplayMetrics().widthPixels / (PM_View_Image.this.getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f);
        // Example: 480 px at 240 dpi is 320 dp, so the column is (320 - 17) / 2 = 151.5 dp before
        // it is passed through PM_Function.convertDpToPixel and rounded. Screens of 360 dp or more
        // keep the layout's own column width.
        if (dpWidth < 360f) {
            float columnWidth = (dpWidth - 17f) / 2f;
            float columnWidthPx = PM_Function.convertDpToPixel(columnWidth, getApplicationContext());
            galleryGridView.setColumnWidth(Math.round(columnWidthPx));
        }

        folder = getResources().getString(R.string.app_name);

        new loadCreation().execute();
        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(PM_View_Image.this, PM_Item_MyWork.class);
                // The position travels as a String, and the path is taken from arr_lst_paths at that
                // index.
                in.putExtra("position", String.valueOf(position));
                in.putExtra("filepath", arr_lst_paths.get(position));
                startActivity(in);
                finish();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the dialog first, scans the folder in the background, and only then sets the adapter,
     * so the grid always reads a fully built list.
     */
    public class loadCreation extends AsyncTask<Void, Void, Void> {


        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... params) {
            getImageFromSd();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PM_View_Image.this);
            pd.setMessage("Loading Creation");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            SingleAlbumAdapter adapter = new SingleAlbumAdapter(PM_View_Image.this, arr_lst_paths);
            galleryGridView.setAdapter(adapter);
        }
    }

    /**
     * Runs on the worker thread. The list is cleared first, so a missing folder leaves it empty
     * and the grid shows no cells.
     */
    private void getImageFromSd() {

        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        arr_lst_paths.clear();

        if (dir.isDirectory()) {
            arr_files = dir.listFiles();
            // LASTMODIFIED_REVERSE sorts newest first, so position 0 is the most recently modified
            // file.
            Arrays.sort(arr_files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (int i = 0; i < arr_files.length; i++) {
                File ff = arr_files[i];
                // Every entry that listFiles returns is added, including any subfolder or
                // non-image file.
                arr_lst_paths.add(ff.getAbsolutePath());
            }
        }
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

    @Override
    public void onBackPressed() {
        // Clearing the task leaves a fresh PM_MainActivity as the only activity.
        Intent i = new Intent(PM_View_Image.this, PM_MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        super.onBackPressed();
    }

    /**
     * Backed by the list passed in, which here is arr_lst_paths itself; getView reads that static
     * list directly.
     */
    class SingleAlbumAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<String> data;

        public SingleAlbumAdapter(Activity a, ArrayList<String> d) {

            activity = a;
            data = d;

        }

        public int getCount() {

            return data.size();

        }

        /**
         * Returns the position, not the path at that position.
         */
        public Object getItem(int position) {

            return position;

        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            SingleAlbumViewHolder holder;
            if (convertView == null) {
                holder = new SingleAlbumViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.pm_single_album_row, parent, false);


                holder.galleryImage = (ImageView) convertView.findViewById(R.id.galleryImage);
                convertView.setTag(holder);
            } else {
                holder = (SingleAlbumViewHolder) convertView.getTag();
            }
            // Gives each thumbnail view an id equal to its grid position; a recycled view gets the
            // new position each time it is reused.
            holder.galleryImage.setId(position);
            try {

                // With disk caching off, each thumbnail is decoded from its file whenever it is
                // not held in memory. Any exception here is swallowed, and the cell keeps whatever
                // image it already had.
                Glide.with(activity).load(arr_lst_paths.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.galleryImage);

            } catch (Exception e) {
            }

            return convertView;

        }

    }

    class SingleAlbumViewHolder {
        ImageView galleryImage;
    }
}
