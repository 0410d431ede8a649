/*
 * Shows a horizontal list of background thumbnails, one row per bitmap in the list passed in, and
 * reports taps back to the hosting PM_Photo_Blend screen by position. The adapter only holds the
 * list; the activity keeps what the index means and applies the chosen background.
 */
package com.lorratix.photosketcheditor.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorratix.photosketcheditor.PM_Photo_Blend;
import com.lorratix.photosketcheditor.R;

import java.util.ArrayList;

public class PM_BackgroundAdapter extends RecyclerView.Adapter<PM_BackgroundAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor, so the list the caller passes is the one read on every bind and
     * count.
     */
    ArrayList<Bitmap> arr_lst_icon_bg = new ArrayList<Bitmap>();
    /**
     * Must be a PM_Photo_Blend instance, because the click handler casts it to that type.
     */
    Context context;

    public PM_BackgroundAdapter(Context context, ArrayList<Bitmap> arr_lst_icon_bg) {
        this.context = context;
        this.arr_lst_icon_bg = arr_lst_icon_bg;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pm_card_background, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return arr_lst_icon_bg.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The row position is also the index the activity receives, so the list order must match
        // the activity's own background order.
        holder.img_bg.setImageBitmap(arr_lst_icon_bg.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PM_Photo_Blend)context).setBackground(position);
            }
        });
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_bg;

        public MyViewHolder(View view) {
            super(view);
            img_bg=(ImageView)view.findViewById(R.id.img_bg);
        }
    }
}
