/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. Used only
 * by the tests and the start: it answers MediaStore.Images queries for the external and internal
 * stores from the image files found under external storage when the query is made.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String store : new String[]{"external", "internal"}) {
            db.execSQL("CREATE TABLE " + store + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, date_modified INTEGER)");
        }
        return true;
    }

    // content://media/<store>/images/media: the internal store holds no pictures here.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String store = uri.getPathSegments().get(0);
        db.delete(store, null, null);
        if (store.equals("external")) {
            addImages(Environment.getExternalStorageDirectory());
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(store);
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void addImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                addImages(f);
            } else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
                ContentValues row = new ContentValues();
                row.put("_data", f.getAbsolutePath());
                row.put("bucket_display_name", dir.getName());
                row.put("date_modified", f.lastModified() / 1000);
                db.insert("external", null, row);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
