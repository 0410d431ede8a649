/*
 * Holds one album row's thumbnail, count and title views for reuse.
 */
package com.lorratix.photosketcheditor;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder
{
    ImageView galleryImage;
    TextView gallery_count, gallery_title;
}
