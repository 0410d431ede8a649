/*
 * Shows a saved image from the path in the filepath extra and offers to share or delete it. The
 * share URI is built once in onCreate: a FileProvider content URI under the package name plus
 * .provider on API 23 and up, and a file URI below that. Deleting or going back returns to
 * PM_View_Image, and going back also clears the task.
 */
package com.lorratix.photosketcheditor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class PM_Share_Image extends AppCompatActivity {

    ImageView img_back, img_main, img_share, img_delete;
    File f;
    String path;
    Bundle b;
    PowerManager.WakeLock wl;
    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_share_image);

        final PowerManager pm = (PowerManager) PM_Share_Image.this.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        img_back = (ImageView) findViewById(R.id.img_back);
        img_main = (ImageView) findViewById(R.id.img_main);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_delete = (ImageView) findViewById(R.id.img_delete);

        // f and the preview are set only when the intent carries extras; the URI code below uses f
        // in either case.
        b = getIntent().getExtras();
        Bitmap bmp = null;
        if (b != null) {
            path = b.getString("filepath");
            f = new File(path);
            bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
            img_main.setImageBitmap(bmp);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The authority must match a FileProvider declared for this package name plus
            // .provider, and the file must lie under one of that provider's configured paths.
            uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", f);
        } else {
            uri = Uri.fromFile(f);
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when the file still exists and delete succeeds does the screen show a toast
                // and move to PM_View_Image; otherwise the tap does nothing.
                if (f.exists()) {
                    if (f.delete()) {
                        Toast.makeText(PM_Share_Image.this, getResources().getString(R.string.delete), 100).show();
                        Intent i = new Intent(PM_Share_Image.this, PM_View_Image.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        });
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (f != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clearing the task leaves a fresh PM_View_Image as the only activity, so every screen
        // below it is dropped.
        Intent i = new Intent(PM_Share_Image.this, PM_View_Image.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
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
