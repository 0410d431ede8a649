// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

/** Adds the brightness (-1..1, 0 leaves the picture as it is) to each colour channel. */
public class GPUImageBrightnessFilter extends GPUImageFilter {

    private float mBrightness = 0f;

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    @Override
    void mapColor(float[] rgba) {
        for (int i = 0; i < 3; i++) {
            rgba[i] += mBrightness;
        }
    }
}
