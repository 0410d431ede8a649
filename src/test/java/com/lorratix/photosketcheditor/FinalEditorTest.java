/*
 * Exercises the final editor and each tool screen it launches for a result: effects, orientation,
 * crop and overlay. finalEditor seeds PM_Photo_Blend.final_blend and opens the editor. tool clicks
 * a button, keeps the started intent in asked and opens it, so that Screens.handBack can return
 * that screen's result to the editor. The tests then compare the bitmap shown in img_main with
 * PM_Util.blendFinal and the tool's own static. The first test arrives from the blend editor
 * instead and moves the adjustment bars.
 */
package com.lorratix.photosketcheditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pm.Blur.PM_BlurBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinalEditorTest {
    PM_Blend_Final fin;
    ImageView main;
    /**
     * Holds the last tool intent for handBack or for reopening the same screen.
     */
    Intent asked;

    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void barsPreviewTheBlendEditorsPicture() throws Exception {
        // The blend editor reads this static as its sketch, so it becomes the picture that Done
        // passes on.
        PM_SketchEffects.bmp_Final = Screens.quarters(200, 100);
        PM_Photo_Blend blend = Screens.open(PM_Photo_Blend.class);
        Screens.idle();
        blend.findViewById(R.id.img_done).performClick();
        fin = (PM_Blend_Final) Screens.follow(blend);
        main = fin.findViewById(R.id.img_main);
        Bitmap picture = PM_Util.blendFinal;
        // Done leaves one bitmap object in both statics, and the final editor shows that same
        // object.
        assertSame(PM_Photo_Blend.final_blend, picture);
        assertSame(picture, shown(main));
        assertFalse(grey(picture));

        // Saturation 0 turns every pixel grey; the later contrast and sharpness moves must each
        // change the picture again.
        bar(R.id.seekbar_saturation, 0);
        assertTrue(grey(shown(main)));
        bar(R.id.seekbar_contrast, 40);
        Bitmap contrast = shown(main);
        assertFalse(grey(contrast));
        assertFalse(contrast.sameAs(picture));
        bar(R.id.seekbar_sharpness, 40);
        assertFalse(shown(main).sameAs(picture));
        assertFalse(shown(main).sameAs(contrast));

        // The brightness extremes are read from the drawn view, since the result is checked in
        // what the view paints.
        bar(R.id.seekbar_brightness, 200);
        assertEquals(Color.WHITE, drawn(main));
        bar(R.id.seekbar_brightness, 0);
        assertEquals(Color.BLACK, drawn(main));
    }

    @Test
    public void effectsListEveryFilterAndDoneHandsTheChosenOneBack() throws Exception {
        finalEditor();
        Activity fx = tool(R.id.img_effect);
        RecyclerView rcv = fx.findViewById(R.id.rcv_effect);
        PM_GPUImageFilterTools.FilterType[] types = PM_GPUImageFilterTools.FilterType.values();
        assertEquals(types.length, rcv.getAdapter().getItemCount());
        ImageView preview = fx.findViewById(R.id.img_effects);
        Bitmap picture = PM_Util.blendFinal;
        fx.findViewById(R.id.img_done).performClick();
        // Done before any filter is chosen leaves the effects screen open.
        assertFalse(fx.isFinishing());

        List<Bitmap> seen = new ArrayList<>();
        // Each filter's preview must differ from the source and from every earlier preview.
        for (int i = 0; i < types.length; i++) {
            row(fx, rcv, i).performClick();
            Bitmap effect = shown(preview);
            assertFalse(types[i].name(), effect.sameAs(picture));
            for (Bitmap other : seen) {
                assertFalse(types[i].name(), effect.sameAs(other));
            }
            seen.add(effect);
        }
        assertTrue(grey(seen.get(PM_GPUImageFilterTools.FilterType.GRAYSCALE.ordinal())));

        row(fx, rcv, PM_GPUImageFilterTools.FilterType.INVERT.ordinal()).performClick();
        fx.findViewById(R.id.img_done).performClick();
        Screens.handBack(fx, fin, asked);
        Bitmap inverted = shown(main);
        assertSame(PM_Util.blendFinal, inverted);
        // Inverting turns the red top-left quarter into cyan; (80, 40) lies inside that quarter of
        // the 320x160 picture.
        assertEquals(Color.CYAN, inverted.getPixel(80, 40));

        fx = tool(R.id.img_effect);
        row(fx, (RecyclerView) fx.findViewById(R.id.rcv_effect), 1).performClick();
        // Back after picking a filter hands nothing back, so the shown bitmap stays the inverted
        // one.
        fx.findViewById(R.id.img_back).performClick();
        Screens.handBack(fx, fin, asked);
        assertSame(inverted, shown(main));
        assertTrue(PM_Util.blendFinal.sameAs(inverted));
    }

    @Test
    public void orientationButtonsFlipAndTurn() throws Exception {
        finalEditor();
        Activity turn = tool(R.id.img_orientation);
        // The corners read top-left, top-right, bottom-left, bottom-right: the horizontal flip
        // swaps the columns, the vertical flip swaps the rows, and a left turn rotates
        // counter-clockwise and swaps width with height.
        assertEquals("RGBW 320x160", Screens.corners(PM_Util.blendFinal));
        turn.findViewById(R.id.img_horizontal_flip).performClick();
        assertEquals("GRWB 320x160", Screens.corners(PM_Util.blendFinal));
        turn.findViewById(R.id.img_vertical_flip).performClick();
        assertEquals("WBGR 320x160", Screens.corners(PM_Util.blendFinal));
        turn.findViewById(R.id.img_left_flip).performClick();
        assertEquals("BRWG 160x320", Screens.corners(PM_Util.blendFinal));
        turn.findViewById(R.id.img_right_flip).performClick();
        // A right turn undoes the left turn, and the preview shows PM_Util.blendFinal itself.
        assertEquals("WBGR 320x160", Screens.corners(PM_Util.blendFinal));
        assertSame(PM_Util.blendFinal, shown((ImageView) turn.findViewById(R.id.img_orientation)));

        turn.findViewById(R.id.img_done).performClick();
        Screens.handBack(turn, fin, asked);
        assertEquals("WBGR 320x160", Screens.corners(shown(main)));
    }

    @Test
    public void cropPresetFixesTheRatioDoneReplacesBackKeeps() throws Exception {
        finalEditor();
        Bitmap picture = PM_Util.blendFinal;
        Activity crop = tool(R.id.img_crop);
        // With the 1:2 preset chosen, Back still keeps the original bitmap object.
        crop.findViewById(R.id.tv_1_2).performClick();
        crop.findViewById(R.id.img_back).performClick();
        Screens.handBack(crop, fin, asked);
        assertSame(picture, shown(main));
        assertSame(picture, PM_Util.blendFinal);

        crop = tool(R.id.img_crop);
        crop.findViewById(R.id.tv_1_2).performClick();
        crop.findViewById(R.id.img_crop_done).performClick();
        Screens.handBack(crop, fin, asked);
        Bitmap cropped = shown(main);
        assertSame(PM_Util.cropBmp, cropped);
        assertSame(cropped, PM_Util.blendFinal);
        // At 1:2 the crop keeps the full 160 height, so the width is 80, and the corner colours
        // stay in order.
        assertEquals("RGBW 80x160", Screens.corners(cropped));
    }

    @Test
    public void overlayTapLaysItOverAndDoneHandsTheComposedPictureBack() throws Exception {
        finalEditor();
        Activity over = tool(R.id.img_overlay);
        RecyclerView rcv = over.findViewById(R.id.rcv_overlay);
        // Twenty overlays are listed; position 4 shows overlay_05.
        assertEquals(20, rcv.getAdapter().getItemCount());
        row(over, rcv, 4).performClick();
        Bitmap overlay = BitmapFactory.decodeResource(over.getResources(), R.drawable.overlay_05);
        assertTrue(shown((ImageView) over.findViewById(R.id.img_frame)).sameAs(overlay));

        over.findViewById(R.id.img_done).performClick();
        Screens.handBack(over, fin, asked);
        Bitmap composed = shown(main);
        assertSame(PM_Util.overlayBmp, composed);
        assertSame(composed, PM_Util.blendFinal);
        assertEquals(320, composed.getWidth());
        assertEquals(160, composed.getHeight());
        int o = overlay.getPixel(60, 60);
        // The expected pixel is the per-channel mean of the red quarter and the overlay, so the
        // overlay is laid at half strength.
        assertEquals(Color.rgb((255 + Color.red(o)) / 2, Color.green(o) / 2, Color.blue(o) / 2), composed.getPixel(80, 40));

        // A tall 100x400 picture is refitted to the screen height left above the bottom bar.
        PM_Util.blendFinal = Screens.quarters(100, 400);
        over = Screens.open(asked);
        Screens.frames(over, 1);
        int above = over.getResources().getDisplayMetrics().heightPixels - over.findViewById(R.id.layout_bottom).getHeight();
        assertEquals(above, PM_Util.blendFinal.getHeight());
    }

    @Test
    public void blurReturnsThePictureAtFortyPercent() {
        Bitmap blurred = PM_BlurBuilder.blur(RuntimeEnvironment.getApplication(), Screens.quarters(200, 100), 7.5f);
        // A scale of 0.4 gives 200 * 0.4 = 80 and 100 * 0.4 = 40, with the quadrant colours kept.
        assertEquals("RGBW 80x40", Screens.corners(blurred));
    }

    private void finalEditor() {
        // A 200x100 source appears in the editor as 320x160, per the corner checks.
        PM_Photo_Blend.final_blend = Screens.quarters(200, 100);
        fin = Screens.open(PM_Blend_Final.class);
        main = fin.findViewById(R.id.img_main);
    }

    private Activity tool(int button) throws Exception {
        fin.findViewById(button).performClick();
        // The next started-for-result intent is the one this button sent.
        asked = shadowOf(fin).getNextStartedActivityForResult().intent;
        return Screens.open(asked);
    }

    private void bar(int id, int progress) {
        ((SeekBar) fin.findViewById(id)).setProgress(progress);
    }

    private static View row(Activity screen, RecyclerView rcv, int position) {
        // Scrolling and one frame let the adapter bind the row, so its view holder exists.
        rcv.scrollToPosition(position);
        Screens.frames(screen, 1);
        return rcv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int drawn(View view) {
        // Drawing the view itself captures effects applied at draw time, not just the bitmap in
        // the drawable.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static boolean grey(Bitmap bmp) {
        // Returns false on the first pixel whose red, green and blue differ; an empty bitmap
        // counts as grey.
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int c = bmp.getPixel(x, y);
                if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) {
                    return false;
                }
            }
        }
        return true;
    }
}
