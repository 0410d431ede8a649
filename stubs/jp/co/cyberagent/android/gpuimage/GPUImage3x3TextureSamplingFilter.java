// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

/** Base of the filters that read the 3x3 neighbourhood of each pixel. */
public class GPUImage3x3TextureSamplingFilter extends GPUImageFilter {
}
