package com.lorratix.photosketcheditor;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

/**
 * The effects offered on the effects screen. Each call makes a new filter, so a filter is never
 * shared between two GPUImage instances.
 */
public class PM_GPUImageFilterTools {

    /**
     * The declaration order is the order of the effects list, and list positions index it.
     */
    public enum FilterType {
        GRAYSCALE, SEPIA, INVERT, BRIGHTNESS, CONTRAST, SATURATION, SHARPEN, EMBOSS
    }

    /**
     * Filters whose default leaves the picture as it is get a setting that shows the effect.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case BRIGHTNESS:
                GPUImageBrightnessFilter brightness = new GPUImageBrightnessFilter();
                brightness.setBrightness(0.2f);
                return brightness;
            case CONTRAST:
                GPUImageContrastFilter contrast = new GPUImageContrastFilter();
                contrast.setContrast(1.5f);
                return contrast;
            case SATURATION:
                GPUImageSaturationFilter saturation = new GPUImageSaturationFilter();
                saturation.setSaturation(2.0f);
                return saturation;
            case SHARPEN:
                GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter();
                sharpen.setSharpness(1.0f);
                return sharpen;
            case EMBOSS:
                return new GPUImageEmbossFilter();
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }
}
