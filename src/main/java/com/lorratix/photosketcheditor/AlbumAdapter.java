/*
 * Binds a list of string maps to rows inflated from pm_album_row. Each row shows the map's
 * "album_name" as its title and its "date" value in the count view, with a thumbnail that Glide
 * loads from the file at "path". Views are recycled through an AlbumViewHolder kept as the row's
 * tag, so findViewById runs only when a new row is inflated.
 */
package com.lorratix.photosketcheditor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class AlbumAdapter extends BaseAdapter
{
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;

    public AlbumAdapter(Activity a, ArrayList<HashMap<String, String>> d)
    {
        activity = a;
        data = d;
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        // Returns the position itself, not the row's map, so getItem gives no access to the row
        // data.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View v, ViewGroup parent)
    {
        AlbumViewHolder holder;
        if (v == null)
        {
            holder = new AlbumViewHolder();
            v = LayoutInflater.from(activity).inflate(R.layout.pm_album_row, parent, false);
            holder.galleryImage = (ImageView)v.findViewById(R.id.galleryImage);
            holder.gallery_count = (TextView)v.findViewById(R.id.gallery_count);
            holder.gallery_title = (TextView)v.findViewById(R.id.gallery_title);
            v.setTag(holder);
        }
        else
            holder = (AlbumViewHolder)v.getTag();

        // Ids are reset to the current position on every bind, because a recycled row still
        // carries the ids of the position it last showed.
        holder.galleryImage.setId(position);
        holder.gallery_count.setId(position);
        holder.gallery_title.setId(position);

        HashMap<String, String> album = data.get(position);

        try
        {
            holder.gallery_title.setText(album.get("album_name"));
            holder.gallery_count.setText(album.get("date"));
            // Disk caching is turned off, so each bind reads the image file again.
            Glide.with(activity).load(new File(album.get("path")))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.galleryImage);
        }
        catch (Exception e)
        {
        }

        return v;
    }
}
