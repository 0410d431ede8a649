/*
 * Drives the blend editor through Robolectric, on a static 160x120 black sketch that setUp seeds
 * before the screen opens. The first test picks a preset background and then a colour from the
 * picker, and checks the bitmap that Done stores in PM_Util.blendFinal. The second test adds one
 * gallery photo and one camera photo as layers by following the gallery and crop screens, then
 * handing their results back innermost first. It then checks the per-layer opacity and blur
 * arrays, and the drag, pinch and rotate gestures. The touch helper builds multi-pointer
 * MotionEvents for the picker and the layers.
 */
package com.lorratix.photosketcheditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pm.colorpicker.ColorPickerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlendEditorTest {
    PM_Photo_Blend blend;

    @Before
    public void setUp() {
        Screens.reset();
        // The editor keeps opacity and blur per layer in these static arrays, indexed by layer
        // position; fresh arrays keep one test from seeing another's values.
        PM_Util.opacityPos = new int[100];
        PM_Util.blurPos = new int[100];
        PM_SketchEffects.bmp_Final = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        PM_SketchEffects.bmp_Final.eraseColor(Color.BLACK);
        blend = Screens.open(PM_Photo_Blend.class);
        Screens.idle();
    }

    @Test
    public void presetAndPickedBackgroundsAndDoneCapturesTheComposition() throws Exception {
        ImageView bg = blend.findViewById(R.id.img1_main);
        blend.findViewById(R.id.img_bg).performClick();
        Screens.frames(blend, 2);
        RecyclerView presets = blend.findViewById(R.id.rcv_back);
        // The preset list holds 21 items; position 2 is expected to show bg_03, so the resource
        // order matches the list order.
        assertEquals(21, presets.getAdapter().getItemCount());
        presets.findViewHolderForAdapterPosition(2).itemView.performClick();
        Bitmap art = BitmapFactory.decodeResource(blend.getResources(), R.drawable.bg_03);
        Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        // The art is scaled to fit the view, so the check samples a flat area of the art against
        // the centre of the shown bitmap rather than matching coordinates.
        assertEquals(art.getPixel(5, 5), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        blend.findViewById(R.id.img_colorpicker).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Screens.idle();
        ColorPickerView picker = (ColorPickerView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // A press and release at the right edge, half way down, is expected to select pure red,
        // which OK then applies as the background colour.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, picker.getHeight() / 2);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() - 1, picker.getHeight() / 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(Color.RED, picker.getSelectedColor());
        assertEquals(Color.RED, ((ColorDrawable) bg.getBackground()).getColor());

        View back = blend.findViewById(R.id.layout_back);
        // Two frames give layout_back a measured size before Done captures it.
        Screens.frames(blend, 2);
        blend.findViewById(R.id.img_done).performClick();
        assertTrue(Screens.follow(blend) instanceof PM_Blend_Final);
        Bitmap done = PM_Util.blendFinal;
        // The composition is captured at the size of layout_back, not at the sketch's 160x120.
        assertEquals(back.getWidth(), done.getWidth());
        assertEquals(back.getHeight(), done.getHeight());
        // Near the bottom-left corner only the red background shows.
        assertEquals(Color.RED, done.getPixel(5, done.getHeight() - 5));
        int mid = done.getPixel(160, 120);
        // The middle mixes the black sketch with the red background, so red falls strictly between
        // the extremes and green stays 0.
        assertTrue(Color.red(mid) > 60 && Color.red(mid) < 200 && Color.green(mid) == 0);
    }

    @Test
    public void photoLayersFromGalleryAndCameraAreSelectedAdjustedAndDragged() throws Exception {
        Bitmap blue = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        Screens.jpeg(new File(Environment.getExternalStorageDirectory(), "Pics/a.jpg"), blue);
        ImageView sketch = (ImageView) PM_Photo_Blend.mViews.get(0);
        // The fitted width is kept so the tap below can be shown to select the sketch without
        // rescaling it.
        int fitted = ((BitmapDrawable) sketch.getDrawable()).getBitmap().getWidth();
        touch(sketch, MotionEvent.ACTION_DOWN, 10, 10);
        touch(sketch, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(fitted, ((BitmapDrawable) sketch.getDrawable()).getBitmap().getWidth());
        ((SeekBar) blend.findViewById(R.id.adjust1)).setProgress(40);
        // The opacity bar was set to 40 just above while the sketch was the selected layer; this
        // is checked after both photos are added.
        blend.findViewById(R.id.img_take_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_gallery).performClick();
        // Each intent is peeked before follow so handBack can later return a result for it.
        Intent toAlbums = shadowOf(blend).peekNextStartedActivity();
        Activity albums = Screens.follow(blend);
        ((GridView) albums.findViewById(R.id.galleryGridView)).performItemClick(null, 0, 0);
        Intent toAlbum = shadowOf(albums).peekNextStartedActivity();
        Activity album = Screens.follow(albums);
        ((GridView) album.findViewById(R.id.galleryGridView)).performItemClick(null, 0, 0);
        Intent toCrop = shadowOf(album).peekNextStartedActivity();
        Activity crop = Screens.follow(album);
        crop.findViewById(R.id.img_crop_done).performClick();
        // Results go back innermost first: crop to album, album to albums, albums to blend.
        Screens.handBack(crop, album, toCrop);
        Screens.handBack(album, albums, toAlbum);
        Screens.handBack(albums, blend, toAlbums);

        blend.findViewById(R.id.img_take_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_camera).performClick();
        IntentForResult camera = shadowOf(blend).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write through the app's content provider to temp_200.jpg in
        // external storage.
        assertEquals("content://com.lorratix.photosketcheditor.provider/external/temp_200.jpg",
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The test writes the file the camera would have saved, then delivers RESULT_OK, which
        // opens the crop screen.
        Screens.jpeg(new File(Environment.getExternalStorageDirectory(), "temp_200.jpg"), Screens.quarters(640, 480));
        shadowOf(blend).receiveResult(camera.intent, Activity.RESULT_OK, null);
        toCrop = shadowOf(blend).peekNextStartedActivity();
        crop = Screens.follow(blend);
        crop.findViewById(R.id.img_crop_horizontal).performClick();
        // Crop shows the 640x480 photo halved to 320x240; the horizontal button swaps the top and
        // bottom corner pairs, and the vertical button then swaps left and right.
        assertEquals("BWRG 320x240", Screens.corners(PM_Crop.cropBmp));
        crop.findViewById(R.id.img_crop_vertical).performClick();
        assertEquals("WBGR 320x240", Screens.corners(PM_Crop.cropBmp));
        crop.findViewById(R.id.img_crop_done).performClick();
        Screens.handBack(crop, blend, toCrop);
        assertFalse(PM_Util.fromCamera);

        // Three layers: the sketch, the gallery photo and the camera photo.
        assertEquals(3, PM_Photo_Blend.mViews.size());
        assertEquals(0.4f, sketch.getAlpha(), 0.001f);
        assertEquals(40, PM_Util.opacityPos[0]);
        // The sketch's blur was never touched, so it keeps the editor's starting value of 50.
        assertEquals(50, PM_Util.blurPos[0]);
        // Layer 1 is the all-blue gallery photo; layer 2 keeps the corners that the crop screen
        // left.
        assertTrue(Screens.corners(PM_Util.dynamicImg[1]).startsWith("BBBB"));
        assertTrue(Screens.corners(PM_Util.dynamicImg[2]).startsWith("WBGR"));
        ImageView layer = (ImageView) PM_Photo_Blend.mViews.get(1);
        assertSame(blend.findViewById(R.id.layout_back), layer.getParent());

        // A touch on a layer makes it the selected one, so the bars below act on index 1.
        touch(layer, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(1, PM_Photo_Blend.pos);
        ((SeekBar) blend.findViewById(R.id.adjust1)).setProgress(30);
        assertEquals(0.3f, layer.getAlpha(), 0.001f);
        assertEquals(30, PM_Util.opacityPos[1]);
        // Layer 2 keeps full alpha, which shows the opacity bar changed only the selected layer.
        assertEquals(1f, PM_Photo_Blend.mViews.get(2).getAlpha(), 0.001f);
        Bitmap before = ((BitmapDrawable) layer.getDrawable()).getBitmap();
        ((SeekBar) blend.findViewById(R.id.adjust2)).setProgress(10);
        Bitmap after = ((BitmapDrawable) layer.getDrawable()).getBitmap();
        assertEquals(10, PM_Util.blurPos[1]);
        int h = after.getHeight() / 2;
        // Lowering blur from 50 to 10 leaves the pixel at x=12 on the middle row at least 50 alpha
        // steps more opaque.
        assertTrue(Color.alpha(after.getPixel(12, h)) > Color.alpha(before.getPixel(12, h)) + 50);

        touch(layer, MotionEvent.ACTION_MOVE, 30, 25);
        touch(layer, MotionEvent.ACTION_UP, 30, 25);
        // Moving from (10, 10) to (30, 25) shifts the layer by (20, 15).
        assertEquals(20f, layer.getTranslationX(), 0.001f);
        assertEquals(15f, layer.getTranslationY(), 0.001f);

        // Two fingers 20 px apart side by side end 40 px apart one above the other.
        touch(layer, MotionEvent.ACTION_DOWN, 0, 0);
        // Pointer index 1 is encoded into the action bits, so this is the second finger going down
        // at (20, 0).
        touch(layer, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 20, 0);
        touch(layer, MotionEvent.ACTION_MOVE, 0, 0, 0, 40);
        // The finger gap grows from 20 to 40 px, giving scale 2; the line between the fingers
        // turns from horizontal to vertical, giving 90 degrees.
        assertEquals(2f, layer.getScaleX(), 0.001f);
        assertEquals(90f, layer.getRotation(), 0.001f);
    }

    /** Dispatches a touch with one finger at each (x, y) pair. */
    private static void touch(View v, int action, float... xy) {
        // xy holds x, y pairs, so its length halved is the pointer count; a trailing odd value is
        // dropped.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, with pressure and size 1; the pointers carry ids 0 to n-1 in
        // argument order.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
