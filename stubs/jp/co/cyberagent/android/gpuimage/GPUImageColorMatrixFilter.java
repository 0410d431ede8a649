// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

/** Multiplies each RGBA colour by a 4x4 matrix given row by row. */
public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final float[] mColorMatrix;

    GPUImageColorMatrixFilter(float[] colorMatrix) {
        mColorMatrix = colorMatrix;
    }

    @Override
    void mapColor(float[] rgba) {
        float[] in = rgba.clone();
        for (int row = 0; row < 4; row++) {
            rgba[row] = 0f;
            for (int i = 0; i < 4; i++) {
                rgba[row] += mColorMatrix[row * 4 + i] * in[i];
            }
        }
    }
}
