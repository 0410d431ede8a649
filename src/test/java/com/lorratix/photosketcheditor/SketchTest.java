/*
 * Checks the sketch flow end to end: a photo on external storage is picked through the album list
 * and album grid, becomes a sketch, and two taps on done first show the finished sketch after its
 * animation and then pass it to the blend editor as its only layer.
 */
package com.lorratix.photosketcheditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SketchTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void pickedPhotoIsDrawnAsASketchAndDoneOpensTheBlendEditor() throws Exception {
        // A white 160x120 photo with a mid grey block from (40,30) to (120,90), so the block's
        // border holds the only edges.
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Canvas c = new Canvas(photo);
        c.clipRect(40, 30, 120, 90);
        c.drawColor(0xFF808080);
        Screens.jpeg(new File(Environment.getExternalStorageDirectory(), "Pics/a.jpg"), photo);

        PM_MainActivity home = Screens.open(PM_MainActivity.class);
        home.findViewById(R.id.layout_sketch).performClick();
        PM_Gallery_Images albums = (PM_Gallery_Images) Screens.follow(home);
        ((GridView) albums.findViewById(R.id.galleryGridView)).performItemClick(null, 0, 0);
        PM_AlbumActivity album = (PM_AlbumActivity) Screens.follow(albums);
        ((GridView) album.findViewById(R.id.galleryGridView)).performItemClick(null, 0, 0);
        PM_SketchEffects sketch = (PM_SketchEffects) Screens.follow(album);

        Bitmap s = PM_SketchEffects.bmp_Final;
        // The sketch is twice the photo's size, so photo point (x,y) becomes sketch point (2x,2y).
        assertEquals(320, s.getWidth());
        assertEquals(240, s.getHeight());
        // Flat areas come out light: (10,10) is white background, and (160,120) is photo (80,60),
        // inside the flat grey block.
        assertTrue(grey(s, 10, 10) > 245 && grey(s, 160, 120) > 245);
        // Edges come out dark: (82,120) is photo (41,60), beside the left border at x 40, and
        // (160,62) is photo (80,31), beside the top border at y 30.
        assertTrue(grey(s, 82, 120) < 200 && grey(s, 160, 62) < 200);

        ImageView main = sketch.findViewById(R.id.img_main);
        sketch.findViewById(R.id.img_done).performClick();
        assertNull(shadowOf(sketch).getNextStartedActivity());
        assertEquals(View.INVISIBLE, main.getVisibility());
        // 400 frames at 50 ms are 20 s of animation, which is not enough to finish; 500 more bring
        // the total to 45 s.
        Screens.frames(sketch, 400);
        assertFalse(PM_SketchEffects.sketchDone);
        Screens.frames(sketch, 500);
        assertTrue(PM_SketchEffects.sketchDone);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertSame(s, ((BitmapDrawable) main.getDrawable()).getBitmap());

        sketch.findViewById(R.id.img_done).performClick();
        assertTrue(sketch.isFinishing());
        assertTrue(Screens.follow(sketch) instanceof PM_Photo_Blend);
        assertEquals(1, PM_Photo_Blend.mViews.size());
        Bitmap layer = PM_Util.dynamicImg[0];
        // The layer's size may differ from the sketch's, so the sketch is scaled to the layer
        // before the pixels are compared.
        assertTrue(Bitmap.createScaledBitmap(s, layer.getWidth(), layer.getHeight(), true).sameAs(layer));
    }

    /**
     * Uses only the red channel as the grey level.
     */
    private static int grey(Bitmap b, int x, int y) {
        return Color.red(b.getPixel(x, y));
    }
}
