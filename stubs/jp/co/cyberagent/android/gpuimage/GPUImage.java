// CPU stand-in for the gpuimage library class of the same name, used only by the tests and the
// start under Robolectric, because Robolectric has no OpenGL ES. It does the same work on the
// Bitmap's pixels in plain Java.

package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageFilter mFilter = new GPUImageFilter();
    private Bitmap mCurrentBitmap;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public void deleteImage() {
        mCurrentBitmap = null;
    }

    /** Nothing is drawn on screen here, so there is nothing to redraw. */
    public void requestRender() {
    }

    /** Returns a new ARGB_8888 bitmap of the image with the filter applied; the image is unchanged. */
    public Bitmap getBitmapWithFilterApplied() {
        int width = mCurrentBitmap.getWidth(), height = mCurrentBitmap.getHeight();
        int[] argb = new int[width * height];
        mCurrentBitmap.getPixels(argb, 0, width, 0, 0, width, height);
        mFilter.apply(argb, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(argb, 0, width, 0, 0, width, height);
        return result;
    }
}
