// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

/**
 * Sharpens for sharpness above 0 (range -4..4, 0 leaves the picture as it is) with the kernel
 * 1 + 4s in the centre and -s at the four direct neighbours; below 0 it softens.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {

    private float mSharpness = 0f;

    public void setSharpness(float sharpness) {
        mSharpness = sharpness;
    }

    @Override
    void apply(int[] argb, int width, int height) {
        float s = mSharpness;
        GPUImage3x3ConvolutionFilter.convolve(argb, width, height, new float[] {
                0f, -s, 0f,
                -s, 1f + 4f * s, -s,
                0f, -s, 0f});
    }
}
