// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

/** Weighs each pixel's 3x3 neighbourhood by a kernel given row by row, top left first. */
public class GPUImage3x3ConvolutionFilter extends GPUImage3x3TextureSamplingFilter {

    private final float[] mConvolutionKernel;

    GPUImage3x3ConvolutionFilter(float[] convolutionKernel) {
        mConvolutionKernel = convolutionKernel;
    }

    @Override
    void apply(int[] argb, int width, int height) {
        convolve(argb, width, height, mConvolutionKernel);
    }

    /**
     * Convolves the colour channels in place. Neighbours past the border repeat the edge pixel, as
     * the texture clamps to its edge; each pixel keeps its alpha.
     */
    static void convolve(int[] argb, int width, int height, float[] kernel) {
        int[] source = argb.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = 0f, g = 0f, b = 0f;
                for (int i = 0; i < 9; i++) {
                    int ny = Math.max(0, Math.min(height - 1, y + i / 3 - 1));
                    int nx = Math.max(0, Math.min(width - 1, x + i % 3 - 1));
                    int p = source[ny * width + nx];
                    r += kernel[i] * (p >> 16 & 0xff);
                    g += kernel[i] * (p >> 8 & 0xff);
                    b += kernel[i] * (p & 0xff);
                }
                int center = y * width + x;
                argb[center] = pack((source[center] >>> 24) / 255f, r / 255f, g / 255f, b / 255f);
            }
        }
    }
}
