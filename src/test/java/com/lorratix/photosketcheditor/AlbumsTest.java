/*
 * Drives the album flow under Robolectric: from the home screen's sketch tile to the album list,
 * into one album, and on to the sketch screen with PM_Util.galleryBmp set. It also checks
 * PM_AdjustBitmap directly and how the album list reacts to storage permission and to repeated
 * resumes. setUp writes three small JPEGs into two folders on external storage, so the list should
 * show exactly the Trips and Pets albums. The helpers sketch, titles and tap open the list, read
 * its tile titles and click a tile by position.
 */
package com.lorratix.photosketcheditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    File turned;

    @Before
    public void setUp() throws IOException {
        Screens.reset();
        File root = Environment.getExternalStorageDirectory();
        turned = Screens.jpeg(new File(root, "Trips/turned.jpg"), Screens.quarters(40, 20));
        ExifInterface exif = new ExifInterface(turned.getPath());
        // EXIF orientation 6 is ORIENTATION_ROTATE_90, so this 40x20 picture should come out
        // 20x40.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Trips ends up with two pictures and Pets with one.
        Screens.jpeg(new File(root, "Trips/plain.jpg"), Screens.quarters(10, 10));
        Screens.jpeg(new File(root, "Pets/cat.jpg"), Screens.quarters(10, 10));
    }

    @Test
    public void albumsShowOneTilePerFolderAndATapOpensThatAlbum() throws Exception {
        Activity albums = Screens.follow(sketch());
        // Sorted, because the order of the tiles is not what is checked.
        assertEquals(Arrays.asList("Pets", "Trips"), titles(albums).stream().sorted().collect(Collectors.toList()));
        tap(albums, titles(albums).indexOf("Pets"));
        Intent album = shadowOf(albums).getNextStartedActivity();
        assertEquals(PM_AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Pets", album.getStringExtra("name"));
    }

    @Test
    public void aTurnedPictureIsHandedOnUprightToTheSketchScreen() throws Exception {
        Activity albums = Screens.follow(sketch());
        tap(albums, titles(albums).indexOf("Trips"));
        PM_AlbumActivity album = (PM_AlbumActivity) Screens.follow(albums);
        GridView grid = album.findViewById(R.id.galleryGridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertNotNull(Screens.picture(album, ((SingleAlbumViewHolder) grid.getChildAt(0).getTag()).galleryImage));
        // The list order of the two Trips pictures is not fixed, so the turned one's position is
        // looked up by its path.
        int at = album.imageList.get(0).get("path").equals(turned.getPath()) ? 0 : 1;
        tap(album, at);
        // After the 90 degree turn, width and height are swapped and the corner colours have moved
        // round, unlike the 40x20 source.
        assertEquals("BRWG 20x40", Screens.corners(PM_Util.galleryBmp));
        assertEquals(PM_SketchEffects.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertTrue(album.isFinishing());
    }

    @Test
    public void aLargePhotoIsHandedOnAtAFractionThatStillCoversTheScreen() throws Exception {
        Bitmap large = Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888);
        large.eraseColor(0xFF336699);
        Screens.jpeg(new File(Environment.getExternalStorageDirectory(), "Large/large.jpg"), large);
        Activity albums = Screens.follow(sketch());
        tap(albums, titles(albums).indexOf("Large"));
        Activity album = Screens.follow(albums);
        tap(album, 0);
        // The longer screen side is the smallest width accepted, and the check that width equals
        // twice the height shows the 2:1 shape survives the reduction.
        int side = Math.max(album.getResources().getDisplayMetrics().widthPixels, album.getResources().getDisplayMetrics().heightPixels);
        assertTrue(PM_Util.galleryBmp.getWidth() < 2400 && PM_Util.galleryBmp.getWidth() >= side);
        assertEquals(2 * PM_Util.galleryBmp.getHeight(), PM_Util.galleryBmp.getWidth());
    }

    @Test
    public void eachExifTurnIsUndoneAndAPictureWithoutOneIsKept() throws IOException {
        Bitmap picture = Screens.quarters(40, 20);
        // A file that cannot be read hits the IOException path and returns the very same bitmap.
        assertSame(picture, PM_AdjustBitmap.adjustImageOrientation(new File("missing.jpg"), picture));
        assertNull(PM_AdjustBitmap.adjustImageOrientation(turned, null));
        // Orientation 1 keeps the corners as they are, 3 (180 degrees) reverses their order, and 8
        // (270 degrees) swaps width and height; picture can be reused because each turn is drawn
        // into a new bitmap.
        String[][] turns = {{"1", "RGBW 40x20"}, {"3", "WBGR 40x20"}, {"8", "GWRB 20x40"}};
        for (String[] turn : turns) {
            ExifInterface exif = new ExifInterface(turned.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, turn[0]);
            exif.saveAttributes();
            assertEquals(turn[1], Screens.corners(PM_AdjustBitmap.adjustImageOrientation(turned, picture)));
        }
    }

    @Test
    public void noAlbumsUntilStorageIsAllowedAndEachReturnListsThemOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PM_Gallery_Images> screen = Robolectric.buildActivity(PM_Gallery_Images.class,
                shadowOf(sketch()).getNextStartedActivity()).setup();
        Screens.idle();
        // With storage denied, the screen asks for it and lists no albums.
        assertNotNull(shadowOf(screen.get()).getLastRequestedPermission());
        assertEquals(0, titles(screen.get()).size());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.pause().resume();
        Screens.idle();
        assertEquals(2, titles(screen.get()).size());

        // Queued AsyncTask runs are held here instead of running, so the adapter can be checked
        // while the loads from two more resumes are still pending; running them afterwards must
        // still leave two albums, not duplicates.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        screen.pause().resume().pause().resume();
        assertEquals(2, ((GridView) screen.get().findViewById(R.id.galleryGridView)).getAdapter().getCount());
        loads.forEach(Runnable::run);
        Screens.idle();
        assertEquals(2, titles(screen.get()).size());
    }

    private Activity sketch() {
        PM_MainActivity home = Screens.open(PM_MainActivity.class);
        home.findViewById(R.id.layout_sketch).performClick();
        return home;
    }

    private static List<String> titles(Activity screen) {
        GridView grid = screen.findViewById(R.id.galleryGridView);
        // Titles come from the view holders of the grid's child views, so only tiles that exist as
        // children are counted.
        Screens.frames(screen, 1);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((AlbumViewHolder) grid.getChildAt(i).getTag()).gallery_title.getText().toString());
        }
        return titles;
    }

    private static void tap(Activity screen, int position) {
        GridView grid = screen.findViewById(R.id.galleryGridView);
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }
}
