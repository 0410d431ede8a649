/*
 * Backs a list or grid of images in one album, where each entry is a map whose "path" key holds an
 * image file path. Each row view is inflated once and reuses its holder through the view tag, and
 * Glide then loads the file into the row's ImageView.
 */
package com.lorratix.photosketcheditor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class SingleAlbumAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String,String>> data;

    public SingleAlbumAdapter(Activity activity,ArrayList<HashMap<String,String>> d)
    {
        this.activity = activity;
        data = d;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the map, so callers get an Integer from this method.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        SingleAlbumViewHolder viewHolder = null;
        // A fresh row is inflated and gets a new holder stored as its tag; a recycled row reads
        // the holder back from its tag.
        if (convertView == null)
        {
            viewHolder = new SingleAlbumViewHolder();
            vi = LayoutInflater.from(activity).inflate(R.layout.pm_single_album_row, parent, false);
            viewHolder.galleryImage = (ImageView) vi.findViewById(R.id.galleryImage);
            vi.setTag(viewHolder);
        }
        else
            viewHolder = (SingleAlbumViewHolder) vi.getTag();

        // After this call, the image view's id equals its row position, so the id changes as the
        // row is reused.
        viewHolder.galleryImage.setId(position);
        HashMap<String, String> image = data.get(position);
        try
        {
            // The disk cache is skipped, so every bind decodes from the file. A missing "path" key
            // makes new File throw, and the empty catch below absorbs that, leaving whatever image
            // the view already showed.
            Glide.with(activity)
                    .load(new File(image.get("path")))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(viewHolder.galleryImage);
        }
        catch (Exception e)
        {}
        return vi;
    }
}
