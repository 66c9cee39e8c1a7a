/*
 * Binds each drawable resource id in images, by adapter position, to an ImageView inflated from
 * recy_item, and the list is exactly as long as the array.
 */
package com.galroza.backgrounderaser.adpapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galroza.backgrounderaser.R;

/**
 * Shows one thumbnail per drawable id.
 */
public class Recy_adapter extends RecyclerView.Adapter<Recy_adapter.ViewHolder> {

    Context context;
    int[] images;

    public Recy_adapter(Context context, int[] images) {
        this.context = context;
        this.images = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires recy_item's root view to be an ImageView; any other root throws
        // ClassCastException here.
        return new ViewHolder((ImageView) LayoutInflater.from(context).inflate(R.layout.recy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position 0 shows images[0], and so on; a reused holder just gets the new resource.
        holder.image.setImageResource(images[position]);
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
