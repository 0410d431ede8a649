/*
 * Covers saving a picture and the My Creations screens. saved() puts a 200x100 picture in
 * PM_Util.saveBitmap and presses Done on the save screen, then follows to the share screen.
 * viewer() writes three JPEGs with set modification times into the app folder and opens the list,
 * then taps one entry to reach the single-picture viewer. The tests check the file name and
 * format, the provider URIs handed to share, the newest-first order, the counter stepping and
 * deletion.
 */
package com.lorratix.photosketcheditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedWorksTest {
    File dir;
    /**
     * Filled by viewer(); index i holds Photo_i.jpg.
     */
    File[] files = new File[3];

    @Before
    public void setUp() {
        Screens.reset();
        // The app folder is named after the app's name string in external storage.
        dir = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    Activity saved() throws Exception {
        PM_Util.saveBitmap = Screens.quarters(200, 100);
        PM_SaveImage save = Screens.open(PM_SaveImage.class);
        save.findViewById(R.id.img_done).performClick();
        return Screens.follow(save);
    }

    @Test
    public void doneWritesAJpegIntoTheAppFolderAndOpensTheShareScreenWithItsPath() throws Exception {
        long before = System.currentTimeMillis();
        Activity share = saved();
        File[] written = dir.listFiles();
        assertEquals(1, written.length);
        String name = written[0].getName();
        assertTrue(name, name.matches("Photo_\\d+\\.jpg"));
        // The substring drops the 6-letter "Photo_" prefix and the 4-letter ".jpg" suffix, leaving
        // the timestamp, which must fall within the test's run.
        long millis = Long.parseLong(name.substring(6, name.length() - 4));
        assertTrue(before <= millis && millis <= System.currentTimeMillis());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap jpeg = BitmapFactory.decodeFile(written[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(200, jpeg.getWidth());
        assertEquals(100, jpeg.getHeight());
        assertTrue(share instanceof PM_Share_Image);
        assertEquals(written[0].getAbsolutePath(), share.getIntent().getStringExtra("filepath"));
    }

    @Test
    public void shareSendsTheProviderUriOfTheFileAndDeleteOpensMyCreations() throws Exception {
        Activity share = saved();
        File file = new File(share.getIntent().getStringExtra("filepath"));
        share.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared stream is the provider URI whose last segment is the file name, not a file
        // path.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorratix.photosketcheditor.provider", uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());
        // Reading through the content resolver must yield the saved 200-pixel-wide picture.
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        }

        share.findViewById(R.id.img_delete).performClick();
        assertFalse(file.exists());
        assertTrue(share.isFinishing());
        assertTrue(Screens.follow(share) instanceof PM_View_Image);
        // Only one file was saved, so after the delete the list it opens is empty.
        assertTrue(PM_View_Image.arr_lst_paths.isEmpty());
    }

    PM_Item_MyWork viewer(int position) throws Exception {
        for (int i = 0; i < files.length; i++) {
            // Widths 20, 30 and 40 tell the files apart; times a minute apart make files[2] the
            // newest.
            files[i] = Screens.jpeg(new File(dir, "Photo_" + i + ".jpg"), Screens.quarters(20 + 10 * i, 20));
            files[i].setLastModified(1_500_000_000_000L + 60_000L * i);
        }
        PM_View_Image grid = Screens.open(PM_View_Image.class);
        GridView gridView = grid.findViewById(R.id.galleryGridView);
        assertEquals(3, gridView.getAdapter().getCount());
        // Binding of the last grid cell must end with a picture in its image view.
        assertNotNull(Screens.picture(grid, ((PM_View_Image.SingleAlbumViewHolder) gridView.getChildAt(2).getTag()).galleryImage));
        gridView.performItemClick(gridView.getChildAt(position), position, position);
        return (PM_Item_MyWork) Screens.follow(grid);
    }

    @Test
    public void myCreationsListsNewestFirstAndTheViewerStepsTheCounterAndTheSharedFile() throws Exception {
        PM_Item_MyWork viewer = viewer(1);
        // Newest first means the list holds files[2], files[1] and then files[0].
        assertEquals(Arrays.asList(files[2].getAbsolutePath(), files[1].getAbsolutePath(), files[0].getAbsolutePath()), PM_View_Image.arr_lst_paths);
        assertShows(viewer, "2\t-\t3", files[1]);
        viewer.findViewById(R.id.img_btn_next).performClick();
        // From position 2 of 3, the first Next reaches 3 and the second stays there.
        viewer.findViewById(R.id.img_btn_next).performClick();
        assertShows(viewer, "3\t-\t3", files[0]);
        // Three Prev presses from 3 pass 2, reach 1 and then stay at 1.
        for (int i = 0; i < 3; i++) {
            viewer.findViewById(R.id.img_btn_prev).performClick();
        }
        assertShows(viewer, "1\t-\t3", files[2]);
    }

    void assertShows(PM_Item_MyWork viewer, String counter, File file) {
        assertEquals(counter, ((TextView) viewer.findViewById(R.id.tv_number)).getText().toString());
        ImageView image = viewer.findViewById(R.id.img_selected_img);
        // The widths differ per file, so an equal width shows the right file is displayed.
        assertEquals(BitmapFactory.decodeFile(file.getPath()).getWidth(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        viewer.findViewById(R.id.img_btn_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorratix.photosketcheditor.provider", uri.getAuthority());
        assertEquals(file.getName(), uri.getLastPathSegment());
    }

    @Test
    public void deleteRemovesTheShownFileAfterYesNotAfterNo() throws Exception {
        PM_Item_MyWork viewer = viewer(0);
        viewer.findViewById(R.id.img_btn_next).performClick();
        viewer.findViewById(R.id.img_btn_delete).performClick();
        // No closes the dialog without deleting anything or leaving the viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_btn_no).performClick();
        assertTrue(files[1].exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        viewer.findViewById(R.id.img_btn_delete).performClick();
        // Yes deletes the shown file (files[1], one step after the newest), finishes the viewer
        // and reopens the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_btn_yes).performClick();
        assertFalse(files[1].exists());
        assertTrue(files[0].exists() && files[2].exists());
        assertTrue(viewer.isFinishing());
        Screens.follow(viewer);
        assertEquals(Arrays.asList(files[2].getAbsolutePath(), files[0].getAbsolutePath()), PM_View_Image.arr_lst_paths);
    }
}
