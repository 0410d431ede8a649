// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    void mapColor(float[] rgba) {
        float luminance = 0.2125f * rgba[0] + 0.7154f * rgba[1] + 0.0721f * rgba[2];
        rgba[0] = rgba[1] = rgba[2] = luminance;
    }
}
