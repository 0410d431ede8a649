// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

/**
 * Mixes between the grey of the same luminance (saturation 0) and the colour itself (1); values
 * up to 2 push past the colour.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    private float mSaturation = 1f;

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    @Override
    void mapColor(float[] rgba) {
        float luminance = 0.2125f * rgba[0] + 0.7154f * rgba[1] + 0.0721f * rgba[2];
        for (int i = 0; i < 3; i++) {
            rgba[i] = luminance + (rgba[i] - luminance) * mSaturation;
        }
    }
}
