// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

/** Scales each colour channel around mid grey by the contrast (0..4, 1 leaves it as it is). */
public class GPUImageContrastFilter extends GPUImageFilter {

    private float mContrast = 1.2f;

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    @Override
    void mapColor(float[] rgba) {
        for (int i = 0; i < 3; i++) {
            rgba[i] = (rgba[i] - 0.5f) * mContrast + 0.5f;
        }
    }
}
