// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {

    @Override
    void mapColor(float[] rgba) {
        for (int i = 0; i < 3; i++) {
            rgba[i] = 1f - rgba[i];
        }
    }
}
