/*
 * Blurs a bitmap with RenderScript's built-in Gaussian blur after shrinking the bitmap to 40% of
 * its size, so the result is smaller than the input.
 */
package com.pm.Blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class PM_BlurBuilder {
    public static final float BITMAP_SCALE = 0.4f;
    public static final float BLUR_RADIUS = 7.5f;

    public static Bitmap blur(Context context, Bitmap image, float radius) {
        // For example, a 1000×500 bitmap becomes 400×200.
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        // Filtering is off, so the scaling uses nearest-neighbour sampling.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // Creates an output bitmap with the same size as the scaled input, to be overwritten by
        // the blur.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);

        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // RenderScript accepts only radii above 0 and up to 25.
        blur.setRadius(radius);
        blur.setInput(tmpIn);
        blur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // Frees the script, the allocations and the RenderScript context this call made.
        blur.destroy();
        tmpIn.destroy();
        tmpOut.destroy();
        rs.destroy();

        return outputBitmap;
    }
}
