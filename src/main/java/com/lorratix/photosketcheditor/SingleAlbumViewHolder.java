/*
 * Caches the row's ImageView for SingleAlbumAdapter so that recycled rows skip findViewById.
 */
package com.lorratix.photosketcheditor;

import android.widget.ImageView;

class SingleAlbumViewHolder {
    ImageView galleryImage;
}
