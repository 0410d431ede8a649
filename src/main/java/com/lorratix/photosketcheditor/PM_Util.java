/*
 * Process-wide static fields pass bitmaps, flags and 100-slot arrays between screens. Activities
 * read and write them directly, and each value lasts until it is overwritten.
 */
package com.lorratix.photosketcheditor;

import android.graphics.Bitmap;

public class PM_Util {

	public static Object crnt_activity;

	public static Bitmap blendFinal, galleryBmp, cropBmp, mainBmp, saveBitmap, overlayBmp, photo_sticker, text_sticker, sticker, instEffectBMP;
	public static boolean fromGallery = false, fromCamera = false, isblend = false,
							GalleryBG = false, check = false, isPhotoSticker = false;
	public static Bitmap[] dynamicImg = new Bitmap[100];
	public static int[] opacityPos = new int[100];
	public static int[] blurPos = new int[100];
}
