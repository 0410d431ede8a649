package com.lorratix.photosketcheditor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

/**
 * Helpers shared by the album screens.
 */
public class PM_Function {

    // Pixels for dp at the device's density: 2 dp at 320 dpi are 4 px.
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    // True only when every one of the permissions is granted.
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // The number of images in the bucket named album, in the external and internal stores together.
    public static String getCount(Context context, String album) {
        Uri[] stores = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.INTERNAL_CONTENT_URI};
        int count = 0;
        for (Uri store : stores) {
            Cursor cursor = context.getContentResolver().query(store, new String[]{MediaStore.MediaColumns.DATA},
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{album}, null);
            if (cursor != null) {
                count += cursor.getCount();
                cursor.close();
            }
        }
        return String.valueOf(count);
    }

    // The row map the album adapters read.
    public static HashMap<String, String> albumRow(String album, String path, String timestamp, String count) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("album_name", album);
        map.put("path", path);
        map.put("date", timestamp);
        map.put("count", count);
        return map;
    }
}
