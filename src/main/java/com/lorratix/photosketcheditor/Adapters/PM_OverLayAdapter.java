/*
 * Lists overlay choices as tiles, each drawing the current photo with one overlay bitmap at half
 * opacity on top of it. A tap sends the overlay's position to the PM_Photo_Blend_Overlays
 * activity. Both layers in a tile share the pixel size of the effect_bg drawable.
 */
package com.lorratix.photosketcheditor.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorratix.photosketcheditor.PM_Photo_Blend_Overlays;
import com.lorratix.photosketcheditor.R;

import java.util.ArrayList;

public class PM_OverLayAdapter extends RecyclerView.Adapter<PM_OverLayAdapter.MyViewHolder> {

    ArrayList<Bitmap> arr_lst_icon_bg = new ArrayList<Bitmap>();
    /**
     * The base photo is the same for every tile; when it is null, bind leaves both images unset.
     */
    Bitmap bmp;
    Context context;

    public PM_OverLayAdapter(Context context, ArrayList<Bitmap> arr_lst_icon_bg,Bitmap bitmap) {
        this.context = context;
        this.arr_lst_icon_bg = arr_lst_icon_bg;
        this.bmp=bitmap;
    }

    @Override
    public PM_OverLayAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pm_card_overlay, parent, false);
        return new PM_OverLayAdapter.MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return arr_lst_icon_bg.size();
    }

    @Override
    public void onBindViewHolder(final PM_OverLayAdapter.MyViewHolder holder, final int position) {
        if(bmp!=null) {
            holder.img.setImageBitmap(bmp);
            // The overlay index equals the adapter position, which is also the value passed to
            // setOverlay.
            holder.img_overlay.setImageBitmap(arr_lst_icon_bg.get(position));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PM_Photo_Blend_Overlays)context).setOverlay(position);
            }
        });
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img,img_overlay;
        public MyViewHolder(View view) {
            super(view);
            img=(ImageView)view.findViewById(R.id.img);
            img_overlay=(ImageView)view.findViewById(R.id.img_overlay);
            // A value of 0.5 lets the base photo show through the overlay in the preview.
            img_overlay.setAlpha(0.5f);
            Bitmap bmp= BitmapFactory.decodeResource(context.getResources(),R.drawable.effect_bg);
            FrameLayout.LayoutParams imgParams=new FrameLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
            // Each view gets its own LayoutParams object, even though both use the same size.
            FrameLayout.LayoutParams imgParams1=new FrameLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
            img.setLayoutParams(imgParams);
            img_overlay.setLayoutParams(imgParams1);
        }
    }
}
