/*
 * Builds a preview strip in which each row shows the same source bitmap with a different GPUImage
 * filter applied. One GPUImage instance is shared by all rows. Each bind loads the source bitmap,
 * sets the row's filter and reads back the filtered bitmap before showing it. A tap passes the
 * filter's position to PM_Photo_Blend_Effects. Holders are kept out of recycling while on screen
 * and become recyclable again once they are detached.
 */
package com.lorratix.photosketcheditor.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorratix.photosketcheditor.PM_GPUImageFilterTools;
import com.lorratix.photosketcheditor.PM_Photo_Blend_Effects;
import com.lorratix.photosketcheditor.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PM_EffectsAdapter extends RecyclerView.Adapter<PM_EffectsAdapter.MyViewHolder> {

    /**
     * The order of this list fixes both the previews and the index sent back on a tap.
     */
    List<PM_GPUImageFilterTools.FilterType> filter = new ArrayList<PM_GPUImageFilterTools.FilterType>();
    Context context;
    /**
     * Shared by every row, so binds replace its image and filter in turn and must not overlap.
     */
    GPUImage gpuImage;
    /**
     * Holds only the most recent preview, because each bind overwrites it.
     */
    Bitmap effectBmp;
    Bitmap bmp;

    public PM_EffectsAdapter(Context context, List<PM_GPUImageFilterTools.FilterType> filter, Bitmap bmp) {
        this.context = context;
        this.filter = filter;
        this.bmp = bmp;
        gpuImage = new GPUImage(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pm_card_effects, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        // A new holder is marked non-recyclable; onViewAttachedToWindow and
        // onViewDetachedFromWindow then switch this flag as the row enters and leaves the screen.
        myViewHolder.setIsRecyclable(false);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return filter.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The image is set again before each filter so that every preview starts from the
        // unfiltered source.
        gpuImage.setImage(bmp);
        gpuImage.setFilter(PM_GPUImageFilterTools.createFilterForType(context,filter.get(position)));
        // The filtered bitmap is rendered synchronously during the bind, so preview cost grows
        // with the size of bmp.
        effectBmp = gpuImage.getBitmapWithFilterApplied();
        holder.gpuImg.setImageBitmap(effectBmp);
        gpuImage.requestRender();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PM_Photo_Blend_Effects)context).setEffects(position);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(MyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.setIsRecyclable(false);
        // The old image is dropped and bmp is loaded again, so the shared instance holds the
        // source picture whenever a row becomes visible.
        gpuImage.deleteImage();
        gpuImage.setImage(bmp);
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.setIsRecyclable(true);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView gpuImg;
        public MyViewHolder(View view) {
            super(view);
            gpuImg=(ImageView)view.findViewById(R.id.gpuimage);
            // The effect_bg drawable is decoded only for its pixel size, which gives every preview
            // the same fixed width and height.
            Bitmap bmp= BitmapFactory.decodeResource(context.getResources(),R.drawable.effect_bg);
            LinearLayout.LayoutParams imgParams=new LinearLayout.LayoutParams(bmp.getWidth(),bmp.getHeight());
            gpuImg.setLayoutParams(imgParams);
        }
    }
}
