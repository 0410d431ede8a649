// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

/**
 * Passes the image through unchanged. Subclasses change each colour in mapColor, as a fragment
 * shader does, or override apply when they need the neighbouring pixels.
 */
public class GPUImageFilter {

    /** Filters ARGB pixels, stored row by row, in place. */
    void apply(int[] argb, int width, int height) {
        float[] rgba = new float[4];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            rgba[0] = (p >> 16 & 0xff) / 255f;
            rgba[1] = (p >> 8 & 0xff) / 255f;
            rgba[2] = (p & 0xff) / 255f;
            rgba[3] = (p >>> 24) / 255f;
            mapColor(rgba);
            argb[i] = pack(rgba[3], rgba[0], rgba[1], rgba[2]);
        }
    }

    /** Changes one colour in place; red, green, blue and alpha run from 0 to 1. */
    void mapColor(float[] rgba) {
    }

    /** Clamps each channel to 0..1, as the frame buffer does, and packs them as ARGB. */
    static int pack(float a, float r, float g, float b) {
        return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
